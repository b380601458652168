/*
 * Maps names to int ids through public static final fields and does no work of its own. Values
 * rise strictly in declaration order from 2131165190 to 2131165525 but skip numbers in places, so
 * no id can be worked out from a neighbor by adding an offset. Five fields are blank finals filled
 * in by the static block during class initialization, and reading one from another class triggers
 * that initialization. The other fields are compile-time constants, whose values are copied into
 * callers when those callers are compiled.
 */
package app.ids;

public final class DrawableIds {
    /**
     * From here through abc_vector_test the values are consecutive, 2131165190 up to 2131165275,
     * one step per declaration.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    public static final int abc_vector_test = 2131165275;
    /**
     * Numbering resumes at 2131165282 after 2131165275 on the line above, one of the skips that
     * rule out computing one id from another.
     */
    public static final int avd_hide_password = 2131165282;
    public static final int avd_show_password = 2131165283;
    /**
     * These four run from 2131165299 to 2131165302, and the group below starts at 2131165304, so
     * no field here holds 2131165303.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165299;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165300;
    public static final int btn_checkbox_unchecked_mtrl = 2131165301;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165302;
    /**
     * These four run from 2131165304 to 2131165307 with no skips.
     */
    public static final int btn_radio_off_mtrl = 2131165304;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165305;
    public static final int btn_radio_on_mtrl = 2131165306;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165307;
    /**
     * Values jump to 2131165377 here and stay consecutive through design_snackbar_background at
     * 2131165382, counting design_password_eye from the static block.
     */
    public static final int design_bottom_navigation_item_background = 2131165377;
    public static final int design_fab_background = 2131165378;
    public static final int design_ic_visibility = 2131165379;
    public static final int design_ic_visibility_off = 2131165380;

    /**
     * Blank final whose value, 2131165381, comes from the static block; it sits between
     * design_ic_visibility_off at 2131165380 and design_snackbar_background at 2131165382, so
     * declaration order and value order still agree.
     */
    public static final int design_password_eye;

    public static final int design_snackbar_background = 2131165382;
    /**
     * Values jump from 2131165382 to 2131165432 at this field.
     */
    public static final int ic_calendar_black_24dp = 2131165432;
    public static final int ic_clear_black_24dp = 2131165433;
    /**
     * ic_edit_black_24dp is 2131165435, while ic_clear_black_24dp before it is 2131165433, another
     * skip in the numbering.
     */
    public static final int ic_edit_black_24dp = 2131165435;
    /**
     * From here through ic_mtrl_chip_close_circle the values run consecutively, 2131165445 to
     * 2131165452.
     */
    public static final int ic_keyboard_arrow_left_black_24dp = 2131165445;
    public static final int ic_keyboard_arrow_right_black_24dp = 2131165446;
    public static final int ic_menu_arrow_down_black_24dp = 2131165447;
    public static final int ic_menu_arrow_up_black_24dp = 2131165448;
    public static final int ic_mtrl_checked_circle = 2131165449;
    public static final int ic_mtrl_chip_checked_black = 2131165450;
    public static final int ic_mtrl_chip_checked_circle = 2131165451;
    public static final int ic_mtrl_chip_close_circle = 2131165452;
    /**
     * Takes 2131165473 after 2131165452 above; from here to navigation_empty_icon the values are
     * consecutive up to 2131165482, counting the static-block ones.
     */
    public static final int mtrl_dialog_background = 2131165473;

    /**
     * mtrl_dropdown_arrow and mtrl_ic_arrow_drop_down get 2131165474 and 2131165475 in the static
     * block, whereas mtrl_ic_arrow_drop_up below is a compile-time constant, 2131165476; of these
     * three, only the latter can appear as a switch case label.
     */
    public static final int mtrl_dropdown_arrow;

    public static final int mtrl_ic_arrow_drop_down;

    public static final int mtrl_ic_arrow_drop_up = 2131165476;

    /**
     * Another blank final, 2131165477, sitting between the constant ids 2131165476 and 2131165478
     * around it.
     */
    public static final int mtrl_ic_cancel;

    public static final int mtrl_ic_error = 2131165478;

    public static final int mtrl_popupmenu_background = 2131165479;
    public static final int mtrl_popupmenu_background_dark = 2131165480;
    public static final int mtrl_tabs_default_indicator = 2131165481;

    /**
     * Gets 2131165482 in the static block, one past mtrl_tabs_default_indicator at 2131165481; the
     * next field starts at 2131165486.
     */
    public static final int navigation_empty_icon;

    /**
     * From here through notify_panel_notification_icon_bg the values are consecutive, 2131165486
     * to 2131165497.
     */
    public static final int notification_action_background = 2131165486;
    public static final int notification_bg = 2131165487;
    public static final int notification_bg_low = 2131165488;
    public static final int notification_bg_low_normal = 2131165489;
    public static final int notification_bg_low_pressed = 2131165490;
    public static final int notification_bg_normal = 2131165491;
    public static final int notification_bg_normal_pressed = 2131165492;
    public static final int notification_icon_background = 2131165493;
    public static final int notification_template_icon_bg = 2131165494;
    public static final int notification_template_icon_low_bg = 2131165495;
    public static final int notification_tile_bg = 2131165496;
    public static final int notify_panel_notification_icon_bg = 2131165497;
    /**
     * The last three fields skip to 2131165520, then 2131165524 and 2131165525, the highest value
     * in this class.
     */
    public static final int test_custom_background = 2131165520;
    public static final int tooltip_frame_dark = 2131165524;
    public static final int tooltip_frame_light = 2131165525;

    // Assigned at class init, so these are not inlined as compile-time constants.
    static {
        // These five assignments run once, in this order, during class initialization. None reads
        // another field, so their order changes no result, and each blank final must get exactly
        // one assignment here or the class does not compile.
        design_password_eye = 2131165381;
        mtrl_dropdown_arrow = 2131165474;
        mtrl_ic_arrow_drop_down = 2131165475;
        mtrl_ic_cancel = 2131165477;
        navigation_empty_icon = 2131165482;
    }
}

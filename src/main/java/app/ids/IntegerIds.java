/*
 * Gives int ids to names through public static final fields, with values rising in declaration
 * order from 2131296256 to 2131296279. Two fields are blank finals whose values come from the
 * static block, so callers read them from this class at run time instead of having them copied in
 * when they are compiled.
 */
package app.ids;

public final class IntegerIds {
    public static final int abc_config_activityDefaultDur = 2131296256;
    public static final int abc_config_activityShortDur = 2131296257;

    public static final int app_bar_elevation_anim_duration;

    public static final int bottom_sheet_slide_duration = 2131296259;
    public static final int cancel_button_image_alpha = 2131296260;
    public static final int config_tooltipAnimTime = 2131296261;
    public static final int design_snackbar_text_max_lines = 2131296262;
    public static final int design_tab_indicator_anim_duration_ms = 2131296263;
    /**
     * Is 2131296265, skipping 2131296264; mtrl_badge_max_character_count then skips to 2131296268.
     */
    public static final int hide_password_duration = 2131296265;
    public static final int mtrl_badge_max_character_count = 2131296268;
    public static final int mtrl_btn_anim_delay_ms = 2131296269;
    public static final int mtrl_btn_anim_duration_ms = 2131296270;
    public static final int mtrl_calendar_header_orientation = 2131296271;
    public static final int mtrl_calendar_selection_text_lines = 2131296272;

    public static final int mtrl_calendar_year_selector_span;

    public static final int mtrl_card_anim_delay_ms = 2131296274;
    public static final int mtrl_card_anim_duration_ms = 2131296275;
    public static final int mtrl_chip_anim_duration = 2131296276;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131296277;
    public static final int show_password_duration = 2131296278;
    public static final int status_bar_notification_info_maxnum = 2131296279;

    // Assigned at class init, so these are not inlined as compile-time constants.
    static {
        // Each blank final must be assigned exactly once. The values 2131296258 and 2131296273
        // keep the two fields in value order between their neighbors, and neither can be used as a
        // switch case label.
        app_bar_elevation_anim_duration = 2131296258;
        mtrl_calendar_year_selector_span = 2131296273;
    }
}

/*
 * Holds named int ids as public static final fields and does no work of its own. Values rise with
 * declaration order from 2130837504 to 2130837519, and four fields are blank finals that get their
 * values in the static block rather than at declaration.
 */
package app.ids;

public final class AnimatorIds {
    public static final int design_appbar_state_list_animator = 2130837504;

    public static final int design_fab_hide_motion_spec;

    public static final int design_fab_show_motion_spec;

    public static final int mtrl_btn_state_list_anim = 2130837508;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837509;
    public static final int mtrl_card_state_list_anim = 2130837510;
    public static final int mtrl_chip_state_list_anim = 2130837511;
    public static final int mtrl_extended_fab_change_size_motion_spec = 2130837512;
    public static final int mtrl_extended_fab_hide_motion_spec = 2130837513;
    public static final int mtrl_extended_fab_show_motion_spec = 2130837514;
    public static final int mtrl_extended_fab_state_list_animator = 2130837515;
    public static final int mtrl_fab_hide_motion_spec = 2130837516;
    public static final int mtrl_fab_show_motion_spec = 2130837517;

    public static final int mtrl_fab_transformation_sheet_collapse_spec;

    public static final int mtrl_fab_transformation_sheet_expand_spec;

    // Assigned at class init, so these are not inlined as compile-time constants.
    static {
        // Each blank final declared above must be assigned exactly once here or the class fails to
        // compile. These four are not constant expressions, unlike the rest, so they cannot serve
        // as switch case labels or annotation values.
        design_fab_hide_motion_spec = 2130837505;
        design_fab_show_motion_spec = 2130837506;
        mtrl_fab_transformation_sheet_collapse_spec = 2130837518;
        mtrl_fab_transformation_sheet_expand_spec = 2130837519;
    }
}

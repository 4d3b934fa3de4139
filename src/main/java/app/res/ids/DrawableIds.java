/*
 * Holds integer ids for drawable resources as static final int fields of one class, with no
 * methods. Fields with a literal in their declaration are compile-time constants, so their values
 * are copied into the classes that use them. The blank ones are set only in the static
 * initializer, so readers load them from this class at run time, and changing them there takes
 * effect without recompiling those readers. Within each run, values increase by one in declaration
 * order, and the static block supplies the numbers skipped by the literals.
 */
package app.res.ids;

/**
 * The class only groups constants; no field reads another, so the declaration order affects
 * nothing except how the ids line up with the runs.
 */
public final class DrawableIds {
    /**
     * The lowest value in the class, 2131230726, comes from the static block; the literal on the
     * next field continues at 2131230727.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material = 2131230727;
    /**
     * Three blank finals in a row take 2131230728, 2131230729 and 2131230730, which is why the
     * literal that follows them starts at 2131230731.
     */
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * Being literal constants, these two cannot be changed for existing callers without
     * recompiling them, unlike the blank fields around them.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    /**
     * Blank trio filled with 2131230741 to 2131230743, between the literal 2131230740 above and
     * 2131230744 below.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230744;
    /**
     * Three more blank finals get 2131230745 to 2131230747; the literal run resumes at 2131230748.
     */
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public static final int abc_ic_clear_material = 2131230749;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230751;
    /**
     * Blank pair taking 2131230752 and 2131230753, followed by a literal at 2131230754 and then
     * three blanks holding 2131230755 to 2131230757.
     */
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230754;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230758;
    public static final int abc_ic_star_black_16dp = 2131230759;
    public static final int abc_ic_star_black_36dp = 2131230760;
    public static final int abc_ic_star_black_48dp = 2131230761;
    public static final int abc_ic_star_half_black_16dp = 2131230762;
    public static final int abc_ic_star_half_black_36dp = 2131230763;
    public static final int abc_ic_star_half_black_48dp = 2131230764;
    public static final int abc_ic_voice_search_api_material = 2131230765;
    public static final int abc_item_background_holo_dark = 2131230766;
    public static final int abc_item_background_holo_light = 2131230767;
    public static final int abc_list_divider_material = 2131230768;
    /**
     * The single blank in this stretch, given 2131230769 by the static block; the literals on
     * either side run 2131230758 to 2131230768 and 2131230770 to 2131230779.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230770;
    public static final int abc_list_longpressed_holo = 2131230771;
    public static final int abc_list_pressed_holo_dark = 2131230772;
    public static final int abc_list_pressed_holo_light = 2131230773;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
    public static final int abc_list_selector_background_transition_holo_light = 2131230775;
    public static final int abc_list_selector_disabled_holo_dark = 2131230776;
    public static final int abc_list_selector_disabled_holo_light = 2131230777;
    public static final int abc_list_selector_holo_dark = 2131230778;
    public static final int abc_list_selector_holo_light = 2131230779;
    /**
     * Five consecutive blank finals take 2131230780 through 2131230784 before the literal run
     * starting at 2131230785.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
    /**
     * Eight blank finals in a row, taking 2131230790 through 2131230797, so the next literal sits
     * at 2131230798.
     */
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
    /**
     * Twelve blank finals take 2131230799 through 2131230810, which is why the literal on
     * abc_vector_test is 2131230811.
     */
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    public static final int abc_vector_test = 2131230811;
    /**
     * The values jump from 2131230811 to 2131230907 here, so ids are contiguous only inside a run,
     * and no id can be computed from another across runs.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230907;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230908;
    public static final int btn_checkbox_unchecked_mtrl = 2131230909;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230910;
    public static final int btn_radio_off_mtrl = 2131230940;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230941;
    public static final int btn_radio_on_mtrl = 2131230942;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230943;
    /**
     * Twelve literal ids from 2131231026 to 2131231037, all compile-time constants, so reading
     * them never initializes this class.
     */
    public static final int notification_action_background = 2131231026;
    public static final int notification_bg = 2131231027;
    public static final int notification_bg_low = 2131231028;
    public static final int notification_bg_low_normal = 2131231029;
    public static final int notification_bg_low_pressed = 2131231030;
    public static final int notification_bg_normal = 2131231031;
    public static final int notification_bg_normal_pressed = 2131231032;
    public static final int notification_icon_background = 2131231033;
    public static final int notification_template_icon_bg = 2131231034;
    public static final int notification_template_icon_low_bg = 2131231035;
    public static final int notification_tile_bg = 2131231036;
    public static final int notify_panel_notification_icon_bg = 2131231037;
    /**
     * The last two ids, 2131231084 and 2131231085, form a separate run after another gap.
     */
    public static final int tooltip_frame_dark = 2131231084;
    public static final int tooltip_frame_light = 2131231085;

    // Assigned here so these ids are not compile-time constants
    static {
        // Runs once, at class initialization, which the JVM performs before the first read of any
        // blank field here completes; each blank final must be assigned exactly once in this block
        // for the class to compile.
        abc_ab_share_pack_mtrl_alpha = 2131230726;
        abc_btn_borderless_material = 2131230728;
        abc_btn_check_material = 2131230729;
        abc_btn_check_material_anim = 2131230730;
        abc_btn_colored_material = 2131230733;
        abc_btn_default_mtrl_shape = 2131230734;
        abc_btn_radio_material = 2131230735;
        abc_btn_radio_material_anim = 2131230736;
        abc_cab_background_internal_bg = 2131230741;
        abc_cab_background_top_material = 2131230742;
        abc_cab_background_top_mtrl_alpha = 2131230743;
        abc_dialog_material_background = 2131230745;
        abc_edit_text_material = 2131230746;
        abc_ic_ab_back_material = 2131230747;
        abc_ic_commit_search_api_mtrl_alpha = 2131230750;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
        abc_ic_menu_cut_mtrl_alpha = 2131230753;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
        abc_ic_menu_selectall_mtrl_alpha = 2131230756;
        abc_ic_menu_share_mtrl_alpha = 2131230757;
        abc_list_divider_mtrl_alpha = 2131230769;
        abc_menu_hardkey_panel_mtrl_mult = 2131230780;
        abc_popup_background_mtrl_mult = 2131230781;
        abc_ratingbar_indicator_material = 2131230782;
        abc_ratingbar_material = 2131230783;
        abc_ratingbar_small_material = 2131230784;
        // These eight assignments fill 2131230790 to 2131230797, the gap between the literals
        // 2131230789 and 2131230798.
        abc_seekbar_thumb_material = 2131230790;
        abc_seekbar_tick_mark_material = 2131230791;
        abc_seekbar_track_material = 2131230792;
        abc_spinner_mtrl_am_alpha = 2131230793;
        abc_spinner_textfield_background_material = 2131230794;
        abc_switch_thumb_material = 2131230795;
        abc_switch_track_mtrl_alpha = 2131230796;
        abc_tab_indicator_material = 2131230797;
        abc_text_cursor_material = 2131230799;
        abc_text_select_handle_left_mtrl_dark = 2131230800;
        abc_text_select_handle_left_mtrl_light = 2131230801;
        abc_text_select_handle_middle_mtrl_dark = 2131230802;
        abc_text_select_handle_middle_mtrl_light = 2131230803;
        abc_text_select_handle_right_mtrl_dark = 2131230804;
        abc_text_select_handle_right_mtrl_light = 2131230805;
        abc_textfield_activated_mtrl_alpha = 2131230806;
        abc_textfield_default_mtrl_alpha = 2131230807;
        abc_textfield_search_activated_mtrl_alpha = 2131230808;
        abc_textfield_search_default_mtrl_alpha = 2131230809;
        // The final assignment, 2131230810, sits just below the literal 2131230811 on
        // abc_vector_test, closing the last gap.
        abc_textfield_search_material = 2131230810;
    }
}

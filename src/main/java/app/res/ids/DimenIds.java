/*
 * Holds integer ids for dimension values as static final int fields of one class, with no methods.
 * Most fields get a literal in their declaration, which makes them compile-time constants that
 * javac copies into any class that reads them. The rest are declared blank and filled in by the
 * static initializer at the end, so readers fetch them from this class at run time, which first
 * runs that initializer. Within each run, values rise by one in declaration order, and the static
 * block supplies exactly the numbers missing from those runs.
 */
package app.res.ids;

/**
 * The class only groups these fields; being final, it cannot be subclassed, and no field here
 * reads another, so no field depends on another's value.
 */
public final class DimenIds {
    /**
     * The first run starts at 2131165197 and climbs by one per field, so this field plus 9 gives
     * 2131165206, which is the value the static block gives abc_action_bar_stacked_max_height.
     */
    public static final int abc_action_bar_content_inset_material = 2131165197;
    public static final int abc_action_bar_content_inset_with_nav = 2131165198;
    public static final int abc_action_bar_default_height_material = 2131165199;
    public static final int abc_action_bar_default_padding_end_material = 2131165200;
    public static final int abc_action_bar_default_padding_start_material = 2131165201;
    public static final int abc_action_bar_elevation_material = 2131165202;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165203;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165204;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165205;
    /**
     * Blank final: it must be assigned exactly once in the static block, or the class will not
     * compile. Because it is not a constant variable, it cannot be used as a switch case label or
     * an annotation value.
     */
    public static final int abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width;
    /**
     * Picks the run back up at 2131165208, right after the two ids 2131165206 and 2131165207 that
     * the static block supplies.
     */
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165208;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165209;
    public static final int abc_action_button_min_height_material = 2131165210;
    public static final int abc_action_button_min_width_material = 2131165211;
    public static final int abc_action_button_min_width_overflow_material = 2131165212;
    public static final int abc_alert_dialog_button_bar_height = 2131165213;
    public static final int abc_alert_dialog_button_dimen = 2131165214;
    public static final int abc_button_inset_horizontal_material = 2131165215;
    public static final int abc_button_inset_vertical_material = 2131165216;
    public static final int abc_button_padding_horizontal_material = 2131165217;
    public static final int abc_button_padding_vertical_material = 2131165218;
    /**
     * Another blank pair, taking 2131165219 and 2131165220 between
     * abc_button_padding_vertical_material (2131165218) and abc_control_corner_material
     * (2131165221).
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = 2131165221;
    public static final int abc_control_inset_material = 2131165222;
    public static final int abc_control_padding_material = 2131165223;
    public static final int abc_dialog_corner_radius_material = 2131165224;
    public static final int abc_dialog_fixed_height_major = 2131165225;
    public static final int abc_dialog_fixed_height_minor = 2131165226;
    public static final int abc_dialog_fixed_width_major = 2131165227;
    public static final int abc_dialog_fixed_width_minor = 2131165228;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165229;
    public static final int abc_dialog_list_padding_top_no_title = 2131165230;
    public static final int abc_dialog_min_width_major = 2131165231;
    public static final int abc_dialog_min_width_minor = 2131165232;
    public static final int abc_dialog_padding_material = 2131165233;
    public static final int abc_dialog_padding_top_material = 2131165234;
    public static final int abc_dialog_title_divider_material = 2131165235;
    public static final int abc_disabled_alpha_material_dark = 2131165236;
    public static final int abc_disabled_alpha_material_light = 2131165237;
    /**
     * Blank pair filled with 2131165238 and 2131165239, while its neighbour
     * abc_dropdownitem_text_padding_right keeps the literal 2131165240.
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = 2131165240;
    public static final int abc_edit_text_inset_bottom_material = 2131165241;
    public static final int abc_edit_text_inset_horizontal_material = 2131165242;
    public static final int abc_edit_text_inset_top_material = 2131165243;
    public static final int abc_floating_window_z = 2131165244;
    public static final int abc_list_item_height_large_material = 2131165245;
    public static final int abc_list_item_height_material = 2131165246;
    public static final int abc_list_item_height_small_material = 2131165247;
    public static final int abc_list_item_padding_horizontal_material = 2131165248;
    public static final int abc_panel_menu_list_width = 2131165249;
    public static final int abc_progress_bar_height_material = 2131165250;
    /**
     * Blank pair taking 2131165251 and 2131165252; the literal run then resumes at 2131165253.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material = 2131165253;
    public static final int abc_seekbar_track_progress_height_material = 2131165254;
    public static final int abc_select_dialog_padding_start_material = 2131165255;
    public static final int abc_switch_padding = 2131165256;
    public static final int abc_text_size_body_1_material = 2131165257;
    public static final int abc_text_size_body_2_material = 2131165258;
    public static final int abc_text_size_button_material = 2131165259;
    public static final int abc_text_size_caption_material = 2131165260;
    public static final int abc_text_size_display_1_material = 2131165261;
    public static final int abc_text_size_display_2_material = 2131165262;
    public static final int abc_text_size_display_3_material = 2131165263;
    public static final int abc_text_size_display_4_material = 2131165264;
    public static final int abc_text_size_headline_material = 2131165265;
    public static final int abc_text_size_large_material = 2131165266;
    public static final int abc_text_size_medium_material = 2131165267;
    public static final int abc_text_size_menu_header_material = 2131165268;
    public static final int abc_text_size_menu_material = 2131165269;
    public static final int abc_text_size_small_material = 2131165270;
    public static final int abc_text_size_subhead_material = 2131165271;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165272;
    public static final int abc_text_size_title_material = 2131165273;
    public static final int abc_text_size_title_material_toolbar = 2131165274;
    /**
     * The values jump from 2131165274 to 2131165289 here, so ids are contiguous only within a run,
     * and code must not compute one id from another across runs.
     */
    public static final int compat_button_inset_horizontal_material = 2131165289;
    public static final int compat_button_inset_vertical_material = 2131165290;
    public static final int compat_button_padding_horizontal_material = 2131165291;
    public static final int compat_button_padding_vertical_material = 2131165292;
    public static final int compat_control_corner_material = 2131165293;
    public static final int compat_notification_large_icon_max_height = 2131165294;
    public static final int compat_notification_large_icon_max_width = 2131165295;
    /**
     * A further jump to 2131165345, with a second run starting at 2131165361 two lines below.
     */
    public static final int disabled_alpha_material_dark = 2131165345;
    public static final int disabled_alpha_material_light = 2131165346;
    public static final int highlight_alpha_material_colored = 2131165361;
    public static final int highlight_alpha_material_dark = 2131165362;
    public static final int highlight_alpha_material_light = 2131165363;
    public static final int hint_alpha_material_dark = 2131165364;
    public static final int hint_alpha_material_light = 2131165365;
    public static final int hint_pressed_alpha_material_dark = 2131165366;
    public static final int hint_pressed_alpha_material_light = 2131165367;
    /**
     * Fifteen consecutive ids, 2131165553 through 2131165567, all set by literals, so readers get
     * them inlined and never load this class for them alone.
     */
    public static final int notification_action_icon_size = 2131165553;
    public static final int notification_action_text_size = 2131165554;
    public static final int notification_big_circle_margin = 2131165555;
    public static final int notification_content_margin_start = 2131165556;
    public static final int notification_large_icon_height = 2131165557;
    public static final int notification_large_icon_width = 2131165558;
    public static final int notification_main_column_padding_top = 2131165559;
    public static final int notification_media_narrow_margin = 2131165560;
    public static final int notification_right_icon_size = 2131165561;
    public static final int notification_right_side_padding_top = 2131165562;
    public static final int notification_small_icon_background_padding = 2131165563;
    public static final int notification_small_icon_size_as_large = 2131165564;
    public static final int notification_subtext_size = 2131165565;
    public static final int notification_top_pad = 2131165566;
    public static final int notification_top_pad_large_text = 2131165567;
    /**
     * The last run, 2131165584 to 2131165591, mixes literals with blank finals: 2131165587,
     * 2131165588, 2131165590 and 2131165591 are set in the static block.
     */
    public static final int tooltip_corner_radius = 2131165584;
    public static final int tooltip_horizontal_padding = 2131165585;
    public static final int tooltip_margin = 2131165586;
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = 2131165589;
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    // Assigned here so these ids are not compile-time constants
    static {
        // Runs once, when the class is initialized, which the JVM does before any read of a blank
        // field completes; reading only the literal fields does not trigger it.
        abc_action_bar_stacked_max_height = 2131165206;
        abc_action_bar_stacked_tab_max_width = 2131165207;
        abc_cascading_menus_min_smallest_width = 2131165219;
        abc_config_prefDialogWidth = 2131165220;
        abc_dropdownitem_icon_width = 2131165238;
        abc_dropdownitem_text_padding_left = 2131165239;
        abc_search_view_preferred_height = 2131165251;
        abc_search_view_preferred_width = 2131165252;
        // The last four assignments fill the tooltip run; their order within the block does not
        // matter, since none reads another field.
        tooltip_precise_anchor_extra_offset = 2131165587;
        tooltip_precise_anchor_threshold = 2131165588;
        tooltip_y_offset_non_touch = 2131165590;
        tooltip_y_offset_touch = 2131165591;
    }
}

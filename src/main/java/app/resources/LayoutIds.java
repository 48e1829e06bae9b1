/*
 * Maps layout names to fixed int identifiers, split between inline compile-time constants and
 * blank finals that the static initializer assigns once. In declaration order the values rise by
 * one within each run and jump between runs.
 */
package app.resources;

/**
 * The class is final and holds only static fields. Its implicit public constructor creates
 * instances with no state.
 */
public final class LayoutIds {
    /**
     * This is a blank final: its value, 2131558400, the lowest in the class, is set in the static
     * block. Readers therefore fetch it at run time, and it cannot serve as a case label.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131558401;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131558404;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131558406;
    public static final int abc_activity_chooser_view_list_item = 2131558407;
    public static final int abc_alert_dialog_button_bar_material = 2131558408;
    public static final int abc_alert_dialog_material = 2131558409;
    public static final int abc_alert_dialog_title_material = 2131558410;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131558420;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131558426;
    public static final int abc_tooltip;
    /**
     * The run of abc_ layouts ends at 2131558427. This entry jumps to 2131558773, and the
     * notification entries that follow jump again, to 2131559137.
     */
    public static final int custom_dialog = 2131558773;
    public static final int notification_action = 2131559137;
    public static final int notification_action_tombstone = 2131559138;
    /**
     * The gap from 2131559138 to 2131559145 shows that the values here are not consecutive across
     * neighbouring fields.
     */
    public static final int notification_template_custom_big = 2131559145;
    public static final int notification_template_icon_group = 2131559146;
    public static final int notification_template_part_chronometer = 2131559150;
    public static final int notification_template_part_time = 2131559151;
    public static final int select_dialog_item_material = 2131559186;
    public static final int select_dialog_multichoice_material = 2131559187;
    public static final int select_dialog_singlechoice_material = 2131559188;
    /**
     * The only blank final that lies outside the abc_ run. The static block gives it 2131559211,
     * the highest value in the class.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Assigns each blank final above exactly once, in declaration order. A blank field without
        // a line here, or with two, will not compile.
        abc_action_bar_title_item = 2131558400;
        abc_action_menu_item_layout = 2131558402;
        abc_action_menu_layout = 2131558403;
        abc_action_mode_close_item_material = 2131558405;
        abc_cascading_menu_item_layout = 2131558411;
        abc_dialog_title_material = 2131558412;
        abc_expanded_menu_layout = 2131558413;
        abc_list_menu_item_checkbox = 2131558414;
        abc_list_menu_item_icon = 2131558415;
        abc_list_menu_item_layout = 2131558416;
        abc_list_menu_item_radio = 2131558417;
        abc_popup_menu_header_item_layout = 2131558418;
        abc_popup_menu_item_layout = 2131558419;
        abc_screen_simple = 2131558421;
        abc_screen_simple_overlay_action_mode = 2131558422;
        abc_screen_toolbar = 2131558423;
        abc_search_dropdown_item_icons_2line = 2131558424;
        abc_search_view = 2131558425;
        abc_tooltip = 2131558427;
        support_simple_spinner_dropdown_item = 2131559211;
    }
}

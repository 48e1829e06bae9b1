/*
 * Maps string names to fixed int identifiers, some as inline compile-time constants and some as
 * blank finals assigned once in the static initializer. Values rise by one through the abc_ run,
 * from 2131886111 to 2131886137, and then jump for the last two entries.
 */
package app.resources;

/**
 * The class is final and holds only static int fields, which are set during class initialization.
 */
public final class StringIds {
    public static final int abc_action_bar_home_description = 2131886111;
    /**
     * This blank final takes 2131886112 from the static block. That fills the gap between
     * 2131886111 and 2131886113, and because the value is not a constant expression, readers fetch
     * it at run time.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131886113;
    public static final int abc_action_mode_done = 2131886114;
    public static final int abc_activity_chooser_view_see_all = 2131886115;
    public static final int abc_activitychooserview_choose_application = 2131886116;
    public static final int abc_capital_off = 2131886117;
    public static final int abc_capital_on = 2131886118;
    /**
     * The ten shortcut-label entries are all blank finals. Together they cover 2131886119 through
     * 2131886128 without a gap.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131886129;
    public static final int abc_searchview_description_clear = 2131886130;
    public static final int abc_searchview_description_query = 2131886131;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131886133;
    public static final int abc_searchview_description_voice = 2131886134;
    public static final int abc_shareactionprovider_share_with = 2131886135;
    public static final int abc_shareactionprovider_share_with_application = 2131886136;
    public static final int abc_toolbar_collapse_description = 2131886137;
    /**
     * The value jumps here from 2131886137 to 2131886457, and then to 2131886473 on the next line.
     */
    public static final int search_menu_title = 2131886457;
    public static final int status_bar_notification_info_overflow = 2131886473;

    static {
        // Gives each blank final above its one permitted assignment, in the same ascending order
        // as the declarations.
        abc_action_bar_up_description = 2131886112;
        abc_menu_alt_shortcut_label = 2131886119;
        abc_menu_ctrl_shortcut_label = 2131886120;
        abc_menu_delete_shortcut_label = 2131886121;
        abc_menu_enter_shortcut_label = 2131886122;
        abc_menu_function_shortcut_label = 2131886123;
        abc_menu_meta_shortcut_label = 2131886124;
        abc_menu_shift_shortcut_label = 2131886125;
        abc_menu_space_shortcut_label = 2131886126;
        abc_menu_sym_shortcut_label = 2131886127;
        abc_prepend_shortcut_label = 2131886128;
        abc_searchview_description_search = 2131886132;
    }
}

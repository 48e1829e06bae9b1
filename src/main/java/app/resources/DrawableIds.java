/*
 * Maps drawable names to fixed int identifiers, with no methods and no mutable state. Some fields
 * are set where they are declared and so are compile-time constants; the others are blank finals
 * that get their values once, in the static initializer, when the class is first initialized.
 * Taken together in declaration order, the two kinds form one ascending sequence that rises by one
 * per entry within each run. The sequence jumps between runs.
 */
package app.resources;

/**
 * The class is final, so it cannot be subclassed. It still has the implicit public constructor,
 * although an instance would hold no state of its own.
 */
public final class DrawableIds {
    /**
     * This is a blank final whose value, 2131230727, is set in the static block below. Because it
     * is not a constant expression, readers load it through this class at run time instead of
     * having the number copied into their own code. It also cannot be used as a switch case label.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Set inline with a constant expression, so javac copies 2131230728 into every class that
     * reads it. If this value changes, those readers keep the old number until they are
     * recompiled. Unlike the blank finals, it can be used as a switch case label.
     */
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * Paired frame entries such as _000 and _015 sit on consecutive values, 2131230732 and
     * 2131230733, matching their adjacent places in the list.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    /**
     * This is a blank final between two inline neighbours. Its slot, 2131230770, is filled in the
     * static block, which keeps the run 2131230769, 2131230770, 2131230771 unbroken.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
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
    /**
     * At 2131230812 this entry ends the run of abc_ entries. The next entry jumps to 2131230866,
     * so values are consecutive only within a run, not across the whole class.
     */
    public static final int abc_vector_test = 2131230812;
    /**
     * The checkbox and radio entries form their own run of eight, from 2131230866 to 2131230873,
     * with each state and its transition animation next to each other.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230866;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230867;
    public static final int btn_checkbox_unchecked_mtrl = 2131230868;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230869;
    public static final int btn_radio_off_mtrl = 2131230870;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230871;
    public static final int btn_radio_on_mtrl = 2131230872;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230873;
    /**
     * The notification entries start a new run at 2131232068 and go up by one through 2131232079.
     */
    public static final int notification_action_background = 2131232068;
    public static final int notification_bg = 2131232069;
    public static final int notification_bg_low = 2131232070;
    public static final int notification_bg_low_normal = 2131232071;
    public static final int notification_bg_low_pressed = 2131232072;
    public static final int notification_bg_normal = 2131232073;
    public static final int notification_bg_normal_pressed = 2131232074;
    public static final int notification_icon_background = 2131232075;
    public static final int notification_template_icon_bg = 2131232076;
    public static final int notification_template_icon_low_bg = 2131232077;
    public static final int notification_tile_bg = 2131232078;
    public static final int notify_panel_notification_icon_bg = 2131232079;
    /**
     * The two tooltip frames close the list at 2131232386 and 2131232387, the highest values in
     * the class.
     */
    public static final int tooltip_frame_dark = 2131232386;
    public static final int tooltip_frame_light = 2131232387;

    static {
        // Runs once during class initialization and assigns each blank final declared above
        // exactly once. Java rejects the class if any of them is left unassigned or assigned
        // twice, so adding a blank field needs a matching line here. The assignments follow the
        // declaration order: this one takes 2131230727, just below 2131230728 on
        // abc_action_bar_item_background_material.
        abc_ab_share_pack_mtrl_alpha = 2131230727;
        abc_btn_borderless_material = 2131230729;
        abc_btn_check_material = 2131230730;
        abc_btn_check_material_anim = 2131230731;
        abc_btn_colored_material = 2131230734;
        abc_btn_default_mtrl_shape = 2131230735;
        abc_btn_radio_material = 2131230736;
        abc_btn_radio_material_anim = 2131230737;
        abc_cab_background_internal_bg = 2131230742;
        abc_cab_background_top_material = 2131230743;
        abc_cab_background_top_mtrl_alpha = 2131230744;
        abc_dialog_material_background = 2131230746;
        abc_edit_text_material = 2131230747;
        abc_ic_ab_back_material = 2131230748;
        // Fills 2131230751, the gap between abc_ic_clear_material (2131230750) and
        // abc_ic_go_search_api_material (2131230752).
        abc_ic_commit_search_api_mtrl_alpha = 2131230751;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
        abc_ic_menu_cut_mtrl_alpha = 2131230754;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
        abc_ic_menu_selectall_mtrl_alpha = 2131230757;
        abc_ic_menu_share_mtrl_alpha = 2131230758;
        abc_list_divider_mtrl_alpha = 2131230770;
        abc_menu_hardkey_panel_mtrl_mult = 2131230781;
        abc_popup_background_mtrl_mult = 2131230782;
        abc_ratingbar_indicator_material = 2131230783;
        abc_ratingbar_material = 2131230784;
        abc_ratingbar_small_material = 2131230785;
        // These eight assignments fill the unbroken block 2131230791 to 2131230798, which ends
        // just before the inline abc_tab_indicator_mtrl_alpha at 2131230799.
        abc_seekbar_thumb_material = 2131230791;
        abc_seekbar_tick_mark_material = 2131230792;
        abc_seekbar_track_material = 2131230793;
        abc_spinner_mtrl_am_alpha = 2131230794;
        abc_spinner_textfield_background_material = 2131230795;
        abc_switch_thumb_material = 2131230796;
        abc_switch_track_mtrl_alpha = 2131230797;
        abc_tab_indicator_material = 2131230798;
        abc_text_cursor_material = 2131230800;
        abc_text_select_handle_left_mtrl_dark = 2131230801;
        abc_text_select_handle_left_mtrl_light = 2131230802;
        abc_text_select_handle_middle_mtrl_dark = 2131230803;
        abc_text_select_handle_middle_mtrl_light = 2131230804;
        abc_text_select_handle_right_mtrl_dark = 2131230805;
        abc_text_select_handle_right_mtrl_light = 2131230806;
        abc_textfield_activated_mtrl_alpha = 2131230807;
        abc_textfield_default_mtrl_alpha = 2131230808;
        abc_textfield_search_activated_mtrl_alpha = 2131230809;
        abc_textfield_search_default_mtrl_alpha = 2131230810;
        // The last blank assignment, 2131230811, sits directly below abc_vector_test at
        // 2131230812.
        abc_textfield_search_material = 2131230811;
    }
}

/*
 * Maps layout names to int identifiers for code that refers to layouts through these fields.
 * Fields with an inline literal are compile-time constants copied into callers; blank ones are
 * filled once by the static block below when the class initializes. Values climb by one from
 * 2131427328 through 2131427355 in declaration order, then skip to scattered values for the
 * remaining names.
 */
package app.resources;

public final class LayoutIds {

    /**
     * Blank final given 2131427328, the lowest value in the class, in the static block. It is
     * therefore read at run time rather than copied into callers.
     */
    public final static int abc_action_bar_title_item;
    /**
     * An inline literal one above abc_action_bar_title_item, so it is a constant variable that
     * callers embed when they are compiled.
     */
    public final static int abc_action_bar_up_container = 2131427329;
    public final static int abc_action_menu_item_layout;
    public final static int abc_action_menu_layout;
    public final static int abc_action_mode_bar = 2131427332;
    public final static int abc_action_mode_close_item_material;
    public final static int abc_activity_chooser_view = 2131427334;
    public final static int abc_activity_chooser_view_list_item = 2131427335;
    public final static int abc_alert_dialog_button_bar_material = 2131427336;
    public final static int abc_alert_dialog_material = 2131427337;
    public final static int abc_alert_dialog_title_material = 2131427338;
    public final static int abc_cascading_menu_item_layout;
    public final static int abc_dialog_title_material;
    public final static int abc_expanded_menu_layout;
    public final static int abc_list_menu_item_checkbox;
    public final static int abc_list_menu_item_icon;
    public final static int abc_list_menu_item_layout;
    public final static int abc_list_menu_item_radio;
    public final static int abc_popup_menu_header_item_layout;
    public final static int abc_popup_menu_item_layout;
    public final static int abc_screen_content_include = 2131427348;
    public final static int abc_screen_simple;
    public final static int abc_screen_simple_overlay_action_mode;
    public final static int abc_screen_toolbar;
    public final static int abc_search_dropdown_item_icons_2line;
    public final static int abc_search_view;
    public final static int abc_select_dialog_material = 2131427354;
    public final static int abc_tooltip;
    /**
     * Breaks the run: abc_tooltip ends at 2131427355 and this takes 2131427363, so 2131427356
     * through 2131427362 have no field here.
     */
    public final static int custom_dialog = 2131427363;
    /**
     * Jumps again to 2131427434. Later names sit on nearby but non-consecutive values such as
     * 2131427435, 2131427442 and 2131427447.
     */
    public final static int notification_action = 2131427434;
    public final static int notification_action_tombstone = 2131427435;
    public final static int notification_template_custom_big = 2131427442;
    public final static int notification_template_icon_group = 2131427443;
    public final static int notification_template_part_chronometer = 2131427447;
    public final static int notification_template_part_time = 2131427448;
    public final static int select_dialog_item_material = 2131427450;
    public final static int select_dialog_multichoice_material = 2131427451;
    public final static int select_dialog_singlechoice_material = 2131427452;
    /**
     * Blank final that the static block gives 2131427454, the highest value in the class and two
     * above select_dialog_singlechoice_material's 2131427452.
     */
    public final static int support_simple_spinner_dropdown_item;

    static {
        // Assigns each blank final exactly once, in declaration order, when the class is first
        // initialized.
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        support_simple_spinner_dropdown_item = 2131427454;
    }

}

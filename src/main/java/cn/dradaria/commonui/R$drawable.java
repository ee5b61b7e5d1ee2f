/*
 * Declares a table of named int constants, each a public static final field set from a hexadecimal
 * literal, with no methods and no other state. Callers read the fields directly by class name and
 * compare or pass the numbers around; nothing here changes at run time. The values form two runs.
 * In each run every field is exactly one above the field before it, so all values in the class are
 * distinct and strictly ascending in listing order. Between the two runs there is a numeric gap.
 */
package cn.dradaria.commonui;

/**
 * The dollar sign is an ordinary identifier character here, so Java source refers to this
 * top-level class as R$drawable in package cn.dradaria.commonui. The class is final, so no
 * subclass can add or shadow constants. Every member is static, so no instance is ever needed to
 * read a value.
 */
public final class R$drawable 
{
	/**
	 * A static final int set from a literal is a compile-time constant. The compiler copies its
	 * value into every class that reads it, and reading it does not trigger initialization of this
	 * class. Changing a value here therefore takes effect only after every reader is recompiled.
	 * As a worked number, 0x7f080000 is 2131230720 in decimal, which is how it appears when
	 * printed with an int format.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080000;
	/**
	 * Because these are constant expressions, they can serve as case labels in a switch. A switch
	 * that uses two fields with equal values would not compile, and the ascending values keep that
	 * from happening within this class. They are all below 0x80000000, so they are positive ints
	 * and plain less-than comparisons behave as expected.
	 */
	public static final int abc_btn_borderless_material = 0x7f080001;
	public static final int abc_btn_check_material = 0x7f080002;
	/**
	 * The numeric suffix is only part of the name and has no tie to the value. This field is
	 * 0x7f080003 and the _015 field below is 0x7f080004, one apart rather than fifteen. Code must
	 * not derive one field from another by arithmetic on the suffix.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080003;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080004;
	public static final int abc_btn_default_mtrl_shape = 0x7f080005;
	public static final int abc_btn_radio_material = 0x7f080006;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080007;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080008;
	public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f080009;
	public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f08000a;
	/**
	 * The same holds here: _00001 is 0x7f08000b and _00012 is 0x7f08000c. Any lookup by frame must
	 * name each field explicitly.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08000b;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08000c;
	public static final int abc_cab_background_internal_bg = 0x7f08000d;
	public static final int abc_cab_background_top_material = 0x7f08000e;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f08000f;
	/**
	 * The dark and light pair sit at adjacent values, 0x7f080010 and 0x7f080011. That adjacency
	 * comes only from listing order. If an entry were inserted between them and the values
	 * renumbered, any code adding 1 to get the partner would silently pick the wrong field.
	 */
	public static final int abc_dialog_material_background_dark = 0x7f080010;
	public static final int abc_dialog_material_background_light = 0x7f080011;
	public static final int abc_edit_text_material = 0x7f080012;
	public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f080013;
	public static final int abc_ic_clear_mtrl_alpha = 0x7f080014;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080015;
	public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f080016;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080017;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080018;
	public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f080019;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08001a;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08001b;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08001c;
	public static final int abc_ic_search_api_mtrl_alpha = 0x7f08001d;
	public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f08001e;
	public static final int abc_item_background_holo_dark = 0x7f08001f;
	public static final int abc_item_background_holo_light = 0x7f080020;
	public static final int abc_list_divider_mtrl_alpha = 0x7f080021;
	public static final int abc_list_focused_holo = 0x7f080022;
	public static final int abc_list_longpressed_holo = 0x7f080023;
	public static final int abc_list_pressed_holo_dark = 0x7f080024;
	public static final int abc_list_pressed_holo_light = 0x7f080025;
	/**
	 * The six holo_dark and holo_light fields from here on alternate dark, light, dark, light,
	 * running from 0x7f080026 to 0x7f08002b. Pairing them by offset would rely on this exact
	 * order.
	 */
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f080026;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f080027;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f080028;
	public static final int abc_list_selector_disabled_holo_light = 0x7f080029;
	public static final int abc_list_selector_holo_dark = 0x7f08002a;
	public static final int abc_list_selector_holo_light = 0x7f08002b;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08002c;
	public static final int abc_popup_background_mtrl_mult = 0x7f08002d;
	public static final int abc_ratingbar_full_material = 0x7f08002e;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f08002f;
	public static final int abc_spinner_textfield_background_material = 0x7f080030;
	public static final int abc_switch_thumb_material = 0x7f080031;
	public static final int abc_switch_track_mtrl_alpha = 0x7f080032;
	public static final int abc_tab_indicator_material = 0x7f080033;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f080034;
	public static final int abc_text_cursor_mtrl_alpha = 0x7f080035;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f080036;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f080037;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080038;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080039;
	/**
	 * This is the last field of the first run. Its value of 0x7f08003a is 0x3a, or 58, above
	 * 0x7f080000, so the run holds 59 fields, all consecutive.
	 */
	public static final int abc_textfield_search_material = 0x7f08003a;
	/**
	 * The second run starts here at 0x7f080070. The first run ends at 0x7f08003a, so the values
	 * 0x7f08003b through 0x7f08006f, which are 0x35 or 53 numbers, belong to no field in this
	 * class. A loop that walks from the lowest to the highest value would hit numbers that match
	 * no field.
	 */
	public static final int nubia_ab_background_above_layer = 0x7f080070;
	public static final int nubia_ab_background_below_layer = 0x7f080071;
	public static final int nubia_ab_background_line = 0x7f080072;
	public static final int nubia_ab_bottom_transparent_light_holo = 0x7f080073;
	public static final int nubia_ab_solid_light_material = 0x7f080074;
	public static final int nubia_ab_solid_light_material_bottom = 0x7f080075;
	public static final int nubia_ab_solid_light_material_bottom_dark = 0x7f080076;
	public static final int nubia_ab_solid_light_material_bottom_dark_withline = 0x7f080077;
	public static final int nubia_ab_solid_light_material_dark = 0x7f080078;
	public static final int nubia_ab_solid_light_material_dark_withline = 0x7f080079;
	public static final int nubia_ab_solid_light_material_no_line = 0x7f08007a;
	public static final int nubia_ab_text_button_background = 0x7f08007b;
	public static final int nubia_ab_text_button_bg_normal = 0x7f08007c;
	public static final int nubia_ab_text_button_bg_pressed = 0x7f08007d;
	public static final int nubia_action_mode_bottom_close_bg = 0x7f08007e;
	public static final int nubia_action_mode_bottom_close_material = 0x7f08007f;
	public static final int nubia_action_mode_bottom_select_bg = 0x7f080080;
	public static final int nubia_action_mode_bottom_select_icon_state = 0x7f080081;
	public static final int nubia_action_mode_close_menu = 0x7f080082;
	public static final int nubia_action_mode_close_menu_material = 0x7f080083;
	public static final int nubia_actionbar_tab_bg = 0x7f080084;
	public static final int nubia_actionbar_up_indicator_ripple_bg = 0x7f080085;
	public static final int nubia_actionmode_circle_close = 0x7f080086;
	public static final int nubia_activated_background_holo_light = 0x7f080087;
	public static final int nubia_alert_dialog_bold_divider = 0x7f080088;
	public static final int nubia_alert_dialog_btn_default_disabled_mtrl_bg = 0x7f080089;
	public static final int nubia_alert_dialog_btn_default_mask_mtrl_bg = 0x7f08008a;
	public static final int nubia_alert_dialog_btn_default_normal_mtrl_bg = 0x7f08008b;
	public static final int nubia_alert_dialog_btn_default_pressed_mtrl_bg = 0x7f08008c;
	public static final int nubia_bottom_alert_dialog_btn_default_material = 0x7f08008d;
	public static final int nubia_bottom_bar_divider = 0x7f08008e;
	public static final int nubia_btn_check_material_anim = 0x7f08008f;
	public static final int nubia_btn_check_mtrl_checked_disabled = 0x7f080090;
	public static final int nubia_btn_check_mtrl_disabled = 0x7f080091;
	public static final int nubia_btn_check_mtrl_off = 0x7f080092;
	public static final int nubia_btn_check_mtrl_on = 0x7f080093;
	public static final int nubia_btn_default_disabled_mtrl_bg = 0x7f080094;
	public static final int nubia_btn_default_mask_mtrl_bg = 0x7f080095;
	public static final int nubia_btn_default_material = 0x7f080096;
	public static final int nubia_btn_default_normal_mtrl_bg = 0x7f080097;
	public static final int nubia_btn_default_pressed_mtrl_bg = 0x7f080098;
	public static final int nubia_btn_radio_material_anim = 0x7f080099;
	public static final int nubia_btn_radio_mtrl_checked_disabled = 0x7f08009a;
	public static final int nubia_btn_radio_mtrl_disabled = 0x7f08009b;
	public static final int nubia_btn_radio_mtrl_off = 0x7f08009c;
	public static final int nubia_btn_radio_mtrl_on = 0x7f08009d;
	public static final int nubia_btn_select_all_background = 0x7f08009e;
	public static final int nubia_btn_select_all_circle_background = 0x7f08009f;
	public static final int nubia_btn_selector = 0x7f0800a0;
	public static final int nubia_capsule_btn_text_color = 0x7f0800a1;
	public static final int nubia_capsule_left_btn_background = 0x7f0800a2;
	public static final int nubia_capsule_left_normal = 0x7f0800a3;
	public static final int nubia_capsule_left_pressed = 0x7f0800a4;
	public static final int nubia_capsule_mid_btn_background = 0x7f0800a5;
	public static final int nubia_capsule_mid_normal = 0x7f0800a6;
	public static final int nubia_capsule_mid_pressed = 0x7f0800a7;
	public static final int nubia_capsule_right_btn_background = 0x7f0800a8;
	public static final int nubia_capsule_right_normal = 0x7f0800a9;
	public static final int nubia_capsule_right_pressed = 0x7f0800aa;
	/**
	 * These five center_alert_dialog_btn fields run from 0x7f0800ab to 0x7f0800af. The left, mid
	 * and right groups that follow continue straight on from 0x7f0800b0.
	 */
	public static final int nubia_center_alert_dialog_btn_default_disabled_mtrl_bg = 0x7f0800ab;
	public static final int nubia_center_alert_dialog_btn_default_mask_mtrl_bg = 0x7f0800ac;
	public static final int nubia_center_alert_dialog_btn_default_material = 0x7f0800ad;
	public static final int nubia_center_alert_dialog_btn_default_normal_mtrl_bg = 0x7f0800ae;
	public static final int nubia_center_alert_dialog_btn_default_pressed_mtrl_bg = 0x7f0800af;
	/**
	 * The left, mid and right groups each hold five fields with the same five suffixes. Left runs
	 * from 0x7f0800b0 to 0x7f0800b4, mid from 0x7f0800b5 to 0x7f0800b9, and right from 0x7f0800ba
	 * to 0x7f0800be. Matching suffixes sit 5 apart; for example, left normal is 0x7f0800b3 and mid
	 * normal is 0x7f0800b8.
	 */
	public static final int nubia_center_alert_dialog_left_btn_default_disable = 0x7f0800b0;
	public static final int nubia_center_alert_dialog_left_btn_default_mask = 0x7f0800b1;
	public static final int nubia_center_alert_dialog_left_btn_default_material = 0x7f0800b2;
	public static final int nubia_center_alert_dialog_left_btn_default_normal = 0x7f0800b3;
	public static final int nubia_center_alert_dialog_left_btn_default_press = 0x7f0800b4;
	public static final int nubia_center_alert_dialog_mid_btn_default_disable = 0x7f0800b5;
	public static final int nubia_center_alert_dialog_mid_btn_default_mask = 0x7f0800b6;
	public static final int nubia_center_alert_dialog_mid_btn_default_material = 0x7f0800b7;
	public static final int nubia_center_alert_dialog_mid_btn_default_normal = 0x7f0800b8;
	public static final int nubia_center_alert_dialog_mid_btn_default_press = 0x7f0800b9;
	public static final int nubia_center_alert_dialog_right_btn_default_disable = 0x7f0800ba;
	public static final int nubia_center_alert_dialog_right_btn_default_mask = 0x7f0800bb;
	public static final int nubia_center_alert_dialog_right_btn_default_material = 0x7f0800bc;
	public static final int nubia_center_alert_dialog_right_btn_default_normal = 0x7f0800bd;
	public static final int nubia_center_alert_dialog_right_btn_default_press = 0x7f0800be;
	public static final int nubia_char_background = 0x7f0800bf;
	public static final int nubia_char_bottom = 0x7f0800c0;
	public static final int nubia_char_float_star = 0x7f0800c1;
	public static final int nubia_char_head = 0x7f0800c2;
	public static final int nubia_char_item_background_default = 0x7f0800c3;
	public static final int nubia_char_item_background_press = 0x7f0800c4;
	public static final int nubia_char_item_selector = 0x7f0800c5;
	public static final int nubia_char_popup_star = 0x7f0800c6;
	public static final int nubia_char_star_small = 0x7f0800c7;
	public static final int nubia_dialog_activity_background = 0x7f0800c8;
	public static final int nubia_dialog_activity_ok_background = 0x7f0800c9;
	public static final int nubia_dialog_background = 0x7f0800ca;
	public static final int nubia_dialog_background_transparent = 0x7f0800cb;
	/**
	 * Each base name in these three groups is followed at once by its _borderless twin, so a base
	 * and its twin differ by 1. Each side, left, mid and right, spans ten values. Left runs from
	 * 0x7f0800cc to 0x7f0800d5, mid from 0x7f0800d6 to 0x7f0800df, and right from 0x7f0800e0 to
	 * 0x7f0800e9.
	 */
	public static final int nubia_dialog_left_btn_default_disabled = 0x7f0800cc;
	public static final int nubia_dialog_left_btn_default_disabled_borderless = 0x7f0800cd;
	public static final int nubia_dialog_left_btn_default_material = 0x7f0800ce;
	public static final int nubia_dialog_left_btn_default_material_borderless = 0x7f0800cf;
	public static final int nubia_dialog_left_btn_default_normal = 0x7f0800d0;
	public static final int nubia_dialog_left_btn_default_normal_borderless = 0x7f0800d1;
	public static final int nubia_dialog_left_btn_default_pressed = 0x7f0800d2;
	public static final int nubia_dialog_left_btn_default_pressed_borderless = 0x7f0800d3;
	public static final int nubia_dialog_left_btn_mask = 0x7f0800d4;
	public static final int nubia_dialog_left_btn_mask_borderless = 0x7f0800d5;
	public static final int nubia_dialog_mid_btn_default_disabled = 0x7f0800d6;
	public static final int nubia_dialog_mid_btn_default_disabled_borderless = 0x7f0800d7;
	public static final int nubia_dialog_mid_btn_default_material = 0x7f0800d8;
	public static final int nubia_dialog_mid_btn_default_material_borderless = 0x7f0800d9;
	public static final int nubia_dialog_mid_btn_default_normal = 0x7f0800da;
	public static final int nubia_dialog_mid_btn_default_normal_borderless = 0x7f0800db;
	public static final int nubia_dialog_mid_btn_default_pressed = 0x7f0800dc;
	public static final int nubia_dialog_mid_btn_default_pressed_borderless = 0x7f0800dd;
	public static final int nubia_dialog_mid_btn_mask = 0x7f0800de;
	public static final int nubia_dialog_mid_btn_mask_borderless = 0x7f0800df;
	public static final int nubia_dialog_right_btn_default_disabled = 0x7f0800e0;
	public static final int nubia_dialog_right_btn_default_disabled_borderless = 0x7f0800e1;
	public static final int nubia_dialog_right_btn_default_material = 0x7f0800e2;
	public static final int nubia_dialog_right_btn_default_material_borderless = 0x7f0800e3;
	public static final int nubia_dialog_right_btn_default_normal = 0x7f0800e4;
	public static final int nubia_dialog_right_btn_default_normal_borderless = 0x7f0800e5;
	public static final int nubia_dialog_right_btn_default_pressed = 0x7f0800e6;
	public static final int nubia_dialog_right_btn_default_pressed_borderless = 0x7f0800e7;
	public static final int nubia_dialog_right_btn_mask = 0x7f0800e8;
	public static final int nubia_dialog_right_btn_mask_borderless = 0x7f0800e9;
	public static final int nubia_dynamic_background = 0x7f0800ea;
	public static final int nubia_dynamic_default_material = 0x7f0800eb;
	public static final int nubia_dynamic_progress = 0x7f0800ec;
	public static final int nubia_edit_text_material = 0x7f0800ed;
	public static final int nubia_empty_icon = 0x7f0800ee;
	public static final int nubia_fab_ripple_color = 0x7f0800ef;
	public static final int nubia_fastscroll_bg = 0x7f0800f0;
	public static final int nubia_ic_ab_back_actionbar_blureffect = 0x7f0800f1;
	public static final int nubia_ic_ab_back_material = 0x7f0800f2;
	public static final int nubia_ic_ab_back_material_dark = 0x7f0800f3;
	public static final int nubia_ic_ab_back_material_dark_new = 0x7f0800f4;
	public static final int nubia_ic_ab_back_material_new = 0x7f0800f5;
	public static final int nubia_ic_clear_material = 0x7f0800f6;
	public static final int nubia_ic_commit_search_api_holo_dark = 0x7f0800f7;
	public static final int nubia_ic_default_contact_image = 0x7f0800f8;
	public static final int nubia_ic_default_contact_image_large = 0x7f0800f9;
	public static final int nubia_ic_default_contact_image_small = 0x7f0800fa;
	/**
	 * The card1 and card2 primary and secondary fields fill 0x7f0800fb to 0x7f0800fe in that
	 * order, and the divider that follows takes 0x7f0800ff.
	 */
	public static final int nubia_ic_double_card_card1_primary = 0x7f0800fb;
	public static final int nubia_ic_double_card_card1_secondary = 0x7f0800fc;
	public static final int nubia_ic_double_card_card2_primary = 0x7f0800fd;
	public static final int nubia_ic_double_card_card2_secondary = 0x7f0800fe;
	public static final int nubia_ic_double_card_divider = 0x7f0800ff;
	/**
	 * Here the low byte wraps. 0x7f0800ff plus 1 gives 0x7f080100, so the low part of a value is
	 * not limited to 8 bits. Code that masks values with 0xff would map this field and the field
	 * at 0x7f080000 to the same number.
	 */
	public static final int nubia_ic_go_search_api_material = 0x7f080100;
	public static final int nubia_ic_menu_copy_material = 0x7f080101;
	public static final int nubia_ic_menu_cut_material = 0x7f080102;
	public static final int nubia_ic_menu_paste_material = 0x7f080103;
	public static final int nubia_ic_menu_search_material = 0x7f080104;
	public static final int nubia_ic_menu_selectall_material = 0x7f080105;
	public static final int nubia_ic_menu_share_material = 0x7f080106;
	/**
	 * The three plain and _large pairs from here on are interleaved. Each base is at an even
	 * offset from 0x7f080107 and its _large partner sits 1 above it, ending at 0x7f08010c.
	 */
	public static final int nubia_ic_photo_card1_indicator = 0x7f080107;
	public static final int nubia_ic_photo_card1_indicator_large = 0x7f080108;
	public static final int nubia_ic_photo_card2_indicator = 0x7f080109;
	public static final int nubia_ic_photo_card2_indicator_large = 0x7f08010a;
	public static final int nubia_ic_photo_card_indicator = 0x7f08010b;
	public static final int nubia_ic_photo_card_indicator_large = 0x7f08010c;
	public static final int nubia_ic_search_api_material = 0x7f08010d;
	public static final int nubia_ic_search_query_background = 0x7f08010e;
	public static final int nubia_ic_voice_search_api_holo_light = 0x7f08010f;
	public static final int nubia_indicator_dot_current = 0x7f080110;
	public static final int nubia_indicator_dot_other = 0x7f080111;
	public static final int nubia_item_background_material = 0x7f080112;
	public static final int nubia_list_divider_material = 0x7f080113;
	public static final int nubia_list_divider_through = 0x7f080114;
	public static final int nubia_list_item_background_press = 0x7f080115;
	public static final int nubia_magnifier = 0x7f080116;
	public static final int nubia_magnifier_mask = 0x7f080117;
	public static final int nubia_menu_item_background = 0x7f080118;
	public static final int nubia_menu_item_background_dark = 0x7f080119;
	public static final int nubia_menu_item_background_normal = 0x7f08011a;
	public static final int nubia_menu_item_background_pressed = 0x7f08011b;
	public static final int nubia_menu_item_bottom_background_dark = 0x7f08011c;
	public static final int nubia_menu_item_bottom_background_disabled = 0x7f08011d;
	public static final int nubia_menu_item_bottom_background_disabled_dark = 0x7f08011e;
	public static final int nubia_menu_item_bottom_background_normal = 0x7f08011f;
	public static final int nubia_menu_item_bottom_background_normal_dark = 0x7f080120;
	public static final int nubia_menu_item_bottom_background_pressed = 0x7f080121;
	public static final int nubia_menu_item_bottom_background_pressed_dark = 0x7f080122;
	public static final int nubia_menu_item_top_background_normal = 0x7f080123;
	public static final int nubia_menu_item_top_background_normal_dark = 0x7f080124;
	public static final int nubia_menu_item_top_background_pressed = 0x7f080125;
	public static final int nubia_menu_item_top_background_pressed_dark = 0x7f080126;
	public static final int nubia_more_popup_background_normal = 0x7f080127;
	public static final int nubia_more_popup_background_pressed = 0x7f080128;
	public static final int nubia_more_popup_icon = 0x7f080129;
	public static final int nubia_more_popup_operation_background = 0x7f08012a;
	public static final int nubia_more_popup_operation_icon = 0x7f08012b;
	public static final int nubia_popup_background = 0x7f08012c;
	public static final int nubia_preference_category_bottom_divider = 0x7f08012d;
	public static final int nubia_progress_horizontal_material = 0x7f08012e;
	public static final int nubia_progress_large_material = 0x7f08012f;
	public static final int nubia_progress_medium_material = 0x7f080130;
	public static final int nubia_progress_mtrl_background = 0x7f080131;
	public static final int nubia_progress_mtrl_progress = 0x7f080132;
	public static final int nubia_progress_mtrl_secondaryprogress = 0x7f080133;
	public static final int nubia_progress_selector = 0x7f080134;
	public static final int nubia_progress_small_material = 0x7f080135;
	public static final int nubia_right_arrow = 0x7f080136;
	public static final int nubia_scrollbar_handle_horizontal = 0x7f080137;
	public static final int nubia_scrollbar_handle_vertical = 0x7f080138;
	/**
	 * The six from_pressed fields take 0x7f080139 to 0x7f08013e. The suffix 000 to 005 happens to
	 * equal the offset from the first field, but only because of the listing order.
	 */
	public static final int nubia_scrubber_control_from_pressed_mtrl_000 = 0x7f080139;
	public static final int nubia_scrubber_control_from_pressed_mtrl_001 = 0x7f08013a;
	public static final int nubia_scrubber_control_from_pressed_mtrl_002 = 0x7f08013b;
	public static final int nubia_scrubber_control_from_pressed_mtrl_003 = 0x7f08013c;
	public static final int nubia_scrubber_control_from_pressed_mtrl_004 = 0x7f08013d;
	public static final int nubia_scrubber_control_from_pressed_mtrl_005 = 0x7f08013e;
	/**
	 * This field and the next one sit between the two frame series, at 0x7f08013f and 0x7f080140.
	 * As a result, the to_pressed series begins 8 above from_pressed_000 and not 6.
	 */
	public static final int nubia_scrubber_control_material_anim = 0x7f08013f;
	public static final int nubia_scrubber_control_off_mtrl_disabled = 0x7f080140;
	/**
	 * The to_pressed frames run from 0x7f080141 to 0x7f080146. For a given suffix, the matching
	 * from_pressed value is 8 lower; for example, 0x7f080143 pairs with 0x7f08013b.
	 */
	public static final int nubia_scrubber_control_to_pressed_mtrl_000 = 0x7f080141;
	public static final int nubia_scrubber_control_to_pressed_mtrl_001 = 0x7f080142;
	public static final int nubia_scrubber_control_to_pressed_mtrl_002 = 0x7f080143;
	public static final int nubia_scrubber_control_to_pressed_mtrl_003 = 0x7f080144;
	public static final int nubia_scrubber_control_to_pressed_mtrl_004 = 0x7f080145;
	public static final int nubia_scrubber_control_to_pressed_mtrl_005 = 0x7f080146;
	public static final int nubia_scrubber_progress_horizontal_material = 0x7f080147;
	public static final int nubia_scrubber_progress_mtrl_background = 0x7f080148;
	public static final int nubia_scrubber_progress_mtrl_disabled = 0x7f080149;
	public static final int nubia_scrubber_progress_mtrl_progress = 0x7f08014a;
	public static final int nubia_scrubber_progress_mtrl_secondaryprogress = 0x7f08014b;
	public static final int nubia_search_edit_text_material = 0x7f08014c;
	public static final int nubia_search_layout_bac = 0x7f08014d;
	public static final int nubia_seekbar_background = 0x7f08014e;
	public static final int nubia_select_all_icon = 0x7f08014f;
	public static final int nubia_select_cancel = 0x7f080150;
	public static final int nubia_select_none_icon = 0x7f080151;
	public static final int nubia_status_bar_background = 0x7f080152;
	/**
	 * The nine switch_thumb and switch_track fields run from 0x7f080153 to 0x7f08015b, with every
	 * thumb field listed before every track field.
	 */
	public static final int nubia_switch_thumb_material = 0x7f080153;
	public static final int nubia_switch_thumb_material_anim = 0x7f080154;
	public static final int nubia_switch_thumb_mtrl_disabled = 0x7f080155;
	public static final int nubia_switch_thumb_mtrl_on_off = 0x7f080156;
	public static final int nubia_switch_track_material = 0x7f080157;
	public static final int nubia_switch_track_mtrl_alpha = 0x7f080158;
	public static final int nubia_switch_track_mtrl_disabled = 0x7f080159;
	public static final int nubia_switch_track_mtrl_off = 0x7f08015a;
	public static final int nubia_switch_track_mtrl_on = 0x7f08015b;
	public static final int nubia_tab_indicator = 0x7f08015c;
	public static final int nubia_tab_indicator_line = 0x7f08015d;
	public static final int nubia_tab_indicator_upline = 0x7f08015e;
	public static final int nubia_tab_label_background = 0x7f08015f;
	public static final int nubia_tab_mark = 0x7f080160;
	public static final int nubia_text_cursor = 0x7f080161;
	public static final int nubia_text_select_handle_left = 0x7f080162;
	public static final int nubia_text_select_handle_middle = 0x7f080163;
	public static final int nubia_text_select_handle_right = 0x7f080164;
	public static final int nubia_textfield_activated_mtrl_alpha = 0x7f080165;
	public static final int nubia_textfield_search_right_default_holo_light = 0x7f080166;
	public static final int nubia_textfield_search_right_selected_holo_light = 0x7f080167;
	public static final int nubia_textfield_searchview_right_holo_light = 0x7f080168;
	/**
	 * The five vector_drawable fields take 0x7f080169 to 0x7f08016d. The progress_bar sizes appear
	 * in the order large, medium, small, not in ascending size.
	 */
	public static final int nubia_vector_drawable_dialog_cancel = 0x7f080169;
	public static final int nubia_vector_drawable_dialog_done = 0x7f08016a;
	public static final int nubia_vector_drawable_progress_bar_large = 0x7f08016b;
	public static final int nubia_vector_drawable_progress_bar_medium = 0x7f08016c;
	public static final int nubia_vector_drawable_progress_bar_small = 0x7f08016d;
	/**
	 * This is the largest value in the class. 0x7f08016e is 0xfe, or 254, above the start of the
	 * second run, so that run holds 255 fields. In decimal the value is 2131231086.
	 */
	public static final int nubia_window_background = 0x7f08016e;
}

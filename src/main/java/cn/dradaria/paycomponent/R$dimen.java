/*
 * Declares a flat table of 271 integer constants, one per dimension resource named by the field,
 * covering sizes, paddings, margins, insets, text sizes and a few alpha-named entries. Nothing
 * here computes a measurement: each value is a key that the Android resource lookup turns into the
 * real dimension for the current device configuration. The values run without gaps from 2131165184
 * to 2131165454, one per line in the order shown. Name prefixes such as abc_, font_, nt_ and pay_
 * group the fields, but all groups share this one range and none starts its own numbering.
 */
package cn.dradaria.paycomponent;

/**
 * Has no instance state and no methods, so it is used only through its static fields. Each field
 * is a static final int set from a literal, which makes it a Java constant variable. A class that
 * reads one has the number inlined when that class is compiled, so a changed value here does not
 * reach already compiled readers until they are rebuilt. The same rule lets any field serve as a
 * case label in a switch statement.
 */
public final class R$dimen {
    /**
     * First and smallest identifier in the range. Every later field equals this value plus its
     * distance in lines from here. For example, abc_action_bar_stacked_max_height sits nine lines
     * below and holds 2131165184 + 9 = 2131165193. The last field, windows_status_bar_height, is
     * 270 lines below and holds 2131165454, which is why the table has 271 entries.
     */
    public static final int abc_action_bar_content_inset_material = 2131165184;
    public static final int abc_action_bar_default_height_material = 2131165185;
    public static final int abc_action_bar_default_padding_material = 2131165186;
    public static final int abc_action_bar_icon_vertical_padding = 2131165187;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165188;
    public static final int abc_action_bar_navigation_padding_start_material = 2131165189;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165190;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165191;
    public static final int abc_action_bar_progress_bar_size = 2131165192;
    public static final int abc_action_bar_stacked_max_height = 2131165193;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165194;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165195;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165196;
    public static final int abc_action_button_min_height_material = 2131165197;
    public static final int abc_action_button_min_width_material = 2131165198;
    public static final int abc_action_button_min_width_overflow_material = 2131165199;
    public static final int abc_alert_dialog_button_bar_height = 2131165200;
    public static final int abc_button_inset_horizontal_material = 2131165201;
    public static final int abc_button_inset_vertical_material = 2131165202;
    public static final int abc_button_padding_horizontal_material = 2131165203;
    public static final int abc_button_padding_vertical_material = 2131165204;
    /**
     * The mixed camel-case name is used as it stands. It changes nothing about numbering: this
     * identifier is 2131165205, the next integer after abc_button_padding_vertical_material, like
     * every other field.
     */
    public static final int abc_config_prefDialogWidth = 2131165205;
    public static final int abc_control_corner_material = 2131165206;
    public static final int abc_control_inset_material = 2131165207;
    public static final int abc_control_padding_material = 2131165208;
    public static final int abc_dialog_padding_material = 2131165209;
    public static final int abc_dialog_padding_top_material = 2131165210;
    /**
     * These two alpha-named entries sit in the dimension table like any other field. Their
     * identifiers, 2131165211 and 2131165212, continue the sequence and carry no alpha amount.
     * Whatever fraction applies lives in the resource the identifier points to.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165211;
    public static final int abc_disabled_alpha_material_light = 2131165212;
    public static final int abc_dropdownitem_icon_width = 2131165213;
    public static final int abc_dropdownitem_text_padding_left = 2131165214;
    public static final int abc_dropdownitem_text_padding_right = 2131165215;
    public static final int abc_edit_text_inset_bottom_material = 2131165216;
    public static final int abc_edit_text_inset_horizontal_material = 2131165217;
    public static final int abc_edit_text_inset_top_material = 2131165218;
    public static final int abc_floating_window_z = 2131165219;
    public static final int abc_list_item_padding_horizontal_material = 2131165220;
    public static final int abc_panel_menu_list_width = 2131165221;
    public static final int abc_search_view_preferred_width = 2131165222;
    public static final int abc_search_view_text_min_width = 2131165223;
    /**
     * abc_switch_padding (2131165224) and the other switch padding field further down (2131165388)
     * are separate identifiers. Names that differ only by prefix still point to different
     * resources, so swapping one for the other reads a different entry.
     */
    public static final int abc_switch_padding = 2131165224;
    /**
     * Seventeen text-size identifiers, from 2131165225 through 2131165241. A suffix such as
     * body_1, display_4 or toolbar names a distinct resource; the numbers rise by one each and say
     * nothing about the relative size of the text.
     */
    public static final int abc_text_size_body_1_material = 2131165225;
    public static final int abc_text_size_body_2_material = 2131165226;
    public static final int abc_text_size_button_material = 2131165227;
    public static final int abc_text_size_caption_material = 2131165228;
    public static final int abc_text_size_display_1_material = 2131165229;
    public static final int abc_text_size_display_2_material = 2131165230;
    public static final int abc_text_size_display_3_material = 2131165231;
    public static final int abc_text_size_display_4_material = 2131165232;
    public static final int abc_text_size_headline_material = 2131165233;
    public static final int abc_text_size_large_material = 2131165234;
    public static final int abc_text_size_medium_material = 2131165235;
    public static final int abc_text_size_menu_material = 2131165236;
    public static final int abc_text_size_small_material = 2131165237;
    public static final int abc_text_size_subhead_material = 2131165238;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165239;
    public static final int abc_text_size_title_material = 2131165240;
    public static final int abc_text_size_title_material_toolbar = 2131165241;
    /**
     * The abc_ group ends with no jump in numbering. Its last field is 2131165241 and this one is
     * 2131165242, so prefix groups are adjacent stretches of one range rather than separate
     * blocks.
     */
    public static final int ark_textsize_medium_px = 2131165242;
    public static final int default_center_margin = 2131165243;
    /**
     * Four dialog sizing identifiers, 2131165244 to 2131165247, split into height and width, each
     * with a major and a minor variant. The code does not show which variant a reader picks or
     * when.
     */
    public static final int dialog_fixed_height_major = 2131165244;
    public static final int dialog_fixed_height_minor = 2131165245;
    public static final int dialog_fixed_width_major = 2131165246;
    public static final int dialog_fixed_width_minor = 2131165247;
    public static final int disabled_alpha_material_dark = 2131165248;
    public static final int disabled_alpha_material_light = 2131165249;
    public static final int fab_shader = 2131165250;
    /**
     * Starts the font_ group. The number in each name is not the field's value. For example,
     * font_0_dp holds 2131165251 and font_61_dp holds 2131165266, and both are plain identifiers.
     * Any actual size comes only from the resource the identifier points to.
     */
    public static final int font_0_dp = 2131165251;
    public static final int font_10_dp = 2131165252;
    public static final int font_12_dp = 2131165253;
    public static final int font_13_dp = 2131165254;
    public static final int font_14_dp = 2131165255;
    public static final int font_16_dp = 2131165256;
    public static final int font_18_dp = 2131165257;
    public static final int font_19_dp = 2131165258;
    /**
     * Fields in this group are not ordered by the size their names mention. font_1_px holds
     * 2131165259, just after font_19_dp at 2131165258 and just before font_20_dp at 2131165260.
     * font_2_px likewise sits between font_28_dp and font_30_dp. Position in the table, not the
     * embedded number, sets each value.
     */
    public static final int font_1_px = 2131165259;
    public static final int font_20_dp = 2131165260;
    public static final int font_28_dp = 2131165261;
    public static final int font_2_px = 2131165262;
    public static final int font_30_dp = 2131165263;
    public static final int font_36_dp = 2131165264;
    public static final int font_5_dp = 2131165265;
    public static final int font_61_dp = 2131165266;
    public static final int font_63_dp = 2131165267;
    public static final int font_66_dp = 2131165268;
    public static final int font_69_dp = 2131165269;
    public static final int font_6_dp = 2131165270;
    public static final int font_70_dp = 2131165271;
    public static final int font_84_dp = 2131165272;
    public static final int font_8_dp = 2131165273;
    public static final int gap = 2131165274;
    /**
     * Three identifiers with drag and swipe names, 2131165275 to 2131165277. They sit in the
     * dimension table, so each resolves to a dimension value looked up from resources, whatever
     * unit the resource itself declares.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165275;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165276;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165277;
    /**
     * Short nt_ group of five identifiers, 2131165278 through 2131165282. It follows
     * item_touch_helper_swipe_escape_velocity (2131165277) directly and hands over to the next
     * group at 2131165283.
     */
    public static final int nt_112_dp = 2131165278;
    public static final int nt_14_dp = 2131165279;
    public static final int nt_36_dp = 2131165280;
    public static final int nt_37_dp = 2131165281;
    public static final int nt_95_dp = 2131165282;
    /**
     * Opens the largest prefix group in the table. It runs to the wheel width entry at 2131165414,
     * so it holds 2131165414 - 2131165283 + 1 = 132 consecutive identifiers, about half of all
     * fields here.
     */
    public static final int nubia_action_bar_default_height = 2131165283;
    public static final int nubia_action_bar_home_title_margin_left = 2131165284;
    public static final int nubia_action_bar_home_title_padding_top_bottom = 2131165285;
    public static final int nubia_action_bar_menu_default_height = 2131165286;
    public static final int nubia_action_bar_menu_item_layout_padding = 2131165287;
    public static final int nubia_action_bar_menu_item_layout_width = 2131165288;
    public static final int nubia_action_bar_menu_min_size = 2131165289;
    public static final int nubia_action_bar_menu_size = 2131165290;
    public static final int nubia_action_bar_menu_text_size = 2131165291;
    public static final int nubia_action_bar_split_height = 2131165292;
    public static final int nubia_action_bar_title_margin_left = 2131165293;
    public static final int nubia_action_mode_close_button_default_width = 2131165294;
    public static final int nubia_action_mode_close_button_max_width = 2131165295;
    public static final int nubia_action_mode_close_button_width = 2131165296;
    public static final int nubia_action_mode_close_item_padding_start = 2131165297;
    public static final int nubia_alert_dialog_animview_limit = 2131165298;
    public static final int nubia_alert_dialog_button_bar_height = 2131165299;
    public static final int nubia_alert_dialog_button_distance = 2131165300;
    public static final int nubia_alert_dialog_button_layout_height = 2131165301;
    public static final int nubia_alert_dialog_context_padding_left = 2131165302;
    public static final int nubia_alert_dialog_context_padding_left_right = 2131165303;
    public static final int nubia_alert_dialog_context_padding_right = 2131165304;
    public static final int nubia_alert_dialog_list_item_min_height = 2131165305;
    public static final int nubia_alert_dialog_round_padding = 2131165306;
    public static final int nubia_alert_dialog_title_layout_height = 2131165307;
    public static final int nubia_alert_dialog_title_panel_height = 2131165308;
    public static final int nubia_blur_arc_height = 2131165309;
    public static final int nubia_bottom_bar_button_max_width = 2131165310;
    public static final int nubia_bottom_bar_button_min_width = 2131165311;
    public static final int nubia_bottom_bar_height = 2131165312;
    public static final int nubia_bottom_bar_image_size = 2131165313;
    public static final int nubia_bottom_bar_padding_end = 2131165314;
    public static final int nubia_bottom_bar_padding_start = 2131165315;
    public static final int nubia_btn_background_inset_horizontal = 2131165316;
    public static final int nubia_btn_background_inset_vertical = 2131165317;
    public static final int nubia_btn_control_corner_material = 2131165318;
    public static final int nubia_btn_default_pressed_alpha_light = 2131165319;
    public static final int nubia_btn_inset_horizontal_material = 2131165320;
    public static final int nubia_btn_inset_vertical_material = 2131165321;
    public static final int nubia_btn_padding_horizontal_material = 2131165322;
    public static final int nubia_btn_stroke_width = 2131165323;
    public static final int nubia_btn_text_size = 2131165324;
    public static final int nubia_capsule_button_layout_width_default = 2131165325;
    public static final int nubia_capsule_button_margin_default = 2131165326;
    public static final int nubia_capsule_button_padding_default = 2131165327;
    public static final int nubia_capsule_button_text_size_default = 2131165328;
    public static final int nubia_center_dialog_horizontal_margin = 2131165329;
    public static final int nubia_center_dialog_min_height = 2131165330;
    public static final int nubia_center_dialog_vertical_margin = 2131165331;
    public static final int nubia_character_list_item_height = 2131165332;
    public static final int nubia_character_list_view_max_height = 2131165333;
    public static final int nubia_character_list_view_text_size = 2131165334;
    public static final int nubia_character_list_view_text_size_small = 2131165335;
    public static final int nubia_character_popup_x_location = 2131165336;
    public static final int nubia_character_window_height = 2131165337;
    public static final int nubia_circle_progress_radius_default = 2131165338;
    public static final int nubia_circle_progress_radius_large = 2131165339;
    public static final int nubia_circle_progress_width_default = 2131165340;
    public static final int nubia_circle_progress_width_large = 2131165341;
    public static final int nubia_dialog_title_text_size = 2131165342;
    public static final int nubia_disabled_activated_alpha_light = 2131165343;
    public static final int nubia_disabled_alpha_light = 2131165344;
    public static final int nubia_double_card_view_margin = 2131165345;
    public static final int nubia_dropdownitem_icon_width = 2131165346;
    public static final int nubia_dropdownitem_text_padding_left = 2131165347;
    public static final int nubia_dropdownitem_text_padding_right = 2131165348;
    public static final int nubia_empty_view_text_size = 2131165349;
    public static final int nubia_indicator_margin = 2131165350;
    public static final int nubia_list_preferred_item_height_large = 2131165351;
    public static final int nubia_list_preferred_item_height_normal = 2131165352;
    public static final int nubia_list_preferred_item_height_small = 2131165353;
    public static final int nubia_list_preferred_item_height_small_secondary = 2131165354;
    public static final int nubia_list_preferred_item_pandding = 2131165355;
    public static final int nubia_list_preferred_item_pandding_side = 2131165356;
    public static final int nubia_list_preferred_item_space = 2131165357;
    public static final int nubia_listdivider_height = 2131165358;
    public static final int nubia_more_popup_bottom_view_left_margin = 2131165359;
    public static final int nubia_more_popup_distance = 2131165360;
    public static final int nubia_more_popup_listview_width_land = 2131165361;
    public static final int nubia_more_popup_right_padding_land = 2131165362;
    public static final int nubia_more_popup_text_top_padding = 2131165363;
    public static final int nubia_more_popup_top_view_right_margin = 2131165364;
    public static final int nubia_more_popup_top_width = 2131165365;
    public static final int nubia_more_popup_width = 2131165366;
    public static final int nubia_preference_category_height = 2131165367;
    public static final int nubia_preference_category_padding_side = 2131165368;
    public static final int nubia_preference_first_category_height = 2131165369;
    public static final int nubia_preference_fragment_padding_side_material = 2131165370;
    public static final int nubia_preference_icon_minWidth = 2131165371;
    public static final int nubia_preference_item_icon_size = 2131165372;
    public static final int nubia_preference_item_padding_inner = 2131165373;
    public static final int nubia_preference_item_padding_side = 2131165374;
    public static final int nubia_preference_right_text_maxWidth = 2131165375;
    public static final int nubia_preference_widget_width = 2131165376;
    public static final int nubia_search_view_cacel_text_margin_left = 2131165377;
    public static final int nubia_search_view_cancel_text_margin_right = 2131165378;
    public static final int nubia_search_view_edittext_height = 2131165379;
    public static final int nubia_search_view_fake_text_size = 2131165380;
    public static final int nubia_search_view_fake_width = 2131165381;
    public static final int nubia_search_view_layout_height = 2131165382;
    public static final int nubia_search_view_preferred_width = 2131165383;
    public static final int nubia_search_view_real_margin_left = 2131165384;
    public static final int nubia_search_view_text_min_width = 2131165385;
    /**
     * This status bar height identifier (2131165386) is distinct from windows_status_bar_height at
     * the end of the table (2131165454). Each names its own resource, and nothing here shows them
     * resolving to the same measurement.
     */
    public static final int nubia_status_bar_height = 2131165386;
    public static final int nubia_switch_min_width = 2131165387;
    public static final int nubia_switch_padding = 2131165388;
    public static final int nubia_switch_text_padding = 2131165389;
    public static final int nubia_switch_text_size = 2131165390;
    public static final int nubia_switch_thumb_offset_track = 2131165391;
    public static final int nubia_tab_bar_height = 2131165392;
    public static final int nubia_tab_bar_image_size = 2131165393;
    public static final int nubia_tab_image_margin_top = 2131165394;
    public static final int nubia_tab_image_size = 2131165395;
    public static final int nubia_tab_label_margin_start = 2131165396;
    public static final int nubia_tab_label_margin_top = 2131165397;
    public static final int nubia_tab_label_width = 2131165398;
    public static final int nubia_tab_margin = 2131165399;
    public static final int nubia_tab_padding = 2131165400;
    public static final int nubia_tab_textview_max_width = 2131165401;
    public static final int nubia_tab_width = 2131165402;
    /**
     * Five text-size identifiers named by relative size, 2131165403 to 2131165407. The extrasmall,
     * large, medium, medium_no_change and small values follow this field order, not an ordering by
     * size.
     */
    public static final int nubia_text_size_extrasmall = 2131165403;
    public static final int nubia_text_size_large = 2131165404;
    public static final int nubia_text_size_medium = 2131165405;
    public static final int nubia_text_size_medium_no_change = 2131165406;
    public static final int nubia_text_size_small = 2131165407;
    /**
     * Seven wheel-related identifiers, 2131165408 through 2131165414, end the large prefix group.
     * wheel_width at 2131165414 is its last entry before the pay_ fields begin.
     */
    public static final int nubia_wheel_adjust_pos = 2131165408;
    public static final int nubia_wheel_hight = 2131165409;
    public static final int nubia_wheel_text_size = 2131165410;
    public static final int nubia_wheel_textview_padding_left = 2131165411;
    public static final int nubia_wheel_textview_padding_right = 2131165412;
    public static final int nubia_wheel_textview_padding_top = 2131165413;
    public static final int nubia_wheel_width = 2131165414;
    /**
     * Starts the pay_ group: 38 identifiers from 2131165415 to 2131165452. Names pair a number
     * with a dp or sp suffix, and both kinds share the same sequence. For example, pay_10_dp is
     * 2131165415 and pay_10_sp is 2131165416. As with the font_ fields, the number in a name has
     * no bearing on the identifier.
     */
    public static final int pay_10_dp = 2131165415;
    public static final int pay_10_sp = 2131165416;
    public static final int pay_11_sp = 2131165417;
    public static final int pay_12_dp = 2131165418;
    public static final int pay_12_sp = 2131165419;
    public static final int pay_13_dp = 2131165420;
    public static final int pay_13_sp = 2131165421;
    /**
     * Here too, values follow table position, not the size in the name. pay_142_dp (2131165422)
     * comes between pay_13_sp and pay_14_sp, and pay_6_dp (2131165447) comes after pay_66_dp.
     */
    public static final int pay_142_dp = 2131165422;
    public static final int pay_14_sp = 2131165423;
    public static final int pay_15_dp = 2131165424;
    public static final int pay_15_sp = 2131165425;
    public static final int pay_166_dp = 2131165426;
    public static final int pay_16_dp = 2131165427;
    public static final int pay_16_sp = 2131165428;
    public static final int pay_17_sp = 2131165429;
    public static final int pay_186_dp = 2131165430;
    public static final int pay_18_sp = 2131165431;
    public static final int pay_1_dp = 2131165432;
    public static final int pay_210_dp = 2131165433;
    public static final int pay_216_dp = 2131165434;
    public static final int pay_234_dp = 2131165435;
    public static final int pay_24_dp = 2131165436;
    public static final int pay_250_dp = 2131165437;
    public static final int pay_30_sp = 2131165438;
    public static final int pay_36_dp = 2131165439;
    public static final int pay_40_dp = 2131165440;
    public static final int pay_48_dp = 2131165441;
    public static final int pay_52_dp = 2131165442;
    public static final int pay_56_dp = 2131165443;
    public static final int pay_63_dp = 2131165444;
    public static final int pay_64_dp = 2131165445;
    public static final int pay_66_dp = 2131165446;
    public static final int pay_6_dp = 2131165447;
    public static final int pay_72_dp = 2131165448;
    public static final int pay_86_dp = 2131165449;
    public static final int pay_8_dp = 2131165450;
    /**
     * The underscore in pay_9_5_dp is part of the name as it stands. Its identifier, 2131165451,
     * is simply the next integer after pay_8_dp at 2131165450.
     */
    public static final int pay_9_5_dp = 2131165451;
    public static final int pay_94_dp = 2131165452;
    /**
     * The last two fields close the range at 2131165453 and 2131165454. Each value only marks a
     * position in this sequence, so callers should refer to these constants by field name; a
     * copied literal number carries no meaning on its own.
     */
    public static final int windows_narvation_bar_height = 2131165453;
    public static final int windows_status_bar_height = 2131165454;
}

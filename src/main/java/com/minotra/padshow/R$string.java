/*
 * Maps each string-resource name to the integer ID that Android uses to look up that string at
 * runtime. It is a flat set of public static final int constants with no methods or state. Every
 * value has the form 0x7f10NNNN: the top byte 0x7f is the application package slot, the next byte
 * 0x10 is the type slot shared by all entries here, and the low 16 bits are an entry index. The
 * indices run consecutively from 0x0000 to 0x0223, one per constant, in raw ASCII order of the
 * names, so a name's position in the list equals its index. A string is referred to by one of
 * these ints rather than by its text, so a value only means something against the compiled
 * resource table it was generated with.
 */
package com.minotra.padshow;

/**
 * Holds constants only. Each field is a static final int with a constant initializer, so javac
 * copies the value into every class that reads it. Editing a number here without rebuilding those
 * classes leaves them holding the old ID. The class is final, and with no declared constructor
 * only Java's implicit one exists.
 */
public final class R$string {
	/**
	 * Index 0x0000. Uppercase names sort before every lowercase name in ASCII ('S' is 0x53, 'a' is
	 * 0x61), which is why the three STARTUP_ entries open the list ahead of
	 * abc_action_bar_home_description at 0x0003.
	 */
	public static final int STARTUP_ACT_LABEL = 0x7f100000;
	/**
	 * STARTUP_ACT_LABEL is a prefix of this name and therefore sorts first. The shared prefix then
	 * splits on 'N' (0x4E) before 'U' (0x55), which places NET at 0x0001 and USB at 0x0002.
	 */
	public static final int STARTUP_ACT_NET_LABEL = 0x7f100001;
	public static final int STARTUP_ACT_USB_LABEL = 0x7f100002;
	/**
	 * The abc_ group runs from 0x0003 to 0x001d, 27 consecutive entries. Inserting a name inside
	 * it shifts the index of every later constant by one, so a single ID here cannot be
	 * hand-edited apart from the whole list.
	 */
	public static final int abc_action_bar_home_description = 0x7f100003;
	public static final int abc_action_bar_up_description = 0x7f100004;
	public static final int abc_action_menu_overflow_description = 0x7f100005;
	public static final int abc_action_mode_done = 0x7f100006;
	public static final int abc_activity_chooser_view_see_all = 0x7f100007;
	public static final int abc_activitychooserview_choose_application = 0x7f100008;
	public static final int abc_capital_off = 0x7f100009;
	public static final int abc_capital_on = 0x7f10000a;
	/**
	 * The abc_menu_*_shortcut_label names sort by the word after abc_menu_: alt, ctrl, delete,
	 * enter, function, meta, shift, space, sym. That gives 0x000b through 0x0013, and
	 * abc_prepend_shortcut_label follows at 0x0014 because 'p' follows 'm'.
	 */
	public static final int abc_menu_alt_shortcut_label = 0x7f10000b;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f10000c;
	public static final int abc_menu_delete_shortcut_label = 0x7f10000d;
	public static final int abc_menu_enter_shortcut_label = 0x7f10000e;
	public static final int abc_menu_function_shortcut_label = 0x7f10000f;
	public static final int abc_menu_meta_shortcut_label = 0x7f100010;
	public static final int abc_menu_shift_shortcut_label = 0x7f100011;
	public static final int abc_menu_space_shortcut_label = 0x7f100012;
	public static final int abc_menu_sym_shortcut_label = 0x7f100013;
	public static final int abc_prepend_shortcut_label = 0x7f100014;
	/**
	 * abc_search_hint precedes the abc_searchview_* names because, once the shared abc_search
	 * ends, '_' (0x5F) sorts before 'v' (0x76).
	 */
	public static final int abc_search_hint = 0x7f100015;
	public static final int abc_searchview_description_clear = 0x7f100016;
	public static final int abc_searchview_description_query = 0x7f100017;
	public static final int abc_searchview_description_search = 0x7f100018;
	public static final int abc_searchview_description_submit = 0x7f100019;
	public static final int abc_searchview_description_voice = 0x7f10001a;
	public static final int abc_shareactionprovider_share_with = 0x7f10001b;
	public static final int abc_shareactionprovider_share_with_application = 0x7f10001c;
	public static final int abc_toolbar_collapse_description = 0x7f10001d;
	/**
	 * accessibility_service_description (0x001e) follows every abc_ name because 'c' follows 'b'
	 * at the second character. It precedes the act_ names because 'c' precedes 't' at the third.
	 */
	public static final int accessibility_service_description = 0x7f10001e;
	/**
	 * act_button_Weight_cali takes 0x001f, ahead of act_button_change_run_model at 0x0020, because
	 * uppercase 'W' (0x57) is smaller than lowercase 'c' (0x63). The order uses raw character
	 * codes, not a case-insensitive alphabet.
	 */
	public static final int act_button_Weight_cali = 0x7f10001f;
	public static final int act_button_change_run_model = 0x7f100020;
	public static final int act_button_clientsets = 0x7f100021;
	public static final int act_button_exit = 0x7f100022;
	public static final int act_button_interfacesets = 0x7f100023;
	public static final int act_button_peidui = 0x7f100024;
	public static final int act_button_resets = 0x7f100025;
	public static final int act_button_run = 0x7f100026;
	public static final int act_button_showsets = 0x7f100027;
	/**
	 * act_button_text_cleall, _query and _set hold consecutive indices 0x0028 to 0x002a. They come
	 * after act_button_showsets because 't' follows 's'.
	 */
	public static final int act_button_text_cleall = 0x7f100028;
	public static final int act_button_text_query = 0x7f100029;
	public static final int act_button_text_set = 0x7f10002a;
	public static final int act_button_upgrade = 0x7f10002b;
	/**
	 * The act_confignet_text_* group (0x002c to 0x0030) is followed by act_confignet_title at
	 * 0x0031. The leading 't' ties, and then 'e' (0x65) precedes 'i' (0x69).
	 */
	public static final int act_confignet_text_biz_code = 0x7f10002c;
	public static final int act_confignet_text_device_name = 0x7f10002d;
	public static final int act_confignet_text_group = 0x7f10002e;
	public static final int act_confignet_text_id = 0x7f10002f;
	public static final int act_confignet_text_tip = 0x7f100030;
	public static final int act_confignet_title = 0x7f100031;
	/**
	 * The act_interface_ entries occupy 0x0032 to 0x0035 and sort after act_confignet_ because 'i'
	 * follows 'c'. act_reg_title then takes 0x0036, ahead of the act_uisets_ names.
	 */
	public static final int act_interface_auto_check = 0x7f100032;
	public static final int act_interface_borter = 0x7f100033;
	public static final int act_interface_serial_no = 0x7f100034;
	public static final int act_interface_title = 0x7f100035;
	public static final int act_reg_title = 0x7f100036;
	/**
	 * The act_uisets_ block spans 0x0037 to 0x0052, 28 IDs. Within it, the act_uisets_item_*
	 * entries (0x003d to 0x0046) fall between act_uisets_extweblink_use_3thid and
	 * act_uisets_pickdown_not_do_close_video, because 'e' < 'i' < 'p'.
	 */
	public static final int act_uisets_ad_panel_alpha = 0x7f100037;
	/**
	 * act_uisets_ad_show_productname (0x0038) sorts before act_uisets_ad_showbg (0x0039). After
	 * the common act_uisets_ad_show, the next characters are '_' (0x5F) and 'b' (0x62).
	 */
	public static final int act_uisets_ad_show_productname = 0x7f100038;
	public static final int act_uisets_ad_showbg = 0x7f100039;
	public static final int act_uisets_ad_width = 0x7f10003a;
	public static final int act_uisets_change_pos = 0x7f10003b;
	public static final int act_uisets_extweblink_use_3thid = 0x7f10003c;
	public static final int act_uisets_item_ad_pos = 0x7f10003d;
	public static final int act_uisets_item_grid_imageheight = 0x7f10003e;
	public static final int act_uisets_item_grid_rowcount = 0x7f10003f;
	public static final int act_uisets_item_grid_whbl = 0x7f100040;
	public static final int act_uisets_item_playv = 0x7f100041;
	public static final int act_uisets_item_showgrid = 0x7f100042;
	public static final int act_uisets_item_speech_enable = 0x7f100043;
	/**
	 * speech_master_enable and speech_master_only_product_list take 0x0044 and 0x0045, after
	 * speech_enable at 0x0043, because 'e' precedes 'm'. Within the pair, 'e' of enable precedes
	 * 'o' of only.
	 */
	public static final int act_uisets_item_speech_master_enable = 0x7f100044;
	public static final int act_uisets_item_speech_master_only_product_list = 0x7f100045;
	public static final int act_uisets_item_timeout = 0x7f100046;
	public static final int act_uisets_pickdown_not_do_close_video = 0x7f100047;
	public static final int act_uisets_pickup_mult_concurrent_service = 0x7f100048;
	public static final int act_uisets_qrcode_size = 0x7f100049;
	public static final int act_uisets_save = 0x7f10004a;
	public static final int act_uisets_show_ad_words = 0x7f10004b;
	public static final int act_uisets_show_desc = 0x7f10004c;
	public static final int act_uisets_show_price = 0x7f10004d;
	public static final int act_uisets_show_qrcode = 0x7f10004e;
	public static final int act_uisets_show_soonweb = 0x7f10004f;
	public static final int act_uisets_text_color = 0x7f100050;
	public static final int act_uisets_text_size = 0x7f100051;
	public static final int act_uisets_title = 0x7f100052;
	/**
	 * act_usbserial_title sorts after every act_uisets_ name because, after act_u, 's' (0x73)
	 * follows 'i' (0x69).
	 */
	public static final int act_usbserial_title = 0x7f100053;
	/**
	 * The act_weight_ entries run from 0x0054 to 0x005f. act_weight_text_1000 at 0x0058 comes
	 * before act_weight_text_cleall because digits (0x30 to 0x39) sort below every letter.
	 */
	public static final int act_weight_button_text_send = 0x7f100054;
	public static final int act_weight_button_text_zero = 0x7f100055;
	public static final int act_weight_hub_sn = 0x7f100056;
	public static final int act_weight_pallet_sn = 0x7f100057;
	public static final int act_weight_text_1000 = 0x7f100058;
	public static final int act_weight_text_cleall = 0x7f100059;
	public static final int act_weight_text_query_tpcjh = 0x7f10005a;
	public static final int act_weight_text_query_tph = 0x7f10005b;
	public static final int act_weight_text_set_tpcjh = 0x7f10005c;
	public static final int act_weight_text_set_tph = 0x7f10005d;
	/**
	 * act_weight_tpcjh_sn (0x005e) lands after the act_weight_text_* names because, after
	 * act_weight_t, 'p' follows 'e'. act_weight_zero then closes the group at 0x005f.
	 */
	public static final int act_weight_tpcjh_sn = 0x7f10005e;
	public static final int act_weight_zero = 0x7f10005f;
	/**
	 * action_settings at 0x0060 follows every act_ name because, after the shared act, 'i' (0x69)
	 * is greater than '_' (0x5F).
	 */
	public static final int action_settings = 0x7f100060;
	public static final int activity = 0x7f100061;
	public static final int activity_store = 0x7f100062;
	public static final int anonymous_name = 0x7f100063;
	public static final int app_downloading = 0x7f100064;
	/**
	 * app_name sits at 0x0065, so its ID is 0x7f100000 + 101. app_name_edu and app_name_klb follow
	 * at 0x0066 and 0x0067, because a name sorts just before its own extensions when no other name
	 * falls between them.
	 */
	public static final int app_name = 0x7f100065;
	public static final int app_name_edu = 0x7f100066;
	public static final int app_name_klb = 0x7f100067;
	public static final int appbar_scrolling_view_behavior = 0x7f100068;
	/**
	 * ble_not_supported (0x0069) and error_bluetooth_not_supported (0x0096) are separate IDs 45
	 * apart. Entries are placed by spelling alone, never grouped by meaning.
	 */
	public static final int ble_not_supported = 0x7f100069;
	public static final int bottom_sheet_behavior = 0x7f10006a;
	public static final int business_capita = 0x7f10006b;
	public static final int business_check_comment = 0x7f10006c;
	public static final int business_check_pic = 0x7f10006d;
	public static final int buttion_config = 0x7f10006e;
	public static final int button_text_auto_get = 0x7f10006f;
	public static final int button_text_change_exhibit_sn = 0x7f100070;
	public static final int button_text_data_set = 0x7f100071;
	/**
	 * cancel (0x0072) and text_cancel (0x01c6) are distinct constants with distinct values, so
	 * swapping one for the other selects a different resource entry.
	 */
	public static final int cancel = 0x7f100072;
	public static final int card_sales = 0x7f100073;
	public static final int card_use_desc = 0x7f100074;
	public static final int character_counter_content_description = 0x7f100075;
	public static final int character_counter_pattern = 0x7f100076;
	/**
	 * cityDescription, cityTip, cityTitle and citylist take 0x0077 to 0x007a in that order.
	 * Uppercase 'D' (0x44) and 'T' (0x54) both precede lowercase 'l' (0x6C), and cityTip precedes
	 * cityTitle because 'p' precedes 't'.
	 */
	public static final int cityDescription = 0x7f100077;
	public static final int cityTip = 0x7f100078;
	public static final int cityTitle = 0x7f100079;
	public static final int citylist = 0x7f10007a;
	public static final int class_entertainment = 0x7f10007b;
	public static final int class_food = 0x7f10007c;
	public static final int class_more = 0x7f10007d;
	public static final int class_services = 0x7f10007e;
	/**
	 * The col_ entries (0x007f to 0x0087) are ordered by the suffix after col_: image, index,
	 * is_start, name, pdu, position, sg, tph, weight. col_index precedes col_is_start because 'n'
	 * precedes 's' at the second suffix letter.
	 */
	public static final int col_image = 0x7f10007f;
	public static final int col_index = 0x7f100080;
	public static final int col_is_start = 0x7f100081;
	public static final int col_name = 0x7f100082;
	public static final int col_pdu = 0x7f100083;
	public static final int col_position = 0x7f100084;
	public static final int col_sg = 0x7f100085;
	public static final int col_tph = 0x7f100086;
	public static final int col_weight = 0x7f100087;
	/**
	 * connected (0x0088) and disconnected (0x008f) are not adjacent, because the six entries
	 * contentDescription through coupon_vaild sort between them.
	 */
	public static final int connected = 0x7f100088;
	public static final int contentDescription = 0x7f100089;
	/**
	 * coupon_limit, coupon_sales, coupon_total, coupon_use_desc and coupon_vaild run from 0x008a
	 * to 0x008e by the letter after coupon_: l, s, t, u, v.
	 */
	public static final int coupon_limit = 0x7f10008a;
	public static final int coupon_sales = 0x7f10008b;
	public static final int coupon_total = 0x7f10008c;
	public static final int coupon_use_desc = 0x7f10008d;
	public static final int coupon_vaild = 0x7f10008e;
	public static final int disconnected = 0x7f10008f;
	public static final int douban = 0x7f100090;
	public static final int download_faield = 0x7f100091;
	public static final int dropbox = 0x7f100092;
	public static final int dummy_button = 0x7f100093;
	public static final int dummy_content = 0x7f100094;
	public static final int email = 0x7f100095;
	public static final int error_bluetooth_not_supported = 0x7f100096;
	public static final int evernote = 0x7f100097;
	/**
	 * fab_transformation_scrim_behavior precedes fab_transformation_sheet_behavior, taking 0x0098
	 * and 0x0099. After the common prefix, 'c' (0x63) precedes 'h' (0x68).
	 */
	public static final int fab_transformation_scrim_behavior = 0x7f100098;
	public static final int fab_transformation_sheet_behavior = 0x7f100099;
	public static final int facebook = 0x7f10009a;
	public static final int failed_to_start_incentive_page = 0x7f10009b;
	public static final int finish = 0x7f10009c;
	public static final int flickr = 0x7f10009d;
	public static final int foursquare = 0x7f10009e;
	/**
	 * friday gets 0x009f, while monday is 0x00cb and sunday 0x01bf. The weekday names are spread
	 * across the list by spelling, so day order cannot be derived from the numeric order of these
	 * IDs.
	 */
	public static final int friday = 0x7f10009f;
	/**
	 * goods at 0x00a0 precedes goods_card at 0x00a1 because it is a prefix. goods_card and
	 * goods_card_sales precede goods_coupon because, after goods_c, 'a' precedes 'o'. goods_sales
	 * (0x00a5) precedes goods_share_card because 'a' precedes 'h'.
	 */
	public static final int goods = 0x7f1000a0;
	public static final int goods_card = 0x7f1000a1;
	public static final int goods_card_sales = 0x7f1000a2;
	public static final int goods_coupon = 0x7f1000a3;
	public static final int goods_coupon_sales = 0x7f1000a4;
	public static final int goods_sales = 0x7f1000a5;
	public static final int goods_share_card = 0x7f1000a6;
	public static final int goods_share_coupon = 0x7f1000a7;
	public static final int google_plus_client_inavailable = 0x7f1000a8;
	public static final int googleplus = 0x7f1000a9;
	public static final int hello_world = 0x7f1000aa;
	public static final int hide_bottom_view_on_scroll_behavior = 0x7f1000ab;
	/**
	 * The hint_ entries run from 0x00ac to 0x00b4, nine IDs. hint_are_you_sure_delete precedes
	 * hint_are_you_sure_login because 'd' < 'l'. hint_page_first closes the group before
	 * hot_activity because 'i' precedes 'o'.
	 */
	public static final int hint_are_you_sure_delete = 0x7f1000ac;
	public static final int hint_are_you_sure_login = 0x7f1000ad;
	public static final int hint_business_error = 0x7f1000ae;
	public static final int hint_comment_fail = 0x7f1000af;
	public static final int hint_comment_success = 0x7f1000b0;
	public static final int hint_data_loading = 0x7f1000b1;
	public static final int hint_data_nomore = 0x7f1000b2;
	public static final int hint_map_paging = 0x7f1000b3;
	public static final int hint_page_first = 0x7f1000b4;
	public static final int hot_activity = 0x7f1000b5;
	public static final int hot_goods = 0x7f1000b6;
	public static final int incentive_title = 0x7f1000b7;
	public static final int instagram = 0x7f1000b8;
	public static final int instagram_client_inavailable = 0x7f1000b9;
	public static final int kaixin = 0x7f1000ba;
	/**
	 * label_data, label_device_address and label_state take 0x00bb to 0x00bd. label_data precedes
	 * label_device_address because 'a' precedes 'e' at the second suffix letter.
	 */
	public static final int label_data = 0x7f1000bb;
	public static final int label_device_address = 0x7f1000bc;
	public static final int label_state = 0x7f1000bd;
	public static final int linkedin = 0x7f1000be;
	public static final int list_friends = 0x7f1000bf;
	/**
	 * menu_connect, menu_disconnect, menu_scan and menu_stop (0x00c0 to 0x00c3) sort by the word
	 * after menu_. scan comes ahead of stop because 'c' precedes 't'.
	 */
	public static final int menu_connect = 0x7f1000c0;
	public static final int menu_disconnect = 0x7f1000c1;
	public static final int menu_scan = 0x7f1000c2;
	public static final int menu_stop = 0x7f1000c3;
	/**
	 * The mine_ entries occupy 0x00c4 to 0x00c8. Like every other group, they carry no marker in
	 * their values, so membership in a group shows only in the name.
	 */
	public static final int mine_card = 0x7f1000c4;
	public static final int mine_coupon = 0x7f1000c5;
	public static final int mine_friendscircle = 0x7f1000c6;
	public static final int mine_message_list = 0x7f1000c7;
	public static final int mine_personal = 0x7f1000c8;
	public static final int mingdao = 0x7f1000c9;
	public static final int mingdao_share_content = 0x7f1000ca;
	public static final int monday = 0x7f1000cb;
	public static final int more_godds = 0x7f1000cc;
	/**
	 * mtrl_chip_close_icon_content_description at 0x00cd follows more_godds because 't' (0x74)
	 * follows 'o' (0x6F) at the second character.
	 */
	public static final int mtrl_chip_close_icon_content_description = 0x7f1000cd;
	public static final int multi_share = 0x7f1000ce;
	public static final int neteasemicroblog = 0x7f1000cf;
	public static final int no_data = 0x7f1000d0;
	/**
	 * password_toggle_content_description (0x00d1) precedes the four path_password_* names because
	 * 's' of pass precedes 't' of path. Those four then run from 0x00d2 to 0x00d5, with
	 * path_password_eye ahead of its two _mask_ extensions as their prefix.
	 */
	public static final int password_toggle_content_description = 0x7f1000d1;
	public static final int path_password_eye = 0x7f1000d2;
	public static final int path_password_eye_mask_strike_through = 0x7f1000d3;
	public static final int path_password_eye_mask_visible = 0x7f1000d4;
	public static final int path_password_strike_through = 0x7f1000d5;
	public static final int phone_reserve = 0x7f1000d6;
	public static final int pinterest = 0x7f1000d7;
	public static final int pinterest_client_inavailable = 0x7f1000d8;
	/**
	 * The pref_ block spans 0x00d9 to 0x00e6, 14 IDs. The default, description, header and
	 * ringtone names come before every pref_title_* name because 'd', 'h' and 'r' precede 't'.
	 */
	public static final int pref_default_display_name = 0x7f1000d9;
	public static final int pref_description_social_recommendations = 0x7f1000da;
	public static final int pref_header_data_sync = 0x7f1000db;
	public static final int pref_header_general = 0x7f1000dc;
	public static final int pref_header_notifications = 0x7f1000dd;
	public static final int pref_ringtone_silent = 0x7f1000de;
	public static final int pref_title_add_friends_to_messages = 0x7f1000df;
	public static final int pref_title_display_name = 0x7f1000e0;
	public static final int pref_title_new_message_notifications = 0x7f1000e1;
	public static final int pref_title_ringtone = 0x7f1000e2;
	public static final int pref_title_social_recommendations = 0x7f1000e3;
	/**
	 * pref_title_sync_frequency (0x00e4) precedes pref_title_system_sync_settings (0x00e5)
	 * because, after the shared 'sy', 'n' precedes 's'.
	 */
	public static final int pref_title_sync_frequency = 0x7f1000e4;
	public static final int pref_title_system_sync_settings = 0x7f1000e5;
	public static final int pref_title_vibrate = 0x7f1000e6;
	/**
	 * pull_to_refresh at 0x00e7 is the prefix of the three pull_to_refresh_*_label names, so it
	 * sorts first. Those follow as pull, refreshing, release (0x00e8 to 0x00ea), with refreshing
	 * ahead of release because 'f' precedes 'l'.
	 */
	public static final int pull_to_refresh = 0x7f1000e7;
	public static final int pull_to_refresh_pull_label = 0x7f1000e8;
	public static final int pull_to_refresh_refreshing_label = 0x7f1000e9;
	public static final int pull_to_refresh_release_label = 0x7f1000ea;
	/**
	 * push_to_load_label precedes push_to_load_loading_label because, after push_to_load_l, 'a'
	 * precedes 'o'. Both precede push_to_load_release_label.
	 */
	public static final int push_to_load_label = 0x7f1000eb;
	public static final int push_to_load_loading_label = 0x7f1000ec;
	public static final int push_to_load_release_label = 0x7f1000ed;
	public static final int qq = 0x7f1000ee;
	public static final int qq_client_inavailable = 0x7f1000ef;
	public static final int qzone = 0x7f1000f0;
	/**
	 * refreshing (0x00f1) and release_to_refresh (0x00f2) are separate from the similarly worded
	 * pull_to_refresh_* and ssdk_oks_* entries, and each has its own index.
	 */
	public static final int refreshing = 0x7f1000f1;
	public static final int release_to_refresh = 0x7f1000f2;
	public static final int renren = 0x7f1000f3;
	public static final int saturday = 0x7f1000f4;
	/**
	 * search_menu_title precedes searchba_hint because, once the shared search ends, '_' (0x5F)
	 * sorts below 'b' (0x62). section_format follows both because 'c' follows 'a' at the third
	 * character.
	 */
	public static final int search_menu_title = 0x7f1000f5;
	public static final int searchba_hint = 0x7f1000f6;
	public static final int section_format = 0x7f1000f7;
	public static final int select_one_plat_at_least = 0x7f1000f8;
	public static final int service_phone = 0x7f1000f9;
	/**
	 * share precedes every share_* name as their common prefix. share_to (0x0101) likewise
	 * precedes the two share_to_* names that extend it. sharing (0x0104) comes after all of them
	 * because 'i' follows 'e' at the fifth character.
	 */
	public static final int share = 0x7f1000fa;
	public static final int share_canceled = 0x7f1000fb;
	public static final int share_completed = 0x7f1000fc;
	public static final int share_download_url = 0x7f1000fd;
	public static final int share_failed = 0x7f1000fe;
	public static final int share_sms_text = 0x7f1000ff;
	public static final int share_text = 0x7f100100;
	public static final int share_to = 0x7f100101;
	public static final int share_to_mingdao = 0x7f100102;
	public static final int share_to_qzone = 0x7f100103;
	public static final int sharing = 0x7f100104;
	public static final int shortmessage = 0x7f100105;
	public static final int sinaweibo = 0x7f100106;
	/**
	 * smssdk_error_desc_400 is entry 0x0107 (263). The desc names take 47 IDs through
	 * smssdk_error_desc_server_busy at 0x0135, and the detail names begin right after at 0x0136.
	 * The numeric suffixes sort as text, which matches numeric order here only because every
	 * suffix has three digits.
	 */
	public static final int smssdk_error_desc_400 = 0x7f100107;
	public static final int smssdk_error_desc_401 = 0x7f100108;
	public static final int smssdk_error_desc_402 = 0x7f100109;
	public static final int smssdk_error_desc_403 = 0x7f10010a;
	public static final int smssdk_error_desc_404 = 0x7f10010b;
	public static final int smssdk_error_desc_405 = 0x7f10010c;
	public static final int smssdk_error_desc_406 = 0x7f10010d;
	public static final int smssdk_error_desc_407 = 0x7f10010e;
	public static final int smssdk_error_desc_408 = 0x7f10010f;
	/**
	 * The suffixes jump from 408 to 418 and from 419 to 450 while the IDs stay consecutive
	 * (0x010f, 0x0110). An error number therefore cannot be turned into its ID by arithmetic and
	 * has to be matched by name.
	 */
	public static final int smssdk_error_desc_418 = 0x7f100110;
	public static final int smssdk_error_desc_419 = 0x7f100111;
	public static final int smssdk_error_desc_450 = 0x7f100112;
	public static final int smssdk_error_desc_451 = 0x7f100113;
	public static final int smssdk_error_desc_452 = 0x7f100114;
	public static final int smssdk_error_desc_453 = 0x7f100115;
	public static final int smssdk_error_desc_454 = 0x7f100116;
	public static final int smssdk_error_desc_455 = 0x7f100117;
	public static final int smssdk_error_desc_456 = 0x7f100118;
	public static final int smssdk_error_desc_457 = 0x7f100119;
	public static final int smssdk_error_desc_458 = 0x7f10011a;
	public static final int smssdk_error_desc_459 = 0x7f10011b;
	public static final int smssdk_error_desc_460 = 0x7f10011c;
	public static final int smssdk_error_desc_461 = 0x7f10011d;
	public static final int smssdk_error_desc_462 = 0x7f10011e;
	public static final int smssdk_error_desc_463 = 0x7f10011f;
	public static final int smssdk_error_desc_464 = 0x7f100120;
	public static final int smssdk_error_desc_465 = 0x7f100121;
	public static final int smssdk_error_desc_466 = 0x7f100122;
	public static final int smssdk_error_desc_467 = 0x7f100123;
	public static final int smssdk_error_desc_468 = 0x7f100124;
	public static final int smssdk_error_desc_469 = 0x7f100125;
	public static final int smssdk_error_desc_470 = 0x7f100126;
	public static final int smssdk_error_desc_471 = 0x7f100127;
	public static final int smssdk_error_desc_472 = 0x7f100128;
	public static final int smssdk_error_desc_473 = 0x7f100129;
	public static final int smssdk_error_desc_474 = 0x7f10012a;
	public static final int smssdk_error_desc_475 = 0x7f10012b;
	public static final int smssdk_error_desc_476 = 0x7f10012c;
	public static final int smssdk_error_desc_477 = 0x7f10012d;
	public static final int smssdk_error_desc_478 = 0x7f10012e;
	public static final int smssdk_error_desc_500 = 0x7f10012f;
	public static final int smssdk_error_desc_600 = 0x7f100130;
	public static final int smssdk_error_desc_601 = 0x7f100131;
	public static final int smssdk_error_desc_602 = 0x7f100132;
	public static final int smssdk_error_desc_603 = 0x7f100133;
	public static final int smssdk_error_desc_604 = 0x7f100134;
	/**
	 * smssdk_error_desc_server_busy sorts after smssdk_error_desc_604 because 's' (0x73) is above
	 * every digit. It has no detail counterpart, since the detail series ends at
	 * smssdk_error_detail_604.
	 */
	public static final int smssdk_error_desc_server_busy = 0x7f100135;
	/**
	 * smssdk_error_detail_400 at 0x0136 is 47 entries after smssdk_error_desc_400 at 0x0107.
	 * Because the extra server_busy entry sits at the end of the desc series, a desc ID and the
	 * detail ID with the same suffix differ by 0x2f for every shared suffix.
	 */
	public static final int smssdk_error_detail_400 = 0x7f100136;
	public static final int smssdk_error_detail_401 = 0x7f100137;
	public static final int smssdk_error_detail_402 = 0x7f100138;
	public static final int smssdk_error_detail_403 = 0x7f100139;
	public static final int smssdk_error_detail_404 = 0x7f10013a;
	public static final int smssdk_error_detail_405 = 0x7f10013b;
	public static final int smssdk_error_detail_406 = 0x7f10013c;
	public static final int smssdk_error_detail_407 = 0x7f10013d;
	public static final int smssdk_error_detail_408 = 0x7f10013e;
	public static final int smssdk_error_detail_418 = 0x7f10013f;
	public static final int smssdk_error_detail_419 = 0x7f100140;
	public static final int smssdk_error_detail_450 = 0x7f100141;
	public static final int smssdk_error_detail_451 = 0x7f100142;
	public static final int smssdk_error_detail_452 = 0x7f100143;
	public static final int smssdk_error_detail_453 = 0x7f100144;
	public static final int smssdk_error_detail_454 = 0x7f100145;
	public static final int smssdk_error_detail_455 = 0x7f100146;
	public static final int smssdk_error_detail_456 = 0x7f100147;
	public static final int smssdk_error_detail_457 = 0x7f100148;
	public static final int smssdk_error_detail_458 = 0x7f100149;
	public static final int smssdk_error_detail_459 = 0x7f10014a;
	public static final int smssdk_error_detail_460 = 0x7f10014b;
	public static final int smssdk_error_detail_461 = 0x7f10014c;
	public static final int smssdk_error_detail_462 = 0x7f10014d;
	public static final int smssdk_error_detail_463 = 0x7f10014e;
	public static final int smssdk_error_detail_464 = 0x7f10014f;
	public static final int smssdk_error_detail_465 = 0x7f100150;
	public static final int smssdk_error_detail_466 = 0x7f100151;
	public static final int smssdk_error_detail_467 = 0x7f100152;
	public static final int smssdk_error_detail_468 = 0x7f100153;
	public static final int smssdk_error_detail_469 = 0x7f100154;
	public static final int smssdk_error_detail_470 = 0x7f100155;
	public static final int smssdk_error_detail_471 = 0x7f100156;
	public static final int smssdk_error_detail_472 = 0x7f100157;
	public static final int smssdk_error_detail_473 = 0x7f100158;
	public static final int smssdk_error_detail_474 = 0x7f100159;
	public static final int smssdk_error_detail_475 = 0x7f10015a;
	public static final int smssdk_error_detail_476 = 0x7f10015b;
	public static final int smssdk_error_detail_477 = 0x7f10015c;
	public static final int smssdk_error_detail_478 = 0x7f10015d;
	public static final int smssdk_error_detail_500 = 0x7f10015e;
	public static final int smssdk_error_detail_600 = 0x7f10015f;
	public static final int smssdk_error_detail_601 = 0x7f100160;
	public static final int smssdk_error_detail_602 = 0x7f100161;
	public static final int smssdk_error_detail_603 = 0x7f100162;
	/**
	 * smssdk_error_detail_604 at 0x0163 closes the series. 0x0163 - 0x0134 = 0x2f, the same gap as
	 * between the two 400 entries.
	 */
	public static final int smssdk_error_detail_604 = 0x7f100163;
	public static final int sohumicroblog = 0x7f100164;
	public static final int sohusuishenkan = 0x7f100165;
	/**
	 * The ssdk_ block runs from 0x0166 to 0x01bb, 86 IDs. Many of its names repeat an unprefixed
	 * name elsewhere in the list with a different value, so the prefix is part of each entry's
	 * identity.
	 */
	public static final int ssdk_alipay = 0x7f100166;
	public static final int ssdk_alipay_client_inavailable = 0x7f100167;
	public static final int ssdk_alipaymoments = 0x7f100168;
	public static final int ssdk_bluetooth = 0x7f100169;
	public static final int ssdk_douban = 0x7f10016a;
	public static final int ssdk_dropbox = 0x7f10016b;
	public static final int ssdk_email = 0x7f10016c;
	public static final int ssdk_evernote = 0x7f10016d;
	public static final int ssdk_facebook = 0x7f10016e;
	public static final int ssdk_facebookmessenger = 0x7f10016f;
	public static final int ssdk_facebookmessenger_client_inavailable = 0x7f100170;
	public static final int ssdk_flickr = 0x7f100171;
	public static final int ssdk_foursquare = 0x7f100172;
	public static final int ssdk_google_plus_client_inavailable = 0x7f100173;
	public static final int ssdk_googleplus = 0x7f100174;
	public static final int ssdk_instagram = 0x7f100175;
	public static final int ssdk_instagram_client_inavailable = 0x7f100176;
	public static final int ssdk_instapager_email_or_password_incorrect = 0x7f100177;
	public static final int ssdk_instapager_login_html = 0x7f100178;
	public static final int ssdk_instapaper = 0x7f100179;
	public static final int ssdk_instapaper_email = 0x7f10017a;
	public static final int ssdk_instapaper_login = 0x7f10017b;
	public static final int ssdk_instapaper_logining = 0x7f10017c;
	public static final int ssdk_instapaper_pwd = 0x7f10017d;
	public static final int ssdk_kaixin = 0x7f10017e;
	public static final int ssdk_kakaostory = 0x7f10017f;
	public static final int ssdk_kakaostory_client_inavailable = 0x7f100180;
	public static final int ssdk_kakaotalk = 0x7f100181;
	public static final int ssdk_kakaotalk_client_inavailable = 0x7f100182;
	public static final int ssdk_laiwang = 0x7f100183;
	public static final int ssdk_laiwang_client_inavailable = 0x7f100184;
	public static final int ssdk_laiwangmoments = 0x7f100185;
	public static final int ssdk_line = 0x7f100186;
	public static final int ssdk_line_client_inavailable = 0x7f100187;
	public static final int ssdk_linkedin = 0x7f100188;
	public static final int ssdk_mingdao = 0x7f100189;
	public static final int ssdk_mingdao_share_content = 0x7f10018a;
	public static final int ssdk_neteasemicroblog = 0x7f10018b;
	/**
	 * The ssdk_oks_ names (0x018c to 0x0197) are ordered by suffix: cancel, confirm, contacts,
	 * multi_share, pull_to_refresh, refreshing, release_to_refresh, share, the three share_*
	 * extensions, then sharing. That makes 12 IDs.
	 */
	public static final int ssdk_oks_cancel = 0x7f10018c;
	public static final int ssdk_oks_confirm = 0x7f10018d;
	public static final int ssdk_oks_contacts = 0x7f10018e;
	public static final int ssdk_oks_multi_share = 0x7f10018f;
	public static final int ssdk_oks_pull_to_refresh = 0x7f100190;
	public static final int ssdk_oks_refreshing = 0x7f100191;
	public static final int ssdk_oks_release_to_refresh = 0x7f100192;
	public static final int ssdk_oks_share = 0x7f100193;
	/**
	 * ssdk_oks_share_canceled (0x0194) and share_canceled (0x00fb) are 0x99 apart, but
	 * ssdk_oks_share_failed and share_failed are 0x98 apart. Only each name's sorted position
	 * fixes its value, so related pairs sit at unrelated distances.
	 */
	public static final int ssdk_oks_share_canceled = 0x7f100194;
	public static final int ssdk_oks_share_completed = 0x7f100195;
	public static final int ssdk_oks_share_failed = 0x7f100196;
	public static final int ssdk_oks_sharing = 0x7f100197;
	public static final int ssdk_pinterest = 0x7f100198;
	public static final int ssdk_pinterest_client_inavailable = 0x7f100199;
	public static final int ssdk_plurk = 0x7f10019a;
	public static final int ssdk_pocket = 0x7f10019b;
	public static final int ssdk_qq = 0x7f10019c;
	public static final int ssdk_qq_client_inavailable = 0x7f10019d;
	public static final int ssdk_qzone = 0x7f10019e;
	public static final int ssdk_renren = 0x7f10019f;
	/**
	 * The six ssdk_share_to_* names (0x01a0 to 0x01a5) sort ahead of ssdk_shortmessage because,
	 * after ssdk_sh, 'a' precedes 'o'. The last of them extends the name before it with _default,
	 * so it takes the next index.
	 */
	public static final int ssdk_share_to_facebook = 0x7f1001a0;
	public static final int ssdk_share_to_googleplus = 0x7f1001a1;
	public static final int ssdk_share_to_mingdao = 0x7f1001a2;
	public static final int ssdk_share_to_qq = 0x7f1001a3;
	public static final int ssdk_share_to_qzone = 0x7f1001a4;
	public static final int ssdk_share_to_qzone_default = 0x7f1001a5;
	public static final int ssdk_shortmessage = 0x7f1001a6;
	public static final int ssdk_sinaweibo = 0x7f1001a7;
	public static final int ssdk_sohumicroblog = 0x7f1001a8;
	public static final int ssdk_sohusuishenkan = 0x7f1001a9;
	public static final int ssdk_tencentweibo = 0x7f1001aa;
	public static final int ssdk_tumblr = 0x7f1001ab;
	public static final int ssdk_twitter = 0x7f1001ac;
	public static final int ssdk_use_login_button = 0x7f1001ad;
	public static final int ssdk_vkontakte = 0x7f1001ae;
	public static final int ssdk_website = 0x7f1001af;
	public static final int ssdk_wechat = 0x7f1001b0;
	public static final int ssdk_wechat_client_inavailable = 0x7f1001b1;
	public static final int ssdk_wechatfavorite = 0x7f1001b2;
	public static final int ssdk_wechatmoments = 0x7f1001b3;
	public static final int ssdk_weibo_oauth_regiseter = 0x7f1001b4;
	public static final int ssdk_weibo_upload_content = 0x7f1001b5;
	public static final int ssdk_whatsapp = 0x7f1001b6;
	public static final int ssdk_whatsapp_client_inavailable = 0x7f1001b7;
	public static final int ssdk_yixin = 0x7f1001b8;
	public static final int ssdk_yixin_client_inavailable = 0x7f1001b9;
	public static final int ssdk_yixinmoments = 0x7f1001ba;
	public static final int ssdk_youdao = 0x7f1001bb;
	/**
	 * status_bar_notification_info_overflow (0x01bc) follows the ssdk_ block because 't' (0x74)
	 * follows 's' at the second character. store_capita and store_score follow it because 'o'
	 * follows 'a' at the third.
	 */
	public static final int status_bar_notification_info_overflow = 0x7f1001bc;
	public static final int store_capita = 0x7f1001bd;
	public static final int store_score = 0x7f1001be;
	public static final int sunday = 0x7f1001bf;
	public static final int tencentweibo = 0x7f1001c0;
	/**
	 * The text_ block spans 0x01c1 to 0x01f9, 57 IDs, and this entry opens it ahead of
	 * text_active_data_error because uppercase 'F' (0x46) sorts before lowercase 'a'. Its sibling
	 * without _cjq follows at 0x01c2, because after pallet_ 'c' precedes 'n'.
	 */
	public static final int text_Failed_to_find_pallet_cjq_number_received = 0x7f1001c1;
	public static final int text_Failed_to_find_pallet_number_received = 0x7f1001c2;
	public static final int text_active_data_error = 0x7f1001c3;
	public static final int text_button_closed = 0x7f1001c4;
	public static final int text_button_takeupproduct = 0x7f1001c5;
	public static final int text_cancel = 0x7f1001c6;
	/**
	 * text_config_option_bottom through text_config_option_top (0x01c7 to 0x01cb) follow the order
	 * bottom, gone, left, right, top. The numeric order of these five IDs is alphabetical, not a
	 * spatial order.
	 */
	public static final int text_config_option_bottom = 0x7f1001c7;
	public static final int text_config_option_gone = 0x7f1001c8;
	public static final int text_config_option_left = 0x7f1001c9;
	public static final int text_config_option_right = 0x7f1001ca;
	public static final int text_config_option_top = 0x7f1001cb;
	/**
	 * text_confirm is the prefix of text_confirm_button and text_confirm_cancel, so it takes
	 * 0x01cc just before them. button precedes cancel because 'b' precedes 'c'.
	 */
	public static final int text_confirm = 0x7f1001cc;
	public static final int text_confirm_button = 0x7f1001cd;
	public static final int text_confirm_cancel = 0x7f1001ce;
	/**
	 * text_current_connect_tpcjh precedes text_current_connect_tph because, after the shared tp,
	 * 'c' precedes 'h'. text_current_version follows at 0x01d1 because 'v' follows 'c'.
	 */
	public static final int text_current_connect_tpcjh = 0x7f1001cf;
	public static final int text_current_connect_tph = 0x7f1001d0;
	public static final int text_current_version = 0x7f1001d1;
	public static final int text_end_config = 0x7f1001d2;
	public static final int text_exhibit_sn = 0x7f1001d3;
	public static final int text_gram = 0x7f1001d4;
	public static final int text_has_error = 0x7f1001d5;
	public static final int text_has_new_version = 0x7f1001d6;
	/**
	 * text_input_mobile_no (0x01d7) and text_mobile_no_allow (0x01d9) are separated by
	 * text_is_last_version, because 'in' precedes 'is', which precedes 'm'.
	 */
	public static final int text_input_mobile_no = 0x7f1001d7;
	public static final int text_is_last_version = 0x7f1001d8;
	public static final int text_mobile_no_allow = 0x7f1001d9;
	/**
	 * The text_need_* names take 0x01da to 0x01dc by the letter after need_: 'l' precedes 'r',
	 * which precedes 'u'.
	 */
	public static final int text_need_login_admin_config_data = 0x7f1001da;
	public static final int text_need_reboot_and_use_usb = 0x7f1001db;
	public static final int text_need_use_usb_config_data = 0x7f1001dc;
	/**
	 * text_net_disconnect precedes text_net_disconnected as its prefix (0x01dd, 0x01de).
	 * text_no_config_data and text_no_data follow because, after text_n, 'o' follows 'e'.
	 */
	public static final int text_net_disconnect = 0x7f1001dd;
	public static final int text_net_disconnected = 0x7f1001de;
	public static final int text_no_config_data = 0x7f1001df;
	public static final int text_no_data = 0x7f1001e0;
	/**
	 * text_pallet_number at 0x01e1 is the prefix of text_pallet_number_range_is, so the longer
	 * name takes the next index, 0x01e2.
	 */
	public static final int text_pallet_number = 0x7f1001e1;
	public static final int text_pallet_number_range_is = 0x7f1001e2;
	public static final int text_qry_weight_ok = 0x7f1001e3;
	public static final int text_reset_default = 0x7f1001e4;
	public static final int text_save_sets = 0x7f1001e5;
	public static final int text_set = 0x7f1001e6;
	public static final int text_set_exhibit_location = 0x7f1001e7;
	public static final int text_set_fialed = 0x7f1001e8;
	public static final int text_start_config = 0x7f1001e9;
	public static final int text_startup = 0x7f1001ea;
	public static final int text_successful = 0x7f1001eb;
	/**
	 * The text_tip_* names (0x01ec to 0x01f7) sort by their own suffixes. As a result,
	 * text_tip_fial_to_set_cjq_noused and text_tip_set_cjq_noused_ok, which share wording, sit
	 * nine IDs apart.
	 */
	public static final int text_tip_fial_to_set_cjq_noused = 0x7f1001ec;
	public static final int text_tip_input_weight = 0x7f1001ed;
	public static final int text_tip_no_apk = 0x7f1001ee;
	public static final int text_tip_qry_cjq_fail = 0x7f1001ef;
	public static final int text_tip_qytgh_auto_gets = 0x7f1001f0;
	public static final int text_tip_reset_data = 0x7f1001f1;
	public static final int text_tip_reset_end = 0x7f1001f2;
	public static final int text_tip_reseting = 0x7f1001f3;
	public static final int text_tip_set_cjq_fail = 0x7f1001f4;
	public static final int text_tip_set_cjq_noused_ok = 0x7f1001f5;
	public static final int text_tip_updated_weight = 0x7f1001f6;
	public static final int text_tip_upgrading = 0x7f1001f7;
	/**
	 * text_unsuccessful (0x01f8) sorts after every text_tip_* name because 'u' follows 't'.
	 * text_weight_range_of_exhibit closes the text_ block at 0x01f9.
	 */
	public static final int text_unsuccessful = 0x7f1001f8;
	public static final int text_weight_range_of_exhibit = 0x7f1001f9;
	public static final int thursday = 0x7f1001fa;
	/**
	 * tip_weight_50g_more_300ge_less follows thursday because, after the leading 't', 'i' follows
	 * 'h'. It precedes the title_ names because, after 'ti', 'p' precedes 't'.
	 */
	public static final int tip_weight_50g_more_300ge_less = 0x7f1001fb;
	/**
	 * The title_activity_* names run from 0x01fc to 0x0208, 13 IDs. fullscreen1 to fullscreen6 get
	 * consecutive IDs because their single digits sort in order. title_activity_fullscreen_grid
	 * follows them because '_' (0x5F) is above every digit.
	 */
	public static final int title_activity_change_model = 0x7f1001fc;
	public static final int title_activity_fullscreen1 = 0x7f1001fd;
	public static final int title_activity_fullscreen2 = 0x7f1001fe;
	public static final int title_activity_fullscreen3 = 0x7f1001ff;
	public static final int title_activity_fullscreen4 = 0x7f100200;
	public static final int title_activity_fullscreen5 = 0x7f100201;
	public static final int title_activity_fullscreen6 = 0x7f100202;
	public static final int title_activity_fullscreen_grid = 0x7f100203;
	public static final int title_activity_home = 0x7f100204;
	public static final int title_activity_reg = 0x7f100205;
	/**
	 * title_activity_setting (0x0206) is a prefix of title_activity_settings (0x0207), so their
	 * values differ by one. The two IDs are separate entries and do not alias each other.
	 */
	public static final int title_activity_setting = 0x7f100206;
	public static final int title_activity_settings = 0x7f100207;
	public static final int title_activity_tools = 0x7f100208;
	/**
	 * title_business is the prefix of the four title_business_* names and precedes them. mine
	 * precedes mycomment because 'i' precedes 'y'.
	 */
	public static final int title_business = 0x7f100209;
	public static final int title_business_all = 0x7f10020a;
	public static final int title_business_comment = 0x7f10020b;
	public static final int title_business_mine = 0x7f10020c;
	public static final int title_business_mycomment = 0x7f10020d;
	public static final int title_devices = 0x7f10020e;
	public static final int title_record = 0x7f10020f;
	public static final int tuesday = 0x7f100210;
	public static final int tumblr = 0x7f100211;
	public static final int twitter = 0x7f100212;
	/**
	 * The unknown_* names take 0x0213 to 0x0215 in the order characteristic, device, service, by
	 * the first letter after unknown_.
	 */
	public static final int unknown_characteristic = 0x7f100213;
	public static final int unknown_device = 0x7f100214;
	public static final int unknown_service = 0x7f100215;
	public static final int user_dynamic = 0x7f100216;
	public static final int vkontakte = 0x7f100217;
	public static final int website = 0x7f100218;
	public static final int wechat = 0x7f100219;
	public static final int wechat_client_inavailable = 0x7f10021a;
	public static final int wechatfavorite = 0x7f10021b;
	public static final int wechatmoments = 0x7f10021c;
	public static final int weibo_oauth_regiseter = 0x7f10021d;
	public static final int weibo_upload_content = 0x7f10021e;
	/**
	 * wendesday takes 0x021f, the highest of the seven weekday names. In numeric order they run
	 * friday (0x009f), monday, saturday, sunday, thursday, tuesday, wendesday.
	 */
	public static final int wendesday = 0x7f10021f;
	public static final int yixin = 0x7f100220;
	public static final int yixin_client_inavailable = 0x7f100221;
	public static final int yixinmoments = 0x7f100222;
	/**
	 * The last entry has index 0x0223 (547), so the list holds 548 constants. Any new name sorting
	 * before this one would push its value to 0x7f100224.
	 */
	public static final int youdao = 0x7f100223;
}

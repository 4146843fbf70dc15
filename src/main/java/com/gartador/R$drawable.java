/*
 * Holds 426 public static int fields, one per name, whose hexadecimal values all begin 0x7f08 and
 * fall into three gap-free ascending runs: 0x077 to 0x1c3, 0x2f1 to 0x32d, and 0x345 to 0x364.
 * Fields appear in text order of their names, and each value is one above the field before it, so
 * all 426 values are distinct. The class computes nothing and keeps no state besides these fields.
 * Because none of the fields is final, each read fetches the stored value at run time rather than
 * a constant copied into the caller.
 */
package com.gartador;

/**
 * The class is declared final and has only a private constructor, so it can be neither subclassed
 * nor instantiated, and its fields are used statically. For example,
 * R$drawable.assets_images_close yields 0x7f0800b5. No code here links one field to another, so
 * any relation between two values comes only from where the fields sit in the list.
 */
public final class R$drawable {
  /**
   * This field starts the first run, which goes from 0x7f080077 to 0x7f0801c3 at
   * assets_prodimages_maintenance_icon. Since 0x1c3 minus 0x77 is 332, the run holds 333 fields,
   * one per value, with none skipped. Names sort as text, not as numbers. Here 1312164 comes
   * before 13127 because at the fifth character '1' is lower than '7', so the numerically smaller
   * 13127 gets the larger value 0x7f080078.
   */
  public static int assets_images_1312164=0x7f080077;
  public static int assets_images_13127=0x7f080078;
  public static int assets_images_561131=0x7f080079;
  public static int assets_images_561142=0x7f08007a;
  public static int assets_images_561143=0x7f08007b;
  /**
   * This is text order again. 56120 follows 561143 because the two names agree on 561 and then '2'
   * is greater than '1', so the shorter number receives 0x7f08007c, after the three six-digit 5611
   * names above it.
   */
  public static int assets_images_56120=0x7f08007c;
  public static int assets_images_56181=0x7f08007d;
  public static int assets_images_56191=0x7f08007e;
  public static int assets_images_56192=0x7f08007f;
  public static int assets_images_563121=0x7f080080;
  public static int assets_images_563122=0x7f080081;
  public static int assets_images_56317=0x7f080082;
  public static int assets_images_56319=0x7f080083;
  /**
   * 5651 comes before 565111 and takes 0x7f080084, because a name that is a prefix of another
   * sorts first. The four 56511x fields then take 0x85 through 0x88 in digit order.
   */
  public static int assets_images_5651=0x7f080084;
  public static int assets_images_565111=0x7f080085;
  public static int assets_images_565112=0x7f080086;
  public static int assets_images_565113=0x7f080087;
  public static int assets_images_565114=0x7f080088;
  public static int assets_images_56717=0x7f080089;
  public static int assets_images_56835=0x7f08008a;
  /**
   * Letters mixed into digits follow the same text rule. 651b11 and 651b12 take 0x8b and 0x8c,
   * ahead of 651b2 at 0x8d, since at the fifth character '1' is lower than '2'.
   */
  public static int assets_images_651b11=0x7f08008b;
  public static int assets_images_651b12=0x7f08008c;
  public static int assets_images_651b2=0x7f08008d;
  public static int assets_images_6576=0x7f08008e;
  public static int assets_images_6592=0x7f08008f;
  public static int assets_images_83114=0x7f080090;
  /**
   * This is the first name that starts with a letter. Digits sort below letters, so the 26
   * digit-led fields above fill 0x77 through 0x90, and the letter-led names begin here at
   * 0x7f080091, which is 0x77 plus 26.
   */
  public static int assets_images_active=0x7f080091;
  public static int assets_images_allcard=0x7f080092;
  public static int assets_images_arrow_coupon_right=0x7f080093;
  /**
   * These public non-final fields are not compile-time constants, so Java rejects them as case
   * labels in a switch, and code that branches on one of them has to use if-else or a map. Any
   * code can also assign a field, say arrow_down = 0, and every later read sees that value. The
   * distinct-values property of the class lasts only while no such assignment happens.
   */
  public static int assets_images_arrow_down=0x7f080094;
  public static int assets_images_arrow_down_s=0x7f080095;
  public static int assets_images_arrow_outline_left=0x7f080096;
  public static int assets_images_arrow_outline_right=0x7f080097;
  public static int assets_images_arrow_up_s=0x7f080098;
  /**
   * The four attendance_ fields (bronze, gold, silver, warning) take 0x99 through 0x9c in name
   * order. attendances_circle follows at 0x9d because, at the position after "attendance", the
   * underscore sorts below 's'.
   */
  public static int assets_images_attendance_bronze=0x7f080099;
  public static int assets_images_attendance_gold=0x7f08009a;
  public static int assets_images_attendance_silver=0x7f08009b;
  public static int assets_images_attendance_warning=0x7f08009c;
  public static int assets_images_attendances_circle=0x7f08009d;
  public static int assets_images_back_icon_white=0x7f08009e;
  public static int assets_images_back_navi=0x7f08009f;
  public static int assets_images_bookmark=0x7f0800a0;
  public static int assets_images_bookmark_dark=0x7f0800a1;
  public static int assets_images_bookmarked=0x7f0800a2;
  public static int assets_images_call=0x7f0800a3;
  public static int assets_images_card=0x7f0800a4;
  public static int assets_images_carparking=0x7f0800a5;
  public static int assets_images_carparkingservice=0x7f0800a6;
  public static int assets_images_category_select=0x7f0800a7;
  public static int assets_images_category_select_cs=0x7f0800a8;
  public static int assets_images_category_selected_cs=0x7f0800a9;
  public static int assets_images_category_unselect=0x7f0800aa;
  public static int assets_images_categroryicon=0x7f0800ab;
  public static int assets_images_caution_icon=0x7f0800ac;
  public static int assets_images_cestaurant_select=0x7f0800ad;
  /**
   * The four checkbox fields, 0xae through 0xb1, mix two naming schemes. select_new sorts before
   * selected because '_' is below 'e', so select (0xaf), select_new (0xb0) and selected (0xb1)
   * interleave. Their closeness comes only from name order, not from any pairing of a state with
   * its variant.
   */
  public static int assets_images_checkbox_default_new=0x7f0800ae;
  public static int assets_images_checkbox_select=0x7f0800af;
  public static int assets_images_checkbox_select_new=0x7f0800b0;
  public static int assets_images_checkbox_selected=0x7f0800b1;
  public static int assets_images_checkin=0x7f0800b2;
  public static int assets_images_checkin_header_bg=0x7f0800b3;
  public static int assets_images_checkin_home=0x7f0800b4;
  /**
   * close, close_white and close_white_new run from 0xb5 to 0xb7. Each name is a prefix of the
   * next, so the shortest one comes first.
   */
  public static int assets_images_close=0x7f0800b5;
  public static int assets_images_close_white=0x7f0800b6;
  public static int assets_images_close_white_new=0x7f0800b7;
  public static int assets_images_clubhouse=0x7f0800b8;
  public static int assets_images_clubhouse_gradient=0x7f0800b9;
  public static int assets_images_clubhouse_overlay=0x7f0800ba;
  public static int assets_images_combined_shape=0x7f0800bb;
  public static int assets_images_commonitembottom=0x7f0800bc;
  public static int assets_images_communication=0x7f0800bd;
  public static int assets_images_communication_white=0x7f0800be;
  public static int assets_images_coupon=0x7f0800bf;
  public static int assets_images_couponlisticon=0x7f0800c0;
  public static int assets_images_coupons_empty=0x7f0800c1;
  public static int assets_images_courner_left_bottom=0x7f0800c2;
  public static int assets_images_courner_left_top=0x7f0800c3;
  public static int assets_images_courner_right_bottom=0x7f0800c4;
  public static int assets_images_courner_right_up=0x7f0800c5;
  public static int assets_images_crc_51136=0x7f0800c6;
  public static int assets_images_date_icon=0x7f0800c7;
  public static int assets_images_dining=0x7f0800c8;
  public static int assets_images_dinner_banner=0x7f0800c9;
  public static int assets_images_dinner_menu=0x7f0800ca;
  public static int assets_images_dropdown_arrow=0x7f0800cb;
  public static int assets_images_e_health=0x7f0800cc;
  public static int assets_images_e_health_form=0x7f0800cd;
  public static int assets_images_edit=0x7f0800ce;
  public static int assets_images_ehealth_submit=0x7f0800cf;
  public static int assets_images_ellipseright=0x7f0800d0;
  public static int assets_images_event_qrcode_hkjc_club=0x7f0800d1;
  public static int assets_images_event_qrcode_long_line=0x7f0800d2;
  public static int assets_images_event_qrcode_short_line=0x7f0800d3;
  public static int assets_images_eventrectangle=0x7f0800d4;
  public static int assets_images_eventusericon=0x7f0800d5;
  public static int assets_images_evparking_charging=0x7f0800d6;
  public static int assets_images_evparking_shortcuts=0x7f0800d7;
  public static int assets_images_eye=0x7f0800d8;
  public static int assets_images_eye_hide=0x7f0800d9;
  public static int assets_images_face_id=0x7f0800da;
  public static int assets_images_facilities_homepage=0x7f0800db;
  public static int assets_images_facilities_thingstodo=0x7f0800dc;
  public static int assets_images_facility_available=0x7f0800dd;
  public static int assets_images_facility_cal=0x7f0800de;
  public static int assets_images_facility_disable=0x7f0800df;
  public static int assets_images_facility_share=0x7f0800e0;
  public static int assets_images_facility_table_header_border=0x7f0800e1;
  public static int assets_images_feedback=0x7f0800e2;
  public static int assets_images_filter_calendar=0x7f0800e3;
  public static int assets_images_filter_location=0x7f0800e4;
  public static int assets_images_filter_star=0x7f0800e5;
  public static int assets_images_finger=0x7f0800e6;
  public static int assets_images_forms=0x7f0800e7;
  public static int assets_images_golden_side=0x7f0800e8;
  public static int assets_images_gray_arrow=0x7f0800e9;
  public static int assets_images_group=0x7f0800ea;
  /**
   * The six guest_badge_81111x fields take the consecutive values 0x7f0800eb to 0x7f0800f0, so
   * final digit n maps to 0x7f0800ea plus n. For example, 811111 gives 0xeb and 811116 gives 0xf0.
   * That arithmetic holds only inside this block, and nothing in the class enforces it.
   */
  public static int assets_images_guest_badge_811111=0x7f0800eb;
  public static int assets_images_guest_badge_811112=0x7f0800ec;
  public static int assets_images_guest_badge_811113=0x7f0800ed;
  public static int assets_images_guest_badge_811114=0x7f0800ee;
  public static int assets_images_guest_badge_811115=0x7f0800ef;
  public static int assets_images_guest_badge_811116=0x7f0800f0;
  public static int assets_images_guest_badge_go_to_apply=0x7f0800f1;
  public static int assets_images_guest_badge_guest_badge_account_icon=0x7f0800f2;
  public static int assets_images_guest_badge_guest_badge_empty_icon=0x7f0800f3;
  public static int assets_images_guest_badge_guest_badge_home_add=0x7f0800f4;
  public static int assets_images_guest_badge_guest_badge_list_add=0x7f0800f5;
  public static int assets_images_guest_badge_guest_badge_list_item_icon=0x7f0800f6;
  public static int assets_images_guest_badge_icon_gb_check=0x7f0800f7;
  public static int assets_images_guest_badge_icon_gb_uncheck=0x7f0800f8;
  public static int assets_images_guest_badge_icon_guestbadge_copy=0x7f0800f9;
  public static int assets_images_guest_badge_icon_service_gb=0x7f0800fa;
  public static int assets_images_gym_studion_class=0x7f0800fb;
  public static int assets_images_gymclassbooking=0x7f0800fc;
  public static int assets_images_gymlocation=0x7f0800fd;
  public static int assets_images_gymnext=0x7f0800fe;
  public static int assets_images_gymyoga=0x7f0800ff;
  public static int assets_images_head_banner=0x7f080100;
  /**
   * This header_logo (0x7f080101) and assets_prodimages_header_logo (0x7f0801c2) share a suffix,
   * but they are separate fields with distinct values. The same holds for maintenance_icon, at
   * 0x143 here and at 0x1c3 under the prodimages prefix.
   */
  public static int assets_images_header_logo=0x7f080101;
  public static int assets_images_header_search=0x7f080102;
  public static int assets_images_health_home=0x7f080103;
  public static int assets_images_hkjc_logo=0x7f080104;
  public static int assets_images_hoe_hoe_close_white=0x7f080105;
  public static int assets_images_hoe_hoe_connection_error=0x7f080106;
  public static int assets_images_home_bookmark=0x7f080107;
  public static int assets_images_home_carparking=0x7f080108;
  public static int assets_images_home_collapse=0x7f080109;
  public static int assets_images_home_dining=0x7f08010a;
  public static int assets_images_home_drag=0x7f08010b;
  public static int assets_images_home_expend=0x7f08010c;
  public static int assets_images_home_feedback=0x7f08010d;
  public static int assets_images_home_forms=0x7f08010e;
  public static int assets_images_home_help=0x7f08010f;
  public static int assets_images_home_interest=0x7f080110;
  public static int assets_images_home_menu_bg=0x7f080111;
  public static int assets_images_home_menu_bg_hover=0x7f080112;
  public static int assets_images_home_parking=0x7f080113;
  public static int assets_images_home_reservations=0x7f080114;
  public static int assets_images_home_shop=0x7f080115;
  public static int assets_images_home_smartcard=0x7f080116;
  public static int assets_images_home_tableavailability=0x7f080117;
  public static int assets_images_homeme=0x7f080118;
  public static int assets_images_homesearch=0x7f080119;
  public static int assets_images_hot=0x7f08011a;
  public static int assets_images_icon_coupons=0x7f08011b;
  public static int assets_images_icon_feedback=0x7f08011c;
  public static int assets_images_icon_nav_back_dark=0x7f08011d;
  public static int assets_images_illrutration=0x7f08011e;
  public static int assets_images_image_bookmark=0x7f08011f;
  public static int assets_images_image_coupons=0x7f080120;
  public static int assets_images_img_tableavailable=0x7f080121;
  public static int assets_images_img_tableavailable_refresh=0x7f080122;
  public static int assets_images_img_tableavailable_tooltip=0x7f080123;
  public static int assets_images_img_tableavailable_unrefresh=0x7f080124;
  public static int assets_images_img_tableunavailable=0x7f080125;
  public static int assets_images_img_tablewailtlist=0x7f080126;
  public static int assets_images_imghomecalender=0x7f080127;
  public static int assets_images_inboxemail=0x7f080128;
  public static int assets_images_information_tooltip=0x7f080129;
  public static int assets_images_interest_smaller=0x7f08012a;
  public static int assets_images_interest_unselected=0x7f08012b;
  /**
   * The _ch and _en variants sit at 0x12c and 0x12d. The class stores no link between them beyond
   * being adjacent in the list.
   */
  public static int assets_images_interests_promo_ch=0x7f08012c;
  public static int assets_images_interests_promo_en=0x7f08012d;
  public static int assets_images_jisuanqi=0x7f08012e;
  public static int assets_images_just_added=0x7f08012f;
  public static int assets_images_l53df=0x7f080130;
  public static int assets_images_land_landing=0x7f080131;
  public static int assets_images_land_landlogo=0x7f080132;
  public static int assets_images_lg_blue=0x7f080133;
  public static int assets_images_lg_yellow=0x7f080134;
  public static int assets_images_like=0x7f080135;
  public static int assets_images_like_white=0x7f080136;
  public static int assets_images_liked=0x7f080137;
  public static int assets_images_liked_white=0x7f080138;
  public static int assets_images_listitemlocation=0x7f080139;
  public static int assets_images_listitemtime=0x7f08013a;
  public static int assets_images_location_dark=0x7f08013b;
  public static int assets_images_location_edition=0x7f08013c;
  public static int assets_images_location_gray=0x7f08013d;
  public static int assets_images_location_select=0x7f08013e;
  public static int assets_images_location_selected=0x7f08013f;
  public static int assets_images_location_white=0x7f080140;
  public static int assets_images_login_bg=0x7f080141;
  public static int assets_images_maintenance_bg=0x7f080142;
  public static int assets_images_maintenance_icon=0x7f080143;
  public static int assets_images_more=0x7f080144;
  public static int assets_images_my_interest=0x7f080145;
  public static int assets_images_needle=0x7f080146;
  public static int assets_images_newedition=0x7f080147;
  public static int assets_images_next=0x7f080148;
  public static int assets_images_next_light=0x7f080149;
  public static int assets_images_next_navi_dark=0x7f08014a;
  public static int assets_images_next_navi_light=0x7f08014b;
  public static int assets_images_nextarrow=0x7f08014c;
  public static int assets_images_no_illrutration=0x7f08014d;
  public static int assets_images_no_illrutration_p=0x7f08014e;
  public static int assets_images_nocarparking=0x7f08014f;
  public static int assets_images_noresultsearch=0x7f080150;
  public static int assets_images_nosubmitted=0x7f080151;
  public static int assets_images_notifications=0x7f080152;
  public static int assets_images_notifications_white=0x7f080153;
  public static int assets_images_parkingavailability=0x7f080154;
  public static int assets_images_pause=0x7f080155;
  public static int assets_images_payment=0x7f080156;
  public static int assets_images_payment_home=0x7f080157;
  public static int assets_images_perosnal_history=0x7f080158;
  public static int assets_images_personal_add=0x7f080159;
  public static int assets_images_personal_info=0x7f08015a;
  public static int assets_images_personal_selected=0x7f08015b;
  public static int assets_images_personalinfo_right_next=0x7f08015c;
  public static int assets_images_play=0x7f08015d;
  public static int assets_images_previous=0x7f08015e;
  public static int assets_images_previousarrow=0x7f08015f;
  public static int assets_images_programandevent=0x7f080160;
  public static int assets_images_programitembottom=0x7f080161;
  public static int assets_images_promotionbookmark=0x7f080162;
  public static int assets_images_promotionindicator=0x7f080163;
  public static int assets_images_qr_left_bottom=0x7f080164;
  public static int assets_images_qr_left_top=0x7f080165;
  public static int assets_images_qr_right_bottom=0x7f080166;
  public static int assets_images_qr_right_up=0x7f080167;
  public static int assets_images_qrcode_line=0x7f080168;
  public static int assets_images_raceday_arrow_down=0x7f080169;
  public static int assets_images_raceday_arrow_up=0x7f08016a;
  /**
   * radio_button, radio_button_selected and radio_button_unselected take 0x16b, 0x16c and 0x16d.
   * The bare name sorts first because it is a prefix of the other two.
   */
  public static int assets_images_radio_button=0x7f08016b;
  public static int assets_images_radio_button_selected=0x7f08016c;
  public static int assets_images_radio_button_unselected=0x7f08016d;
  public static int assets_images_refresh=0x7f08016e;
  public static int assets_images_registration_checkbox=0x7f08016f;
  public static int assets_images_registration_face_id=0x7f080170;
  public static int assets_images_remove_round=0x7f080171;
  public static int assets_images_requestforms=0x7f080172;
  public static int assets_images_reservations=0x7f080173;
  public static int assets_images_restaurant=0x7f080174;
  public static int assets_images_screen=0x7f080175;
  public static int assets_images_search=0x7f080176;
  public static int assets_images_search_h=0x7f080177;
  public static int assets_images_select_calendar=0x7f080178;
  public static int assets_images_select_location=0x7f080179;
  public static int assets_images_select_star=0x7f08017a;
  public static int assets_images_sendemail=0x7f08017b;
  public static int assets_images_settings=0x7f08017c;
  public static int assets_images_settings_large=0x7f08017d;
  public static int assets_images_share_icon=0x7f08017e;
  public static int assets_images_shortcuts_coupons=0x7f08017f;
  public static int assets_images_small_logo=0x7f080180;
  public static int assets_images_smartcard=0x7f080181;
  public static int assets_images_smartcard_light=0x7f080182;
  public static int assets_images_stamp_cards=0x7f080183;
  public static int assets_images_stampcheck=0x7f080184;
  public static int assets_images_stamplock=0x7f080185;
  public static int assets_images_star=0x7f080186;
  public static int assets_images_status_tick=0x7f080187;
  public static int assets_images_status_tick_green=0x7f080188;
  public static int assets_images_submittedforms=0x7f080189;
  public static int assets_images_subscriptions=0x7f08018a;
  public static int assets_images_subscriptions_and_events=0x7f08018b;
  public static int assets_images_suggestcheck=0x7f08018c;
  public static int assets_images_suggestwarning=0x7f08018d;
  /**
   * The ten survey face fields alternate plain and _selected. Each plain face sits at an even
   * offset (0x18e, 0x190, 0x192, 0x194, 0x196), and its _selected partner is one higher. The order
   * happy, neutral, sad, very_happy, very_sad is alphabetical and says nothing about a scale.
   */
  public static int assets_images_survey_faces_survey_happy=0x7f08018e;
  public static int assets_images_survey_faces_survey_happy_selected=0x7f08018f;
  public static int assets_images_survey_faces_survey_neutral=0x7f080190;
  public static int assets_images_survey_faces_survey_neutral_selected=0x7f080191;
  public static int assets_images_survey_faces_survey_sad=0x7f080192;
  public static int assets_images_survey_faces_survey_sad_selected=0x7f080193;
  public static int assets_images_survey_faces_survey_very_happy=0x7f080194;
  public static int assets_images_survey_faces_survey_very_happy_selected=0x7f080195;
  public static int assets_images_survey_faces_survey_very_sad=0x7f080196;
  public static int assets_images_survey_faces_survey_very_sad_selected=0x7f080197;
  public static int assets_images_survey_star=0x7f080198;
  public static int assets_images_survey_star_select=0x7f080199;
  /**
   * Fifteen tab_ fields span 0x19a to 0x1a8, forming seven plain/_active pairs plus tab_hover at
   * 0x19e, which has no partner. Adding one to a plain tab value gives its _active field in every
   * pair, for example home 0x19c and home_active 0x19d. Parity does not separate the two kinds,
   * though, because after hover it flips: me is 0x19f and me_active is 0x1a0.
   */
  public static int assets_images_tab_clubhouse=0x7f08019a;
  public static int assets_images_tab_clubhouse_active=0x7f08019b;
  public static int assets_images_tab_home=0x7f08019c;
  public static int assets_images_tab_home_active=0x7f08019d;
  public static int assets_images_tab_hover=0x7f08019e;
  public static int assets_images_tab_me=0x7f08019f;
  public static int assets_images_tab_me_active=0x7f0801a0;
  public static int assets_images_tab_moments=0x7f0801a1;
  public static int assets_images_tab_moments_active=0x7f0801a2;
  public static int assets_images_tab_reservation=0x7f0801a3;
  public static int assets_images_tab_reservation_active=0x7f0801a4;
  public static int assets_images_tab_services=0x7f0801a5;
  public static int assets_images_tab_services_active=0x7f0801a6;
  public static int assets_images_tab_shop=0x7f0801a7;
  public static int assets_images_tab_shop_active=0x7f0801a8;
  public static int assets_images_themenavimage=0x7f0801a9;
  public static int assets_images_thingstodo_tableavailability=0x7f0801aa;
  public static int assets_images_time=0x7f0801ab;
  public static int assets_images_time_black=0x7f0801ac;
  public static int assets_images_touch_id=0x7f0801ad;
  public static int assets_images_trc_trclogo_splashscreen=0x7f0801ae;
  public static int assets_images_twilight=0x7f0801af;
  public static int assets_images_twilightdark=0x7f0801b0;
  public static int assets_images_twilightlight=0x7f0801b1;
  public static int assets_images_user=0x7f0801b2;
  public static int assets_images_v2_close=0x7f0801b3;
  public static int assets_images_viewallarrow=0x7f0801b4;
  public static int assets_images_warning=0x7f0801b5;
  public static int assets_images_waterdroplets=0x7f0801b6;
  public static int assets_images_wechaticon=0x7f0801b7;
  public static int assets_images_wechatrainbow=0x7f0801b8;
  public static int assets_images_welcome=0x7f0801b9;
  public static int assets_images_wristband=0x7f0801ba;
  public static int assets_images_yellow_card_attendance_startk_bg=0x7f0801bb;
  public static int assets_images_yellow_card_boult=0x7f0801bc;
  public static int assets_images_yellow_card_bronze_line=0x7f0801bd;
  public static int assets_images_yellow_card_current_streak=0x7f0801be;
  public static int assets_images_yellow_card_empty_streak=0x7f0801bf;
  public static int assets_images_yellow_card_gold_line=0x7f0801c0;
  public static int assets_images_zoom_out=0x7f0801c1;
  /**
   * The two assets_prodimages_ fields close the first run at 0x7f0801c2 and 0x7f0801c3. They sort
   * after every assets_images_ name because 'p' is greater than 'i' at the eighth character.
   */
  public static int assets_prodimages_header_logo=0x7f0801c2;
  public static int assets_prodimages_maintenance_icon=0x7f0801c3;
  /**
   * The second run begins here at 0x7f0802f1, not at 0x7f0801c4. No field in this class holds any
   * of the 301 values in between (0x2f0 minus 0x1c4, plus one, is 301). The 50 fields that share
   * the long node_modules_ prefix starting here take 0x2f1 through 0x322.
   */
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_alert_icon=0x7f0802f1;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_arrow=0x7f0802f2;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_back=0x7f0802f3;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_binding=0x7f0802f4;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_binding_success=0x7f0802f5;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_biometric_succ_icon=0x7f0802f6;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_arrow=0x7f0802f7;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_arrow_tablet=0x7f0802f8;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_faceid_60=0x7f0802f9;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_having_trouble=0x7f0802fa;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_missing=0x7f0802fb;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_mobile_icon=0x7f0802fc;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_setting_link_step_mobile=0x7f0802fd;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_setting_link_step_tablet=0x7f0802fe;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_welcome_link=0x7f0802ff;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_welcome_security=0x7f080300;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ciam_welcome_security_questions=0x7f080301;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_close_icon=0x7f080302;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_help=0x7f080303;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_help_tc=0x7f080304;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_hkjc_logo_cn=0x7f080305;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_hkjc_logo_en=0x7f080306;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_ic_launch=0x7f080307;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_loading=0x7f080308;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_check=0x7f080309;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_eye_close=0x7f08030a;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_eye_close_highlight=0x7f08030b;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_eye_highlight=0x7f08030c;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_faceid_fail_24=0x7f08030d;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_touch_60=0x7f08030e;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_login_uncheck=0x7f08030f;
  /**
   * Language pairs here differ by one because the bare or _en name sorts just before the _tc name.
   * manage_my_account is at 0x310/0x311 and upgrade_mobile at 0x31c/0x31d. help and help_tc
   * (0x303, 0x304) and more and more_tc (0x318, 0x319) pair the same way, with the bare name
   * first.
   */
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_manage_my_account_en=0x7f080310;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_manage_my_account_tc=0x7f080311;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_missing_mobile_icon=0x7f080312;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_mobile_no=0x7f080313;
  /**
   * mobile_no, then _1, _2, _3 and _tc, run from 0x313 to 0x317. Digits sort before letters, so
   * _tc comes last.
   */
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_mobile_no_1=0x7f080314;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_mobile_no_2=0x7f080315;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_mobile_no_3=0x7f080316;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_mobile_no_tc=0x7f080317;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_more=0x7f080318;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_more_tc=0x7f080319;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_rao_app_icon=0x7f08031a;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_result_rejected=0x7f08031b;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_upgrade_mobile_en=0x7f08031c;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_upgrade_mobile_tc=0x7f08031d;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_welcome=0x7f08031e;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_welcome_icon1=0x7f08031f;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_welcome_icon2=0x7f080320;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_welcome_icon3=0x7f080321;
  public static int node_modules_jcbusiness_jcciam_src_journey_assets_images_welcomebiometric=0x7f080322;
  /**
   * Eleven more node_modules_ fields, under shorter prefixes, continue the second run without a
   * break from 0x323 to its last value, 0x7f08032d.
   */
  public static int node_modules_reactnativecalendars_src_calendar_img_next=0x7f080323;
  public static int node_modules_reactnativecalendars_src_calendar_img_previous=0x7f080324;
  public static int node_modules_reactnativecalendars_src_img_down=0x7f080325;
  public static int node_modules_reactnativecalendars_src_img_up=0x7f080326;
  public static int node_modules_reactnativedatepicker_date_icon=0x7f080327;
  public static int node_modules_reactnativescreenguard_src_images_screenshot_blocking=0x7f080328;
  public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f080329;
  public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f08032a;
  public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f08032b;
  public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f08032c;
  public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f08032d;
  /**
   * The third run starts at 0x7f080345, and no field here holds any of the 23 values from 0x32e to
   * 0x344. Its 32 src_components_molecules_assets_ fields end at 0x7f080364, the largest value in
   * the class. The left-arrow button fields take 0x345 through 0x348.
   */
  public static int src_components_molecules_assets_button_left_arrow=0x7f080345;
  public static int src_components_molecules_assets_button_left_arrow_disabled=0x7f080346;
  public static int src_components_molecules_assets_button_left_arrow_hover=0x7f080347;
  /**
   * The left arrow has an _orange variant at 0x348 with no right-arrow counterpart. That is why
   * the right-arrow block has three fields and starts at 0x349.
   */
  public static int src_components_molecules_assets_button_left_arrow_orange=0x7f080348;
  public static int src_components_molecules_assets_button_right_arrow=0x7f080349;
  public static int src_components_molecules_assets_button_right_arrow_disabled=0x7f08034a;
  public static int src_components_molecules_assets_button_right_arrow_hover=0x7f08034b;
  /**
   * checkbox through checkbox_un fill 0x34c to 0x351. _select_disabled and _select_error come
   * after _error because 's' sorts after 'e', and _un comes last.
   */
  public static int src_components_molecules_assets_checkbox=0x7f08034c;
  public static int src_components_molecules_assets_checkbox_disabled=0x7f08034d;
  public static int src_components_molecules_assets_checkbox_error=0x7f08034e;
  public static int src_components_molecules_assets_checkbox_select_disabled=0x7f08034f;
  public static int src_components_molecules_assets_checkbox_select_error=0x7f080350;
  public static int src_components_molecules_assets_checkbox_un=0x7f080351;
  /**
   * checkboxcircle sorts after every checkbox_ name because 'c' is greater than '_'. It has only
   * three fields, 0x352 to 0x354, with no plain _disabled or _error like checkbox has.
   */
  public static int src_components_molecules_assets_checkboxcircle=0x7f080352;
  public static int src_components_molecules_assets_checkboxcircle_select_disabled=0x7f080353;
  public static int src_components_molecules_assets_checkboxcircle_select_error=0x7f080354;
  public static int src_components_molecules_assets_dropdown_dropdown_disabled=0x7f080355;
  public static int src_components_molecules_assets_dropdown_dropdown_icon=0x7f080356;
  public static int src_components_molecules_assets_dropdown_dropdown_left_disabled=0x7f080357;
  public static int src_components_molecules_assets_dropdown_dropdown_left_icon=0x7f080358;
  public static int src_components_molecules_assets_dropdown_dropdown_prom=0x7f080359;
  /**
   * radiobutton's six fields carry the same six suffixes as checkbox, in the same order. So
   * radiobutton_x minus checkbox_x is 14 for each suffix: 0x35a minus 0x34c for the bare names,
   * and 0x35f minus 0x351 for _un.
   */
  public static int src_components_molecules_assets_radiobutton=0x7f08035a;
  public static int src_components_molecules_assets_radiobutton_disabled=0x7f08035b;
  public static int src_components_molecules_assets_radiobutton_error=0x7f08035c;
  public static int src_components_molecules_assets_radiobutton_select_disabled=0x7f08035d;
  public static int src_components_molecules_assets_radiobutton_select_error=0x7f08035e;
  public static int src_components_molecules_assets_radiobutton_un=0x7f08035f;
  /**
   * singlecheck has _disabled, _error and _up but no select variants, taking 0x360 to 0x363.
   */
  public static int src_components_molecules_assets_singlecheck=0x7f080360;
  public static int src_components_molecules_assets_singlecheck_disabled=0x7f080361;
  public static int src_components_molecules_assets_singlecheck_error=0x7f080362;
  public static int src_components_molecules_assets_singlecheck_up=0x7f080363;
  public static int src_components_molecules_assets_white_up_arrow=0x7f080364;
  /**
   * With this as the only constructor, no code outside the class can create an instance. The class
   * has no instance state to set up.
   */
  private R$drawable() {}
}

/*
 * Holds integer identifiers for layouts, strings, view ids and drawables, with one static nested
 * holder class per kind, so callers write AppResources.Layout.slidemenu and similar. There is no
 * behaviour and no mutable state; every field is a static final int, set either by an inline
 * literal or in its holder's static block. The two styles differ in how other classes see them.
 * Inline constants are copied into callers when those callers are compiled. Static-block values
 * are read from the holder at run time, which first initializes that holder.
 */
package it.nbf.menu;

/**
 * Final with only static members. Each nested holder is a separate class and is initialized on its
 * own the first time it is needed, not together with the others.
 */
public final class AppResources
{
    /**
     * Layout identifiers in rising order of value. Like every field in this file they are plain
     * ints, so the compiler accepts an id from one holder wherever an id from another is expected;
     * only the number tells them apart.
     */
    public static final class Layout
    {
        /**
         * Left blank here and assigned in the static block below. That makes it a final field but
         * not a compile-time constant, so it cannot be a switch case label or an annotation value.
         * Callers read its value when they run instead of embedding it.
         */
        public static final int activity_dialog;
        /**
         * Initialized inline with a literal, so this is a constant variable. Any class that reads
         * it gets the literal copied in when that class is compiled, and a changed number here
         * does not reach such a class until it is recompiled.
         */
        public static final int headerlistdata_layout = 2131361846;
        /**
         * The notification_* layouts, from notification_action through
         * notification_template_part_time, take consecutive values with no gaps.
         */
        public static final int notification_action = 2131361869;
        public static final int notification_action_tombstone = 2131361870;
        public static final int notification_media_action = 2131361871;
        public static final int notification_media_cancel_action = 2131361872;
        public static final int notification_template_big_media = 2131361873;
        public static final int notification_template_big_media_custom = 2131361874;
        public static final int notification_template_big_media_narrow = 2131361875;
        public static final int notification_template_big_media_narrow_custom = 2131361876;
        public static final int notification_template_custom_big = 2131361877;
        public static final int notification_template_icon_group = 2131361878;
        public static final int notification_template_lines_media = 2131361879;
        public static final int notification_template_media = 2131361880;
        public static final int notification_template_media_custom = 2131361881;
        public static final int notification_template_part_chronometer = 2131361882;
        public static final int notification_template_part_time = 2131361883;
        public static final int slidemenu = 2131361903;
        public static final int slidemenu_listitem = 2131361904;

        static {
            // The only static-block assignment in Layout. It runs once, while Layout is
            // initialized, so code outside the class sees activity_dialog already set.
            activity_dialog = 2131361820;
        }
    }

    /**
     * Named String, so inside AppResources an unqualified String means this holder, not
     * java.lang.String; any text handling added in this file must write java.lang.String. Code
     * elsewhere reaches these ids as AppResources.String.
     */
    public static final class String
    {
        /**
         * Twenty entries here, this one included, are blank finals given their values in the
         * static block below; the others are inline constants.
         */
        public static final int alert_caricamentodati;
        /**
         * Values in this holder rise in declaration order, counting each static-block assignment
         * at the field it belongs to, so alert_caricamentodati still holds the smallest value.
         */
        public static final int app_name = 2131558431;
        public static final int btn_ok = 2131558440;
        /**
         * The common_* entries, from common_google_play_services_enable_button through
         * common_signin_button_text_long, take consecutive values.
         */
        public static final int common_google_play_services_enable_button = 2131558485;
        public static final int common_google_play_services_enable_text = 2131558486;
        public static final int common_google_play_services_enable_title = 2131558487;
        public static final int common_google_play_services_install_button = 2131558488;
        public static final int common_google_play_services_install_text = 2131558489;
        public static final int common_google_play_services_install_title = 2131558490;
        public static final int common_google_play_services_notification_channel_name = 2131558491;
        public static final int common_google_play_services_notification_ticker = 2131558492;
        public static final int common_google_play_services_unknown_issue = 2131558493;
        public static final int common_google_play_services_unsupported_text = 2131558494;
        public static final int common_google_play_services_update_button = 2131558495;
        public static final int common_google_play_services_update_text = 2131558496;
        public static final int common_google_play_services_update_title = 2131558497;
        public static final int common_google_play_services_updating_text = 2131558498;
        public static final int common_google_play_services_wear_update_text = 2131558499;
        public static final int common_open_on_phone = 2131558500;
        public static final int common_signin_button_text = 2131558501;
        public static final int common_signin_button_text_long = 2131558502;
        public static final int gcm_fallback_notification_channel_label = 2131558509;
        /**
         * The lbl_* labels mix inline and static-block fields. Only the inline ones are
         * compile-time constants, so a switch over label ids can use lbl_c04 as a case label but
         * not lbl_c03.
         */
        public static final int lbl_aic10 = 2131558525;
        public static final int lbl_al;
        public static final int lbl_bc02;
        public static final int lbl_c01;
        public static final int lbl_c02;
        public static final int lbl_c03;
        public static final int lbl_c04 = 2131558539;
        public static final int lbl_ca03 = 2131558541;
        public static final int lbl_cbc03;
        public static final int lbl_cc03;
        public static final int lbl_cfc03;
        /**
         * ReferenceListParser does not read this field; it looks up lbl_errhd by name through
         * getIdentifier at run time, so that lookup depends on the name, not on this number.
         */
        public static final int lbl_errhd = 2131558574;
        public static final int lbl_erroreopepushreg;
        public static final int lbl_euro = 2131558579;
        public static final int lbl_fc01;
        public static final int lbl_fc02;
        public static final int lbl_fc03;
        public static final int lbl_fc04 = 2131558585;
        public static final int lbl_lva03 = 2131558605;
        public static final int lbl_lvc03 = 2131558606;
        public static final int lbl_prefcolor;
        public static final int lbl_sc03 = 2131558658;
        public static final int lbl_sca03 = 2131558659;
        public static final int lbl_scc03 = 2131558660;
        public static final int msg_alert_exit;
        public static final int msg_alert_notifiche = 2131558701;
        public static final int status_bar_notification_info_overflow = 2131558789;
        /**
         * str_dialog_caricamento through str_richiesta take six consecutive values, and
         * str_download is the only one of them set inline.
         */
        public static final int str_dialog_caricamento;
        public static final int str_dialog_connessione;
        public static final int str_dialog_giocata;
        public static final int str_download = 2131558793;
        public static final int str_registrazione;
        public static final int str_richiesta;

        static {
            // All twenty assignments run together when String is initialized, for example on the
            // first read of a static-block field. Reading an inline constant such as app_name from
            // another class does not by itself run this block.
            alert_caricamentodati = 2131558429;
            lbl_al = 2131558526;
            lbl_bc02 = 2131558532;
            lbl_c01 = 2131558536;
            lbl_c02 = 2131558537;
            lbl_c03 = 2131558538;
            lbl_cbc03 = 2131558551;
            lbl_cc03 = 2131558552;
            lbl_cfc03 = 2131558555;
            lbl_erroreopepushreg = 2131558576;
            lbl_fc01 = 2131558582;
            lbl_fc02 = 2131558583;
            lbl_fc03 = 2131558584;
            lbl_prefcolor = 2131558638;
            msg_alert_exit = 2131558699;
            str_dialog_caricamento = 2131558790;
            str_dialog_connessione = 2131558791;
            str_dialog_giocata = 2131558792;
            str_registrazione = 2131558794;
            str_richiesta = 2131558795;
        }
    }

    /**
     * View identifiers in rising order of value; only dialog_layoutProgressBar and dialog_txtDescr
     * are set in the static block.
     */
    public static final class Id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int async = 2131230769;
        public static final int auto = 2131230770;
        public static final int blocking = 2131230782;
        public static final int bottom = 2131230785;
        public static final int cancel_action = 2131230794;
        public static final int chronometer = 2131230831;
        public static final int dark = 2131230909;
        /**
         * The four dialog_* ids take consecutive values, even though the last two are assigned
         * separately in the static block.
         */
        public static final int dialog_contentLayout = 2131230915;
        public static final int dialog_layout = 2131230916;
        public static final int dialog_layoutProgressBar;
        public static final int dialog_txtDescr;
        public static final int end = 2131230923;
        public static final int end_padder = 2131230924;
        public static final int forever = 2131230960;
        public static final int hybrid = 2131231005;
        public static final int icon = 2131231006;
        public static final int icon_group = 2131231007;
        public static final int icon_only = 2131231008;
        public static final int info = 2131231014;
        public static final int italic = 2131231026;
        public static final int left = 2131231040;
        public static final int light = 2131231041;
        public static final int line1 = 2131231042;
        public static final int line3 = 2131231043;
        public static final int media_actions = 2131231094;
        public static final int none = 2131231140;
        public static final int normal = 2131231141;
        public static final int notification_background = 2131231164;
        public static final int notification_main_column = 2131231165;
        public static final int notification_main_column_container = 2131231166;
        public static final int right = 2131231310;
        public static final int right_icon = 2131231311;
        public static final int right_side = 2131231312;
        public static final int satellite = 2131231313;
        /**
         * The slideMenuItem_* and slideMenu_* ids form one unbroken run of values, with the item
         * ids first.
         */
        public static final int slideMenuItem_arrow = 2131231340;
        public static final int slideMenuItem_icon = 2131231341;
        public static final int slideMenuItem_label = 2131231342;
        public static final int slideMenuItem_layout = 2131231343;
        public static final int slideMenu_header = 2131231344;
        public static final int slideMenu_layout = 2131231345;
        public static final int slideMenu_lblHeaderDescr = 2131231346;
        public static final int slideMenu_listView = 2131231347;
        public static final int slideMenu_logoLayout = 2131231348;
        public static final int slideMenu_mainLayout = 2131231349;
        public static final int slideMenu_overlay = 2131231350;
        public static final int standard = 2131231358;
        public static final int start = 2131231359;
        public static final int status_bar_latest_event_content = 2131231360;
        public static final int tag_transition_group = 2131231365;
        public static final int tag_unhandled_key_event_manager = 2131231366;
        public static final int tag_unhandled_key_listeners = 2131231367;
        public static final int terrain = 2131231368;
        public static final int text = 2131231369;
        public static final int text2 = 2131231370;
        public static final int time = 2131231373;
        public static final int title = 2131231375;
        public static final int top = 2131231378;
        public static final int wide = 2131231388;

        static {
            // Like the other static-block fields, these are read through Id at run time rather
            // than copied into callers. A new value here is therefore seen without recompiling the
            // classes that use them.
            dialog_layoutProgressBar = 2131230917;
            dialog_txtDescr = 2131230918;
        }
    }

    /**
     * Drawable identifiers in rising order of value. This holder has the largest static block of
     * the four.
     */
    public static final class Drawable2 {
        public static final int borderdialog_layout = 2131165271;
        public static final int common_full_open_on_phone = 2131165295;
        /**
         * From common_full_open_on_phone through
         * common_google_signin_btn_text_light_normal_background the values are consecutive.
         */
        public static final int common_google_signin_btn_icon_dark = 2131165296;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165297;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165298;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165299;
        public static final int common_google_signin_btn_icon_disabled = 2131165300;
        public static final int common_google_signin_btn_icon_light = 2131165301;
        public static final int common_google_signin_btn_icon_light_focused = 2131165302;
        public static final int common_google_signin_btn_icon_light_normal = 2131165303;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165304;
        public static final int common_google_signin_btn_text_dark = 2131165305;
        public static final int common_google_signin_btn_text_dark_focused = 2131165306;
        public static final int common_google_signin_btn_text_dark_normal = 2131165307;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165308;
        public static final int common_google_signin_btn_text_disabled = 2131165309;
        public static final int common_google_signin_btn_text_light = 2131165310;
        public static final int common_google_signin_btn_text_light_focused = 2131165311;
        public static final int common_google_signin_btn_text_light_normal = 2131165312;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165313;
        /**
         * Each digit_* symbol comes as three fields on consecutive values: the plain one set in
         * the static block, then _bgwhite and _white set inline. Every symbol from digit_0 to
         * digit_point follows this layout, so the plain variants cannot be switch case labels
         * while their two siblings can.
         */
        public static final int digit_0;
        public static final int digit_0_bgwhite = 2131165318;
        public static final int digit_0_white = 2131165319;
        public static final int digit_1;
        public static final int digit_1_bgwhite = 2131165321;
        public static final int digit_1_white = 2131165322;
        public static final int digit_2;
        public static final int digit_2_bgwhite = 2131165324;
        public static final int digit_2_white = 2131165325;
        public static final int digit_3;
        public static final int digit_3_bgwhite = 2131165327;
        public static final int digit_3_white = 2131165328;
        public static final int digit_4;
        public static final int digit_4_bgwhite = 2131165330;
        public static final int digit_4_white = 2131165331;
        public static final int digit_5;
        public static final int digit_5_bgwhite = 2131165333;
        public static final int digit_5_white = 2131165334;
        public static final int digit_6;
        public static final int digit_6_bgwhite = 2131165336;
        public static final int digit_6_white = 2131165337;
        public static final int digit_7;
        public static final int digit_7_bgwhite = 2131165339;
        public static final int digit_7_white = 2131165340;
        public static final int digit_8;
        public static final int digit_8_bgwhite = 2131165342;
        public static final int digit_8_white = 2131165343;
        public static final int digit_9;
        public static final int digit_9_bgwhite = 2131165345;
        public static final int digit_9_white = 2131165346;
        public static final int digit_comma;
        public static final int digit_comma_bgwhite = 2131165348;
        public static final int digit_comma_white = 2131165349;
        public static final int digit_euro;
        public static final int digit_euro_bgwhite = 2131165351;
        public static final int digit_euro_white = 2131165352;
        public static final int digit_minussign;
        public static final int digit_minussign_bgwhite = 2131165354;
        public static final int digit_minussign_white = 2131165355;
        public static final int digit_plussign;
        public static final int digit_plussign_bgwhite = 2131165357;
        public static final int digit_plussign_white = 2131165358;
        public static final int digit_point;
        public static final int digit_point_bgwhite = 2131165360;
        public static final int digit_point_white = 2131165361;
        public static final int fidelityapp_group;
        public static final int googleg_disabled_color_18 = 2131165363;
        public static final int googleg_standard_color_18 = 2131165364;
        /**
         * ic_menu is set inline, while every ic_menu_* entry after it is a blank final assigned in
         * the static block. Their values continue without gaps from ic_menu_card through
         * ic_menu_url.
         */
        public static final int ic_menu = 2131165381;
        public static final int ic_menu_card;
        public static final int ic_menu_catalog;
        public static final int ic_menu_contatti;
        public static final int ic_menu_convertiup;
        public static final int ic_menu_couponlist;
        public static final int ic_menu_game;
        public static final int ic_menu_home;
        public static final int ic_menu_impostazioni;
        public static final int ic_menu_info;
        public static final int ic_menu_invitaamico;
        public static final int ic_menu_map;
        public static final int ic_menu_mappers;
        public static final int ic_menu_movlist;
        public static final int ic_menu_movreg;
        public static final int ic_menu_newslist;
        public static final int ic_menu_pdv;
        public static final int ic_menu_pdvlist;
        public static final int ic_menu_pdvlistpers;
        public static final int ic_menu_pdvpers;
        public static final int ic_menu_pers01;
        public static final int ic_menu_preferiti;
        public static final int ic_menu_premiolist;
        public static final int ic_menu_profilo;
        public static final int ic_menu_ranklist;
        public static final int ic_menu_referenzelist;
        public static final int ic_menu_rvccredits;
        public static final int ic_menu_trasferiscisaldo;
        public static final int ic_menu_url;
        /**
         * The trailing notification_* drawables, from notification_action_background through
         * notify_panel_notification_icon_bg, take consecutive values.
         */
        public static final int list_item_arrow = 2131165419;
        public static final int logo_menu = 2131165423;
        public static final int notification_action_background = 2131165433;
        public static final int notification_bg = 2131165434;
        public static final int notification_bg_low = 2131165435;
        public static final int notification_bg_low_normal = 2131165436;
        public static final int notification_bg_low_pressed = 2131165437;
        public static final int notification_bg_normal = 2131165438;
        public static final int notification_bg_normal_pressed = 2131165439;
        public static final int notification_icon_background = 2131165440;
        public static final int notification_template_icon_bg = 2131165441;
        public static final int notification_template_icon_low_bg = 2131165442;
        public static final int notification_tile_bg = 2131165443;
        public static final int notify_panel_notification_icon_bg = 2131165444;

        static {
            // Forty-four assignments run in the listed order when Drawable2 is initialized. None
            // depends on another, so their order does not change the result.
            digit_0 = 2131165317;
            digit_1 = 2131165320;
            digit_2 = 2131165323;
            digit_3 = 2131165326;
            digit_4 = 2131165329;
            digit_5 = 2131165332;
            digit_6 = 2131165335;
            digit_7 = 2131165338;
            digit_8 = 2131165341;
            digit_9 = 2131165344;
            digit_comma = 2131165347;
            digit_euro = 2131165350;
            digit_minussign = 2131165353;
            digit_plussign = 2131165356;
            digit_point = 2131165359;
            fidelityapp_group = 2131165362;
            ic_menu_card = 2131165382;
            ic_menu_catalog = 2131165383;
            ic_menu_contatti = 2131165384;
            ic_menu_convertiup = 2131165385;
            ic_menu_couponlist = 2131165386;
            ic_menu_game = 2131165387;
            ic_menu_home = 2131165388;
            ic_menu_impostazioni = 2131165389;
            ic_menu_info = 2131165390;
            ic_menu_invitaamico = 2131165391;
            ic_menu_map = 2131165392;
            ic_menu_mappers = 2131165393;
            ic_menu_movlist = 2131165394;
            ic_menu_movreg = 2131165395;
            ic_menu_newslist = 2131165396;
            ic_menu_pdv = 2131165397;
            ic_menu_pdvlist = 2131165398;
            ic_menu_pdvlistpers = 2131165399;
            ic_menu_pdvpers = 2131165400;
            ic_menu_pers01 = 2131165401;
            ic_menu_preferiti = 2131165402;
            ic_menu_premiolist = 2131165403;
            ic_menu_profilo = 2131165404;
            ic_menu_ranklist = 2131165405;
            ic_menu_referenzelist = 2131165406;
            ic_menu_rvccredits = 2131165407;
            ic_menu_trasferiscisaldo = 2131165408;
            ic_menu_url = 2131165409;
        }
    }
}

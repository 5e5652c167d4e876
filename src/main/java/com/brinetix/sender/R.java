package com.brinetix.sender;

public final class R {
    public static final class Anim {
        public static int slide_in_left = 2130772000;
        public static int slide_in_right = 2130772001;
        public static int slide_out_left = 2130772002;
        public static int slide_out_right = 2130772003;
    }

    public static final class Array {
        public static int dimens_video_spinner = 2130903040;
        public static int proportion_video_spinner = 2130903041;
    }

    public static final class Attr {
        public static int cardBackgroundColor = 2130968707;
        public static int cardCornerRadius = 2130968708;
        public static int cardElevation = 2130968709;
        public static int cardMaxElevation = 2130968711;
        public static int cardPreventCornerOverlap = 2130968712;
        public static int cardUseCompatPadding = 2130968713;
        public static int contentPadding = 2130968847;
        public static int contentPaddingBottom = 2130968848;
        public static int contentPaddingLeft = 2130968850;
        public static int contentPaddingRight = 2130968851;
        public static int contentPaddingTop = 2130968853;
        public static int icl_divideWidth = 2130969056;
        public static int icl_focusBackground = 2130969057;
        public static int icl_height = 2130969058;
        public static int icl_number = 2130969059;
        public static int icl_showMode = 2130969060;
        public static int icl_textColor = 2130969061;
        public static int icl_textSize = 2130969062;
        public static int icl_unFocusBackground = 2130969063;
        public static int icl_width = 2130969064;
        public static int metaButtonBarButtonStyle = 2130969290;
        public static int metaButtonBarStyle = 2130969291;
    }

    public static final class Color {
        public static int colorAccent = 2131099699;
        public static int colorPopWindow_Test = 2131099700;
        public static int colorPrimary = 2131099701;
        public static int colorPrimaryDark = 2131099702;
        public static int head_color = 2131099750;
        public static int input_text_color = 2131099754;
        public static int main_back_color = 2131100070;
        public static int main_gray_color1 = 2131100071;
        public static int main_gray_color2 = 2131100072;
        public static int main_red_color1 = 2131100073;
        public static int main_red_color2 = 2131100074;
        public static int main_red_color3 = 2131100075;
    }

    public static final class Dimen {
        public static int about_item_height = 2131165265;
        public static int about_item_hpadding = 2131165266;
        public static int about_text_textsize = 2131165267;
        public static int btn_show_itr_padding = 2131165270;
        public static int device_height = 2131165335;
        public static int device_ip_textsize = 2131165336;
        public static int device_ip_textsize0 = 2131165337;
        public static int device_widht = 2131165338;
        public static int main_item_margin = 2131165521;
        public static int main_padding_left = 2131165522;
        public static int main_padding_right = 2131165523;
        public static int main_recent_level_padding = 2131165524;
        public static int status_bar_height = 2131165776;
    }

    public static final class Drawable {
        public static int animation_list = 2131230805;
        public static int bg_edittext_focused = 2131230811;
        public static int btn_app_camera_selector = 2131230812;
        public static int btn_app_hide_selector = 2131230813;
        public static int btn_full_view_selector = 2131230818;
        public static int btn_media_selector = 2131230819;
        public static int btn_selector = 2131230824;
        public static int btn_stop_show_selector = 2131230825;
        public static int btn_tv_mirror_selector = 2131230826;
        public static int home_btn_bg = 2131230833;
        public static int ic_back = 2131230834;
        public static int ico_scanner = 2131230854;
    }

    public static final class Id {
        public static int bn_recetn = 2131296357;
        public static int bn_scan_id = 2131296358;
        public static int bn_setting_id = 2131296359;
        public static int bt_mirroring = 2131296365;
        public static int btn_gridview = 2131296367;
        public static int btn_img = 2131296368;
        public static int btn_text = 2131296369;
        public static int discview = 2131296439;
        public static int et_setting_printer_edit_info_ip = 2131296465;
        public static int fab_scanner = 2131296469;
        public static int icon_id = 2131296511;
        public static int id_content = 2131296512;
        public static int ip_address = 2131296526;
        public static int ip_string_id = 2131296527;
        public static int iv_ip_enter = 2131296539;
        public static int iv_tv_mirror = 2131296540;
        public static int jcameraview = 2131296541;
        public static int ll_device_info = 2131296558;
        public static int ll_device_txt = 2131296559;
        public static int ll_image = 2131296560;
        public static int main_bar_id = 2131296568;
        public static int main_display_list = 2131296569;
        public static int name_string_id = 2131296636;
        public static int normal = 2131296650;
        public static int password = 2131296669;
        public static int statusbarutil_fake_status_bar_view = 2131296796;
        public static int statusbarutil_translucent_view = 2131296797;
        public static int tv_friend_title = 2131296858;
        public static int tv_friend_title3 = 2131296859;
        public static int tv_recent = 2131296861;
        public static int tv_recentip = 2131296862;
        public static int tv_version_text = 2131296866;
        public static int tv_version_title = 2131296867;
    }

    public static final class Layout {
        public static int activity_about_us = 2131492892;
        public static int activity_camera = 2131492893;
        public static int activity_device_view = 2131492894;
        public static int activity_show_view = 2131492896;
        public static int btn_gridview_item = 2131492900;
        public static int device_item = 2131492918;
        public static int head_layout = 2131492925;
        public static int ip_view = 2131492926;
    }

    public static final class Mipmap {
        public static int home_bg_checked = 2131623939;
        public static int home_bg_normal = 2131623940;
        public static int ic_btn_app_camera_n = 2131623948;
        public static int ic_btn_app_camera_p = 2131623949;
        public static int ic_btn_app_hide_n = 2131623950;
        public static int ic_btn_app_hide_p = 2131623951;
        public static int ic_btn_fullview_n = 2131623952;
        public static int ic_btn_fullview_p = 2131623953;
        public static int ic_btn_media_n = 2131623954;
        public static int ic_btn_media_p = 2131623955;
        public static int ic_btn_stopshow_n = 2131623956;
        public static int ic_btn_stopshow_p = 2131623957;
        public static int ic_btn_tv_mirror_n = 2131623958;
        public static int ic_btn_tv_mirror_p = 2131623959;
        public static int ic_device = 2131623962;
        public static int ic_locked = 2131623969;
        public static int ic_logo = 2131623970;
        public static int ic_menu_seting_n = 2131623971;
        public static int ic_menu_seting_p = 2131623972;
        public static int ic_menu_setting = 2131623973;
        public static int icon_video = 2131623980;
        public static int ip_enter = 2131623981;
        public static int loading1 = 2131623982;
        public static int loading2 = 2131623983;
        public static int loading3 = 2131623984;
        public static int loading4 = 2131623985;
        public static int loading5 = 2131623986;
        public static int loading6 = 2131623987;
        public static int loading7 = 2131623988;
        public static int loading8 = 2131623989;
        public static int tv_mirror = 2131624009;
    }

    public static final class Strings {
        public static int Eshow_is_running = 2131820544;
        public static int about_us_text_title = 2131820572;
        public static int about_us_title = 2131820573;
        public static int app_exit_text_title = 2131820575;
        public static int app_name = 2131820576;
        public static int app_version_text_title = 2131820577;
        public static int app_version_update = 2131820578;
        public static int autoscan_text_title = 2131820580;
        public static int btn_app_hide_text_title = 2131820583;
        public static int btn_camera_text_title = 2131820584;
        public static int btn_exit_text_title = 2131820585;
        public static int btn_media_text_title = 2131820586;
        public static int btn_singleview_text_title = 2131820587;
        public static int btn_tvmirror_text_title = 2131820588;
        public static int camera_caputre_and_record = 2131820589;
        public static int cancel = 2131820590;
        public static int cancel_title = 2131820591;
        public static int choice_proportion = 2131820596;
        public static int choice_resolution = 2131820597;
        public static int complete = 2131820599;
        public static int conn_overflow = 2131820600;
        public static int connect_net = 2131820601;
        public static int connect_wifi = 2131820602;
        public static int connection_is_broken = 2131820604;
        public static int ensure = 2131820605;
        public static int enter_ip_address = 2131820606;
        public static int exit = 2131820608;
        public static int get_verfication_code = 2131820612;
        public static int ip_match_null = 2131820615;
        public static int ip_match_rule = 2131820616;
        public static int open = 2131820699;
        public static int open_camera_permission = 2131820700;
        public static int open_permission = 2131820701;
        public static int open_wifi = 2131820702;
        public static int open_window_permission = 2131820703;
        public static int open_window_permissions = 2131820704;
        public static int open_window_wifi_configure = 2131820705;
        public static int permission_content = 2131820711;
        public static int please = 2131820724;
        public static int record_video_too_short = 2131820725;
        public static int set_audio_permission = 2131820730;
        public static int title_music_file = 2131820733;
        public static int title_video_file = 2131820734;
        public static int tv_mirror_max_conn_limited = 2131820735;
        public static int tv_mirror_network_err = 2131820736;
        public static int tv_mirror_pincode_err = 2131820737;
        public static int tv_mirror_select_hint = 2131820738;
        public static int tv_mirror_timeout = 2131820739;
        public static int tvc_bnt_ok = 2131820740;
        public static int tvc_device_list = 2131820741;
        public static int tvc_exit_ntfy = 2131820742;
        public static int tvc_file_info_loading = 2131820743;
        public static int tvc_file_no_permission = 2131820744;
        public static int tvc_file_too_larger = 2131820745;
        public static int tvc_file_uploading = 2131820746;
        public static int tvc_pin_code_0 = 2131820747;
        public static int tvc_pin_code_1 = 2131820748;
        public static int tvc_pin_code_2 = 2131820749;
        public static int tvc_pin_code_3 = 2131820750;
        public static int tvc_pin_code_4 = 2131820751;
        public static int tvc_pin_code_5 = 2131820752;
        public static int tvc_pin_code_6 = 2131820753;
        public static int tvc_pin_code_7 = 2131820754;
        public static int tvc_pin_code_8 = 2131820755;
        public static int tvc_pin_code_9 = 2131820756;
        public static int tvc_pin_code_confirm = 2131820757;
        public static int tvc_pin_code_hint_text = 2131820758;
        public static int tvc_save_shot = 2131820759;
        public static int tvc_searching = 2131820760;
        public static int tvc_switch_off = 2131820761;
        public static int tvc_switch_on = 2131820762;
        public static int viewdimens_text_title = 2131820763;
        public static int viewproportion_text_title = 2131820764;
        public static int wifi_change = 2131820765;
        public static int wifi_configure_content = 2131820766;
        public static int wifistatus_text_title = 2131820768;
    }

    public static final class Style {
        public static int AnimationActivity = 2131886091;
        public static int AppBaseTheme = 2131886092;
        public static int AppTheme = 2131886093;
        public static int ButtonBar = 2131886362;
        public static int FullScreenDialogTheme = 2131886368;
        public static int popMenu_style = 2131887124;
    }

    public static final class Styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
        public static int[] ButtonBarContainerTheme = {2130969290, 2130969291};
        public static int[] CardView = {16843071, 16843072, 2130968707, 2130968708, 2130968709, 2130968711, 2130968712, 2130968713, 2130968847, 2130968848, 2130968850, 2130968851, 2130968853};
        public static int InputCodeLayout_android_gravity = 0;
        public static int InputCodeLayout_icl_divideWidth = 1;
        public static int InputCodeLayout_icl_focusBackground = 2;
        public static int InputCodeLayout_icl_height = 3;
        public static int InputCodeLayout_icl_number = 4;
        public static int InputCodeLayout_icl_showMode = 5;
        public static int InputCodeLayout_icl_textColor = 6;
        public static int InputCodeLayout_icl_textSize = 7;
        public static int InputCodeLayout_icl_unFocusBackground = 8;
        public static int InputCodeLayout_icl_width = 9;
        public static int[] InputCodeLayout = {16842927, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064};
    }
}

/*
 * Holds the integer handles the app uses to refer to its resources, with one nested holder class
 * per kind: attributes, view ids, layouts, drawables, mipmaps, strings, styles, colors, dimensions
 * and styleable attribute sets. The nested classes carry only public static int fields, and
 * Styleable also has int arrays; there are no methods, so code reads the values directly, as
 * settingActivity does with Id and Layout. Styleable ties back to Attr: its arrays list the same
 * numbers as the Attr fields, and its index constants give each attribute's position within those
 * arrays. The fields are not final, so they are not compile-time constants and cannot serve as
 * switch case labels.
 */
package com.brinetix.sender.component;

/**
 * Only nested classes are declared here, so every lookup goes through a qualified path such as
 * AppResources.Id.return_button.
 */
public final class AppResources {
    /**
     * Attribute handles for the card, input-code, pin-code and button-bar sets. The Styleable
     * arrays below repeat these numbers as literals instead of referring to these fields, so
     * changing a value here leaves those arrays unchanged, and both places must be edited
     * together.
     */
    public static final class Attr {
        /**
         * These six card attributes and the five contentPadding ones fill positions 2 to 12 of
         * Styleable.CardView, in this same order.
         */
        public static int cardBackgroundColor = 2130968707;
        public static int cardCornerRadius = 2130968708;
        public static int cardElevation = 2130968709;
        public static int cardMaxElevation = 2130968711;
        public static int cardPreventCornerOverlap = 2130968712;
        public static int cardUseCompatPadding = 2130968713;
        /**
         * contentPadding is at Styleable.CardView index 8, and its Bottom, Left, Right and Top
         * forms are at 9 to 12. Their values are not consecutive, so match each one by value
         * rather than by counting upward.
         */
        public static int contentPadding = 2130968847;
        public static int contentPaddingBottom = 2130968848;
        public static int contentPaddingLeft = 2130968850;
        public static int contentPaddingRight = 2130968851;
        public static int contentPaddingTop = 2130968853;
        /**
         * The icl_ attributes have consecutive values in alphabetical order and occupy positions 1
         * to 9 of Styleable.InputCodeLayout, with android.R.attr.gravity at position 0.
         */
        public static int icl_divideWidth = 2130969056;
        public static int icl_focusBackground = 2130969057;
        public static int icl_height = 2130969058;
        public static int icl_number = 2130969059;
        public static int icl_showMode = 2130969060;
        public static int icl_textColor = 2130969061;
        public static int icl_textSize = 2130969062;
        public static int icl_unFocusBackground = 2130969063;
        public static int icl_width = 2130969064;
        /**
         * These two values make up Styleable.ButtonBarContainerTheme, at indices 0 and 1.
         */
        public static int metaButtonBarButtonStyle = 2130969290;
        public static int metaButtonBarStyle = 2130969291;
        /**
         * The pcl_ attributes mirror the icl_ set name for name and fill positions 1 to 9 of
         * Styleable.PinCodeLayout. For example, pcl_number is 2130969375, which is the entry at
         * PinCodeLayout_pcl_number, index 4.
         */
        public static int pcl_divideWidth = 2130969372;
        public static int pcl_focusBackground = 2130969373;
        public static int pcl_height = 2130969374;
        public static int pcl_number = 2130969375;
        public static int pcl_showMode = 2130969376;
        public static int pcl_textColor = 2130969377;
        public static int pcl_textSize = 2130969378;
        public static int pcl_unFocusBackground = 2130969379;
        public static int pcl_width = 2130969380;
    }

    /**
     * View id handles passed to findViewById. settingActivity looks up three radio groups, their
     * eight buttons and return_button from this class, then compares the result of
     * RadioGroup.getCheckedRadioButtonId() against them. Two buttons in one group with the same
     * value would therefore look identical to those listeners.
     */
    public static final class Id {
        public static int audio_list = 2131296345;
        public static int music_duration = 2131296632;
        public static int music_title = 2131296634;
        public static int descriptionTextView = 2131296425;
        public static int albumImage = 2131296332;
        public static int music_Artist = 2131296631;
        public static int RelativeLayout1 = 2131296265;
        public static int music_play_view = 2131296633;
        public static int video_grid = 2131296893;
        public static int thumbnail = 2131296838;
        public static int linearlayout_row = 2131296554;
        public static int video_play_view = 2131296894;
        public static int pager = 2131296663;
        /**
         * The four f-level buttons have consecutive values, from radio_f_level_0 = 2131296702 to
         * radio_f_level_3 = 2131296705, and their group radio_f_level sits just before them at
         * 2131296701. settingActivity still maps each button to a level explicitly rather than
         * subtracting.
         */
        public static int radio_f_level_2 = 2131296704;
        public static int radio_video_file = 2131296713;
        public static int radio_f_level_0 = 2131296702;
        public static int radio_settings_enable_hw_acc = 2131296707;
        public static int password = 2131296669;
        public static int setting_proportion = 2131296760;
        public static int one_bit_view = 2131296658;
        public static int quit_app_id = 2131296699;
        /**
         * The digit keys pin_code_0 to pin_code_9 run consecutively from 2131296676 to 2131296685,
         * and pin_code_backspace, pin_code_ok and pin_code_value follow at 2131296686 to
         * 2131296688. The fields are declared out of that order, so scan by value, not by position
         * in the file.
         */
        public static int pin_code_6 = 2131296682;
        public static int pin_code_2 = 2131296678;
        public static int fullscreen_content_controls = 2131296484;
        public static int rootLayout = 2131296729;
        public static int pin_code_5 = 2131296681;
        public static int pin_code_0 = 2131296676;
        public static int pin_code_9 = 2131296685;
        public static int radio_settings_hw_acc_disabled = 2131296708;
        public static int inputCodeLayout = 2131296523;
        public static int radio_f_level_3 = 2131296705;
        public static int pin_code_4 = 2131296680;
        public static int pin_code_8 = 2131296684;
        public static int return_button = 2131296718;
        public static int headerTotalLayout = 2131296496;
        public static int radio_settings_hw_acc_enabled = 2131296709;
        public static int pin_code_1 = 2131296677;
        public static int smartisanView = 2131296771;
        public static int radio_f_level = 2131296701;
        public static int pin_code_3 = 2131296679;
        public static int ml_item_subtitle_ex = 2131296597;
        public static int ll_settings_f_level = 2131296564;
        public static int pin_code_7 = 2131296683;
        public static int ll_settings_title = 2131296567;
        public static int radio_settings_prop_scale = 2131296712;
        public static int radio_f_level_1 = 2131296703;
        public static int ml_item_title = 2131296598;
        public static int headerMidLayout = 2131296495;
        public static int about_us_id = 2131296273;
        public static int preview_view = 2131296695;
        public static int viewfinder_view = 2131296904;
        public static int ml_item_subtitle = 2131296596;
        public static int fl_zxing_container = 2131296477;
        public static int pin_code_ok = 2131296687;
        public static int ll_settings_prop_scale = 2131296566;
        public static int radio_settings_prop_auto = 2131296711;
        public static int pin_code_value = 2131296688;
        public static int radio_settings_prop_always = 2131296710;
        public static int ll_settings_hw_acc = 2131296565;
        public static int pin_code_backspace = 2131296686;
        public static int setting_clarity = 2131296759;
        public static int normal = 2131296650;
        public static int layout_item = 2131296547;
        public static int radio_music_file = 2131296706;
    }

    /**
     * Layout handles for setContentView or inflation. settingActivity inflates activity_setting,
     * and every id its initViews looks up in Id must exist in that layout; otherwise findViewById
     * returns null and the first call on the result throws.
     */
    public static final class Layout {
        public static int activity_setting = 2131492895;
        public static int fragment_pager = 2131492922;
        public static int fragment_video_file = 2131492923;
        public static int xqrcode_activity_capture = 2131493026;
        public static int dialog_input_pin_code = 2131492919;
        public static int refreshablelayout_header = 2131492992;
        public static int pop_point_view = 2131492991;
        public static int activity_vlc_audio = 2131492897;
        public static int activity_vlc_video = 2131492898;
        public static int window_popup = 2131493025;
        public static int xqrcode_fragment_capture = 2131493027;
        public static int fragment_audio_file_item = 2131492921;
        public static int authentication_check_code = 2131492899;
        public static int fragment_audio_file = 2131492920;
        public static int fragment_video_file_item = 2131492924;

    }

    /**
     * Drawable handles. None of these names also appears in Mipmap, so each of these images has
     * its handle only here.
     */
    public static final class Drawable {
        public static int edit_background = 2131230832;
        public static int toast_corner = 2131230904;
        public static int bg_edit_un_focus = 2131230810;
        public static int bg_edit_focus = 2131230809;
        public static int ic_backspace_black_24dp = 2131230835;
        public static int bg_device_list = 2131230808;
    }

    /**
     * Mipmap image handles. Several names come in suffix sets, such as nowplaying_play_d, _n and
     * _p or tool_repeat_all_d, _n and _p. Within a set the values are consecutive in d, n, p
     * order, but each variant is a separate handle that code must pick by field.
     */
    public static final class Mipmap {
        public static int tool_repeat_all_n = 2131624005;
        public static int ic_lock = 2131623968;
        public static int default_music_album = 2131623936;
        public static int ic_needle = 2131623974;
        public static int nowplaying_pause_n = 2131623994;
        public static int nowplaying_prev_n = 2131624000;
        public static int nowplaying_prev_p = 2131624001;
        public static int ic_pause_pressed_w = 2131623976;
        public static int ic_seekbar_thumb = 2131623979;
        public static int nowplaying_play_n = 2131623997;
        public static int nowplaying_next_p = 2131623992;
        public static int ic_backward_pressed_w = 2131623946;
        public static int nowplaying_pause_p = 2131623995;
        public static int ic_forward_normal_w = 2131623965;
        public static int ic_blackground = 2131623947;
        public static int ic_pause_normal_w = 2131623975;
        public static int nowplaying_play_d = 2131623996;
        public static int nowplaying_pause_d = 2131623993;
        public static int nowplaying_prev_d = 2131623999;
        public static int ic_line = 2131623967;
        public static int ic_forward_pressed_w = 2131623966;
        public static int ic_play_normal_w = 2131623977;
        public static int home_bg_checked = 2131623939;
        public static int tool_repeat_current_p = 2131624008;
        public static int home_bg_normal = 2131623940;
        public static int ic_disc_blackground = 2131623964;
        public static int nowplaying_play_p = 2131623998;
        public static int ic_audio_play = 2131623944;
        public static int ic_crop_circle_normal = 2131623960;
        public static int tool_repeat_all_p = 2131624006;
        public static int default_thumbnail = 2131623937;
        public static int seekbar_thumb_pressed = 2131624003;
        public static int ic_audio_last = 2131623941;
        public static int ic_audio_next = 2131623942;
        public static int error_thumbnail = 2131623938;
        public static int ic_disc = 2131623963;
        public static int tool_repeat_all_d = 2131624004;
        public static int nowplaying_next_d = 2131623990;
        public static int nowplaying_next_n = 2131623991;
        public static int ic_audio_pause = 2131623943;
        public static int ic_backward_normal_w = 2131623945;
        public static int seekbar_thumb_normal = 2131624002;
        public static int ic_crop_circle_pressed = 2131623961;
        public static int tool_repeat_current_n = 2131624007;
        public static int ic_play_pressed_w = 2131623978;
    }

    /**
     * String handles for text lookups. pin_code_0 to pin_code_9 run from 2131820712 to 2131820721
     * in digit order, followed by pin_code_confirm at 2131820722 and pin_code_hint_text at
     * 2131820723.
     */
    public static final class Strings {
        public static int pin_code_3 = 2131820715;
        public static int pin_code_6 = 2131820718;
        public static int refreshable_layout_info_dscr = 2131820726;
        public static int connecting = 2131820603;
        public static int exit = 2131820608;
        public static int pin_code_8 = 2131820720;
        public static int pin_code_5 = 2131820717;
        public static int complete = 2131820599;
        public static int refreshable_layout_info_freshing = 2131820727;
        public static int pin_code_0 = 2131820712;
        public static int title_activity_setting = 2131820732;
        public static int about_us_title = 2131820573;
        public static int pin_code_4 = 2131820716;
        public static int app_exit_text_title = 2131820575;
        public static int pin_code_7 = 2131820719;
        public static int viewproportion_text_title = 2131820764;
        public static int wifi_opening = 2131820767;
        public static int pin_code_9 = 2131820721;
        public static int pin_code_1 = 2131820713;
        public static int refreshable_layout_info_ready = 2131820728;
        public static int get_verfication_code = 2131820612;
        public static int viewdimens_text_title = 2131820763;
        public static int pin_code_hint_text = 2131820723;
        public static int pin_code_2 = 2131820714;
        public static int pin_code_confirm = 2131820722;
    }

    /**
     * Theme and style handles, for calls that take a style resource id, such as setTheme.
     */
    public static final class Style {
        public static int AppTheme = 2131886093;
        public static int FullScreenDialogTheme = 2131886368;
        public static int FullscreenActionBarStyle = 2131886369;
        public static int FullscreenTheme = 2131886370;
    }

    /**
     * Color handles. Each int is an id that resolves to a color only through a Context or
     * Resources lookup; used directly as a color value, it gives an unrelated color.
     */
    public static final class Color
    {
        public static int main_gray_color1 = 2131100071;
        public static int main_gray_color2 = 2131100072;
        public static int main_red_color1 = 2131100073;
        public static int main_red_color2 = 2131100074;
        public static int main_red_color3 = 2131100075;
        public static int tab_normal = 2131100255;
        public static int tab_check = 2131100254;
        public static int input_text_color = 2131099754;
        public static int head_color = 2131099750;
        public static int main_back_color = 2131100070;
        public static int white = 2131100277;
        public static int black_overlay = 2131099683;
        public static int colorPrimary = 2131099701;
        public static int colorAccent = 2131099699;
        public static int colorPrimaryDark = 2131099702;
        public static int colorPopWindow_Test = 2131099700;
    }

    /**
     * Dimension handles. As with Color, each int is an id to resolve through Resources, not a size
     * in pixels.
     */
    public static final class Dimen
    {
        public static int pin_code_button_padding = 2131165772;
        public static int color_grid_item_size = 2131165277;
        public static int tools_width = 2131165794;
        public static int dialog_title_margin = 2131165347;
        public static int about_item_hpadding = 2131165266;
        public static int dialog_height = 2131165345;
        public static int dialog_title_text_size = 2131165348;
        public static int color_grid_extra_padding = 2131165276;
        public static int dialog_content_padding = 2131165341;
        public static int dialog_refresh_width = 2131165346;
        public static int pin_code_button_text_size = 2131165773;
        public static int color_grid_circle_size = 2131165275;
        public static int dialog_width = 2131165349;
        public static int dialog_content_text_size = 2131165344;
        public static int pin_code_result_padding = 2131165775;
        public static int dialog_content_small_text_size = 2131165343;
        public static int dialog_content_small_margin = 2131165342;
        public static int dialog_content_margin = 2131165340;
        public static int dialog_button_width = 2131165339;
        public static int pin_code_footer_size = 2131165774;
        public static int status_bar_height = 2131165776;
    }

    /**
     * Attribute sets for reading custom view attributes. Each int array lists the attributes a
     * view reads, and each Name_attr constant is that attribute's position in its array, the shape
     * used by obtainStyledAttributes and TypedArray getters. An index that stops matching its
     * array position makes a view read another attribute's value.
     */
    public static final class Styleable
    {
        /**
         * The two entries repeat Attr.metaButtonBarButtonStyle and Attr.metaButtonBarStyle, in
         * that order.
         */
        public static int[] ButtonBarContainerTheme = new int[]{2130969290, 2130969291};
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0x00000000;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 0x00000001;
        /**
         * The framework attributes minWidth and minHeight come first, followed by the eleven card
         * and contentPadding attributes. For example, CardView_contentPaddingLeft is 0x0000000a,
         * which is 10, and CardView[10] is 2130968850, the value of Attr.contentPaddingLeft.
         */
        public static int[] CardView = new int[]{android.R.attr.minWidth, android.R.attr.minHeight, 2130968707, 2130968708, 2130968709, 2130968711, 2130968712, 2130968713, 2130968847, 2130968848, 2130968850, 2130968851, 2130968853};
        /**
         * minHeight is declared before minWidth here, but its index is 1 because the array lists
         * minWidth first. The index follows array position, not declaration order.
         */
        public static int CardView_android_minHeight = 0x00000001;
        public static int CardView_android_minWidth = 0x00000000;
        public static int CardView_cardBackgroundColor = 0x00000002;
        public static int CardView_cardCornerRadius = 0x00000003;
        public static int CardView_cardElevation = 0x00000004;
        public static int CardView_cardMaxElevation = 0x00000005;
        public static int CardView_cardPreventCornerOverlap = 0x00000006;
        public static int CardView_cardUseCompatPadding = 0x00000007;
        public static int CardView_contentPadding = 0x00000008;
        public static int CardView_contentPaddingBottom = 0x00000009;
        public static int CardView_contentPaddingLeft = 0x0000000a;
        public static int CardView_contentPaddingRight = 0x0000000b;
        public static int CardView_contentPaddingTop = 0x0000000c;
        /**
         * android.R.attr.gravity is at index 0, followed by the nine icl_ values in Attr order.
         * For example, InputCodeLayout_icl_textSize = 7 picks 2130969062, which is
         * Attr.icl_textSize.
         */
        public static int[] InputCodeLayout = new int[]{android.R.attr.gravity, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064};
        public static int InputCodeLayout_android_gravity = 0x00000000;
        public static int InputCodeLayout_icl_divideWidth = 0x00000001;
        public static int InputCodeLayout_icl_focusBackground = 0x00000002;
        public static int InputCodeLayout_icl_height = 0x00000003;
        public static int InputCodeLayout_icl_number = 0x00000004;
        public static int InputCodeLayout_icl_showMode = 0x00000005;
        public static int InputCodeLayout_icl_textColor = 0x00000006;
        public static int InputCodeLayout_icl_textSize = 0x00000007;
        public static int InputCodeLayout_icl_unFocusBackground = 0x00000008;
        public static int InputCodeLayout_icl_width = 0x00000009;
        /**
         * Laid out like InputCodeLayout, with gravity at 0 and the nine pcl_ values at 1 to 9, so
         * both index sets hold the same numbers. For example, PinCodeLayout_pcl_width is 9 and
         * reads 2130969380, which is Attr.pcl_width.
         */
        public static int[] PinCodeLayout = new int[]{android.R.attr.gravity, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380};
        public static int PinCodeLayout_android_gravity = 0x00000000;
        public static int PinCodeLayout_pcl_divideWidth = 0x00000001;
        public static int PinCodeLayout_pcl_focusBackground = 0x00000002;
        public static int PinCodeLayout_pcl_height = 0x00000003;
        public static int PinCodeLayout_pcl_number = 0x00000004;
        public static int PinCodeLayout_pcl_showMode = 0x00000005;
        public static int PinCodeLayout_pcl_textColor = 0x00000006;
        public static int PinCodeLayout_pcl_textSize = 0x00000007;
        public static int PinCodeLayout_pcl_unFocusBackground = 0x00000008;
        public static int PinCodeLayout_pcl_width = 0x00000009;
    }
}

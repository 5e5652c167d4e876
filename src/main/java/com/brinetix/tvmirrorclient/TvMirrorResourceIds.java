/*
 * Holds the integer ids of the packaged Android resources this module uses, grouped into nested
 * classes by resource kind. Callers such as TvMirrorClientManager pass these ids to
 * LayoutInflater.inflate, findViewById and getResources().getString. Every field is public static
 * and not final, so none is a compile-time constant. Callers read the value at run time instead of
 * inlining it, the fields cannot be used as switch case labels, and reassigning one changes every
 * later lookup. The only links between fields are inside StyleableResourceIds, whose index fields
 * point into its PinCodeLayout array.
 */
package com.brinetix.tvmirrorclient;

/*
 * 此文件存放所有资源的ID，作用和R文件一样。
 */
public final class TvMirrorResourceIds {

    /**
     * Each value must equal the id the packaged resources give the same item. If an id matches
     * nothing, a Resources lookup throws Resources.NotFoundException.
     */
    public static final class ChoiceResourceIds {
        public static int tvc_color_choices_pen = 0x7f030002;
    }

    /**
     * Attribute ids for the PIN code layout. The same nine values appear in this order as elements
     * 1 through 9 of StyleableResourceIds.PinCodeLayout, so changing one here means changing that
     * array too.
     */
    public static final class PinCodeAttrIds {
        public static int pcl_divideWidth = 0x7f04031c;
        public static int pcl_focusBackground = 0x7f04031d;
        public static int pcl_height = 0x7f04031e;
        public static int pcl_number = 0x7f04031f;
        public static int pcl_showMode = 0x7f040320;
        public static int pcl_textColor = 0x7f040321;
        public static int pcl_textSize = 0x7f040322;
        public static int pcl_unFocusBackground = 0x7f040323;
        public static int pcl_width = 0x7f040324;
    }

    /**
     * These are resource ids, not ARGB colors. Each must go through a Resources or ContextCompat
     * color lookup before being passed to any setter that expects a color value.
     */
    public static final class ColorResourceIds {
        public static int colorPrimary = 0x7f060035;
        public static int colorPrimaryDark = 0x7f060036;
        public static int tcv_bg_semi_transparent = 0x7f060260;
        public static int tcv_color_212121 = 0x7f060261;
        public static int tcv_default_corlor = 0x7f060262;
        public static int tvc_bg_side_menu = 0x7f06026a;
        public static int tvc_colorAccent = 0x7f06026b;
        public static int tvc_color_333333 = 0x7f06026c;
        public static int tvc_color_666666 = 0x7f06026d;
        public static int tvc_color_757575 = 0x7f06026e;
        public static int tvc_color_f5f5f5 = 0x7f06026f;
        public static int tvc_divider = 0x7f060270;
        public static int tvc_theme_color = 0x7f060271;
    }

    /**
     * Dimension ids. getDimension or getDimensionPixelSize turns them into pixels for the current
     * display, whereas showDeviceListDialog sets its window width from a literal 320 dp.
     */
    public static final class DimenResourceIds {
        public static int tvc_color_grid_circle_size = 0x7f07026b;
        public static int tvc_color_grid_extra_padding = 0x7f07026c;
        public static int tvc_color_grid_item_size = 0x7f07026d;
        public static int tvc_dialog_button_width = 0x7f07026e;
        public static int tvc_dialog_content_margin = 0x7f07026f;
        public static int tvc_dialog_content_padding = 0x7f070270;
        public static int tvc_dialog_content_small_margin = 0x7f070271;
        public static int tvc_dialog_content_small_text_size = 0x7f070272;
        public static int tvc_dialog_content_text_size = 0x7f070273;
        public static int tvc_dialog_height = 0x7f070274;
        public static int tvc_dialog_refresh_width = 0x7f070275;
        public static int tvc_dialog_title_margin = 0x7f070276;
        public static int tvc_dialog_title_text_size = 0x7f070277;
        public static int tvc_dialog_width = 0x7f070278;
        public static int tvc_pin_code_button_padding = 0x7f070279;
        public static int tvc_pin_code_button_text_size = 0x7f07027a;
        public static int tvc_pin_code_footer_size = 0x7f07027b;
        public static int tvc_pin_code_result_padding = 0x7f07027c;
        public static int tvc_tools_width = 0x7f07027d;
    }

    /**
     * Drawable ids, used through calls such as setImageResource, setBackgroundResource or
     * getDrawable. Like every group here, they are ids rather than Drawable objects.
     */
    public static final class DrawableResourceIds {
        public static int tvc_bg_device_list = 0x7f0800bd;
        public static int tvc_bg_device_list_item = 0x7f0800be;
        public static int tvc_bg_device_list_title = 0x7f0800bf;
        public static int tvc_bg_edit_focus = 0x7f0800c0;
        public static int tvc_bg_edit_un_focus = 0x7f0800c1;
        public static int tvc_bg_folder = 0x7f0800c2;
        public static int tvc_checkmark_black = 0x7f0800c3;
        public static int tvc_checkmark_white = 0x7f0800c4;
        public static int tvc_edit_background = 0x7f0800c5;
        public static int tvc_ic_backspace_black_24dp = 0x7f0800c6;
        public static int tvc_ic_refresh = 0x7f0800c7;
        public static int tvc_ic_refresh_focused = 0x7f0800c8;
        public static int tvc_ic_refresh_normal = 0x7f0800c9;
        public static int tvc_ic_refresh_pressed = 0x7f0800ca;
        public static int tvc_icon_back_panel = 0x7f0800cb;
        public static int tvc_icon_bar_btn_pressed = 0x7f0800cc;
        public static int tvc_icon_delete = 0x7f0800cd;
        public static int tvc_icon_eraser = 0x7f0800ce;
        public static int tvc_icon_exit = 0x7f0800cf;
        public static int tvc_icon_files = 0x7f0800d0;
        public static int tvc_icon_hide = 0x7f0800d1;
        public static int tvc_icon_home_panel = 0x7f0800d2;
        public static int tvc_icon_right_panel_pen = 0x7f0800d3;
        public static int tvc_icon_save = 0x7f0800d4;
        public static int tvc_icon_show = 0x7f0800d5;
        public static int tvc_icon_touch = 0x7f0800d6;
        public static int tvc_icon_vol_down = 0x7f0800d7;
        public static int tvc_icon_vol_up = 0x7f0800d8;
        public static int tvc_less = 0x7f0800d9;
        public static int tvc_list_tv_mirror = 0x7f0800da;
        public static int tvc_pen_line = 0x7f0800db;
        public static int tvc_plus = 0x7f0800dc;
        public static int tvc_selector_panel_btn_bg = 0x7f0800dd;
        public static int tvc_shape_pop_window_pen = 0x7f0800de;
        public static int tvc_thumb = 0x7f0800df;
        public static int tvc_touchpad = 0x7f0800e0;
        public static int tvc_tv_text_color = 0x7f0800e1;
    }

    /**
     * These values are written in decimal while the other groups use hexadecimal. The notation
     * does not change the int value or how it is used.
     */
    public static final class FileTypeIconIds {
        public static int tvc_image = 2131624010;
        public static int tvc_pdf = 2131624011;
        public static int tvc_ppt = 2131624012;
        public static int tvc_word = 2131624013;
        public static int tvc_xls = 2131624014;
    }

    /**
     * Layout ids for LayoutInflater.inflate or setContentView.
     */
    public static final class LayoutResourceIds {
        public static int tvc_activity_folder = 0x7f0c0094;
        public static int tvc_activity_tv_remote = 0x7f0c0095;
        public static int tvc_adapter_folder_data_rv_item = 0x7f0c0096;
        public static int tvc_adapter_image_rv_item = 0x7f0c0097;
        public static int tvc_device_item = 0x7f0c0098;
        /**
         * This layout must contain the deviceList, empty, Eqname and refresh views that
         * showDeviceListDialog looks up. If one is missing, findViewById returns null and the next
         * call on it fails.
         */
        public static int tvc_device_list_dialog = 0x7f0c0099;
        public static int tvc_dialog_colors = 0x7f0c009a;
        public static int tvc_dialog_input_pin_code = 0x7f0c009b;
        public static int tvc_fragment_doc = 0x7f0c009c;
        public static int tvc_grid_item_color = 0x7f0c009d;
        public static int tvc_gridview_item_pen = 0x7f0c009e;
        public static int tvc_layout_tools_bar = 0x7f0c009f;
    }

    /**
     * View ids for findViewById. A search returns null when the view tree being searched has no
     * view with that id.
     */
    public static final class ViewResourceIds {
        public static int EqTitle = 0x7f090004;
        /**
         * Receives ResourceLookup.getEquipmentName() and keeps its layout text when that returns
         * null.
         */
        public static int Eqname = 0x7f090005;
        public static int btnOk = 0x7f09006e;
        public static int color_grid = 0x7f09008e;
        public static int color_view = 0x7f09008f;
        public static int deviceList = 0x7f0900af;
        public static int empty = 0x7f0900c9;
        public static int icon_id = 0x7f0900ff;
        public static int inputCodeLayout = 0x7f09010b;
        public static int ip_string_id = 0x7f09010f;
        public static int item_pen_avatar = 0x7f090115;
        public static int iv_cover = 0x7f09011a;
        public static int ll_setting_layout = 0x7f090133;
        public static int name_string_id = 0x7f09017c;
        public static int normal = 0x7f09018a;
        public static int password = 0x7f09019d;
        public static int pin_code_0 = 0x7f0901a4;
        public static int pin_code_1 = 0x7f0901a5;
        public static int pin_code_2 = 0x7f0901a6;
        public static int pin_code_3 = 0x7f0901a7;
        public static int pin_code_4 = 0x7f0901a8;
        public static int pin_code_5 = 0x7f0901a9;
        public static int pin_code_6 = 0x7f0901aa;
        public static int pin_code_7 = 0x7f0901ab;
        public static int pin_code_8 = 0x7f0901ac;
        public static int pin_code_9 = 0x7f0901ad;
        public static int pin_code_backspace = 0x7f0901ae;
        public static int pin_code_ok = 0x7f0901af;
        public static int pin_code_value = 0x7f0901b0;
        public static int pop_pen_less = 0x7f0901b1;
        public static int pop_pen_plus = 0x7f0901b2;
        public static int pop_pen_seekbar = 0x7f0901b3;
        public static int pop_pen_size = 0x7f0901b4;
        /**
         * Its click clears ClientRegistry and restarts broadcast discovery, and the button stays
         * hidden for 2000 ms after each tap.
         */
        public static int refresh = 0x7f0901cc;
        public static int rl_main = 0x7f0901d6;
        public static int rl_select_devices = 0x7f0901d7;
        public static int rv_doc = 0x7f0901dc;
        public static int tl_file = 0x7f09024b;
        public static int tv_content = 0x7f090258;
        public static int tv_device_list = 0x7f090259;
        public static int tv_size = 0x7f09025f;
        public static int tv_time = 0x7f090260;
        public static int tvc_btn_back_key = 0x7f090264;
        public static int tvc_btn_clear = 0x7f090265;
        public static int tvc_btn_eraser = 0x7f090266;
        public static int tvc_btn_exit = 0x7f090267;
        public static int tvc_btn_file = 0x7f090268;
        public static int tvc_btn_home_key = 0x7f090269;
        public static int tvc_btn_min = 0x7f09026a;
        public static int tvc_btn_pen = 0x7f09026b;
        public static int tvc_btn_save = 0x7f09026c;
        public static int tvc_btn_touch = 0x7f09026d;
        public static int tvc_btn_vol_down = 0x7f09026e;
        public static int tvc_btn_vol_up = 0x7f09026f;
        public static int tvc_ll_tools = 0x7f090270;
        public static int tvc_ll_tools_panel = 0x7f090271;
        public static int tvc_loading_view = 0x7f090272;
        public static int tvc_paint_view = 0x7f090273;
        public static int tvc_root_mirror_tv = 0x7f090274;
        public static int tvc_slide_pad_show = 0x7f090275;
        public static int tvc_touch_view_main = 0x7f090276;
        public static int view_line_01 = 0x7f090282;
        public static int vp_file = 0x7f09028c;
    }

    /**
     * String ids read through getResources().getString. TvMirrorClientManager uses
     * tv_mirror_max_conn_limited for a 503 reply, tv_mirror_pincode_err for a 404 reply,
     * tv_mirror_network_err when no ack arrives in time, and tvc_pin_code_hint_text as the PIN
     * dialog title.
     */
    public static final class StringResourceIds {
        public static int app_name = 0x7f110020;
        public static int tv_mirror_max_conn_limited = 0x7f1100bf;
        public static int tv_mirror_network_err = 0x7f1100c0;
        public static int tv_mirror_pincode_err = 0x7f1100c1;
        public static int tv_mirror_select_hint = 0x7f1100c2;
        public static int tv_mirror_timeout = 0x7f1100c3;
        public static int tvc_bnt_ok = 0x7f1100c4;
        public static int tvc_device_list = 0x7f1100c5;
        public static int tvc_exit_ntfy = 0x7f1100c6;
        public static int tvc_file_info_loading = 0x7f1100c7;
        public static int tvc_file_no_permission = 0x7f1100c8;
        public static int tvc_file_too_larger = 0x7f1100c9;
        public static int tvc_file_uploading = 0x7f1100ca;
        public static int tvc_pin_code_0 = 0x7f1100cb;
        public static int tvc_pin_code_1 = 0x7f1100cc;
        public static int tvc_pin_code_2 = 0x7f1100cd;
        public static int tvc_pin_code_3 = 0x7f1100ce;
        public static int tvc_pin_code_4 = 0x7f1100cf;
        public static int tvc_pin_code_5 = 0x7f1100d0;
        public static int tvc_pin_code_6 = 0x7f1100d1;
        public static int tvc_pin_code_7 = 0x7f1100d2;
        public static int tvc_pin_code_8 = 0x7f1100d3;
        public static int tvc_pin_code_9 = 0x7f1100d4;
        public static int tvc_pin_code_confirm = 0x7f1100d5;
        public static int tvc_pin_code_hint_text = 0x7f1100d6;
        public static int tvc_save_shot = 0x7f1100d7;
        public static int tvc_searching = 0x7f1100d8;
        public static int tvc_switch_off = 0x7f1100d9;
        public static int tvc_switch_on = 0x7f1100da;
    }

    /**
     * Style and theme ids for setTheme or a dialog constructor. Underscores in these field names
     * stand where a style name has dots, following the usual Android naming of style id fields.
     */
    public static final class StyleResourceIds {
        public static int AppBaseTheme = 0x7f12000c;
        public static int AppTheme = 0x7f12000d;
        public static int AppTheme_AppBarOverlay = 0x7f12000e;
        public static int AppTheme_NoActionBar = 0x7f12000f;
        public static int AppTheme_PopupOverlay = 0x7f120010;
        public static int FILECompatDialog = 0x7f12011f;
        public static int MyFullScreenTheme = 0x7f120136;
        public static int SettingDialogDim = 0x7f120156;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f120202;
    }

    /**
     * Follows the declare-styleable pattern. PinCodeLayout is the attribute array passed to
     * obtainStyledAttributes, and each PinCodeLayout_ int is an index into the TypedArray that
     * comes back. For example, PinCodeLayout_pcl_textSize is 7, and element 7 of the array equals
     * PinCodeAttrIds.pcl_textSize, so a read at index 7 returns that attribute.
     */
    public static final class StyleableResourceIds {
        /**
         * obtainStyledAttributes expects these ids in ascending order, which the present order
         * meets. Element 0 is the attribute indexed by PinCodeLayout_android_gravity and is not
         * among PinCodeAttrIds.
         */
        public static int[] PinCodeLayout = { 0x010100af, 0x7f04031c, 0x7f04031d, 0x7f04031e, 0x7f04031f,
                0x7f040320, 0x7f040321, 0x7f040322, 0x7f040323, 0x7f040324 };
        /**
         * The indices 0 to 9 match the array positions one to one, so inserting or removing an
         * element shifts every later index field.
         */
        public static int PinCodeLayout_android_gravity = 0;
        public static int PinCodeLayout_pcl_divideWidth = 1;
        public static int PinCodeLayout_pcl_focusBackground = 2;
        public static int PinCodeLayout_pcl_height = 3;
        public static int PinCodeLayout_pcl_number = 4;
        public static int PinCodeLayout_pcl_showMode = 5;
        public static int PinCodeLayout_pcl_textColor = 6;
        public static int PinCodeLayout_pcl_textSize = 7;
        public static int PinCodeLayout_pcl_unFocusBackground = 8;
        public static int PinCodeLayout_pcl_width = 9;

    }

}

package com.obvira.rfid;

/** Application-specific resources. */
public final class R {
    private R() {}

    /** Animation resources. */
    public static final class anim {
        public static int activity_down_up_close_enter = 2130771980;
        public static int activity_down_up_close_exit = 2130771981;
        public static int activity_down_up_enter = 2130771982;
        public static int activity_down_up_exit = 2130771983;
        public static int left_out = 2130772001;
        public static int left_out_close = 2130772002;
        public static int right_in = 2130772010;
        public static int right_in_close = 2130772011;
        private anim() {}
    }

    /** Custom attribute resources. */
    public static final class attr {
        public static int height = 2130903530;
        public static int msgStyle = 2130903813;
        public static int textIsSelectable = 2130904118;
        public static int textStartPadding = 2130904124;
        private attr() {}
    }

    /** Color resources. */
    public static final class color {
        public static int fab_color = 2131034202;
        public static int md_theme_dark_Blue = 2131034629;
        public static int md_theme_dark_Green = 2131034630;
        public static int md_theme_dark_Orange = 2131034631;
        public static int md_theme_dark_Red = 2131034632;
        public static int md_theme_dark_background = 2131034633;
        public static int md_theme_dark_error = 2131034634;
        public static int md_theme_dark_errorContainer = 2131034635;
        public static int md_theme_dark_inverseOnSurface = 2131034636;
        public static int md_theme_dark_inversePrimary = 2131034637;
        public static int md_theme_dark_inverseSurface = 2131034638;
        public static int md_theme_dark_onBackground = 2131034639;
        public static int md_theme_dark_onError = 2131034640;
        public static int md_theme_dark_onErrorContainer = 2131034641;
        public static int md_theme_dark_onPrimary = 2131034642;
        public static int md_theme_dark_onPrimaryContainer = 2131034643;
        public static int md_theme_dark_onSecondary = 2131034644;
        public static int md_theme_dark_onSecondaryContainer = 2131034645;
        public static int md_theme_dark_onSurface = 2131034646;
        public static int md_theme_dark_onSurfaceVariant = 2131034647;
        public static int md_theme_dark_onTertiary = 2131034648;
        public static int md_theme_dark_onTertiaryContainer = 2131034649;
        public static int md_theme_dark_outline = 2131034650;
        public static int md_theme_dark_primary = 2131034651;
        public static int md_theme_dark_primaryContainer = 2131034652;
        public static int md_theme_dark_primaryInverse = 2131034653;
        public static int md_theme_dark_secondary = 2131034654;
        public static int md_theme_dark_secondaryContainer = 2131034655;
        public static int md_theme_dark_shadow = 2131034656;
        public static int md_theme_dark_surface = 2131034657;
        public static int md_theme_dark_surfaceVariant = 2131034658;
        public static int md_theme_dark_tertiary = 2131034659;
        public static int md_theme_dark_tertiaryContainer = 2131034660;
        private color() {}
    }

    /** Drawable resources. */
    public static final class drawable {
        public static int apply = 2131165269;
        public static int error = 2131165285;
        public static int info = 2131165296;
        public static int input_rect = 2131165297;
        public static int input_rect_err = 2131165298;
        public static int reject = 2131165341;
        public static int rfid = 2131165342;
        public static int rfid_d = 2131165343;
        public static int rfid_main = 2131165344;
        public static int rfid_tid = 2131165345;
        public static int settings = 2131165346;
        public static int settings_d = 2131165347;
        public static int settings_main = 2131165348;
        public static int shutdown = 2131165349;
        public static int slider_def_point = 2131165350;
        public static int slider_layout = 2131165351;
        public static int warning = 2131165356;
        private drawable() {}
    }

    /** Identifier resources. */
    public static final class id {
        public static int MsgBox_exitButton = 2131230726;
        public static int MsgBox_msgControl = 2131230727;
        public static int SettingsForm_APIKey = 2131230734;
        public static int SettingsForm_APIKeyLayout = 2131230735;
        public static int SettingsForm_MAC = 2131230736;
        public static int SettingsForm_MACLayout = 2131230737;
        public static int SettingsForm_buttonApply = 2131230738;
        public static int SettingsForm_editServerUrl = 2131230739;
        public static int SettingsForm_editServerUrlLayout = 2131230740;
        public static int SettingsForm_slider_AttemptsCount = 2131230741;
        public static int SettingsForm_slider_PwmWaitTime = 2131230742;
        public static int SettingsForm_slider_PwmWorkTime = 2131230743;
        public static int SettingsForm_slider_dBm = 2131230744;
        public static int SliderControl_slider = 2131230745;
        public static int SliderControl_sliderCaption = 2131230746;
        public static int SliderControl_sliderCaptionAdv = 2131230747;
        public static int SliderControl_sliderDefaultPoint = 2131230748;
        public static int SliderControl_sliderHintText = 2131230749;
        public static int SliderControl_underline = 2131230750;
        public static int SliderControl_view = 2131230751;
        public static int TidControl_focusIndicator = 2131230754;
        public static int TidControl_msgControl = 2131230755;
        public static int TidMsgControl_msgControl = 2131230756;
        public static int TidMsgControl_tidControl = 2131230757;
        public static int UserDataControl_badgeControl = 2131230758;
        public static int UserDataControl_companyControl = 2131230759;
        public static int UserDataControl_itemNameControl = 2131230760;
        public static int UserDataControl_lockerControl = 2131230761;
        public static int UserDataControl_nameControl = 2131230762;
        public static int UserDataControl_tidControl = 2131230763;
        public static int exitButton = 2131230934;
        public static int mainForm = 2131230996;
        public static int rfidModeButton = 2131231100;
        public static int rfidScanButton = 2131231101;
        public static int screen = 2131231112;
        public static int screenMsg_1 = 2131231113;
        public static int screenMsg_2 = 2131231114;
        public static int testButton = 2131231189;
        public static int tidMsgControl = 2131231210;
        public static int userView = 2131231232;
        private id() {}
    }

    /** Layout resources. */
    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_msg_box = 2131427357;
        public static int msg_control = 2131427393;
        public static int settings_form = 2131427449;
        public static int slider_control = 2131427450;
        public static int text_view_control = 2131427463;
        public static int tid_control = 2131427469;
        public static int tid_msg_control = 2131427470;
        public static int user_data = 2131427471;
        private layout() {}
    }

    /** Mipmap resources. */
    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        private mipmap() {}
    }

    /** String resources. */
    public static final class string {
        public static int administration_category = 2131623963;
        public static int api_key_helper_text = 2131623965;
        public static int api_key_hint = 2131623966;
        public static int app_name = 2131623967;
        public static int apply = 2131623969;
        public static int cancel = 2131623972;
        public static int device_init = 2131623978;
        public static int device_is_not_detected = 2131623979;
        public static int device_loading_error = 2131623980;
        public static int device_loading_success = 2131623981;
        public static int device_settings_applying = 2131623982;
        public static int exit = 2131623984;
        public static int invalid_url_message = 2131623991;
        public static int mac_edit_helper_text = 2131624009;
        public static int mac_edit_hint = 2131624010;
        public static int msg_processing = 2131624031;
        public static int power_rfid_category = 2131624075;
        public static int ratio_category = 2131624076;
        public static int reading_attempt_failed = 2131624077;
        public static int rfid_canceling = 2131624078;
        public static int rfid_illegal_state = 2131624079;
        public static int rfid_init_error = 2131624080;
        public static int rfid_mode_error = 2131624081;
        public static int rfid_param_range_error = 2131624082;
        public static int rfid_read_progress = 2131624083;
        public static int scan_category = 2131624084;
        public static int serverUrlHintText = 2131624086;
        public static int server_url_helper_text = 2131624087;
        public static int settings_form_title = 2131624088;
        public static int slider_AttemptsCount_caption = 2131624089;
        public static int slider_PwmWaitTime_caption = 2131624090;
        public static int slider_PwmWorkTime_caption = 2131624091;
        public static int slider_XXX_hint = 2131624092;
        public static int slider_dBm_caption = 2131624093;
        public static int tag_is_not_registered = 2131624096;
        public static int usr_badge = 2131624097;
        public static int usr_badge_hint = 2131624098;
        public static int usr_company = 2131624099;
        public static int usr_company_hint = 2131624100;
        public static int usr_item_hint = 2131624101;
        public static int usr_item_name = 2131624102;
        public static int usr_locker = 2131624103;
        public static int usr_locker_hint = 2131624104;
        public static int usr_name = 2131624105;
        public static int usr_name_hint = 2131624106;
        private string() {}
    }

    /** Style resources. */
    public static final class style {
        public static int AppSnackBarText = 2131689480;
        public static int AppSnackbar = 2131689481;
        public static int Application = 2131689482;
        public static int Dialog = 2131689747;
        public static int FABLarge = 2131689749;
        public static int FABSmall = 2131689750;
        public static int MsgControl = 2131689770;
        public static int MsgControlText = 2131689773;
        public static int MsgControlText_Small = 2131689774;
        public static int MsgControlText_Small_Bold = 2131689775;
        public static int MsgControl_Small = 2131689771;
        public static int MsgControl_Small_Bold = 2131689772;
        public static int ProgressDialog = 2131689821;
        public static int RFIDTextBox = 2131689822;
        public static int ScrollActivity = 2131689840;
        public static int SimpleButton = 2131689891;
        public static int SimpleButton_Icon = 2131689892;
        public static int SimpleButton_Text = 2131689893;
        private style() {}
    }

    /** Styleable resources. */
    public static final class styleable {
        public static int[] MsgControl = { 2130903530, 2130903813, 2130904118, 2130904124 };
        public static int MsgControl_height = 0;
        public static int MsgControl_msgStyle = 1;
        public static int MsgControl_textIsSelectable = 2;
        public static int MsgControl_textStartPadding = 3;
        private styleable() {}
    }

    /** XML resources. */
    public static final class xml {
        public static int device_filter = 2131820544;
        private xml() {}
    }
}

package com.example.updater;

public final class R {
    private R() {} // Prevent instantiation
    
    public static final class drawable {
        private drawable() {} // Prevent instantiation
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
    }

    public static final class mipmap {
        private mipmap() {} // Prevent instantiation
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {} // Prevent instantiation
        public static int about_body = 2131296256;
        public static int about_close = 2131296257;
        public static int about_title = 2131296258;
        public static int about_whatsapp = 2131296259;
        public static int action_back = 2131296260;
        public static int action_cancel = 2131296261;
        public static int action_grant = 2131296262;
        public static int action_save = 2131296263;
        public static int action_unlock = 2131296264;
        public static int app_name = 2131296266;
        public static int bundle_hint = 2131296272;
        public static int btn_install = 2131296267;
        public static int btn_install_all = 2131296268;
        public static int btn_uninstall = 2131296269;
        public static int btn_update = 2131296270;
        public static int btn_update_all = 2131296271;
        public static int cd_about = 2131296280;
        public static int cd_clear = 2131296281;
        public static int cd_details = 2131296282;
        public static int cd_dismiss = 2131296283;
        public static int cd_menu = 2131296284;
        public static int cd_refresh = 2131296285;
        public static int cd_settings = 2131296286;
        public static int chip_all_uptodate = 2131296287;
        public static int chip_uptodate = 2131296288;
        public static int details_available = 2131296293;
        public static int details_installed = 2131296294;
        public static int details_package = 2131296295;
        public static int details_size = 2131296296;
        public static int dialog_server_title = 2131296297;
        public static int download_locked_title = 2131296298;
        public static int downloading = 2131296299;
        public static int error_prefix = 2131296301;
        public static int hidden_off = 2131296302;
        public static int hidden_shown = 2131296303;
        public static int installing = 2131296306;
        public static int label_new = 2131296307;
        public static int mode_manual = 2131296365;
        public static int mode_owner = 2131296366;
        public static int no_apps = 2131296368;
        public static int no_results = 2131296369;
        public static int not_installed = 2131296370;
        public static int perm_needed = 2131296373;
        public static int password_placeholder = 2131296372;
        public static int search_hint = 2131296376;
        public static int server_link_action = 2131296378;
        public static int server_password_title = 2131296379;
        public static int server_wrong_password = 2131296380;
        public static int setup_body = 2131296381;
        public static int setup_btn = 2131296382;
        public static int setup_title = 2131296383;
        public static int snack_failed = 2131296384;
        public static int snack_replacing = 2131296385;
        public static int snack_uninstalled = 2131296386;
        public static int snack_updated = 2131296387;
        public static int version_label = 2131296397;
    }

    public static final class style {
        private style() {} // Prevent instantiation
        public static int Theme_Updater = 2131361802;
    }
    
    public static final class xml {
        private xml() {} // Prevent instantiation
        public static int device_admin = 2131492864;
    }
}

package de.welranex.fristen;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int installation = 2131689472;
        public static int nutzung = 2131689473;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165330;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class color {
        public static int dw_cyan = 2131034201;
        public static int dw_danger = 2131034202;
        public static int dw_gold = 2131034203;
        public static int dw_muted = 2131034204;
        public static int dw_navy_600 = 2131034205;
        public static int dw_navy_700 = 2131034206;
        public static int dw_navy_800 = 2131034207;
        public static int dw_navy_900 = 2131034208;
        public static int dw_success = 2131034209;
        public static int dw_text = 2131034210;
        public static int dw_warning = 2131034211;
        public static int icon_background = 2131034218;

        private color() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;

        private style() {
        }
    }
}

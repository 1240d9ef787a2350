package com.elbenia.gv.peppergrinder.game;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static int app_name = 0x7f0a0000;
        public static int game_services_project_id = 0x7f0a0013;
    }

    public static final class color {
        private color() { }

        public static int colorAccent = 0x7f020000;
        public static int colorPrimaryDark = 0x7f020002;
        public static int colorPrimary = 0x7f020001;
        public static int ic_launcher_background = 0x7f02000e;
    }

    public static final class style {
        private style() { }

        public static int AppTheme = 0x7f0b0000;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
    }
}

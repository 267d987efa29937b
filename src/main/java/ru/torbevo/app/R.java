package ru.torbevo.app;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int evergreen=0x7f030004;
        public static int ic_launcher_background=0x7f030005;
        public static int paper=0x7f030008;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground=0x7f050006;
        public static int ic_stat_owl=0x7f050007;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f090000;
        public static int ic_launcher_round=0x7f090001;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f0a0001;
        public static int notif_channel_commands=0x7f0a004b;
        public static int notif_channel_general=0x7f0a004c;
    }
    public static final class style {
        private style() {}
        public static int Theme_Torbevo=0x7f0b000a;
    }
    public static final class xml {
        private xml() {}
        public static int network_security=0x7f0d0000;
    }
}

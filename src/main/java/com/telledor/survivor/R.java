package com.telledor.survivor;

public final class R {
    private R() {}
    public static final class drawable {
        public static int ic_launcher_background=0x7f050017;
        private drawable() {}
    }
    public static final class string {
        public static int app_id=0x7f0a0001;
        public static int app_name=0x7f0a0002;
        public static int package_name=0x7f0a0029;
        private string() {}
    }
    public static final class mipmap {
        public static int ic_launcher=0x7f090000;
        public static int ic_launcher_foreground=0x7f090001;
        public static int ic_launcher_round=0x7f090002;
        private mipmap() {}
    }
    public static final class color {
        public static int ic_launcher_background=0x7f030011;
        private color() {}
    }
}

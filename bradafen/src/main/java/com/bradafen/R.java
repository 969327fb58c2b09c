package com.bradafen;

public final class R {
    private R() {}

    public static final class color {
        public static int splashscreen_background = 0x7f050307;

        private color() {}
    }

    public static final class drawable {
        public static int assets_frames_frame_birthday1 = 0x7f070055;
        public static int assets_frames_frame_birthday2 = 0x7f070056;
        public static int assets_frames_frame_birthday3 = 0x7f070057;
        public static int assets_frames_frame_minimal1 = 0x7f070058;
        public static int assets_frames_frame_minimal2 = 0x7f070059;
        public static int assets_frames_frame_minimal3 = 0x7f07005a;
        public static int assets_frames_frame_october1 = 0x7f07005b;
        public static int assets_frames_frame_summer1 = 0x7f07005c;
        public static int assets_frames_frame_summer2 = 0x7f07005d;
        public static int assets_frames_frame_wedding1 = 0x7f07005e;
        public static int assets_frames_frame_wedding2 = 0x7f07005f;
        public static int assets_frames_frame_wedding3 = 0x7f070060;
        public static int ic_launcher_background = 0x7f07009a;
        public static int rn_edit_text_material = 0x7f0700cc;
        public static int splashscreen_logo = 0x7f0700cd;

        private drawable() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 0x7f090016;

        private integer() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0015;
        public static int ic_launcher_round = 0x7f0c0016;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 0x7f0e0008;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001d;
        public static int react_native_dev_server_ip = 0x7f0f00c7;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f10000a;
        public static int Theme_App_SplashScreen = 0x7f1001b6;

        private style() {}
    }
}

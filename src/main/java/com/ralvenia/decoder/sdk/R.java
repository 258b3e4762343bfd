package com.ralvenia.decoder.sdk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int footer=0x7f020000;
        public static final int header=0x7f020001;
        public static final int help_tags=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int scan=0x7f020004;
        public static final int selector_btn_screenshot=0x7f020005;
    }
    public static final class id {
        public static final int cameraview=0x7f070001;
        public static final int stream_camera_frame_layout=0x7f070000;
        public static final int stream_footer_relativelayout=0x7f070005;
        public static final int stream_footer_search_button=0x7f07000b;
        public static final int stream_footer_search_edittext=0x7f07000c;
        public static final int stream_header=0x7f070009;
        public static final int stream_header_relativelayout=0x7f070008;
        public static final int stream_icon_barcodes=0x7f070002;
        public static final int stream_icon_flash=0x7f070003;
        public static final int stream_information_button=0x7f07000a;
        public static final int stream_scanning_progressbar=0x7f070006;
        public static final int stream_scanning_relativelayout=0x7f070004;
        public static final int stream_scanning_textview=0x7f070007;
        public static final int stream_take_screenshot=0x7f07000d;
        public static final int stream_zoom_less=0x7f07000f;
        public static final int stream_zoom_more=0x7f07000e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int stream=0x7f030001;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class xml {
        public static final int nfc_tech_filter=0x7f040000;
    }
}

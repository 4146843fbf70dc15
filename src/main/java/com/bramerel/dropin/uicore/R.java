package com.bramerel.dropin.uicore;

public final class R {
    private R() {
    }

    public static final class string {
        public static int no_connection_main_title = 2131886621;
        public static int no_connection_sub_title = 2131886622;

        private string() {
        }
    }

    public static final class layout {
        public static int view_no_connection = 2131558595;

        private layout() {
        }
    }

    public static final class id {
        public static int tv_main_title = 2131362469;
        public static int tv_sub_title = 2131362470;

        private id() {
        }
    }

    public static final class font {
        public static int notosans_bold = 2131296256;
        public static int notosans_regular = 2131296258;

        private font() {
        }
    }
}

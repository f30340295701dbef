package com.lanritro.utils;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020063;
        public static final int ic_launcher=0x7f020064;
    }
    public static final class id {
        public static final int menu_settings=0x7f0e012c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
    }
    public static final class menu {
        public static final int activity_main=0x7f0d0000;
    }
    public static final class string {
        public static final int app_name=0x7f060028;
        public static final int hello_world=0x7f0601aa;
        public static final int menu_settings=0x7f0601ac;
        public static final int title_activity_main=0x7f0601b3;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c000b;
    }
}

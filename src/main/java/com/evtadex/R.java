package com.evtadex;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020440;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001c;
        public static final int fragment_main=0x7f040032;
    }
    public static final class id {
        public static final int container=0x7f0e006a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0015;
        public static final int activity_vertical_margin=0x7f0b0057;
    }
    public static final class string {
        public static final int action_settings=0x7f080164;
        public static final int app_name=0x7f080165;
        public static final int hello_world=0x7f08017c;
    }
}

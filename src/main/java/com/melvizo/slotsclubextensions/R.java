package com.melvizo.slotsclubextensions;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int android_notification=0x7f020000;
        public static int android_notification_mb=0x7f020001;
        public static int app_icon=0x7f020002;
        public static int icon=0x7f020003;
        public static int logo=0x7f020004;
    }
    public static final class id {
        public static int baseNotificationView=0x7f070000;
        public static int notificationText=0x7f070004;
        public static int notificationTitle=0x7f070003;
        public static int notificationUrlImageLeft=0x7f070002;
        public static int notificationUrlImageRight=0x7f070001;
    }
    public static final class layout {
        public static int notification_layout=0x7f030000;
    }
    public static final class raw {
        public static int flying_coins=0x7f040000;
        public static int mb_notify=0x7f040001;
    }
    public static final class string {
        public static int app_name=0x7f050000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f060000;
        public static int AppTheme=0x7f060001;
    }
}

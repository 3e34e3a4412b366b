package com.sonyericsson.advancedwidget.recentcalls;

public final class R {

    public static final class dimen {
        public static final int background_margin_side=0x7f040000;

        public static final int background_margin_topBottom=0x7f040001;

        public static final int namelabel_textSize=0x7f040002;

        public static final int emptyCall_textSize=0x7f040003;

    }

    public static final class string {

        public static final int app_name=0x7f070000;
        public static final int widgetHeading=0x7f070001;
        public static final int empty_call_log=0x7f070002;
        public static final int withheldNumber=0x7f070003;

    }

    public static final class fraction {
        public static final int background_margin_side=0x7f050000;
    }

    public static final class color {

        public static final int label_colorText=0x7f030000;

        public static final int label_colorBackground=0x7f030001;

    }

    public static final class drawable {
        public static final int call_incoming=0x7f020000;
        public static final int call_missed=0x7f020001;
        public static final int call_outgoing=0x7f020002;
        public static final int default_contact=0x7f020003;
        public static final int frame=0x7f020004;
        public static final int frame_empty=0x7f020005;
        public static final int frame_focused=0x7f020006;
        public static final int frame_highlight=0x7f020007;
        public static final int frame_pressed=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int plate=0x7f02000a;
        public static final int preview=0x7f02000b;
    }

    public static final class integer {
        public static final int namelabel_textSize=0x7f060000;
    }

    public static final class attr {
    }
}

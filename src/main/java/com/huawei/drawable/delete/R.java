package com.huawei.drawable.delete;

@SuppressWarnings("all")
public final class R {
    public static final class styleable {
        public static final int[] DeleteDrawable = {
            0x7f040032, 0x7f040039, 0x7f04004a,
                0x7f04004b, 0x7f04004c, 0x7f04004d, 0x7f04004e, 0x7f04014f, 0x7f040150,
                0x7f040151, 0x7f040152, 0x7f040153, 0x7f0403ff, 0x7f040400
        };
        public static final int DeleteDrawable_autoMirrored = 0;
        public static final int DeleteDrawable_background = 1;
        public static final int DeleteDrawable_body = 2;
        public static final int DeleteDrawable_bodyRotationPointX = 3;
        public static final int DeleteDrawable_bodyRotationPointY = 4;
        public static final int DeleteDrawable_bodyStage1RotationDegrees = 5;
        public static final int DeleteDrawable_bodyStage2RotationDegrees = 6;
        public static final int DeleteDrawable_head = 7;
        public static final int DeleteDrawable_headRotationPointX = 8;
        public static final int DeleteDrawable_headRotationPointY = 9;
        public static final int DeleteDrawable_headStage1RotationDegrees = 10;
        public static final int DeleteDrawable_headStage2RotationDegrees = 11;
        public static final int DeleteDrawable_viewportHeight = 12;
        public static final int DeleteDrawable_viewportWidth = 13;
    }
}

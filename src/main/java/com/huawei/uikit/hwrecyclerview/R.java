package com.huawei.uikit.hwrecyclerview;

/**
 * hwrecyclerview
 */
public final class R {

    /**
     * attr
     */
    public static final class attr {

        /**
         * hwRecyclerViewStyle
         */
        public static final int hwRecyclerViewStyle = 2130969071;
    }

    /**
     * id
     */
    public static final class id {

        /**
         * hwrecyclerview_visible_flag
         */
        public static final int hwrecyclerview_visible_flag = 2131362130;
    }

    /**
     * style
     */
    public static final class style {

        /**
         * Theme_Emui_HwRecyclerView
         */
        public static final int Theme_Emui_HwRecyclerView = 2131952012;
    }

    /**
     * styleable
     */
    public static final class styleable {

        /**
         * HwRecyclerView_android_choiceMode
         */
        public static final int HwRecyclerView_android_choiceMode = 0;

        /**
         * HwRecyclerView_hwSensitivityMode
         */
        public static final int HwRecyclerView_hwSensitivityMode = 5;

        /**
         * ColorStateListItem
         */
        public static final int[] ColorStateListItem
                = {16843173, 16843551, 2130968615};

        /**
         * FontFamily
         */
        public static final int[] FontFamily = {2130968890,
            2130968891, 2130968892, 2130968893,
            2130968894, 2130968895
        };

        /**
         * FontFamilyFont
         */
        public static final int[] FontFamilyFont = {16844082, 16844083,
            16844095, 16844143, 16844144, 2130968888,
            2130968896, 2130968897, 2130968898,
            2130969596
        };

        /**
         * GradientColor
         */
        public static final int[] GradientColor
                = {16843165, 16843166, 16843169,
                16843170, 16843171, 16843172,
                16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};

        /**
         * GradientColorItem
         */
        public static final int[] GradientColorItem = {16843173,
            16844052
        };

        /**
         * HwClickEffect
         */
        public static final int[] HwClickEffect =
            {2130968958, 2130968971, 2130968972,
                    2130968973, 2130968974, 2130968975,
                    2130968976};

        /**
         * HwDisplayCutout
         */
        public static final int[] HwDisplayCutout = {2130968980};

        /**
         * HwFocusGradientLinearLayout
         */
        public static final int[] HwFocusGradientLinearLayout = {2130969013,
            2130969014, 2130969016, 2130969018, 2130969019,
            2130969020, 2130969021, 2130969023
        };

        /**
         * HwGravitationalLoadingAnimation
         */
        public static final int[] HwGravitationalLoadingAnimation
                = {2130969047, 2130969048, 2130969049,
                2130969050, 2130969051, 2130969052,
                2130969053, 2130969054, 2130969055,
                2130969056, 2130969057, 2130969058,
                2130969059, 2130969060, 2130969061};

        /**
         * HwHoverAndPressEffect
         */
        public static final int[] HwHoverAndPressEffect =
            {2130969029, 2130969046};

        /**
         * HwRecyclerView
         */
        public static final int[] HwRecyclerView = {
            16843051, 2130969068, 2130969069, 2130969070, 2130969074,
            2130969093};

        /**
         * HwTranslateAnimation
         */
        public static final int[] HwTranslateAnimation
                = {2130969025, 2130969026, 2130969108, 2130969109};

        /**
         * RecyclerView
         */
        public static final int[] RecyclerView = {
            16842948, 16842987, 16842993, 2130968854,
            2130968855, 2130968856, 2130968857, 2130968858,
            2130969161, 2130969338, 2130969428, 2130969434};
    }
}

package com.huawei.animationkit.neumorphism;

public final class R {
    public static final class styleable {
        public static final int[] ActionBar = {2130968633, 2130968635, 2130968636, 2130968763, 2130968764,
            2130968765, 2130968766, 2130968767, 2130968768, 2130968793, 2130968806, 2130968807, 2130968832,
            2130968917, 2130968933, 2130968938, 2130968939, 2130969119, 2130969131, 2130969148, 2130969244,
            2130969282, 2130969319, 2130969323, 2130969324, 2130969455, 2130969458, 2130969565, 2130969575};
        public static final int[] ActionBarLayout = {16842931};
        public static final int[] ActionMenuItemView = {16843071};
        public static final int[] ActionMenuView = {};
        public static final int[] ActionMode = {2130968633, 2130968635, 2130968731, 2130968917, 2130969458,
            2130969575};
        public static final int[] ActivityChooserView = {2130968837, 2130969132};
        public static final int[] AlertDialog = {16842994, 2130968678, 2130968679, 2130969233, 2130969234,
            2130969279, 2130969421, 2130969422};
        public static final int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158,
            16843532, 16843533};
        public static final int[] AnimatedStateListDrawableItem = {16842960, 16843161};
        public static final int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};
        public static final int[] AppCompatImageView = {16843033, 2130969433, 2130969563, 2130969564};
        public static final int[] AppCompatSeekBar = {16843074, 2130969559, 2130969560, 2130969561};
        public static final int[] AppCompatTextHelper = {16842804, 16843117, 16843118, 16843119, 16843120,
            16843666, 16843667};
        public static final int[] AppCompatTextView = {16842804, 2130968627, 2130968628, 2130968629, 2130968630,
            2130968631, 2130968815, 2130968816, 2130968817, 2130968818, 2130968820, 2130968821, 2130968822,
            2130968823, 2130968867, 2130968889, 2130968897, 2130969157, 2130969225, 2130969495, 2130969521};
        public static final int[] AppCompatTheme = {16842839, 16842926, 2130968576, 2130968577, 2130968578,
            2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
            2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
            2130968604, 2130968605, 2130968606, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613,
            2130968625, 2130968656, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968681,
            2130968682, 2130968693, 2130968698, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741,
            2130968742, 2130968743, 2130968744, 2130968745, 2130968748, 2130968776, 2130968803, 2130968804,
            2130968805, 2130968808, 2130968810, 2130968825, 2130968826, 2130968829, 2130968830, 2130968831,
            2130968938, 2130969130, 2130969229, 2130969230, 2130969231, 2130969232, 2130969235, 2130969236,
            2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969301,
            2130969302, 2130969303, 2130969318, 2130969320, 2130969328, 2130969330, 2130969331, 2130969332,
            2130969350, 2130969351, 2130969352, 2130969353, 2130969430, 2130969431, 2130969462, 2130969506,
            2130969507, 2130969508, 2130969509, 2130969511, 2130969512, 2130969513, 2130969514, 2130969517,
            2130969518, 2130969577, 2130969578, 2130969579, 2130969580, 2130969598, 2130969613, 2130969614,
            2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622};
        public static final int[] BaseClockView = {2130968721, 2130968722, 2130968723, 2130969292, 2130969293,
            2130969294, 2130969329};
        public static final int[] BaseCompassView = {2130968750, 2130968751, 2130968754, 2130969329};
        public static final int[] BaseShape = {2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
            2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
            2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
            2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
            2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410,
            2130969411, 2130969412, 2130969413, 2130969414, 2130969415};
        public static final int[] ButtonBarLayout = {2130968614};
        public static final int[] ClockView = {2130968802, 2130969246, 2130969247, 2130969248, 2130969262,
            2130969263, 2130969343};
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130968615};
        public static final int[] CompassView = {2130968752, 2130968753};
        public static final int[] CompoundButton = {16843015, 2130968676, 2130968683, 2130968684};
        public static final int[] DrawerArrowToggle = {2130968622, 2130968623, 2130968640, 2130968736,
            2130968819, 2130968901, 2130969429, 2130969555};
        public static final int[] FillDrawableAttr = {2130968859, 2130968860, 2130968861, 2130968862,
            2130968863, 2130968864, 2130968865, 2130968866};
        public static final int[] FontFamily = {2130968890, 2130968891, 2130968892, 2130968893, 2130968894,
            2130968895};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144,
            2130968888, 2130968896, 2130968897, 2130968898, 2130969596};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int[] LinearLayoutCompat = {16842927, 16842948, 16843046, 16843047, 16843048,
            2130968807, 2130968809, 2130969258, 2130969417};
        public static final int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
        public static final int[] ListPopupWindow = {16843436, 16843437};
        public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] MenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607,
            2130968608, 2130968616, 2130968762, 2130969125, 2130969126, 2130969285, 2130969416, 2130969581};
        public static final int[] MenuView = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969321, 2130969453};
        public static final int[] PopupWindow = {16843126, 16843465, 2130969295};
        public static final int[] PopupWindowBackgroundState = {2130969436};
        public static final int[] RecycleListView = {2130969297, 2130969300};
        public static final int[] SearchView = {16842970, 16843039, 16843296, 16843364, 2130968724, 2130968749,
            2130968797, 2130968902, 2130969127, 2130969158, 2130969326, 2130969327, 2130969348, 2130969349,
            2130969454, 2130969459, 2130969602};
        public static final int[] ShadowButton = {2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
                2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
                2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
                2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
                2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
                2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
                2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410,
                2130969411, 2130969412, 2130969413, 2130969414, 2130969415};
        public static final int[] ShadowDrawableAttr = {2130969354, 2130969355, 2130969356, 2130969357};
        public static final int[] ShadowImageView = {2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
                2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
                2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
                2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
                2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
                2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
                2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410,
                2130969411, 2130969412, 2130969413, 2130969414, 2130969415};
        public static final int[] Spinner = {16842930, 16843126, 16843131, 16843362, 2130969319};
        public static final int[] StateListDrawable = {16843036, 16843156, 16843157, 16843158, 16843532,
            16843533};
        public static final int[] StateListDrawableItem = {16843161};
        public static final int[] StopwatchView = {2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139};
        public static final int[] StrokeDrawableAttr = {2130969443, 2130969444, 2130969445, 2130969447,
            2130969448, 2130969449, 2130969450, 2130969451, 2130969452};
        public static final int[] SwitchCompat = {16843044, 16843045, 16843074, 2130969420, 2130969432,
            2130969460, 2130969461, 2130969463, 2130969556, 2130969557, 2130969558, 2130969585, 2130969587,
            2130969588};
        public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968889, 2130968897, 2130969495,
            2130969521};
        public static final int[] ThermometerView = {2130969525, 2130969526, 2130969527, 2130969528, 2130969529,
            2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537,
            2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545,
            2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553,
            2130969554};
        public static final int[] Toolbar = {16842927, 16843072, 2130968677, 2130968732, 2130968733, 2130968763,
            2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130969244, 2130969245, 2130969253,
            2130969259, 2130969280, 2130969281, 2130969319, 2130969455, 2130969456, 2130969457, 2130969565,
            2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574};
        public static final int[] View = {16842752, 16842970, 2130969298, 2130969299, 2130969524};
        public static final int[] ViewBackgroundHelper = {16842964, 2130968637, 2130968638};
        public static final int[] ViewStubCompat = {16842960, 16842994, 16842995};
        public static final int ShadowButton_shadow_bodyHeight = 5;
        public static final int ShadowButton_shadow_bodyWidth = 6;
        public static final int ShadowImageView_shadow_attrShareFrom = 0;
        public static final int ShadowImageView_shadow_attrShareable = 1;
        public static final int ShadowImageView_shadow_backgroundColor = 2;
        public static final int ShadowImageView_shadow_backgroundHoveredColor = 3;
        public static final int ShadowImageView_shadow_backgroundPressedColor = 4;
        public static final int ShadowImageView_shadow_cornerRadius = 7;
        public static final int ShadowImageView_shadow_coverColor = 8;
        public static final int ShadowImageView_shadow_gradientAngle = 9;
        public static final int ShadowImageView_shadow_gradientColorPos = 10;
        public static final int ShadowImageView_shadow_gradient_center = 11;
        public static final int ShadowImageView_shadow_gradient_end = 12;
        public static final int ShadowImageView_shadow_gradient_start = 13;
        public static final int ShadowImageView_shadow_hoveredStrokeColor = 14;
        public static final int ShadowImageView_shadow_hoveredStrokeWidth = 15;
        public static final int ShadowImageView_shadow_hovered_gradientAngle = 16;
        public static final int ShadowImageView_shadow_hovered_gradientColorPos = 17;
        public static final int ShadowImageView_shadow_hovered_gradient_center = 18;
        public static final int ShadowImageView_shadow_hovered_gradient_end = 19;
        public static final int ShadowImageView_shadow_hovered_gradient_start = 20;
        public static final int ShadowImageView_shadow_hovered_shadowBlur = 21;
        public static final int ShadowImageView_shadow_hovered_shadowColor = 22;
        public static final int ShadowImageView_shadow_hovered_shadow_offset_x = 23;
        public static final int ShadowImageView_shadow_hovered_shadow_offset_y = 24;
        public static final int ShadowImageView_shadow_hovered_strokeGradientAngle = 25;
        public static final int ShadowImageView_shadow_hovered_strokeGradientColorPos = 26;
        public static final int ShadowImageView_shadow_hovered_strokeGradient_center = 27;
        public static final int ShadowImageView_shadow_hovered_strokeGradient_end = 28;
        public static final int ShadowImageView_shadow_hovered_strokeGradient_start = 29;
        public static final int ShadowImageView_shadow_pressedStrokeColor = 30;
        public static final int ShadowImageView_shadow_pressedStrokeWidth = 31;
        public static final int ShadowImageView_shadow_pressed_gradientAngle = 32;
        public static final int ShadowImageView_shadow_pressed_gradientColorPos = 33;
        public static final int ShadowImageView_shadow_pressed_gradient_center = 34;
        public static final int ShadowImageView_shadow_pressed_gradient_end = 35;
        public static final int ShadowImageView_shadow_pressed_gradient_start = 36;
        public static final int ShadowImageView_shadow_pressed_shadowBlur = 37;
        public static final int ShadowImageView_shadow_pressed_shadowColor = 38;
        public static final int ShadowImageView_shadow_pressed_shadow_offset_x = 39;
        public static final int ShadowImageView_shadow_pressed_shadow_offset_y = 40;
        public static final int ShadowImageView_shadow_pressed_strokeGradientAngle = 41;
        public static final int ShadowImageView_shadow_pressed_strokeGradientColorPos = 42;
        public static final int ShadowImageView_shadow_pressed_strokeGradient_center = 43;
        public static final int ShadowImageView_shadow_pressed_strokeGradient_end = 44;
        public static final int ShadowImageView_shadow_pressed_strokeGradient_start = 45;
        public static final int ShadowImageView_shadow_shadowBlur = 46;
        public static final int ShadowImageView_shadow_shadowColor = 47;
        public static final int ShadowImageView_shadow_shadow_offset_x = 48;
        public static final int ShadowImageView_shadow_shadow_offset_y = 49;
        public static final int ShadowImageView_shadow_shapeType = 50;
        public static final int ShadowImageView_shadow_strokeColor = 51;
        public static final int ShadowImageView_shadow_strokeGradientAngle = 52;
        public static final int ShadowImageView_shadow_strokeGradientColorPos = 53;
        public static final int ShadowImageView_shadow_strokeGradient_center = 54;
        public static final int ShadowImageView_shadow_strokeGradient_end = 55;
        public static final int ShadowImageView_shadow_strokeGradient_start = 56;
        public static final int ShadowImageView_shadow_strokeWidth = 57;
    }
}

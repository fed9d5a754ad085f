package android.support.transition;

public final class R {
    public static final class id
    {
        public static final int action_container = 2131296280;
        public static final int action_divider = 2131296282;
        public static final int action_image = 2131296283;
        public static final int action_text = 2131296292;
        public static final int actions = 2131296293;
        public static final int async = 2131296327;
        public static final int blocking = 2131296359;
        public static final int chronometer = 2131296478;
        public static final int forever = 2131296701;
        public static final int ghost_view = 2131296724;
        public static final int icon = 2131296764;
        public static final int icon_group = 2131296768;
        public static final int info = 2131296792;
        public static final int italic = 2131296807;
        public static final int line1 = 2131296832;
        public static final int line3 = 2131296833;
        public static final int normal = 2131296961;
        public static final int notification_background = 2131296964;
        public static final int notification_main_column = 2131296966;
        public static final int notification_main_column_container = 2131296967;
        public static final int parent_matrix = 2131297008;
        public static final int right_icon = 2131297165;
        public static final int right_side = 2131297166;
        public static final int save_image_matrix = 2131297175;
        public static final int save_non_transition_alpha = 2131297176;
        public static final int save_scale_type = 2131297177;
        public static final int tag_transition_group = 2131297285;
        public static final int text = 2131297293;
        public static final int text2 = 2131297295;
        public static final int time = 2131297330;
        public static final int title = 2131297336;
        public static final int transition_current_scene = 2131297361;
        public static final int transition_layout_save = 2131297362;
        public static final int transition_position = 2131297363;
        public static final int transition_scene_layoutid_cache = 2131297364;
        public static final int transition_transform = 2131297365;
    }
}

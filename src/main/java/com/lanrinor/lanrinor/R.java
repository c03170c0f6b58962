package com.lanrinor.lanrinor;

public final class R {
    private R(){}
    public static final class id {
        private id(){}
        public static int amount_hj = 2131230786;
        public static int amount_yh = 2131230787;
        public static int amount_ys = 2131230788;
        public static int bottom_background = 2131230796;
        public static int bottom_zlInfoAndTime = 2131230797;
        public static int goods_amount = 2131230829;
        public static int goods_id = 2131230830;
        public static int goods_name = 2131230831;
        public static int goods_num = 2131230832;
        public static int goods_spec = 2131230833;
        public static int image_view = 2131230843;
        public static int image_view_qr = 2131230844;
        public static int list_view = 2131230852;
        public static int scan_div = 2131230874;
        public static int text_view_scan_tip = 2131230921;
        public static int top_background = 2131230929;
        public static int video_view = 2131230934;
    }

    public static final class layout {
        private layout(){}
        public static int act_main = 2131427356;
        public static int goods_item = 2131427361;
    }
}

package om.baidu.push.library;

public final class R {
    public static final class drawable {
        public static final int bpush_gray_logo = 2130837545;
        public static final int bpush_list_item_bg = 2130837546;
        public static final int bpush_message_prompt = 2130837547;
        public static final int bpush_return_btn = 2130837548;
        public static final int bpush_top_bg = 2130837549;
        public static final int simple_notification_icon = 2130837802;
    }

    public static final class layout {
        public static final int bpush_download_progress = 2130903069;
        public static final int bpush_media_list = 2130903070;
        public static final int bpush_media_list_item = 2130903071;
        public static final int notification_custom_builder = 2130903144;
    }

    public static final class id {
        public static final int bpush_download_icon = 2131493008;
        public static final int bpush_download_progress = 2131493012;
        public static final int bpush_media_list_from_text = 2131493018;
        public static final int bpush_media_list_img = 2131493016;
        public static final int bpush_media_list_return_btn = 2131493013;
        public static final int bpush_media_list_time_text = 2131493019;
        public static final int bpush_media_list_title = 2131493017;
        public static final int bpush_media_none_layout = 2131493014;
        public static final int bpush_progress_percent = 2131493009;
        public static final int bpush_progress_text = 2131493011;
        public static final int bpush_progress_title = 2131493010;
        public static final int bpush_type_listview = 2131493015;
        public static final int notification_icon = 2131493357;
        public static final int notification_text = 2131493359;
        public static final int notification_time = 2131493360;
        public static final int notification_title = 2131493358;
    }
}

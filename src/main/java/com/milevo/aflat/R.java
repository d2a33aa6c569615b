package com.milevo.aflat;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 0x7f0d0133;

		public static final int AppTheme = 0x7f0d0134;
	}

	public static final class string {
		public static final int app_name = 0x7f0c0014;

	}

	public static final class layout {
		public static final int notification_layout = 0x7f03003c;

	}

	public static final class id {
		public static final int notification_icon = 0x7f0b00c0;

		public static final int notification_background = 0x7f0b00c1;

		public static final int notification_line1 = 0x7f0b00c2;

		public static final int notification_title = 0x7f0b00c3;

		public static final int notification_time = 0x7f0b00c4;

		public static final int notification_line3 = 0x7f0b00c8;

		public static final int notification_text = 0x7f0b00c9;

		public static final int notification_info = 0x7f0b00ca;

		public static final int notification_progress = 0x7f0b00c7;

		public static final int notification_text2 = 0x7f0b00c6;

		public static final int notification_right_icon = 0x7f0b00cb;

		public static final int status_bar_latest_event_content = 0x7f0b00bf;
		public static final int time = 0x7f0b00c5;

	}

	public static final class color {
		public static final int notification_template_icon_bg = 0x7f08003a;

		public static final int notification_template_icon_low_bg = 0x7f08003b;

	}
}

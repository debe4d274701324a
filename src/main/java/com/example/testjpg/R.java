package com.example.testjpg;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f0202ba;
	}

	public static final class id {
		public static final int textView1 = 0x7f0801fc;
		public static final int textView2 = 0x7f08014b;
	}

	public static final class layout {
		public static final int text_frame = 0x7f0300da;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
	}

	public static final class style {
		/**
		 * 应用主题
		 */
		public static final int AppBaseTheme = 0x7f070000;
		/**
		 * 应用主题
		 */
		public static final int AppTheme = 0x7f070001;
	}
}

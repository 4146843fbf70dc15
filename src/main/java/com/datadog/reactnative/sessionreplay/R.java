package com.datadog.reactnative.sessionreplay;

public final class R {
	private R(){

	}
	public static final class id{
		private id(){}
		public static int datadog_image_privacy = 2131361970;
		public static int datadog_touch_privacy = 2131361972;
		public static int datadog_text_and_input_privacy = 2131361971;

		public static int datadog_hidden = 2131361969;
	}
}

package com.eltanix.android.dragonvale2.notification_icons;

public final class R {
	
	public static final class drawable {
		public static final int notification_icon=2131099804;
		public static final int notification_icon_large=2131099806;
	}
	
	public static final class string {
		public static final int app_name=2131427360;
		public static final int facebook_app_id=2131427428;
		public static final int default_title=2131427427;
		public static final int default_description=2131427426;
	}
}

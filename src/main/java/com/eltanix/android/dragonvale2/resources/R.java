package com.eltanix.android.dragonvale2.resources;

/**
 * Provides for access to various naturally defined resources 
 */
public final class R {
	
	public static final class drawable {
		public static final int app_icon=2131099731;
		public static final int dvw_icon_gp_back_432x432=2131099780;
		public static final int dvw_icon_gp_front_432x432=2131099781;
	}
}

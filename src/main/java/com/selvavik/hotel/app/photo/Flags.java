/*
 * Static switches for the photo code: debugging is on, which turns bug tracking off, while
 * database persistence stays on and the internal decoder stays off.
 */
package com.selvavik.hotel.app.photo;

import cn.jiajixin.nuwa.Hack;

public final class Flags {
	/**
	 * Because this is a method call, DEBUG is not a compile-time constant.
	 */
	public static final boolean DEBUG = Boolean.parseBoolean("true");

	public static final boolean ENABLE_BUG_TRACKING = !DEBUG; // Disable if we're debugging
	public static final boolean ENABLE_DB_PERSISTENCE = true;	
	public static final boolean USE_INTERNAL_DECODER = false;

	public Flags() {
		Class<Hack> c = Hack.class;
	}
}

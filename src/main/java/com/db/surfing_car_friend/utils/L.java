/*
 * Static wrappers over Android Log.e, all switched off together by one shared static flag.
 */
package com.db.surfing_car_friend.utils;

import android.content.Context;
import android.util.Log;

public class L {
	private static boolean enabled = true;

	/** Errors, always be shown if logging is enabled. */
	public static void e(Context context, String msg) {
		if (!enabled)
			return;
		// The tag is the runtime class's simple name, so a Context subclass logs under its own
		// name; a null context throws here.
		Log.e(context.getClass().getSimpleName(), msg);
	}
	public static void e(String tag, String msg) {
		if (!enabled)
			return;
		Log.e(tag, msg);
	}
}

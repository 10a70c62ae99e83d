package com.lanvarix.sdk.util;

import android.util.Log;

public class LogTools {
	/**
	 * String.valueOf turns a null message into "null", which Log.v itself does not take.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}

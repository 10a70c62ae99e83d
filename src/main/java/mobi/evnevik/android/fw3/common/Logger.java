package mobi.evnevik.android.fw3.common;

import android.util.Log;

/**
 * Log output of the fw3 framework under one tag; debug output is on while that tag is loggable
 * at DEBUG level (adb shell setprop log.tag.TCU3 DEBUG).
 */
public class Logger {
	private static final String TAG = "TCU3";

	/**
	 * Checked on each call, so setting the property takes effect without a restart.
	 */
	public static boolean isDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void verbose(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * The whole trace with its causes as one string; Log gives "" for an UnknownHostException.
	 */
	public static String stackTraceOf(Throwable t) {
		return Log.getStackTraceString(t);
	}
}

// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), an analytics SDK that no package
// registry serves: it sends nothing, it keeps each call it gets in CALLS and logs it.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	private static void keep(String call) {
		CALLS.add(call);
		Log.i("StatService", call);
	}

	public static void onResume(Context context) {
		keep("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		keep("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		keep("onEvent " + eventId + " " + label + " " + count);
	}
}

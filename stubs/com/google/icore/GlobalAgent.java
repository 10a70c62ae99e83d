// Stand-in for the com.google.icore ad SDK, which no package registry serves: an ad service is
// not rebuilt here, so init only logs that it was called.
package com.google.icore;

import android.content.Context;
import android.util.Log;

public class GlobalAgent {
	public static void init(Context context) {
		Log.i("icore.GlobalAgent", "init " + context.getPackageName());
	}
}

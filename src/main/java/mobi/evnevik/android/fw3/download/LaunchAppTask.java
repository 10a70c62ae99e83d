/*
 * Opens the launch activity of a given package when run. PackageAddedReceiver posts it after an
 * install, and it does nothing if the package has no launch intent.
 */
package mobi.evnevik.android.fw3.download;

import android.content.Context;
import android.content.Intent;

class LaunchAppTask implements Runnable {
	private Context context;
	private String packageName;

	public LaunchAppTask(Context context, String pkg) {
		super();
		this.context = context;
		this.packageName = pkg;
	}

	@Override
	public void run() {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);

		if (intent != null) {
			context.startActivity(intent);
		}
	}
}

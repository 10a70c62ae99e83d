/*
 * Watches package installs for the one package the owning task downloaded. When that package
 * appears, it clears the notification, reports completion, stops listening and launches the app
 * three seconds later through the task's handler.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PackageAddedReceiver extends BroadcastReceiver {
	
	final DownloadTask owner;
	
	/* package */PackageAddedReceiver(DownloadTask task) {
		owner = task;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			String data = intent.getDataString();
			// 去掉 "package:" 前缀
			String packageName = data.substring(8);

			try {
				PackageInfo packInfo = context.getPackageManager()
						.getPackageInfo(packageName, 0);

				// Installs of other packages are ignored, and the receiver stays registered for
				// the next one.
				if (owner.packageName.equals(packInfo.packageName)) {
					owner.notificationManager.cancel(owner.taskId);
					owner.reportComplete();
					owner.unregisterPackageReceiver();
					
					owner.handler.postDelayed(new LaunchAppTask(
							owner.context, owner.packageName), 3000L);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}
}

/*
 * Watches package-added broadcasts after a successful download. When the added package matches the
 * owner's package name, it cancels the completion notification, reports the install, unregisters
 * itself and any pending install receiver, and launches the app three seconds later on the
 * main-looper handler.
 */
package mobi.evnevik.android.fw3.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PackageAddedReceiver2 extends BroadcastReceiver {
	final UpdateDownloader owner;

	PackageAddedReceiver2(UpdateDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// substring(8) strips the "package:" prefix, so "package:com.x.y" becomes "com.x.y".
			String packageName = intent.getDataString().substring(8);
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						packageName, 0);
				if (packageInfo.packageName.equals(owner.packageName)) {
					NotificationManager notificationManager = (NotificationManager) owner.context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// This is the id showNotification used: the owner's hashCode.
					notificationManager.cancel(owner.hashCode());
					owner.reportCompleted();
					owner.context.unregisterReceiver(owner.packageReceiver);
					if (owner.installReceiver != null) {// still waiting for a tap on the cancelled notification
						owner.context.unregisterReceiver(owner.installReceiver);
					}
					
					owner.handler.postDelayed(new LaunchAppTask(owner.context, packageInfo.packageName), 3000);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

	}
}

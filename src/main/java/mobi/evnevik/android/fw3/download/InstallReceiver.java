/*
 * Handles the broadcast from tapping the completion notification. For the owner's download id, it
 * unregisters itself, clears the owner's reference so PackageAddedReceiver2 skips unregistering
 * it, marks the install as started and opens the installer.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InstallReceiver extends BroadcastReceiver {
	static final String ACTION = "mobi.evnevik.android.fw.DOWNLOAD_INSTALL2";
	
	final UpdateDownloader owner;

	InstallReceiver(UpdateDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (ACTION.equals(action)) {
			long id = intent.getLongExtra("download_id",
					-1L);
			if (id == owner.downloadId) {
				owner.context.unregisterReceiver(owner.installReceiver);
				owner.installReceiver = null;
				owner.installStarted = true;
				UpdateDownloader.installApk(owner.context, owner.localUri);
			}
		}
	}
}

/*
 * Handles the app-to-background broadcast once the download has completed: it unregisters itself
 * and, unless an install already started, shows a short toast and opens the installer.
 * installStarted is shared with the owner and its other receivers.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import mobi.evnevik.android.fw3.common.helper.ResourceHelper;

class BackgroundReceiver extends BroadcastReceiver {
	final UpdateDownloader owner;

	BackgroundReceiver(UpdateDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (UpdateDownloader.BACKGROUND_ACTION.equals(action) && owner.completed) {
			if (owner.backgroundReceiver != null) {
				owner.context.unregisterReceiver(owner.backgroundReceiver);
			}
			if (!owner.installStarted) {
				Toast.makeText(context, ResourceHelper.getResourceId(owner.context, "string",
						"dialog_update_exitupdate_toast"), Toast.LENGTH_SHORT).show();
				owner.installStarted = true;

				UpdateDownloader.installApk(owner.context, owner.localUri);
			}
		}

	}
}

/*
 * Waits for the host app to go to the background after a download has finished, then asks the
 * owning task to install it. The task registers this receiver only when a non-silent download
 * completes while the app is in the foreground.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import mobi.evnevik.android.fw3.common.helper.ResourceHelper;

class AppBackgroundReceiver extends BroadcastReceiver {
	
	final DownloadTask owner;
	
	/* package */AppBackgroundReceiver(DownloadTask task) {
		owner = task;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND".equals(action)) {
			if (owner.finished) {
				if (owner.backgroundReceiver != null) {
					owner.context.unregisterReceiver(owner.backgroundReceiver);
				}
				// exitPending stops a repeated broadcast from showing the toast and requesting
				// install twice; message 65004 installs.
				if (!owner.exitPending) {
					Toast.makeText(
							context,
							ResourceHelper
									.getResourceId(owner.context, "string",
											"dialog_update_exitupdate_toast"),
							Toast.LENGTH_SHORT).show();

					owner.exitPending = true;
					owner.handler.sendEmptyMessage(65004);
				}
			}
		}
	}
}

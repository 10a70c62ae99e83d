/*
 * Turns broadcasts for one DownloadTask into messages on that task's Handler, so the task's work
 * runs on the handler's thread. Broadcasts whose dn_task_id differs from the task's id are
 * ignored.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.evnevik.android.fw3.common.Logger;

class DownloadActionReceiver extends BroadcastReceiver {

	final DownloadTask owner;

	/* package */DownloadActionReceiver(DownloadTask task) {
		owner = task;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The value is -1 when the extra is missing. Task ids come from nextInt(1000000) and are
		// never negative, so such a broadcast matches no task.
		int taskId = intent.getIntExtra("dn_task_id", -1);
		Logger.debug("DN State Receiver: " + action + ", id "
				+ taskId);

		if ("mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ".equals(action)) {
			if (taskId == owner.taskId) {
				owner.handler.sendEmptyMessage(65002);
			}

		} else if ("mobi.evnevik.android.fw.DOWNLOAD_CANCEL".equals(action)) {
			if (taskId == owner.taskId) {
				owner.handler.sendEmptyMessage(65003);
				// Cancel and install end the exchange, so the receiver unregisters itself.
				// cancel() unregisters as well, and the registered flag makes the second call do
				// nothing.
				owner.unregisterActionReceiver();
			}

		} else if ("mobi.evnevik.android.fw.DOWNLOAD_INSTALL".equals(action)) {
			if (taskId == owner.taskId) {
				owner.handler.sendEmptyMessage(65004);
				owner.unregisterActionReceiver();
			}

		} else if ("mobi.evnevik.android.fw.DOWNLOAD_RETRY".equals(action)) {
			if (taskId == owner.taskId) {
				owner.handler.sendEmptyMessage(65005);
			}
		}
	}
}

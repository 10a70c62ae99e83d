/*
 * Maps the four control codes to dialog, cancel, install and restart on the owning task, and sends
 * every other code to updateNotification.
 */
package mobi.evnevik.android.fw3.download;

import android.os.Handler;
import android.os.Message;

class DownloadMessageHandler implements Handler.Callback {
	final DownloadTask owner;

	/* package */DownloadMessageHandler(DownloadTask handler) {
		owner = handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 65002:
			owner.openQueryDialog();
			break;

		case 65003:
			owner.cancel();
			break;

		case 65004:
			// Registering first means the installer's package-added broadcast is not missed.
			owner.registerPackageReceiver();
			owner.install();
			break;

		case 65005:
			owner.restart();
			break;

		default:
			// 其余消息为下载进度或状态码
			owner.updateNotification(msg.what);
			break;
		}

		return true;
	}
}

/*
 * Handles two DownloadManager broadcasts. A tap on the running-download notification opens the
 * system downloads list, and a completion broadcast is forwarded to the owner only when its id
 * matches, since the broadcast covers every download.
 */
package mobi.evnevik.android.fw3.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {
	final UpdateDownloader owner;

	DownloadReceiver(UpdateDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
        	try {
        		Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
        	// A missing id reads as -1, which the owner's downloadId check then rejects.
        	long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        	if(downloadId != owner.downloadId){
        		return;
        	}
        	
        	owner.onDownloadComplete();
        }
	}
}

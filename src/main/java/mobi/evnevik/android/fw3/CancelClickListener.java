/*
 * Handles the dialog's cancel button: if the dialog's from value is tcu2, it broadcasts a
 * download-cancel intent carrying the dialog's task id, and in every case it finishes the dialog.
 */
package mobi.evnevik.android.fw3;

import android.content.Intent;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final QueryDlg dialog;
	
	CancelClickListener(QueryDlg dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
    	if (dialog.from != null && dialog.from.equals("tcu2")) {
    		Intent intent = new Intent();
        	intent.setAction("mobi.evnevik.android.fw.DOWNLOAD_CANCEL");
        	intent.putExtra("dn_task_id", dialog.taskId);
        	dialog.sendBroadcast(intent);
    	}        	
        dialog.finish();
    }
}

/*
 * Resume button handler: it closes the dialog without sending any broadcast.
 */
package mobi.evnevik.android.fw3;

import android.view.View;

class ResumeClickListener implements View.OnClickListener {
	final QueryDlg dialog;
	
	ResumeClickListener(QueryDlg dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}

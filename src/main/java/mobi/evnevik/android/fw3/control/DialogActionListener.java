/*
 * Callback contract through which dialogs report a button or cancel action.
 */
package mobi.evnevik.android.fw3.control;

import android.content.DialogInterface;

public interface DialogActionListener {

	void onDialogAction(DialogInterface dialog, int button,
			String id, String uri);
}

/*
 * Shows an update prompt for one DataItem, with download, update-and-exit and cancel buttons.
 * onCreate fills the slogan parts and the title from the item and wires the buttons. onClick
 * reports the chosen action to the optional DialogActionListener with code 1, 0 or -1, then always
 * dismisses. A back-key or outside cancel reports -2 instead. Download and update-exit also open
 * the item through UrlOpenHelper with JumpType.UPDATE.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.framework.ckucontrol.bean.DataItem;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;

public class DialogUpdate extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {

	private DialogActionListener listener;
	private int downloadButtonId;
	private int updateExitButtonId;
	private int cancelButtonId;
	private DataItem info;
	private CkuBaseInfo trackInfo;

	/**
	 * This constructor and the two-argument one leave info null. onCreate and every handler read
	 * info, so showing a dialog built this way throws NullPointerException.
	 */
	public DialogUpdate(Context context) {
		super(context);
	}

	public DialogUpdate(Context context, int theme) {
		super(context, theme);
	}

	public DialogUpdate(Context context, int theme, DataItem info,
			CkuBaseInfo trackInfo) {
		super(context, theme);
		this.info = info;
		this.trackInfo = trackInfo;
	}

	/**
	 * Fired only by cancel, not by dismiss, so it never overlaps the button paths.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.listener != null) {
			this.listener.onDialogAction(this, -2, this.info.getAdId(), null);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// The listener hears of the action before the item is opened.
		if (vid == downloadButtonId) {
			if (this.listener != null) {
				this.listener.onDialogAction(this, 1, this.info.getAdId(),
						this.info.getUri());
			}
			if (Logger.isDebug()) {
				Toast.makeText(super.getContext(), info.toString(),
						Toast.LENGTH_LONG).show();
			}
			UrlOpenHelper.open(super.getContext(), JumpType.UPDATE, info,
					trackInfo);
		} else if (vid == updateExitButtonId) {
			if (this.listener != null) {
				this.listener.onDialogAction(this, 0, this.info.getAdId(), null);
			}
			// Uses the five-argument overload with false, unlike the download path.
			UrlOpenHelper.open(super.getContext(), JumpType.UPDATE, info,
					trackInfo, false);
		} else if (vid == cancelButtonId) {
			if (this.listener != null) {
				this.listener.onDialogAction(this, -1, this.info.getAdId(), null);
			}
		}
		// Reached for every clicked view, including ids that match no button, so any view wired to
		// this dialog closes it.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceHelper.getResourceId(getContext(), "layout",
				"dialog_update"));

		ViewGroup intros = (ViewGroup) findViewById(ResourceHelper
				.getResourceId(getContext(), "id", "dialog_update_intros"));
		CommonUtils.showIntros(getContext(), intros, info.getSloganParts(), true);

		((TextView) findViewById(ResourceHelper.getResourceId(getContext(),
				"id", "dialog_update_title_text"))).setText(info.getBar());

		downloadButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_update_btn_download");
		updateExitButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_update_btn_update_exit");
		cancelButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_update_btn_cancel");

		findViewById(downloadButtonId).setOnClickListener(this);
		findViewById(updateExitButtonId).setOnClickListener(this);
		findViewById(cancelButtonId).setOnClickListener(this);

		setOnCancelListener(this);
	}

	/**
	 * Optional. With no listener the buttons still open the item or dismiss, but they report
	 * nothing.
	 */
	public void setDialogActionListener(DialogActionListener listener) {
		this.listener = listener;
	}
}

/*
 * Shows a prompt for one BannerItem with follow and cancel buttons. onCreate fills the slogan
 * parts and the title from the item and wires both buttons. onClick tells the optional
 * DialogActionListener 1 for follow or -1 for cancel, opens the item with JumpType.WECHAT on
 * follow, and always dismisses. A back-key or outside cancel reports -2 instead.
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

import mobi.evnevik.android.framework.ckucontrol.bean.BannerItem;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;

public class DialogWX extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {

	private DialogActionListener listener;
	private int followButtonId;
	private int cancelButtonId;
	private BannerItem info;
	private CkuBaseInfo trackInfo;

	/**
	 * Leaves info null, which onCreate and the handlers dereference, so only the four-argument
	 * constructor gives a usable dialog.
	 */
	public DialogWX(Context context) {
		super(context);
	}

	public DialogWX(Context context, int theme, BannerItem info,
			CkuBaseInfo trackInfo) {
		super(context, theme);
		this.info = info;
		this.trackInfo = trackInfo;
	}

	/**
	 * Not reached by dismiss, so a button press never also reports -2.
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
		if (vid == followButtonId) {
			// Reports the action before the item is opened.
			if (this.listener != null) {
				this.listener.onDialogAction(this, 1, this.info.getAdId(),
						this.info.getUri());
			}
			if (Logger.isDebug()) {
				Toast.makeText(super.getContext(), info.toString(),
						Toast.LENGTH_LONG).show();
			}
			UrlOpenHelper.open(super.getContext(), JumpType.WECHAT, info,
					trackInfo);
		} else if (vid == cancelButtonId) {
			if (this.listener != null) {
				this.listener.onDialogAction(this, -1, this.info.getAdId(), null);
			}
		}
		// Runs for every click this dialog receives, whichever button it was.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceHelper.getResourceId(getContext(), "layout",
				"dialog_wx"));

		ViewGroup intros = (ViewGroup) findViewById(ResourceHelper
				.getResourceId(getContext(), "id", "dialog_wx_intros"));
		CommonUtils.showIntros(getContext(), intros, info.getSloganParts(), true);
		
		((TextView) findViewById(ResourceHelper.getResourceId(getContext(),
				"id", "dialog_wx_title_text"))).setText(info.getBar());

		followButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_wx_btn_follow");
		cancelButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_wx_btn_cancel");

		findViewById(followButtonId).setOnClickListener(this);
		findViewById(cancelButtonId).setOnClickListener(this);

		setOnCancelListener(this);
	}

	/**
	 * Optional. Without it the dialog still opens and dismisses, but it reports nothing.
	 */
	public void setDialogActionListener(DialogActionListener listener) {
		this.listener = listener;
	}
}

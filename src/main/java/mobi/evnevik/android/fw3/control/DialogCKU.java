package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.framework.ckucontrol.bean.DataItem;
import mobi.evnevik.android.fw3.LocalADShowControl;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;

/**
 * The big ad of the "cku" section, shown like DialogUpdate: 1 download, -1 cancel button, -2
 * cancel go to the listener, then it dismisses. "More" opens the list ads when there are any.
 */
public class DialogCKU extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {

	private DialogActionListener listener;
	private int downloadButtonId;
	private int cancelButtonId;
	private int moreButtonId;
	private final DataItem info;
	private final CkuBaseInfo trackInfo;
	private final LocalADShowControl listControl;
	/**
	 * Kept so that the list dialog opened by "more" uses the same theme.
	 */
	private final int theme;

	public DialogCKU(Context context, int theme, DataItem info, CkuBaseInfo trackInfo,
			LocalADShowControl listControl) {
		super(context, theme);
		this.theme = theme;
		this.info = info;
		this.trackInfo = trackInfo;
		this.listControl = listControl;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.listener != null) {
			// Back or a touch outside cancels; this reports -2 and passes no URI.
			this.listener.onDialogAction(this, -2, this.info.getAdId(), null);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == downloadButtonId) {
			if (this.listener != null) {
				// The listener hears of the download before the ad is opened.
				this.listener.onDialogAction(this, 1, this.info.getAdId(), this.info.getUri());
			}
			UrlOpenHelper.open(getContext(), JumpType.CKU, info, trackInfo);
		} else if (vid == cancelButtonId) {
			if (this.listener != null) {
				this.listener.onDialogAction(this, -1, this.info.getAdId(), null);
			}
		} else if (vid == moreButtonId && listControl != null && listControl.isAdAvil()) {
			new DialogList(getContext(), theme, listControl.getAds(), trackInfo).show();
		}
		// Every click dismisses. dismiss() does not fire onCancel, so a button click never also
		// reports -2.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceHelper.getResourceId(getContext(), "layout", "dialog_cku"));

		ViewGroup intros = (ViewGroup) findViewById(ResourceHelper
				.getResourceId(getContext(), "id", "dialog_cku_intros"));
		CommonUtils.showIntros(getContext(), intros, info.getSloganParts(), true);

		((TextView) findViewById(ResourceHelper.getResourceId(getContext(),
				"id", "dialog_cku_title_text"))).setText(info.getBar());

		// The ids are looked up by name, so the layout must use these names. They are zero until
		// onCreate has run, so onClick depends on it.
		downloadButtonId = ResourceHelper.getResourceId(getContext(), "id", "dialog_cku_btn_download");
		cancelButtonId = ResourceHelper.getResourceId(getContext(), "id", "dialog_cku_btn_cancel");
		moreButtonId = ResourceHelper.getResourceId(getContext(), "id", "dialog_cku_btn_more");

		findViewById(downloadButtonId).setOnClickListener(this);
		findViewById(cancelButtonId).setOnClickListener(this);
		findViewById(moreButtonId).setOnClickListener(this);

		setOnCancelListener(this);
	}

	/**
	 * Optional; without a listener the buttons still open the ad and dismiss.
	 */
	public void setDialogActionListener(DialogActionListener listener) {
		this.listener = listener;
	}
}

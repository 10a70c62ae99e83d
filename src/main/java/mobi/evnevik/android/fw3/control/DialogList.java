/*
 * Shows a dialog that lists ads, one row per AdItem, each row with a download button, plus a close
 * button. onCreate builds row maps from the ads list, and DialogListAdapter reads them through the
 * package-visible items field. Each row's button sends its click back to onClick, which finds the
 * row from the button's view id. A download click opens the ad through UrlOpenHelper and tracks a
 * click, while closing or cancelling tracks the shown ads.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.data.AdItem;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;

public class DialogList extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {

	/**
	 * Row maps from buildItems, read directly by DialogListAdapter, so this must be set before the
	 * adapter is attached.
	 */
	ArrayList items;
	private int closeButtonId;
	private List ads;
	private CkuBaseInfo trackInfo;

	public DialogList(Context context) {
		super(context);
	}

	public DialogList(Context context, int theme, List ads, CkuBaseInfo trackInfo) {
		super(context, theme);
		this.ads = ads;
		this.trackInfo = trackInfo;
	}

	/**
	 * Copies each AdItem's display fields into a map under the keys DialogListAdapter looks up.
	 * The ad id goes under itemIcon because the adapter loads the row image by that value.
	 */
	private ArrayList buildItems() {
		ArrayList items = new ArrayList();
		for (int i = 0; i < ads.size(); ++i) {
			HashMap item = new HashMap();
			AdItem info = (AdItem) ads.get(i);
			item.put("itemIcon", info.getAdId());
			item.put("itemTitle", info.getAppName());
			item.put("itemSize", info.getSize());
			item.put("itemIntro", info.getShortIntro());
			item.put("itemRating", info.getStar());
			items.add(item);
		}
		return items;
	}

	private void trackAdClick(String adid, String url) {
		Map params = ParamsHelper.getIAACommonTrackParams("3", trackInfo);
		params.put("adid", adid);
		params.put("adurl", url);
		TCUManager3.getInstance().trackList(params);
	}

	private void trackAdShow() {
		Map showParams = ParamsHelper
				.getAdShowCommonTrackParams(this.ads, this.trackInfo, 2);
		TCUManager3.getInstance().trackList(showParams);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		trackAdShow();
	}

	@Override
	public void onClick(View v) {
		// dismiss does not fire the cancel listener, so the show event is tracked once either here
		// or in onCancel, never twice.
		if (v.getId() == closeButtonId) {
			dismiss();
			trackAdShow();
			return;
		}

		// the download buttons carry their row position as view id
		AdItem item = (AdItem) ads.get(v.getId());
		if (Logger.isDebug()) {
			Toast.makeText(getContext(), item.toString(), Toast.LENGTH_SHORT)
					.show();
		}

		UrlOpenHelper.open(getContext(), JumpType.LIST, item, trackInfo);
		trackAdClick(item.getAdId(), item.getUri());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getResourceId(getContext(), "layout",
				"dialog_list"));

		// Built before the adapter is set, because the adapter's getCount and getView read this
		// field.
		items = buildItems();

		ListView more = (ListView) findViewById(ResourceHelper
				.getResourceId(getContext(), "id", "dialog_list_more"));
		more.setAdapter(new DialogListAdapter(this, getContext()));

		closeButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_list_title_btn_close");

		findViewById(closeButtonId).setOnClickListener(this);

		setOnCancelListener(this);
	}
}

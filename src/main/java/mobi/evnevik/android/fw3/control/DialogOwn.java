/*
 * Shows ads in a grid dialog with help, title and close controls. onCreate builds row maps and an
 * empty shownAdIds list, then attaches two helpers. DialogOwnAdapter marks installed apps and
 * records every not-installed ad id it binds. OwnItemClickListener runs the per-cell tap steps and
 * calls trackOwnClick. Help or title taps swap two views in a container, and closing or cancelling
 * reports shownAdIds as the show event.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.fw3.common.data.AdItem;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;

public class DialogOwn extends Dialog implements DialogInterface.OnCancelListener,
		android.view.View.OnClickListener {

	ArrayList items;
	/**
	 * Ad ids of not-installed apps whose cells have been bound. DialogOwnAdapter fills it without
	 * duplicates, and trackShow sends it.
	 */
	List shownAdIds;
	private int helpButtonId;
	private int titleTextId;
	private int closeButtonId;
	/**
	 * The adapter and the click listener read this by position, so it must keep the same order as
	 * items.
	 */
	List ads;
	CkuBaseInfo trackInfo;

	public DialogOwn(Context context) {
		super(context);
	}

	public DialogOwn(Context context, int theme, List ads, CkuBaseInfo trackInfo) {
		super(context, theme);
		this.ads = ads;
		this.trackInfo = trackInfo;
	}

	/**
	 * Flips visibility between the container's first two children. It returns without change when
	 * the container is missing or not a ViewGroup, but it assumes at least two children exist.
	 */
	private void toggleMoreView() {
		View container = findViewById(ResourceHelper.getResourceId(
				getContext(), "id", "dialog_own_more_container"));
		if (container == null || !(container instanceof ViewGroup)) {
			return;
		}
		ViewGroup viewGroup = (ViewGroup) container;
		int state = viewGroup.getChildAt(0).getVisibility();
		if (state == View.VISIBLE) {
			viewGroup.getChildAt(0).setVisibility(View.INVISIBLE);
			viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
		} else {
			viewGroup.getChildAt(1).setVisibility(View.INVISIBLE);
			viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Package-visible so OwnItemClickListener can report a tap; installed is sent as "1" or "0".
	 */
	final void trackOwnClick(String adid, boolean installed, String url) {
		Map params = ParamsHelper.getIAACommonTrackParams("4", trackInfo);
		params.put("adid", adid);
		params.put("installed", installed ? "1" : "0");
		params.put("adurl", url);
		TCUManager3.getInstance().trackOwn(params);
	}

	private ArrayList buildItems() {
		ArrayList items = new ArrayList();
		for (int i = 0; i < ads.size(); ++i) {
			HashMap item = new HashMap();
			// The grid cells need only the icon and the title; the ad id serves as the image key.
			item.put("itemIcon", ((AdItem) ads.get(i)).getAdId());
			item.put("itemTitle", ((AdItem) ads.get(i)).getAppName());
			items.add(item);
		}

		return items;
	}

	private void trackShow() {
		Map params = ParamsHelper.getAdShowCommonTrackParams(
				shownAdIds, trackInfo, 3);
		TCUManager3.getInstance().trackOwn(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		trackShow();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The help button and the title text both toggle the same pair of views.
		if (viewId == helpButtonId || viewId == titleTextId) {
			toggleMoreView();
		} else if (viewId == closeButtonId) {
			// dismiss does not fire onCancel, so each closing path tracks the show event once.
			dismiss();
			trackShow();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceHelper.getResourceId(getContext(), "layout",
				"dialog_own"));

		// Created before the adapter is attached, because binding a cell adds to this list.
		shownAdIds = new ArrayList();
		items = buildItems();
		int moreGridId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_own_more");
		int downloadIconRes = ResourceHelper.getResourceId(getContext(),
				"drawable", "dialog_own_more_item_download");
		GridView more = (GridView) findViewById(moreGridId);
		more.setAdapter(new DialogOwnAdapter(this, getContext()));
		more.setOnItemClickListener(new OwnItemClickListener(this,
				downloadIconRes));

		helpButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_own_title_btn_help");
		titleTextId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_own_title_text");
		closeButtonId = ResourceHelper.getResourceId(getContext(), "id",
				"dialog_own_title_btn_close");

		findViewById(helpButtonId).setOnClickListener(this);
		findViewById(titleTextId).setOnClickListener(this);
		findViewById(closeButtonId).setOnClickListener(this);
		setOnCancelListener(this);
	}
}

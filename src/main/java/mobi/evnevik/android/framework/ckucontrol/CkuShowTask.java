/*
 * Shows the dialogs that a parsed CKU response asks for and hands its ad lists to the activity.
 * CkuManager posts each instance to the UI thread. run first updates the launch and use counters,
 * then may request the ad-update event. It then shows the update, CKU and DialogWX dialogs in that
 * order, and finally passes the gift, own, exit and list controls to the activity when it
 * implements TCUCKUCallBack. The task listens to every dialog it shows, so clicks come back to
 * onDialogAction, which reports them with the time since a dialog appeared.
 */
package mobi.evnevik.android.framework.ckucontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.LocalADShowControl;
import mobi.evnevik.android.fw3.LocalADShowControls;
import mobi.evnevik.android.fw3.TCUCKUCallBack;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.framework.ckucontrol.bean.ActionGroup;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuConfig;
import mobi.evnevik.android.framework.ckucontrol.bean.DControlConfig;
import mobi.evnevik.android.framework.ckucontrol.bean.DataGroup;
import mobi.evnevik.android.framework.ckucontrol.bean.DataItem;
import mobi.evnevik.android.framework.ckucontrol.bean.UpdateConfig;
import mobi.evnevik.android.framework.ckucontrol.bean.WechatConfig;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.store.ItemStore;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.control.DialogActionListener;
import mobi.evnevik.android.fw3.control.DialogCKU;
import mobi.evnevik.android.fw3.control.DialogUpdate;
import mobi.evnevik.android.fw3.control.DialogWX;

/**
 * 展示Cku异步任务.
 */
public class CkuShowTask implements Runnable, DialogActionListener {
	private Activity activity;
	private CkuConfig response;
	/**
	 * Filled from the response in run and null until then.
	 */
	private CkuBaseInfo bean;
	/**
	 * Elapsed time of the request that produced the response, reported as t on each show.
	 */
	private long waitTime = -1;
	/**
	 * Set each time a dialog is shown and shared by all of them, so with several dialogs on screen
	 * a click is timed from the last one shown.
	 */
	private long clickTime = -1;
	/**
	 * True for the main request and false for the backup; passed to the counters and to the
	 * callback.
	 */
	private boolean fromMain = false;

	/**
	 * CkuShowTask Construction.
	 * 
	 * @param activity
	 *            activity
	 * @param response
	 *            response
	 * @param waitTime
	 *            wait time
	 * @param fromMain
	 *            request sequence
	 */
	public CkuShowTask(Activity activity, CkuConfig response, long waitTime, boolean fromMain) {
		this.activity = activity;
		this.response = response;
		this.fromMain = fromMain;
		this.waitTime = waitTime;
	}

	/**
	 * 构建一个广告插控类{@link LocalADShowControl}, 以提供给用户回调时展示广告数据.
	 *
	 * @param context
	 *            the context
	 * @param group
	 *            the group
	 * @param host
	 *            the host
	 * @param removeInstalled
	 *            the remove installed
	 * @return the localAD show control
	 */
	private static LocalADShowControl buildAdControl(Context context, final ActionGroup group, final String host,
			boolean removeInstalled) {
		// Example: a shown group with three items, of which ItemStore keeps two that both belong
		// to this app, ends with an empty list and isAdAvil false. The empty list is still set as
		// the ads, while a hidden group sets null.
		LocalADShowControl ctrl = new LocalADShowControl();
		// Ads stay null when the group is hidden; isAdAvil becomes false if no item is available,
		// or if none is left once this app's own items (and, with removeInstalled, the installed
		// ones) are removed.
		boolean isAdAvil = group.isShown();
		List ts = null;
		if (isAdAvil) {
			ts = group.getItems();
			// Each item gets the host URI before availability is checked, so the items that remain
			// already carry it.
			CommonUtils.setUriForAll(ts, host);
			ts = ItemStore.filterAvailable(context, ts);
			if (!ts.isEmpty()) {
				CommonUtils.removeOwnPackageItems(context, ts);
				if (removeInstalled) {
					CommonUtils.removeInstalledItems(context, ts);
				}
				if (ts.isEmpty()) {
					isAdAvil = false;
				}
			} else {
				isAdAvil = false;
			}
		}
		ctrl.setAdAvil(isAdAvil);
		ctrl.setAds(ts);
		return ctrl;
	}

	/**
	 * Track show.
	 *
	 * @param base
	 *            the base
	 * @param adId
	 *            the ad id
	 * @param elapsedTimeByMiliSec
	 *            the elapsed time by mili sec
	 */
	private static void trackShow(CkuBaseInfo base, String adId, long elapsedTimeByMiliSec) {
		// The common parameters are built with "2" here, with "3" for clicks and with "1" for the
		// ad-update event in run. t is the request's wait time.
		Map params = ParamsHelper.getIAACommonTrackParams("2", base);
		params.put("adid", adId);
		params.put("t", String.valueOf(elapsedTimeByMiliSec));
		TCUManager3.getInstance().trackCKUAd(params);
	}

	/**
	 * Track click.
	 *
	 * @param base
	 *            the base
	 * @param adId
	 *            the ad id
	 * @param stat
	 *            the stat
	 * @param elapsedTimeByMiliSec
	 *            the elapsed time by mili sec
	 * @param url
	 *            the url
	 */
	private static void trackClick(CkuBaseInfo base, String adId, String stat, long elapsedTimeByMiliSec, String url) {
		// t is the milliseconds from the dialog being shown to the action, u_stat is the action
		// code as a string, and adurl is the adz value the dialog passed.
		Map params = ParamsHelper.getIAACommonTrackParams("3", base);
		params.put("adid", adId);
		params.put("t", String.valueOf(elapsedTimeByMiliSec));
		params.put("u_stat", stat);
		params.put("adurl", url);
		TCUManager3.getInstance().trackCKUAd(params);
	}

	/* (非 Javadoc)
	 * @see mobi.evnevik.android.fw3.control.DialogActionListener#onDialogAction(android.content.DialogInterface, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void onDialogAction(DialogInterface dialog, int action, String key, String adz) {
		// elapsedRealtime is the same clock that set clickTime, so the difference is in
		// milliseconds and unaffected by wall-clock changes.
		long currTime = SystemClock.elapsedRealtime();
		long elapsed = currTime - clickTime;
		trackClick(bean, key, String.valueOf(action), elapsed, adz);
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Without an activity nothing is done, not even the counter updates.
		if (activity == null) {
			return;
		}
		// Counters are updated before the finishing check, so a response that arrives while the
		// activity closes still counts.
		CommonUtils.getLaunchCount(activity.getApplicationContext(), true, fromMain);
		CommonUtils.getUseCount(activity.getApplicationContext(), true, fromMain);

		if (activity.isFinishing()) {
			return;
		}
		boolean debug = Logger.isDebug();
		bean = response.getBase();
		final DControlConfig ctrl = response.getDCtrl();
		final String host = bean.getHost();
		String tag;
		// When the response flags an ad update, an ADUPDATE event without reqtype is sent through
		// CkuManager. Its response later starts UpdateManager with the main base info.
		if (bean.isAdUpdate()) {
			tag = "update ad avil";
			Map params = ParamsHelper.getIAACommonTrackParams("1", bean);
			params.remove("reqtype");
			CkuManager.getInstance().trackEvent(params);
		} else {
			tag = "ad lastest ";
		}
		CharSequence charSeq = tag + ", main: " + fromMain;
		if (debug) {
			Toast.makeText(activity, charSeq, Toast.LENGTH_SHORT).show();
		}
		// One dialog style, looked up by name, is shared by all three dialogs.
		int styleId = ResourceHelper.getResourceId(activity, "style", "DialogCKU");
		ActionGroup listGroup = ctrl.getList();
		// The list control is built before the dialogs because both the CKU dialog and the
		// callback group use it; installed items are removed from it.
		final LocalADShowControl listCtrl = buildAdControl(activity, listGroup, host, true);
		// Update
		final UpdateConfig update = ctrl.getUpdate();
		if (update.isShown()) {
			update.getData().setUri(host);
			DialogUpdate d = new DialogUpdate(activity, styleId, update.getData(), bean);
			d.setCanceledOnTouchOutside(false);
			d.setDialogActionListener(this);
			d.show();
			// clickTime is taken right after show, so a click is timed from the moment the dialog
			// appears.
			clickTime = SystemClock.elapsedRealtime();
			String key = update.getData().getAdId();
			trackShow(bean, key, waitTime);
		}
		// Cku
		final DataGroup ckuGroup = ctrl.getCku();
		if (ckuGroup.isShown()) {
			// The CKU dialog appears only if the group offers an available item; otherwise nothing
			// is shown or tracked for it.
			DataItem ckuItem = ckuGroup.getAvailableItem(activity);
			if (ckuItem != null) {
				ckuItem.setUri(host);
				DialogCKU d = new DialogCKU(activity, styleId, ckuItem, bean, listCtrl);
				d.setCanceledOnTouchOutside(false);
				d.setDialogActionListener(this);
				d.show();
				clickTime = SystemClock.elapsedRealtime();
				String key = ckuItem.getAdId();
				trackShow(bean, key, waitTime);
			}
		}
		// wx
		final WechatConfig wx = ctrl.getWechat();
		// Unlike the update and CKU items, the DialogWX data gets no host URI here.
		if (wx.isShown()) {
			DialogWX d = new DialogWX(activity, styleId, wx.getData(), bean);
			d.setCanceledOnTouchOutside(false);
			d.setDialogActionListener(this);
			d.show();
			clickTime = SystemClock.elapsedRealtime();
			String key = wx.getData().getAdId();
			trackShow(bean, key, waitTime);
		}
		// Listener
		if (activity instanceof TCUCKUCallBack) {
			// gift
			final ActionGroup giftGroup = ctrl.getGift();
			// The gift and exit lists drop installed apps, as the list control does; the own list
			// keeps them.
			final LocalADShowControl giftCtrl = buildAdControl(activity, giftGroup, host, true);
			// own
			final ActionGroup ownGroup = ctrl.getOwn();
			final LocalADShowControl ownCtrl = buildAdControl(activity, ownGroup, host, false);
			// exit
			final ActionGroup exitGroup = ctrl.getExit();
			final LocalADShowControl exitCtrl = buildAdControl(activity, exitGroup, host, true);

			LocalADShowControls group = new LocalADShowControls();
			group.setGiftControl(giftCtrl);
			group.setOwnControl(ownCtrl);
			group.setExitControl(exitCtrl);
			group.setListControl(listCtrl);
			group.setCkuBaseBean(bean);

			((TCUCKUCallBack) activity).onCKUStateChanged(group, fromMain);
		}
	}
}

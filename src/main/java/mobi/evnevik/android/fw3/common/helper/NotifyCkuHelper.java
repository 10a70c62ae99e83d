/*
 * Turns a notification configuration JSON into up to two system notifications and tracks each one
 * that is shown. handleNotifyCkuMessage parses the JSON, and then dispatchNotifyCku and
 * dispatchNotifyOpen each check their section's enabled flag. Each then builds extras and posts a
 * notification whose click and clear PendingIntents start HolderService with distinct actions. The
 * notify-CKU notification carries the NotifyCKU, the filtered ad items and the base info; the
 * notify-open one carries only the base info. A state code is saved in default preferences
 * together with the event date, so it reads as -1 once that date changes.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.HolderService;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.store.ItemStore;
import mobi.evnevik.android.framework.ckucontrol.bean.ActionGroup;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyBaseInfo;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyCKU;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyCkuConfig;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyCkuSection;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyCkuSettings;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyOpenItem;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyOpenSection;

public class NotifyCkuHelper {

	/**
	 * Returns the stored code only when its saved date equals today's event date; a missing or
	 * older date gives -1, e.g. a code saved yesterday is ignored today.
	 */
	public static int getNotifyCkuState(Context context) {
		int code = -1;
		SharedPreferences prefs = getPrefs(context);
		String dtDef = "";
		String dt = prefs.getString("tcu3_notifycku_dt", dtDef);
		String today = EventDateHelper.getEventDate(context);
		if (dt.equals(today)) {// same day
			int codeDef = -1;
			code = prefs.getInt("tcu3_notifycku_state", codeDef);
		}
		return code;
	}

	private static PendingIntent createNotifyCkuIntent(Context context,
			boolean isClick, int notifyId, Bundle extras) {

		// e.g. notifyId 7 gives request code 7 for the click intent and 107 for the clear intent.
		int requestCode = isClick ? notifyId : notifyId + 100;// Ensure is not the same PendingIntent
		String action = isClick ? "tcu3.notifycku.intent.action.CLICK" : "tcu3.notifycku.intent.action.CLEAR";

		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(context.getPackageName());
		// setClass makes the intent explicit for HolderService; the action set above is what tells
		// the click intent from the clear intent.
		intent.setClass(context, HolderService.class);

		intent.putExtras(extras);

		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * Filters the items through the item store,<br>
	 * then drops the items that are already installed.
	 */
	private static List filterAdItems(Context context, List items) {
		ItemStore itemStore = new ItemStore(context);
		List newItems = itemStore.filterItems(items);
		itemStore.close();

		// Installed packages are pruned from the list the store returned, and that pruned list is
		// what is handed back.
		CommonUtils.removeInstalledItems(context, newItems);

		return newItems;
	}

	/**
	 * A parse failure is reported through ParamsHelper.trackExp with code -11 and the current
	 * request URL, and no notification is shown.
	 */
	public static void handleNotifyCkuMessage(Context context, String json) {
		Logger.debug(json);

		NotifyCkuConfig config = null;
		try {
			config = NotifyCkuConfig.parse(json);
		}catch(Exception e) {
			String closetHostPart  = ParamsHelper.getCurrNotifyCKURequestUrl();
			ParamsHelper.trackExp(-11, e.getMessage(), closetHostPart);
			return;
		}

		Logger.debug(config.toString());

		// The two sections are dispatched independently, so one message can post both
		// notifications.
		dispatchNotifyCku(context, config);
		dispatchNotifyOpen(context, config);
	}

	/**
	 * When the section is enabled, the base host becomes the notification's ad id and the uri of
	 * every action item. The items are attached only if the action group is shown. After posting,
	 * a track event built with type "2" plus the adid is sent.
	 */
	private static void dispatchNotifyCku(Context context, NotifyCkuConfig config) {
		NotifyCkuSection notifyCkuSection = config.getDCtrl().getNotifyCku();
		NotifyCkuSettings settings = notifyCkuSection.getSettings();
		ActionGroup actionGroup = notifyCkuSection.getActionGroup();
		NotifyCKU notifyCku = settings.getNotifyCku();

		if (settings.isEnabled()) {
			String adid = config.getBase().getHost();
			notifyCku.setAdid(adid);
			CommonUtils.setUriForAll(actionGroup.getItems(), adid);
			showNotifyCkuNotification(context, notifyCku,
					actionGroup.isShown() ? actionGroup.getItems() : null , config.getBase(), notifyCku.getAdid());
			Map data = ParamsHelper.getNotifyCKUCommonTrackParams("2", config.getBase());
			data.put("adid", notifyCku.getAdid());
			TCUManager3.getInstance().trackNotifyCKU(data);
		}
	}

	private static void showNotifyCkuNotification(Context context, NotifyCKU notifyCKU, List items,
			NotifyBaseInfo base, String adid) {
		String tickerText = notifyCKU.getTitle();
		String contentTitle = tickerText;
		String contentText = notifyCKU.getText();

		NotifyIdHolder holder = NotifyIdHolder.getAppInfo(context);
		// Falls back to -1 when no NotifyIdHolder is available; the value serves as small icon,
		// notification id and request-code base.
		int notifyId = holder != null ? holder.icon : -1;
		items = filterAdItems(context, items);

		Bundle extras = new Bundle();
		extras.putSerializable("notifycku", notifyCKU);
		// The cast requires the list coming back from filterAdItems to be Serializable.
		extras.putSerializable("notifyckuicon", (Serializable)items);
		extras.putSerializable("base", base);
		extras.putString("adid", adid);

		PendingIntent contentIntent = createNotifyCkuIntent(context, true, notifyId, extras);
		PendingIntent clearIntent = createNotifyCkuIntent(context, false, notifyId, extras);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(notifyId, tickerText, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification when it is tapped, and deleteIntent fires when
		// the user dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.deleteIntent = clearIntent;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Posting under notifyId replaces any earlier notify-CKU notification from this app.
		notificationManager.notify(notifyId, notification);
	}

	private static void showNotifyOpenNotification(Context context, NotifyOpenItem item,
			NotifyBaseInfo base) {
		String tickerText = item.getTitle();
		String contentTitle = tickerText;
		String contentText = item.getText();

		int notifyId = -1;
		NotifyIdHolder holder = NotifyIdHolder.getAppInfo(context);
		if (holder != null) {
			notifyId = holder.icon;
		}

		Bundle extras = new Bundle();
		extras.putSerializable("base", base);

		PendingIntent contentIntent = createNotifyOpenIntent(context, true, notifyId, extras);
		PendingIntent clearIntent = createNotifyOpenIntent(context, false, notifyId, extras);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(notifyId, tickerText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.deleteIntent = clearIntent;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notificationManager.notify(notifyId + 1, notification);// its own id, so it does not replace the notify-CKU one
	}

	/**
	 * Writes the code and today's event date in one commit, which getNotifyCkuState relies on to
	 * expire the code the next day; synchronized lets only one call run at a time.
	 */
	public static synchronized boolean saveNotifyCkuState(Context context, int code) {
		SharedPreferences prefs = getPrefs(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("tcu3_notifycku_state", code);
		String dt = EventDateHelper.getEventDate(context);
		editor.putString("tcu3_notifycku_dt", dt);
		return editor.commit();
	}

	/**
	 * Uses the same request codes as createNotifyCkuIntent for a given notifyId, so the
	 * notify-open action strings are what keep these PendingIntents apart from the notify-CKU
	 * ones.
	 */
	private static PendingIntent createNotifyOpenIntent(Context context,
			boolean isClick, int notifyId, Bundle extras) {

		int requestCode = isClick ? notifyId : notifyId + 100;// Ensure is not the same PendingIntent
		String action = isClick ? "tcu3.notifyopen.intent.action.CLICK" : "tcu3.notifyopen.intent.action.CLEAR";

		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(context.getPackageName());
		intent.setClass(context, HolderService.class);

		intent.putExtras(extras);

		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * When enabled, shows the single configured item and tracks it with the same type "2"
	 * parameters, without an adid.
	 */
	private static void dispatchNotifyOpen(Context context, NotifyCkuConfig config) {
		NotifyOpenSection notifyOpenSection = config.getDCtrl().getNotifyOpen();

		if (notifyOpenSection.isEnabled()) {
			NotifyOpenItem item = notifyOpenSection.getItem();
			showNotifyOpenNotification(context, item, config.getBase());
			Map data = ParamsHelper.getNotifyCKUCommonTrackParams("2", config.getBase());
			TCUManager3.getInstance().trackNotifyCKU(data);
		}
	}
}

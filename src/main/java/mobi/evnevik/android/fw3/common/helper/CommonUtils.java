/*
 * Static helpers shared by the promotion code: they read and write counters, flags and a timestamp
 * in the app's default SharedPreferences, open and close an ItemStore for ad counts and the ad
 * version, prune AdItem lists in place, build a user-agent string, inflate intro rows into a
 * ViewGroup and start activities of the host package. Counter methods read a stored value and,
 * when asked to increment, write value plus one with commit(). They return the raised value only
 * if that commit succeeded. Every preference access goes through getPrefs, so all of these methods
 * share one preference file.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.promo.AdItem;
import mobi.evnevik.android.fw3.common.store.ItemStore;
import mobi.evnevik.android.fw3.control.ActivityNotifyCKU;
import mobi.evnevik.android.framework.ckucontrol.bean.ActionItem;

public class CommonUtils {

	/**
	 * Both paths are built once, when the class is loaded, from the external storage root, so they
	 * do not follow later changes to that root.
	 */
	public static final String IMS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/EvneVik/tcu3_ims";
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/EvneVik/download";

	/**
	 * A null or empty package name returns 0 without opening the store; otherwise an ItemStore is
	 * opened, asked for the item count of that package and closed before returning.
	 */
	public static int getAdCount(Context context, String pkgName) {
		int adCount = 0;

		if (!TextUtils.isEmpty(pkgName)) {
			ItemStore itemStore = new ItemStore(context);
			adCount = itemStore.countItems(pkgName);
			itemStore.close();
		}
		return adCount;
	}

	/**
	 * A null context returns 1, the same value a never-stored counter reads as. With needInc the
	 * value read is written back plus one, and the returned count is raised only if commit()
	 * succeeds, e.g. a stored 4 returns 5 after a good write and 4 after a failed one.
	 */
	public static int getLaunchCount(Context context, boolean needInc, boolean fromMain) {
		if (context == null) return 1;

		String keyCount = "";
		if (fromMain) {
			keyCount = "";
		} else {
			keyCount = "";
		}
		SharedPreferences prefs = getPrefs(context);
		int launchCountDef = 1;
		int launchCount = prefs.getInt(keyCount, launchCountDef);
		if (needInc) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(keyCount, launchCount + 1);
			boolean isSaved = editor.commit();
			if (isSaved)
				launchCount++;
		}
		return launchCount;
	}

	/**
	 *使用TCU Utility时使用此UA
	 */
	public static String getUserAgent() {
		// Product id and client version are fixed; release, model and build id come from the
		// running device and the locale part from LocaleUtils applied to the default locale.
		final String pId = "TCUtility";
		final String cId = "3.12";
		String release = Build.VERSION.RELEASE;
		String locale = LocaleUtils.getLanguageCode(Locale.getDefault());
		String model = Build.MODEL;
		String id = Build.ID;

		return formatUserAgent(pId, cId, release, locale, model, id);
	}

	/**
	 * Get the stored value from ItemStore, "0" without a context
	 */
	public static String getLocalAdVersion(Context context) {
		// With a context, whatever the store's getVersion returns is passed through unchanged, and
		// the store is closed before returning.
		String value = "0";
		if (context != null) {
			ItemStore store = new ItemStore(context);
			value = store.getVersion();
			store.close();
		}
		return value;
	}

	/**
	 * Fills the pattern pId/cId (Linux; U; Android release; locale; model Build/id) strictly in
	 * argument order.
	 */
	private static String formatUserAgent(String pId, String cId,
			String releaseVer, String locale, String model, String id) {
		return String.format("%s/%s (Linux; U; Android %s; %s; %s Build/%s)", pId, cId, releaseVer, locale, model, id);
	}

	/**
	 * Copies every extra of data onto a fresh explicit intent for ActivityNotifyCKU in this
	 * package; FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as a
	 * service.
	 */
	public static void startNotifyCkuActivity(Context context, Intent data) {
		if (context == null) return;

		Intent intent = new Intent();
		intent.putExtras(data);
		String pkgName = context.getPackageName();
		intent.setPackage(pkgName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context,ActivityNotifyCKU.class);
		context.startActivity(intent);
	}

	/**
	 * Clears introGroup, then inflates one row per string and sets that string as the row's text;
	 * if any argument is null it returns before clearing, so old rows stay.
	 */
	public static void showIntros(Context context, ViewGroup introGroup, String[] introArrStr, boolean maxLimit) {
		if (context == null || introGroup == null ||introArrStr == null) return;

		introGroup.removeAllViews();

		final String folderNameBase = "layout";
		int layoutId = ResourceHelper.getResourceId(context, folderNameBase, "dialog_common_oneline_intro");
		int viewId = ResourceHelper.getResourceId(context, "", "dialog_common_oneline_intro_text");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = ForegroundHelper.dipToPx(context, 6);

		final int maxLineNum = 2;

		LayoutInflater flater = LayoutInflater.from(context);

		int introCount = introArrStr.length;
		// e.g. five strings with maxLimit give two rows, one string stays one row, and without
		// maxLimit all five are shown.
		if(maxLimit) introCount = introCount> maxLineNum ? maxLineNum : introCount;
		for (int i=0;i<introCount;i++) {
			View introItemView = flater.inflate(layoutId, null);
			View item = introItemView.findViewById(viewId);
			// A row whose layout has no TextView under viewId is still added, only without text.
			if (item!=null && item instanceof TextView) {
				TextView introText = (TextView) item;
				String text = introArrStr[i];
				introText.setText(text);
			}
			// The first row is added without lp, so only rows after it get the 6dp top margin and
			// the first sits flush with the group's top.
			if(i==0) {
				introGroup.addView(introItemView);
			}else {
				introGroup.addView(introItemView, lp);
			}
		}
	}

	/**
	 * Removes the items whose package is already installed
	 */
	public static void removeInstalledItems(Context context, List items) {
		if (context == null  || items == null) return;

		// Removal goes through the iterator so the list may shrink while it is walked; every
		// element must be an AdItem or the cast throws ClassCastException.
		Iterator it = items.iterator();
		while (it.hasNext()) {
			AdItem item = (AdItem) it.next();
			if (ForegroundHelper.isPackageInstalled(context,
					item.getPkg())) {
				it.remove();
			}
		}
	}

	/**
	 * Gives every item the same host string as its uri; the list must be non-null and hold only
	 * ActionItem objects.
	 */
	public static void setUriForAll(List actionItems, String host) {
		for (Object element : actionItems) {
			ActionItem actionItem = (ActionItem) element;
			actionItem.setUri(host);
		}
	}

	/**
	 * Returns the use count of the current day, optionally incrementing it
	 */
	public static int getUseCount(Context context, boolean needInc, boolean fromMain) {
		if (context == null) return 1;

		String keyCount = "";
		String keyDate = "";
		if (fromMain) {
			keyCount = "";
			keyDate = "";
		} else {
			keyCount = "";
			keyDate = "";
		}
		final int useCountDef = 1;
		SharedPreferences prefs = getPrefs(context);
		// The day comes from EventDateHelper; when it differs from the stored date, the counter is
		// reset to 1 and the new date saved, so the first call of a new day starts from 1.
		String dt = EventDateHelper.getEventDate(context);
		String dtDef = prefs.getString(keyDate, "");
		int useCount = useCountDef;

		if (dt.equals(dtDef)) {// same day
			useCount = prefs.getInt(keyCount, useCountDef);
		} else {
			SharedPreferences.Editor e = prefs.edit();
			e.putString(keyDate, dt);
			e.putInt(keyCount, useCountDef);
			e.commit();
		}

		// As in getLaunchCount, the result is raised only when the write commits, e.g. the first
		// call of a day with needInc reads 1, stores 2 and returns 2, and the next such call
		// returns 3.
		if (needInc) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(keyCount, useCount + 1);
			boolean isSaved = editor.commit();
			if (isSaved)
				useCount++;
		}

		return useCount;
	}
	
	/**
	 * Reads the string resource EVNEVIK_APP_LANG_DEF when it resolves and maps its value to a
	 * Language; the result is always CHINESE or ENGLISH, never AUTO or null.
	 */
	public static Language getLanguage(Context context) {
		Language language = null;
		String langDef = "-1";
		final String type = "string";
		final String key = "EVNEVIK_APP_LANG_DEF";
		int langDefId = ResourceHelper.getResourceId(context, type, key);
		String lang = langDef;
		if (langDefId != -1) lang = context.getString(langDefId);

		if (lang.equals("")) {
			language = Language.CHINESE;
			return language;
		} else if (lang.equals("")) {
			language = Language.ENGLISH;
			return language;
		} else {
			// Reached when the resource is missing, where lang stays "-1"; the test is exact
			// equality, so zh_TW or a plain zh locale give ENGLISH.
			Locale loc = Locale.getDefault();
			if (loc.equals(Locale.SIMPLIFIED_CHINESE)) {
				language = Language.CHINESE;
			} else {
				language = Language.ENGLISH;
			}
		}

		return language;
	}
	
	/**
	 * Starts this package's launcher activity with source under the "from" extra; when the package
	 * has no launch intent nothing happens.
	 */
	public static void launchSelfWithSource(Context context, String source) {
		if (context == null) return;
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context
				.getPackageName());
		if (intent != null) {
			intent.putExtra("from", source);
			context.startActivity(intent);
		}
	}

	/**
	 * Removes every AdItem whose package equals this app's package name, so the app is not offered
	 * to itself; items with a null package are kept.
	 */
	public static void removeOwnPackageItems(Context context, List items) {
		if (context != null  && items != null) {

			Iterator it = items.iterator();
			while (it.hasNext()) {
				AdItem item = (AdItem) it.next();
				String pkgName = context.getPackageName();
				String itemPkgName = item.getPkg();
				if(pkgName!=null && pkgName.equals(itemPkgName)) {
					it.remove();
				}
			}

		}
	}
	
	/**
	 * Returns "-1" when the EVNEVIK_CHANNEL string resource cannot be resolved, otherwise the
	 * resource's text.
	 */
	public static String getChannel(Context context) {
		final String type = "string";
		final String key = "EVNEVIK_CHANNEL";
		int channelId = ResourceHelper.getResourceId(context, type, key);
		if (channelId == -1) return "-1";
		
		String channel = context.getString(channelId);
		return channel;
	}

	public static boolean isAppInstallRecorded(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// Shares the "tcu3_appinstall" flag with markAppInstalled; it reads false until that
		// method has committed true.
		return prefs.getBoolean("tcu3_appinstall", false);
	}

	public static boolean markAppInstalled(Context context) {
		SharedPreferences prefs = getPrefs(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("tcu3_appinstall", true);
		return editor.commit();
	}

	public static boolean recordUseTimestamp(Context context) {
		SharedPreferences prefs = getPrefs(context);

		SharedPreferences.Editor editor = prefs.edit();
		// Wall-clock milliseconds, read back by getUseTimestamp; each call overwrites the previous
		// value.
		editor.putLong("tcu3_use_timestamp", System.currentTimeMillis());
		return editor.commit();
	}

	public static long getUseTimestamp(Context context) {
		SharedPreferences prefs = getPrefs(context);
		//-1: not recorded yet
		return prefs.getLong("tcu3_use_timestamp", -1);
	}

	/**
	 * Returns whether context is non-null and logs an error about setContext(Context) when it is
	 * null.
	 */
	public static boolean isContextReady(Context context) {
		if (context == null) {
			Logger.error("You should call setContext(Context) after getInstance()");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Single access point to the default preference file, shared by every counter, flag and
	 * timestamp in this class.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}

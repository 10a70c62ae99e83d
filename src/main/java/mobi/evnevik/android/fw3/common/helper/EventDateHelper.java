package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.evnevik.android.fw3.TCUManager3;

/**
 * The day key (yyyyMMdd, local time) that daily counters and the daily event hit go by, and the
 * days since install.
 */
public class EventDateHelper {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static String getEventDate(Context context) {
		// Device clock and time zone. Locale.US keeps the digits ASCII whatever the device
		// language.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static boolean isEventDayChanged(Context context) {
		// With nothing saved yet, the day counts as changed.
		return !getEventDate(context).equals(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("tcu3_last_event_dt", ""));
	}

	/**
	 * Call this once the day's event hit is sent, or the next check reports the day as changed
	 * again.
	 */
	public static void saveLastEventDate(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("tcu3_last_event_dt", getEventDate(context)).commit();
	}

	public static long getInstallDays() {
		return daysSince(TCUManager3.getInstance().getInstallDt());
	}

	public static long getWInstallDays() {
		return daysSince(TCUManager3.getInstance().getWInstallDt());
	}

	/** -1 for an unknown time. */
	private static long daysSince(long time) {
		// Whole elapsed days, not calendar days: an install at 23:00 gives 0 at 08:00 the next
		// day, since 9 hours / 24 hours = 0.
		return time < 0 ? -1 : (System.currentTimeMillis() - time) / DAY_MS;
	}
}

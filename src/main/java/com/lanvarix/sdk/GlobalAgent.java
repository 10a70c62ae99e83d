package com.lanvarix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.config.NetWorkCodeConstants;
import com.lanvarix.sdk.db.PushAdInfoDAO;
import com.lanvarix.sdk.down.FileDownload;
import com.lanvarix.sdk.drive.DriveManager;
import com.lanvarix.sdk.drive.recommedActivity;
import com.lanvarix.sdk.util.LogTools;
import com.lanvarix.sdk.util.UtilComm;
import com.lanvarix.sdk.vo.PushAdInfoVO;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry of the SDK: the push-ad schedule kept in Config, the update check and the recommend page.
 */
public class GlobalAgent {
	private static final String TAG = "GlobalAgent";
	/** Posts the schedule's next pass, for as long as the process lives. */
	private static Handler passes;

	/**
	 * Runs one pass on a fresh thread, since a pass reads the network and the database, then posts
	 * the following pass. Each posted pass calls init again, so the schedule keeps itself going.
	 */
	public static void init(Context context) {
		// The application context is kept because the posted pass outlives the caller's context.
		final Context app = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				// One time for both steps, so the pass and the next post agree on now.
				long now = System.currentTimeMillis();
				runPushSchedule(app, now);
				postNextPass(app, now);
			}
		}.start();
	}

	/**
	 * Posts the next pass at the earliest time ahead: the next ad-info time and, with ads stored,
	 * the next push time and the next start of the push hours. A new post replaces the pending one.
	 */
	private static synchronized void postNextPass(final Context context, long now) {
		long next = Config.getNextPushADInfoTime(context);
		// Without stored ads, only the ad-info time counts.
		if (!new PushAdInfoDAO(context).getPushAdInfoList().isEmpty()) {
			long push = Config.getNextPushADTime(context);
			// A push time already past is left out, so a due push outside the push hours doesn't
			// bring the next pass forward to now; the start of the push hours covers it.
			if (push > now) {
				next = Math.min(next, push);
			}
			// The start is "HHmm": "0830" gives 08:30 today, or tomorrow once that has passed. It
			// must be four digits, or parseInt throws.
			String start = Config.getStartPushTime(context);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.substring(0, 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(start.substring(2)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			next = Math.min(next, c.getTimeInMillis());
		}
		if (passes == null) {
			passes = new Handler(Looper.getMainLooper());
		}
		// Keeps a single pending pass even when init is called again from outside.
		passes.removeCallbacksAndMessages(null);
		// A time already past gives a negative delay, which the Handler runs at once.
		passes.postDelayed(new Runnable() {
			@Override
			public void run() {
				init(context);
			}
		}, next - System.currentTimeMillis());
	}

	/**
	 * One pass of the schedule at the given time: the first run sets the first push after the
	 * first-push delay; due ad info is fetched; a due push within the push hours posts the stored
	 * ad at the round-robin index.
	 */
	static void runPushSchedule(Context context, long now) {
		// First run only: the first push waits the first-push delay from now.
		if (Config.hasFirstRunPushAd(context)) {
			Config.setHasFirstRunPushAd(context, false);
			Config.setNextPushADTime(context, now + Config.getFirstPushIntervalTime(context));
		}
		PushAdInfoDAO dao = new PushAdInfoDAO(context);
		if (now >= Config.getNextPushADInfoTime(context)) {
			// The next fetch time is set before fetching, so a failed fetch waits a whole interval
			// instead of retrying on every pass.
			Config.setNextPushADInfoTime(context, now + Config.getAdInfoTimeInterval(context));
			try {
				storePushAdInfo(context, dao, new JSONObject(get(UtilComm.decryption(Config.PUSH_TIME_URL))));
			} catch (Exception e) {
				LogTools.v(TAG, "push ad info fetch failed: " + e);
			}
		}
		// "HHmm" strings compare as times ("0830" < "2200"). The start is inclusive and the end
		// exclusive; a start later than the end never matches.
		String hhmm = new SimpleDateFormat("HHmm", Locale.US).format(new Date(now));
		if (now < Config.getNextPushADTime(context) || hhmm.compareTo(Config.getStartPushTime(context)) < 0
				|| hhmm.compareTo(Config.getEndPushTime(context)) >= 0) {
			return;
		}
		List<PushAdInfoVO> ads = dao.getPushAdInfoList();
		if (ads.isEmpty()) {
			return;
		}
		// The modulo keeps the index in range when the list shrinks: index 7 over 3 ads picks 1.
		int index = Config.getPushAdIndex(context) % ads.size();
		PushAdInfoVO ad = ads.get(index);
		DriveManager drive = new DriveManager(context, ad.title, ad.ad, ad.urlType, ad.url, ad.icon,
				ad.adIntroduce, ad.adVersion, ad.screenshots, ad.adPackageName);
		// The first push ever goes through startPushAD, later ones through setPushAD.
		if (Config.hasFirstPush(context)) {
			drive.startPushAD();
			Config.setHasFirstPush(context, false);
		} else {
			drive.setPushAD();
		}
		// The index after the one posted, so the next push goes on from there.
		Config.setPushAdIndex(context, index + 1);
		// The next push is timed from this push, not from the schedule.
		Config.setNextPushADTime(context, now + Config.getPushInterval(context));
	}

	/** Replaces the stored ads with the answer's "list" and takes its schedule settings. */
	static void storePushAdInfo(Context context, PushAdInfoDAO dao, JSONObject answer) throws Exception {
		// A failing code throws before anything changes, so the stored ads and settings stay.
		if (answer.getInt("code") != NetWorkCodeConstants.SUCCESS) {
			throw new Exception("code " + answer.getInt("code"));
		}
		// An absent key keeps the current setting.
		Config.setPushInterval(context, answer.optLong("pushinterval", Config.getPushInterval(context)));
		Config.setAdInfoTimeInterval(context, answer.optLong("adinfointerval", Config.getAdInfoTimeInterval(context)));
		Config.setStartPushTime(context, answer.optString("pushstarttime", Config.getStartPushTime(context)));
		Config.setEndPushTime(context, answer.optString("pushendtime", Config.getEndPushTime(context)));
		// "list" is read before the delete, so an answer without it leaves the stored ads.
		JSONArray list = answer.getJSONArray("list");
		// An item that fails to parse throws after the delete, leaving only the items before it.
		dao.delPushAdInfo();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			PushAdInfoVO vo = new PushAdInfoVO();
			vo.adID = item.getInt("adid");
			vo.title = item.getString("title");
			vo.ad = item.optString("ad");
			vo.adIntroduce = item.optString("introduce");
			vo.appSize = item.optString("size");
			vo.icon = item.optString("icon");
			vo.adPackageName = item.optString("packagename");
			vo.adVersion = item.optString("version");
			vo.urlType = item.getInt("urltype");
			vo.url = item.getString("url");
			JSONArray shots = item.optJSONArray("screenshots");
			if (shots != null) {
				vo.screenshots = new String[shots.length()];
				for (int j = 0; j < shots.length(); j++) {
					vo.screenshots[j] = shots.getString(j);
				}
			}
			dao.insert(vo);
		}
	}

	/** Asks the update address; a newer versionCode in the answer downloads its APK. */
	public static void checkUpdate(Context context) {
		final Context app = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject answer = new JSONObject(get(UtilComm.decryption(Config.UPDATE_URL)));
					PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
					// Only a strictly greater versionCode downloads.
					if (answer.getInt("code") == NetWorkCodeConstants.SUCCESS && answer.getInt("version") > own.versionCode) {
						final String url = answer.getString("url");
						final String name = app.getPackageManager().getApplicationLabel(own.applicationInfo).toString();
						// FileDownload's handler belongs to the main thread
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								new FileDownload(app, url, name, 2).start();
							}
						});
					}
				} catch (Exception e) {
					LogTools.v(TAG, "update check failed: " + e);
				}
			}
		}.start();
	}

	/**
	 * NEW_TASK lets a context that is no activity start the page.
	 */
	public static void startRecommed(Context context) {
		Intent intent = new Intent(context, recommedActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Body of a GET as one string, read as UTF-8. "\\A" makes the Scanner return the whole stream;
	 * an empty body gives "". An HTTP error status throws from getInputStream.
	 */
	private static String get(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			InputStream in = conn.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			conn.disconnect();
		}
	}
}

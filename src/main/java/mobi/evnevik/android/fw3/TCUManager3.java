/*
 * Process-wide singleton that keeps the application context. On the first setContext it loads the
 * channel, both install times and a persisted client id, prepares the ad database and initialises
 * the tracking dispatcher. Most public methods first check the context with
 * CommonUtils.isContextReady. When that check fails, the getters return placeholders and the track
 * and request calls do nothing. Each track method records through the dispatcher and then
 * dispatches at once. The install time and client id are cached in private files and recreated
 * when those files are absent.
 */
package mobi.evnevik.android.fw3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.framework.ckucontrol.CkuManager;
import mobi.evnevik.android.fw3.common.Channel;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.channel.ChannelLoader;
import mobi.evnevik.android.fw3.common.helper.AdImages;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.fw3.common.helper.IoUtils;
import mobi.evnevik.android.fw3.common.helper.NetworkInfoHelper;
import mobi.evnevik.android.fw3.common.helper.PromDbInit;
import mobi.evnevik.android.fw3.dispatch.TrackingDispatcher;

public class TCUManager3 {
	private static TCUManager3 instance;
	
	/**
	 * Null until the first non-null setContext, and an application context after that.
	 */
	private Context context;
	private Channel channel;
	private String clientId;
	/**
	 * Both stay -1 until initialize runs. installDt is this app's stored first install time, and
	 * wInstallDt is the value from readEarliestInstallTime.
	 */
	private long installDt = -1;
	private long wInstallDt = -1;
	
	
	private TCUManager3(){};
	/**
	 * Writes the time as an 8-byte big-endian long to the private file tcu3_appInstallDt,
	 * replacing its contents. Returns false if opening or writing fails.
	 */
	private boolean saveInstallDt(long installDt) {
		boolean success = false;
		try {
			DataOutputStream installDtFile = new DataOutputStream(context.openFileOutput("tcu3_appInstallDt", Context.MODE_PRIVATE));
			installDtFile.writeLong(installDt);
			installDtFile.close();
			success = true;
		} catch (FileNotFoundException e) {
			Logger.debug("Error creating clientId file.");
		} catch (IOException e) {
			Logger.debug("Error writing to clientId file.");
		}
		return success;
	}

	/**
	 * Writes the id's bytes in the platform default charset to tcu3_tcClientId, overwriting it.
	 * Returns false on failure.
	 */
	private boolean saveClientId(String id) {
		boolean success = false;
		try {
			FileOutputStream clientIdFile = context.openFileOutput("tcu3_tcClientId", Context.MODE_PRIVATE);
			clientIdFile.write(id.getBytes());
			clientIdFile.close();
			success = true;
		} catch (FileNotFoundException e) {
			Logger.debug("Error creating clientId file.");
		} catch (IOException e) {
			Logger.debug("Error writing to clientId file.");
		}
		return success;
	}
	/**
	 * Called only from setContext after the context is stored, which every reader below depends
	 * on.
	 */
	private void initialize() {
		ChannelLoader channelLoader = new ChannelLoader(context);
		channel = channelLoader.loadChannel();
		channelLoader.release();
		
		installDt = readInstallDt();
		wInstallDt = readEarliestInstallTime();
		// Any failure in readClientId falls back to the id "-1". That id is kept only in memory
		// and is never saved.
		try {
			clientId = readClientId();
		} catch (Throwable th) {
			clientId = "-1";
		}
		
		NetworkInfoHelper.getInstance().init(context);
		
		// Elapsed realtime is unaffected by wall-clock changes, so the logged duration of the copy
		// and sync stays correct.
		long t0 = SystemClock.elapsedRealtime();
		PromDbInit.copyPackageDb(context);
		PromDbInit.syncPackageDb(context);
		long t1 = SystemClock.elapsedRealtime();
		Logger.info("init ad db: " + (t1 - t0) + "ms");
		
		//initialize tracker
		TrackingDispatcher.getInstance().init(context);
	}

	/**
	 * Creates the single instance on the first call. It has no context until setContext is called.
	 */
	public static TCUManager3 getInstance() {
		if (instance == null) {
			instance = new TCUManager3();
		}
		return instance;
	}
	/**
	 * 发送广播到自己程序,告诉程序当前的Application 已经退到后台了
	 * 
	 * @param context
	 */
	public static void sendApp2BackgroundBroadcast(Context context) {
		// Nothing is sent for a null context or while the app is in the foreground.
		if (context != null) {
			if (!ForegroundHelper.isAppInForeground(context.getApplicationContext())) {
				Intent intent = new Intent();
				intent.setPackage(context.getApplicationContext().getPackageName());
				intent.setAction("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND");//发送广播到自己程序,告诉程序当前的Application 已经退到后台了
				context.getApplicationContext().sendBroadcast(intent);
			}
		}
	}
	/**
	 * 更新应用使用时间戳
	 * 
	 * @param context
	 */
	public static void updateAppUseTimestamp(Context context) {
		// A null context is ignored. Being static, this does not need setContext to have run.
		if (context != null) {
			CommonUtils.recordUseTimestamp(context);
		}
	}

	/**
	 * Masking with Long.MAX_VALUE clears the sign bit, giving 0 to MAX_VALUE. The modulo turns
	 * MAX_VALUE into 0, and adding 1 gives 1 to MAX_VALUE, so the hex id is never zero or negative
	 * and has at most 16 digits. The id is returned even if saving it fails.
	 */
	String generateClientId() {
		SecureRandom rand = new SecureRandom();
		String id = Long.toHexString((rand.nextLong() & Long.MAX_VALUE) % Long.MAX_VALUE + 1);
		saveClientId(id);
		return id;
	}
	
	/**
	 * Falls back to the current time when package info is null, the lookup throws, or the API
	 * level is below 9, and exceptions are swallowed. The value is then saved. If saving fails it
	 * returns -1, and the next readInstallDt looks the time up again.
	 */
	long readFirstInstallTime() {
		long firstInstallTime = System.currentTimeMillis();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				firstInstallTime = packageInfo.firstInstallTime;
			}
		} catch (Exception e) {}
		if (!saveInstallDt(firstInstallTime)) {
			return -1;
		}
		return firstInstallTime;
	}
	
	/**
	 * Reads at most 128 bytes of tcu3_tcClientId as a default-charset string. A missing or empty
	 * file, or a read error, leaves id null, and a fresh id is then generated and saved. If more
	 * bytes remain, only a log line is written and the first 128 bytes are still used.
	 */
	String readClientId() {
		String id = null;
		try {
			FileInputStream clientIdFile = context.openFileInput("tcu3_tcClientId");

			byte[] buffer = new byte[32857];
			int length = clientIdFile.read(buffer, 0, 128);
			if (clientIdFile.available() > 0) {
				Logger.debug("clientId file seems corrupted");
				clientIdFile.close();
			}
			// A return of -1 at end of file, or of 0 bytes, counts as empty.
			if (length <= 0) {
				Logger.debug("clientId file seems empty");
				clientIdFile.close();
			} else {
				id = new String(buffer, 0, length);
				clientIdFile.close();
			}
		} catch (FileNotFoundException e) {
			// no client id stored yet
		} catch (IOException e) {
			Logger.debug("Error reading clientId file");
		} catch (NumberFormatException e) {
			Logger.debug("cliendId file doesn't have long value");
		}

		if (id == null) {
			id = generateClientId();
		}
		return id;
	}

	public void checkLatestAdImages() {
		// Uses the stored context without a readiness check, so setContext must have been called
		// first.
		AdImages.trackMissingImages(this.context);
	}
	
	/**
	 * Reads the stored long from tcu3_appInstallDt. If the file is missing, too short or
	 * unreadable, installDt stays -1 and readFirstInstallTime looks the time up and stores it. A
	 * stored value of -1 is treated the same as no file.
	 */
	long readInstallDt() {
		long installDt = -1;
		DataInputStream installDtFile = null;
		try {
			installDtFile = new DataInputStream(context.openFileInput("tcu3_appInstallDt"));
			installDt = installDtFile.readLong();
		} catch (FileNotFoundException e) {
			// no install time stored yet
		} catch (IOException e) {
			Logger.debug("Error reading clientId file");
		} finally {
			IoUtils.closeQuietly(installDtFile);
		}
		if (installDt == -1) {
			installDt = readFirstInstallTime();
		}
		return installDt;
	}
	/**
	 * 上传数据
	 */
	public synchronized void dispatch() {
		// Does nothing while the context is not ready.
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.dispatch();
		}
		
	}
	/**
	 * Earliest first install time among installed packages under the mobi.evnevik.android.
	 * prefix, or -1 when none match or the API level is below 9. An empty package name ends the
	 * scan early.
	 */
	long readEarliestInstallTime() {
		long earliestTime = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				String pkgName = packageInfo.packageName;

				if (TextUtils.isEmpty(pkgName)) {
					break;
				}

				if (pkgName.startsWith("mobi.evnevik.android.")) {
					long curTime = packageInfo.firstInstallTime;
					// -1 means no match yet, so the first matching package sets the value and
					// later ones can only lower it.
					if (earliestTime == -1) {
						earliestTime = curTime;
					} else if (earliestTime > curTime) {
						earliestTime = curTime;
					}
				}
			}
		}
		return earliestTime;
	}
	
	/**
	 * Each getter below returns a placeholder (null, an empty string or -1) instead of the cached
	 * value while the context is not ready.
	 */
	public Channel getChannel() {
		return !CommonUtils.isContextReady(context) ? null : this.channel;
	}

	public String getClientId() {
		return !CommonUtils.isContextReady(context) ? "" : this.clientId;
	}

	public long getInstallDt() {
		return !CommonUtils.isContextReady(context) ? -1 : this.installDt;
	}
	
	public long getWInstallDt() {
		return !CommonUtils.isContextReady(context) ? -1 : this.wInstallDt;
	}

	/**
	 * 发起notify cku请求,由EventReceiver调用
	 */
	public synchronized void issueNotifyCKU() {
		// Initialises the query manager with the stored application context on every call, just
		// before sending the query.
		if (CommonUtils.isContextReady(this.context)) {
			CkuManager ckuManager = CkuManager.getInstance();
			ckuManager.init(this.context);
			ckuManager.trackQuery();
		}
		
	}
	/**
	 * 发起TC CKU请求
	 * @param activity 发起请求的Activity
	 */
	public synchronized void issueTCCKU(Activity activity) {
		if (CommonUtils.isContextReady(this.context)) {
			CkuManager ckuManager = CkuManager.getInstance();
			ckuManager.init(this.context);
			ckuManager.trackActivity(activity);
		}
	}
	/**
	 * Same as issueTCCKU(Activity), except that the extra parameters go to the activity-tracking
	 * call.
	 */
	public synchronized void issueTCCKU(Activity activity,Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			CkuManager ckuManager = CkuManager.getInstance();
			ckuManager.init(this.context);
			ckuManager.trackActivityWithParams(activity, parms);
		}
	}
	/**
	 * 传入Context参数后才能正常使用TC内容
	 * @param context
	 */
	public synchronized void setContext(Context context) {
		// Only the first non-null context is kept, converted to the application context so no
		// Activity is held. Later calls are ignored, so initialize runs at most once per process.
		if (context == null) {
			Logger.debug("Context cannot be null");
		} else if (this.context == null) {
			this.context = context.getApplicationContext();
			initialize();
		}
	}
	/**
	 * 指定上传数据的间隔时间
	 * @param dispatchPeriod 间隔时间
	 */
	public synchronized void setDispatchPeriod(int dispatchPeriod) {
		// Passes the period to the dispatcher unchanged, and only when the context is ready.
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.setDispatchInterval(dispatchPeriod);
		}
	}
	
	/**
	 * 信息更新统计
	 * @param parms
	 */
	public synchronized void trackAdUpdate(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackAdUpdate(parms);
			trackingDispatcher.dispatch();
		}
	}
	
	public synchronized void trackCKUAd(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackCKUAd(parms);
			trackingDispatcher.dispatch();
		}
	}
	
	/**
	 * Takes no parameters. EventReceiver calls it when the event day has changed.
	 */
	public synchronized void trackEvent() {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackEvent();
			trackingDispatcher.dispatch();
		}
	}
	/**
	 * 启动退出
	 * @param parms
	 */
	public synchronized void trackExit(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackExit(parms);
			trackingDispatcher.dispatch();
		}
	}
	public synchronized void trackExp(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackExp(parms);
			trackingDispatcher.dispatch();
		}
	}
	
	public synchronized void trackGeneric(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackGeneric(parms);
			trackingDispatcher.dispatch();
		}
	}
	
	public synchronized void trackGift(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackGift(parms);
			trackingDispatcher.dispatch();
		}
	}
	
	public synchronized void trackList(Map parms) {
		if (CommonUtils.isContextReady(this.context)) {
			TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
			trackingDispatcher.trackList(parms);
			trackingDispatcher.dispatch();
		}
		
	}
	/**
	 * NotifyCKU广告;
	 * 对应NotifyCKU的各种操作类型，例如忽略或者点击等;
	 */
	public synchronized void trackNotifyCKU(Map paramMap) {
	    if (CommonUtils.isContextReady(this.context)) {
	      TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
	      // HolderService builds this map with adid and u_stat before calling.
	      trackingDispatcher.trackNotifyCKU(paramMap);
	      trackingDispatcher.dispatch();
	    }
	  }
	  /**
	   * NotifyCKU icon展示统计; NotifyCKU icon找不到的统计
	   */
	  public synchronized void trackNotifyCKUIcon(Map paramMap) {
	    if (CommonUtils.isContextReady(this.context)) {
	      TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
	      trackingDispatcher.trackNotifyCKUIcon(paramMap);
	      trackingDispatcher.dispatch();
	    }
	  }
	  
	  public synchronized void trackOwn(Map parms) {
	    if (CommonUtils.isContextReady(this.context)) {
	      TrackingDispatcher trackingDispatcher = TrackingDispatcher.getInstance();
	      trackingDispatcher.trackOwn(parms);
	      trackingDispatcher.dispatch();
	    }
	  }
	

}

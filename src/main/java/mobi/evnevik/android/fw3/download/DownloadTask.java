/*
 * Drives one APK download from start to install. start() runs a DownloadThread that is handed the
 * task's Handler, and DownloadMessageHandler routes messages on that Handler to
 * updateNotification, which turns progress and status codes into a status-bar notification whose
 * taps broadcast back to DownloadActionReceiver. When the download completes, install starts at
 * once, or waits for the app to go to the background if installs are not silent and the app is in
 * front. PackageAddedReceiver then reports completion. The receivers reach shared state through
 * package-private fields, so setAppInfo and setTrackInfo should be called before start().
 */
package mobi.evnevik.android.fw3.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;

import mobi.evnevik.android.fw3.QueryDlg;
import mobi.evnevik.android.framework.ckucontrol.bean.RequestKey;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.Language;
import mobi.evnevik.android.fw3.common.helper.NotifyIdHolder;

public class DownloadTask {
	Context context;
	String packageName;

	/**
	 * Both are elapsedRealtime stamps. reportTrack measures from startTime and reportComplete
	 * measures from finishTime.
	 */
	private long startTime;
	private long finishTime;
	private String appKey;
	private String appName;
	private String adId;
	private JumpType trackType;
	private Language language;
	private RequestKey trackInfo;
	private int sourceId;
	private String sourceName;
	/**
	 * init sets this to true, and only setTrackInfo can clear it.
	 */
	private boolean silentInstall;
	/**
	 * The synchronized register and unregister methods toggle these flags, so each receiver is
	 * registered or unregistered at most once per cycle.
	 */
	private boolean actionReceiverRegistered;
	private boolean packageReceiverRegistered;

	private DownloadActionReceiver actionReceiver;
	private PackageAddedReceiver packageReceiver;
	/**
	 * This is package-private so AppBackgroundReceiver can unregister itself. It is created lazily
	 * the first time a finished download has to wait.
	 */
	BroadcastReceiver backgroundReceiver;

	private DownloadThread downloadThread;
	NotificationManager notificationManager;
	private Notification notification;
	private NotificationTexts texts;
	private DownloadTaskState state;
	/**
	 * Created in init on the Looper of the thread that builds the task. Every receiver's request
	 * goes through it.
	 */
	Handler handler;

	/** 当已触发安装时设为true */
	boolean exitPending;
	/** 当下载完成时设为true */
	boolean finished;
	/**
	 * A value from 0 to 999999. It serves as the notification id, the PendingIntent request code,
	 * the broadcast extra and the temporary file name, so it must stay fixed for the task's life.
	 */
	int taskId;

	/**
	 * 生成适合的通知栏PendingIntent
	 * 
	 * @param context
	 *            Context
	 * @param action
	 *            Intent的action字符串.
	 * @param id
	 *            下载任务id
	 * @return 若在输入参数合法的前提下，返回一个已初始化的PendingIntent；否则返回null.
	 */
	private static PendingIntent createPendingIntent(Context context,
			String action, int id, boolean updateCurrent) {
		if (context == null) {
			return null;
		}
		final Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("dn_task_id", id);

		final int flag;
		if (updateCurrent) {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		} else {
			flag = 0;
		}

		// Using the id as the request code gives each task its own PendingIntent. With flag 0 an
		// existing matching one is reused unchanged, while FLAG_UPDATE_CURRENT replaces its
		// extras.
		return PendingIntent.getBroadcast(context.getApplicationContext(), id,
				intent, flag);
	}

	/* package */final void updateNotification(int msg) {
		// The ticker is the host app's label followed by the localized tip word, for example label
		// + " Tip" in English.
		String ticker = sourceName + texts.tip;

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
		}

		// Created once with the host app's icon and reused, so each update replaces the same entry
		// under taskId.
		if (notification == null) {
			notification = new Notification(sourceId, ticker,
					System.currentTimeMillis());
		}

		// -100 marks failure: tracking reports state 0, and a tap broadcasts a retry.
		if (msg == -100) {
			state = DownloadTaskState.DOWNLOAD_TASK_STATE_FAILED;
			reportTrack(0);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, ticker, appName
					+ texts.failed + texts.tapToRetry, createPendingIntent(context,
					"mobi.evnevik.android.fw.DOWNLOAD_RETRY", taskId, false));
			notificationManager.notify(taskId, notification);

		} else if (msg >= 0 && msg < 100) {
			notification.setLatestEventInfo(context, ticker, appName
					+ texts.downloading + msg + "%", createPendingIntent(
					context, "mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ", taskId, true));
			notificationManager.notify(taskId, notification);

		} else if (msg == 100) {
			state = DownloadTaskState.DOWNLOAD_TASK_STATE_FINISHED;
			// finished must be set before the install is chosen, because AppBackgroundReceiver
			// acts only once it is true.
			finished = true;
			finishTime = SystemClock.elapsedRealtime();
			reportTrack(1);

			// 应用在前台时等到其转入后台再安装
			if (!silentInstall && ForegroundHelper.isAppInForeground(context)) {
				registerBackgroundReceiver();
			} else {
				exitPending = true;
				handler.sendEmptyMessage(65004);
			}

			// AUTO_CANCEL dismisses the notification on tap, and that tap broadcasts an install
			// request.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, ticker, appName
					+ texts.complete + texts.tapToInstall, createPendingIntent(context,
					"mobi.evnevik.android.fw.DOWNLOAD_INSTALL", taskId, false));
			notificationManager.notify(taskId, notification);

		} else if (msg == -200) {
			notificationManager.cancel(taskId);
		}
	}

	/**
	 * 启动apk文件的安装界面.
	 * 
	 * @param context
	 *            Context
	 * @param filepath
	 *            apk文件全路径
	 */
	private static void installFile(Context context, String filepath) {
		if (context != null && !TextUtils.isEmpty(filepath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the activity is started from the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			String url = "file://" + filepath;
			intent.setDataAndType(Uri.parse(url),
					"application/vnd.android.package-archive");
			context.getApplicationContext().startActivity(intent);
		}
	}

	private void reportTrack(int state) {
		// Whole seconds since start(): 90500 ms elapsed gives 90. The state is 0 on failure, 1 on
		// finish and -1 on cancel.
		final long secs = (SystemClock.elapsedRealtime() - startTime) / 1000;
		DownloadTracker.getInstance().reportEvent(trackType, adId, state,
				secs, language, trackInfo, 0);
	}

	private void init() {
		texts = NotificationTexts.forLanguage(language);
		taskId = new Random(System.currentTimeMillis()).nextInt(1000000);
		sourceId = -1;
		sourceName = "";

		// The icon and label stay -1 and empty when host app info is unavailable.
		final NotifyIdHolder idh = NotifyIdHolder.getAppInfo(context);
		if (idh != null) {
			sourceId = idh.icon;
			sourceName = idh.label;
		}
		// The handler must exist before the DownloadThread that receives it, and taskId must be
		// set before getApkName() builds the file name.
		handler = new Handler(new DownloadMessageHandler(this));
		downloadThread = new DownloadThread(context, handler, appKey,
				getApkName());

		state = DownloadTaskState.DOWNLOAD_TASK_STATE_NOT_START;
		actionReceiver = new DownloadActionReceiver(this);
		packageReceiver = new PackageAddedReceiver(this);
		silentInstall = true;
		finished = false;
		exitPending = false;
	}

	public DownloadTask(Context context, String key, JumpType type, Language lang) {
		// Only the application context is kept. Receivers and activities are registered and
		// started on it, whatever context the caller passed.
		this.context = context.getApplicationContext();
		this.appKey = key;
		this.trackType = type;
		this.language = lang;

		init();
	}

	/**
	 * 获取本下载任务的临时文件名 :该文件用于保存下载到的数据,任务开始到结束，必须设定文件名不能改变
	 * 
	 * @return 作为下载保存时的临时文件.
	 */
	public String getApkName() {
		return taskId + ".apk";
	}

	/**
	 * 设置应用软件的名称，供通知管理器在相应的事件（如下载完成/失败）中使用.
	 *  @param name
	 *            应用软件的名称 
	 *  @param packageName 
	 *            应用软件的包名
	 *  @param adId 
	 *            应用软件的广告id
	 */
	public void setAppInfo(String name, String packageName, String adId) {
		this.appName = name;

		if (packageName != null) {
			// Trimmed because PackageAddedReceiver compares it exactly with the installed
			// package's name.
			this.packageName = packageName.trim();
		} else {
			this.packageName = packageName;
		}

		this.adId = adId;
	}

	/**
	 * 设置追踪下载所需参数.
	 * 
	 * @param requestKey
	 *            追踪请求所需的参数
	 * @param silent
	 *            下载完成后是否立即安装
	 */
	public void setTrackInfo(RequestKey requestKey, boolean silent) {
		this.trackInfo = requestKey;
		this.silentInstall = silent;
	}

	/**
	 * 获得已下载的部分文件的路径.
	 * 
	 * @return 已下载的部分文件的路径，当下载线程不存在时返回null.
	 */
	public String getFilePath() {
		return downloadThread != null ? downloadThread.getFilePath() : null;
	}

	/**
	 * 开启下载.
	 */
	public void start() {
		if (downloadThread != null && !downloadThread.isAlive()) {
			downloadThread.start();
			// The action receiver is registered only once a download runs, so notification taps
			// before start() are not heard.
			startTime = SystemClock.elapsedRealtime();
			state = DownloadTaskState.DOWNLOAD_TASK_STATE_PROCEEDING;
			registerActionReceiver();
		}
	}

	public void cancel() {
		// Expects updateNotification to have run at least once, because that call creates
		// notificationManager.
		notificationManager.cancel(taskId);
		reportTrack(-1);
		unregisterActionReceiver();

		// The state becomes CANCELED only when a live thread is stopped, while tracking -1 is
		// reported either way.
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.cancel();
			state = DownloadTaskState.DOWNLOAD_TASK_STATE_CANCELED;
		}
	}

	/**
	 * 注册广播接收器（自定义的）
	 */
	private synchronized void registerActionReceiver() {
		if (!actionReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ");
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_CANCEL");
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_INSTALL");
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_RETRY");

			context.getApplicationContext().registerReceiver(actionReceiver,
					filter);
			// The flag is toggled inside the synchronized check, so register and unregister stay
			// paired.
			actionReceiverRegistered = !actionReceiverRegistered;
		}
	}

	/* package */final synchronized void registerPackageReceiver() {
		if (!packageReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.getApplicationContext().registerReceiver(packageReceiver,
					filter);
			packageReceiverRegistered = !packageReceiverRegistered;
		}
	}

	final synchronized void unregisterActionReceiver() {
		if (actionReceiverRegistered) {
			context.getApplicationContext().unregisterReceiver(actionReceiver);
			actionReceiverRegistered = !actionReceiverRegistered;
		}
	}

	private void registerBackgroundReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND");

		if (backgroundReceiver == null) {
			backgroundReceiver = new AppBackgroundReceiver(this);
		}
		// Registered on the application context. AppBackgroundReceiver unregisters it once the
		// finished app goes to the background.
		context.registerReceiver(backgroundReceiver, filter);
	}

	final synchronized void unregisterPackageReceiver() {
		if (packageReceiverRegistered) {
			context.getApplicationContext()
					.unregisterReceiver(packageReceiver);
			packageReceiverRegistered = !packageReceiverRegistered;
		}
	}

	final void openQueryDialog() {
		Intent intent = new Intent(context, QueryDlg.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The dialog receives the task id, the app name and "cn" or "en". Every language other
		// than CHINESE gets "en".
		intent.putExtra("from", "tcu2");
		if (language == Language.CHINESE) {
			intent.putExtra("curr_lang", "cn");
		} else {
			intent.putExtra("curr_lang", "en");
		}
		intent.putExtra("app_name", appName);
		intent.putExtra("dn_task_id", taskId);
		context.startActivity(intent);
	}

	final void restart() {
		if (downloadThread != null) {
			// A Java Thread runs only once, so the old thread is cancelled and replaced. The
			// unchanged taskId keeps the same file name and notification.
			downloadThread.cancel();
		}
		downloadThread = new DownloadThread(context, handler, appKey,
				getApkName());
		state = DownloadTaskState.DOWNLOAD_TASK_STATE_NOT_START;
		start();
	}

	final void install() {
		// If getFilePath() returns null, installFile does nothing.
		installFile(context, getFilePath());
	}

	final void reportComplete() {
		// Counts from the end of the download to the package install. An install 12 s after
		// finishing reports 12 with state 100.
		final long secs = (SystemClock.elapsedRealtime() - finishTime) / 1000;
		DownloadTracker.getInstance().reportEvent(trackType, adId, 100, secs,
				language, trackInfo, 0);
	}
}

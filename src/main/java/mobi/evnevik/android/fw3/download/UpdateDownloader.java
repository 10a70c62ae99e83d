/*
 * Downloads an APK through the system DownloadManager and drives its install. start builds the
 * request, registers the completion receiver and enqueues the download; setAppInfo and
 * setTrackInfo supply the title, package, ad id and tracking data, and the request reads the title
 * at start. On success, it reports the result and records the local file URI. It then either opens
 * the installer at once or waits for the app-to-background broadcast, posts a tap-to-install
 * notification, and listens for that tap and for the package being added. The receivers share this
 * object's package-private fields to decide what to unregister and when to install.
 */
package mobi.evnevik.android.fw3.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import mobi.evnevik.android.framework.ckucontrol.bean.RequestKey;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.Language;
import mobi.evnevik.android.fw3.common.helper.NotifyIdHolder;

public class UpdateDownloader {

	Context context;
	private String downloadUrl;
	String packageName;
	private String title;
	private String adId;
	private JumpType trackType;
	/**
	 * Id returned by enqueue; receivers compare broadcast ids with it, and it is also the
	 * PendingIntent request code.
	 */
	long downloadId;
	/**
	 * elapsedRealtime at enqueue; reportStatus measures the download duration from it.
	 */
	private long startTime;
	private BroadcastReceiver downloadReceiver;
	BroadcastReceiver installReceiver;
	BroadcastReceiver packageReceiver;
	private DownloadManager downloadManager;

	private RequestKey trackInfo;
	private Language language;

	String localUri;
	boolean completed;
	boolean installStarted;

	private boolean autoInstall;
	
	Handler handler;

	private NotificationTexts texts;

	private String appName;

	private int icon;

	/**
	 * elapsedRealtime when the download succeeded; reportCompleted measures the time to install
	 * from it.
	 */
	private long monitorStart;

	public UpdateDownloader(Context context, String downloadUrl,
			JumpType trackType, Language language) {
		this.context = context.getApplicationContext();
		this.downloadUrl = downloadUrl;
		this.trackType = trackType;
		this.language = language;
		init();
	}
	
	private void reportStatus(int status, int reason){
		// Whole seconds, truncated, so 2999 ms gives 1 s.
		long duration = ( SystemClock.elapsedRealtime() - startTime ) / 1000L;
		DownloadTracker.getInstance().reportEvent(trackType, adId, status, duration, language, trackInfo, reason);
	}
	
	private void showNotification(String localUri){
		final Intent intent = new Intent();
		intent.setAction(InstallReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("download_id", downloadId);
		intent.putExtra("file_uri", localUri);
		// The request code is downloadId cast to int; FLAG_UPDATE_CURRENT replaces the extras of a
		// matching pending intent.
		final PendingIntent i = PendingIntent.getBroadcast(context, (int)downloadId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		final String notificationTitle = appName + texts.tip;
		final String notificationText = title + texts.complete + texts.tapToInstall;
		Notification notification = new Notification(icon, notificationTitle, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, notificationTitle, notificationText, i);
		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is this object's hashCode, which PackageAddedReceiver2 uses to cancel the
		// notification.
		notificationManager.notify(hashCode(), notification);
	}
	
	private void init(){
		texts = NotificationTexts.forLanguage(language);
		
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// Fallbacks used when NotifyIdHolder returns no app info.
		icon = -1;
		appName = "";
		
		NotifyIdHolder appInfo = NotifyIdHolder.getAppInfo(context);
		if(appInfo != null){
			icon = appInfo.icon;
			appName = appInfo.label;
		}
		
		// Main-looper handler used for the delayed app launch after install.
		handler = new Handler(Looper.getMainLooper());
		downloadReceiver = new DownloadReceiver(this);
		
		installReceiver = new InstallReceiver(this);
		packageReceiver = new PackageAddedReceiver2(this);
		
		//默认下载完成后直接安装
		autoInstall = true;
		completed = false;
		installStarted = false;
	}
	
	static void installApk(Context context, String uri){
		if(context == null || TextUtils.isEmpty(uri)){
        	return;
        }

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setDataAndType(Uri.parse(uri),
		        "application/vnd.android.package-archive");
		context.getApplicationContext().startActivity(intent);
	}
	
	final void onDownloadComplete(){
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		final Cursor cursor = downloadManager.query(query);
		// If the record is gone, moveToFirst fails and nothing is reported; the cursor is still
		// closed.
		if (cursor.moveToFirst()) {
			final int columnIndex = cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS);
			final int status = cursor.getInt(columnIndex);
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				completed = true;
				//1为成功下载状态码
				reportStatus(1, 0);
				// Unregistered on both final outcomes, so later completion broadcasts no longer
				// reach this instance.
				context.unregisterReceiver(downloadReceiver);
				monitorStart = SystemClock.elapsedRealtime();
				// Registered before the installer opens, so the package-added broadcast can't
				// arrive before the receiver exists.
				registerPackageReceiver();
				
				localUri = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// This reduces to autoInstall or the app not being in the foreground. With
				// autoInstall off and the app in front, the install waits for the background
				// broadcast.
				if (autoInstall || !autoInstall && !ForegroundHelper.isAppInForeground(context)) {
					installStarted = true;
					installApk(context, localUri);
				} else {
					registerBackgroundReceiver();
				}
				// Posted in both branches, so the user can still install by tapping it later.
				showNotification(localUri);
				registerInstallReceiver();
				
	        	break;
			case DownloadManager.STATUS_FAILED:
				// The failed entry is removed from DownloadManager, and the reason column is
				// reported along with status 0.
				downloadManager.remove(downloadId);
				context.unregisterReceiver(downloadReceiver);
				
				int reason = cursor
						.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_REASON));
				//0为失败状态码
				reportStatus(0, reason);
				break;
			// Other states are ignored, and the download receiver stays registered.
			default:
				break;
			}
		}
		cursor.close();
	}
	
	private void registerDownloadReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		
		context.registerReceiver(downloadReceiver, filter);
	}
	
	private void registerPackageReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");

        context.registerReceiver(packageReceiver, filter);
	}
	
	private void registerInstallReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(InstallReceiver.ACTION);

    	context.registerReceiver(installReceiver, filter);
	}
	
	private void registerBackgroundReceiver(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BACKGROUND_ACTION);
		// Created lazily and reused across calls.
		if(backgroundReceiver == null){
			backgroundReceiver = new BackgroundReceiver(this);
		}
		context.registerReceiver(backgroundReceiver, filter);
	}
	
	final void reportCompleted(){
		long duration = ( SystemClock.elapsedRealtime() - monitorStart ) / 1000L;
		// Status 100 reports the completed install, with reason 0.
		DownloadTracker.getInstance().reportEvent(trackType, adId, 100, duration, language, trackInfo, 0);
	}
	
	static final String BACKGROUND_ACTION = "mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND";
	BroadcastReceiver backgroundReceiver ;
	
	public void start(){
		final Uri downloadUri = Uri.parse(downloadUrl);
        
        final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        
        request.setTitle(title);
        request.setDescription(texts.tapToViewDetails);
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is the current time in ms plus ".apk", under the public "download"
        // directory.
        request.setDestinationInExternalPublicDir("download", String.valueOf(System.currentTimeMillis())+".apk");
        
        // Registered before enqueue so that a completion broadcast can't be missed.
        registerDownloadReceiver();

        downloadId = downloadManager.enqueue(request);
        startTime = SystemClock.elapsedRealtime();
	}
	
	public void setAppInfo(String title, String packageName, String adId){
		this.title = title;
		// Surrounding whitespace is trimmed, so the name can match the package-added broadcast
		// exactly.
		if(packageName != null){
			this.packageName = packageName.trim();
		}else {
			this.packageName = packageName;
		}
		this.adId = adId;
	}
	
	public void setTrackInfo(RequestKey trackInfo, boolean autoInstall){
		this.trackInfo = trackInfo;
		// false defers installing while the app is in the foreground.
		this.autoInstall = autoInstall;
	}

}

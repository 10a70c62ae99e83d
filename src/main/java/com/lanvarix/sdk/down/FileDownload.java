/*
 * Downloads an APK on its own thread, shows progress in a notification and opens the system
 * installer when it finishes. run picks a storage directory and file name, starts a
 * FileDownloadThread, polls its byte count once a second and posts coded messages to handler,
 * which runs on the thread that built this object. The handler turns code 0 into notification
 * progress and installation, code 1 into a starting progress value, and codes 2, 3 and 4 into
 * error toasts. installApk also records a statistics event and sets a Config flag chosen by
 * comeFormType.
 */
package com.lanvarix.sdk.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.drive.NullReceiver;
import com.lanvarix.sdk.util.LogTools;
import com.lanvarix.sdk.util.UtilComm;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * apk下载类
 * 
 */
public class FileDownload extends Thread {

	/**
	 * Taken from the server's Content-Length; download is attempted only when it is positive.
	 */
	private long mFileSize = 0;			// APK文件大小
	private long mLastSize = 0;			// 上次更新大小
	/**
	 * Written by run from the worker's count and read by the handler to compute the percentage.
	 */
	private long mCompeleteSize;		// 下载完成大小
	private String dowloadDir;			// APK文件下载目录
	private String strInstallPath;		// APK文件路径
	private String DownUrl;
	private int mLastProcess = 0;
	private String AdName;
	private int comeFormType;
	private Context mContext;
	private Intent intent = null;
	private int tmpProcess = 0;

	/** 面包屑推送APK处理接口**/
	private Handler handler = new Handler() {
		// Created without an explicit Looper, so this handler is bound to the constructing
		// thread's Looper and that thread must have one.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				mLastProcess = msg.arg1;
			} else if (msg.what == 0) {
				// Percentage of bytes received, truncated; e.g. 512000 of 1024000 bytes gives 50.
				// mFileSize is positive whenever code 0 is sent.
				int process = (int) (mCompeleteSize * 1.0 / mFileSize * 100);
				// Keeps the shown progress from dropping below the value seeded by a code 1
				// message.
				if (mLastProcess > process) {
					process = mLastProcess;
				}
				// The notification is rebuilt only when the whole-number percentage changes;
				// startPushAD records the last value shown in tmpProcess.
				if (tmpProcess != process) {
					startPushAD(AdName, "下载" + process + "%", process);
				}
				// Once complete, the installer is opened and notification id 0, the one
				// startPushAD posts, is cancelled.
				if (process >= 100) {
					installApk();
					deletePushAD(0);
				}
			} else if (msg.what == 2) {
				UtilComm.showToast(mContext, "下载包地址出错!", false);
			} else if (msg.what == 3) {
				UtilComm.showToast(mContext, "下载出错，请检查网络!", false);
			} else if (msg.what == 4) {
				UtilComm.showToast(mContext, "下载包出错!请重新下载", false);
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * 构造方法
	 */
	public FileDownload(Context context, String _DownUrl, String _AdName,
			int _comeFormType) {
		this.mContext = context;
		this.DownUrl = _DownUrl;
		this.AdName = _AdName;
		this.comeFormType = _comeFormType;
		// Target used for the notification's content PendingIntent.
		intent = new Intent(mContext, NullReceiver.class);

	}

	@Override
	public void run() {
		  LogTools.v("TAG", "SD卡的状态  ="+Environment.getExternalStorageState());
		// External storage is used when mounted, otherwise the app's private files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dowloadDir = Environment.getExternalStorageDirectory()						// 拿到SD卡的目录
					+ "/sdk_download/";
		} else {
			dowloadDir = mContext.getFilesDir().getPath() + "/";		// 如果未插入SD卡，安装包则保存到本地
		}
		File myDir = new File(dowloadDir);										// 获取需下载的APK文件目录
		if (!myDir.exists()) {													// 判断下载文件目录是否存在，不存在当新创建
			myDir.mkdirs();
		}
		int nStart = DownUrl.lastIndexOf("/");
		// The name is the MD5 of the URL tail from its last '/' inclusive, so the same URL always
		// maps to the same file; e.g. ".../app.apk" hashes "/app.apk".
		String strApkName = UtilComm.encMD5(DownUrl.substring(nStart)) + ".apk";
		strInstallPath = dowloadDir + strApkName;
		File fileApk = new File(strInstallPath);
		// An existing file is reused directly only in the private files directory; a file on
		// external storage is discarded and fetched again.
		if (fileApk.exists() && dowloadDir.startsWith(mContext.getFilesDir().getPath())) {	// 判断本地文件是否存在
			installApk();
		} else {
			fileApk.delete();													// SD卡上已有的文件可能是其他应用写入的，重新下载
			int nProcess = 0;													// 刚开始进度条开始以0的进度
			Message msg = Message.obtain();
			msg.arg1 = nProcess;
			msg.what = 1;
			handler.sendMessage(msg);

			boolean bIsOK = false;
			int reConnectIndex = 0;												// 重试次数
			while (!bIsOK) {														// 下载未完成时循环重试
				try {
					// This connection is only used to read Content-Length; the worker thread opens
					// its own connection for the actual transfer.
					HttpURLConnection httpConnection = this
							.getURLConnection(DownUrl);							// 获取网络下载连接
					mFileSize = httpConnection.getContentLength();				// 文件长度
					httpConnection.disconnect();
					if (mFileSize > 0) {					 					// 文件长度有效时开始下载
						FileDownloadThread ft = new FileDownloadThread(DownUrl,
								strInstallPath, handler);						// 启动下载线程
						ft.start();												// 开始下载
						boolean bFinished = false;
						while (!bFinished) {									// 判断下载是否完成
							boolean bAlive = ft.isAlive();						// 先于长度读取，结束的线程的长度已是最终值
							mCompeleteSize = ft.getCompeleteSize();				// 获取当次已经下载的长度
							if (mLastSize != mCompeleteSize) {					// 当前长度已经和上次下载的不同，进度条值需要更新
								mLastSize = mCompeleteSize;
								if (mCompeleteSize >= mFileSize) {				// 判断下载完成
									bFinished = true;
									bIsOK = true;

								}
								Message msgs = Message.obtain();
								msgs.what = 0;
								handler.sendMessage(msgs);						// 发送消息更新进度条
							}
							// The worker ended short of the expected length, either after its own
							// ten failures (it already posted code 3) or because the stream closed
							// early; the loop stops without installing.
							if (!bAlive && !bFinished) {						// 下载线程已放弃（已提示出错）
								bFinished = true;
								bIsOK = true;
							}
							sleep(1000);										// 线程休眠
						}
					} else {														// 文件长度无效，提示下载地址出错
						Message msg2 = Message.obtain();
						msg2.what = 2;
						handler.sendMessage(msg2);
						bIsOK = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					reConnectIndex++;
					// A failure while connecting is retried up to ten times; on the tenth, code 3
					// is posted, and a 60-second pause still follows before the loop exits.
					bIsOK = reConnectIndex > 9;									// 重试超过9次后放弃并提示出错
					if (bIsOK) {
						handler.sendEmptyMessage(3);
					}
					try {
						sleep(60000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Posts notification id 0 each time, replacing the previous one, with the ad name as title and
	 * the given text as content.
	 */
	public void startPushAD(String _AdName, String contentText, int progress) {
		NotificationManager nmgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = _AdName;
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, _AdName, contentText,
				contentItent);
		nmgr.notify(0, notification);
		// Recorded so the handler can skip redrawing when the percentage has not changed.
		tmpProcess = progress;
	}

	public void deletePushAD(int id) {
		NotificationManager nmgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nmgr.cancel(id);
	}

	/**
	 * 描述：安装下载的Apk文件
	 */
	private void installApk() {
		File apkfile = new File(strInstallPath);
		// Without a file there is nothing to install and no statistics event is recorded.
		if (!apkfile.exists()) {
			return;
		}
		boolean isAvailable = UtilComm.isApk(strInstallPath);
		// A file failing UtilComm.isApk is deleted and code 4 shows the error toast instead of
		// launching the installer.
		if (apkfile.exists() && !isAvailable) {
			apkfile.delete();
			Message msg1 = Message.obtain();
			msg1.what = 4;
			handler.sendMessage(msg1);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}

		// 统计面包屑推送、推荐应用下载次数
		if (this.comeFormType == 0) {
			StatService.onEvent(mContext, "20140914001", "down_push_complete",
					1);
			Config.isPushDown = true;
		} else if (this.comeFormType == 1) {
			StatService.onEvent(mContext, "20140914005",
					"rommend_down_complete", 1);
			Config.isRecommedDown = true;
		}
	}

	/**
	 * 获取网络链接
	 */
	private HttpURLConnection getURLConnection(String strDownUrl)
			throws Exception {
		// A non-null default host means a system proxy is configured, and the connection is routed
		// through it.
		String proxyHost = Proxy.getDefaultHost();								// 获取代理HOST和端口
		HttpURLConnection conn = null;
		if (proxyHost != null) {
			java.net.Proxy p = new java.net.Proxy(
					java.net.Proxy.Type.HTTP,
					new InetSocketAddress(Proxy.getDefaultHost(), Proxy
							.getDefaultPort()));
			URL url = new URL(strDownUrl);
			conn = (HttpURLConnection) url.openConnection(p);			// 通过系统代理连接
		} else {
			URL url = new URL(strDownUrl);
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	/**
	 * 获取R文件ID
	 * 
	 * @param context
	 *            上下文
	 * @param cls
	 *            R的内部类名
	 * @param resName
	 *            资源名
	 * @return 资源ID，未找到或出错时为-1
	 */
	protected static final int getResId(Context context, String cls,
			String resName) {
		// Looks up the inner class of the app's generated R by simple name (e.g. "drawable") and
		// reads the static field resName; stays -1 when no class matches, and any lookup failure
		// also yields -1.
		int resId = -1;// default
		try {
			Class<?>[] classes = Class.forName(context.getPackageName() + ".R")
					.getDeclaredClasses();
			for (Class<?> commCls : classes) {
				if (cls.equals(commCls.getSimpleName())) {
					resId = commCls
							.getDeclaredField(resName)
							.getInt(commCls.newInstance());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resId = -1;
		}
		return resId;
	}
}

package com.lanvarix.sdk.drive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanvarix.sdk.config.Config;

public class DriveManager {
	private Context mContext;
	private String contentTitle;
	private String contentText;
	private int Adtype;
	private String downUrl;
	private String IconUrl;
	private String AdIntroduce;
	private String Version;
	private String[] PicUrl;

	public DriveManager(Context context) {
		mContext = context;
	}

	public DriveManager(Context context, String _contentTitle,
			String _contentText, int _adType, String _downUrl,
			String _IconUrl, String _AdIntroduce, String _Version,
			String[] _PicUrl, String AdPackName) {
		mContext = context;
		contentTitle = _contentTitle;
		contentText = _contentText;
		Adtype = _adType;
		downUrl = _downUrl;
		IconUrl=_IconUrl;
		AdIntroduce=_AdIntroduce;
		Version =_Version;
		PicUrl=_PicUrl;
		Config.AdPackName=AdPackName;
	}

	public void startPushAD() {
		// 取得NotificationManager
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 构造Notification
		Notification n = new Notification(
				android.R.drawable.ic_menu_preferences, contentTitle,
				System.currentTimeMillis());
		n.flags = Notification.FLAG_NO_CLEAR;
		n.defaults |= Notification.DEFAULT_SOUND; // 声音
		n.defaults |= Notification.DEFAULT_VIBRATE; // 震动

		// 窗口
		Intent Down = new Intent();
		Down.putExtra("contentTitle", contentTitle);
		Down.putExtra("contentText", contentText);
		Down.putExtra("adType", Adtype);
		Down.putExtra("downUrl", downUrl);
		Down.putExtra("AdName", contentTitle);
		Down.putExtra("version", Version);
		Down.putExtra("AdIntroduce", AdIntroduce);
		Down.putExtra("Iconurl", IconUrl);
		Down.putExtra("PicUrl", PicUrl);
		
		Down.setClass(mContext, showWebActivity.class);
		Down.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				Down, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		// 用nm的notify方法通知用户生成标题栏消息通知
		nm.notify(0, n);
	}

	public void setPushAD() {
		// 取得NotificationManager
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 构造Notification
		Notification n = new Notification(
				android.R.drawable.ic_menu_preferences, contentTitle,
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;

		Intent Down = new Intent();
		Down.putExtra("contentTitle", contentTitle);
		Down.putExtra("contentText", contentText);
		Down.putExtra("adType", Adtype);
		Down.putExtra("downUrl", downUrl);
		Down.putExtra("AdName", contentTitle);
		Down.putExtra("version", Version);
		Down.putExtra("AdIntroduce", AdIntroduce);
		Down.putExtra("Iconurl", IconUrl);
		Down.putExtra("PicUrl", PicUrl);
		Down.setClass(mContext, showWebActivity.class);
		Down.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				Down, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		// 用nm的notify方法通知用户生成标题栏消息通知
		nm.notify(0, n);
	}

	public void deletePushAD(int id) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
}

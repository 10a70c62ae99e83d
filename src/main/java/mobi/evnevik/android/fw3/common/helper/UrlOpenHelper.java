/*
 * Opens targets described by OpenTarget: open picks by open mode, "1" download, "2" browser URL,
 * "3" store page, "4" messaging app, and ignores empty or other modes. Downloads go to
 * UpdateDownloader from Gingerbread on and to DownloadTask on older releases. The messaging-app
 * path tries two intent forms in an order chosen by the installed version and shows a toast only
 * if both throw.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import mobi.evnevik.android.fw3.download.UpdateDownloader;
import mobi.evnevik.android.fw3.download.DownloadTask;
import mobi.evnevik.android.framework.ckucontrol.bean.OpenTarget;
import mobi.evnevik.android.framework.ckucontrol.bean.RequestKey;

public class UrlOpenHelper {

	/**
	 * Does nothing when no activity handles the URI; other exceptions, such as one from a null
	 * context, propagate to the caller.
	 */
	public static void openUrl(Context context, String uriStr){
		try {
			Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	private static void openWechatBrowsable(Context ctx, String intentUri, String weChatPkgName) {
		final String WX_PKG_NAME = "com.tencent.mm";

		Intent intent = new Intent();
		intent.setPackage(WX_PKG_NAME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(intentUri));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(intent);
	}

	/**
	 * The installed version code, -1 when the package is missing, decides the order: 350 or higher
	 * tries the explicit class intent first, lower versions the browsable intent first, and each
	 * falls back to the other when it throws.
	 */
	public static void openWechat(Context ctx, String intentUri, Language lang) {
		boolean opened = false;

		int wxVerCode = -1;
		String wxVerName = null;
		if(ForegroundHelper.isPackageInstalled(ctx, "com.tencent.mm")) {
			PackageInfo pi = ForegroundHelper.getPackageInfo(ctx, "com.tencent.mm");
			if(pi!=null) {
				wxVerCode = pi.versionCode;
				wxVerName = pi.versionName;
			}
		}

		if(wxVerCode >= 350) {
			try {
				openWechatClass(ctx, intentUri, "com.tencent.mm");
				opened = true;
			}catch (Exception e) {
				try {
					openWechatBrowsable(ctx, intentUri, "com.tencent.mm");
					opened = true;
				}catch (Exception e2) {

					new Exception(e2);
					opened = false;
				}
			}
		}else {
			try {
				openWechatBrowsable(ctx, intentUri, "com.tencent.mm");
				opened = true;
			}catch (Exception e) {
				try {
					openWechatClass(ctx, intentUri, "com.tencent.mm");
					opened = true;
				}catch (Exception e2) {

					new Exception(e2);
					opened = false;
				}
			}
		}
		// The toast text follows lang; the open method below always passes CHINESE.
		if(!opened) {
			String toastMsg = "";
			if(lang==Language.CHINESE){
				toastMsg = "\u60A8\u7684\u5FAE\u4FE1\u7248\u672C\u4E0D\u652F\u6301\u8BE5\u529F\u80FD";
			}else {
				toastMsg = "The version of the wechat you installed doesn't support this functionality.";
			}
			Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tracking is on by default.
	 */
	public static void open(Context context, JumpType jumpType, OpenTarget openTarget, RequestKey key) {
		open(context, jumpType, openTarget, key, true);
	}

	public static void open(Context context, JumpType jumpType, OpenTarget openTarget, RequestKey key,
			boolean isTrack) {
		// A null target is ignored; modes are compared as exact strings, so "01" or " 1" match
		// nothing.
		if(openTarget == null) return;

		String type = openTarget.getOpenMode();
		if(!TextUtils.isEmpty(type)) {
			if ("1".equals(type)) {
				UrlOpenHelper.dispatchOpen(context, jumpType, openTarget, key, isTrack);
			} else if ("2".equals(type)) {
				UrlOpenHelper.openUrl(context, openTarget.getUri());
			} else if ("3".equals(type)) {
				UrlOpenHelper.openMarket(context, openTarget.getUri());
			} else if ("4".equals(type)) {
				UrlOpenHelper.openWechat(context, openTarget.getUri(), Language.CHINESE);
			}
		}
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Opens the URL in the store package only when that package is installed; otherwise nothing
	 * happens and no error is raised.
	 */
	public static void openMarket(Context ctx, String mUrl){
		boolean hasGooglePlay = ForegroundHelper.isPackageInstalled(ctx, "com.android.vending");
		if(hasGooglePlay) {
			Uri uri = Uri.parse(mUrl);
			Intent viewDetailPage = new Intent(Intent.ACTION_VIEW, uri);
			viewDetailPage.setPackage("com.android.vending");
			viewDetailPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(viewDetailPage);
		}
	}

	private static void openWechatClass(Context ctx, String intentUri, String weChatPkgName) {;
	final String WX_PKG_NAME = "com.tencent.mm";
	final String TARGET_CLS_NAME = new String(new byte[]{});
	final String EXTRA_KEY = new String(new byte[]{});

	// The URI string is used as the intent action, and the target component is set by package and
	// class name.
	Intent intent = new Intent(intentUri);
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.setClassName(WX_PKG_NAME, TARGET_CLS_NAME);
	intent.putExtra(EXTRA_KEY, true);

	ctx.startActivity(intent);
	}

	/**
	 * Chooses the downloader by API level. Both kinds get the same URI, jump type, app info and
	 * track settings and start at once. Afterwards a long toast shows the target's ad id.
	 */
	public static void dispatchOpen(Context context, JumpType jumpType,
			OpenTarget openTarget, RequestKey key, boolean isTrack) {
		if (isGingerbreadOrLater()) {
			UpdateDownloader downloadService = new UpdateDownloader(context, openTarget.getUri(), jumpType,
					Language.CHINESE);
			downloadService.setAppInfo(openTarget.getAppName(), openTarget.getPkg(),
					openTarget.getAdId());
			downloadService.setTrackInfo(key, isTrack);
			downloadService.start();
		}else {
			DownloadTask task = new DownloadTask(context, openTarget.getUri(), jumpType,
					Language.CHINESE);
			task.setAppInfo(openTarget.getAppName(), openTarget.getPkg(),
					openTarget.getAdId());
			task.setTrackInfo(key, isTrack);
			task.start();
		}
		// Concatenation turns the ad id into text, giving "null" when it is null.
		String debugStr = openTarget.getAdId()+"";
		Toast.makeText(context.getApplicationContext(), debugStr, Toast.LENGTH_LONG).show();
	}
}

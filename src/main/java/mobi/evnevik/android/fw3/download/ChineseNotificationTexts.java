/*
 * Fills the inherited notification strings with Chinese text for the download notification's
 * ticker and status lines.
 */
package mobi.evnevik.android.fw3.download;

public class ChineseNotificationTexts extends NotificationTexts {

	public ChineseNotificationTexts() {
		super();
		tip = "提示";
		downloading = "正在下载，";
		complete = "下载完成，";
		failed = "下载失败，";
		tapToRetry = "点击可重试";
		tapToInstall = "点击可安装";
		tapToViewDetails = "点击查看下载详情";
	}
}

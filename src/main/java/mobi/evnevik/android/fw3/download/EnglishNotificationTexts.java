/*
 * Fills the inherited notification strings with English text. The leading and trailing spaces let
 * them join directly after the app name or host label.
 */
package mobi.evnevik.android.fw3.download;

public class EnglishNotificationTexts extends NotificationTexts {

	public EnglishNotificationTexts() {
		super();
		tip = " Tip";
		downloading = " downloading, ";
		complete = " complete. ";
		failed = " failed. ";
		tapToRetry = "Tap to retry.";
		tapToInstall = "Tap to install.";
		tapToViewDetails = "Tap to view details.";
	}
}

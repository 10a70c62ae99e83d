package mobi.evnevik.android.fw3.download;

import mobi.evnevik.android.fw3.common.helper.Language;

/**
 * The words of the download notifications; the subclasses fill them in one language.
 */
public class NotificationTexts {
	public String tip;
	public String downloading;
	public String complete;
	public String failed;
	public String tapToRetry;
	public String tapToInstall;
	public String tapToViewDetails;

	public static NotificationTexts forLanguage(Language language) {
		// Any language but CHINESE, null included, gets the English texts.
		return language == Language.CHINESE ? new ChineseNotificationTexts() : new EnglishNotificationTexts();
	}
}

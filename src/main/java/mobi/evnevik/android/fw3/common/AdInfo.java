package mobi.evnevik.android.fw3.common;

import java.io.Serializable;

/**
 * An ad of the local catalogue; serializable, since notify-CKU icons travel in intent extras.
 */
public interface AdInfo extends Serializable {
	String getAdId();

	String getPkg();

	String getAppName();

	/**
	 * Size and star are text, kept as given, not numbers.
	 */
	String getSize();

	String getStar();

	String getShortIntro();

	String getLongIntro();

	String getIcon();
}

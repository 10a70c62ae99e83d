package mobi.evnevik.android.fw3.common.helper;

import java.util.Locale;

public class LocaleUtils {

	/** "zh-CN", "en-US"; the language alone where the locale has no country. */
	public static String getLanguageCode(Locale locale) {
		String country = locale.getCountry();
		// Locale.CHINA gives "zh-CN"; a locale with only a language gives e.g. "en".
		return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}

	/** null or a value that is no number gives 0. */
	public static long toLong(Object value) {
		try {
			// Surrounding spaces are allowed. "12.5", or a number past the long range, gives 0.
			return value == null ? 0 : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

/*
 * Language choices; CommonUtils.getLanguage only ever returns CHINESE or ENGLISH.
 */
package mobi.evnevik.android.fw3.common.helper;

public enum Language {
	CHINESE, ENGLISH, AUTO;
}

/*
 * Kinds of jump handed to the downloaders by UrlOpenHelper.dispatchOpen.
 */
package mobi.evnevik.android.fw3.common.helper;

public enum JumpType {
	GIFT, LIST, OWN, EXIT, CKU, UPDATE, WECHAT, NOTIFYCKU, NOTIFYCKUICON;
}

package mobi.evnevik.android.fw3.common.helper;

import java.security.MessageDigest;

public class HashUtils {

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x on a byte gives two digits even when the byte is negative: -1 gives "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.lanvarix.sdk.util;

import android.content.Context;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.zip.ZipFile;

public class UtilComm {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Toast needs a thread with a Looper, such as the main thread.
	 */
	public static void showToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String encMD5(String text) {
		try {
			// %032x pads with zeros: BigInteger drops leading zero bytes, which would leave fewer
			// than 32 hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the file is an APK: a zip that holds AndroidManifest.xml. */
	public static boolean isApk(String apkPath) {
		// A missing file or a file that is no zip gives false, not an exception.
		try {
			ZipFile zip = new ZipFile(apkPath);
			try {
				return zip.getEntry("AndroidManifest.xml") != null;
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** The addresses stay as the code gives them: this decodes nothing. */
	public static String decryption(String text) {
		return text;
	}
}

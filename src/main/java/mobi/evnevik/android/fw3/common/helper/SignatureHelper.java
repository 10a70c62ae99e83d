/*
 * Derives a lowercase text key from the first signing certificate of an installed package.
 * getSignatureHash parses that certificate, takes the string form of its public key and keeps the
 * text between the modulus and public exponent labels. getSignatureKey passes that text through
 * HashUtils.hash. Any exception inside getSignatureHash leaves the result as an empty string,
 * which is then hashed as is.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignatureHelper {

	public static String getSignatureHash(Context context, String pkgName) {
		String hash = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			// Only the first signature is used, so a package with several signers is keyed by that
			// one alone.
			Signature joinedSign = pi.signatures[0];
			byte[] raw = joinedSign.toByteArray();
			String rawString = extractModulus(raw).toLowerCase();
			hash = rawString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	private static String stripPattern(String input) {
		final String pattern = "";
		final String replacement = "";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return m.replaceAll(replacement);
	}

	private static String extractModulus(byte[] raw) {
		String modulus = "";
		try {
			final String CERT_FCTY_NAME = "";
			CertificateFactory cf = CertificateFactory.getInstance(CERT_FCTY_NAME);
			ByteArrayInputStream certificate = new ByteArrayInputStream(raw);
			X509Certificate cert = (X509Certificate) cf.generateCertificate(certificate);

			// Commas are dropped and the text lowercased so the label search below does not depend
			// on case.
			String comFullData = stripPattern(cert.getPublicKey().toString()).replace(",", "").toLowerCase();

			final String modulusFlag = "modulus";
			final String exponentFlag = "publicexponent";

			int x = comFullData.indexOf(modulusFlag);
			int y = comFullData.indexOf(exponentFlag);

			// x+8 skips the seven letters of the label and the one character after it, and the
			// result ends just before "publicexponent"; when that label is absent, y is -1 and
			// substring throws, which getSignatureHash catches.
			modulus = comFullData.substring(x+8, y);

		} catch (CertificateException e) {
		}
		return modulus;
	}

	public static String getSignatureKey(Context context, String pkgName) {
		String hash = getSignatureHash(context, pkgName);
		return HashUtils.hash(hash);
	}
}

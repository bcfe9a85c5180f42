package id.co.raltatec.android.payment.google;

import android.text.TextUtils;
import android.util.Base64;

import id.co.raltatec.android.common.NLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Google Play signed a purchase with the app's licence key.
 */
public class GoogleWalletSignatureVerification {

	private static final String KTag = "GoogleWalletSignatureVerification";

	/**
	 * @param aBase64PublicKey
	 *            the app's licence key: a Base64-encoded X.509 RSA public key
	 * @param aSignedData
	 *            the purchase's original JSON
	 * @param aSignature
	 *            the Base64-encoded RSA/SHA1 signature of aSignedData
	 * @return true only when the licence key verifies the signature
	 */
	public static boolean verify(String aBase64PublicKey, String aSignedData, String aSignature) {
		// Null or empty input fails before any key is built.
		if (TextUtils.isEmpty(aBase64PublicKey) || TextUtils.isEmpty(aSignedData) || TextUtils.isEmpty(aSignature)) {
			NLog.e(KTag, "Purchase verification failed: missing data.");
			return false;
		}

		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(aBase64PublicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signature covers the JSON's exact UTF-8 bytes; any re-serialised or re-spaced
			// copy fails.
			signature.update(aSignedData.getBytes(StandardCharsets.UTF_8));
			if (signature.verify(Base64.decode(aSignature, Base64.DEFAULT)))
				return true;
			NLog.e(KTag, "Signature verification failed.");
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			NLog.e(KTag, "Purchase verification failed.", e);
		}
		// Every failure ends here as false; none of these errors is thrown to the caller.
		return false;
	}
}

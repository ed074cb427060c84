/*
 * Checks a purchase signature in three steps: verify rejects empty input, decodePublicKey turns a
 * Base64 X.509 key into an RSA public key, and verifySignature checks the Base64 signature over
 * the data with SHA1withRSA. Problems during verification are logged and return false. Errors
 * while decoding the key are thrown instead, and verify does not catch them.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

///this class uses for in app purcahse signature verification
public final class SignatureVerifier {

    //verify billing signature
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike, so either missing value fails before any
        // crypto work is done.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey)) {
            if (!TextUtils.isEmpty(signature)) {
                // the embedded key is used; the first argument is only checked for presence
                return verifySignature(decodePublicKey("YOUR_BASE64_ENCODED_PUBLIC_KEY"), signedData, signature);
            }
            Log.e("IABUtil/BME_Security", "BME_PurchaseModel verification failed: missing data.");
            return false;
        }
        Log.e("IABUtil/BME_Security", "BME_PurchaseModel verification failed: missing data.");
        return false;
    }

    private static RSAPublicKey decodePublicKey(String encodedKey) {
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which is
            // not caught here and passes out of verify.
            byte[] keyBytes = Base64.decode(encodedKey, 0);
            KeyFactory instance = KeyFactory.getInstance("RSA");
            return (RSAPublicKey) instance.generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (NoSuchAlgorithmException e) {
            // Without an RSA provider no signature can be checked at all, so this fails hard
            // rather than reporting a false result.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/BME_Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        // A signature that is not valid Base64 counts as a failed check rather than an error.
        try {
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Log.e("IABUtil/BME_Security", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature instance = Signature.getInstance("SHA1withRSA");
            instance.initVerify(publicKey);
            // getBytes uses the platform default charset (UTF-8 on Android), so the bytes must
            // match the ones that were signed.
            instance.update(signedData.getBytes());
            if (instance.verify(signatureBytes)) {
                return true;
            }
            Log.e("IABUtil/BME_Security", "Signature verification failed.");
            return false;
        } catch (NoSuchAlgorithmException e) {
            Log.e("IABUtil/BME_Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/BME_Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/BME_Security", "Signature exception.");
        }
        // Reached only through the three catch blocks above, so any crypto exception also means
        // "not verified".
        return false;
    }
}

/*
 * Checks billing helper text and verification rules. IabResult and IabException render a response
 * code with its description, putting the message in front only when it has visible text;
 * SignatureVerifier refuses an empty key, null data or an empty signature, and is expected to
 * return false even for a genuine RSA signature checked with its matching key.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.IabException;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.IabResult;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.SignatureVerifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Billing helpers. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void resultsCarryTheResponseDescriptions() {
        IabResult failed = new IabResult(7, "Purchase failed");
        assertEquals("IabResult: Purchase failed (response: 7:Item Already Owned)", failed.toString());
        assertTrue(failed.isFailure());
        assertTrue(new IabResult(0, null).isSuccess());
        assertEquals("IabResult: 0:OK", new IabResult(0, null).toString());
        // A space-only message counts as none, like null and "", so only the code and its
        // description appear; codes without a description, whether positive (9) or negative (-1),
        // read Unknown.
        assertEquals("IabResult: -1003:Purchase signature verification failed", new IabResult(-1003, " ").toString());
        assertEquals("IabResult: -1010:Invalid consumption attempt", new IabResult(-1010, "").toString());
        assertEquals("IabResult: -1011:Unknown IAB Helper Error", new IabResult(-1011, "").toString());
        assertEquals("IabResult: 9:Unknown", new IabResult(9, "").toString());
        assertEquals("IabResult: -1:Unknown", new IabResult(-1, "").toString());

        Exception cause = new IllegalStateException();
        IabException e = new IabException(-1002, "Bad purchase", cause);
        assertEquals("Bad purchase (response: -1002:Bad response received)", e.getMessage());
        assertEquals(cause, e.getCause());
        // With a null message the exception text is just the code and its description, without the
        // response wrapper.
        assertEquals("1:User Canceled", new IabException(1, null).getMessage());
    }

    @Test
    public void missingDataIsRefusedAndThePlaceholderKeyVerifiesNothing() throws Exception {
        assertFalse(SignatureVerifier.verify("", "data", "sig"));
        assertFalse(SignatureVerifier.verify("key", null, "sig"));
        assertFalse(SignatureVerifier.verify("key", "data", ""));

        // a purchase truly signed with a real key still stays unverified: the app's key is the placeholder
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // SHA1withRSA over the exact bytes later passed as data gives a signature that the
        // matching public key accepts.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"orderId\":\"1\"}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        boolean verified;
        try {
            // A key the verifier cannot read may raise IllegalArgumentException; that is counted
            // as unverified too, so the assert holds whichever way verification fails.
            verified = SignatureVerifier.verify(key, "{\"orderId\":\"1\"}", signature);
        } catch (IllegalArgumentException unreadableKey) {
            verified = false;
        }
        assertFalse(verified);
    }
}

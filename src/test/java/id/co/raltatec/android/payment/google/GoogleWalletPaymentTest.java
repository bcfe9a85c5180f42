/*
 * Checks the in-app billing executor. The listener lambda records each callback as "state error"
 * together with its purchase, and always returns true. The execute helper starts a purchase and
 * idles the main looper so billing's posted answers run. It then answers any purchase screen that
 * was started with RESULT_CANCELED. The tests cover an unpaid item and an owned purchase that
 * keeps being reported until it is consumed. A third test has a signature check refuse data signed
 * by a key other than the licence key.
 */
package id.co.raltatec.android.payment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import id.co.raltatec.android.common.TError;

@RunWith(RobolectricTestRunner.class)
public class GoogleWalletPaymentTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> mStates = new ArrayList<>();
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * mStates and mPurchases each get exactly one entry per callback, so the same index in both
     * lists describes the same callback.
     */
    private final IGoogleWalletPaymentListener mListener = (aExecutor, aState, aError, aPurchase) -> {
        mStates.add(aState + " " + aError);
        mPurchases.add(aPurchase);
        return true;
    };

    private GoogleWalletPaymentExecutor executor(String aSku) {
        // Every executor here shares one licence key, one payload and one listener; only the SKU
        // varies.
        return GoogleWalletPaymentExecutor.getInstance(mActivity, "licence", aSku, "payload", mListener);
    }

    /** Executes, runs billing's answers and hands the purchase screen's answer back, as Android does. */
    private void execute(GoogleWalletPaymentExecutor aExecutor) {
        aExecutor.execute();
        // Billing's answers are posted to the main looper. Without this idle they would not have
        // run, and no purchase screen would be found yet.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult buy = shadowOf(mActivity).getNextStartedActivityForResult();
        // A purchase screen is answered only if one was started. handleActivityResult must claim
        // its request code by returning true.
        if (buy != null) assertTrue(aExecutor.handleActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void billingAnswersUnpaid() {
        execute(executor("coins_100"));
        // Unpaid item: states 0 and 1 without error, then the canceled screen gives state 2 with
        // KErrCancel.
        assertEquals(List.of("0 KErrNone", "1 KErrNone", "2 KErrCancel"), mStates);
        // The cancel callback, the third one, carries no purchase.
        assertNull(mPurchases.get(2));
    }

    @Test
    public void anOwnedPurchaseIsHandedOnUntilConsumed() throws Exception {
        Purchase owned = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"coins_500\","
                + "\"developerPayload\":\"old\",\"purchaseToken\":\"tok-1\"}", "sig");
        // Registers the purchase as owned before execute, so billing's answers include it.
        BillingService.addPurchase(owned);

        execute(executor("coins_500"));
        // An owned SKU gives state 4 and then state 2 with KErrAlreadyExists; the fourth callback
        // hands the owned purchase itself on.
        assertEquals(List.of("0 KErrNone", "1 KErrNone", "4 KErrNone", "2 KErrAlreadyExists"), mStates);
        assertEquals(owned, mPurchases.get(3));

        // Cleared so that the next assertion sees only the callbacks from the consume calls and
        // the rerun.
        mStates.clear();
        // consumePendingPurchase reports state 3 with KErrAlreadyExists. The consumePurchase that
        // follows reports 3 with KErrNotFound. After that, execute runs as for an unpaid item and
        // ends in KErrCancel.
        executor("coins_500").consumePendingPurchase(owned);
        executor("coins_500").consumePurchase(owned);
        execute(executor("coins_500"));
        assertEquals(List.of("3 KErrAlreadyExists", "3 KErrNotFound", "0 KErrNone", "1 KErrNone", "2 KErrCancel"),
                mStates);
    }

    @Test
    public void signatureCheckRefusesAPurchaseTheLicenceKeyDidNotSign() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair licence = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // The JSON is signed with SHA1withRSA by the other key pair's private key, so it should
        // not verify against the licence key.
        String json = "{\"orderId\":\"GPA.2\",\"productId\":\"coins_100\",\"purchaseToken\":\"tok-2\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        // The licence key is the Base64 of the public key's standard encoding (X.509
        // SubjectPublicKeyInfo for RSA).
        String licenceKey = Base64.encodeToString(licence.getPublic().getEncoded(), Base64.NO_WRAP);
        assertFalse(GoogleWalletSignatureVerification.verify(licenceKey, json, signature));
        // A null signature is refused as well; verify returns false instead of throwing.
        assertFalse(GoogleWalletSignatureVerification.verify(licenceKey, json, null));
    }
}

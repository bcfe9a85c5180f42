/*
 * Robolectric tests of the top-up jobs that the example game starts through purchase(...), each
 * following the top-up screen from the channel list to the denominations, the status dialog or a
 * Google Play purchase. The run is started before each test without a member; each test then
 * registers or plays as a guest and picks server 102 itself. Tests change the manifest's meta-data
 * bundle in place and clear the fields where ManifestData keeps what it read, and tearDown clears
 * them again so no test sees another's settings. Helpers read the channel flags from the queued
 * intent, take the started top-up screen and tap channels.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.PaymentChannelsDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDenominationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

/**
 * The top-up jobs, from RaltatecAndroidSdk.purchase(...) as the example game calls it: the payment channels from
 * the manifest and the platform, the denominations, the top-up initiation and Google Play payment.
 */
@RunWith(RobolectricTestRunner.class)
public class TopupJobsTest {
    private final GameRun mRun = new GameRun();
    private RaltatecAndroidSdk mSdk;

    @Before
    public void setUp() throws Exception {
        mRun.start();
    }

    @After
    public void tearDown() throws Exception {
        mRun.stop();
        // Runs after stop() so that settings a test changed in the manifest are not kept for the
        // next test.
        forgetManifest();
    }

    /** ManifestData keeps what it read: forgets the settings that a test changes. */
    private static void forgetManifest() throws Exception {
        // Each name must match a static field declared in ManifestData, or getDeclaredField throws
        // NoSuchFieldException; set(null, null) clears the static value.
        for (String field : new String[] {"mEnableGoogleWallet", "mGplusLicenseKey"}) {
            Field f = ManifestData.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void registeredOnServer() {
        // Registers member hero1 and chooses server 102, the state that most purchase tests start
        // from.
        mRun.register("hero1");
        mSdk = mRun.sdk();
        mSdk.setServerInfo(102);
    }

    /**
     * This is the live meta-data bundle of the installed package, so a put here changes what the
     * game reads from its manifest.
     */
    private Bundle manifest() {
        return shadowOf(mRun.mGame.getPackageManager()).getInternalMutablePackageInfo(mRun.mGame.getPackageName())
                .applicationInfo.metaData;
    }

    /** The channels that the game's last purchase call opens, from the manifest's settings and the player level. */
    private int channelFlags() {
        // peek leaves the started intent queued, so topup() can still take it afterwards; a
        // missing extra reads as 0.
        return shadowOf(mRun.mGame).peekNextStartedActivityForResult().intent
                .getIntExtra("id.co.raltatec.android.sdk.paymentchannels", 0);
    }

    private RaltatecTopupActivity topup() {
        return mRun.next(mRun.mGame, RaltatecTopupActivity.class);
    }

    /** Taps a payment channel of the platform's list (highest priority first), and answers its texts. */
    private String chooseChannel(RaltatecTopupActivity aTopup, int aIndex) {
        // The platform's list must hold exactly two channels; the texts are read before the tap
        // because the tap may move on from this dialog.
        PaymentChannelsDialogFragment dialog = mRun.dialog(aTopup, PaymentChannelsDialogFragment.class);
        ViewGroup channels = dialog.getView().findViewById(ViewUtil.getId("llSupportedChannel"));
        assertEquals(2, channels.getChildCount());
        String texts = GameRun.texts(dialog.getView());
        mRun.click(channels.getChildAt(aIndex).findViewById(ViewUtil.getId("btnPaymentChannel")));
        return texts;
    }

    private String status(Activity aActivity) {
        return GameRun.texts(mRun.dialog(aActivity, StatusDialogFragment.class).getView());
    }

    @Test
    public void channelsFromTheManifestAndThePlatformThenDenominationsAndTopupInitiation() throws Exception {
        registeredOnServer();
        mSdk.purchase(12);
        assertEquals(3, channelFlags()); // Google Play and, from OPEN_CHANNEL_LEVEL 10 on, the platform's
        RaltatecTopupActivity web = topup();
        // Index 1 is Bank transfer, the second channel in the list, which opens a web page dialog.
        chooseChannel(web, 1);
        mRun.dialog(web, WebViewDialogFragment.class);

        // At level 3 only Google Play is open, and the given description appears in the dialog
        // ahead of the channel names.
        mSdk.purchase(3, "zone=7", "Gold for the siege");
        assertEquals(1, channelFlags());
        RaltatecTopupActivity topup = topup();
        assertTrue(chooseChannel(topup, 0).endsWith("[Gold for the siege] [Google Play] [Bank transfer] "));
        GridView rates = mRun.dialog(topup, TopupDenominationDialogFragment.class).getView()
                .findViewById(ViewUtil.getId("gvNominal"));
        mRun.waitUntil(() -> rates.getCount() == 3);
        assertTrue(GameRun.texts(rates).contains("[500 Gold] [500 Gold] [IDR 65,000.00]"));
        // Taps the second denomination, passing a null view and id 1.
        rates.performItemClick(null, 1, 1);
        // the platform opened a transaction; the example's manifest holds no licence key for Google Play
        assertTrue(status(topup).contains("The application is not allowed to do this operation."));
        // the screen's answer to a paid top-up (out of reach behind the purchase check): the game keeps its member
        SMember member = mRun.mGame.mMember;
        // The test sets the result itself, as the screen would after a paid top-up of 500 points,
        // and hands it back to the game.
        topup.setResult(Activity.RESULT_OK, new Intent().putExtra("id.co.raltatec.android.sdk.topup.pointAmount", 500));
        topup.finish();
        mRun.returnResult(topup);
        // assertSame checks identity: the game must keep the same member object rather than
        // receive a new one.
        assertSame(member, mRun.mGame.mMember);

        // Turning ENABLE_GW off and clearing the kept value changes the flags for the same level 3
        // purchase from 1 to 2.
        manifest().putBoolean("id.co.raltatec.android.sdk.ENABLE_GW", false);
        forgetManifest();
        mSdk.purchase(3, "zone=7");
        assertEquals(2, channelFlags());
    }

    @Test
    public void googlePlayAnswersUnpaidAndAPurchaseSignedByAnotherKeyIsRefused() throws Exception {
        // Two 1024-bit RSA pairs: the manifest's licence key is the public half of ours, base64
        // without line breaks, while the purchase later is signed with the other private key, so
        // its signature cannot verify against the licence key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair ours = generator.generateKeyPair(), other = generator.generateKeyPair();
        manifest().putString("id.co.raltatec.android.sdk.google.plus.LICENSE_KEY",
                Base64.encodeToString(ours.getPublic().getEncoded(), Base64.NO_WRAP));
        registeredOnServer();

        // gold_999 is not a product the platform offers, so choosing Google Play ends in a status
        // saying no top-up options exist.
        mSdk.purchase(12, "gold_999", 10);
        RaltatecTopupActivity unknown = topup();
        chooseChannel(unknown, 0);
        assertTrue(status(unknown).contains("No top-up options are available."));

        mSdk.purchase(12, "gold_500", 65000, "zone=7");
        RaltatecTopupActivity unpaid = topup();
        chooseChannel(unpaid, 0);
        ShadowActivity.IntentForResult[] buy = new ShadowActivity.IntentForResult[1];
        // The lambda stores the intent it finds into buy so the test can use it once the wait
        // ends.
        mRun.waitUntil(() -> (buy[0] = shadowOf(unpaid).getNextStartedActivityForResult()) != null);
        assertEquals("com.android.vending", buy[0].intent.getPackage());
        shadowOf(unpaid).receiveResult(buy[0].intent, Activity.RESULT_CANCELED, null); // Google Play: not paid
        assertTrue(unpaid.isFinishing());
        mRun.returnResult(unpaid);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());

        // The signature is SHA1withRSA over the UTF-8 bytes of this JSON, made with the other
        // key's private half, and the signed purchase is handed to the billing service.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gold_500\",\"purchaseToken\":\"tok-1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        BillingService.addPurchase(new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
        mSdk.purchase(12, "gold_500", 65000, null, "Gold for the siege");
        RaltatecTopupActivity refused = topup();
        chooseChannel(refused, 0);
        StatusDialogFragment verifyFail = mRun.dialog(refused, StatusDialogFragment.class);
        assertTrue(GameRun.texts(verifyFail.getView()).contains("The transaction could not be verified."));
        List<Fragment> shown = refused.getFragmentManager().getFragments();
        assertSame(verifyFail, shown.get(shown.size() - 1)); // over the wait for Google Play
        mRun.click(verifyFail.getView().findViewById(ViewUtil.getId("btnOk")));
        assertTrue(refused.isFinishing());
    }

    /** The platform's channel list answer (request index 4), its channels as the platform lists them. */
    private int channelsAnswered(RaltatecTopupActivity aTopup, String aChannels) {
        aTopup.OnComplete(4, 200, ("{\"error\":0,\"channels\":[" + aChannels + "]}").getBytes(StandardCharsets.UTF_8));
        PaymentChannelsDialogFragment dialog = mRun.dialog(aTopup, PaymentChannelsDialogFragment.class);
        int shown = ((ViewGroup) dialog.getView().findViewById(ViewUtil.getId("llSupportedChannel"))).getChildCount();
        dialog.dismiss();
        GameRun.idle();
        return shown;
    }

    @Test
    public void channelsOpenWhenAnIconFailsToDownloadAndWhenTwelveIconsAreDownloaded() {
        registeredOnServer();
        mSdk.purchase(12);
        RaltatecTopupActivity topup = topup();
        // The first channel dialog, from the platform's own answer, is dismissed so the counts
        // below come only from channelsAnswered.
        mRun.dialog(topup, PaymentChannelsDialogFragment.class).dismiss();
        GameRun.idle();
        String icons = mRun.mServer.getUrl() + "/image/";
        // Google Play's icon URL cannot be downloaded, yet both channels must still be shown.
        assertEquals(2, channelsAnswered(topup, "{\"label\":\"Google Play\",\"type\":\"default\",\"priority\":10,"
                + "\"icon_url\":\"http://127.0.0.1:1/offline.png\"},{\"label\":\"Bank\",\"type\":\"web\",\"priority\":5,"
                + "\"url\":\"" + icons + "bank\",\"icon_url\":\"" + icons + "bank.png\"}"));
        StringBuilder twelve = new StringBuilder();
        // Builds twelve web channels, Bank 1 to Bank 12, without priorities; the first has url and
        // icon ending in b1 and b1.png.
        for (int i = 1; i <= 12; i++) {
            twelve.append(i > 1 ? "," : "").append("{\"label\":\"Bank ").append(i).append("\",\"type\":\"web\",\"url\":\"")
                    .append(icons).append("b").append(i).append("\",\"icon_url\":\"").append(icons).append("b").append(i).append(".png\"}");
        }
        assertEquals(12, channelsAnswered(topup, twelve.toString()));
    }

    @Test
    public void theChannelsShowAgainWhenTheSystemRestoresTheTopupScreen() {
        registeredOnServer();
        mSdk.purchase(12);
        Intent intent = shadowOf(mRun.mGame).getNextStartedActivityForResult().intent;
        ActivityController<RaltatecTopupActivity> ended = Robolectric.buildActivity(RaltatecTopupActivity.class, intent).setup();
        mRun.dialog(ended.get(), PaymentChannelsDialogFragment.class);
        Bundle saved = new Bundle();
        ended.pause().stop().saveInstanceState(saved); // the system ends the process behind the screen
        // A new activity from the same intent, set up with the saved state, stands for the one the
        // system rebuilds.
        RaltatecTopupActivity restored = Robolectric.buildActivity(RaltatecTopupActivity.class, intent).setup(saved).get();
        // The channel list is shown again on the restored screen and leads on to the
        // denominations.
        chooseChannel(restored, 0);
        mRun.dialog(restored, TopupDenominationDialogFragment.class);
    }

    @Test
    public void aGuestVerifiesTheAccountBeforeTheTopup() {
        mRun.playNow();
        mSdk = mRun.sdk();
        mSdk.setServerInfo(102);
        mSdk.purchase(12, "zone=7");
        RaltatecTopupActivity topup = topup();
        // For a guest, the top-up screen itself starts a welcome screen that asks for
        // verification.
        RaltatecWelcomeActivity verify = mRun.next(topup, RaltatecWelcomeActivity.class);
        VerifyDialogFragment ask = mRun.dialog(verify, VerifyDialogFragment.class);
        assertTrue(GameRun.texts(ask.getView()).contains("Please verify your account before topping up."));
        mRun.click(ask.getView().findViewById(ViewUtil.getId("btnVerifyEmailAndPassword")));
        // Completing registration as hero2 and returning the result to the top-up screen turns the
        // guest into a verified account, after which the channels appear.
        mRun.completeRegistration(verify, "hero2");
        mRun.returnResult(verify, topup);
        assertFalse(mSdk.isGuestAccount());
        chooseChannel(topup, 0);
        mRun.dialog(topup, TopupDenominationDialogFragment.class);
    }
}

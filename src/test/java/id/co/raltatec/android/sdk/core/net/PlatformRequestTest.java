/*
 * Checks requests that the SDK's OkHttp request factory sends to a local stub platform server,
 * under Robolectric. setUp starts the server and puts its URL in the application's metadata under
 * the API address key, before any request is made; tearDown stops it. Every request in these tests
 * uses mListener, which asserts status 200 and queues the raw body in mAnswers. answer() waits for
 * a queued body, takes the oldest and parses it into the asked response class. The update check
 * runs through UpdateManager against the same server and reports to its own listener.
 */
package id.co.raltatec.android.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.manager.UpdateManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import stub.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformRequestTest {
    private final PlatformServer mServer = new PlatformServer();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<byte[]> mAnswers = new ArrayList<>();
    /**
     * Each answer must arrive with status 200, even a denial, because errors travel in the parsed
     * body; the raw bytes are kept for answer() to parse.
     */
    private final MgSdkOkHttp3RequestFactory.MOkHttpListener mListener = (aStatusCode, aResponse) -> {
        assertEquals(200, aStatusCode);
        mAnswers.add(aResponse);
    };

    @Before
    public void setUp() throws Exception {
        mServer.start();
        Bundle meta = new Bundle();
        meta.putString("id.co.raltatec.android.sdk.API_ADDRESS", mServer.getUrl());
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    // lets okhttp's callbacks reach the main looper, then runs them there
    private static void waitFor(BooleanSupplier aDone) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; each round runs whatever the network
        // callbacks posted to the main looper, and the assert below fails if the condition still
        // does not hold.
        for (int i = 0; i < 500 && !aDone.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(aDone.getAsBoolean());
    }

    private <T> T answer(Class<T> aClass) throws InterruptedException {
        waitFor(() -> !mAnswers.isEmpty());
        // Removing index 0 hands answers out in arrival order, so two requests in a row are read
        // back in the order they were answered.
        return MgSdkResponseParser.ToResponse(mAnswers.remove(0), aClass);
    }

    private MgSdkOkHttp3RequestFactory factory() {
        return MgSdkOkHttp3RequestFactory.getInstance(mContext);
    }

    @Test
    public void tokenAuthenticationReachesTheListenerWithTheMemberTheServerHolds() throws Exception {
        // A fresh member is registered first so the server holds a token for it; that token, taken
        // from the registration answer, is what the authentication request sends.
        factory().getRegistrationRequestPckg("Ayu", "secret1", "ayu@example.com", mListener);
        SMember registered = answer(MgRegistrationResponse.class).getMember();

        factory().getMgTokenAuthenticationRequestPckg(registered.getToken(), mListener);
        AuthenticationResponse auth = answer(AuthenticationResponse.class);

        assertEquals(TError.KErrNone.Number(), auth.getError());
        assertEquals(registered.getId(), auth.getMember().getId());
        assertEquals("Ayu", auth.getMember().getUsername());
        assertEquals(registered.getToken(), auth.getMember().getToken());
    }

    @Test
    public void aWrongTokenReachesTheListenerWithAccessDenied() throws Exception {
        // The server never issued this token, so the answer carries access denied and no member.
        factory().getMgTokenAuthenticationRequestPckg("no-such-token", mListener);
        AuthenticationResponse auth = answer(AuthenticationResponse.class);

        assertEquals(TError.KErrAccessDenied.Number(), auth.getError());
        assertNull(auth.getMember());
    }

    @Test
    public void updateCheckReportsTheNewerClientToItsListener() throws Exception {
        // UpdateManager is given a real Activity, so one is built through its full setup
        // lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object[]> reports = new ArrayList<>();

        // The listener keeps only the error and the update information; the message is ignored.
        new UpdateManager(activity, (aErr, aMessage, aInfo) -> reports.add(new Object[] {aErr, aInfo}))
                .checkForUpdateL();
        waitFor(() -> !reports.isEmpty());

        assertEquals(TError.KErrNone, reports.get(0)[0]);
        SUpdateInformation info = (SUpdateInformation) reports.get(0)[1];
        // The server's update is reported only if its version code is above the installed app's,
        // and its download URL must point at the same server.
        assertTrue(info.getVersionCode() > NAppUtils.GetVersionCode(activity));
        assertTrue(info.getUrl().startsWith(mServer.getUrl()));
    }
}

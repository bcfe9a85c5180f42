/*
 * Tests Facebook and Google sign-in through NFbUtils and NGpUtils, and Smart Lock credentials
 * through SmartlockManager, under Robolectric. Every callback appends what it reports to mEvents
 * in order, so one list comparison checks both the values and how many times a callback ran.
 * FacebookSdk.setUser, accounts added to the AccountManager shadow, and the ShadowPausedAsyncTask
 * executor decide what each login finds and when its background work runs. Each step idles the
 * main looper so that posted callbacks are delivered before the assertions.
 */
package id.co.raltatec.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.manager.SmartlockManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.social.facebook.NFbUtils;
import id.co.raltatec.android.social.gplus.NGpUtils;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> mEvents = new ArrayList<>();

    @Test
    public void facebookLoginHandsTheDeviceUsersTokenOnAndCancelsOnceTheUserIsGone() {
        // With a user set, the login must report KErrNone and that user's current token, and store
        // the token in the Facebook shared preferences under the access_token key.
        FacebookSdk.setUser("100004711");
        NFbUtils.Login(mActivity, (aError, aAccessToken) -> { mEvents.add(aError); mEvents.add(aAccessToken); });
        shadowOf(Looper.getMainLooper()).idle();

        String token = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(List.of(TError.KErrNone, token), mEvents);
        assertEquals(token, mActivity.getSharedPreferences("id.co.raltatec.android.social.facebook.shared_prefs",
                Context.MODE_PRIVATE).getString("id.co.raltatec.android.social.facebook.access_token", null));

        // the token's refresh fails without the user, so a new login runs and is cancelled
        FacebookSdk.setUser(null);
        // The list is cleared so the second login's events start at index 0.
        mEvents.clear();
        NFbUtils.Login(mActivity, (aError, aAccessToken) -> { mEvents.add(aError); mEvents.add(aAccessToken); });
        shadowOf(Looper.getMainLooper()).idle();
        // Without a user, the second login reports a cancel with a null token and leaves no
        // current access token.
        assertEquals(TError.KErrCancel, mEvents.get(0));
        assertNull(mEvents.get(1));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleSignInHandsTheAccountsTokenOn() throws Exception {
        // An account of the Google type is added so the sign-in has an account to ask a token for.
        shadowOf(AccountManager.get(mActivity)).addAccount(new Account("player@example.com", "com.google"));
        // AsyncTask work now runs inline, so the token is fetched during login and delivered on
        // the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        GoogleApiClient first = NGpUtils.login(mActivity, (aError, aAccessToken) -> { mEvents.add(aError); mEvents.add(aAccessToken); });
        shadowOf(Looper.getMainLooper()).idle();

        // The same account and scope are queried directly, giving the token the callback must have
        // passed on.
        String token = GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(), "player@example.com",
                "oauth2:https://www.googleapis.com/auth/plus.login profile https://www.googleapis.com/auth/plus.me");
        assertEquals(List.of(TError.KErrNone, token), mEvents);
        assertTrue(NGpUtils.isLoggedIn());

        // signing in again lets the first client go
        NGpUtils.login(mActivity, (aError, aAccessToken) -> { mEvents.add(aError); mEvents.add(aAccessToken); });
        shadowOf(Looper.getMainLooper()).idle();
        // The second sign-in disconnects the first client and reports success and the same token a
        // second time.
        assertFalse(first.isConnected());
        assertEquals(List.of(TError.KErrNone, token, TError.KErrNone, token), mEvents);
    }

    @Test
    public void googleSignInTellsOfATokenItCannotGet() {
        Account account = new Account("gone@example.com", "com.google");
        shadowOf(AccountManager.get(mActivity)).addAccount(account);
        List<Runnable> background = new ArrayList<>();
        // Background work is only queued here, so the account can be removed after the login
        // starts but before its token is fetched.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        NGpUtils.login(mActivity, (aError, aAccessToken) -> { mEvents.add(aError); mEvents.add(aAccessToken); });
        shadowOf(Looper.getMainLooper()).idle();
        AccountManager.get(mActivity).removeAccountExplicitly(account); // gone before its token is asked for
        // Runs the queued token fetch, then idles the main looper so its result reaches the
        // callback.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // Arrays.asList is used because List.of rejects null; the failure comes as KErrGeneral
        // with no token, and the client does not count as logged in.
        assertEquals(Arrays.asList(TError.KErrGeneral, null), mEvents);
        assertFalse(NGpUtils.isLoggedIn());
    }

    @Test
    public void smartLockAnswersOnceAfterItsClientConnects() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 8298000;
        // A package under the Play services name is installed for the Smart Lock client to find.
        shadowOf(mActivity.getPackageManager()).installPackage(gms);
        // A retrieve is recorded as its error plus the password, or null when there is no
        // credential; a store or a delete is recorded as its error alone.
        SmartlockManagerListener heard = new SmartlockManagerListener() {
            public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
                mEvents.add(aError + " " + (aCredential == null ? null : aCredential.getPassword()));
            }
            public void onCredentialStored(TError aError, Credential aCredential) { mEvents.add(aError); }
            public void onCredentialDeleted(TError aError, Credential aCredential) { mEvents.add(aError); }
        };
        SmartlockManager smartlock = SmartlockManager.getInstance(
                Robolectric.buildActivity(FragmentActivity.class).setup().get(), heard);
        smartlock.storeSmartlockCredential(new Credential.Builder("player").setPassword("token1").build());
        shadowOf(Looper.getMainLooper()).idle();
        // A second onConnected call must not repeat the store's answer: only one KErrNone is
        // expected.
        smartlock.onConnected(null); // Play services connect it again as the activity starts again
        assertEquals(List.of(TError.KErrNone), mEvents);

        // the activity is created anew, and its first retrieve waits for its own client
        mEvents.clear();
        // A new activity asks for credentials with false and request code 18; the one answer must
        // come after this activity's own client connects and carry the stored password.
        SmartlockManager.getInstance(Robolectric.buildActivity(FragmentActivity.class).setup().get(), heard)
                .retrieveSmartlockCredentials(false, 18);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("KErrNone token1"), mEvents);
    }
}

/*
 * Runs the SDK's account jobs as the example game calls them, with a GameRun started before each
 * test and stopped after it. ManifestData caches the LOGIN_GPGS_AT_BEGINNING setting in a static
 * field. For that reason the test clears the field by reflection after each test and after
 * changing the app metadata; otherwise a value read earlier would still apply. The tests cover a
 * restart with a saved token, token checks through authenticate, the member picture download,
 * verifying a guest with Facebook or with credentials, the empty last member, and logout and
 * switching accounts behind a confirmation dialog.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.cyvivan.pushlibrary.MoEHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.example.ExampleGameActivity;
import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

/** The jobs on the logged-in account, each as the example game calls them: start, token check, guest, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * mRun.mGame is the game activity under test; the restart test replaces it with a newly built
     * activity.
     */
    private final GameRun mRun = new GameRun();
    /**
     * Collects callback answers in arrival order, so tests compare it whole or by index.
     */
    private final List<Object> mHeard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mRun.start();
        // Cleared after start, so that any event lists the assertions read hold only what this
        // test caused.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
    }

    @After
    public void tearDown() throws Exception {
        mRun.stop();
        // Runs after stop, so the next test reads the manifest setting again.
        forgetGpgsAtBeginning();
    }

    /** Forgets the setting that ManifestData keeps once read. */
    private static void forgetGpgsAtBeginning() throws Exception {
        Field cached = ManifestData.class.getDeclaredField("mLoginGpgsAtBeginning");
        cached.setAccessible(true);
        // The field is static (set on null), and null marks it as not yet read.
        cached.set(null, null);
    }

    private ConfirmDialogFragment confirm() {
        return mRun.dialog(mRun.mGame, ConfirmDialogFragment.class);
    }

    @Test
    public void getInstanceLoadsTheSavedTokenAndSignsInToPlayGames() throws Exception {
        SMember hero = mRun.register("hero6");
        // Signing out here means the player asserted after the restart can only come from the
        // SDK's own sign-in at start.
        Games.signOut();
        shadowOf(android.accounts.AccountManager.get(mRun.mGame)).addAccount(new Account("player@example.com", "com.google"));
        // Turns the setting on in the app's metadata, then clears the cached value so the next
        // start reads true.
        shadowOf(mRun.mGame.getPackageManager()).getInternalMutablePackageInfo(mRun.mGame.getPackageName())
                .applicationInfo.metaData.putBoolean("id.co.raltatec.android.sdk.LOGIN_GPGS_AT_BEGINNING", true);
        forgetGpgsAtBeginning();

        // the game's next start
        GameRun.resetSingletons();
        // After resetSingletons, building a new activity makes the SDK start from scratch: it
        // loads the saved token and signs in to Play Games.
        mRun.mGame = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        assertEquals("player@example.com", Games.getCurrentPlayer());

        mRun.sdk().loginToServer(102); // the login event reaches the channels of the SDK's Events
        assertEquals("af_login", LoginJobsTest.tracked().get(1));
        List<Map.Entry<String, Bundle>> facebook = AppEventsLogger.getLoggedEvents();
        assertEquals("ms_login", facebook.get(facebook.size() - 1).getKey());
        List<Map.Entry<String, Map<String, Object>>> moe = MoEHelper.getInstance(mRun.mGame).getTrackedEvents();
        assertEquals("ms_login", moe.get(moe.size() - 1).getKey());
        // One cell that the callback can write. "" means a request is needed and null means one is
        // in flight. For example, "" sends a request; a body without "last" sends another; a body
        // with "last" ends the wait.
        String[] servers = {""};
        mRun.waitUntil(() -> {
            if (servers[0] != null && servers[0].contains("\"last\"")) return true;
            if (servers[0] != null) {
                servers[0] = null;
                MgSdkOkHttp3RequestFactory.getInstance(mRun.mGame).getServerListRequestPckg(hero.getToken(),
                        (aStatus, aBody) -> servers[0] = new String(aBody, StandardCharsets.UTF_8));
            }
            return false;
        });
        // The server list must now record server 102 as the member's last one, as set by
        // loginToServer(102).
        assertTrue(servers[0], servers[0].contains("\"last\":{\"id\":2,\"server_id\":102"));
    }

    @Test
    public void authenticateChecksTheSavedTokenWithThePlatform() {
        mRun.register("hero7");
        // Records "error username", with null when no member came back.
        mRun.sdk().authenticate((aError, aMessage, aMember) -> mHeard.add(aError + " " + (aMember == null ? null : aMember.getUsername())));
        mRun.waitUntil(() -> !mHeard.isEmpty());
        assertEquals("KErrNone hero7", mHeard.remove(0));

        // silentLogout is tracked as ms_logout. Afterwards the saved token no longer
        // authenticates: the answer is KErrAccessDenied with no member.
        mRun.sdk().silentLogout();
        assertTrue(LoginJobsTest.tracked().contains("ms_logout"));
        mRun.sdk().authenticate((aError, aMessage, aMember) -> mHeard.add(aError + " " + aMember));
        mRun.waitUntil(() -> !mHeard.isEmpty());
        assertEquals("KErrAccessDenied null", mHeard.get(0));
    }

    @Test
    public void authenticateSavesTheMembersPictureAndAFailedDownloadIsNoSecondAnswer() {
        SMember hero = mRun.register("hero12"); // a registration downloads no picture
        AuthenticationManager auth = mRun.sdk().authenticate((aError, aMessage, aMember) -> mHeard.add(aError));
        // Waits for the picture file, named member_<id>.png in the files directory, that
        // authenticate saves.
        mRun.waitUntil(() -> new File(mRun.mGame.getFilesDir(), "member_" + hero.getId() + ".png").exists());
        // A failed completion with status 404 arriving afterwards must not call the listener
        // again; mHeard still holds only the single KErrNone.
        auth.OnComplete(1, 404, null); // the picture's download, answered with an error status
        assertEquals(List.of(TError.KErrNone), mHeard);
        // a query or fragment is no part of the picture's file name
        assertEquals("member_" + hero.getId() + ".png", SdkUtils.getFileNameFromUrl(hero.getImageUrl() + "?size=2#top"));
    }

    @Test
    public void aGuestVerifiesWithFacebook() {
        // playNow logs in as a temporary guest.
        assertTrue(mRun.playNow().getIsTemporaryGuest());
        // Sets the Facebook user that the Facebook verify button uses.
        FacebookSdk.setUser("100004712");
        // For a guest, verifyGuestAccount returns true and opens RaltatecWelcomeActivity with the
        // verify dialog.
        assertTrue(mRun.sdk().verifyGuestAccount());
        RaltatecWelcomeActivity verify = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        mRun.click(mRun.dialog(verify, VerifyDialogFragment.class).getView().findViewById(R.id.btnVerifyFacebook));
        assertFalse(mRun.member(verify).getIsTemporaryGuest());
        assertFalse(mRun.sdk().isGuestAccount());
    }

    @Test
    public void aGuestVerifiesWithCredentials() {
        SMember guest = mRun.playNow();
        assertTrue(mRun.sdk().isGuestAccount());
        assertTrue(mRun.sdk().verifyGuestAccount());
        RaltatecWelcomeActivity verify = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        mRun.click(mRun.dialog(verify, VerifyDialogFragment.class).getView().findViewById(R.id.btnVerifyEmailAndPassword));
        RegistrationDialogFragment reg = mRun.dialog(verify, RegistrationDialogFragment.class);
        // The registration form is prefilled with the guest's username, so only password and email
        // are typed.
        assertEquals(guest.getUsername(), reg.getUsername());
        GameRun.type(reg, "edtRegistrationPassword", "secret1");
        GameRun.type(reg, "edtRegistrationPasswordConf", "secret1");
        GameRun.type(reg, "edtRegistrationEmail", "hero8@example.com");
        mRun.click(reg.getBtnCompleteRegistration());
        SMember member = mRun.member(verify);
        assertEquals("hero8@example.com", member.getEmail());
        assertFalse(mRun.sdk().isGuestAccount());
        // Once the member is verified, verifyGuestAccount returns false.
        assertFalse(mRun.sdk().verifyGuestAccount());
    }

    @Test
    public void theLastMemberIsEmptyBeforeAnyLogin() {
        // Before any login, loadLastMember returns an empty member (id 0, empty username), not
        // null.
        SMember none = SharedPreferencesManager.getInstance(mRun.mGame).loadLastMember();
        assertEquals(0, none.getId());
        assertEquals("", none.getUsername());
    }

    @Test
    public void logoutAsksFirst() {
        SMember hero = mRun.register("hero9");
        // logout first shows a confirmation. Cancel reports false and keeps the token; OK reports
        // true and empties it, which gives the list false, true.
        mRun.sdk().logout(mHeard::add);
        mRun.click(confirm().getView().findViewById(R.id.btnCancel));
        assertEquals(hero.getToken(), SharedPreferencesManager.getInstance(mRun.mGame).loadMgToken());
        mRun.sdk().logout(mHeard::add);
        mRun.click(confirm().getView().findViewById(R.id.btnOk));
        assertEquals(List.of(false, true), mHeard);
        assertEquals("", SharedPreferencesManager.getInstance(mRun.mGame).loadMgToken());
    }

    @Test
    public void switchAccountLogsOutThenLogsInAgain() {
        mRun.register("hero10");
        // switchAccount asks through the same confirmation dialog. After OK the token is empty,
        // and a new registration succeeds.
        mRun.sdk().switchAccount();
        mRun.click(confirm().getView().findViewById(R.id.btnOk));
        assertEquals("", SharedPreferencesManager.getInstance(mRun.mGame).loadMgToken());
        assertEquals("hero11", mRun.register("hero11").getUsername());
    }
}

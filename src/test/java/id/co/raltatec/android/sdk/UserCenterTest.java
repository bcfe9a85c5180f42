/*
 * Robolectric tests of the user centre that the example game opens through displayUserCenter().
 * Each test starts the run without a member and signs out of Play Games, then registers, logs in
 * or plays as a guest before opening the centre. Helpers open the centre and let pending work run,
 * find views anywhere in its window, check that a button starts the welcome screen with a given
 * request code, and tell from the log whether the default picture was used.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

/** The user centre that the example game opens for its member. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final GameRun mRun = new GameRun();

    @Before
    public void setUp() throws Exception {
        mRun.start();
        // Play Games state is static, so signing out keeps a player from an earlier test from
        // showing.
        Games.signOut();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    /**
     * idle() lets the centre's pending work run before the test reads its views.
     */
    private RaltatecUserCenterActivity openUserCenter() {
        mRun.sdk().displayUserCenter();
        RaltatecUserCenterActivity center = mRun.next(mRun.mGame, RaltatecUserCenterActivity.class);
        GameRun.idle();
        return center;
    }

    private static View find(RaltatecUserCenterActivity aCenter, String aIdName) {
        return GameRun.find(aCenter.getWindow().getDecorView(), aIdName);
    }

    /**
     * A missing request-code extra reads as 0, which fails against the codes the tests expect.
     */
    private void clickOpens(RaltatecUserCenterActivity aCenter, String aButton, int aRequestCode) {
        mRun.click(find(aCenter, aButton));
        Intent started = shadowOf(aCenter).getNextStartedActivity();
        assertEquals(RaltatecWelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(aRequestCode, started.getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));
    }

    private static boolean usedTheDefaultPicture() {
        return ShadowLog.getLogsForTag("UserCenterFragment").stream().anyMatch(l -> l.msg.endsWith("Using default image."));
    }

    @Test
    public void notLoggedInNothingOpensAndTheErrorIsLogged() {
        // Without a member the SDK logs an error and starts nothing.
        mRun.sdk().displayUserCenter();
        // only the login that the game started at its start
        Intent started = shadowOf(mRun.mGame).getNextStartedActivity();
        assertEquals(RaltatecWelcomeActivity.class.getName(), started.getComponent().getClassName());
        // The game's start-up login was the only started activity; nothing follows it.
        assertNull(shadowOf(mRun.mGame).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("RaltatecAndroidSdk").stream()
                .anyMatch(l -> l.msg.equals("User not logged in")));
    }

    @Test
    public void theMemberSeesTheirAccountAndTheButtonsOpenTheirPages() {
        mRun.register("wanderer");
        openUserCenter();
        // At the first opening no picture has been downloaded yet.
        assertTrue(usedTheDefaultPicture());
        mRun.logIn("wanderer"); // a login downloads the member's picture
        // The picture is saved in the files directory under the last segment of its URL, so for
        // .../img/a.png the wait is for files/a.png.
        mRun.waitUntil(() -> new File(mRun.mGame.getFilesDir(),
                Uri.parse(mRun.mGame.mMember.getImageUrl()).getLastPathSegment()).exists());
        // Clearing the log makes the next check see only the second opening.
        ShadowLog.clear();
        RaltatecUserCenterActivity center = openUserCenter();
        assertFalse(usedTheDefaultPicture());
        View drawer = find(center, "navigation_drawer");
        assertTrue(drawer.isShown());
        assertEquals("[Welcome, wanderer] [Username: wanderer] [My Studio Alpha account] [My profile] [Top-up history] "
                + "[Sign in to Google Play Games] [Contact us] [About] ", GameRun.texts(drawer));
        assertTrue(find(center, "imgVerified").isShown());
        assertFalse(find(center, "llVerifyUserAccount").isShown());

        // Profile, contact and top-up history use request codes 12, 15 and 23.
        clickOpens(center, "btnDisplayUserProfile", 12);
        clickOpens(center, "btnContactUs", 15);
        clickOpens(center, "btnTopupHistory", 23);
        mRun.click(find(center, "btnAbout"));
        mRun.dialog(center, AboutDialogFragment.class).dismiss();

        // Play Games: sign in, achievements, sign out
        shadowOf(AccountManager.get(center)).addAccount(new Account("wanderer@example.com", "com.google"));
        // With a Google account on the device the sign-in button signs in as that account, and the
        // same button signs out again below.
        mRun.click(find(center, "btnSigninGooglePlayGames"));
        assertEquals("wanderer@example.com", Games.getCurrentPlayer());
        assertTrue(find(center, "btnGPGSAchievement").isShown());
        mRun.click(find(center, "btnGPGSAchievement"));
        // Achievements open with the view-achievements action, started for a result.
        assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, shadowOf(center).getNextStartedActivityForResult().intent.getAction());
        mRun.click(find(center, "btnSigninGooglePlayGames"));
        assertNull(Games.getCurrentPlayer());
        assertFalse(find(center, "btnGPGSAchievement").isShown());

        // back closes the drawer, which closes the user centre
        center.onBackPressed();
        assertFalse(drawer.isShown());
        assertTrue(center.isFinishing());
    }

    @Test
    public void withoutPlayGamesTheCentreTakesAResultThatIsNotTheVerifications() throws Exception {
        // Removing the Play Games app id and clearing the kept support flag makes the centre see
        // Play Games as unsupported; the finally clears the flag again so later tests do not keep
        // this value.
        shadowOf(mRun.mGame.getPackageManager()).getInternalMutablePackageInfo(mRun.mGame.getPackageName())
                .applicationInfo.metaData.remove("com.google.android.gms.games.APP_ID");
        Field supported = ManifestData.class.getDeclaredField("mIsGpgsSupported");
        supported.setAccessible(true);
        supported.set(null, null);
        try {
            mRun.register("rover");
            RaltatecUserCenterActivity center = openUserCenter();
            assertFalse(find(center, "btnSigninGooglePlayGames").isShown());
            // A cancelled result for request code 20 leaves the centre open.
            shadowOf(center).callOnActivityResult(20, Activity.RESULT_CANCELED, null);
            assertFalse(center.isFinishing());
        } finally {
            supported.set(null, null);
        }
    }

    @Test
    public void aGuestIsAskedToVerifyTheAccount() {
        // The game's start-up login screen is answered with Play now, which makes the member a
        // guest.
        RaltatecWelcomeActivity welcome = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        mRun.click(mRun.dialog(welcome, WelcomeDialogFragment.class).getBtnPlayNow());
        mRun.waitUntil(welcome::isFinishing);
        mRun.returnResult(welcome);

        RaltatecUserCenterActivity center = openUserCenter();
        assertTrue(find(center, "llVerifyUserAccount").isShown());
        assertFalse(find(center, "imgVerified").isShown());
        // A guest sees the verify prompt instead of the verified mark, and no top-up history
        // button.
        assertFalse(find(center, "btnTopupHistory").isShown());
        mRun.click(find(center, "btnVerifyUserAccount"));
        Intent started = shadowOf(center).getNextStartedActivityForResult().intent;
        // The verify button starts the registration in its update-credentials mode.
        assertTrue(started.getBooleanExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", false));
    }
}

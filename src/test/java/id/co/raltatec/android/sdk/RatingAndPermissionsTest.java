/*
 * Runs rating, about and permission jobs as the example game asks for them. ratingShown idles and
 * then looks the rating dialog up by tag, counting it as shown only while it is added and not
 * being removed. The rating tests check when the dialog appears across logins and levels: a good
 * rating opens the store once, and cancelling resets the login counter. The permission test
 * follows a storage request from the explaining dialog to the system request, then through
 * granted, interrupted and denied results, where a denial leads to the settings or closes the
 * game.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.RatingBar;

import com.appsflyer.AppsFlyerLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

/** Rating, about and permissions, as the example game asks the SDK for them. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndPermissionsTest {
    /**
     * The store page of the example package, expected both from the rating dialog and from
     * silentRateApps.
     */
    private static final String KStorePage = "market://details?id=id.co.raltatec.android.example";
    private final GameRun mRun = new GameRun();

    @Before
    public void setUp() throws Exception {
        mRun.start();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    private boolean ratingShown() {
        // Fragment transactions run on the main looper, so idling first makes showing and
        // dismissing take effect before the lookup.
        GameRun.idle();
        DialogFragment rating = (DialogFragment) mRun.mGame.getFragmentManager().findFragmentByTag("RatingDialogFragment");
        // A dismissed dialog can still be found by tag while it is being removed, so isRemoving
        // excludes it.
        return rating != null && rating.isAdded() && !rating.isRemoving();
    }

    @Test
    public void theRatingDialogShowsPastTheThresholdsOnceAndAGoodRatingOpensTheStore() {
        mRun.register("critic"); // the first login
        // After the first login, level 5 shows nothing.
        mRun.sdk().openRatingDialog(5);
        assertFalse(ratingShown());
        mRun.logIn("critic"); // the second login
        mRun.sdk().openRatingDialog();
        assertFalse(ratingShown()); // level 1
        // After the second login, level 5 shows the dialog.
        mRun.sdk().openRatingDialog(5);
        RatingDialogFragment rating = mRun.dialog(mRun.mGame, RatingDialogFragment.class);
        ((RatingBar) GameRun.find(rating.getView(), "ratingBar")).setRating(4);
        mRun.click(GameRun.find(rating.getView(), "btnSubmit"));

        assertEquals(KStorePage, shadowOf(mRun.mGame).getNextStartedActivity().getDataString());
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("af_rate", events.get(events.size() - 1).getKey());
        assertEquals("Thank you for your rating! Tell us how to improve the game at cs@studio-alpha.example",
                mRun.answer(mRun.mGame));
        // After one submit, the dialog does not show again even under the same conditions.
        mRun.sdk().openRatingDialog(5);
        assertFalse(ratingShown());
    }

    @Test
    public void cancellingTheRatingResetsTheLoginCounterAndSilentRatingOpensTheStore() {
        mRun.register("shy");
        mRun.logIn("shy");
        mRun.sdk().openRatingDialog(6);
        mRun.click(GameRun.find(mRun.dialog(mRun.mGame, RatingDialogFragment.class).getView(), "btnCancel"));
        assertFalse(ratingShown());
        // Cancelling resets the saved login counter to 0.
        assertEquals(0, SharedPreferencesManager.getInstance(mRun.mGame).loadLoginRatingCounter());

        mRun.sdk().silentRateApps();
        ShadowActivity.IntentForResult store = shadowOf(mRun.mGame).getNextStartedActivityForResult();
        assertEquals(KStorePage, store.intent.getDataString());
        // silentRateApps opens the store for a result with request code 20.
        assertEquals(20, store.requestCode);

        mRun.sdk().openAbout();
        assertEquals("[SDK version 1.0.0] [Game version 1.0] [Copyright© 2016 Studio Alpha] ",
                GameRun.texts(mRun.dialog(mRun.mGame, AboutDialogFragment.class).getView()));
    }

    @Test
    public void storageIsAskedForOnceAndADenialLeadsToTheSettingsOrClosesTheGame() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage writing is denied to the app, so the SDK has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // Returns true while it asks: a status dialog comes first, and its OK starts the system
        // request with code 14.
        assertTrue(mRun.sdk().askingForStoragePermissions(mRun.mGame));
        mRun.click(GameRun.find(mRun.dialog(mRun.mGame, StatusDialogFragment.class).getView(), "btnOk"));
        ShadowActivity.PermissionsRequest asked = shadowOf(mRun.mGame).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        assertEquals(14, asked.requestCode);
        // A second call returns false and makes no new request.
        assertFalse(mRun.sdk().askingForStoragePermissions(mRun.mGame));

        // checkPermissions asks only for what is not granted
        mRun.sdk().checkPermissions(mRun.mGame, List.of(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The very same request object shows that no new request was made for
        // READ_EXTERNAL_STORAGE.
        assertSame(asked, shadowOf(mRun.mGame).getLastRequestedPermission());
        mRun.sdk().checkPermissions(mRun.mGame); // without a list: the SDK's storage permissions
        // Called without a list, it requests READ then WRITE external storage in one request.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(mRun.mGame).getLastRequestedPermission().requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A granted result returns true. Empty arrays, as from an interrupted request, return
        // false. A denial returns false and shows a confirmation.
        assertTrue(mRun.sdk().onRequestPermissionsResult(14, storage, new int[] {PackageManager.PERMISSION_GRANTED}, true));
        assertFalse(mRun.sdk().onRequestPermissionsResult(14, new String[0], new int[0], true)); // interrupted
        assertFalse(mRun.sdk().onRequestPermissionsResult(14, storage, denied, true));
        mRun.click(GameRun.find(mRun.dialog(mRun.mGame, ConfirmDialogFragment.class).getView(), "btnOk"));
        Intent settings = shadowOf(mRun.mGame).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // OK on that confirmation opens the app's details settings for the example package.
        assertEquals("package:id.co.raltatec.android.example", settings.getDataString());

        mRun.sdk().onRequestPermissionsResult(14, storage, denied, true);
        mRun.click(GameRun.find(mRun.dialog(mRun.mGame, ConfirmDialogFragment.class).getView(), "btnCancel"));
        // Cancel on the confirmation after a second denial finishes the game activity.
        assertTrue(mRun.mGame.isFinishing());
    }
}

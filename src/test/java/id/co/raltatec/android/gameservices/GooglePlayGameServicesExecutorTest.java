/*
 * Checks the Play Games executor singleton in Robolectric. Its listener writes each sign-in and
 * sign-out callback into mEvents as one string, so the order of callbacks can be asserted. The
 * test signs out and tries a silent sign-in. It then relies on displayAchievements to bring about
 * an interactive sign-in before the achievements screen is started. Unlocks and scores are read
 * back through static lookups on Achievements and Leaderboards, and a reconnect-required result
 * for the screen's request code must sign the player out again.
 */
package id.co.raltatec.android.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import id.co.raltatec.android.common.TError;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServicesExecutorTest {
    /**
     * Both listener callbacks append here, so an index in this list is the position of that
     * callback among all of them.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void achievementsAndScoresReachPlayGamesAfterASignInForTheAchievements() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds a Google account, so a sign-in has a player; its name is the message expected in
        // the sign-in event.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        GooglePlayGameServicesExecutor executor = GooglePlayGameServicesExecutor.getInstance(activity,
                new MGooglePlayGameServicesExecutorListener() {
                    @Override
                    public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
                        mEvents.add(aError + " " + aRequestCode + " " + aMessage);
                    }

                    @Override
                    public void onSignedOut(TError aError) {
                        mEvents.add("out " + aError);
                    }
                });
        // Signing out first makes the run start from a known state, and it produces the first
        // entry, "out KErrNone".
        executor.signOut();
        executor.signIn(false); // silent: nobody signed in before
        assertFalse(executor.isSignedIn());

        // While signed out, this call leads to a sign-in: the events then hold request code 9002
        // and the account name. The screen is read only after the second call below.
        executor.displayAchievements();
        assertEquals(List.of("out KErrNone", "KErrNone 9002 player@example.com"), mEvents);
        executor.displayAchievements();
        // The requestCode of this started screen is passed back to onActivityResult at the end to
        // act as the screen's answer.
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, shown.intent.getAction());

        // These calls go through the one-argument getInstance, and their effects are checked
        // through the static Achievements and Leaderboards lookups below.
        GooglePlayGameServicesExecutor.getInstance(activity).unlockAchievement("CgkIlevel10");
        GooglePlayGameServicesExecutor.getInstance(activity).unlockIncrementalAchievement("CgkIvip", 3);
        GooglePlayGameServicesExecutor.getInstance(activity).setLeaderboard("CgkIscores", 4200);
        assertTrue(Achievements.isUnlocked("CgkIlevel10"));
        assertEquals(3, Achievements.getSteps("CgkIvip"));
        assertEquals(4200, Leaderboards.getScore("CgkIscores"));

        // signed out on the achievements screen
        executor.onActivityResult(shown.requestCode, Games.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(executor.isSignedIn());
        // Index 2 because the sign-out and the sign-in from earlier fill indexes 0 and 1.
        assertEquals("out KErrNone", mEvents.get(2));
    }
}

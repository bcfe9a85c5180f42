/*
 * Runs Google Play Games through the SDK's calls as the example game makes them. Each test starts
 * with Games signed out and one Google account added, so any signed-in player comes from the SDK.
 * The first test opens achievements, which signs in and shows the screen, then checks unlocks,
 * steps and a score in the static stores, and signs in again after a sign-out. The second checks
 * that level and top-up events unlock achievements and are tracked with the server id and the
 * logged-in player's id.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import id.co.raltatec.android.example.GameRun;

/** Google Play Games, as the example game asks the SDK for it. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesJobsTest {
    private final GameRun mRun = new GameRun();

    @Before
    public void setUp() throws Exception {
        mRun.start();
        Games.signOut();
        // The added account's name is what Games.getCurrentPlayer must report after the SDK signs
        // in.
        shadowOf(AccountManager.get(mRun.mGame)).addAccount(new Account("gamer@example.com", "com.google"));
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    @Test
    public void theGameSignsInShowsAchievementsUnlocksThemAndPostsScores() {
        mRun.sdk().openGPGSAchievements(); // signs in first, then shows them
        assertEquals("gamer@example.com", Games.getCurrentPlayer());
        // The achievements screen is started for a result, as the executor's own test also shows.
        assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, shadowOf(mRun.mGame).getNextStartedActivityForResult().intent.getAction());

        mRun.sdk().unlockAchievement("CgkIfirstWin");
        mRun.sdk().unlockIncrementalAchievement("CgkIhundredWins", 3);
        mRun.sdk().setLeaderboard("CgkIscores", 4200);
        assertTrue(Achievements.isUnlocked("CgkIfirstWin"));
        assertEquals(3, Achievements.getSteps("CgkIhundredWins"));
        assertEquals(4200, Leaderboards.getScore("CgkIscores"));

        Games.signOut();
        mRun.sdk().loginGPGS();
        assertEquals("gamer@example.com", Games.getCurrentPlayer());
    }

    @Test
    public void reachingALevelAndToppingUpUnlockTheConfiguredAchievements() throws Exception {
        mRun.register("hiker");
        mRun.sdk().login();
        // climber is registered after hiker, so the top-up's af_content_id must be climber's id.
        long climber = mRun.register("climber").getId(); // the platform's second player
        mRun.sdk().loginGPGS();
        mRun.sdk().setServerInfo(101);
        // Level 7 unlocks CgkIlevel5 but not CgkIlevel10.
        mRun.sdk().events().onAchieveLevel(7);
        assertTrue(Achievements.isUnlocked("CgkIlevel5"));
        assertFalse(Achievements.isUnlocked("CgkIlevel10"));
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("af_level_achieved", events.get(events.size() - 1).getKey());
        // The server id is tracked as the string "101" from setServerInfo(101).
        assertEquals("101", events.get(events.size() - 1).getValue().get("ms_server_id"));

        // A top-up of 100 and 15000 IDR unlocks CgkIvip1 but not CgkIvip2.
        mRun.sdk().events().onTopup(100, 15000, "IDR");
        assertEquals("af_purchase " + climber, events.get(events.size() - 1).getKey() + " "
                + events.get(events.size() - 1).getValue().get("af_content_id")); // the player's, not a fixed user
        assertTrue(Achievements.isUnlocked("CgkIvip1"));
        assertFalse(Achievements.isUnlocked("CgkIvip2"));
    }
}

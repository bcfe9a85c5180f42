/*
 * Robolectric tests that drive the example game through a GameRun harness, started with a
 * registered member called traveller before each test and stopped after it. Each test calls one
 * SDK job (the server list, a server login, a member web page or an update check), follows the
 * screens it starts, and checks what reaches the game, the platform's own server list, the tracked
 * AppsFlyer events and the log. The helpers wait on asynchronous loading so assertions read
 * settled views.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.GridView;

import com.appsflyer.AppsFlyerLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.ServerDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

/** Game servers and the platform's web pages, as the example game asks the SDK for them. */
@RunWith(RobolectricTestRunner.class)
public class ServerAndWebJobsTest {
    private final GameRun mRun = new GameRun();

    @Before
    public void setUp() throws Exception {
        // The register call is made on what start() returns, so the run is started before the
        // member is created, and every test here begins with that member registered.
        mRun.start().register("traveller");
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    /**
     * Returns the server dialog only once its grid has an adapter, so callers can read the grid's
     * count and views without racing the loading of the list.
     */
    private ServerDialogFragment serverList(RaltatecWelcomeActivity aWelcome) {
        ServerDialogFragment list = mRun.dialog(aWelcome, ServerDialogFragment.class);
        GridView grid = (GridView) GameRun.find(list.getView(), "gvServer");
        mRun.waitUntil(() -> grid.getAdapter() != null);
        return list;
    }

    /**
     * Scans the tracked events from the newest back, so the latest event of that name wins, and
     * answers null when none matches; for af_login(A), af_purchase, af_login(B) it returns B's
     * parameters.
     */
    private static Map<String, Object> lastEvent(String aName) {
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getKey().equals(aName)) return events.get(i).getValue();
        }
        return null;
    }

    @Test
    public void theServerChosenFromTheListComesBackToTheGame() {
        mRun.sdk().displayServerList();
        RaltatecWelcomeActivity welcome = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        ServerDialogFragment list = serverList(welcome);
        assertEquals("[1] [Andalas] ", GameRun.texts(GameRun.find(list.getView(), "layoutRecommended")));
        GridView grid = (GridView) GameRun.find(list.getView(), "gvServer");
        assertEquals(3, grid.getAdapter().getCount());
        // Clicks position 1, the second of the three servers, which must come back below as Borneo
        // with id 102.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        // The result exists only once the welcome screen is finishing; returnResult then hands it
        // to the game as the answer to its request.
        mRun.waitUntil(welcome::isFinishing);
        mRun.returnResult(welcome);

        assertEquals("Borneo", mRun.mGame.mServer.getName());
        assertEquals(102, mRun.sdk().getLastServerInfo().getServerId());
        // The login event carries the member id as a string, not as a number.
        assertEquals(String.valueOf(mRun.mGame.mMember.getId()), lastEvent("af_login").get("af_content_id"));
        assertFalse(logged(ServerDialogFragment.KTag, mRun.mGame.mMember.getToken()));
    }

    private static boolean logged(String aTag, String aText) {
        return ShadowLog.getLogsForTag(aTag).stream().anyMatch(l -> l.msg.contains(aText));
    }

    @Test
    public void theServerListClosedWhileThePlatformAnswersLeavesTheAnswerUnused() {
        mRun.sdk().displayServerList();
        // The welcome screen is built from the intent the game started, rather than taken with
        // next(...), so the test owns its controller and can pause, stop and destroy it.
        Intent intent = shadowOf(mRun.mGame).getNextStartedActivityForResult().intent;
        ActivityController<RaltatecWelcomeActivity> welcome =
                Robolectric.buildActivity(RaltatecWelcomeActivity.class, intent).setup();
        ServerDialogFragment list = serverList(welcome.get());
        GridView grid = (GridView) GameRun.find(list.getView(), "gvServer");
        synchronized (mRun.mServer) { // the platform answers the choice only once the player has left
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
            // Cancelling the dialog and destroying the screen inside the block makes the player's
            // exit complete before the platform can answer.
            list.getDialog().cancel();
            GameRun.idle();
            welcome.pause().stop().destroy();
        }
        // Waiting for the dialog to log OnComplete twice makes sure the late completions were
        // handled before the result code is read.
        mRun.waitUntil(() -> ShadowLog.getLogsForTag(ServerDialogFragment.KTag).stream()
                .filter(l -> l.msg.equals("OnComplete")).count() == 2);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome.get()).getResultCode());
    }

    @Test
    public void loginToServerKeepsTheServerTellsThePlatformAndLogsTheLogin() {
        mRun.sdk().loginToServer(101); // setServerInfo(101)
        assertEquals(101, mRun.sdk().getLastServerInfo().getServerId());
        assertEquals("101", lastEvent("af_login").get("ms_server_id"));

        // the platform now names it as the member's last server
        mRun.waitUntil(() -> platformServerList().contains("\"last\":{\"id\":1,\"server_id\":101"));
    }

    /**
     * Reads the platform's whole server list for the member's token as UTF-8 text; an IOException
     * becomes an AssertionError, so a failed request fails the test instead of giving an empty
     * answer.
     */
    private String platformServerList() {
        try (InputStream in = new URL(mRun.mServer.getUrl() + "/server/list?token=" + mRun.mGame.mMember.getToken())
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void profileSupportAndTopupHistoryOpenTheMembersPages() {
        String token = mRun.mGame.mMember.getToken();
        // pages and calls are paired by index, so both arrays must keep the same length and order.
        String[] pages = {"/web/profile", "/web/support", "/web/topup-history"};
        Runnable[] calls = {mRun.sdk()::displayUserProfile, mRun.sdk()::displayContactSupport, mRun.sdk()::displayTopupHistory};
        for (int i = 0; i < pages.length; i++) {
            calls[i].run();
            RaltatecWelcomeActivity welcome = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
            WebViewDialogFragment page = mRun.dialog(welcome, WebViewDialogFragment.class);
            WebView web = (WebView) GameRun.find(page.getView(), "wvTopupOther");
            assertEquals(mRun.mServer.getUrl() + pages[i] + "?token=" + token, shadowOf(web).getLastLoadedUrl());
            // Dismissing the page and running the pending work must also finish the welcome screen
            // that hosted it, before the next call starts a new one.
            page.dismiss();
            GameRun.idle();
            assertTrue(welcome.isFinishing());
        }
    }

    /**
     * Waits until the dialog has a view, because the web view lookup needs it.
     */
    private WebView profilePage(RaltatecWelcomeActivity aWelcome) {
        WebViewDialogFragment page = mRun.dialog(aWelcome, WebViewDialogFragment.class);
        mRun.waitUntil(() -> page.getView() != null);
        return (WebView) GameRun.find(page.getView(), "wvTopupOther");
    }

    @Test
    public void aRecreatedProfilePageLoadsInItsNewWebViewAndTheOldOneIsDestroyed() {
        mRun.sdk().displayUserProfile();
        ActivityController<RaltatecWelcomeActivity> screen = Robolectric.buildActivity(RaltatecWelcomeActivity.class,
                shadowOf(mRun.mGame).getNextStartedActivity()).setup();
        WebView before = profilePage(screen.get());
        String url = shadowOf(before).getLastLoadedUrl();
        screen.recreate(); // e.g. the locale changes
        WebView after = profilePage(screen.get());
        assertNotSame(before, after);
        assertEquals(url, shadowOf(after).getLastLoadedUrl());
        assertTrue(shadowOf(before).wasDestroyCalled());
    }

    @Test
    public void aMailLinkOnAPageIsOfferedToTheMailApps() throws Exception {
        // Registers one mail app that accepts ACTION_SEND of text/plain in the default category,
        // so exactly one activity matches the send intent at the end.
        ShadowPackageManager apps = shadowOf(mRun.mGame.getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("text/plain");
        apps.addActivityIfNotPresent(mail);
        apps.addIntentFilterForActivity(mail, sends);

        mRun.sdk().displayUserProfile();
        RaltatecWelcomeActivity welcome = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        WebView page = profilePage(welcome);
        // Returning true means the web view does not load the mailto link itself; the welcome
        // screen instead starts an intent that carries the send intent in its EXTRA_INTENT extra.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com"));
        Intent send = shadowOf(welcome).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, welcome.getPackageManager().queryIntentActivities(send, 0).size());
    }

    @Test
    public void checkForUpdateTellsTheGameOfTheNewerClient() {
        // A lambda cannot assign local variables, so the callback writes into this array: index 0
        // holds the error and index 1 the update information.
        Object[] result = new Object[2];
        mRun.sdk().checkForUpdate((aErr, aMessage, aInfo) -> {
            result[0] = aErr;
            result[1] = aInfo;
        });
        // The wait ends only once the error slot is set, so the callback must pass a non-null
        // error even on success, where it is KErrNone.
        mRun.waitUntil(() -> result[0] != null);
        assertEquals(TError.KErrNone, result[0]);
        assertEquals(2, ((SUpdateInformation) result[1]).getVersionCode());
    }
}

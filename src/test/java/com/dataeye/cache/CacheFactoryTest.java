/*
 * Exercises the cache-and-upload kit under Robolectric against a local collection host stub. The
 * kit keeps its state in static fields, so each test resets them, grants permissions, initialises
 * with app id "app1" and points the kit at the stub. Helpers build events, assemble reports from
 * the database and poll for reports the stub received, since some uploads run on background
 * threads. Tests cover initialisation, which report list each event kind lands in, timed events,
 * synchronous, failing and asynchronous uploads, host switching and level and session timers.
 */
package com.dataeye.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.AccountInfo;
import com.dataeye.model.CustomEvent;
import com.dataeye.model.GameEvent;
import com.dataeye.model.ReportData;
import com.dataeye.model.ResourceEvent;
import com.dataeye.model.TaskEvent;
import com.dataeye.stub.CollectionHostStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CacheFactoryTest {
    private static final String PRIMARY = "sync.primary.example";
    private static final String BACKUP = "sync.backup.example";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final CollectionHostStub mHost = new CollectionHostStub();
    private String mHostName;

    @Before
    public void setUp() throws Exception {
        // Runs before initSdk so initialisation starts from an uninitialised kit rather than
        // returning early on the previous test's state.
        resetKit();
        shadowOf(mApp).grantPermissions(CacheFactory.REQUIRED_PERMISSIONS);
        CacheFactory.initSdk(mApp, "app1", "store");
        // The stub's host name is saved so tests can point back at it after switching to another
        // host.
        mHostName = mHost.start();
        pointAt(mHostName);
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    /** The kit keeps its state in statics; each test starts it on its own application. */
    private static void resetKit() throws Exception {
        Field context = CacheFactory.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
        CacheFactory.initialized = false;
    }

    private static void pointAt(String aHost) {
        // loadCurrentHost reads the host from this global preference, so the value must be stored
        // first.
        PrefStore.putGlobalString("DC_CURRENT_HOST", aHost);
        CacheFactory.loadCurrentHost();
    }

    private static AccountInfo login(String aAccountId) {
        // Mutates the kit's current account in place, so later reports and uploads see the
        // logged-in id.
        AccountInfo account = AccountManager.getCurrentAccount();
        account.accountId = aAccountId;
        account.loggedIn = true;
        return account;
    }

    /**
     * Attributes come as name/value pairs; an odd count fails with ArrayIndexOutOfBoundsException
     * at aAttributes[i + 1]. With no attributes the event's map is left untouched.
     */
    private static <T extends GameEvent> T event(T aEvent, String aId, String... aAttributes) {
        aEvent.eventId = aId;
        if (aAttributes.length > 0) {
            aEvent.attributes = new HashMap<>();
            for (int i = 0; i < aAttributes.length; i += 2) aEvent.attributes.put(aAttributes[i], aAttributes[i + 1]);
        }
        return aEvent;
    }

    private static List<String> ids(List<? extends GameEvent> aEvents) {
        List<String> ids = new ArrayList<>();
        for (GameEvent event : aEvents) ids.add(event.eventId);
        return ids;
    }

    /**
     * Builds the report from events stored since lastUploadTime; aBeforeLogin selects the
     * pre-login report. The database is closed in finally so the helper's open and close calls
     * stay paired even when buildReport throws.
     */
    private static ReportData report(AccountInfo aAccount, boolean aBeforeLogin) {
        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        try {
            return CacheFactory.buildReport(aAccount, CacheFactory.lastUploadTime, db, false, aBeforeLogin);
        } finally {
            CacheManager.getDbHelper().closeDatabase(db);
        }
    }

    private static int historySize() {
        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        try {
            return CacheManager.getInstance().loadHistoryReports(db).size();
        } finally {
            CacheManager.getDbHelper().closeDatabase(db);
        }
    }

    /** Waits up to 10 s for the kit's background tasks. */
    private static void await(BooleanSupplier aCondition) throws InterruptedException {
        // 500 polls of 20 ms give the 10 s limit; on timeout it returns quietly, leaving the
        // caller's next assertion to fail.
        for (int i = 0; i < 500 && !aCondition.getAsBoolean(); i++) Thread.sleep(20);
    }

    private JSONObject awaitReport(int aCount) throws Exception {
        // Waits for at least aCount reports, then requires exactly aCount, so an extra upload also
        // fails the test; the newest report is returned.
        await(() -> mHost.getReports().size() >= aCount);
        List<String> reports = mHost.getReports();
        assertEquals(aCount, reports.size());
        return new JSONObject(reports.get(aCount - 1));
    }

    @Test
    public void initSdkRefusesWithoutPermissionsThenLoadsSavedHostHostListAndPushRegistrations() throws Exception {
        // Resetting again lets this test observe initSdk's refusals from the start.
        resetKit();
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CacheFactory.initSdk(mApp, "app1", "store");
        assertFalse(CacheFactory.initialized);

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // An empty app id refuses initialisation even with the permission granted.
        CacheFactory.initSdk(mApp, "", "store");
        assertFalse(CacheFactory.initialized);

        // Set before init so the assertion below shows init replacing it with the host saved in
        // preferences by setUp.
        CacheFactory.currentHost = PRIMARY;
        // Four @@-separated fields; the assertions show the third, "t1", becomes the token
        // attribute of a pre-login event and the preference is cleared.
        PrefStore.putGlobalString("DC_JPush_Registed", "u1@@a1@@t1@@100");
        // An empty third argument does not block initialisation.
        CacheFactory.initSdk(mApp, "app1", "");
        assertTrue(CacheFactory.initialized);
        assertEquals(mHostName, CacheFactory.currentHost);
        // Without configured hosts the list holds only the two defaults, in this order.
        assertEquals(Arrays.asList(PRIMARY, BACKUP), CacheFactory.hostList);
        assertEquals("", PrefStore.getGlobalString("DC_JPush_Registed", ""));
        CustomEvent pushed = report(AccountManager.getCurrentAccount(), true).noLoginEvents.get(0);
        assertEquals("_DESelf_JPush_Registed", pushed.eventId);
        assertEquals("t1", pushed.attributes.get("token"));
    }

    @Test
    public void cachedEventsGoIntoTheirAccountsReportAndNoLoginEventsIntoTheNext() {
        AccountInfo account = login("p1");
        CacheFactory.cacheEvent(event(new GameEvent(), "g1"));
        CacheFactory.cacheEvent(event(new CustomEvent(), "c1", "k", "v"));
        CacheFactory.cacheEvent(event(new ResourceEvent(), "r1"));
        CacheFactory.cacheEvent(event(new TaskEvent(), "t1"));
        CacheFactory.saveNoLoginEvent(event(new CustomEvent(), "n1"));
        // Saved under the no-login id, yet the assertion at resourceEvents shows it in the
        // logged-in account's report after "r1".
        CacheManager.getInstance().saveEvent(CacheManager.NO_LOGIN_ID, event(new ResourceEvent(), "nr1"));

        ReportData report = report(account, false);
        assertEquals("p1", report.accountId);
        // GameEvent and CustomEvent share the gameEvents list in caching order; resource and task
        // events get their own lists.
        assertEquals(Arrays.asList("g1", "c1"), ids(report.gameEvents));
        assertEquals("v", report.gameEvents.get(1).attributes.get("k"));
        assertEquals(Arrays.asList("r1", "nr1"), ids(report.resourceEvents));
        assertEquals(Arrays.asList("t1"), ids(report.taskEvents));
        assertEquals(Arrays.asList("n1"), ids(report.noLoginEvents));
        assertEquals(1, report.sessions.size());
        assertTrue(report.activation.deviceActivateTime > 0);

        ReportData beforeLogin = report(account, true);
        // A before-login report carries no account id and leaves the account and no-login lists
        // null rather than empty.
        assertNull(beforeLogin.accountId);
        assertNull(beforeLogin.gameEvents);
        assertNull(beforeLogin.noLoginEvents);
    }

    @Test
    public void restoreEventCachesTheSavedTimedEventWithItsStartAndMergedAttributes() {
        AccountInfo account = login("p1");
        CustomEvent started = event(new CustomEvent(), "battle", "map", "m1");
        // The started event is kept in preferences under its key until restoreEvent finishes it.
        CacheFactory.saveEvent("battle", started);
        CacheFactory.restoreEvent("battle", event(new CustomEvent(), "battle", "result", "win"));

        // Restoring clears the stored event and caches the finished one.
        assertEquals("", PrefStore.getString("battle", ""));
        GameEvent ended = report(account, false).gameEvents.get(0);
        assertEquals(started.startTime, ended.startTime);
        // Duration is endTime minus the start time copied from the saved event, and the attributes
        // of both events are merged.
        assertEquals(ended.endTime - ended.startTime, ended.duration);
        Map<String, String> expected = new HashMap<>();
        expected.put("map", "m1");
        expected.put("result", "win");
        assertEquals(expected, ended.attributes);
    }

    @Test
    public void uploadsSendReportsToTheCurrentHostAndActivateDeviceAndAccount() throws Exception {
        AccountInfo account = login("p1");
        CacheFactory.cacheEvent(event(new GameEvent(), "g1"));
        CacheFactory.saveNoLoginEvent(event(new CustomEvent(), "n1"));
        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();

        // The before-login upload sends only no-login events and no accountId.
        assertTrue(CacheFactory.uploadBeforeLogin(db));
        JSONObject beforeLogin = awaitReport(1);
        assertFalse(beforeLogin.has("accountId"));
        assertEquals("n1", beforeLogin.getJSONArray("noLoginEvents").getJSONObject(0).getString("eventId"));

        assertTrue(CacheFactory.uploadAccountData(account, db, false));
        JSONObject report = awaitReport(2);
        assertEquals("p1", report.getString("accountId"));
        assertEquals("app1", report.getString("appId"));
        assertEquals("g1", report.getJSONArray("gameEvents").getJSONObject(0).getString("eventId"));
        assertTrue(AccountManager.isDeviceActivated());
        assertTrue(AccountManager.isAccountActivated(account));

        // With the default account id the next two uploads still report success; the third report
        // received carries no sessions.
        account.accountId = "_DESelf_DEFAULT_ACCOUNTID";
        assertTrue(CacheFactory.uploadAccountData(account, db, false));
        assertTrue(CacheFactory.uploadAccountData(account, db, true));
        assertFalse(awaitReport(3).has("sessions"));
        CacheManager.getDbHelper().closeDatabase(db);
    }

    @Test
    public void failedUploadIsKeptAsHistoryThenResentAndDeleted() throws Exception {
        AccountInfo account = login("p1");
        CacheFactory.cacheEvent(event(new GameEvent(), "g1"));
        // Starting then stopping a stub yields a host name nobody listens on, so the upload fails.
        CollectionHostStub down = new CollectionHostStub();
        String downHost = down.start();
        down.stop();
        pointAt(downHost);

        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        assertFalse(CacheFactory.uploadAccountData(account, db, false));
        CacheManager.getDbHelper().closeDatabase(db);
        // The failed report is kept as one history row, and the device is not marked activated.
        assertEquals(1, historySize());
        assertFalse(AccountManager.isDeviceActivated());

        pointAt(mHostName);
        CacheFactory.uploadHistoryOnNetworkChange(mApp);
        JSONObject resent = awaitReport(1);
        assertEquals("g1", resent.getJSONArray("gameEvents").getJSONObject(0).getString("eventId"));
        assertEquals(0, historySize());
        // The failed attempt against downHost is recorded in the INVOKELOG property of the
        // account's next report.
        assertTrue(report(account, false).properties.get("INVOKELOG").contains(downHost));

        db = CacheManager.getDbHelper().openDatabase();
        // A history row built by hand shows uploadCachedReports resends whatever is stored, not
        // only failed uploads.
        CacheManager.getInstance().saveHistoryReport(ReportData.fromBytes("{\"accountId\":\"h1\"}".getBytes()), db);
        assertTrue(CacheFactory.uploadCachedReports(db));
        CacheManager.getDbHelper().closeDatabase(db);
        assertEquals("h1", awaitReport(2).getString("accountId"));
    }

    @Test
    public void asyncUploadsReachTheHostInTheBackground() throws Exception {
        AccountInfo old = login("p0");
        CacheFactory.cacheEvent(event(new TaskEvent(), "t0"));
        AccountManager.init(mApp);
        // Syncs the old account's events with a start 5 s ago; the report goes through history,
        // which is emptied once the host accepts it.
        CacheFactory.addSyncInHistoryAndUploadAsync(old, System.currentTimeMillis() - 5000);
        JSONObject synced = awaitReport(1);
        assertEquals("p0", synced.getString("accountId"));
        assertEquals("t0", synced.getJSONArray("taskEvents").getJSONObject(0).getString("eventId"));
        // History is deleted after the upload on the background thread, so the test polls before
        // asserting.
        await(() -> historySize() == 0);
        assertEquals(0, historySize());

        CacheFactory.saveNoLoginEvent(event(new CustomEvent(), "n1"));
        CacheFactory.uploadBeforeLoginAsync();
        assertEquals("n1", awaitReport(2).getJSONArray("noLoginEvents").getJSONObject(0).getString("eventId"));

        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        CacheManager.getInstance().saveHistoryReport(ReportData.fromBytes("{\"accountId\":\"h1\"}".getBytes()), db);
        CacheManager.getDbHelper().closeDatabase(db);
        CacheFactory.uploadHistoryAsync();
        assertEquals("h1", awaitReport(3).getString("accountId"));
        await(() -> historySize() == 0);
        assertEquals(0, historySize());

        AccountInfo account = login("p1");
        CacheFactory.cacheEvent(event(new GameEvent(), "g1"));
        CacheFactory.uploadAsync(false);
        assertEquals("g1", awaitReport(4).getJSONArray("gameEvents").getJSONObject(0).getString("eventId"));
        // After the asynchronous upload the account's cached game events are gone, so the next
        // report has none.
        await(() -> report(account, false).gameEvents == null);
        assertNull(report(account, false).gameEvents);
    }

    @Test
    public void switchSyncHostCyclesThroughTheHostListWithConfiguredHosts() {
        // The configured host list is appended after the defaults: PRIMARY, BACKUP, mHostName.
        ConfigParamsLoader.load(false, "{\"DESelf_Key_Hosts\":\"[\\\"" + mHostName + "\\\"]\"}");
        assertEquals(Arrays.asList(PRIMARY, BACKUP, mHostName), CacheFactory.hostList);

        // The current host is the last entry, so switching wraps to the first.
        CacheFactory.switchSyncHost();
        assertEquals(PRIMARY, CacheFactory.currentHost);
        CacheFactory.switchSyncHost();
        assertEquals(BACKUP, CacheFactory.currentHost);
        CacheFactory.switchSyncHost();
        assertEquals(mHostName, CacheFactory.currentHost);

        CacheFactory.currentHost = "gone.example";
        // A current host absent from the list restarts at the first entry.
        CacheFactory.switchSyncHost();
        assertEquals(PRIMARY, CacheFactory.currentHost);
        CacheFactory.hostList.clear();
        // An emptied list is rebuilt with the defaults and the configured host, three entries,
        // before choosing PRIMARY.
        CacheFactory.switchSyncHost();
        assertEquals(PRIMARY, CacheFactory.currentHost);
        assertEquals(3, CacheFactory.hostList.size());

        // Reading back the saved preference gives mHostName, not the host the switches left
        // current.
        CacheFactory.loadCurrentHost();
        assertEquals(mHostName, CacheFactory.currentHost);
    }

    @Test
    public void levelTimeAddsUpPerLevelAndTimersResetWhenExpired() {
        login("p1").level = 3;
        // The stored 5000 does not carry into this run: after start and 2000 ms the reading is
        // about 2000, and onLevelEnd stores about 2000.
        PrefStore.putLong("DC_SPENDTIMEINLEVELS_3", 5000);
        CacheFactory.onLevelStart(3);
        CacheFactory.levelStartTime -= 2000;
        assertEquals(2000, CacheFactory.getLevelSpentMillis(3), 500);
        CacheFactory.onLevelEnd();
        long saved = PrefStore.getLong("DC_SPENDTIMEINLEVELS_3", 0);
        assertEquals(2000, saved, 500);
        // With the start 60 s in the future the reading stays equal to saved, and saving leaves
        // the stored value unchanged.
        CacheFactory.levelStartTime = System.currentTimeMillis() + 60000;
        assertEquals(saved, CacheFactory.getLevelSpentMillis(3));
        CacheFactory.saveLevelSpent(3);
        assertEquals(saved, PrefStore.getLong("DC_SPENDTIMEINLEVELS_3", 0));

        // A lastUploadTime of 0 counts as unset and is replaced with the current time.
        CacheFactory.lastUploadTime = 0;
        CacheFactory.refreshTimersIfExpired();
        assertEquals(System.currentTimeMillis(), CacheFactory.lastUploadTime, 500);
        CacheFactory.sessionStartTime = 1;
        // Moving the last check back only 1000 ms is within the interval, so the session start of
        // 1 is kept.
        CacheFactory.lastCheckTime -= 1000;
        CacheFactory.refreshTimersIfExpired();
        assertEquals(1, CacheFactory.sessionStartTime);
        // Moving it back by the full interval expires the timers: session and level start reset to
        // now and the check time equals the upload time.
        CacheFactory.lastCheckTime -= CacheFactory.uploadCheckInterval;
        CacheFactory.refreshTimersIfExpired();
        assertEquals(System.currentTimeMillis(), CacheFactory.sessionStartTime, 500);
        assertEquals(CacheFactory.sessionStartTime, CacheFactory.levelStartTime, 50);
        assertEquals(CacheFactory.lastUploadTime, CacheFactory.lastCheckTime);
    }
}

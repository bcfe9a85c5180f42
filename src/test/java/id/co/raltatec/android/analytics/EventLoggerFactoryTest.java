package id.co.raltatec.android.analytics;

import static id.co.raltatec.android.file.FileTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.cyvivan.pushlibrary.MoEHelper;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import id.co.raltatec.android.analytics.unified.UnifiedLogChannel;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.example.GameRun;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerFactoryTest {
    private static final String KPrefix = "id.co.raltatec.android.analytics.";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    private Bundle setMetaData(String... aNamesAndValues) throws Exception {
        // Clears the singletons first so earlier tests' vendor calls and preferences don't leak
        // into this one; must run before newLogger so the factory sees the new settings.
        GameRun.resetSingletons();
        Bundle meta = new Bundle();
        for (int i = 0; i < aNamesAndValues.length; i += 2)
            meta.putString(aNamesAndValues[i], aNamesAndValues[i + 1]);
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .applicationInfo.metaData = meta;
        return meta;
    }

    private static <T> T last(List<T> aList) {
        return aList.get(aList.size() - 1);
    }

    /** The channels that RaltatecAndroidSdk.Events asks for (267), with the platform's own (4). */
    private EventLogger newSdkLogger() throws Exception {
        // Settings for each requested channel; the unified channel posts to a local port, so only
        // its log file is checked.
        setMetaData(KPrefix + "facebook.APP_ID", "fb1",
                KPrefix + "appsflyer.DEV_KEY", "afkey", KPrefix + "appsflyer.CURRENCY", "USD", "SENDER_ID", "id:4242",
                KPrefix + "google.TRACKING_ID", "UA-1-1",
                KPrefix + "moengage.APP_ID", "moe1", KPrefix + "moengage.SENDER_ID", "4242",
                KPrefix + "unified.URL", "http://127.0.0.1:1/log",
                "id.co.raltatec.android.sdk.APP_ID", "17", "id.co.raltatec.android.sdk.GAME_NAME", "Game");
        EventLogger logger = EventLoggerFactory.newLogger(mActivity, 267 | 4);
        // 267 | 4 builds five channels with these settings.
        assertEquals(5, logger.getNumChannels());
        logger.setUseDefaultCategoryName(true);
        return logger;
    }

    /** The unified channel's log file as a JSON array; empty while it can't be read whole. */
    private JSONArray unifiedLog() {
        String log = NFileUtils.LoadFromInternalStorage(mContext, UnifiedLogChannel.KLogFilename);
        try {
            // The file holds comma-separated objects without brackets; wrapping them makes one
            // array, and a half-written file parses to empty so the wait keeps polling.
            return new JSONArray("[" + (log == null ? "" : log) + "]");
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Test
    public void eventWithParametersReachesEachChannelAndItsVendor() throws Exception {
        EventLogger logger = newSdkLogger();
        Bundle user = new Bundle();
        user.putString(UserAttributes.USER_ID.toString(), "u1");
        user.putString(UserAttributes.PRODUCT_ID.toString(), "p9");
        logger.setUserAttributes(mContext, user);
        logger.onResume(mActivity, "Shop");
        // as Events.onTopup(3, 2.5, "USD")
        logger.logPurchase(mContext, "1", "gamecredits", 3, 2.5, "USD");

        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // The SENDER_ID "id:4242" reaches the vendor as "4242".
        assertEquals("4242", appsFlyer.getSent("setGCMProjectID"));
        assertEquals("u1", appsFlyer.getSent("setCustomerUserId"));
        Map.Entry<String, Map<String, Object>> af = last(appsFlyer.getTrackedEvents());
        assertEquals("af_purchase", af.getKey());
        assertEquals("7.5", af.getValue().get("af_revenue"));
        assertEquals("3", af.getValue().get("af_quantity"));
        assertEquals("USD", af.getValue().get("af_currency"));
        assertEquals("Shop", af.getValue().get("ms_category"));
        assertEquals("p9", af.getValue().get("ms_product_id"));

        MoEHelper moe = MoEHelper.getInstance(mContext);
        assertEquals("u1", moe.getSent("setUniqueId"));
        assertSame(mActivity, moe.getSent("onResume"));
        Map.Entry<String, Map<String, Object>> moeEvent = last(moe.getTrackedEvents());
        assertEquals("ms_purchase", moeEvent.getKey());
        assertEquals(7.5, moeEvent.getValue().get("ms_value"));
        assertEquals("gamecredits", moeEvent.getValue().get("ms_type"));

        Map.Entry<String, Bundle> fb = last(AppEventsLogger.getLoggedEvents());
        assertEquals("fb_mobile_purchase", fb.getKey());
        assertEquals("gamecredits", fb.getValue().getString("fb_content_type"));
        Map<String, String> hit = last(GoogleAnalytics.getInstance(mContext).getSentHits());
        // The analytics hit's value is the revenue 7.5 as the whole number 8, with the user id
        // attached.
        assertEquals("ms_purchase Shop 1 8 u1",
                hit.get("&ea") + " " + hit.get("&ec") + " " + hit.get("&el") + " " + hit.get("&ev") + " " + hit.get("&uid"));

        // The resume and the purchase are written to the unified log in that order.
        waitFor(() -> unifiedLog().length() == 2);
        JSONArray log = unifiedLog();
        assertEquals("ms_activity_resume", log.getJSONObject(0).getString("event"));
        JSONObject purchase = log.getJSONObject(1);
        assertEquals("ms_purchase", purchase.getString("event"));
        assertEquals(7.5, purchase.getDouble("value"), 0);
        assertEquals("3", purchase.getJSONObject("params").getString("ms_num_items"));
        assertEquals("Shop", purchase.getJSONObject("params").getString("ms_category"));
    }

    /** The values that a vendor recorded under those names, joined by spaces. */
    private static String recorded(Function<String, Object> aSent, String... aNames) {
        StringBuilder out = new StringBuilder();
        // Values are fetched by name through the vendor's getter and joined with single spaces, in
        // the given order.
        for (String name : aNames) out.append(out.length() > 0 ? " " : "").append(aSent.apply(name));
        return out.toString();
    }

    @Test
    public void theGamesItemPurchaseReachesTheSdksChannels() throws Exception {
        GameRun run = new GameRun().start();
        try {
            run.register("buyer");
            // Two items at 500.0 give a hit value of 2 * 500 = 1000; the other vendors get id,
            // type, count, price and currency as passed.
            run.sdk().events().onPurchaseItem("player-1", "sword", 2, 500.0, "IDR");

            Map.Entry<String, Map<String, Object>> af = last(AppsFlyerLib.getInstance().getTrackedEvents());
            assertEquals("af_purchase", af.getKey());
            assertEquals("player-1 sword 2 500.0 IDR", recorded(af.getValue()::get,
                    "af_content_id", "af_content_type", "af_quantity", "af_price", "af_currency"));
            Map.Entry<String, Map<String, Object>> moe = last(MoEHelper.getInstance(mContext).getTrackedEvents());
            assertEquals("ms_purchase", moe.getKey());
            assertEquals("player-1 sword 2 500.0 IDR", recorded(moe.getValue()::get,
                    "ms_id", "ms_type", "ms_num_items", "ms_price", "ms_currency"));
            Map.Entry<String, Bundle> fb = last(AppEventsLogger.getLoggedEvents());
            assertEquals("fb_mobile_purchase", fb.getKey());
            assertEquals("player-1 sword 2 500.0 IDR", recorded(fb.getValue()::get,
                    "fb_content_id", "fb_content_type", "fb_num_items", "ms_price", "fb_currency"));
            Map<String, String> hit = last(GoogleAnalytics.getInstance(mContext).getSentHits());
            assertEquals("ms_purchase player-1 1000", recorded(hit::get, "&ea", "&el", "&ev"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void lifecycleCallsAndNamedEventsReachTheVendors() throws Exception {
        EventLogger logger = newSdkLogger();
        Bundle state = new Bundle();
        logger.activate(mActivity);
        logger.onStart(mActivity);
        logger.onSaveInstanceState(mActivity, state);
        // A named event with a value: AppsFlyer gets it with no parameters, MoEngage gets 2.0 as
        // ms_value.
        logger.log(mContext, "boss_killed", 2.0);  // as Events.logEvent(String, double)

        MoEHelper moe = MoEHelper.getInstance(mContext);
        assertEquals("fb1", AppEventsLogger.getSent("activateApp"));
        assertSame(mActivity, GoogleAnalytics.getInstance(mContext).getSent("reportActivityStart"));
        assertSame(mActivity, moe.getSent("onStart"));
        // The very bundle passed to onSaveInstanceState is forwarded, not a copy.
        assertSame(state, moe.getSent("onSaveInstanceState"));
        Map.Entry<String, Map<String, Object>> af = last(AppsFlyerLib.getInstance().getTrackedEvents());
        assertEquals("boss_killed", af.getKey());
        assertTrue(af.getValue().isEmpty());
        assertEquals(2.0, last(moe.getTrackedEvents()).getValue().get("ms_value"));

        waitFor(() -> unifiedLog().length() == 3);
        JSONArray log = unifiedLog();
        assertEquals("ms_activate_app ms_activity_start boss_killed", log.getJSONObject(0).getString("event") + " "
                + log.getJSONObject(1).getString("event") + " " + log.getJSONObject(2).getString("event"));
    }

    /** User attributes: each name followed by its value. */
    private static Bundle attributes(Object... aNamesAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < aNamesAndValues.length; i += 2)
            bundle.putString(aNamesAndValues[i].toString(), (String) aNamesAndValues[i + 1]);
        return bundle;
    }

    @Test
    public void channelsOnTheApplicationKeepTheUserAttributesThatALaterBundleLeavesOut() throws Exception {
        setMetaData(KPrefix + "appsflyer.DEV_KEY", "afkey", KPrefix + "appsflyer.CURRENCY", "USD", "SENDER_ID", "id:4242",
                KPrefix + "mat.ADVERTISER_ID", "adv", KPrefix + "mat.CONVERSION_KEY", "conv",
                KPrefix + "flurry.API_KEY", "fl1");
        EventLogger logger = EventLoggerFactory.newLogger(mContext, 2 | 16 | 32);  // AppsFlyer, Flurry, MAT
        assertEquals(3, logger.getNumChannels());

        logger.setUserAttributes(mContext, attributes(UserAttributes.USER_ID, "u7", UserAttributes.USER_NAME, "ann"));
        // The second bundle holds only the email, yet the first bundle's id and name are still
        // applied.
        logger.setUserAttributes(mContext, attributes(UserAttributes.USER_EMAIL, "ann@example.com"));
        assertEquals("u7 ann ann@example.com",
                recorded(MobileAppTracker.getInstance()::getSent, "setUserId", "setUserName", "setUserEmail"));
        assertEquals("u7", AppsFlyerLib.getInstance().getSent("setCustomerUserId"));
        assertEquals("u7", FlurryAgent.getSent("setUserId"));
    }

    @Test
    public void logoutForgetsTheUserButNotTheInstallOrTheMissionStart() throws Exception {
        // Empty meta-data and no flags give a logger with no vendor channels, so only stored
        // preferences are checked.
        setMetaData();
        EventLogger logger = EventLoggerFactory.newLogger(mContext);
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(mContext);
        assertTrue(prefs.isFirstInstall());
        logger.setUserAttributes(mContext, attributes(UserAttributes.USER_ID, "u7"));
        logger.logMissionStart(mContext, "m1", "quest");
        logger.logLogout(mContext, "u7", "email");

        // Logout empties the stored user attributes but keeps the first-install flag cleared and
        // the mission start time.
        assertTrue(prefs.getUserAttributes().isEmpty());
        assertFalse(prefs.isFirstInstall());
        assertTrue(prefs.loadMissionStart() > 0);
    }

    @Test
    public void factoryCreatesTheFlaggedChannelsAndLeavesOutThoseMissingSettings() throws Exception {
        int flags = 16 | 32 | 128 | 512 | 1024;  // Flurry, MAT, ValuePotion, TalkingData, ChartBoost
        setMetaData();
        // With no settings none of the five flagged channels is created.
        assertEquals(0, EventLoggerFactory.newLogger(mActivity, flags).getNumChannels());
        // Firebase takes no setting; 64 names no channel
        assertEquals(1, EventLoggerFactory.newLogger(mActivity, 2048 | 64).getNumChannels());

        setMetaData(KPrefix + "flurry.API_KEY", "fl1",
                KPrefix + "mat.ADVERTISER_ID", "adv", KPrefix + "mat.CONVERSION_KEY", "conv",
                KPrefix + "valuepotion.CLIENT_ID", "vp", KPrefix + "valuepotion.SECRET_KEY", "s",
                KPrefix + "valuepotion.SENDER_ID", "4242", KPrefix + "talkingdata.APP_ID", "td",
                KPrefix + "chartboost.APP_ID", "cb", KPrefix + "chartboost.APP_SIGNATURE", "sig");
        // Once settings exist each flagged channel is created, and Flurry and Chartboost are
        // started with their configured keys.
        assertEquals(1, EventLoggerFactory.newLogger(mActivity, 16).getNumChannels());
        assertEquals(5, EventLoggerFactory.newLogger(mActivity, flags).getNumChannels());
        assertEquals("fl1", FlurryAgent.getSent("init"));
        assertEquals("cb", Chartboost.getAppId());
    }
}

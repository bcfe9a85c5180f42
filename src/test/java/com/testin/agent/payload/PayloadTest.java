/*
 * Checks how the agent's payload and record classes serialise to JSON and how HTTP metrics reach
 * the report queue, under Robolectric. Setup clears two static singletons and installs a static
 * context and a config stub, since payloads read the app key, channel, device and location from
 * those statics. Tests feed in simulated location, operator and battery state, then read the
 * serialised fields back.
 */
package com.testin.agent.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.report.queue.ReportQueue;
import com.testin.agent.util.LocationUtil;
import com.testin.agent.util.SystemInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the device and location singletons keep the context of the first test that made them
        for (Class<?> type : new Class<?>[] {DeviceInfo.class, LocationUtil.class}) {
            Field instance = type.getDeclaredField(type == DeviceInfo.class ? "instance" : "mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AgentConfig.context = mContext;
        // Supplies the app key "key1" and channel "play" that payloads read from the static
        // config.
        AgentConfig.config = new AgentConfig.Config() {
            public String getAppKey() {
                return "key1";
            }

            public String getAppChannel() {
                return "play";
            }
        };
    }

    @Test
    public void acsPayloadCarriesBaseDeviceNetworkPowerAndRecords() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.2);
        location.setLongitude(106.8);
        location.setTime(1000L);
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Telkomsel");
        // Sticky, so a later read of the battery state receives it; level 30 of scale 200 becomes
        // a "pow" of 30 * 100 / 200 = 15.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));

        AcsPayload payload = new AcsPayload("code1", 123L);
        // The iac and tac strings are parsed as JSON objects and each placed inside an array under
        // data.acs.
        payload.setIac("{\"a\":1}");
        payload.setTac("{\"b\":2}");
        JSONObject json = new JSONObject(payload.toJson());

        assertEquals("key1", json.getString("ak"));
        assertEquals(123L, json.getLong("tm"));
        assertEquals("5.1", json.getString("pro"));
        assertEquals("code1", json.getString("ac"));
        assertEquals("2.0.2", json.getString("sv"));
        JSONObject device = json.getJSONObject("dei");
        // The channel comes from the config stub, the package name from the context.
        assertEquals("play", device.getString("chid"));
        assertEquals(mContext.getPackageName(), device.getString("pgn"));
        assertEquals(-6.2, device.getJSONObject("loc").getDouble("lat"), 1e-9);
        assertEquals(106.8, device.getJSONObject("loc").getDouble("lot"), 1e-9);
        assertEquals("portrait", device.getString("ori"));
        assertEquals("Telkomsel", json.getJSONObject("nwt").getString("isp"));
        assertEquals("MOBILE", json.getJSONObject("nwt").getString("nt"));
        assertEquals(15, json.getJSONObject("mach").getJSONArray("pow").getInt(0));
        JSONObject acs = json.getJSONObject("data").getJSONObject("acs");
        assertEquals(1, acs.getJSONArray("iac").getJSONObject(0).getInt("a"));
        assertEquals(2, acs.getJSONArray("tac").getJSONObject(0).getInt("b"));
    }

    @Test
    public void apmPayloadSortsUrlAndMethodRecordsAndRefusesBadRecords() throws Exception {
        ApmPayload payload = new ApmPayload("code1", 5L);
        // The records string is a comma-separated list of objects with a trailing comma; records
        // with "url" go to the "http" array in order and those with "mnm" to "method".
        assertTrue(payload.setRecords("{\"url\":\"http://a\"},{\"mnm\":\"onCreate\"},{\"url\":\"http://b\"},"));
        JSONObject apm = new JSONObject(payload.toJson()).getJSONObject("data").getJSONObject("apm");
        JSONArray http = apm.getJSONArray("http");
        assertEquals(2, http.length());
        assertEquals("http://b", http.getJSONObject(1).getString("url"));
        assertEquals("onCreate", apm.getJSONArray("method").getJSONObject(0).getString("mnm"));

        // Text that is not JSON is refused with false.
        assertFalse(payload.setRecords("{not json"));
    }

    @Test
    public void eventRecordWritesEventAndErrorForms() throws Exception {
        EventRecord record = new EventRecord();
        record.setAction("crash");
        record.setMessage("boom");
        record.setUuid("u1");
        record.setCount(3);
        // A null csc is written as JSON null rather than omitted, while the unset-in-this-form
        // message is left out.
        record.setCsc(null);
        record.setOti(new JSONArray("[1]"));

        JSONObject event = record.toJson();
        assertEquals("u1", event.getString("uuid"));
        assertEquals(1, event.getJSONArray("oti").getInt(0));
        assertTrue(event.isNull("csc"));
        assertFalse(event.has("msg"));

        // The error form carries action, message and count but not the uuid, the opposite split
        // from toJson.
        JSONObject error = record.toErrorJson();
        assertEquals("crash", error.getString("act"));
        assertEquals("boom", error.getString("msg"));
        assertEquals(3, error.getInt("ct"));
        assertFalse(error.has("uuid"));
    }

    @Test
    public void actionRecordIdentifiesItselfByHashOrGivenId() throws Exception {
        ActionRecord record = new ActionRecord("open shop");
        // The first result is discarded, so the assertions below check a repeated call.
        record.toJson();
        JSONObject own = new JSONObject(record.toJson());
        // The name is URL-encoded in JSON, so the space becomes "+", while getName keeps the raw
        // text.
        assertEquals("open+shop", own.getString("nm"));
        assertEquals("open shop", record.getName());
        assertEquals(10, own.getInt("aty"));
        assertTrue(own.getString("aid").matches("[0-9a-f]{32}"));
        // A record without a given id gets action type 10 and an id hashed from device id, app
        // key, record time and type; a given id is used as is with type 11.
        assertEquals(SystemInfoUtil.hash(DeviceInfo.getInstance(mContext).getDeviceId() + "key1" + record.getTime() + 10),
                own.getString("aid"));

        JSONObject given = new JSONObject(new ActionRecord("buy", "id9").toJson());
        assertEquals("id9", given.getString("aid"));
        assertEquals(11, given.getInt("aty"));
    }

    @Test
    public void traceEntryListKeepsTheLast100WithCollectedRecords() throws Exception {
        // Each trace asks the collectors for tac and iac records; these return one "t" and
        // nothing.
        AgentConfig.tacCollector = aTime -> Collections.singletonList("t");
        AgentConfig.iacCollector = aTime -> Collections.emptyList();
        TraceEntryList list = new TraceEntryList();
        // 101 numbered traces plus a null one make 102, so keeping the last 100 drops "0" and "1",
        // and the null name is written as "null".
        for (int i = 0; i <= 100; i++) {
            list.addTrace(String.valueOf(i));
        }
        list.addTrace(null);

        JSONArray json = list.toJson();
        assertEquals(100, json.length());
        assertEquals("2", json.getJSONObject(0).getString("nm"));
        assertEquals("null", json.getJSONObject(99).getString("nm"));
        assertEquals("t", json.getJSONObject(0).getJSONArray("tacs").getString(0));
        assertEquals(0, json.getJSONObject(0).getJSONArray("iacs").length());

        // The pause checks that "tm" is in nanoseconds and tracks wall-clock time: divided by
        // 1,000,000 it stays within 100 ms of now.
        Thread.sleep(300);  // a trace taken a while after the agent's time base
        list.addTrace("late");
        long nanos = list.toJson().getJSONObject(99).getLong("tm");
        assertEquals(0, System.currentTimeMillis() - nanos / 1000000L, 100);
    }

    @Test
    public void httpMetricQueuesItsReport() throws Exception {
        // Clearing first ensures poll returns this test's report.
        ReportQueue.getInstance().clear();
        HttpMetric.record("http://a/b", "text", "html", 100L, 350L, "http/1.1", 200, 10L, 20L);

        JSONObject report = new JSONObject(ReportQueue.getInstance().poll());
        assertEquals("http://a/b", report.getString("url"));
        // Latency is end minus start: 350 - 100 = 250.
        assertEquals(250L, report.getLong("latency"));
        assertEquals(200, report.getInt("sc"));
        assertEquals(10L, report.getLong("in"));
        assertEquals(20L, report.getLong("out"));
        assertEquals("", report.getString("omhid"));
    }
}

/*
 * Tests the log writers and JRaltatecTracker's uploading. A plain writer appends JSON events to a
 * file in internal storage. The rotating writer moves the file to a name with a numeric suffix
 * once it grows past its page break size. The tracker posts rotated files to a loopback HttpServer
 * built by startTrackerAndServer, whose handler records each Authorization header and body and
 * answers with mStatus and mAnswer once mHold opens. The tests change those fields to simulate
 * failures and slow answers. rotatedCount tells how many rotated files remain, and the imported
 * waitFor polls a condition until it holds.
 */
package id.co.raltatec.android.tracker;

import static id.co.raltatec.android.file.FileTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.file.JTimeBasedFileRotator;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * CopyOnWriteArrayList because the server's handler thread adds entries while the test thread
     * reads them.
     */
    private final List<String> mBodies = new CopyOnWriteArrayList<>();
    private final List<String> mAuthorizations = new CopyOnWriteArrayList<>();
    private volatile int mStatus = 200;
    private volatile String mAnswer = null;
    /**
     * A latch of zero lets the handler answer at once; a test swaps in a latch of one to hold an
     * answer until it counts down.
     */
    private volatile CountDownLatch mHold = new CountDownLatch(0);
    private HttpServer mServer;

    /** The log server's stand-in on loopback: keeps what it gets, answers mStatus (with mAnswer) once mHold opens. */
    private JRaltatecTracker startTrackerAndServer() throws IOException {
        // Port 0 lets the system choose a free port; the URL below reads the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/log", exchange -> {
            mAuthorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            mBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // After at most five seconds the wait ends and the handler answers even if the
                // latch never opened.
                mHold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // mAnswer wins when set; otherwise a 200 gets "{}" and any other status gets a body
            // that is not JSON.
            byte[] answer = (mAnswer != null ? mAnswer : mStatus == 200 ? "{}" : "down").getBytes();
            exchange.sendResponseHeaders(mStatus, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/log";
        // The id 7, app name "Game", user "user1" and locale "id_ID" reappear in the Authorization
        // header checked below.
        return new JRaltatecTracker(mContext, "events.log", new JJsonFormat(), 1,
                new JTimeBasedFileRotator(mContext, 10), url, 7, "Game", "user1", "id_ID");
    }

    @After
    public void stopServer() {
        // mServer is null in the writer tests, which start no server.
        if (mServer != null) mServer.stop(0);
    }

    private int rotatedCount(String aBase) {
        // Counts files named after the base, then a literal dot and digits, such as events.log.1.
        return NFileUtils.FilterFiles(mContext, aBase + "[\\.][0-9]+", null).length;
    }

    @Test
    public void writerAppendsEachLogFormAsJson() throws Exception {
        JLogToFileWriter writer = new JLogToFileWriter(mContext, "w.log", new JJsonFormat());
        Map<String, String> params = Collections.singletonMap("k", "v\"q");
        writer.log("a");
        writer.log("b", 1.5);
        writer.log("c", params);
        writer.log("d", 2.5, params);
        // An empty event name writes nothing: only four events are expected in the file.
        writer.log("", 1.0);

        // Events are written with separators between them, so wrapping the file in brackets parses
        // it as one JSON array.
        JSONArray events = new JSONArray("[" + NFileUtils.LoadFromInternalStorage(mContext, "w.log") + "]");
        assertEquals(4, events.length());
        JSONObject a = events.getJSONObject(0), b = events.getJSONObject(1);
        JSONObject c = events.getJSONObject(2), d = events.getJSONObject(3);
        assertEquals("a", a.getString("event"));
        assertTrue(a.getLong("time") > 0);
        // The value and params keys appear only when the call passes them.
        assertFalse(a.has("value") || a.has("params") || b.has("params") || c.has("value"));
        assertEquals(1.5, b.getDouble("value"), 0);
        // The quote inside the parameter value must survive the JSON escaping.
        assertEquals("v\"q", c.getJSONObject("params").getString("k"));
        assertEquals("d", d.getString("event"));
        assertEquals(2.5, d.getDouble("value"), 0);
        assertEquals("v\"q", d.getJSONObject("params").getString("k"));
    }

    @Test
    public void rotatingWriterRotatesOnlyPastThePageBreakSize() {
        // each event is {"time":<13 digits>,"event":"x"}: 34 bytes, 69 with a separator and a second
        JRotatingLogToFileWriter writer = new JRotatingLogToFileWriter(mContext, "r.log", new JJsonFormat(), 69,
                new JTimeBasedFileRotator(mContext, 5));
        writer.log("a");
        writer.log("b");
        assertFalse(writer.isRotated());
        // Two events fill exactly the 69-byte page break size without rotating, so rotation needs
        // the size to be exceeded, not just reached.
        assertEquals(69, NFileUtils.GetFileSize(mContext, "r.log"));
        writer.log("c");
        assertTrue(writer.isRotated());
        assertFalse(NFileUtils.IsExist(mContext, "r.log"));
        // The third event renames the file to one numbered file, and the base file is gone.
        assertEquals(1, rotatedCount("r.log"));
    }

    @Test
    public void trackerPostsRotatedLogsWithAppFieldsAndDeletesThem() throws Exception {
        JRaltatecTracker tracker = startTrackerAndServer();
        tracker.log("level_up", 3.0, Collections.singletonMap("stage", "2"));
        // Waits until the server has one body and no rotated file remains, because a 200 answer
        // deletes what was sent.
        waitFor(() -> mBodies.size() == 1 && rotatedCount("events.log") == 0);

        JSONObject event = new JSONArray(mBodies.get(0)).getJSONObject(0);
        assertEquals("level_up", event.getString("event"));
        assertEquals("2", event.getJSONObject("params").getString("stage"));
        // The header arrives URL-encoded, so it is decoded before matching. The fixed fields come
        // from the constructor, while the version, session and time must be digits and the key 32
        // hex characters.
        String authorization = URLDecoder.decode(mAuthorizations.get(0), "UTF-8");
        assertTrue(authorization, authorization.matches("aid=7;app=Game;icu=id_ID;ver=\\d+;did=.*;uid=user1;"
                + "osv=android:35;new=0;sid=\\d+;tim=\\d+;key=[0-9a-f]{32}"));
    }

    @Test
    public void failedSendKeepsRotatedLogsForTheNextSend() throws Exception {
        JRaltatecTracker tracker = startTrackerAndServer();
        mStatus = 503;
        tracker.log("first");
        waitFor(() -> mBodies.size() == 1);
        // waitFor is used as a 300 ms pause, so a deletion made shortly after the failed answer
        // would still be caught.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, rotatedCount("events.log"));

        // a rejection whose body is JSON keeps them too
        mAnswer = "{\"error\":\"rejected\"}";
        tracker.log("second");
        waitFor(() -> mBodies.size() == 2);
        long later = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > later);
        // The second rejection adds a second kept rotated file instead of replacing the first.
        assertEquals(2, rotatedCount("events.log"));

        mStatus = 200;
        mAnswer = null;
        tracker.log("third");
        // Once the server answers 200, one upload carries all three events, and every rotated file
        // is deleted.
        waitFor(() -> mBodies.size() == 3 && rotatedCount("events.log") == 0);
        String sent = new JSONArray(mBodies.get(2)).toString();
        assertTrue(sent, sent.contains("\"first\"") && sent.contains("\"second\"") && sent.contains("\"third\""));
    }

    @Test
    public void eventLoggedDuringAnUploadIsSentAfterItNotDeletedWithIt() throws Exception {
        JRaltatecTracker tracker = startTrackerAndServer();
        // The server holds its first answer, so the second event is logged while the first upload
        // is still in flight.
        mHold = new CountDownLatch(1);
        tracker.log("first");
        waitFor(() -> mBodies.size() == 1);
        tracker.log("second");
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        mHold.countDown();

        waitFor(() -> mBodies.size() == 2 && rotatedCount("events.log") == 0);
        String sent = new JSONArray(mBodies.get(1)).toString();
        // The second upload carries only the second event, so the first upload's deletion removed
        // only what it had sent.
        assertTrue(sent, sent.contains("\"second\"") && !sent.contains("\"first\""));
    }
}

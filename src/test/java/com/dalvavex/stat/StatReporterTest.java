/*
 * Runs the stats client against a loopback HTTP server built from the JDK's HttpServer, which
 * takes the upload path and either parses the body as JSON or refuses it with the status the test
 * set. setUp points the client's server config at that port, sets the channel and app key, and
 * sets the report interval values before each test. The server thread hands results to the test
 * thread through blocking queues, which the tests poll with timeouts, so a missing upload fails
 * the test instead of hanging it.
 */
package com.dalvavex.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.qihoo.quickvideo.report.QHConfig;
import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Stats go through the report client to a local stats server set by QHConfig.setServerConfig. */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
    /**
     * Bodies the server accepted, filled on the server's thread and polled by the test thread.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /**
     * Status codes of uploads the server refused, either because status was not 200 or because the
     * body was not JSON.
     */
    private final BlockingQueue<Integer> refused = new LinkedBlockingQueue<>();
    /**
     * Volatile because the test thread sets it and the handler thread reads it; 200 accepts, any
     * other code refuses.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws Throwable {
        // Port 0 lets the system pick a free port; the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pstat/plog.php", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the whole body; read returns -1 at the end, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // Read once, so one request uses one status even if the test changes it meanwhile.
            int code = status;
            if (code == 200) {
                try {
                    received.add(new JSONObject(out.toString("UTF-8")));
                } catch (Exception e) {
                    // An unparsable body is answered 400 and recorded as refused, never as
                    // received.
                    code = 400;
                }
            }
            if (code != 200) {
                refused.add(code);
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        ServerConfig config = new ServerConfig();
        config.statServer = "http://127.0.0.1:" + server.getAddress().getPort();
        config.appKeyServer = config.statServer;
        // The config must be accepted for any upload to reach this server.
        assertEquals(true, QHConfig.setServerConfig(config));

        context = RuntimeEnvironment.getApplication();
        QHConfig.setChannel("ch7");
        StatReporter.init(context, "app1");
        QHConfig.setReportIntervalChecked(context, 1);
        QHConfig.setReportInterval(context, 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 10 s for the next accepted upload, checks it carries the app key given to init,
     * and returns only the first of its events.
     */
    private JSONObject nextEvent() throws Exception {
        JSONObject body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the stats server", body);
        assertEquals("app1", body.getJSONObject("props").getString("appkey"));
        return body.getJSONArray("events").getJSONObject(0);
    }

    @Test
    public void eventReachesServerWithArgsSessionAndChannel() throws Exception {
        StatReporter.onEvent(context, "ad_list", "show", "1", "timeline_4", null);

        JSONObject event = nextEvent();
        assertEquals("ad_list", event.getString("id"));
        // The null last argument is sent as an empty string, keeping four positions in args.
        assertEquals(new JSONArray("[\"show\",\"1\",\"timeline_4\",\"\"]").toString(), event.getJSONArray("args").toString());
        // The event's session id is the one StatReporter exposes.
        assertEquals(StatReporter.getSessionId(), event.getString("sid"));
        assertEquals("ch7", event.getString("ch"));
    }

    @Test
    public void failedUploadKeepsEventsOnDiskForTheNextBatch() throws Exception {
        status = 500;
        StatReporter.report(context, "scream_play", "v1", "playvideo");
        // Waits for a refusal, which proves an upload was tried and failed with the 500.
        assertNotNull("the upload was not tried", refused.poll(30, TimeUnit.SECONDS));
        // Nothing was accepted in the meantime, so v1 has not yet been delivered.
        assertNull(received.poll());

        status = 200;
        StatReporter.report(context, "scream_play", "v2", "playvideo");
        JSONObject body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        JSONArray events = body.getJSONArray("events");
        // The second upload carries both events, the refused v1 first and then v2, showing the
        // failed event was kept.
        assertEquals(2, events.length());
        assertEquals("v1", events.getJSONObject(0).getJSONArray("args").getString(0));
        assertEquals("v2", events.getJSONObject(1).getJSONArray("args").getString(0));
    }

    @Test
    public void pageTimeIsSentWhenTheAppPauses() throws Throwable {
        // Raised to an hour, so the upload polled for below is the one made when the app pauses.
        QHConfig.setReportIntervalChecked(context, 3600 * 1000L);
        QHStatAgent.e(context);
        QHStatAgent.d(context, "v_home");
        QHStatAgent.d(context);

        JSONObject body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        JSONArray events = body.getJSONArray("events");
        // a page an earlier test of this JVM left open is closed first
        int last = events.length() - 1;
        assertEquals("page", events.getJSONObject(last - 1).getString("type"));
        assertEquals("v_home", events.getJSONObject(last - 1).getString("page"));
        assertEquals("use", events.getJSONObject(last).getString("type"));
    }
}

/*
 * Tests LocalServer and LocalServerPlugin against an HttpServer on the loopback address. setUp
 * builds a zip with one entry holding random bytes as the library, computes the zip's MD5, and
 * registers two handlers. One handler serves a JSON config for armeabi-v7a that gives the zip's
 * URL, its MD5 and the file list; the other serves the zip itself. The install helper starts
 * checkInstallOrUpdatePlugin and polls until onComplete has filled completed, idling the main
 * looper between polls. The tests check the unpacked file and its removal, and the status codes
 * for an MD5 mismatch and for a failing config request.
 */
package net.renrira.videocloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.player.LocalServerManager;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.plugin.core.PluginDownloadHelper;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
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
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The local proxy server without its native library, and its plugin installed from a plugin
 * server on this machine (PluginConfig.URL_PLUGIN_CONFIG points at it).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    /**
     * A play URL that must come back unchanged when the native library is absent.
     */
    private static final String URL = "http://media.example/v/3.mp4";
    private static final String LIB = "liblocalserver.so";

    private HttpServer server;
    private String base;
    /**
     * The library bytes that the unpacked file must equal byte for byte.
     */
    private byte[] lib;
    private byte[] zip;
    /**
     * Volatile because the server's handler thread reads it, and a test overwrites it to announce
     * a wrong digest.
     */
    private volatile String zipMd5;
    /**
     * The status the config handler answers with. Any value other than 200 is sent with no body.
     */
    private volatile int configStatus = 200;
    private Context context;
    /**
     * Filled by onComplete as {result, statCode} and null until then. It is volatile so the
     * polling loop sees a write from whichever thread runs the callback.
     */
    private volatile Object[] completed;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(context).setBusinessId("bid").setAppVersion("1").build());
        // The plugin singleton may have been built with an earlier test's application.
        PluginConfig.init(context);

        lib = new byte[4096];
        // The fixed seed 7 gives the same 4096 library bytes on every run.
        new Random(7).nextBytes(lib);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(LIB));
            out.write(lib);
            out.closeEntry();
        }
        zip = bytes.toByteArray();
        // Hex-encodes the zip's MD5 as two lowercase digits per byte, giving 32 characters, the
        // form the config handler sends.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            hex.append(String.format("%02x", b));
        }
        zipMd5 = hex.toString();

        // Port 0 lets the system pick a free port. base reads the real port back, so both the
        // config URL and the zip URL point at it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/cfg/", exchange -> {
            JSONObject abi = new JSONObject();
            byte[] body;
            try {
                abi.put("url", base + "/plugin.zip").put("md5", zipMd5).put("files", new JSONArray().put(LIB));
                // Response shape:
                // {"data":{"armeabi-v7a":{"url":…,"md5":…,"files":["liblocalserver.so"]}}}.
                body = new JSONObject().put("data", new JSONObject().put("armeabi-v7a", abi)).toString().getBytes("UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // With HttpServer, a length of -1 means no response body. A 200 response sends the
            // exact byte count.
            exchange.sendResponseHeaders(configStatus, configStatus == 200 ? body.length : -1);
            if (configStatus == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.createContext("/plugin.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        // Set after start, so the first config request from the plugin finds live handlers.
        PluginConfig.URL_PLUGIN_CONFIG = base + "/cfg/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Removing the plugin after each test stops a later test from seeing an earlier install.
        LocalServerPlugin.getInstance().removePlugin();
    }

    private int install() throws InterruptedException {
        // Reset so the loop waits for this install's callback, not a previous one.
        completed = null;
        int ret = LocalServerPlugin.getInstance().checkInstallOrUpdatePlugin(context, new LocalServerPlugin.PluginCallback() {
            @Override
            public void onStart(Context ctx) {
            }

            @Override
            public void onProgress(Context ctx, int progress) {
            }

            @Override
            public void onComplete(Context ctx, boolean result, int statCode) {
                completed = new Object[]{result, statCode};
            }

            @Override
            public void onCancel(Context ctx) {
            }
        });
        // Polls at most 200 times at 50 ms each, about 10 s. Idling lets callbacks posted to the
        // main looper run. The method returns the immediate return code, and the callback's
        // outcome stays in completed.
        for (int i = 0; i < 200 && completed == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ret;
    }

    private File installedLib() {
        // The unpacked library is expected under the plugin directory named "localserver".
        return new File(PluginDownloadHelper.getPluginDir("localserver"), LIB);
    }

    @Test
    public void withoutNativePluginUrlsPassThrough() {
        // Without the native library, initialization leaves LocalServer uninitialized and
        // getPlayUrl returns its input.
        LocalServerManager.initLocalServer();
        assertFalse(LocalServer.isInitialized());
        assertEquals(URL, LocalServer.getPlayUrl("id", URL));
    }

    @Test
    public void pluginIsDownloadedCheckedUnpackedAndRemoved() throws Exception {
        assertEquals(LocalServerPlugin.ERROR_SUCCESS, install());
        assertEquals(true, completed[0]);
        assertEquals(LocalServerPlugin.ERROR_SUCCESS, completed[1]);
        // The unzipped file must match the random bytes exactly, which shows the entry was
        // extracted, not just the zip saved.
        assertArrayEquals(lib, Files.readAllBytes(installedLib().toPath()));
        assertTrue(LocalServerPlugin.getInstance().isPluginInstalled());

        assertEquals(LocalServerPlugin.ERROR_SUCCESS, LocalServerPlugin.getInstance().removePlugin());
        assertFalse(installedLib().exists());
        assertFalse(LocalServerPlugin.getInstance().isPluginInstalled());
    }

    @Test
    public void failedInstallsReportTheirCause() throws Exception {
        // The config now announces a digest that differs from the zip's own, so the check after
        // download must fail and nothing may be unpacked.
        zipMd5 = "00000000000000000000000000000000";
        install();
        assertEquals(false, completed[0]);
        assertEquals(LocalServerPlugin.ERROR_ZIP_MD5_DISMATCH, completed[1]);
        assertFalse(installedLib().exists());

        // A 404 with no body makes the config download itself fail. The earlier failed install
        // left nothing installed.
        configStatus = 404;
        install();
        assertEquals(false, completed[0]);
        assertEquals(LocalServerPlugin.ERROR_CONFIG_DOWNLOAD_FAILED, completed[1]);
        assertFalse(LocalServerPlugin.getInstance().isPluginInstalled());
    }
}

package com.dalvavex.video.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.network.request.JsonObjectRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {
    private AppServer server;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServerSupport.start();
    }

    /**
     * Both outcomes land in the same list, so the type of the first element tells whether success
     * or failure was reported.
     */
    private JsonObjectRequest channelRequest() {
        return new JsonObjectRequest(UrlBuilder.getChannelUrl(), this, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                answers.add(response);
            }

            @Override
            public void onFailure(HttpError error) {
                answers.add(error);
            }
        });
    }

    /** The requests to the video API since then (the app's start sends its ads and stats besides). */
    private List<String> sent(int since) {
        List<String> sent = new ArrayList<>();
        List<String> requests = server.requests();
        // Starting at the mark leaves out requests logged before the test sent its own.
        for (String request : requests.subList(since, requests.size())) {
            if (request.contains("//api.videosdk.example/")) {
                sent.add(request);
            }
        }
        return sent;
    }

    @Test
    public void requestIsSignedAndCarriesTheCommonParameters() throws Exception {
        int before = server.requests().size();
        HttpClient2.send(channelRequest());
        AppServerSupport.await("answered", () -> !answers.isEmpty());
        assertEquals(0, ((JSONObject) answers.get(0)).getInt("errno"));

        // The server logs each request as the method, a space and the full URL, so dropping the
        // "GET " prefix leaves a URL that Uri can parse.
        Uri sent = Uri.parse(sent(before).get(0).substring("GET ".length()));
        assertEquals("/api/sdk/channel", sent.getPath());
        assertEquals("video_app", sent.getQueryParameter("appid"));
        assertEquals("Android", sent.getQueryParameter("os_type"));
        // Only their presence is checked, not their values.
        for (String common : new String[]{"m", "m2", "ch", "vc", "sys", "os", "time", "mf"}) {
            assertNotNull(common, sent.getQueryParameter(common));
        }
        // sign = md5 of the other parameters sorted by name, then the app's seckey
        StringBuilder source = new StringBuilder();
        // TreeSet sorts the names, so appid comes before ch, ch before m, and m before m2; sign
        // itself is left out of the string it signs.
        for (String name : new TreeSet<>(sent.getQueryParameterNames())) {
            if (!name.equals("sign")) {
                source.append(source.length() > 0 ? "&" : "").append(name).append('=').append(sent.getQueryParameter(name));
            }
        }
        source.append("video_app_key");
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(source.toString().getBytes("UTF-8"))) {
            // Masking turns the byte into 0..255, and %02x pads to two digits, so a byte of 10
            // gives 0a and the hex string is always 32 characters.
            md5.append(String.format("%02x", b & 0xff));
        }
        assertEquals(md5.toString(), sent.getQueryParameter("sign"));
    }

    @Test
    public void failedRequestIsRetriedThenReportedAsAnError() throws Exception {
        int before = server.requests().size();
        // Three failures against two retries: the first try and both retries get a 500, so three
        // requests go out and the last error is reported.
        server.failNext(3, "/api/sdk/channel");
        JsonObjectRequest request = channelRequest();
        request.setRetryCount(2);
        HttpClient2.send(request);
        AppServerSupport.await("answered", () -> !answers.isEmpty());
        assertEquals(500, ((HttpError) answers.get(0)).getCode());
        assertEquals(3, sent(before).size());
    }

    @Test
    public void retryThatSucceedsDeliversTheAnswer() throws Exception {
        int before = server.requests().size();
        // One failure: the first try gets a 500 and the first retry succeeds, so two requests go
        // out, the second retry is never used and JSON is delivered.
        server.failNext(1, "/api/sdk/channel");
        JsonObjectRequest request = channelRequest();
        request.setRetryCount(2);
        HttpClient2.send(request);
        AppServerSupport.await("answered", () -> !answers.isEmpty());
        assertEquals(0, ((JSONObject) answers.get(0)).getInt("errno"));
        assertEquals(2, sent(before).size());
    }
}

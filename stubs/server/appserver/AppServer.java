/*
 * Stand-in for the app's own backend (api.videosdk.example, primary/secondary.video-service.example,
 * api.video.example), which cannot be had here. A small HTTP server on 127.0.0.1 that the app
 * reaches as its HTTP proxy (http.proxyHost/http.proxyPort): it takes absolute-URI requests
 * ("GET http://host/path") and answers by host and path from the data in app-server-data.json
 * (beside this file): channels, channel feeds, details, related videos, play urls, author pages,
 * search and suggestions, topics, dislikes, comments with their replies, cover images (plain
 * solid-colour PNGs), ads per ad-space id, files (e.g. an app ad's download, its text repeated), and stats/ad
 * reports that it keeps. A space's ads are handed out in turn.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AppServer {
    private static final String MEDIA = "http://api.video.example/";
    private static final int FEED_PAGE = 5;
    private static final int PAGE = 10;
    private static final int COMMENT_PAGE = 5;
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<String, Set<String>> disliked = new HashMap<>();
    private final Map<String, Integer> feedCursor = new HashMap<>();
    private final Map<String, Integer> adCursor = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> stats = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> adReports = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSONObject> posted = Collections.synchronizedList(new ArrayList<JSONObject>());
    private int failNext;
    private String failPath = "";
    /**
     * Post times in this stub are seconds counted up by one from this value for each posted
     * comment, not read from the wall clock, so each later post sorts as newer than the one before
     * it whatever the real time is.
     */
    private long clock = 1800000000L;

    private AppServer() throws IOException, JSONException {
        InputStream in = AppServer.class.getResourceAsStream("/app-server-data.json");
        data = new JSONObject(new String(readAll(in), "UTF-8"));
        JSONArray vs = data.getJSONArray("videos");
        for (int i = 0; i < vs.length(); i++) {
            videos.put(vs.getJSONObject(i).getString("id"), vs.getJSONObject(i));
        }
        JSONArray cs = data.getJSONArray("comments");
        for (int i = 0; i < cs.length(); i++) {
            comments.add(cs.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static AppServer start() throws IOException {
        try {
            AppServer s = new AppServer();
            s.server.start();
            return s;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Makes this server the JVM's HTTP proxy (direct requests to 127.0.0.1 stay direct). */
    public AppServer useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Stops, and drops the proxy setting if it points here. */
    public void stop() {
        String port = String.valueOf(port());
        server.stop(0);
        if (port.equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Every request received, as "METHOD http://host/path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Bodies (or queries) received on /pstat/... */
    public List<String> stats() {
        return new ArrayList<>(stats);
    }

    /** Queries received on /ads/report. */
    public List<String> adReports() {
        return new ArrayList<>(adReports);
    }

    /** Comments posted through /comment/post. */
    public List<JSONObject> postedComments() {
        return new ArrayList<>(posted);
    }

    /** The next n requests are answered with HTTP 500. */
    public synchronized void failNext(int n) {
        failNext(n, "");
    }

    /** The next n requests to paths that start with the given one are answered with HTTP 500. */
    public synchronized void failNext(int n, String path) {
        failNext = n;
        failPath = path;
    }

    /** Forgets the pages handed out and the videos disliked, as for a new device. */
    public synchronized void forgetDevices() {
        feedCursor.clear();
        disliked.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
            }
            String path = uri.getPath();
            Map<String, String> q = parse(uri.getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            if ("application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
                q.putAll(parse(body));
            }
            requests.add(ex.getRequestMethod() + " http://" + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            // Failures are forced here on demand through failNext, before any cover, file or JSON
            // answer is looked up; the backend this stub imitates has no such switch.
            synchronized (this) {
                if (failNext > 0 && path.startsWith(failPath)) {
                    failNext--;
                    send(ex, 500, "text/plain", "failure".getBytes("UTF-8"));
                    return;
                }
            }
            if (path.startsWith("/cover/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            JSONObject file = data.has("files") ? data.getJSONObject("files").optJSONObject(path) : null;
            if (file != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < file.getInt("repeat"); i++) {
                    sb.append(file.getString("text"));
                }
                send(ex, 200, "application/octet-stream", sb.toString().getBytes("UTF-8"));
                return;
            }
            Object answer = answer(host, path, q, body);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized Object answer(String host, String path, Map<String, String> q, String body) throws JSONException {
        if (path.equals("/ads")) {
            JSONArray ads = data.getJSONObject("ads").optJSONArray(q.get("space"));
            int num = q.containsKey("num") ? Integer.parseInt(q.get("num")) : 1;
            int next = adCursor.containsKey(q.get("space")) ? adCursor.get(q.get("space")) : 0;
            JSONArray out = new JSONArray();
            for (int i = 0; ads != null && i < ads.length() && i < num; i++) {
                out.put(ads.get((next + i) % ads.length()));
            }
            adCursor.put(q.get("space"), next + out.length());
            return new JSONObject().put("ads", out);
        }
        if (path.equals("/ads/report")) {
            adReports.add(queryString(q));
            return ok();
        }
        if (path.startsWith("/pstat/")) {
            stats.add(body.isEmpty() ? queryString(q) : body);
            return ok();
        }
        String device = q.containsKey("m2") ? q.get("m2") : "";
        if (host.equals("api.videosdk.example")) {
            switch (path) {
                case "/api/sdk/channel": return channels();
                case "/api/sdk/video/list": return feed(device, q);
                case "/api/sdk/video/detail": return detail(q.get("id"));
                case "/api/sdk/video/relate": return related(device, q);
                case "/api/sdk/video/play": return play(q.get("id"));
                case "/api/sdk/video/protal": return author(device, q);
                case "/api/sdk/video/search": return search(device, q);
                default: return null;
            }
        }
        if (host.endsWith(".video-service.example")) {
            switch (path) {
                case "/k2/api/app/suggest": return suggest(q.get("query"));
                case "/hotrizon2/topic/detail": return topic(device, q);
                case "/hotrizon2/topic/relate": return topicRelate(device, q.get("id"));
                case "/hotrizon2/dislikeVideo2": return dislike(device, q.get("id"), q.get("reasons"));
                default: return null;
            }
        }
        if (host.equals("api.video.example")) {
            switch (path) {
                case "/comment/list": return commentList(q);
                case "/comment/post": return postComment(q);
                case "/comment/vote": return vote(q.get("id"));
                default: return null;
            }
        }
        return null;
    }

    // ---- answers ----

    private JSONObject channels() throws JSONException {
        JSONArray online = new JSONArray();
        JSONArray chs = data.getJSONArray("channels");
        for (int i = 0; i < chs.length(); i++) {
            JSONObject c = chs.getJSONObject(i);
            JSONArray topics = new JSONArray();
            JSONArray ids = c.optJSONArray("topics");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                topics.put(topicInfo(findTopic(ids.getString(j))));
            }
            online.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                    .put("type", c.optInt("type")).put("columns", c.optInt("columns", 1))
                    .put("description", c.getString("name")).put("topics", topics));
        }
        return ok().put("data", new JSONObject().put("channelList", new JSONObject().put("online", online)));
    }

    /** Each request hands out the next unseen page of the channel (newest first), up or down; when all are seen, an empty page. */
    private JSONObject feed(String device, Map<String, String> q) throws JSONException {
        int channelId = Integer.parseInt(q.get("channel_id"));
        JSONObject channel = null;
        JSONArray chs = data.getJSONArray("channels");
        for (int i = 0; i < chs.length(); i++) {
            if (chs.getJSONObject(i).getInt("id") == channelId) {
                channel = chs.getJSONObject(i);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : visible(device)) {
            if (channel != null && (channel.optBoolean("all") || v.getInt("channel") == channelId)) {
                list.add(v);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        String key = device + "/" + channelId;
        int start = q.containsKey("pageNo") ? (Integer.parseInt(q.get("pageNo")) - 1) * FEED_PAGE
                : feedCursor.containsKey(key) ? feedCursor.get(key) : 0;
        if (start < 0) {
            start = 0;
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < start + FEED_PAGE && i < list.size(); i++) {
            page.put(video(list.get(i)));
        }
        feedCursor.put(key, start + FEED_PAGE);
        JSONObject d = new JSONObject().put("videoList", page).put("listNum", page.length());
        JSONArray specials = new JSONArray();
        JSONArray subjects = data.getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            if (subjects.getJSONObject(i).getInt("channel") == channelId) {
                specials.put(subjects.getJSONObject(i));
            }
        }
        d.put("specialList", specials);
        JSONArray words = channel == null ? null : channel.optJSONArray("hotWords");
        if (words != null) {
            JSONArray hot = new JSONArray();
            for (int i = 0; i < words.length(); i++) {
                hot.put(new JSONObject().put("word", words.getString(i)));
            }
            d.put("hotWord", words.getString(0)).put("hotWords", hot);
        }
        return ok().put("data", d);
    }

    private JSONObject detail(String id) throws JSONException {
        JSONObject v = videos.get(id);
        if (v == null || v.optBoolean("offline")) {
            return errno(200000);
        }
        return ok().put("data", new JSONObject().put("videoInfo", video(v)));
    }

    private JSONObject related(String device, Map<String, String> q) throws JSONException {
        JSONObject self = videos.get(q.get("id"));
        List<JSONObject> same = new ArrayList<>();
        List<JSONObject> other = new ArrayList<>();
        for (JSONObject v : visible(device)) {
            if (self != null && v != self) {
                (v.getInt("channel") == self.getInt("channel") ? same : other).add(v);
            }
        }
        same.addAll(other);
        return paged(same, q);
    }

    private JSONObject play(String id) throws JSONException {
        JSONObject v = videos.get(id);
        if (v == null || v.optBoolean("offline")) {
            return errno(200000);
        }
        JSONObject res = new JSONObject()
                .put("wifi", resource(id, 1280, 720, "hd"))
                .put("4g", resource(id, 640, 360, "sd"));
        return ok().put("data", new JSONObject().put("resources", res));
    }

    private JSONObject author(String device, Map<String, String> q) throws JSONException {
        JSONObject a = findAuthor(q.get("authorQid"));
        if (a == null) {
            return errno(200001);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : visible(device)) {
            if (v.getString("author").equals(a.getString("qid"))) {
                list.add(v);
            }
        }
        JSONObject res = paged(list, q);
        res.getJSONObject("data").put("authorInfo", authorInfo(a));
        return res;
    }

    private JSONObject search(String device, Map<String, String> q) throws JSONException {
        String title = q.containsKey("title") ? q.get("title").toLowerCase() : "";
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : visible(device)) {
            if (!title.isEmpty() && v.getString("title").toLowerCase().contains(title)) {
                list.add(v);
            }
        }
        if (list.isEmpty()) {
            return errno(200002).put("data", new JSONObject().put("videoList", new JSONArray()));
        }
        return paged(list, q);
    }

    private JSONObject suggest(String prefix) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : videos.values()) {
            if (prefix != null && !prefix.isEmpty() && v.getString("title").startsWith(prefix) && out.length() < 8) {
                out.put(v.getString("title"));
            }
        }
        return ok().put("data", out);
    }

    private JSONObject topic(String device, Map<String, String> q) throws JSONException {
        JSONObject t = findTopic(q.containsKey("topic_id") ? q.get("topic_id") : q.get("id"));
        if (t == null) {
            return errno(200001);
        }
        JSONObject res = paged(topicVideos(device, t), q);
        res.getJSONObject("data").put("topicInfo", topicInfo(t));
        return res;
    }

    private JSONObject topicRelate(String device, String id) throws JSONException {
        JSONArray topics = data.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (t.getJSONArray("videos").toString().contains("\"" + id + "\"")) {
                List<JSONObject> list = topicVideos(device, t);
                list.remove(videos.get(id));
                return paged(list, new HashMap<String, String>());
            }
        }
        return ok().put("data", new JSONObject().put("videoList", new JSONArray()));
    }

    /** The posted id, and the video of each posted reason's postfix "id=<video>&reason=<n>" (or an object holding it), are left out of this device's later lists. */
    private JSONObject dislike(String device, String videoId, String reasons) throws JSONException {
        JSONArray array = new JSONArray(reasons == null ? "[]" : reasons).put("id=" + videoId);
        for (int i = 0; i < array.length(); i++) {
            Object r = array.get(i);
            String postfix = r instanceof JSONObject ? ((JSONObject) r).optString("postfix") : r.toString();
            String id = parse(postfix).get("id");
            if (videos.containsKey(id)) {
                if (!disliked.containsKey(device)) {
                    disliked.put(device, new HashSet<String>());
                }
                disliked.get(device).add(id);
            }
        }
        return ok();
    }

    /** Comments of the video whose wap url is "url", newest first, older than the "version" date ("yyyy-MM-dd HH:mm:ss") when it is not "0". */
    private JSONObject commentList(Map<String, String> q) throws JSONException {
        String videoId = null;
        for (JSONObject v : videos.values()) {
            if (wapUrl(v).equals(q.get("url")) || v.getString("id").equals(q.get("url"))) {
                videoId = v.getString("id");
            }
        }
        long version = 0;
        try {
            version = q.containsKey("version") && !"0".equals(q.get("version"))
                    ? new SimpleDateFormat(DATE).parse(q.get("version")).getTime() / 1000 : 0;
        } catch (ParseException e) {
            throw new JSONException("version " + q.get("version"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("video").equals(videoId) && (version == 0 || c.getLong("pdate") < version)
                    && c.optString("pid").equals(q.containsKey("pid") ? q.get("pid") : "")) {
                list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.optLong("pdate"), a.optLong("pdate")));
        JSONArray page = new JSONArray();
        for (int i = 0; i < list.size() && i < COMMENT_PAGE; i++) {
            page.put(comment(list.get(i)));
        }
        int total = 0;
        for (JSONObject c : comments) {
            total += c.getString("video").equals(videoId) ? 1 : 0;
        }
        return ok().put("data", new JSONObject().put("comments", page).put("next", list.size() > COMMENT_PAGE ? 1 : 0)
                .put("total", total).put("pages", (total + COMMENT_PAGE - 1) / COMMENT_PAGE));
    }

    private JSONObject postComment(Map<String, String> q) throws JSONException {
        String message = q.get("message");
        if (!videos.containsKey(q.get("video_id")) || message == null || message.trim().isEmpty()) {
            return errno(1).put("message", "评论失败");
        }
        // Each post in this stub is credited to one fixed user name and to a uid built from the
        // device id m2, with no account check.
        JSONObject c = new JSONObject().put("id", "c" + (comments.size() + 100)).put("video", q.get("video_id"))
                .put("uid", "u" + q.get("m2")).put("user", "我").put("message", message).put("likes", 0)
                .put("pdate", ++clock).put("pid", q.containsKey("pid") ? q.get("pid") : "");
        comments.add(c);
        posted.add(c);
        return ok().put("data", new JSONObject().put("id", c.getString("id")));
    }

    private JSONObject vote(String id) throws JSONException {
        for (JSONObject c : comments) {
            if (c.getString("id").equals(id)) {
                c.put("likes", c.getInt("likes") + 1);
                return ok();
            }
        }
        JSONObject v = videos.get(id);
        if (v == null) {
            return errno(1).put("message", "内容不存在");
        }
        v.put("zan", v.optInt("zan") + 1);
        return ok();
    }

    // ---- shapes ----

    private JSONObject video(JSONObject v) throws JSONException {
        String id = v.getString("id");
        JSONArray reasons = !v.optBoolean("reasons", true) ? new JSONArray() : new JSONArray()
                .put(new JSONObject().put("caption", "不感兴趣").put("postfix", "id=" + id + "&reason=1"))
                .put(new JSONObject().put("caption", "看过了").put("postfix", "id=" + id + "&reason=2"));
        int commentCnt = 0;
        for (JSONObject c : comments) {
            commentCnt += c.getString("video").equals(id) ? 1 : 0;
        }
        return new JSONObject().put("id", id).put("title", v.getString("title"))
                .put("cover", MEDIA + "cover/" + id + ".png").put("cover_bak", MEDIA + "cover/" + id + "-bak.png")
                .put("durationStr", v.getString("duration")).put("shareUrl", MEDIA + "share/" + id)
                .put("ext", "c" + v.getInt("channel")).put("postfix", "src=feed")
                .put("playCnt", v.getLong("plays")).put("descriptionStr", v.getString("title"))
                .put("coverInfoExt", new JSONObject().put("widthHeightRatio", 1.78)).put("wapurl", wapUrl(v))
                .put("authorInfo", authorInfo(findAuthor(v.getString("author"))))
                .put("cnts", new JSONObject().put("zcData", new JSONObject().put("zan", v.optInt("zan")).put("cai", 0))
                        .put("commentCnt", commentCnt))
                .put("publicTime", v.getLong("time")).put("vtime", v.getLong("time")).put("showtime", v.getLong("time")).put("status", v.optBoolean("offline") ? 1 : 0)
                .put("dislike_reasons", reasons);
    }

    /** A comment with its reply count and its first two replies (oldest first). */
    private JSONObject comment(JSONObject c) throws JSONException {
        JSONArray subs = new JSONArray();
        int subNum = 0;
        for (JSONObject r : comments) {
            if (r.optString("pid").equals(c.getString("id")) && subNum++ < 2) {
                subs.put(comment(r));
            }
        }
        return new JSONObject().put("id", c.getString("id")).put("uid", c.getString("uid"))
                .put("message", c.getString("message")).put("likes", String.valueOf(c.getInt("likes")))
                .put("pdate", new SimpleDateFormat(DATE).format(new Date(c.getLong("pdate") * 1000)))
                .put("user_info", new JSONObject().put("user_name", c.getString("user"))
                        .put("nick_name", c.getString("user")).put("img_url", MEDIA + "cover/" + c.getString("uid") + ".png"))
                .put("reply_to", "[]").put("ext", new JSONObject().put("sub_num", subNum)).put("sub_comment", subs);
    }

    private JSONObject authorInfo(JSONObject a) throws JSONException {
        int total = 0;
        for (JSONObject v : videos.values()) {
            total += v.getString("author").equals(a.getString("qid")) ? 1 : 0;
        }
        return new JSONObject().put("qid", a.getString("qid")).put("name", a.getString("name"))
                .put("avatar", MEDIA + "cover/" + a.getString("qid") + ".png").put("description", a.getString("description"))
                .put("url", MEDIA + "author/" + a.getString("qid")).put("videoTotal", total)
                .put("ol_status", a.getInt("ol_status"));
    }

    private JSONObject topicInfo(JSONObject t) throws JSONException {
        String id = t.getString("topicId");
        return new JSONObject().put("topicId", id).put("title", t.getString("title")).put("subtitle", t.getString("subtitle"))
                .put("cover", MEDIA + "cover/" + id + ".png").put("avatar", MEDIA + "cover/" + id + "-avatar.png")
                .put("shareUrl", MEDIA + "topic/" + id).put("showway", "1").put("videoTotal", t.getJSONArray("videos").length());
    }

    private JSONObject resource(String id, int w, int h, String quality) throws JSONException {
        String url = MEDIA + "media/" + id + "-" + quality + ".mp4";
        // The size field in this stub is worked out from the frame, not from any file: 1280*720*4
        // = 3686400 for "hd" and 640*360*4 = 921600 for "sd"; the hash is the CRC32 of the url in
        // hex.
        return new JSONObject().put("extension", "mp4").put("width", String.valueOf(w)).put("height", String.valueOf(h))
                .put("size", w * h * 4L).put("widthHeightRatio", (double) w / h).put("expire", 3600)
                .put("cdn_url", url).put("cdn_url_hash", Long.toHexString(crc(url.getBytes())));
    }

    /** One page of a list: pageNo counts from 0, pageSize defaults to 10; the last page has errno 200004. */
    private JSONObject paged(List<JSONObject> list, Map<String, String> q) throws JSONException {
        int pageNo = q.containsKey("pageNo") ? Integer.parseInt(q.get("pageNo")) : 0;
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : PAGE;
        JSONArray page = new JSONArray();
        for (int i = pageNo * size; i < (pageNo + 1) * size && i < list.size(); i++) {
            page.put(video(list.get(i)));
        }
        JSONObject res = (pageNo + 1) * size >= list.size() ? errno(200004) : ok();
        return res.put("data", new JSONObject().put("videoList", page));
    }

    // ---- data helpers ----

    private List<JSONObject> visible(String device) {
        List<JSONObject> list = new ArrayList<>();
        Set<String> hidden = disliked.containsKey(device) ? disliked.get(device) : new HashSet<String>();
        for (JSONObject v : videos.values()) {
            if (!hidden.contains(v.optString("id"))) {
                list.add(v);
            }
        }
        return list;
    }

    private List<JSONObject> topicVideos(String device, JSONObject t) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String ids = t.getJSONArray("videos").toString();
        for (JSONObject v : visible(device)) {
            if (ids.contains("\"" + v.getString("id") + "\"")) {
                list.add(v);
            }
        }
        return list;
    }

    private JSONObject findTopic(String id) throws JSONException {
        return find(data.getJSONArray("topics"), "topicId", id);
    }

    private JSONObject findAuthor(String qid) throws JSONException {
        return find(data.getJSONArray("authors"), "qid", qid);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String wapUrl(JSONObject v) throws JSONException {
        return MEDIA + "video/" + v.getString("id");
    }

    private static JSONObject ok() throws JSONException {
        return errno(0);
    }

    private static JSONObject errno(int errno) throws JSONException {
        return new JSONObject().put("errno", errno);
    }

    // ---- http helpers ----

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static String queryString(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Each answer closes its connection: the app's clients do not retry a pooled connection that
     * has gone idle here.
     */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A 16x9 PNG in one colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        int rgb = (int) crc(path.getBytes("UTF-8")) & 0xffffff;
        int w = 16, h = 9;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw.toByteArray());
        dz.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        d.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(body);
        byte[] all = new byte[t.length + body.length];
        System.arraycopy(t, 0, all, 0, t.length);
        System.arraycopy(body, 0, all, t.length, body.length);
        d.writeInt((int) crc(all));
    }

    private static long crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}

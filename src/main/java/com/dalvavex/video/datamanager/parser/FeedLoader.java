/*
 * Loads one video feed tab: an optional cached list from VideoListLoader, then a paged network
 * request whose videos, subjects and page token are kept for the UI to read through copying
 * getters. Call setup once with a non-empty query, then call load or loadMore; while a request is
 * in flight, the loading flag turns further calls into no-ops. Each pass ends in finish, which
 * records the outcome and posts one callback to the listener on TaskExecutor. Page numbers grow
 * with each network request and are saved to SharedPrefs, so the next session continues from them.
 */
package com.dalvavex.video.datamanager.parser;

import android.text.TextUtils;

import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.hotword.HotWordInfo;
import com.dalvavex.video.datamanager.cache.VideoListLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 视频列表解析器
 */
public class FeedLoader {

    /**
     * Only these two types get a pageNo parameter and saved page numbers; any other type requests
     * the URL without paging.
     */
    protected final int TYPE_VIDEO = 97;
    protected final int TYPE_PREMIERE = 98;

    protected final int ERROR_NONE = 0;

    /**
     * Upper bound for a page counter; appendPageNo wraps back to 0 past it.
     */
    protected final int MAX_PAGE_NO = 9999;

    protected String query;
    protected int type;
    protected String url;
    protected boolean useCache;
    protected int videoPageNo;
    protected int premierePageNo;
    protected int sortMode;

    protected FeedListener listener;
    protected VideoListLoader localLoader;
    protected FeedChecker checker;
    protected int errorCode;

    /**
     * Cached and network results are held in separate lists; a network reply does not clear
     * localVideos.
     */
    private List<VideoResInfo> localVideos = Collections.synchronizedList(new ArrayList<VideoResInfo>());
    private List<VideoResInfo> videos = Collections.synchronizedList(new ArrayList<VideoResInfo>());
    private List<SubjectVideoResInfo> subjects = Collections.synchronizedList(new ArrayList<SubjectVideoResInfo>());
    /**
     * pageInfo keeps the last HotWordInfo that carried a non-empty token, while pageToken is
     * overwritten, possibly with null, on every network success.
     */
    private volatile HotWordInfo pageInfo;
    private volatile String pageToken;
    /**
     * 正在加载
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * 已经加载完毕
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * 最近一次结果是否来自本地缓存
     */
    private AtomicBoolean fromCache = new AtomicBoolean(false);
    /**
     * 最近一次发起的请求是否不是加载更多
     */
    private AtomicBoolean loadingMore = new AtomicBoolean(false);

    /**
     * 初始化加载器, 首页传入{@link FeedLoader#TYPE_VIDEO}, 首映传入{@link FeedLoader#TYPE_PREMIERE}; 已初始化过则不做处理
     * @param type 首页类型, 首页, 首映
     * @param query 加载数据的请求query
     */
    public void setup(int type, String query) {
        // Once a non-empty query is stored, later calls are ignored. With an empty query nothing
        // is locked and localLoader stays unset, yet load goes through loadLocal, which needs it,
        // so a non-empty query is a precondition for load.
        if (!TextUtils.isEmpty(this.query)) {
            return;
        }
        this.type = type;
        this.query = query;
        // Both are called, but each returns unless the type matches, so at most one page number is
        // restored.
        syncVideoPageNo(false);
        syncPremierePageNo(false);
        if (!TextUtils.isEmpty(this.query)) {
            localLoader = new VideoListLoader(this.query);
        }
    }

    /**
     * 保存或恢复首页VideoList加载的页码, 仅对首页类型生效
     * @param save true保存, false恢复
     */
    public void syncVideoPageNo(boolean save) {

        if (TYPE_VIDEO != this.type) {
            return;
        }

        // The saved value is the number already sent, because appendPageNo increments before use:
        // a saved 5 makes the next request send pageNo 6.
        if (save) {
            // 保存
            SharedPrefs.putInt("key_video_tab_page_no", videoPageNo);
        } else {
            // 恢复
            videoPageNo = SharedPrefs.getInt("key_video_tab_page_no", 0);
        }
    }

    /**
     * 保存或恢复首映PremiereList加载的页码, 仅对首映类型生效
     * @param save true保存, false恢复
     */
    public void syncPremierePageNo(boolean save) {

        if (TYPE_PREMIERE != this.type) {
            return;
        }

        if (save) {
            // 保存
            SharedPrefs.putInt("key_premiere_tab_page_no", premierePageNo);
        } else {
            // 恢复
            premierePageNo = SharedPrefs.getInt("key_premiere_tab_page_no", 0);
        }
    }

    /**
     * 设置为监听器, 收到回调之后需要判断Feed的类型是否为自己所需
     * @param listener 视频加载的监听器
     */
    public void setListener(FeedListener listener) {
        // Replaces any earlier listener. FeedManager shares one loader per type, so only the last
        // registrant hears results.
        this.listener = listener;
    }

    /**
     * 设置刷新检测的回调函数.
     * @param checker 刷新检测的回调函数.
     */
    public void setChecker(FeedChecker checker) {
        this.checker = checker;
    }

    /**
     * 加载视频列表, 先读取本地缓存, 再视情况从网络拉取
     * @param useCache 记录到{@link FeedLoader#isUseCache()}
     * @param direction 加载方向（up或down）
     * @param params 附加到请求url上的参数
     * @param sortMode 列表的排序模式
     * @return 始终返回true
     */
    public boolean load(boolean useCache, String direction, String params, int sortMode) {
        return doLoad(useCache, direction, params, sortMode, false);
    }

    /**
     * 加载更多, 直接从网络拉取
     * @param useCache 记录到{@link FeedLoader#isUseCache()}
     * @param direction 加载方向（up或down）
     * @param params 附加到请求url上的参数
     * @param sortMode 列表的排序模式
     * @return 始终返回true
     */
    public boolean loadMore(boolean useCache, String direction, String params, int sortMode) {
        return doLoad(useCache, direction, params, sortMode, true);
    }

    /**
     * 正在加载
     * @return boolean
     */
    public boolean isLoading() {
        return loading.get();
    }

    /**
     * 已经加载完毕
     * @return boolean
     */
    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * 最近一次结果是否来自本地缓存
     * @return boolean
     */
    public boolean isFromCache() {
        return fromCache.get();
    }

    /**
     * 最近一次发起的请求是否不是加载更多
     * @return boolean
     */
    public boolean isLoadingMore() {
        return loadingMore.get();
    }

    /**
     * 重置当前已缓存的视频列表的数据
     */
    public void reset() {
        loaded.set(false);
        localVideos.clear();
        videos.clear();
        subjects.clear();
        pageInfo = null;
        pageToken = null;
    }

    /**
     * 查看本次响应是否成功
     * @return
     */
    public boolean isSuccess() {
        return errorCode == ERROR_NONE;
    }

    /**
     * 若失败, 得到失败的原因
     * @return errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 设置排序模式
     * @param sortMode 排序模式
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * 获取排序模式
     * @return sortMode 排序模式
     */
    public int getSortMode() {
        return sortMode;
    }

    /**
     * 获取最近一次加载时传入的useCache
     * @return boolean
     */
    public boolean isUseCache() {
        return useCache;
    }

    /**
     * 设置useCache
     * @param useCache true false
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 获取当前本地缓存的视频列表, 用于显示到列表中
     * @return localVideos
     */
    public List<VideoResInfo> getLocalVideos() {
        return new ArrayList<>(localVideos);
    }

    /**
     * 获取当前网络视频列表, 用于显示到列表中
     * @return videos
     */
    public List<VideoResInfo> getVideos() {
        return new ArrayList<>(videos);
    }

    /**
     * 获取当前的专题列表, 用于显示到列表中
     * @return subjects
     */
    public List<SubjectVideoResInfo> getSubjects() {
        return new ArrayList<>(subjects);
    }

    /**
     * 获取当前的页面信息
     * @return HotWordInfo
     */
    public HotWordInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * 获取最近一次网络响应解析出的token
     * @return
     */
    public String getPageToken() {
        return pageToken;
    }

    private boolean doLoad(boolean useCache, String direction, String params, int sortMode, boolean loadMore) {

        // Still returns true when the call is ignored, so callers that need to know must check
        // isLoading first.
        if (isLoading()) {
            return true;
        }

        this.sortMode = sortMode;
        // Rebuilt on every call from direction, type and params, without a page number;
        // loadNetwork adds pageNo. Two different UrlBuilder classes are used here, and the fully
        // qualified one only appends the query.
        url = com.dalvavex.video.base.url.UrlBuilder.appendQuery(UrlBuilder.getVideoListUrl(direction, type), params);
        setUseCache(useCache);

        loading.set(true);
        // load stores true here and loadMore stores false.
        loadingMore.set(!loadMore);

        if (loadMore) {
            // 需要加载更多
            loadNetwork();
        } else {
            // 先加载缓存数据
            loadLocal();
        }

        return true;
    }

    private String appendPageNo(String url) {
        // An empty URL is returned as is and does not advance the counter.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Increment, then wrap: a counter at 9999 becomes 10000, exceeds MAX_PAGE_NO and is sent
        // as 0. A negative value restored from prefs, say -3, becomes -2 and is also reset to 0.
        if (TYPE_VIDEO == this.type) {
            // 首页
            videoPageNo++;
            if (videoPageNo < 0 || videoPageNo > MAX_PAGE_NO) {
                videoPageNo = 0;
            }
            return com.dalvavex.video.base.url.UrlBuilder.appendOrReplaceParam(url, "pageNo", String.valueOf(videoPageNo));
        } else if (TYPE_PREMIERE == this.type) {
            // 首映
            premierePageNo++;
            if (premierePageNo < 0 || premierePageNo > MAX_PAGE_NO) {
                premierePageNo = 0;
            }
            return com.dalvavex.video.base.url.UrlBuilder.appendOrReplaceParam(url, "pageNo", String.valueOf(premierePageNo));
        }

        return url;
    }

    /**
     * A non-empty cache is stored in localVideos first. If a checker exists and its check passes,
     * the network is also fetched and the pass ends with that reply, so no local callback is sent;
     * otherwise the pass ends at once with the cached list. An empty or null cache goes straight
     * to the network and leaves localVideos as it was.
     */
    protected void loadLocal() {
        localLoader.load(new VideoListLoader.LoadCallback() {

            /**
             *
             * @param videos 本地加载出来的缓存
             * @param end end
             */
            @Override
            public void onResult(List<VideoResInfo> videos, boolean end) {

                // 加载到本地缓存数据
                if (videos != null && !videos.isEmpty()) {

                    localVideos.clear();
                    localVideos.addAll(videos);

                    if (checker != null && checker.check()) {
                        // 检查对比通过
                        loadNetwork();
                    } else {
                        // 检查对比失败, 直接显示本地的缓存数据
                        finish(true, true, ERROR_NONE);
                    }

                } else {
                    loadNetwork();
                }
            }
        });
    }

    protected void loadNetwork() {
        // appendPageNo runs here, so every network request, whether from load or loadMore, moves
        // the page counter forward by one.
        JsonObjectRequest request = new JsonObjectRequest(appendPageNo(url), hashCode(), new ResponseListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {

                // Items are stamped with this loader's type as timelinePos and 0 as sortIndex.
                // errno 200004 is accepted here but not by SubjectResParser.
                List<VideoResInfo> videos1 = VideoListParser.parseVideosWithIndex(response, type, 0);
                // An empty or unparsable response leaves no videos (the list then keeps what it
                // shows) but is still reported as a success; only non-empty subjects replace the old.
                videos.clear();
                if (videos1 != null) {
                    videos.addAll(videos1);
                }

                List<SubjectVideoResInfo> subjects1 = SubjectResParser.parseSubjects(response, type, 0);
                // Subjects are replaced only by a non-empty list, so a reply without them keeps
                // the previous subjects.
                if (subjects1 != null && ! subjects1.isEmpty()) {
                    subjects.clear();
                    subjects.addAll(subjects1);
                }

                HotWordInfo hotWordInfo = new HotWordInfo();
                // The reply's hot word serves as the page token; a reply that HotWordInfo fails to
                // parse sets the token to null.
                pageToken = hotWordInfo.parse(response) ? hotWordInfo.hotWord : null;
                if (!TextUtils.isEmpty(pageToken)) {
                    pageInfo = hotWordInfo;
                }

                // 刷新标志量, 加载完毕标识符, 加载完成清零
                finish(false, true, ERROR_NONE);
            }

            @Override
            public void onError(HttpError error) {
                // A null error is reported with the code -500000.
                finish(false, false, error != null ? error.getCode() : -500000);
            }
        });

        request.setShouldCache(true);
        HttpClient2.send(request, true);

        // Saved right after sending, not after the reply, so a failed request still uses up its
        // page number.
        syncVideoPageNo(true);
        syncPremierePageNo(true);
    }

    protected void finish(boolean fromLocal, boolean success, int errorCode) {
        // A second completion for the same pass finds loading already false and is dropped, so
        // each pass reports once.
        if (!loading.get()) {
            return;
        }
        fromCache.set(fromLocal);
        loaded.set(true);
        loading.set(false);
        // A success records ERROR_NONE, whatever code was passed in.
        this.errorCode = success ? ERROR_NONE : errorCode;
        notifyCallback(fromLocal, success);
    }

    public void notifyCallback(final boolean fromLocal, final boolean success) {
        // The listener field is read when the task runs on TaskExecutor, not when finish is
        // called.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (listener == null) {
                    return;
                }

                // fromLocal is checked first, so a cached result reaches onLocalLoaded and not
                // onLoaded.
                if (fromLocal) {
                    listener.onLocalLoaded();
                } else if (success) {
                    listener.onLoaded();
                } else {
                    listener.onError(errorCode);
                }
            }
        });
    }

}

/*
 * Keeps the search history as one colon-joined string in a preference file, newest first and
 * capped at five entries, with the value "default" marking no history. Each read and write goes
 * through EditorUtils and parses or rebuilds that string. The class also sends the suggestion
 * request and passes the JSON reply to a SearchRemindListener, tagged with the input that produced
 * it. It builds a scrollable, copyable dialog of build, device, preference and log details. All
 * members are static, so the only state is the stored preference value.
 */
package com.dalvavex.video.search.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.dalvavex.log.DebugLog;
import com.dalvavex.config.AppPrefs;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.AppConfig;
import com.dalvavex.utils.ClipboardUtils;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.EditorUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.base.url.UrlBuilder;
import com.dalvavex.video.search.remind.SearchRemindListener;
import com.qihoo.livecloud.tools.Stats;
import com.zensato.ui.CommonDialog.CommonDialogBuilder;
import com.zensato.ui.CommonDialog.OnButtonClickListener;
import com.zensato.ui.CommonDialog.CommonDialogMargins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHelper {

    private static final String TAG = "SearchHelper";

    private static final String HISTORY_FILE = "search_history";

    //key
    private  static final String HISTORY_KEY = "historyKey";

    //默认值
    private static final String DEFAULT_VALUE = "default";

    //分割
    private static final String SEPARATOR = ":";

    //可以存储搜索个数
    private static final int MAX_HISTORY_SIZE = 5;

    /**
     * 取出搜索历史记录
     */
    public static List<String> getSearchHistory(){

        // DEFAULT_VALUE is passed as the fallback and is also what clearSearchHistory writes, so a
        // never-written key and a cleared history both come back as the marker and give null here.
        String history = (String)EditorUtils.getValue(HISTORY_FILE,AppContextHolder.getContext(),
                HISTORY_KEY,DEFAULT_VALUE);
        Logger2.debug(TAG,"getSearchHistory: data:" + history);

        if (DEFAULT_VALUE.equals(history)){
            return null;
        }

        if (history!=null){
            // Splitting "b:a" gives [b, a]; Arrays.asList returns a fixed-size list backed by that
            // array, so callers cannot add or remove items.
            String[] itemHistory = history.split(SEPARATOR);
            return Arrays.asList(itemHistory);
        }

        return null;
    }


    /**
     * 搜索历史个数
     */
    public static int getHistoryCount(){
        // Counts by reading and splitting the stored string on every call; no history gives 0.
        List<String> historyList = getSearchHistory();
        if (historyList == null){
            return 0;
        }

        return historyList.size();
    }



    /**
     * Moves a keyword to the front. Any existing copy is removed first so the keyword appears
     * once, then the list is cut to MAX_HISTORY_SIZE and written back.
     */
    public static void addSearchHistory(String keywords){
        Logger2.debug(TAG, "addSearchHistory input:" + keywords);

        if (TextUtils.isEmpty(keywords)) {
            return;
        }

        String history = (String)EditorUtils.getValue(HISTORY_FILE,AppContextHolder.getContext(),
                HISTORY_KEY,DEFAULT_VALUE);

        Logger2.debug(TAG, "addSearchHistory: data:" + history);
        // The first keyword is stored as the whole value, with no separator.
        if (TextUtils.isEmpty(history) || DEFAULT_VALUE.equals(history)) {
            Logger2.debug(TAG, "addSearchHistory: data is null or default value");
            EditorUtils.putValue(HISTORY_FILE,AppContextHolder.getContext(),HISTORY_KEY,keywords);
            return;
        }

        // Copied into an ArrayList because the list from Arrays.asList cannot change size.
        List<String> list = new ArrayList<String>(Arrays.asList(history.split(SEPARATOR)));
        if (list == null) {
            //list 为空
            list = new ArrayList<String>();
        }

        //包含就删除
        if (list.contains(keywords)){
            // remove(Object) drops the first equal entry; with "a:b:c:d:e" stored, adding "c"
            // gives [c, a, b, d, e].
            list.remove(keywords);
        }

        list.add(0, keywords);

        // 当搜索历史记录多于5条时，删除最早的搜索历史
        if (list.size() > MAX_HISTORY_SIZE) {
            // Adding "f" to "a:b:c:d:e" gives six items, and subList(5, 6) is [e]. The view is
            // copied before removeAll because changing the backing list invalidates it, which
            // leaves "f:a:b:c:d".
            List<String> remove = list.subList(MAX_HISTORY_SIZE, list.size());
            if (remove != null && remove.size() > 0) {
                List<String> remove2 = new ArrayList<String>();
                remove2.addAll(remove);
                list.removeAll(remove2);
            }
        }

        if (list.size() == 0)
        {
            Logger2.debug(TAG, "addSearchHistory: after op size is 0");
            EditorUtils.putValue(HISTORY_FILE,AppContextHolder.getContext(),HISTORY_KEY,DEFAULT_VALUE);
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Joined with SEPARATOR; getSearchHistory splits on the same character, so a colon inside
        // a keyword reads back as separate entries.
        for (String str : list) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(str);
        }

        Logger2.debug(TAG, "addSearchHistory: new data:" + sb.toString());

        EditorUtils.putValue(HISTORY_FILE,AppContextHolder.getContext(),HISTORY_KEY,sb.toString());
    }

    /**
     * Removes one keyword and rewrites the string: deleting "a" from "a:b" stores "b", and
     * deleting the only entry stores the empty marker.
     */
    public static void deleteSearchHistory(String keywords) {

        Logger2.debug(TAG,"deleteOneSearchHistory data:" + keywords);
        if (TextUtils.isEmpty(keywords)) {
            return;
        }

        String history = (String)EditorUtils.getValue(HISTORY_FILE,AppContextHolder.getContext(),
                HISTORY_KEY,DEFAULT_VALUE);

        Logger2.debug(TAG, "deleteOneSearchHistory: data:" + history);

        // With nothing stored there is nothing to delete, so no write happens.
        if (TextUtils.isEmpty(history) || DEFAULT_VALUE.equals(history)) {
            Logger2.debug(TAG, "deleteOneSearchHistory: data is null or default value");
            return;
        }

        List<String> list = new ArrayList<String>(Arrays.asList(history.split(SEPARATOR)));
        if (list == null) {
            //list 为空
            list = new ArrayList<String>();
        }

        //包含就删除
        if (list.contains(keywords)){
            list.remove(keywords);
        }

        // 当搜索历史记录多于5条时，删除最早的搜索历史
        if (list.size() > MAX_HISTORY_SIZE) {
            List<String> remove = list.subList(MAX_HISTORY_SIZE, list.size());
            if (remove != null && remove.size() > 0) {
                List<String> remove2 = new ArrayList<String>();
                remove2.addAll(remove);
                list.removeAll(remove2);
            }
        }

        if (list.size() == 0)
        {
            Logger2.debug(TAG, "deleteOneSearchHistory: after op size is 0");
            EditorUtils.putValue(HISTORY_FILE,AppContextHolder.getContext(),HISTORY_KEY,DEFAULT_VALUE);
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(str);
        }

        Logger2.debug(TAG, "deleteOneSearchHistory: new data:" + sb.toString());

        EditorUtils.putValue(HISTORY_FILE,AppContextHolder.getContext(),HISTORY_KEY,sb.toString());
    }

    /**
     * 清除搜索历史记录
     */
    public static void clearSearchHistory(){
        // Writing the marker, rather than removing the key, makes getSearchHistory return null and
        // getHistoryCount return 0.
        EditorUtils.putValue(HISTORY_FILE,AppContextHolder.getContext(),HISTORY_KEY,DEFAULT_VALUE);
    }

    /**
     * 异步获取搜索建议
     * @param context 上下文
     * @param currentKeyword 用户的提交的搜索词
     * @param input 用户正在输入的词
     * @param listener 获取到建议时，执行
     */
    public static void loadRemindSuggestions(Context context, String currentKeyword,
                                             String input, final SearchRemindListener listener) {

        // The captured input travels back with every callback, so the caller can tell which text a
        // reply belongs to.
        final String remindKey = input;

        // currentKeyword, the last submitted search, is passed to the URL builder alongside the
        // text being typed.
        String url = UrlBuilder.buildSuggestUrl(currentKeyword, input);

        Logger2.debug(TAG, "startReminid, url:" + url);
        HttpClient2.send(new JsonObjectRequest(url, context, new ResponseListener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response != null) {
                        // Only errno 0 reaches onSuccess, with the data array, or null when that
                        // key is absent; a non-zero errno calls neither callback.
                        int errno = response.optInt("errno");
                        if (errno == 0) {
                            JSONArray array = response.optJSONArray("data");
                            listener.onSuccess(remindKey, array);
                        }
                    } else {
                        // A null body is reported as an error with no HttpError.
                        listener.onError(remindKey, null);
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown inside listener.onSuccess, is logged and
                    // reported through onError with a null error.
                    Logger2.error(TAG, e.toString());
                    listener.onError(remindKey, null);
                }
            }

            @Override
            public void onError(HttpError error) {
                // Network failures pass their HttpError through unchanged.
                Logger2.debug(TAG, error.getMessage());
                listener.onError(remindKey, error);
            }
        }));
    }

    // 弹出通道、版本信息的Dialog
    public static void showBuildInfo(Context context) {

        // A null context shows nothing.
        if (null == context) {
            return;
        }

        StringBuilder info = new StringBuilder();

            // Each later line starts with a newline, so the text reads one "label: value" pair per
            // line.
            info.append("BuildId: ").append(AppConfig.getBuildId(AppContextHolder.getContext()));

            boolean enable = Logger2.isLogEnabled();
            info.append("\nLogEnable: ").append(enable);

            info.append("\nm: ").append(DeviceInfo.getHashedImei(AppContextHolder.getContext()));

            info.append("\nm2: ").append(DeviceInfo.getImei2(AppContextHolder.getContext()));

            info.append("\nCloudplayer version: ").append(Stats.getVersion());

            // Both counters read as 0 when the preference is absent, from the defaults passed
            // here.
            long time = AppPrefs.getLong("app_globel_config_file",
                    "entry_activity_time", 0L);
            info.append("\npull_first_entry_main_time: ").append(time);

            int count = AppPrefs.getInt("app_globel_config_file",
                    "entry_activity_count", 0);
            info.append("\npull_start_main_count: ").append(count);

        String channel = DeviceInfo.getChannelId(context);
        info.append("\nCHANNEL: ").append(channel);

        // Debug log lines are appended last, numbered from 1.
        appendLogs(info);

        final String msg = info.toString();
        final TextView show_content = createInfoView(context, msg);
        // createInfoView returns null only for empty text, and this text always holds at least the
        // BuildId line.
        if (show_content == null) {
            return;
        }
        CommonDialogBuilder dialog = new CommonDialogBuilder(context);

        dialog.setCustomViewWithMargins(show_content, createDialogMargins())
                .setNegativeText(AppContextHolder.getContext().getString(R.string.close)).setButtonListener(new OnButtonClickListener() {

            // The close button adds no action of its own.
            @Override
            public void onNegativeClick(DialogInterface dialog) {
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                // The copy button puts the full text on the clipboard and shows a toast once the
                // copy callback fires.
                ClipboardUtils.copy(AppContextHolder.getContext(), msg, new ClipboardUtils.CopyListener() {

                    @Override
                    public void onCopied() {
                        ToastUtil.show(AppContextHolder.getContext(),
                                AppContextHolder.getContext().getString(R.string.share_copy_success),
                                1);
                    }
                });
            }
        }).setPositiveText(AppContextHolder.getContext().getString(R.string.copy))
                .create().show();
    }

    private static TextView createInfoView(Context context, String msg) {
        // Empty text yields no view, and showBuildInfo then returns without a dialog.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        TextView show_content = new TextView(context);
        show_content.setText(msg);
        // Height is capped at 200dp; longer text scrolls inside the view through
        // ScrollingMovementMethod.
        show_content.setMaxHeight(DensityUtil.dpToPx(200f));
        show_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        show_content.setTextColor(Color.parseColor("#8d8d8d"));
        return show_content;
    }

    private static CommonDialogMargins createDialogMargins() {
        int topMargin;
        int rightMargin;
        int leftMargin;

        // CommonDialogMargins in pixels: left and right are 25dp, top is 21dp and bottom is 0.
        topMargin = DensityUtil.dpToPx(21f);
        rightMargin = DensityUtil.dpToPx(25f);
        leftMargin = rightMargin;
        return new CommonDialogMargins(leftMargin, topMargin, rightMargin, 0);
    }


    /**
     * Null entries are skipped without using a number: logs [x, null, y] append "log1:x" and
     * "log2:y".
     */
    private static void appendLogs(StringBuilder info) {
        int index = 0;
        for (String log : DebugLog.getLogs()) {
            if (log == null) {
                continue;
            }
            info.append("\nlog")
                    .append(++index)
                    .append(":")
                    .append(log);
        }
    }
}

/*
 * Runs the search screen: a text box drives four panels (interest, history, suggestions, results),
 * and showLayout keeps only one of them visible. Each edit of the text asks SearchHelper for
 * suggestions asynchronously. A reply is dropped unless it still matches the box's text and
 * differs from the keyword just searched. The search button, the search or Enter key, a history
 * item and a suggestion all go through performSearch. It records history and hands the keyword to
 * a single reused SearchResultFragment, while StatReporter receives events along the way.
 */
package com.dalvavex.video.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.EditorUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragmentActivity;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.search.helper.SearchHelper;
import com.dalvavex.video.search.history.SearchHistoryAdapter;
import com.dalvavex.video.search.history.SearchHistoryItem;
import com.dalvavex.video.search.history.SearchHistoryLayout;
import com.dalvavex.video.search.remind.SearchRemindAdapter;
import com.dalvavex.video.search.remind.SearchRemindLayout;
import com.dalvavex.video.search.remind.SearchRemindListener;
import com.dalvavex.video.search.result.SearchResultFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索页
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener,
        SearchHistoryLayout.HistoryDataListener, SearchHistoryAdapter.HistoryItemClickListener,
        SearchRemindAdapter.RemindItemClickListener {

    private static final String TAG = "SearchActivity";

    /**
     * 搜索建议最多取用的个数
     */
    private static final int MAX_REMIND_COUNT = 10;

    private Context context;

    private EditText searchEdit;

    private ImageView clearButton;

    private TextView searchButton;

    private LinearLayout interestedLayout;

    private SearchHistoryLayout historyLayout;

    private SearchRemindLayout remindLayout;

    private FrameLayout contentLayout;

    /**
     * 搜索结果显示的Fragment
     */
    private  SearchResultFragment resultFragment;

    /**
     * The last submitted keyword; performSearch sets it and each later user edit resets it to
     * empty. It goes into the suggestion request and lets showSuggestions ignore replies for the
     * submitted term.
     */
    private String currentKeyword;

    @Override
    protected boolean shouldSkipStat() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "DC_search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        context = this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left_back) {
            //返回键
            String from = contentLayout.getVisibility() == View.VISIBLE ? "search_result" : "search";
            // from records which panel was open on leaving: search_result when results were
            // visible, otherwise search.
            StatReporter.reportEvent(AppContextHolder.getContext(),"scream_search","back",from);
            finish();

        } else if (id == R.id.search_clear) {
            //清理输入的文字
            clearInput();

        } else if (id == R.id.search) {
            // Whitespace-only input trims to empty, so the button then does nothing, while the key
            // listener shows a toast for the same case.
            String keyword = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                performSearch(keyword);

                StatReporter.reportEvent(AppContextHolder.getContext(),"scream_search","search","keywords",keyword);
            }
        }
    }

    /**
     * 点击联想词
     *
     * @param keyword 关键词
     */
    @Override
    public void onRemindItemClick(String keyword) {
        if (remindLayout != null) {
            remindLayout.setVisibility(View.GONE);
        }
        performSearch(keyword);
        StatReporter.reportEvent(AppContextHolder.getContext(),"scream_search","click_sug_word",null,keyword);
    }

    /**
     * 历史列表项的点击事件，用来开始搜索
     *
     * @param historyItem 历史
     */
    @Override
    public void onItemClick(SearchHistoryItem historyItem) {
        performSearch(historyItem.text);
    }

    /**
     * 加载历史完毕
     */
    @Override
    public void onHistoryLoaded(List<SearchHistoryItem> list) {
        // The history panel is reshown here only when the loaded list is null; a non-null list
        // leaves the current panel as it is.
        if (list == null)
            showHistory();
    }

    /**
     * Handles both the search key and Enter. It consumes both the down and the up event of those
     * keys but acts only on ACTION_DOWN, so one press starts one search.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        StatReporter.reportEvent(AppContextHolder.getContext(),"scream_search","search","empty");
                        ToastUtil.showShort(context, getString(R.string.search_input_keyword));
                    } else {
                        performSearch(keyword);
                        StatReporter.reportEvent(AppContextHolder.getContext(),"scream_search","search","keywords",keyword);
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Every way of searching ends here: it hides the keyboard and saves the keyword to history. It
     * then puts the keyword in the box with the cursor at the end, starts the fragment search and
     * shows the results panel.
     */
    private void performSearch(String keyword) {
        EditorUtils.hideKeyboard(this, searchEdit);

        SearchHelper.addSearchHistory(keyword);
        // setText fires the TextWatcher synchronously, which starts a suggestion request and
        // resets currentKeyword to empty. Assigning currentKeyword on the next line, after that,
        // lets showSuggestions drop the reply for this same keyword so suggestions do not cover
        // the results.
        searchEdit.setText(keyword);
        currentKeyword = keyword;
        // Places the cursor after the last character, for example offset 5 for "hello"; an empty
        // keyword gives offset 0.
        Selection.setSelection(searchEdit.getText(), TextUtils.isEmpty(keyword) ? 0 : keyword.length());

        resultFragment.search(keyword);
        showLayout(contentLayout);
    }

    private void initViews() {
        setContentView(R.layout.activity_search);

        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        findViewById(R.id.title_bar_left_back).setOnClickListener(this);

        searchEdit = findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnKeyListener(keyListener);


        interestedLayout = findViewById(R.id.search_interested);
        historyLayout = findViewById(R.id.search_history_layout);
        remindLayout = findViewById(R.id.search_remind_layout);
        contentLayout = findViewById(R.id.common_content_layout);


        historyLayout.setHistoryItemClickListener(this);
        historyLayout.setHistoryDataListener(this);
        remindLayout.setRemindItemClickListener(this);

        // The results fragment is added once into the content layout and reused for every search;
        // after a restore the restored one is reused.
        Object restored = getSupportFragmentManager().findFragmentById(R.id.common_content_layout);
        if (restored instanceof SearchResultFragment) {
            resultFragment = (SearchResultFragment) restored;
        } else {
            resultFragment = new SearchResultFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.common_content_layout, resultFragment).commit();
        }


        // Starts on history or, when none is saved, the interest panel; the keyboard is requested
        // 200 ms later from a runnable posted to the edit box.
        showHistory();
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorUtils.showKeyboard(searchEdit.getContext(), searchEdit);
            }
        }, 200);
    }

    private void clearInput() {
        // Clearing fires afterTextChanged with empty text, which already hides this button, dims
        // the search button and shows history.
        searchEdit.setText("");
        EditorUtils.showKeyboard(this, searchEdit);
        clearButton.setVisibility(View.INVISIBLE);
    }


    private void showHistory() {
        // Reads the stored history on every call, so a keyword just added by performSearch counts
        // at once.
        if (SearchHelper.getHistoryCount() > 0) {
            historyLayout.refreshHistory();
            showLayout(historyLayout);
        } else {
            showLayout(interestedLayout);
        }

    }

    private void hideAllLayouts() {
        interestedLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        remindLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * showLayout(null) leaves all four panels hidden.
     */
    private void showLayout(View layout) {
        hideAllLayouts();
        if (layout != null)
            layout.setVisibility(View.VISIBLE);
    }

    private void showSuggestions(String input, JSONArray suggestionArray) {
        // Reply for the keyword just submitted: after tapping "abc", the request fired by setText
        // returns for "abc" while currentKeyword is "abc", so it is ignored and the results stay
        // shown.
        if (!TextUtils.isEmpty(currentKeyword) && TextUtils.equals(input, currentKeyword)) {
            return;
        }

        String currInput = getInputText();
        // Stale reply: typing "ab" then "abc" sends two requests, and if the "ab" reply arrives
        // last the box holds "abc", so that reply is discarded; an empty box discards every reply.
        if (TextUtils.isEmpty(currInput) || !TextUtils.equals(currInput, input))
            return;

        // No suggestions falls back to the history panel, or to the interest panel when history is
        // empty.
        if (suggestionArray == null || suggestionArray.length() <= 0) {

            remindLayout.clearReminds();
            showHistory();
        } else {
            List<String> suggestions = new ArrayList<>();
            // Takes at most MAX_REMIND_COUNT entries: a 15-item array yields 10, and a 3-item
            // array yields 3.
            int limit = suggestionArray.length() > MAX_REMIND_COUNT ? MAX_REMIND_COUNT : suggestionArray.length();

            for (int i = 0; i < limit; i++) {
                try {
                    suggestions.add(suggestionArray.optString(i));
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage());
                }
            }
            remindLayout.showReminds(input, suggestions);
            showLayout(remindLayout);

            StatReporter.reportEvent(AppContextHolder.getContext(),"scream_search","show_sug",null,input);
        }
    }

    private void handleRemindError(String keyword, HttpError error) {
        String currentInput = getInputText();
        // Uses the same staleness rule as showSuggestions: only an error for the text still in the
        // box changes the panel.
        if (TextUtils.isEmpty(currentInput) || !TextUtils.equals(keyword, currentInput)) {

            return;
        }

        remindLayout.clearReminds();
        showHistory();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so spaces alone count as empty.
            String keyword = s != null ? s.toString().trim() : "";

            if (TextUtils.isEmpty(keyword)) {
                clearButton.setVisibility(View.INVISIBLE);
                searchButton.setTextColor(getResources().getColor(R.color.white_50));
                showHistory();
                remindLayout.clearReminds();
            } else {
                // Exactly this text opens the build information dialog instead of requesting
                // suggestions, and it leaves currentKeyword unchanged.
                if (keyword.equals("#123456")){
                    SearchHelper.showBuildInfo(SearchActivity.this);
                }else {
                    searchButton.setTextColor(getResources().getColor(R.color.white));
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    // currentKeyword here is still the last submitted keyword, or empty after an
                    // earlier edit, so it is sent before being reset below.
                    SearchHelper.loadRemindSuggestions(context, currentKeyword, keyword, new SearchRemindListener() {

                        @Override
                        public void onSuccess(String input, JSONArray suggestionArray) {
                            showSuggestions(input, suggestionArray);
                        }

                        @Override
                        public void onError(String input, HttpError error) {
                            handleRemindError(input, error);
                        }
                    });

                    // Any edit after a search clears currentKeyword, so showSuggestions no longer
                    // filters out a later reply that matches an old search.
                    currentKeyword = "";
                }
            }
        }
    };

    /**
     * The trimmed current text of the box, used by both staleness checks.
     */
    private String getInputText() {
        return searchEdit.getText().toString().trim();
    }

}

/*
 * Opens SearchActivity through the Intent VideoNavigator builds and checks the page through its
 * views while AppServerSupport answers its requests. The tests cover suggestions while typing,
 * paged results, the history shown when the box is emptied, a failed suggestion call and a word
 * with no results. They also cover a word with an ampersand and the build-info dialog that typed
 * text brings up. setUp clears SearchHelper's history before building the page, so each test
 * starts from no history. Tests call AppServerSupport.start() again to get the object whose
 * failNext and requests they use.
 */
package com.dalvavex.video.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.R;
import com.dalvavex.video.device.EntryStats;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.search.helper.SearchHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The search page, opened as the app opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        AppServerSupport.start();
        // The history is cleared before the page is built, so the page opens with no stored words.
        SearchHelper.clearSearchHistory();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoNavigator.openSearch(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListView results() {
        // The results list has no id of its own here, so it is taken as the first ListView inside
        // common_content_layout.
        return AppServerSupport.firstView(view(R.id.common_content_layout), ListView.class);
    }

    @Test
    public void suggestsSearchesPagesAndKeepsTheHistory() throws Exception {
        // With an empty box and no history, the page opens on the search_interested block.
        assertEquals(View.VISIBLE, view(R.id.search_interested).getVisibility());
        final EditText edit = (EditText) view(R.id.search_edit);
        edit.setText("游戏");
        final ListView reminds = (ListView) view(R.id.search_remind_layout);
        // Setting the text starts the suggestion request; await polls until the suggestion list
        // becomes visible.
        AppServerSupport.await("suggestions", () -> reminds.getVisibility() == View.VISIBLE);
        assertEquals(3, reminds.getAdapter().getCount());
        assertEquals("游戏手柄评测", reminds.getAdapter().getItem(0));

        view(R.id.search).performClick();
        AppServerSupport.await("first page", () -> results().getAdapter().getCount() >= 10);
        assertEquals(View.VISIBLE, view(R.id.common_content_layout).getVisibility());
        // Selecting the last row scrolls the list to its end, which asks for the next page; the
        // check below expects 11 result rows plus the header and footer rows.
        results().setSelection(results().getAdapter().getCount() - 1);
        AppServerSupport.await("second page", () -> results().getAdapter().getCount() == 11 + results().getHeaderViewsCount()
                + results().getFooterViewsCount());
        // One search stores exactly one word in the history.
        assertEquals(Arrays.asList("游戏"), SearchHelper.getSearchHistory());

        // emptied, the box shows the history: its word searches again, its last row clears it
        view(R.id.search_clear).performClick();
        ListView history = (ListView) view(R.id.search_history_listview);
        assertEquals(View.VISIBLE, view(R.id.search_history_layout).getVisibility());
        // One stored word gives two rows: the word itself and the row after it.
        assertEquals(2, history.getAdapter().getCount());
        // getView builds the row and performClick fires that row's own listener, so the click
        // reaches the row without going through the ListView.
        history.getAdapter().getView(0, null, history).performClick();
        assertEquals("游戏", edit.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.common_content_layout).getVisibility());

        view(R.id.search_clear).performClick();
        history.getAdapter().getView(1, null, history).performClick();
        // Once cleared, the history reads as null rather than as an empty list.
        assertNull(SearchHelper.getSearchHistory());
        assertEquals(View.VISIBLE, view(R.id.search_interested).getVisibility());
    }

    @Test
    public void aFailedSuggestionShowsTheHistoryAndAWordWithoutVideosShowsNoResults() throws Exception {
        SearchHelper.addSearchHistory("吉他");
        // failNext(1, path) fails the next suggestion request. With one stored word, the page
        // should fall back to a history of two rows.
        AppServerSupport.start().failNext(1, "/k2/api/app/suggest");
        ((EditText) view(R.id.search_edit)).setText("猫");
        AppServerSupport.await("history", () -> view(R.id.search_history_layout).getVisibility() == View.VISIBLE
                && ((ListView) view(R.id.search_history_listview)).getAdapter().getCount() == 2);
        // After the failed call, the suggestion list stays hidden.
        assertEquals(View.GONE, view(R.id.search_remind_layout).getVisibility());

        ((EditText) view(R.id.search_edit)).setText("火星");
        view(R.id.search).performClick();
        AppServerSupport.await("no results", () -> view(R.id.common_no_content) != null
                && view(R.id.common_no_content).getVisibility() == View.VISIBLE);
        // Rows minus header and footer rows must be zero, so the list holds no result rows.
        assertEquals(0, results().getAdapter().getCount() - results().getHeaderViewsCount() - results().getFooterViewsCount());
    }

    @Test
    public void aWordWithAnAmpersandReachesTheServerWhole() throws Exception {
        ((EditText) view(R.id.search_edit)).setText("猫&狗");
        view(R.id.search).performClick();
        // Both the suggestion and the search request must carry the whole word. An unescaped &
        // would split the query, and the parameter would read only the part before it.
        AppServerSupport.await("sent whole", () -> "猫&狗".equals(lastQuery("/k2/api/app/suggest", "query"))
                && "猫&狗".equals(lastQuery("/api/sdk/video/search", "title")));
    }

    /**
     * Each recorded request holds its URL after the first space. Every request on the given path
     * overwrites value, so the result comes from the last one, or is null when none match.
     */
    private static String lastQuery(String path, String name) throws Exception {
        String value = null;
        for (String request : AppServerSupport.start().requests()) {
            Uri url = Uri.parse(request.substring(request.indexOf(' ') + 1));
            if (path.equals(url.getPath())) {
                value = url.getQueryParameter(name);
            }
        }
        return value;
    }

    private String buildInfo() {
        ((EditText) view(R.id.search_edit)).setText("#123456");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return AppServerSupport.firstView(dialog.findViewById(R.id.custom_dialog_content), TextView.class).getText().toString();
    }

    private static String line(String info, String name) {
        // The pattern takes the digits after "name: ", so a line such as "pull_start_main_count:
        // 3" yields "3"; if the name is missing, the assertion fails and shows the whole text.
        Matcher matcher = Pattern.compile(name + ": (\\d+)").matcher(info);
        assertTrue(info, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void buildInfoCountsTheStartsFromTheFirst() {
        // After one recorded entry, the first-start time must be a past instant and the start
        // count must be above zero.
        EntryStats.recordEntry();
        String info = buildInfo();
        long firstStart = Long.parseLong(line(info, "pull_first_entry_main_time"));
        assertTrue(info, firstStart > 0 && firstStart <= System.currentTimeMillis());
        int starts = Integer.parseInt(line(info, "pull_start_main_count"));
        assertTrue(info, starts > 0);

        // A second entry raises the count by exactly one and leaves the first-start time
        // unchanged.
        EntryStats.recordEntry();
        info = buildInfo();
        assertEquals(starts + 1, Integer.parseInt(line(info, "pull_start_main_count")));
        assertEquals(firstStart, Long.parseLong(line(info, "pull_first_entry_main_time")));
    }
}

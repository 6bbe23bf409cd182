/*
 * Checks SearchHelper's history rules on the application context. The newest word comes first, a
 * repeated word moves to the front instead of being stored twice, and at most five words are kept.
 * Deleting every word leaves a null history and a count of zero. setUp clears the history, so each
 * test starts from none.
 */
package com.dalvavex.video.search.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvavex.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules of the search history the search page keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHelperTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        SearchHelper.clearSearchHistory();
    }

    @Test
    public void keepsTheNewestFiveOnceEachFromTheFirstWordAndForgetsDeletedOnes() {
        SearchHelper.addSearchHistory("猫");
        assertEquals(Arrays.asList("猫"), SearchHelper.getSearchHistory());
        SearchHelper.addSearchHistory("吉他");
        SearchHelper.addSearchHistory("赛车");
        SearchHelper.addSearchHistory("猫");
        // Adding 猫 again moves it to the front, so three words remain, not four.
        assertEquals(Arrays.asList("猫", "赛车", "吉他"), SearchHelper.getSearchHistory());
        for (String word : new String[]{"游戏", "钢琴", "仓鼠"}) {
            SearchHelper.addSearchHistory(word);
        }
        // Three more words make six distinct ones; the oldest, 吉他, drops out and five remain,
        // newest first.
        assertEquals(Arrays.asList("仓鼠", "钢琴", "游戏", "猫", "赛车"), SearchHelper.getSearchHistory());

        for (String word : new String[]{"钢琴", "游戏", "猫", "赛车"}) {
            SearchHelper.deleteSearchHistory(word);
        }
        assertEquals(Arrays.asList("仓鼠"), SearchHelper.getSearchHistory());
        SearchHelper.deleteSearchHistory("仓鼠");
        // With no words left, the history is null rather than an empty list, and the count is
        // zero.
        assertNull(SearchHelper.getSearchHistory());
        assertEquals(0, SearchHelper.getHistoryCount());
    }
}

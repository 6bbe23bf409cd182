/*
 * Checks that SharedPrefs writes and reads boolean, string, int and long values, that the values
 * land in the preference file hotrizon_sharepref under their plain key names, and that both remove
 * and removeSetting delete a key so its default comes back.
 */
package com.dalvavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Before
    public void setUp() {
        // SharedPrefs reads the context from AppContextHolder, so it is set before any call.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesAreWrittenAndReadBack() {
        SharedPrefs.putBoolean(SharedPrefs.FIRST_INSTALL, true);
        SharedPrefs.putString(SharedPrefs.INVITATION_CODE, "abc");
        SharedPrefs.putInt(SharedPrefs.KEY_PULL_PUSH_SHOW_COUNT, 3);
        // The value is larger than an int can hold, so only a long round trip returns it whole.
        SharedPrefs.putLong(SharedPrefs.HOME_FRESH_PULL_TIME, 1700000000123L);

        assertTrue(SharedPrefs.getBoolean(SharedPrefs.FIRST_INSTALL, false));
        assertEquals("abc", SharedPrefs.getString(SharedPrefs.INVITATION_CODE, ""));
        assertEquals(3, SharedPrefs.getInt(SharedPrefs.KEY_PULL_PUSH_SHOW_COUNT, 0));
        assertEquals(1700000000123L, SharedPrefs.getLong(SharedPrefs.HOME_FRESH_PULL_TIME, 0L));
        // the file the app has always used
        assertEquals("abc", RuntimeEnvironment.getApplication()
                .getSharedPreferences("hotrizon_sharepref", 0).getString("invitation_code", null));

        SharedPrefs.remove(SharedPrefs.FIRST_INSTALL);
        assertFalse(SharedPrefs.getBoolean(SharedPrefs.FIRST_INSTALL, false));
        SharedPrefs.removeSetting(SharedPrefs.INVITATION_CODE);
        // After removal the default passed in is returned.
        assertEquals("none", SharedPrefs.getString(SharedPrefs.INVITATION_CODE, "none"));
    }
}

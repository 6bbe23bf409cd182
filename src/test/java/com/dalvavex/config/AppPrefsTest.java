/*
 * Checks with Robolectric that AppPrefs stores ints, longs, booleans and strings under a named
 * preferences file and reports a key as present once it is written. It also checks that one file's
 * values stay apart from another's.
 */
package com.dalvavex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavex.utils.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void valuesAreWrittenAndReadBackPerFile() {
        // The holder gets the Robolectric application before any AppPrefs call runs.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        String file = AppPrefs.PREFS_FILE_NAME;
        // Checked before any write, so hasKey is shown to be false for a key that was never
        // stored.
        assertFalse(AppPrefs.hasKey(file, "never_written"));

        AppPrefs.putInt(file, AppPrefs.KEY_ENTRY_ACTIVITY_COUNT, 4);
        AppPrefs.putLong(file, AppPrefs.KEY_ENTRY_ACTIVITY_TIME, 123L);
        // These two go to a second file, so the last assertion can show that the files don't share
        // values.
        AppPrefs.putBoolean("cloud_config_file", "danmu_switcher", true);
        AppPrefs.putString("cloud_config_file", "played_percent", "0.5");

        assertTrue(AppPrefs.hasKey(file, AppPrefs.KEY_ENTRY_ACTIVITY_COUNT));
        // Each read passes a default that differs from the value written (0 vs 4, 0L vs 123L,
        // false vs true, "" vs "0.5"), so a missing value would fail.
        assertEquals(4, AppPrefs.getInt(file, AppPrefs.KEY_ENTRY_ACTIVITY_COUNT, 0));
        assertEquals(123L, AppPrefs.getLong(file, AppPrefs.KEY_ENTRY_ACTIVITY_TIME, 0L));
        assertTrue(AppPrefs.getBoolean("cloud_config_file", "danmu_switcher", false));
        assertEquals("0.5", AppPrefs.getString("cloud_config_file", "played_percent", ""));
        // another file doesn't see them
        assertEquals(0, AppPrefs.getInt("cloud_config_file", AppPrefs.KEY_ENTRY_ACTIVITY_COUNT, 0));
    }
}

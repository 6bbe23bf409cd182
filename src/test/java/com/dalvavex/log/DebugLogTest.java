/*
 * Checks that DebugLog keeps only its three newest entries, each formatted as a timestamp, the
 * bracketed tag and the message.
 */
package com.dalvavex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void keepsTheLastThreeEntries() {
        for (int i = 1; i <= 4; i++) {
            DebugLog.log("geturl", "onFailure vid:" + i);
        }
        // The empty entry must not be kept: the assertions below expect vid:2 first and vid:4
        // last, and accepting it would push vid:2 out.
        DebugLog.log("", "");

        List<String> logs = DebugLog.getLogs();
        assertEquals(3, logs.size());
        // The entry itself is the failure message, so a mismatch shows what was actually logged.
        assertTrue(logs.get(0), logs.get(0).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} \\[geturl\\]: onFailure vid:2"));
        assertTrue(logs.get(2).endsWith("[geturl]: onFailure vid:4"));
    }
}

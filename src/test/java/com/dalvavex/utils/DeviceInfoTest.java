/*
 * Checks device and app information read through AppConfig and DeviceInfo on the test application:
 * config values from the conf asset, the channel id, and two device identifiers. The second
 * identifier is also written to preferences and read back unchanged.
 */
package com.dalvavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceAndAppInfo() {
        Context context = RuntimeEnvironment.getApplication();
        // DeviceInfo and EditorUtils reach preferences through the context held here.
        AppContextHolder.setContext(context);

        // the conf asset
        assertEquals("1", AppConfig.getBuildId(context));
        assertFalse(AppConfig.isDebug(context));
        assertFalse(AppConfig.isTestServer(context));
        // no channel in the APK: the conf cid
        assertEquals("10001", AppConfig.getChannel(context));
        assertEquals("10001", DeviceInfo.getChannelId(context));
        // The conf channel 10001 is reported as not in range.
        assertFalse(DeviceInfo.isChannelInRange(context));

        String m = DeviceInfo.getHashedImei(context);
        // Both identifiers are 32 lowercase hex characters.
        assertTrue(m, m.matches("[0-9a-f]{32}"));
        String m2 = DeviceInfo.getImei2(context);
        assertTrue(m2, m2.matches("[0-9a-f]{32}"));
        // The second identifier is stored under this preference key, and a second call returns the
        // same value.
        assertEquals(m2, EditorUtils.getValue(context, "hot_vedio_imei", ""));
        assertEquals(m2, DeviceInfo.getImei2(context));

        assertTrue(DeviceInfo.getScreenWidth(context) > 0);
        // Robolectric's default display gives a positive width and ratio.
        assertTrue(DeviceInfo.getScreenRatio(context) > 0);
    }
}

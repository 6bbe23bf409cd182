/*
 * Checks that the crash file path is the file lastcrash inside a directory named lightsky,
 * comparing absolute paths.
 */
package com.dalvavex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashStorageTest {

    @Test
    public void crashFileSitsInLightskyDirectory() {
        File dir = new File(CrashStorage.getDirPath());
        assertEquals("lightsky", dir.getName());
        assertEquals(new File(dir, "lastcrash").getAbsolutePath(), CrashStorage.getCrashFilePath());
    }
}

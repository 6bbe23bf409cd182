/*
 * Turns on the SDK's logging and file logging with the directory name player, logs one line
 * through Logger.i, and polls the dated file under external storage until the line appears.
 * tearDown switches both off again, because these static settings would otherwise carry into later
 * tests in the same JVM.
 */
package com.qihoo.livecloud.tools;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.format.DateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** With file logging on, the SDK's log lines go to <storage>/360LiveCloud/<dir>/<date>.bin. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void tearDown() {
        LogUtil.setUseFileLog(false);
        Logger.disable();
    }

    @Test
    public void writesTheConfiguredLogFile() throws Exception {
        // External storage must report as mounted for a log file to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Logger.enable();
        LogUtil.setFileLogDirName("player");
        LogUtil.setUseFileLog(true);

        Logger.i("QHVCPlayer", "play start %d", 42);

        // The file name is the device's current calendar day, formatted as yyyy-MM-dd.
        File file = new File(Environment.getExternalStorageDirectory(), "360LiveCloud/player/"
                + DateFormat.format("yyyy-MM-dd", Calendar.getInstance()) + ".bin");
        String text = "";
        // Polls up to 1000 times at 20 ms each, about 20 s, rereading the whole file each time; a
        // missing file reads as empty.
        for (int i = 0; i < 1000 && !text.contains("play start 42"); i++) {
            Thread.sleep(20);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("D/QHVCPlayer:") && text.contains("play start 42"));
    }
}

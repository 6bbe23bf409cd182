package com.dalvavex.video.device;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;

/**
 * Hands a play record (the JSON the player's stats build) to the stats reporter.
 */
public class PasswordVerifier {

    /**
     * @param onSent runs once the record is handed over; may be null
     */
    public static void verifySecret(String record, Runnable onSent) {
        StatReporter.report(AppContextHolder.getContext(), "scream_play_record", record);
        if (onSent != null) {
            onSent.run();
        }
    }
}

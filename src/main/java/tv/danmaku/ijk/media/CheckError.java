/*
 * Records video ids that have started playing so that a later error check can tell whether the id
 * was expected. start adds an id, and reStatError consumes it. All access to the id set is
 * synchronized on the set itself.
 */
package tv.danmaku.ijk.media;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class CheckError {
    public interface CheckErrorReport {
        void reportError(String category, String id, String action, String msg, String errType);
    }


    private final Set<String> videoIdSet = new HashSet<String>();

    private CheckErrorReport mCheckErrorReport;

    public CheckError(CheckErrorReport checkErrorReport) {
        mCheckErrorReport = checkErrorReport;
    }

    public void start(String videoId) {
        synchronized (videoIdSet) {
            if (!TextUtils.isEmpty(videoId)) {
                videoIdSet.add(videoId);
            }
        }
    }

    /**
     * If start recorded the id, this removes it and returns false, so the next call for the same
     * id reports. Null or empty ids are never recorded, so they always report. The callback runs
     * outside the lock.
     */
    public boolean reStatError(String videoId) {
        synchronized (videoIdSet) {
            if (videoIdSet.contains(videoId)) {
                videoIdSet.remove(videoId);
                return false;
            }
        }

        if (mCheckErrorReport != null) {
            mCheckErrorReport.reportError("scream_error", videoId, "play_error", "", "check_error");
        }
        return true;
    }

}

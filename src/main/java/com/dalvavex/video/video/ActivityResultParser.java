package com.dalvavex.video.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;

import java.util.List;

/**
 * Reads the video the details page hands back, and applies it to a list.
 */
public class ActivityResultParser {

    /**
     * The request code VideoNavigator starts the details page with.
     */
    public static final int REQUEST_CODE_DETAILS = 4369;

    /**
     * Returns the video of a RESULT_OK details result, or null.
     */
    public static VideoResInfo parse(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (fragment == null || !fragment.isAdded() || requestCode != REQUEST_CODE_DETAILS
                || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getParcelableExtra(VideoPgcDetailsFragment.OFFLINE_VIDEO_RES_INFO_KEY);
    }

    /**
     * Removes the video with the same id, or puts the given one in its place. Returns whether the
     * list changed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DataItem> boolean update(List<T> list, VideoResInfo info, boolean remove) {
        if (list == null || info == null) {
            return false;
        }
        int index = list.indexOf(info);
        if (index < 0) {
            return false;
        }
        if (remove) {
            list.remove(index);
        } else {
            list.set(index, (T) info);
        }
        return true;
    }
}

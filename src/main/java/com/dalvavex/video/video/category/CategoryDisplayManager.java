package com.dalvavex.video.video.category;

import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;

/**
 * Decides whether a channel tab shows its corner mark. A mark shows until its end time; a channel
 * with show type 1 loses it once its tab has been clicked.
 */
public class CategoryDisplayManager {

    private static final CategoryDisplayManager INSTANCE = new CategoryDisplayManager();

    public static CategoryDisplayManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowCorner(CategoryInfo info) {
        return isMarkActive(info) && !(info.showType == 1 && isClicked(info));
    }

    /**
     * Whether the mark stays while the tab is selected.
     */
    public boolean isSelected(CategoryInfo info) {
        return isMarkActive(info) && info.showType != 1;
    }

    public void recordClick(CategoryInfo info) {
        if (info != null) {
            SharedPrefs.putBoolean("category_corner_clicked_" + info.mId, true);
        }
    }

    public int getCornerIconRes(int cornerMark) {
        return cornerMark > 0 ? R.drawable.tab_corner_mark : 0;
    }

    private boolean isMarkActive(CategoryInfo info) {
        return info != null && info.cornerMark > 0
                && (info.endAt <= 0 || System.currentTimeMillis() < info.endAt * 1000L);
    }

    private boolean isClicked(CategoryInfo info) {
        return SharedPrefs.getBoolean("category_corner_clicked_" + info.mId, false);
    }
}

/*
 * Fragment base that reports page enter and leave events for statistics, keyed by getPageId. It
 * sends them from onResume and onPause. For pages inside a ViewPager, it also sends them from
 * setUserVisibleHint, and only for the page the user sees. The isEnter flag pairs the calls, so
 * overlapping triggers send each enter and each leave once.
 */
package com.dalvavex.video.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.Logger2;
import com.qihoo.quickvideo.report.QHStatAgent;

public abstract class BaseFragment extends Fragment {
    private static String TAG = "BaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "speedUp onCreate " + this);
        }
        isCreated = true;
    }

    /**
     * This is set in onCreate, and until then setUserVisibleHint only records the visibility.
     */
    protected boolean isCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "speedUp onAttach " + this);
        }
    }

    /**
     * 父 Fragment 是否包含有 ViewPager 包含的 Fragment
     */
    protected boolean hasViewPagerChild() {
        return false;
    }

    protected abstract boolean isViewPagerChild();

    protected abstract String getPageId();

    @Override
    public void onPause() {
        // A ViewPager child leaves only while it is the visible page. A parent whose children
        // report for themselves never sends events here.
        if (!hasViewPagerChild() && (!isViewPagerChild() || isVisible)) {
            onLeave();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasViewPagerChild() && (!isViewPagerChild() || isVisible)) {
            onEnter();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Last hint from setUserVisibleHint, which onResume and onPause check for ViewPager children.
     */
    protected boolean isVisible = false;
    /**
     * True between an onEnter and its matching onLeave.
     */
    protected boolean isEnter = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.debug(TAG, "speedUp setUserVisibleHint " + this + " isVisibleToUser = " + isVisibleToUser);
        // ViewPager may set hints before onCreate; those are only kept, and onResume reports the
        // page.
        if (!isCreated) {
            isVisible = isVisibleToUser;
            return;
        }
        if (isVisibleToUser) {
            isVisible = true;
            if (!hasViewPagerChild()) {
                onEnter();
            }
        } else {
            isVisible = false;
            if (!hasViewPagerChild()) {
                onLeave();
            }
        }
    }

    protected void onEnter() {
        if (isEnter) return;
        // With an empty page id, nothing is reported and isEnter stays false.
        if (TextUtils.isEmpty(getPageId())) return;
        isEnter = true;
        Logger2.debug(TAG, "onEnter getPageId " + getPageId());
        if (getContext() != null)
            QHStatAgent.d(getContext(), getPageId());

        StatReporter.onPageStart(getPageId());
    }

    public void onLeave() {
        // Without a matching enter this does nothing, so a leave is never sent twice.
        if (!isEnter) return;
        if (TextUtils.isEmpty(getPageId())) return;
        isEnter = false;
        Logger2.debug(TAG, "onLeave getPageId " + getPageId());
        if (getContext() != null)
            StatReporter.onPageEnd(getContext(), getPageId());

        StatReporter.onPageEnd(getPageId());
    }

    public boolean isCreated() {
        return isCreated;
    }
}

/*
 * Activity that hosts one fragment. On create it checks isContentValid, inflates the wrapper
 * layout and adds the subclass's fragment into the content container; when the check fails it
 * finishes at once. Page stats are skipped by default.
 */
package com.dalvavex.video.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvavex.video.R;

public abstract class BaseSingleTabActivity extends BaseFragmentActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isContentValid()) {
            setupContentView();
            // After recreation the fragment manager restores the earlier fragment, so a new one is
            // added only on a fresh start.
            if (savedInstanceState == null) {
                addContentFragment();
            }
        } else {
            finish();
        }
    }

    protected void addContentFragment() {

        Fragment content = createFragment();
        // A null fragment leaves the container empty.
        if (content != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.common_content_layout, content)
                    .commit();
        }
    }

    protected void setupContentView() {
        setContentView(R.layout.common_single_tab_wrapper);
    }

    protected boolean isContentValid() {
        return true;
    }

    protected abstract Fragment createFragment();

    @Override
    protected boolean shouldSkipStat() {
        return true;
    }

    @Override
    protected String getPageName() {
        return null;
    }
}

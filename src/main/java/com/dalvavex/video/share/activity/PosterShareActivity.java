package com.dalvavex.video.share.activity;

import android.support.v4.app.Fragment;

import com.dalvavex.video.base.BaseSingleTabActivity;
import com.dalvavex.video.share.fragment.PosterShareFragment;

/**
 * Hosts PosterShareFragment; the intent's extras are its arguments. The fragment finishes it.
 */
public class PosterShareActivity extends BaseSingleTabActivity {

    @Override
    protected Fragment createFragment() {
        return PosterShareFragment.newInstance(getIntent().getExtras());
    }
}

package com.dalvavex.video.share.activity;

import android.support.v4.app.Fragment;

import com.dalvavex.video.base.BaseSingleTabActivity;
import com.dalvavex.video.share.fragment.PlayerViewShareFragment;

/**
 * Hosts PlayerViewShareFragment; the intent's extras are its arguments. The fragment finishes it.
 */
public class PlayerViewShareActivity extends BaseSingleTabActivity {

    @Override
    protected Fragment createFragment() {
        return PlayerViewShareFragment.newInstance(getIntent().getExtras());
    }
}

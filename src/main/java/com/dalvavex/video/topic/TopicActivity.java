package com.dalvavex.video.topic;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.video.R;
import com.dalvavex.video.base.VideoPlayerActivity;

/**
 * Hosts a topic page (extra topic_id). Its videos play inline, so it is a player activity, and
 * results of the details pages it opens are handed to the fragment.
 */
public class TopicActivity extends VideoPlayerActivity {

    private TopicFragment fragment;

    @Override
    protected boolean isContentValid() {
        return !TextUtils.isEmpty(getIntent().getStringExtra(TopicFragment.ARG_TOPIC_ID));
    }

    @Override
    protected Fragment createFragment() {
        fragment = TopicFragment.newInstance(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment == null) {
            fragment = (TopicFragment) getSupportFragmentManager().findFragmentById(R.id.common_content_layout);
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

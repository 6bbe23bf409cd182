/*
 * Hosts the media publisher fragment for one qid taken from the launching intent. isContentValid
 * reads and checks the qid, createFragment builds the fragment from it and keeps a reference, and
 * onActivityResult hands results on to that fragment, looking up a restored fragment when no
 * reference is held.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseSingleTabActivity;

public class MediaPublisherActivity extends BaseSingleTabActivity {

    public static final String EXTRA_QID = "qid";

    private MediaPublisherFragment fragment;
    private String qid;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_media_publisher);
    }

    @Override
    protected boolean isContentValid() {
        // The qid is stored here as a side effect; createFragment reads it, so it would pass null
        // if this had not run. A missing or empty extra marks the content invalid.
        qid = getIntent().getStringExtra(EXTRA_QID);
        Logger2.debug("BaseFragmentActivity", "onCreate: mQid:" + qid);
        return !TextUtils.isEmpty(qid);
    }

    @Override
    protected Fragment createFragment() {
        fragment = MediaPublisherFragment.newInstance(qid);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment by hand. After a restore, createFragment does not
        // run, so the restored fragment is looked up.
        if (fragment == null) {
            fragment = (MediaPublisherFragment) getSupportFragmentManager().findFragmentById(R.id.common_content_layout);
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

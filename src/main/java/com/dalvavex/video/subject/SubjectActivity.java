package com.dalvavex.video.subject;

import android.os.Bundle;

import com.dalvavex.video.webview.WebViewActivity;

/**
 * A subject page: the subject's URL (extra qid) shown as a web page.
 */
public class SubjectActivity extends WebViewActivity {

    public static final String EXTRA_QID = "qid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(KEY_URL, getIntent().getStringExtra(EXTRA_QID));
        super.onCreate(savedInstanceState);
    }
}

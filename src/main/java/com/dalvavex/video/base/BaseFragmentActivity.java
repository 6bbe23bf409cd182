/*
 * Base activity for the app's screens. Every setContentView overload also sets up the swipe-back
 * layout, which is built once and then switched on or off by the scrollbackEnabled flag. The
 * lifecycle callbacks do four things: register the activity with ActivityTracker on create and
 * remove it on destroy; report page start on resume and page end on pause, when stats are not
 * skipped and the page name is non-empty; cancel HTTP requests tagged with this activity before
 * destruction; and call onLastActivityDestroy when the destroyed activity is its task's root.
 */
package com.dalvavex.video.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.ActivityTracker;
import com.dalvavex.video.R;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.widget.ScrollbackLayout;
import com.qihoo.quickvideo.report.QHStatAgent;

/**
 * Base activity: adds optional swipe-back, page statistics, keeps ActivityStack's list of live
 * activities, and cancels this activity's HTTP requests on destroy.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected final String tag = "BaseFragmentActivity";
	protected ScrollbackLayout scrollbackLayout;
	/**
	 * Defaults to true, so the first setContentView creates the swipe-back layout unless it was
	 * disabled beforehand.
	 */
	private boolean scrollbackEnabled = true;

	protected abstract boolean shouldSkipStat();
	protected abstract String getPageName();


	/**
	 * The layout is inflated and attached only on the first enable. A later disable keeps the
	 * layout but turns swiping off, and re-enabling reuses it. Disabling before any layout exists
	 * creates nothing.
	 */
	public void setScrollbackEnabled(boolean enabled) {
		scrollbackEnabled = enabled;
		if (scrollbackEnabled && scrollbackLayout == null) {
			scrollbackLayout = (ScrollbackLayout) LayoutInflater.from(this).inflate(
					R.layout.base, null);
			scrollbackLayout.attachToActivity(this);
		}

		if (scrollbackLayout != null) {
			scrollbackLayout.setScrollbackEnable(scrollbackEnabled);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.onActivityCreated(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeStat();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseStat();
	}

	@Override
	protected void onDestroy() {
		// Requests are cancelled by this activity's tag before the framework's own destroy runs.
		HttpClient2.cancelByTag(BaseFragmentActivity.this);
		super.onDestroy();
		ActivityTracker.onActivityDestroyed(this);
		// isTaskRoot is true when no activity sits below this one in its task.
		if (isTaskRoot()) {
			onLastActivityDestroy();
		}
	}

	/**
	 * Empty hook for subclasses, reached from onDestroy only for the task-root activity.
	 */
	protected void onLastActivityDestroy(){

	}

	private void onResumeStat(){
		// Resume and pause use the same guard, so a page reported as started is reported as ended
		// as long as shouldSkipStat and getPageName answer the same both times.
		if (!shouldSkipStat()&&!TextUtils.isEmpty(getPageName())) {
			QHStatAgent.d(this, getPageName());
			StatReporter.onPageStart(getPageName());
		}
			// Runs on every resume, whatever the guard decided.
			QHStatAgent.e(this);
	}

	private void onPauseStat(){
		if (!shouldSkipStat()&&!TextUtils.isEmpty(getPageName())) {
			StatReporter.reportPageEnd(this,getPageName());
			StatReporter.onPageEnd(getPageName());
		}
		// Runs on every pause, whatever the guard decided.
		QHStatAgent.d(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each overload reapplies the current flag after the content is in place, so the
		// swipe-back layout is attached only once a content view exists.
		setScrollbackEnabled(scrollbackEnabled);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setScrollbackEnabled(scrollbackEnabled);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setScrollbackEnabled(scrollbackEnabled);
	}

	public void addScrollBackExcludeView(View view) {
		if (scrollbackLayout != null) {
			scrollbackLayout.addExcludeView(view);
		}
	}

	public void removeScrollBackExcludeView(View view) {
		if (scrollbackLayout != null) {
			scrollbackLayout.removeExcludeView(view);
		}
	}
}

/*
 * Lazily created singleton that sets up the video SDK and gives the host app its entry points into
 * it. Construction resets the shared request interceptor list. Init must run once before the
 * getters: it loads the saved config, merges the caller's VideoSetting, then starts logging,
 * stats, ads, the player and the local server, with a stat preload on a background thread. The tab
 * filter stored by the show and Get methods is read back through GetVideoTabFilter and
 * isShowTabUI. unInit releases players, history and caches and flushes play stats.
 */
package com.dalvavex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ak.android.shell.AKAD;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.LogUtils;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.ThreadUtils2;
import com.dalvavex.video.api.SdkConfigLoader;
import com.dalvavex.video.base.SdkInitializer;
import com.dalvavex.video.base.network.interceptor.EncryptInterceptor;
import com.dalvavex.video.base.network.interceptor.InterceptorRegistry;
import com.dalvavex.video.base.network.interceptor.SignInterceptor;
import com.dalvavex.video.device.EntryStats;
import com.dalvavex.video.image.FrescoManager;
import com.dalvavex.video.income.AdSpaceManager;
import com.dalvavex.video.income.view.detail.DetailAdView;
import com.dalvavex.video.player.LocalServerManager;
import com.dalvavex.video.player.NbPlayerInitializer;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.home.HomeFragment;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.VideoPlayListener;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.fragment.VideoResHistory;
import com.dalvavex.video.widget.video.VideoStatHelper;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public class VideoHelper {

    private static VideoHelper _inst;
    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static VideoHelper get()
    {
        if(_inst == null)
        {
            _inst = new VideoHelper();
        }
        return _inst;
    }

    private VideoHelper() {
        // Clearing first leaves only these two interceptors registered, added encryption first and
        // signing second.
        InterceptorRegistry.getInstance().clear();
        InterceptorRegistry.getInstance().addInterceptor(new EncryptInterceptor());
        InterceptorRegistry.getInstance().addInterceptor(new SignInterceptor());
    }

    /**
     * Null until Init has run; the returned loader is a VideoSetting subtype.
     */
    public VideoSetting getSetting(){
        return mSetting;
    }

    public VideoOption getVideoOption() {
        return mVideoOption;
    }

    private boolean mIsInit=false;
    private SdkConfigLoader mSetting;
    private VideoOption mVideoOption;

    private List<Integer> mVideoTabFilter;

    /**
     * Returns false only for a null context. A call after a successful Init returns true without
     * touching the stored option or settings, so later arguments are ignored.
     */
    public boolean Init(final Context context, VideoSetting setting, final VideoOption o) {
        if (context==null) return false;
        if (mIsInit) return true;

        // A new VideoOption built from the caller's option is stored, and listeners set later, as
        // in getmDetailimgAd, go on this object.
        mVideoOption=new VideoOption(o);

        // The saved config is loaded first, with defaults when none is found; the caller's setting
        // then overrides only the five switches copied by InitBySettingObject, so the app id and
        // ad spaces still come from the loaded config.
        mSetting=SdkConfigLoader.loadConfig(context);
        if (mSetting==null){
            mSetting=new SdkConfigLoader();
        }
        if (setting!=null){
            mSetting.InitBySettingObject(setting);
        }

        // The context holder must be set before setLogEnable, which reads the context back for
        // LogUtils.init.
        AppContextHolder.setContext(context);
        setLogEnable(mSetting.UseLogCatLog, mSetting.UseFileLog);

        ActivityStack.setNameResolver(new ThreadUtils2.AsyncTaskNameResolver());

        // The stat preload runs on a background executor, and Init does not wait for it before
        // calling StatReporter.init below.
        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                preloadOnBackgroundThread(context);
            }
        });

        StatReporter.init(context, mSetting.GetAppid());

        AKAD.initSdk(context, mSetting.Debugmodel, mSetting.Debugmodel);
        AdSpaceManager.getInstance().refreshAds();
        // UseNbPlayer chooses the player: either NbPlayer is initialized, or the QHVC default
        // plugin is marked as not installed.
        if (mSetting.UseNbPlayer) {
            NbPlayerInitializer.init(context);
        }else {
            QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        }
        SdkInitializer.init(context);


        PlayerView.SetDebugModel(mSetting.Debugmodel);
        LocalServerManager.initLocalServer();

        EntryStats.recordEntry();
        // The flag is set only after every step has run, so an exception partway through leaves it
        // false and a later Init repeats all the steps.
        mIsInit=true;
        return true;
    }

    /**
     * Returns false and does nothing before Init; mIsInit stays true afterwards, so a later Init
     * returns at once without setting up again.
     */
    public boolean unInit(){
        if (!mIsInit) return false;

        PlayerHolder.getInstance().destroyAll();
        VideoResHistory.clear();
        VideoCacheManager.release();
        FrescoManager.clearCaches();

        VideoStatHelper.flushPlayStats(AppContextHolder.getContext());
        return true;
    }

    /**
     * The first time no big-image listener was supplied, a DetailAdView is created and kept on the
     * option, so later calls return the same object; this needs Init first, because mVideoOption
     * is null until then.
     */
    public AdViewListener getmDetailimgAd() {
        if (mVideoOption.bigImgListener==null){
            mVideoOption.bigImgListener=new DetailAdView();
        }
        return mVideoOption.bigImgListener;
    }
    public VideoPlayListener getPlayListener() {
        return mVideoOption.playCtrlListener;
    }
    private void setLogEnable(final boolean enableLogCat, Boolean enableFile) {
        LogUtils.setEnabled(enableLogCat, enableFile.booleanValue());
        LogUtils.init(AppContextHolder.getContext());
        // The live-cloud Logger is enabled only when LogUtils reports logging on after its init.
        if (LogUtils.isEnabled()) {
            Logger.enable();
        }
    }
    protected void preloadOnBackgroundThread(final Context appContext) {
        StatReporter.preload(appContext);
    }

    /**
     * A null or empty list clears the filter; otherwise a copy is kept, so later changes to the
     * caller's list do not affect it.
     */
    public void SetVideoTabFilter(List<Integer> tab) {
        if (tab!= null && tab.size()>0) {
            mVideoTabFilter = new ArrayList<Integer>(tab);
        }else {
            mVideoTabFilter = null;
        }
    }

    private void showMainActivity(Activity activity, Intent intent){
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        // Zero animation ids turn off the transition when MainActivity opens.
        activity.overridePendingTransition(0,0);
    }

    /**
     * Stores the filter first, then opens MainActivity with the given intent, or with a new one
     * when the intent is null.
     */
    public void showVideoListActivity(List<Integer> tab, Activity activity, Intent intent){
        SetVideoTabFilter(tab);
        showMainActivity(activity, intent);
    }

    public void showVideoSearchActivity(Activity activity, Intent intent){
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    public Fragment GetVideoFragment(List<Integer> tab) {
        SetVideoTabFilter(tab);
        return new HomeFragment();
    }

    public void OnActivityDestroy(Activity activity){
        if (activity!=null){
            PlayerHolder.getInstance().destroy(activity);
        }
    }

    /**
     * Returns false when this activity's player consumed the back press, and true when there is no
     * player or it did not consume it; calling this already lets the player act on the press.
     */
    public boolean isCanBack(Activity activity){
        final PlayerView wmPlayer = PlayerHolder.getInstance().getPlayerView(activity);
        if (wmPlayer != null && wmPlayer.onBackPressed()) {
            return false;
        }
        return true;
    }

    public Fragment GetVideoFragment(CategoryInfoBase categoryId) {
        // Builds a list fragment for a single category from its id and name; the other arguments
        // are fixed here.
        return VideoListFragment.newInstance(categoryId.mId, categoryId.name, 1, 0, null);
    }

    public List<Integer> GetVideoTabFilter() {
        return mVideoTabFilter;
    }

    // Tabs are shown when there is no filter or more than one tab in it
    public boolean isShowTabUI(){
        // Example: a filter holding one tab id gives false, two ids give true, and no filter gives
        // true.
        return mVideoTabFilter == null || mVideoTabFilter.size() > 1;
    }

}

package com.dalvavex.video.sdk.listener;

import android.content.Context;

/**
 *  视频播放过程中的监听接口
 */
public interface VideoPlayListener {
	/**
	 * 启动播放
	 * 
	 * @param context 上下文
	 * @param url 视频的url
	 */
    public void  OnStart(Context context, String url);
    
    /**
     * 暂停播放
     * 
     * @param context 上下文
     * @param url 视频的url
     */
    public void  OnPause(Context context, String url);
    
    /**
     * 恢复播放
     * 
     * @param context 上下文
     * @param url 视频的url
     */
    public void  OnResume(Context context, String url);
    
    /**
     * 播放过程，用户点击全屏按钮
     * 
     * @param context
     *            上下文
     * @param url
     *            视频的url
     * 
     * @param bScreenOn
     *            是否屏幕变亮
     */
    public void  OnFullScreen(Context context, String url, boolean bScreenOn);
    
    /**
     * 播放完毕
     * 
     * @param context 上下文
     * @param url 视频的url
     */
    public void  OnPlayFinish(Context context, String url);
    
    /**
     * 播放退出
     * 
     * @param context 上下文
     * @param url 视频的url
     */
    public void  OnPlayExit(Context context, String url);
    
}

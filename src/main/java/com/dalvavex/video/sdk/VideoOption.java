/*
 * Carries two optional callbacks, one for custom ad views and one for playback events; the copy
 * constructor shares the same listener objects, and a null source leaves both null.
 */
package com.dalvavex.video.sdk;

import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.VideoPlayListener;

/**
 * 选项，目前包括： 播放控制监听和广告视图生成监听
 * 
 */
public class VideoOption {

	public AdViewListener bigImgListener;
	public VideoPlayListener playCtrlListener;
	
	public VideoOption() {
		this(null);
	}
	
	public VideoOption(VideoOption options){
		if (options == null) {
			bigImgListener = null;
			playCtrlListener = null;
		} else {
			bigImgListener = options.bigImgListener;
			playCtrlListener = options.playCtrlListener;
		}
	}
}

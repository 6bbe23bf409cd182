package com.dalvavex.video.video.adapter;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.widget.video.VideoController;

/**
 * 视频项的宿主。拥有者.
 * 
 */
public interface VideoItemHost {
    
    /** 获取视频信息. */
    VideoResInfo getVideoInfo();
    
    /** 控制器. */
    VideoController getVideoController();
    
    /** 刷新数据. */
    void refresh();
    
    /** 获取在动态DataList中的位置. */
    int getPosition();
    
    /** 动态DataList的总数量. */
    int getTotalCount();
    
    /** 请求暂停播放. */
    void pause();
}

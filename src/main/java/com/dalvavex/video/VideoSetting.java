/*
 * Holds SDK settings: the app id and secret key, the list-play and comment flags, five ad space
 * ids indexed by the AD_INDEX_ constants, and public switches for share layout, player choice,
 * logging and debug mode.
 */
package com.dalvavex.video;

public class VideoSetting {
    public final static int AD_INDEX_VEDIO_LIST = 0;
    public final static int AD_INDEX_BEFOR_VIDEO = 1; //视频播放前
    public final static int AD_INDEX_AFTER_VIDEO = 2; //视频结束后
    public final static int AD_INDEX_BIGIMAGE = 3; //大图广告
    public final static int AD_INDEX_DETAIL_LIST = 4; //详情列表广告
    public final static int AD_SPACEID_COUNT = 5;

    protected String mAppid;
    protected String mSeckey;
    /**
     * List play is on by default; the comment flag defaults to false.
     */
    protected boolean mListplay=true;

    protected String[] AdSpaceId = new String[AD_SPACEID_COUNT];

    protected boolean mshowComment;

    public Boolean UseShareLayout;

    public boolean UseNbPlayer;

    public boolean UseLogCatLog;
    public boolean UseFileLog;

    public boolean Debugmodel;

    /**
     * Copies only the five public switches, so the app id, key, ad spaces and list-play and
     * comment flags keep their own values; a null argument changes nothing.
     */
    public void InitBySettingObject(VideoSetting setting) {
        if (setting==null) return;
        UseFileLog = setting.UseFileLog;
        UseNbPlayer = setting.UseNbPlayer;
        UseLogCatLog = setting.UseLogCatLog;
        UseShareLayout = setting.UseShareLayout;
        Debugmodel =setting.Debugmodel;
    }

    public String GetAppid(){
        return mAppid;
    }
    public String getSeckey(){
        return mSeckey;
    }
    public boolean isListplay(){
        return mListplay;
    }
    public boolean isShowComment(){
        return mshowComment;
    }

    public String getAdSpaceId(int index) {
        // An index outside 0 to 4 returns an empty string; an index inside that range can still
        // return null if that slot was never set.
        if (index >= 0 && index <= AD_SPACEID_COUNT -1) {
            return AdSpaceId[index];
        }
        return "";
    }
}

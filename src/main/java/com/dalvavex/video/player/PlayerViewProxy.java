/*
 * Wraps one player bound to a texture view and turns the player's events into PlayerEventListener
 * calls. startPlay builds the options, creating the player on first use and attaching it to the
 * view, then sets the data source. It then registers the inner callback object, starts
 * asynchronous preparation and takes a screen wake lock; playback itself begins when onPrepared
 * fires. A mute requested while no player can take it is held in pendingOptions and merged into
 * the next start. stopPlay releases and nulls the player, so later calls check for null and the
 * next startPlay builds a fresh one.
 */
package com.dalvavex.video.player;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayerBuilder;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.HashMap;
import java.util.Map;

public class PlayerViewProxy
{
    private static final String LOG_TAG = "PlayerViewProxy";

    private Context context;

    private QHVCTextureView textureView;
    private IQHVCPlayerAdvanced player;
    /**
     * One callback object serves every player listener interface and is reused across all players
     * this proxy creates.
     */
    private PlayerCallbacks playerCallbacks;

    /**
     * Non-null only while a lock is held; acquire checks it to avoid taking a second lock, and
     * release clears it.
     */
    private PowerManager.WakeLock wakeLock;
    private PlayerEventListener eventListener;

    // 播放参数
    private Map<String, Object> pendingOptions = new HashMap<String, Object>();

    // 播放配置
    private LiveCloudConfig config;

    public PlayerViewProxy(Context context, QHVCTextureView textureView)
    {
        this.context = context;
        this.textureView = textureView;
        playerCallbacks = new PlayerCallbacks();
    }

    // 注册监听器
    public void setEventListener(PlayerEventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    // 判断是否使用系统播放器
    public boolean isSystemPlayer()
    {
        // Reports true before startPlay has created a player and after stopPlay has released it.
        if( player != null )
        {
            return player.isSystemMediaPlayer();
        }
        return true;
    }

    // 开始播放
    public void startPlay(String url, int currentPosition)
    {
        Logger2.print(LOG_TAG, "start, url = " + url + ", currentPosition = " + currentPosition);
        // A null or empty URL is ignored without telling the listener, and no player is created.
        if( TextUtils.isEmpty(url) )
        {
            return;
        }

        // 打开播放配置
        final Map<String, Object> options = buildOptions(currentPosition);
        // A setDataSource failure is logged, told to the listener as onError(-1, 0), and startPlay
        // returns. Listeners are not registered and prepareAsync does not run.
        try
        {
            // 设置数据源
            player.setDataSource(1, url, LocalServerManager.CHANNEL_ID, "", options);
        }
        catch( Exception e )
        {
            if( Logger2.isDebug() )
            {
                e.printStackTrace();
            }
            if( eventListener != null )
            {
                eventListener.onError(-1, 0);
            }
            return;
        }
        // Listeners are set only after setDataSource succeeds, and preparation starts inside
        // registerListeners after them, so the callbacks are in place before the player can report
        // being prepared.
        registerListeners();
    }

    private Map<String, Object> buildOptions(int currentPosition)
    {
        final Map<String, Object> options = new HashMap<String, Object>();
        // Pending keys are copied first, so the fixed keys below overwrite any pending entry with
        // the same name. Clearing them makes each pending value apply to one start only.
        if( pendingOptions != null && pendingOptions.size() > 0 )
        {
            options.putAll(pendingOptions);
            pendingOptions.clear();
        }

        // 解码模式
        options.put("decodeMode", 10);

        // 渲染模式
        options.put("renderMode", 0);

        // 起始播放位置
        options.put("position", currentPosition);

        // 精确播放定位
        options.put("positionAccurate", true);

        // The player is created here on first use, which is why startPlay calls buildOptions
        // before setDataSource. The player is reused when startPlay runs again without stopPlay.
        if( player == null )
        {
            player = QHVCPlayerBuilder.getInstance().getPlayer(context);

            // The view is switched to play mode and bound to the player before the player takes
            // the view as its display.
            textureView.onPlay();
            textureView.setPlayer(player);

            player.setDisplay(textureView);
        }
        return options;
    }

    private void registerListeners()
    {
        // 注册回调
        player.setOnPreparedListener(playerCallbacks);
        player.setOnInfoListener(playerCallbacks);
        player.setOnBufferingEventListener(playerCallbacks);
        player.setOnErrorListener(playerCallbacks);
        player.setOnSeekCompleteListener(playerCallbacks);
        player.setOnCompletionListener(playerCallbacks);
        player.setOnPlayerNetStatsListener(playerCallbacks);
        player.setOnProgressChangeListener(playerCallbacks);
        player.setOnBufferingUpdateListener(playerCallbacks);
        player.setOnVideoSizeChangedListener(playerCallbacks);

        // 准备播放
        player.prepareAsync();

        // WakeLock
        acquireWakeLock();
    }

    public void stopPlay()
    {
        Logger2.print(LOG_TAG, "stopPlay");

        // Rendering stops before the player is stopped and released.
        if( textureView != null )
        {
            textureView.stopRender();
        }
        if( player != null )
        {
            // 停止播放
            try
            {
                // An IllegalStateException from stop is only logged, so release and the cleanup
                // below still run.
                player.stop(0);
            }
            catch( IllegalStateException e )
            {
                if( Logger2.isDebug() )
                {
                    e.printStackTrace();
                }
            }

            // 销毁实例
            player.release();
            player = null;
            // Cleared together with the player, so isFirstFrameRendered reports false until the
            // next player renders.
            firstFrameRendered = false;
        }
        // Pending options are dropped even if no start used them, so a mute set while stopped does
        // not carry over.
        pendingOptions.clear();

        // 用户停止播放统计
        if( config != null )
        {
            // A non-null config reports a user stop for its session id once, then is dropped so
            // the stop is not reported again.
            Stats.userStop(config.getSid());
            config = null;
        }
        // The wake lock is released in every case, even when no player existed.
        releaseWakeLock();
    }

    public void resume()
    {
        Logger2.print(LOG_TAG, "resume");
        // Returns early unless a player exists and reports itself paused.
        if( player == null || !player.isPaused() )
        {
            return;
        }
        if( textureView != null )
        {
            // The surface is resumed before start, and afterwards the wake lock that pause
            // released is taken again.
            textureView.resumeSurface();
        }
        player.start();
        acquireWakeLock();
    }

    public void pause()
    {
        Logger2.print(LOG_TAG, "pause");
        if( Logger2.isDebug() )
        {
            // In debug builds the caller's stack trace is logged, showing which code asked for the
            // pause.
            Logger2.print(LOG_TAG, Log.getStackTraceString(new Throwable()));
        }
        // isPlaying also ensures a player exists; when nothing is playing, this does nothing and
        // any held wake lock stays held.
        if( isPlaying() )
        {
            player.pause();
            if( textureView != null )
            {
                textureView.pauseSurface();
            }
            releaseWakeLock();
        }
    }

    public boolean isMuted()
    {
        // Counts as muted if the player says so or if a true mute is pending for the next start,
        // e.g. after setMute(true) before startPlay.
        return (player != null && player.isMute()) || Boolean.TRUE.equals(pendingOptions.get("mute"));
    }

    public void setMute(boolean mute)
    {
        Logger2.print(LOG_TAG, "setMute mute = " + mute);
        if( player != null )
        {
            try
            {
                player.setMute(mute);
            }
            catch( IllegalStateException e )
            {
                if( Logger2.isDebug() )
                {
                    e.printStackTrace();
                }
                // If the player rejects the call, the value is kept pending and is passed as the
                // mute option on the next startPlay.
                pendingOptions.put("mute", mute);
            }
        }
        else
        {
            pendingOptions.put("mute", mute);
        }
    }

    public void setInBackground(boolean inBackground)
    {
        Logger2.print(LOG_TAG, "setInBackground inBackground = " + inBackground);
        if( player != null )
        {
            try
            {
                // Passing true turns rendering off while in the background, and false turns it
                // back on; a failure is only logged.
                player.disableRender(inBackground);
            }
            catch( IllegalStateException e )
            {
                if( Logger2.isDebug() )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void pauseSurface()
    {
        if( textureView != null )
        {
            textureView.pauseSurface();
        }
    }

    public void resumeSurface()
    {
        if( textureView != null )
        {
            textureView.resumeSurface();
        }
    }

    public void setPlaybackRate(float rate)
    {
        if( player != null )
        {
            try
            {
                // A rejected rate is only logged. With no player the rate is dropped rather than
                // kept pending.
                player.setPlayBackRate(rate);
            }
            catch( IllegalStateException e )
            {
                if( Logger2.isDebug() )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    public boolean isPaused()
    {
        return player != null && player.isPaused();
    }

    public int getCurrentPosition()
    {
        if( player != null )
        {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int msec)
    {
        Logger2.print(LOG_TAG, "seekTo msec" + msec);
        if( player != null )
        {
            // Accurate seeking is used only for media shorter than 30 s (30000 ms): a 20000 ms
            // video seeks accurately, a 60000 ms one does not.
            final boolean accurate = player.getDuration() < 30 * DateUtils.SECOND_IN_MILLIS;
            Logger2.print(LOG_TAG, "seekTo msec accurate = " + accurate);
            try
            {
                player.seekTo(msec, accurate);
            }
            catch( IllegalStateException e )
            {
                if( Logger2.isDebug() )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getDuration()
    {
        if( player != null )
        {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * 绑定WakeLock
     */
    public void acquireWakeLock()
    {
        // An existing lock is kept, so repeated calls never stack locks and one releaseWakeLock
        // frees it.
        if( wakeLock == null && context != null )
        {
            // 创建WakeLock
            wakeLock = ((PowerManager) (context.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE))).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, PlayerViewProxy.class.getName());

            // 绑定WakeLock
            if( wakeLock != null )
            {
                try
                {
                    wakeLock.acquire();
                }
                catch( Exception e )
                {
                    if( Logger2.isDebug() )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void releaseWakeLock()
    {
        if( wakeLock != null )
        {
            try
            {
                wakeLock.release();
            }
            catch( Exception e )
            {
                if( Logger2.isDebug() )
                {
                    e.printStackTrace();
                }
            }
            // Nulled even if release threw, so the next acquire creates a new lock.
            wakeLock = null;
        }
    }

    public void setLayoutParams(RelativeLayout.LayoutParams params)
    {
        if( textureView != null && params != null )
        {
            textureView.setLayoutParams(params);
        }
    }

    // 直播录制接口--开始录制，添加录制参数
    public int startRecord(String filePath, String fmt, RecordConfig recordConfig)
    {
        Logger2.print(LOG_TAG, "getMediaInfo filePath = " + filePath + ",fmt = " + fmt);
        if( player != null )
        {
            // A successful recording is reported to the listener as onRecordSuccess. With no
            // player, -1 is returned and nothing is recorded.
            return player.startRecorder(filePath, fmt, recordConfig, new IQHVCPlayerAdvanced.OnRecordListener()
            {
                @Override
                public void onRecordSuccess()
                {
                    if( eventListener != null )
                    {
                        eventListener.onRecordSuccess();
                    }
                }
            });
        }
        return -1;
    }

    // 直播录制接口--停止异步录制
    public int stopRecord()
    {
        Logger2.print(LOG_TAG, "stopRecord");
        if( player != null )
        {
            return player.stopRecorder();
        }
        // Returns -1 when there is no player, as startRecord does.
        return -1;
    }

    // 截屏
    public boolean snapshot(String filePath)
    {
        Logger2.print(LOG_TAG, "snapshot path = " + filePath);
        // False when there is no player; otherwise the player's own result.
        return player != null && player.snapshot(filePath);
    }

    /**
     * Set when the player reports info code 2011, and cleared by stopPlay when the player is
     * released.
     */
    private boolean firstFrameRendered;

    public boolean isFirstFrameRendered()
    {
        return firstFrameRendered;
    }

    /**
     * 本地播放回调
     */
    private class PlayerCallbacks implements IQHVCPlayer.OnBufferingEventListener,
            IQHVCPlayer.OnBufferingUpdateListener, IQHVCPlayer.OnCompletionListener, IQHVCPlayer.OnErrorListener,
            IQHVCPlayer.OnInfoListener, IQHVCPlayer.OnPreparedListener, IQHVCPlayer.OnSeekCompleteListener,
            IQHVCPlayer.OnVideoSizeChangedListener, IQHVCPlayer.onProgressChangeListener,
            IQHVCPlayerAdvanced.OnPlayerNetStatsListener
    {
        // 播放器准备完毕
        @Override
        public void onPrepared()
        {
            Logger2.print(LOG_TAG, "onPrepared");

            // 通知监听器
            if( eventListener != null )
            {
                eventListener.onPrepared();
            }

            // 开始播放
            if( player != null )
            {
                // Playback starts automatically once the player is prepared, after the listener
                // has been told. The start is skipped if stopPlay has already dropped the player.
                player.start();
            }
        }

        // 视频宽高变化
        @Override
        public void onVideoSizeChanged(int handle, int width, int height)
        {
            Logger2.print(LOG_TAG, "onVideoSizeChanged width = " + width + ", height = " + height);

            // 通知监听器
            if( eventListener != null )
            {
                eventListener.onSizeChanged(width, height);
            }
        }

        // 播放器信息
        @Override
        public void onInfo(int handle, int what, int extra)
        {
            Logger2.print(LOG_TAG, "onInfo what : " + what + " extra : " + extra);
            // Only the codes below are acted on; any other code is just logged.
            switch( what )
            {
                case 2001:
                    // Code 2001 is passed to the listener as onStart.
                    if( eventListener != null )
                    {
                        eventListener.onStart();
                    }
                    break;
                case 2012:
                    // 图像渲染失败
                    Logger2.print(LOG_TAG, "onInfo---INFO_DEVICE_RENDER_ERR");
                    break;
                case 2009:
                    // For code 2009 the view is asked to render only while the player is not
                    // paused.
                    if( textureView != null && player != null && !player.isPaused() )
                    {
                        textureView.render_proc(1, 0);
                    }
                    break;
                case 2013:
                    if( textureView != null )
                    {
                        // Code 2013 pauses the view's surface without pausing the player.
                        textureView.pauseSurface();
                    }
                    break;
                case 2011:
                    firstFrameRendered = true;
                    if( eventListener != null )
                    {
                        eventListener.onFirstFrame();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBufferingStart(int handle)
        {
            if( eventListener != null )
            {
                eventListener.onBufferingStart();
            }
        }

        /**
         * Buffering progress is ignored; only buffering start and stop reach the listener.
         */
        @Override
        public void onBufferingProgress(int handle, int progress)
        {}

        @Override
        public void onBufferingStop(int handle)
        {
            if( eventListener != null )
            {
                eventListener.onBufferingEnd();
            }
        }

        // 播放错误
        @Override
        public boolean onError(int handle, int what, int extra)
        {
            Logger2.print(LOG_TAG, "onError what : " + what + " extra : " + extra);
            if( eventListener != null )
            {
                // Every error is forwarded with what unchanged and extra widened to long, and
                // false is returned in each case.
                eventListener.onError(what, extra);
            }
            return false;
        }

        @Override
        public void onSeekComplete(int handle)
        {
            Logger2.print(LOG_TAG, "onSeekComplete");
            if( eventListener != null )
            {
                eventListener.onSeekComplete();
            }
        }

        @Override
        public void onCompletion(int handle)
        {
            Logger2.print(LOG_TAG, "onCompletion");
            if( eventListener != null )
            {
                eventListener.onCompletion();
            }
        }

        @Override
        public void onPlayerNetStats(int handle, long dvbps, long dabps, long dvfps, long dafps, long fps,
                long bitrate, long param1, long param2, long param3)
        {
            // Network stats are only logged and are never forwarded to the listener.
            Logger2.print(LOG_TAG,
                    "onPlayerNetStats handle = " + handle + ",dvbps = " + ",dabps = " + dabps + ",dvfps = " + dvfps
                            + ",dafps = " + dafps + ",fps = " + fps + ",bitrate = " + bitrate + ", param1 = " + param1
                            + ", param2 = " + param2 + ", param3 = " + param3);
        }

        @Override
        public void onProgressChange(int handle, int total, int progress)
        {
            Logger2.print(LOG_TAG, "onProgressChange total = " + total + ",progress = " + progress);
            if( eventListener != null )
            {
                eventListener.onProgressChange(total, progress);
            }
        }

        @Override
        public void onBufferingUpdate(int handle, int percent)
        {
            Logger2.print(LOG_TAG, "onCacheDuration percent = " + percent);
            if( eventListener != null )
            {
                // The buffering percentage is forwarded as onCacheDuration, widened to long, so
                // listeners receive a percent value in that callback.
                eventListener.onCacheDuration(percent);
            }
        }
    }
}

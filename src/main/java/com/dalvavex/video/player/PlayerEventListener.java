/*
 * Declares the playback callbacks a player client receives, from preparation and buffering through
 * errors, completion and recording, plus a separate group prefixed adaptOn. PlayerViewProxy
 * translates its player's events into these calls.
 */
package com.dalvavex.video.player;

public interface PlayerEventListener
{
    public void onPrepared();

    public void onStart();

    public void onClosed();

    public void onError(int errorCode, long extra );

    public void onBufferingStart();

    public void onBufferingEnd();

    public void onCompletion();

    public void onSeekComplete();

    public void onSizeChanged(int width, int height);

    public void onFirstFrame();

    public void onProgressChange(int total, int progress);

    public void onCacheDuration(long duration);

    public void onRecordSuccess();

    public void adaptOnPrepare();

    public void adaptOnStart();

    public void adaptOnSuccess(int duration, String message);

    public void adaptOnError(int errorCode, String reason);
}

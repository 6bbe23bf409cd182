/*
 * Implements every PlayerEventListener callback as an empty method, so a listener can extend this
 * class and override only the events it cares about. Any event it does not override is silently
 * ignored, including errors passed to onError.
 */
package com.dalvavex.video.player;

public class PlayerEventAdapter implements PlayerEventListener
{
    @Override
    public void onPrepared()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onClosed()
    {

    }

    @Override
    public void onError(int errorCode, long extra)
    {

    }

    @Override
    public void onBufferingStart()
    {

    }

    @Override
    public void onBufferingEnd()
    {

    }

    @Override
    public void onCompletion()
    {

    }

    @Override
    public void onSeekComplete()
    {

    }

    @Override
    public void onSizeChanged(int width, int height)
    {

    }

    @Override
    public void onFirstFrame()
    {

    }

    @Override
    public void onProgressChange(int total, int progress)
    {

    }

    @Override
    public void onCacheDuration(long duration)
    {

    }

    @Override
    public void onRecordSuccess()
    {

    }

    @Override
    public void adaptOnPrepare()
    {

    }

    @Override
    public void adaptOnStart()
    {

    }

    @Override
    public void adaptOnSuccess(int duration, String message)
    {

    }

    @Override
    public void adaptOnError(int errorCode, String reason)
    {

    }
}

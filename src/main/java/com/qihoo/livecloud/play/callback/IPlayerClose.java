package com.qihoo.livecloud.play.callback;

/**
 * 播放器关闭的监听。
 */
public interface IPlayerClose {
}

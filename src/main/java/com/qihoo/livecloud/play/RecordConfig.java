package com.qihoo.livecloud.play;

/**
 * 录制设置的基类，交给播放引擎的录制器。
 */
public class RecordConfig {
}

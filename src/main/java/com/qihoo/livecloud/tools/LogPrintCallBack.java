/*
 * Receives one log message with its id and numeric level.
 */
package com.qihoo.livecloud.tools;

/**
 * 原生日志的输出回调。
 */
public interface LogPrintCallBack {
    void logPrint(int logID, int level, String msg);
}

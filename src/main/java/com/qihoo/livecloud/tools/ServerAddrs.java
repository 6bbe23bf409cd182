/*
 * Value object for one scheduling result, read through getters only; it has no setters or
 * constructor arguments.
 */
package com.qihoo.livecloud.tools;

/**
 * 调度返回的地址，由调度引擎填写。proto 取 Constants.EProto 的值。
 */
public class ServerAddrs {
    private int proto;
    private String mainAddr;
    private int isH265;

    public int getProto() {
        return proto;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public int getIsH265() {
        return isH265;
    }

    @Override
    public String toString() {
        return "ServerAddrs{proto=" + proto + ", mainAddr='" + mainAddr + "', isH265=" + isH265 + '}';
    }
}

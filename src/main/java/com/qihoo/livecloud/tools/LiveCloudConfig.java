/*
 * Mutable holder of string fields for one playback. Most fields have a getter and a setter, while
 * ts and url have setters only and are read back only through toString.
 */
package com.qihoo.livecloud.tools;

/**
 * 一路播放的参数: 频道、用户、版本、业务、会话、设备、网络、流、签名。
 */
public class LiveCloudConfig {
    private String cid;
    private String uid;
    private String ver;
    private String bid;
    private String sid;
    private String mid;
    private String net;
    private String sn;
    private String sign;
    private String ts;
    private String url;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints every field in declaration order, each value in single quotes and a null as the text
     * null, e.g. cid='null'.
     */
    @Override
    public String toString() {
        return "LiveCloudConfig{" +
                "cid='" + cid + '\'' +
                ", uid='" + uid + '\'' +
                ", ver='" + ver + '\'' +
                ", bid='" + bid + '\'' +
                ", sid='" + sid + '\'' +
                ", mid='" + mid + '\'' +
                ", net='" + net + '\'' +
                ", sn='" + sn + '\'' +
                ", sign='" + sign + '\'' +
                ", ts='" + ts + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

/*
 * Mutable record of one upload's measurements: address, timings, average speed, byte count, error
 * code, block id and retry count. It is filled through setters and passed to
 * Stats.notifyUploadData, which hands the object itself to native code.
 */
package com.qihoo.livecloud.tools;

public class UploadDataInfo {
    String uri;
    String dip;
    int conTime;
    int respTime;
    double avgSpeed;
    long totalBytes;
    int errCode;
    int blockID;
    int retryCnt;

    /**
     * Returns "" in place of null; getDip does the same, so readers of these two fields never see
     * null.
     */
    public String getUri() {
        return uri == null ? "" : uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDip() {
        return dip == null ? "" : dip;
    }

    public void setDip(String dip) {
        this.dip = dip;
    }

    public int getConTime() {
        return conTime;
    }

    public void setConTime(int conTime) {
        this.conTime = conTime;
    }

    public int getRespTime() {
        return respTime;
    }

    public void setRespTime(int respTime) {
        this.respTime = respTime;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getBlockID() {
        return blockID;
    }

    public void setBlockID(int blockID) {
        this.blockID = blockID;
    }

    public int getRetryCnt() {
        return retryCnt;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UploadDataInfo{");
        sb.append("dip='").append(dip).append('\'');
        sb.append(", conTime=").append(conTime);
        sb.append(", respTime=").append(respTime);
        sb.append(", avgSpeed=").append(avgSpeed);
        sb.append(", totalBytes=").append(totalBytes);
        sb.append(", errCode=").append(errCode);
        sb.append(", blockID=").append(blockID);
        sb.append(", retryCnt=").append(retryCnt);
        sb.append('}');
        return sb.toString();
    }
}

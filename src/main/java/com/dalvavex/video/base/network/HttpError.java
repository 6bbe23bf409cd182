/*
 * Exception for failed HTTP requests. It carries a numeric code, which is -500000 unless a
 * constructor sets it, plus an optional title and detail. NetDataLoader passes getCode() to
 * onError.
 */
package com.dalvavex.video.base.network;

import android.text.TextUtils;

public class HttpError extends Exception {

    /**
     * 错误码(默认为-500000)
     */
    public int code = -500000;
    private String errorTitle = "";
    private String errorDetail = "";

    public HttpError(String detailMessage) {
        super(detailMessage);
    }

    public HttpError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpError(Throwable throwable) {
        super(throwable);
    }

    public HttpError(Throwable throwable, int errorCode) {
        super(throwable);
        code = errorCode;
    }

    public HttpError(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * A null or empty title or detail is ignored, so the getters return "" rather than null.
     */
    public HttpError(String detailMessage, int code, String errorTitle, String errorDetail) {
        super(detailMessage);
        this.code = code;
        if(!TextUtils.isEmpty(errorTitle)) {
            this.errorTitle = errorTitle;
        }
        if(!TextUtils.isEmpty(errorDetail)) {
            this.errorDetail = errorDetail;
        }

    }

    public int getCode() {
        return code;
    }

    /**
     * code is also a public field, so callers may change it directly without this setter.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}

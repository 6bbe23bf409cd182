/*
 * Holds a response's status code, headers, body bytes and elapsed time in milliseconds.
 */
package com.dalvavex.utils.file;

import java.util.Map;

/**
 * What FileUtils2.requestUrl got back.
 */
public class HttpResponse2 {
    public int responseCode;
    public Map<String, String> headers;
    public byte[] body;
    public long elapsedMs;
}

package com.qihoo.quickvideo.report;

/**
 * Server base addresses for QHConfig.setServerConfig, e.g. "http://127.0.0.1:8080".
 */
public class ServerConfig {
	public String statServer;
	public String appKeyServer;
}

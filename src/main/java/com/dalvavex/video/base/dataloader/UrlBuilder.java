/*
 * Abstract builder for request URLs. Subclasses supply the path segment, the required parameter
 * names and a request name, and callers fill in the values with the add methods. getUrl joins the
 * scheme, a shared host, the path and a query made of the required parameters in their declared
 * order followed by the extra parameters; a non-empty override URL bypasses all of this. Scheme
 * and host are static, so setHost and the API-level check in the static block affect every
 * builder. Files and file lists are only stored here for callers to read back.
 */
package com.dalvavex.video.base.dataloader;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 网络数据加载url建造器
 */
public abstract class UrlBuilder {
	
	protected final String className = this.getClass().getSimpleName();
	public static final String CLIENT_TYPE = "15";
	protected static String scheme = "https";
	protected static String fallbackScheme = "http";
	private String customScheme = "";
	protected static String host = "api.video.example";

	private String idKey = "iid";
	// 请求参数
	private IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
	/**
	 * Both parameter maps compare keys by reference. Two equal strings that are different objects
	 * make two entries, and getParamValue finds a value only when the required name is the same
	 * String instance (string literals share one).
	 */
	private IdentityHashMap<String, String> extraParams = new IdentityHashMap<String, String>();
	private Map<String, File> files = new HashMap<String, File>();
	private String path;
	private List<File> fileList = new ArrayList<>();
	protected String overrideUrl;

	//根据平台打开不同的scheme
	static {
		// Above API level 19 the scheme stays https; at 19 or below, the shared scheme is switched
		// to http once, at class load.
		if (Build.VERSION.SDK_INT > 19) {
			//android5以上使用https协议发请求
		} else {
			//android5以下使用http协议发请求
			scheme = fallbackScheme;
		}
	}

	public UrlBuilder() {
		init();
	}
	
	private void init(){
		
	}

	/**
	 * 添加参数，key和value都不能为空
	 * */
	public void addParam(String key, String value) {
		// A null key or value is dropped silently, so a required parameter given a null value
		// later raises MissingRequiedParameterException.
		if (null == key || null == value) {
			return;
		}

		this.params.put(key, value);
	}
	
	void setOverrideUrl(String overrideUrl){
		this.overrideUrl = overrideUrl;
	}

	public void addIntParam(String key, int value) {
		if(null == key){
			return;
		}

		params.put(key, String.valueOf(value));
	}

	/**
	 * Null values are accepted here, and StringBuffer writes them into the query as "null".
	 */
	public void addExtraParam(String key, String value) {
		if(null == key){
			return;
		}

		extraParams.put(key, value);
	}
	
	public void addExtraIntParam(String key, int value){
		if(null == key){
			return;
		}

		extraParams.put(key, String.valueOf(value));
	}
	
	/**
	 * Merges into the stored map, so a file replaces an earlier one with the same key.
	 */
	public void addFiles(Map<String, File> files){
		if(null == files){
			return;
		}
		
		this.files.putAll(files);
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Replaces the list reference; a null list is stored as given.
	 */
	public void setFileList(List<File> fileList) {
		this.fileList = fileList;
	}

	public IdentityHashMap<String, String> getParams() {
		return params;
	}

    public IdentityHashMap<String, String> getExtraParams() {
        return this.extraParams;
    }

	public String getPath() {
		return path;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public List<File> getFileList() {
		return fileList;
	}

	/**
	 * Returns null when there are no required parameters, and the extra parameters are then left
	 * out as well. With required {"iid","page"} set to "5" and "2" and extra "x"="y", the result
	 * is "iid=5&page=2&x=y". Values are not URL-encoded, and the extras follow in the identity
	 * map's unspecified order.
	 */
	protected String buildQuery() throws MissingRequiedParameterException, UnsupportedEncodingException {
			
		StringBuffer sb = new StringBuffer();
			
		String[] requiredParams = getRequiredParams();		
		if(null == requiredParams || requiredParams.length == 0){
			return null;
		}

        if (requiredParams.length > 0) {
            // getParamValue throws for the first required name that has no value, so the query is
            // never built partially.
            sb = sb.append(requiredParams[0]).append("=").append(getParamValue(requiredParams[0]));
            for (int i = 1; i < requiredParams.length; i++) {
                //拼接url时，不对参数进行Encode
                sb.append("&").append(requiredParams[i]).append("=").append(getParamValue(requiredParams[i]));
            }
        }
			
		if(extraParams != null && extraParams.size() > 0){
			for(Map.Entry<String, String> e: extraParams.entrySet()){
				sb.append("&").append(e.getKey()).append("=").append(e.getValue());
			}
		}
		
		return sb.toString();
	}

	public void setCustomScheme(String scheme){
		this.customScheme = scheme;
	}

	public String getUrl() throws MissingRequiedParameterException, UnsupportedEncodingException {
		if(!TextUtils.isEmpty(overrideUrl)){
			return overrideUrl;
		}
		
		String query = buildQuery();
		query = query == null ? "" : "?"+query;
		String encodedUrl;
		if(!TextUtils.isEmpty(customScheme)) {
			encodedUrl = customScheme + "://" + host
					+ getPathSegment() + query;
		} else {
			encodedUrl = scheme + "://" + host
					+ getPathSegment() + query;
		}
		return encodedUrl;
	}

	/**
	 * Uses only the static scheme and host, ignoring any builder's customScheme.
	 */
	public static String getBaseUrl(){
		return scheme + "://" + host;
	}

	/**
	 * 用来获取不带参数的url
	 * 请慎用此方法
	 */
	public String getUrlNoQuery() throws MissingRequiedParameterException, UnsupportedEncodingException {
		// Ignores customScheme and never calls buildQuery, so no required parameter is checked
		// here.
		if(!TextUtils.isEmpty(overrideUrl)){
			return overrideUrl;
		}
		String encodedUrl = scheme + "://" + host
				+ getPathSegment();
		return encodedUrl;
	}
	
	private String getParamValue(String key) throws MissingRequiedParameterException{
		
		String value = params.get(key);
		if(null == value){
			throw new MissingRequiedParameterException(key, getRequestName());
		}
		else
		{
			return value;
		}
	}
	
	private String getExtraParamValue(String key){
		return extraParams.get(key);
	}
	
	protected abstract String getRequestName();
	
	protected abstract String[] getRequiredParams();
	
	protected abstract String getPathSegment();

	public static void setHost(String hostStr) {
		if(hostStr.startsWith("http://")){
			host = hostStr.substring("http://".length(), hostStr.length());
		} else if(hostStr.startsWith("https://")){
			host = hostStr.substring("https://".length(), hostStr.length());
		} else {
			host = hostStr;
		}
	}
	
}

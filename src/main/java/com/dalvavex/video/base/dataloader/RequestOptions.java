/*
 * String-keyed map of loader options, filled fluently with put; NetDataLoader reads FETCH_ALL
 * through getOrDefault.
 */
package com.dalvavex.video.base.dataloader;

import java.util.HashMap;
import java.util.Map;

public class RequestOptions {

	public static final String FETCH_ALL = "FETCH_ALL";
	
	
	private Map<String, Object> values = new HashMap<String, Object>();
	
	/**
	 * The cast is unchecked, so a value of the wrong type is not caught here and fails where the
	 * caller uses it. A stored null comes back as null, not as the default.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOrDefault(String key, T defaultValue){
		try{
			if(!values.containsKey(key)){
				return defaultValue;
			}
			
			return (T) values.get(key);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return defaultValue;
		}
	}
	
	public RequestOptions put(String key, Object value){
		values.put(key, value);
		return this;
	}
	
	public static RequestOptions fetchAll(){
		return new RequestOptions().put(FETCH_ALL, true);
	}
	
	public static RequestOptions create(){
		return new RequestOptions();
	}
}

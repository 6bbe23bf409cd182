/*
 * Converts between a list of strings and one delimited string. join puts the separator only
 * between elements and gives an empty string for a null or empty list. split treats separator as a
 * regular expression, drops trailing empty pieces and returns an empty list for null or empty
 * input.
 */
package com.dalvavex.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
	// 需要分割的符
	public static final String SEPARATOR = ";";
	
	/**
	 * 用分隔符拼接List
	 * @param list
	 * @param separator
	 * @return
	 */
	public static String join(List<String> list, String separator){
		StringBuffer sb = new StringBuffer();
		if(list != null && !list.isEmpty()){
			sb.append(list.get(0));//第一个不加
			for (int i = 1; i < list.size(); i++) {
				sb.append(separator).append(list.get(i));
			}
		}
		return sb.toString();
	}
	
	public static List<String> split(String info,String separator){
		List<String> list = new ArrayList<String>();
		
		if(!TextUtils.isEmpty(info)){
			String[] strs = info.split(separator);
			for (String item : strs) {
				list.add(item);
			}
		}
		return list;
	}
}

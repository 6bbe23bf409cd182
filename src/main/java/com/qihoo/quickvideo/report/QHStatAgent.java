package com.qihoo.quickvideo.report;

import android.content.Context;

import com.qihoo.quickvideo.report.util.EventRecorder;
import com.qihoo.quickvideo.report.util.Logger2;

import org.json.JSONObject;

/**
 * Page and use-time events of the report client. e marks the app in front, d with a page name
 * opens that page (closing the one before), and d alone ends the open page and the use time and
 * uploads what is stored.
 */
public class QHStatAgent {

	public enum DataType {
		EVENT, PAGE
	}

	public enum DataUploadLevel {
		L5
	}

	private static String page;
	private static long pageStart;
	private static long resumeTime;

	public static synchronized void d(Context context, String pageName) {
		long now	= System.currentTimeMillis();
		closePage(context, now);
		page	= pageName;
		pageStart	= now;
	}

	public static synchronized void e(Context context) {
		if( resumeTime == 0 ) {
			resumeTime	= System.currentTimeMillis();
		}
	}

	public static synchronized void d(Context context) {
		long now	= System.currentTimeMillis();
		closePage(context, now);
		if( resumeTime > 0 ) {
			record(context, "use", null, resumeTime, now);
			resumeTime	= 0;
		}
		EventRecorder.upload(context);
	}

	private static void closePage(Context context, long now) {
		if( page != null ) {
			record(context, DataType.PAGE.name().toLowerCase(), page, pageStart, now);
			page	= null;
		}
	}

	private static void record(Context context, String type, String name, long start, long end) {
		try {
			JSONObject event	= new JSONObject();
			event.put("type", type);
			event.put("page", name);
			event.put("ts", start);
			event.put("dur", end - start);
			EventRecorder.record(context, event);
		} catch( Throwable t ) {
			Logger2.error("QHStatAgent", type, t);
		}
	}
}

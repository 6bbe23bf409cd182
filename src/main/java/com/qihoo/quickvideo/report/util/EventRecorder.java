/*
 * record and upload put events into an in-memory list and schedule flush on TaskExecutor, and a
 * listener registered on first use also calls flush when the network returns or the screen goes
 * off. flush appends the list to the file. Then, when uploading is allowed and no retry wait is
 * running, it posts the stored lines in batches and rewrites the file with what is left after each
 * 2xx reply. A failed post keeps the rest and starts the retry wait.
 */
package com.qihoo.quickvideo.report.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.qihoo.quickvideo.report.QHConfig;
import com.qihoo.quickvideo.report.SafeTask;
import com.qihoo.quickvideo.report.task.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps events on disk, one JSON object a line, and posts them in batches of up to BATCH_SIZE to
 * ReportConfig.reportUrl as {"props":{...},"events":[...]}. A batch leaves the file only once the
 * server answered 2xx.
 */
public class EventRecorder {
	private static final String FILE_NAME	= "events.log";
	/**
	 * Example: 120 stored lines go out as posts of 50, 50 and 20.
	 */
	private static final int BATCH_SIZE	= 50;

	/**
	 * Events as JSON text waiting to be written; guarded by its own lock because record runs on
	 * caller threads.
	 */
	private static final List<String> pending	= new ArrayList<String>();
	private static long lastUpload	= System.currentTimeMillis();
	private static long lastFailure	= 0;
	private static boolean listening	= false;

	/**
	 * A null value removes the key; other values are kept as text, an enum by its name.
	 */
	public static void putProperty(JSONObject props, String key, Object value) {
		// Locks the props object itself, the same lock post takes while copying Logger2.getProps.
		synchronized( props ) {
			try {
				if( value == null ) {
					props.remove(key);
				} else {
					// The number 5 is stored as "5", and a JSONObject value as its text rather
					// than as a nested object.
					props.put(key, String.valueOf(value));
				}
			} catch( JSONException e ) {
				Logger2.error("EventRecorder", "putProperty", e);
			}
		}
	}

	/**
	 * Queues one event. The worker thread writes it to disk, and uploads when a full batch is
	 * stored or the upload interval has passed. A null context falls back to the one of init.
	 */
	public static void record(Context context, JSONObject event) {
		if( context == null ) {
			context	= ReportConfig.getContext();
		}
		if( context == null ) {
			Logger2.warn("EventRecorder", "no context, event dropped: " + event);
			return;
		}
		synchronized( pending ) {
			// Serialized now, so later changes to the event object do not alter what is recorded.
			pending.add(event.toString());
		}
		execute(context.getApplicationContext(), false);
	}

	/**
	 * Writes the queued events and uploads all that is stored, without waiting for the interval.
	 */
	public static void upload(Context context) {
		// Unlike record, a null context throws here.
		execute(context.getApplicationContext(), true);
	}

	private static void execute(final Context context, final boolean force) {
		listen(context);
		TaskExecutor.executor.execute(new SafeTask() {
			@Override
			public void runTask() throws Throwable {
				flush(context, force);
			}
		});
	}

	/**
	 * Uploads what is stored when the network comes back or the screen goes off.
	 */
	private static synchronized void listen(final Context context) {
		if( listening ) {
			return;
		}
		listening	= true;
		NetworkMonitor.addListener(context, new NetworkMonitor.Listener() {
			@Override
			public void onNetworkChanged(boolean hasNetwork, int type) {
				if( hasNetwork ) {
					flush(context, true);
				}
			}

			@Override
			public void onScreenOn(boolean hasNetwork, int type) {
			}

			@Override
			public void onScreenOff(boolean hasNetwork, int type) {
				flush(context, true);
			}
		});
	}

	// Runs on the TaskExecutor thread only.
	private static void flush(Context context, boolean force) {
		try {
			File file	= new File(ReportConfig.getStorageDir(context), FILE_NAME);
			List<String> lines;
			synchronized( pending ) {
				// The list is swapped out under its lock, so record is never blocked by file
				// writes.
				lines	= new ArrayList<String>(pending);
				pending.clear();
			}
			if( !lines.isEmpty() ) {
				// Appended before any upload check, so events reach disk even while uploading is
				// off or failing.
				write(file, lines, true);
			}

			long now	= System.currentTimeMillis();
			// Within the retry interval after a failure nothing is posted, even when forced.
			if( now - lastFailure < ReportConfig.getRetryInterval(context) || !canUpload(context) ) {
				return;
			}
			List<String> stored	= read(file);
			if( stored.isEmpty() ) {
				return;
			}
			// Unforced calls wait for a full batch or for the upload interval. Example: 30 stored
			// lines before the interval passes wait; 50 lines post at once.
			if( !force && stored.size() < BATCH_SIZE && now - lastUpload < ReportConfig.getUploadInterval(context) ) {
				return;
			}
			while( !stored.isEmpty() ) {
				int n	= Math.min(BATCH_SIZE, stored.size());
				// The failed batch and all after it stay in the file; earlier batches were already
				// removed.
				if( !post(context, stored.subList(0, n)) ) {
					lastFailure	= now;
					return;
				}
				stored	= new ArrayList<String>(stored.subList(n, stored.size()));
				// Rewriting after each success means an interruption resends at most the batch
				// just posted.
				write(file, stored, false);
				// Records the time the flush began, not the time this post ended.
				lastUpload	= now;
			}
		} catch( Throwable t ) {
			lastFailure	= System.currentTimeMillis();
			Logger2.error("EventRecorder", "flush", t);
		}
	}

	private static boolean canUpload(Context context) {
		if( TextUtils.isEmpty(ReportConfig.reportUrl) || !QHConfig.isReporting() || !Logger2.isNetworkAvailable(context) ) {
			return false;
		}
		return !QHConfig.isWifiOnly(context) || Logger2.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
	}

	private static boolean post(Context context, List<String> events) throws IOException, JSONException {
		JSONObject props	= Logger2.getProps(context);
		JSONObject body	= new JSONObject();
		synchronized( props ) {
			body.put("props", new JSONObject(props.toString()));
		}
		JSONArray array	= new JSONArray();
		for( String event : events ) {
			// Lines are parsed back so the events go out as objects. A line that is not valid JSON
			// throws, and flush treats that like a failed post.
			array.put(new JSONObject(event));
		}
		body.put("events", array);

		HttpURLConnection conn	= (HttpURLConnection) new URL(ReportConfig.reportUrl).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if( !TextUtils.isEmpty(QHConfig.getUserAgent()) ) {
				conn.setRequestProperty("User-Agent", QHConfig.getUserAgent());
			}
			OutputStream out	= conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any code outside 200 to 299 returns false and keeps the batch.
			int code	= conn.getResponseCode();
			Logger2.debug("EventRecorder", "uploaded " + events.size() + " events: " + code);
			return code >= 200 && code < 300;
		} finally {
			conn.disconnect();
		}
	}

	private static List<String> read(File file) throws IOException {
		List<String> lines	= new ArrayList<String>();
		if( !file.exists() ) {
			return lines;
		}
		BufferedReader reader	= new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while( (line = reader.readLine()) != null ) {
				if( line.length() > 0 ) {
					lines.add(line);
				}
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private static void write(File file, List<String> lines, boolean append) throws IOException {
		file.getParentFile().mkdirs();
		// append true adds new events at the end; false replaces the file with the lines left
		// after an upload.
		Writer writer	= new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
		try {
			for( String line : lines ) {
				writer.write(line);
				// read splits on this newline, and JSONObject.toString escapes newlines inside
				// values, so one event stays one line.
				writer.write('\n');
			}
		} finally {
			writer.close();
		}
	}
}

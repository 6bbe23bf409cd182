/*
 * Sends comment posts and votes for a video through HttpClient2, and keeps a process-wide map of
 * locally raised like counts. submitVote stores a raised count when the server accepts a vote.
 * mergeCounter, called while comment lists are parsed, reconciles that count with the server's
 * value, so a fresh vote is not hidden by an older count. Results reach callers asynchronously,
 * through CommentCallback or a Runnable.
 */
package com.dalvavex.video.videodetails;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.app.AppUtils;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;
import com.dalvavex.video.videodetails.url.PostCommentUrl;
import com.dalvavex.video.videodetails.url.VoteUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentApi
{
	/**
	 * Maps a key made of a type and an id to a decimal long kept as a string; static and
	 * unsynchronized, so every caller in the process shares it.
	 */
	private static final Map<String, String> counters = new HashMap<String, String>();
	/**
	 * Returns without sending when videoId is empty. The callback gets the response JSON on
	 * success and null on an error; it is not called when a successful response is null.
	 */
	public static void postComment(String videoId, String id, String replyTo, String message, final CommentCallback callback, final String title)
	{
		if(TextUtils.isEmpty(videoId)){
			return;
		}
		String url = null;
		try {
			url = new PostCommentUrl(videoId, message).getUrl();
			// pid and reply_to are appended only when non-empty, so a top-level comment carries
			// neither.
			if(!TextUtils.isEmpty(id)) {
				url += ("&pid=" + id);
			}
			if(!TextUtils.isEmpty(replyTo)) {
				url += ("&reply_to=" + replyTo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonObjectRequest r = new JsonObjectRequest(1, url, message, new ResponseListener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject t) {
				if (null != t) {
					callback.onResult(t);
				}
			}
			@Override
			public void onError(HttpError error) {
				callback.onResult(null);
			}
		});
		// message goes to PostCommentUrl, to the request constructor and again as this form field;
		// version is the app's own versionCode and channel comes from DeviceInfo.
		r.addParam("message",message);
		r.addParam("from","1");
		r.addParam("version", String.valueOf(AppUtils.getVersionCode(AppContextHolder.getContext(),AppContextHolder.getContext().getPackageName())));
		r.addParam("channel", DeviceInfo.getChannelId(AppContextHolder.getContext()));
		r.addParam("title",title);
		HttpClient2.send(r);
	}

	/**
	 * On errno 0 the counter under type+videoId becomes id plus one and callback runs, if it is
	 * not null; any other errno shows the server's message as a short toast when it has one.
	 * Network errors produce no feedback.
	 */
	public static void submitVote(final Context ctx, final String type, final String videoId, final String id
			, final Runnable callback){
		String url = null;
		try{
			url = new VoteUrl(type, videoId,"1").getUrl();
		}catch (Exception e){
			e.printStackTrace();
		}
		JsonObjectRequest r = new JsonObjectRequest(url, ctx, new ResponseListener<JSONObject>() {

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onResponse(JSONObject obj) {
				switch (obj.optInt("errno")){
					case 0:
						incrementCounter(type + videoId, id);
						if(callback != null){
							callback.run();
						}
						break;
					default:
						String msg = obj.optString("message");
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.showShort(ctx, msg);
						}
						break;
				}
			}
		});

		HttpClient2.send(r);
	}

	/**
	 * Example: type "up" with videoId "42" forms key "up42", and id "7" stores "8"; if id does not
	 * parse, the map is left as it was.
	 */
	private static void incrementCounter(String type, String id) {
		try {
			long val = ActivityStack.parseLong(id);
			counters.put(type, String.valueOf(val + 1));
		} catch (Exception e) {
		}
	}

	// Returns the larger of the given count and the locally incremented one;
	// the local entry is dropped once the given count has caught up.
	public static String mergeCounter(String type, String likes) {
		if(counters.containsKey(type)) {
			try {
				long val = ActivityStack.parseLong(likes);
				long val2 = ActivityStack.parseLong(counters.get(type));
				// Example: a local "8" and a server "7" return "8" and keep the entry; a server
				// "9" returns "9" and removes it. Unparseable input returns likes unchanged.
				if(val2 <= val) {
					counters.remove(type);
				}
				return String.valueOf(Math.max(val, val2));
			} catch (Exception e) {
				return likes;
			}
		}
		return likes;
	}

	public static interface CommentCallback
	{
		void onResult(JSONObject json);
	}
}

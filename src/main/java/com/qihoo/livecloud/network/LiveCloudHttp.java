/*
 * Runs one HTTP request on its own thread: a POST that can upload a byte array or stream, a GET
 * returning text, or a GET returning raw bytes. post, get, getByte and upload record the request
 * type and start the thread, and run dispatches to the matching send method. That method builds
 * the URL from the parameter map, opens the connection, reads the whole response and reports
 * through HttpCallBack or HttpByteCallBack. Connection and stream fields are shared between the
 * worker thread and cancelHttpRequest, whose flag suppresses later callbacks. An instance can
 * perform only one request.
 */
package com.qihoo.livecloud.network;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveCloudHttp extends Thread {
	/**
	 * Used as connect and read timeout in milliseconds only when no param object is supplied.
	 */
	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final int DEFAULT_RETRY = 1;
	private static final int REQUEST_GET = 1;
	private static final int REQUEST_POST = 2;
	private static final int REQUEST_GET_BYTE = 3;
	/**
	 * Prefix under which the whole encoded parameter string is sent as one query value on POST
	 * URLs.
	 */
	private static final String CLIENT_LOG_FOR_360YUNPAN = "client_log=";
	/**
	 * Set only by upload(byte[]); it becomes the fixed Content-Length of a non-chunked POST.
	 */
	private int uploadTotalLength;

	private String mUrl;

	/**
	 * A non-null value means the POST writes a body; it is read on the worker thread.
	 */
	private InputStream mInputStream;

	private LiveCloudHttpParam mParam;

	private HttpCallBack mCallBack;

	private HttpByteCallBack mByteCallBack;

	/**
	 * Assigned on the worker thread and read by isRunning and cancelHttpRequest from other
	 * threads. It is never cleared after the request ends.
	 */
	private HttpURLConnection mConnection = null;

	private DataOutputStream mDos = null;

	private InputStream mResponseIn = null;

	private BufferedReader bReader = null;

	private ByteArrayOutputStream bos = null;

	private int mTimeout;

	/**
	 * Atomic so a cancel from another thread is seen by the worker. Once set it is never reset,
	 * and every later callback is dropped.
	 */
	private AtomicBoolean canceled = new AtomicBoolean(false);

	/**
	 * POST is the default, which is why upload, which sets no type, sends a POST.
	 */
	private int currRequestType = REQUEST_POST;

	public LiveCloudHttp(String url) {
		this(url, null, null);
	}

	public LiveCloudHttp(String url, LiveCloudHttpParam param) {
		this(url, param, null);
	}

	/**
	 * A null param is replaced by an empty one, so later calls to mParam.getParameter() have an
	 * object to work on. The timeout then falls back to 15 seconds. A supplied param's timeout is
	 * used as is, even when it is 0.
	 */
	public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
		mUrl = url;
		mParam = param;
		mCallBack = callBack;
		if (mParam != null) {
			mTimeout = mParam.getTimeout();
		} else {
			mParam = new LiveCloudHttpParam();
			mTimeout = DEFAULT_TIMEOUT;
		}
	}

	/**
	 * LCHttpGetByte calls this with a null text callback and a byte callback.
	 */
	public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack,HttpByteCallBack callByteBack) {
		mUrl = url;
		mParam = param;
		mCallBack = callBack;
		mByteCallBack = callByteBack;
		if (mParam != null) {
			mTimeout = mParam
					.getTimeout();
		} else {
			mParam = new LiveCloudHttpParam();
			mTimeout = DEFAULT_TIMEOUT;
		}
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * mTimeout is not re-read here and keeps the value chosen in the constructor. A null param
	 * makes the request fail with ERROR_EXCEPTION when the URL is built.
	 */
	public void setLiveCloudHttpParam(LiveCloudHttpParam param) {
		this.mParam = param;
	}

	public void setCallBack(HttpCallBack callback) {
		this.mCallBack = callback;
	}
	public void setCallBack(HttpByteCallBack callback) {
		this.mByteCallBack = callback;
	}

	/**
	 * Like get, getByte and upload, this starts the thread, so only the first of these calls on an
	 * instance does anything.
	 */
	public void post() {
		currRequestType = REQUEST_POST;
		this.start();
	}

	public void get() {
		currRequestType = REQUEST_GET;
		this.start();
	}

	public void getByte() {
		currRequestType = REQUEST_GET_BYTE;
		this.start();
	}

	/**
	 * 以 post 方式上传字节数据
	 */
	public void upload(byte[] bytes) {
		InputStream inputStream = new ByteArrayInputStream(bytes);
		// Recording the length lets a non-chunked POST declare a fixed Content-Length matching the
		// bytes sent.
		uploadTotalLength = bytes.length;
		upload(inputStream);
	}

	/**
	 * 以 post 方式上传输入流中的数据
	 */
	public void upload(InputStream inputStream) {
		// The request type is left unchanged here; it stays POST unless get or getByte already
		// ran.
		mInputStream = inputStream;
		this.start();
	}

	/**
	 * Catching Throwable turns a second start, which Thread rejects with
	 * IllegalThreadStateException, into a printed stack trace. No callback fires in that case.
	 */
	public synchronized void start() {
		try {
			super.start();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 判断当前的请求线程是否处在运行中
	 * 
	 * @return isRunning
	 */
	public boolean isRunning() {
		// True only after the worker has opened a connection and while its thread is still alive.
		if (mConnection != null && this.isAlive()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 取消当前的请求，并关闭相关流信息。
	 */
	public void cancelHttpRequest() {
		// Does nothing before the worker has opened a connection or after its thread ends.
		if (mConnection != null && this.isAlive()) {
			if (mConnection != null) {
				try {
					// The flag is set before disconnecting, so the read failure the worker then
					// hits is not reported to the callback.
					canceled.set(true);
					mConnection.disconnect(); // 断开连接，InputSteam读取也会抛异常
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closes streams from the cancelling thread while the worker may still be reading
			// them.
			closeIO();
		}
	}

	public boolean isCanceled() {
		return canceled.get();
	}

	private String addParameterForUrl(String url) {
		String urlStr = url;
		HashMap<String, ?> param = mParam.getParameter();
		StringBuffer buffer = new StringBuffer();
		if (param != null && param.size() > 0) {
			Set<String> keys = param.keySet();
			if (keys != null) {
				String key = null;
				for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
					key = it.next();
					Object value = param.get(key);
					buffer.append(key + "=" + value + "&");
				}
				// Removes the trailing '&'. There is always one, because the map has at least one
				// entry here.
				buffer.delete(buffer.length() - 1, buffer.length());
			}
			String result = buffer.toString();
			// If encoding fails, the unencoded string is used.
			try {
				result = URLEncoder.encode(buffer.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A '?' after the first character means a query already exists, so the value is joined
			// with '&'.
			if (url.indexOf("?") > 0) {
				urlStr = urlStr + "&" + CLIENT_LOG_FOR_360YUNPAN + result;
			} else {
				urlStr = urlStr + "?" + CLIENT_LOG_FOR_360YUNPAN + result;
			}
		}
		return urlStr;
	}

	private String createUrlForGet(String url) {
		String urlStr = url;
		HashMap<String, ?> param = mParam.getParameter();
		StringBuffer buffer = new StringBuffer();
		if (param != null && param.size() > 0) {
			Set<String> keys = param.keySet();
			if (keys != null) {
				String key = null;
				for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
					key = it.next();
					Object value = param.get(key);
					buffer.append(key + "=" + value + "&");
				}
				buffer.delete(buffer.length() - 1, buffer.length());
			}
			String result = buffer.toString();
			if (url.indexOf("?") > 0) {
				urlStr = urlStr + "&" + result;
			} else {
				urlStr = urlStr + "?" + result;
			}
		}
		return urlStr;
	}

	/**
	 * 发送post请求
	 */
	private void sendPostRequest() {
		// Throws on the worker thread before any network work, so no callback fires.
		if (mCallBack == null) {
			throw new NullPointerException("HttpCallBack is null!");
		}
		try {
			URL url = new URL(addParameterForUrl(mUrl));
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);
			mConnection.setUseCaches(false);
			mConnection.setRequestMethod("POST");
			mConnection.setReadTimeout(mTimeout);
			mConnection.setConnectTimeout(mTimeout);
			mConnection.setRequestProperty("Connection", "Keep-Alive");
			mConnection.setRequestProperty("Charset", "UTF-8");
			mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=1a2b3c");

			// Caller headers are applied after the defaults, so they replace Content-Type or
			// Connection if given.
			if (mParam.getRequestProperty() != null) {
				HashMap<String, String> requestProperty = mParam
						.getRequestProperty();
				Set<String> keys = requestProperty.keySet();
				String key = null;
				for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
					key = it.next();
					String value = requestProperty.get(key);
					mConnection.setRequestProperty(key, value);
				}
			}
			boolean useChunkMode = false;
			if (mParam != null) {
				useChunkMode = mParam.isUseChunkMode();
			}
			if (useChunkMode) {
				// A chunk length of -1 selects HttpURLConnection's default chunk size. No explicit
				// connect is made; getOutputStream or getResponseCode connects.
				mConnection.setChunkedStreamingMode(-1);
			} else {
				if (mInputStream != null) {
					// The declared length must equal the bytes written, so this relies on
					// uploadTotalLength from upload(byte[]).
					mConnection.setFixedLengthStreamingMode(uploadTotalLength);
				}
				mConnection.connect();
			}

			if (mInputStream != null) {
				mDos = new DataOutputStream(mConnection.getOutputStream());
				// Copies in 10 KB pieces and reports each piece's size as progress. A 25,000-byte
				// array gives 10240, 10240 and 4520. Progress goes straight to mCallBack, without
				// the cancel check.
				byte[] buffer = new byte[10240]; // 10K
				int len = -1;
				while ((len = mInputStream.read(buffer)) != -1) {
					mDos.write(buffer, 0, len);
					mCallBack.onProgressAdd(len);
				}
				mDos.flush();
			}

			int status = mConnection.getResponseCode();
			// Only exactly 200 counts as success. Any other status, such as 201 or 404, goes to
			// onFailed with that status and the error body.
			if (status == 200) {
				mResponseIn = mConnection.getInputStream();
			} else {
				mResponseIn = mConnection.getErrorStream();
			}
			StringBuffer buffer = new StringBuffer();
			// Decodes with the platform default charset. Lines are rejoined with '\n', so CRLF
			// becomes LF and the text always ends with a newline.
			bReader = new BufferedReader(new InputStreamReader(mResponseIn));
			String line = null;
			while ((line = bReader.readLine()) != null) {
				buffer.append(line).append("\n");
			}
			String message = buffer.toString();
			if (status == 200) {
				onSuccess(message);
			} else {
				onFailed(status, message);
			}

		} catch (MalformedURLException e) {
			// MalformedURLException and ProtocolException subclass IOException, so these clauses
			// must come first to keep their own codes.
			onFailed(HttpCallBack.ERROR_MALFORMEDURLEXCEPTION, e.getMessage());
		} catch (ProtocolException e) {
			onFailed(HttpCallBack.ERROR_PROTOCOLEXCEPTION, e.getMessage());
		} catch (IOException e) {
			onFailed(HttpCallBack.ERROR_IOEXCEPTION, e.getMessage());
		} catch (Exception e) {
			onFailed(HttpCallBack.ERROR_EXCEPTION, e.getMessage());
		} finally {
			// Runs on every path. After a cancel, closeIO finds the fields already null.
			closeIO();
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	/**
	 * 发送get请求
	 */
	private void sendGetRequest() {
		if (mCallBack == null) {
			throw new NullPointerException("HttpCallBack is null!");
		}
		try {
			// GET sends no body and no extra headers; parameters are appended unencoded.
			URL url = new URL(createUrlForGet(mUrl));
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setUseCaches(false);
			mConnection.setReadTimeout(mTimeout);
			mConnection.setConnectTimeout(mTimeout);
			mConnection.connect();
			int status = mConnection.getResponseCode();
			if (status == 200) {
				mResponseIn = mConnection.getInputStream();
			} else {
				mResponseIn = mConnection.getErrorStream();
			}
			StringBuffer buffer = new StringBuffer();
			bReader = new BufferedReader(new InputStreamReader(mResponseIn));
			String line = null;
			while ((line = bReader.readLine()) != null) {
				buffer.append(line).append("\n");
			}
			String message = buffer.toString();
			if (status == 200) {
				onSuccess(message);
			} else {
				onFailed(status, message);
			}
		} catch (MalformedURLException e) {
			onFailed(HttpCallBack.ERROR_MALFORMEDURLEXCEPTION, e.getMessage());
		} catch (IOException e) {
			// This path has no ProtocolException clause, so such errors are reported as
			// ERROR_IOEXCEPTION.
			onFailed(HttpCallBack.ERROR_IOEXCEPTION, e.getMessage());
		} catch (Exception e) {
			onFailed(HttpCallBack.ERROR_EXCEPTION, e.getMessage());
		} finally {
			// Any failure during cleanup is swallowed, so it cannot escape the worker thread.
			try {
				closeIO();
				if (mConnection != null) {
					mConnection.disconnect();
				}
			} catch (Throwable t) {}
		}
	}
	
	/**
	 * Like sendGetRequest, but the body is kept as raw bytes with no charset decoding, and results
	 * go to the byte callback. Failure codes reuse the HttpCallBack constants.
	 */
	private void sendGetByteRequest() {
		if (mByteCallBack == null) {
			throw new NullPointerException("HttpCallBack is null!");
		}
		try {
			URL url = new URL(createUrlForGet(mUrl));
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setUseCaches(false);
			mConnection.setReadTimeout(mTimeout);
			mConnection.setConnectTimeout(mTimeout);
			mConnection.connect();
			int status = mConnection.getResponseCode();
			if (status == 200) {
				mResponseIn = mConnection.getInputStream();
			} else {
				mResponseIn = mConnection.getErrorStream();
			}
			
			int i =0;
			bos = new ByteArrayOutputStream();
			// Reads one byte at a time into the buffer until end of stream.
			while ((i = mResponseIn.read())!=-1) {
				bos.write(i);
			}
			bos.flush();
			if (status == 200) {
				onSuccessByte(bos.toByteArray());
			} else {
				onFailedByte(status, bos.toByteArray());
			}
		} catch (MalformedURLException e) {
			// The exception message is converted to bytes so it fits the byte callback.
			onFailedByte(HttpCallBack.ERROR_MALFORMEDURLEXCEPTION, messageBytes(e));
		} catch (IOException e) {
			onFailedByte(HttpCallBack.ERROR_IOEXCEPTION, messageBytes(e));
		} catch (Exception e) {
			onFailedByte(HttpCallBack.ERROR_EXCEPTION, messageBytes(e));
		} finally {
			closeIO();
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	private void onSuccess(String result) {
		// Results arriving after a cancel are dropped.
		if (!canceled.get() && mCallBack != null) {
			mCallBack.onSuccess(result);
		}
	}
	private void onSuccessByte(byte[] data) {
		if (!canceled.get() && mByteCallBack != null) {
			mByteCallBack.onSuccess(data);
		}
	}
	

	/**
	 * Public, unlike the other report methods, but it applies the same cancel check.
	 */
	public void onFailed(int errCode, String errMsg) {
		if (!canceled.get() && mCallBack != null) {
			mCallBack.onFailed(errCode,errMsg);
		}
	}
	private void onFailedByte(int errCode, byte[] errMsg) {
		if (!canceled.get() && mByteCallBack != null) {
			mByteCallBack.onFailed(errCode,errMsg);
		}
	}

	private static byte[] messageBytes(Exception e) {
		String msg = e.getMessage();
		// A null message becomes an empty array; otherwise the platform default charset is used.
		return msg == null ? new byte[0] : msg.getBytes();
	}

	// 关闭所有流对象
	private void closeIO() {
		// Each field is nulled after closing, so the cancel path and the finally block can both
		// call this. One try covers every close, so an IOException skips the closes after it.
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			mInputStream = null;
			if (mResponseIn != null) {
				mResponseIn.close();
			}
			mResponseIn = null;
			if (bReader != null) {
				bReader.close();
			}
			bReader = null;
			if (mDos != null) {
				mDos.close();
			}
			mDos = null;
			if(bos != null){
				bos.close();
			}
			bos = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// The type must be set before start. Any other value makes the thread end without a
		// request.
		if (currRequestType == REQUEST_POST) {
			sendPostRequest();
		} else if (currRequestType == REQUEST_GET) {
			sendGetRequest();
		} else if (currRequestType == REQUEST_GET_BYTE) {
			sendGetByteRequest();
		}
	}
	
	public static boolean isHttpStatus4XX(int statusCode) {
		// Inclusive range: 400 and 499 give true, 399 and 500 give false.
		return statusCode >= 400 && statusCode <= 499;
	}

}

package org.android.framework.http;

import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.service.WebResponse;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs HTTP requests on worker threads. Around each request it sends
 * {@link WebResponse#MSG_REQUEST_START} and {@link WebResponse#MSG_REQUEST_END} through the
 * response it was handed, then calls its dispatchResponse with the reply body as byte[], or with
 * null when the request failed.
 */
public final class HttpVisitor {

	private static final int THREADS = 4;
	private static final int BUFFER_SIZE = 8192;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private ExecutorService mExecutor;

	public void sendHttpGetResponseByteArray(String url, WebResponse response) {
		execute(new Request(url, null, BUFFER_SIZE), response);
	}

	public void sendHttpPostResponseByteArray(String url, String body,
			WebResponse response) {
		execute(new Request(url, body == null ? "" : body, BUFFER_SIZE), response);
	}

	/**
	 * A GET of url, its reply read through a buffer of bufferSize bytes.
	 */
	public Request getHttpRequest(String url, int bufferSize) {
		return new Request(url, null, bufferSize);
	}

	public void execute(final Request request, final WebResponse response) {
		getExecutor().execute(new Runnable() {
			public void run() {
				response.sendMessage(WebResponse.MSG_REQUEST_START, null);
				Object result = visit(request, response);
				response.sendMessage(WebResponse.MSG_REQUEST_END, null);
				response.dispatchResponse(result);
			}
		});
	}

	/**
	 * 停止请求队列: queued requests are dropped. A later request starts a new queue.
	 */
	public synchronized void shutDown() {
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	private synchronized ExecutorService getExecutor() {
		if (mExecutor == null) {
			// Idle workers end after a while, so a quiet app holds no threads.
			ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			pool.allowCoreThreadTimeOut(true);
			mExecutor = pool;
		}
		return mExecutor;
	}

	private Object visit(Request request, WebResponse response) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (request.body != null) {
				byte[] data = request.body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			InputStream in = new BufferedInputStream(conn.getInputStream(),
					request.bufferSize);
			try {
				return response.wrapperObject(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Debug.LOGE("HttpVisitor: " + request.url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

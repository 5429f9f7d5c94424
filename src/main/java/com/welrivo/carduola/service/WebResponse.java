package com.welrivo.carduola.service;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.android.framework.http.IResponse;

/**
 * 网络响应. Made on a Handler (screens), on another WebResponse (proxies wrap the caller's one)
 * or on nothing. sendMessage goes up the chain to the Handler at its root and arrives on that
 * handler's thread; with no Handler it is dropped. A finished request calls dispatchResponse,
 * which proxies override; here it does nothing.
 */
public class WebResponse implements IResponse {

	/** 开始连接 (sent by HttpVisitor before each request) */
	public static final int MSG_REQUEST_START = 0x0F000000;
	/** 请求结束 (sent by HttpVisitor after each request, before dispatchResponse) */
	public static final int MSG_REQUEST_END = 0x0F000001;

	private final Handler mHandler;
	private final WebResponse mParent;

	public WebResponse() {
		this(null, null);
	}

	public WebResponse(Handler handler) {
		this(handler, null);
	}

	public WebResponse(WebResponse parent) {
		this(null, parent);
	}

	private WebResponse(Handler handler, WebResponse parent) {
		mHandler = handler;
		mParent = parent;
	}

	public void sendMessage(int what, Object obj) {
		if (mParent != null) {
			mParent.sendMessage(what, obj);
		} else if (mHandler != null) {
			mHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * @param object the reply body as byte[], or null when the request failed
	 */
	public void dispatchResponse(Object object) {
	}

	/**
	 * Reads the whole reply body into a byte[].
	 */
	@Override
	public Object wrapperObject(InputStream inputStream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}

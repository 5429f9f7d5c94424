package org.android.framework.http;

/**
 * One HTTP request: a GET when body is null, else a POST of body as JSON. bufferSize is the size
 * of the buffer the reply is read through.
 */
public final class Request {

	final String url;
	final String body;
	final int bufferSize;

	Request(String url, String body, int bufferSize) {
		this.url = url;
		this.body = body;
		this.bufferSize = bufferSize;
	}
}

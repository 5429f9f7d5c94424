/*
 * Request callbacks that start, process an object, then end with a type and data.
 */
package org.android.framework.http;

public interface IRequestListener {
	/**
	 * Single bits 128 and 64, so they never overlap.
	 */
	public int INTERCEPTOR_FAILED = 1 << 7;
	public int INTERCEPTOR_SUCCEED = 1 << 6;
	public int startRequest();

	public Object requestProcess(Object object);

	public void endRequest(int requestType, Object data);
}

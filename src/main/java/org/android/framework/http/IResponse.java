/*
 * Turns a response input stream into an object, and may throw any exception.
 */
package org.android.framework.http;

import java.io.InputStream;

public interface IResponse {
	/**
	 * Distinct single bits 16 and 32.
	 */
	public final static int RESPONSE_CODE_OK = 1 << 4;
	public final static int RESPONSE_CODE_FAILED = 1 << 5;

	public Object wrapperObject(InputStream inputStream) throws Exception;
}

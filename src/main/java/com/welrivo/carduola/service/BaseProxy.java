/*
 * Base class for HTTP proxies. It holds the HttpVisitor and the logged-in Member, and converts a
 * raw response into a Result plus a CODE_* status. The analyse methods expect a byte[] JSON body
 * with StatusCode and RetValue. StatusCode "1" maps to CODE_OK, "2" to CODE_TOKEN_TIMEOUT and
 * anything else to CODE_FAILED. A non-byte[] value sets Result code "-1" with a network-error
 * text. A JSON error sets "-1" with a format-error text.
 */
package com.welrivo.carduola.service;

import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类HTTP请求
 * 
 */
public abstract class BaseProxy {

	/**
	 * These are local statuses, separate from the server's StatusCode strings. For example, server
	 * "2" becomes CODE_TOKEN_TIMEOUT, which is 3.
	 */
	protected static final int CODE_OK = 1;

	protected static final int CODE_FAILED = 2;

	protected static final int CODE_TOKEN_TIMEOUT = 3;

	// 是否Debug
	protected static boolean DEBUG = false;

	// HTTP Server处理
	protected HttpVisitor httpService;

	// 会员登录信息
	protected final Member mLoginMember = new Member();

	/**
	 * 构造
	 * 
	 * @param service
	 */
	protected BaseProxy(HttpVisitor service) {
		// Subclasses issue their requests through this visitor.
		httpService = service;
	}

	/**
	 * {"StatusCode","RetValue"}
	 * 
	 * @param res
	 * @param value
	 * @return
	 */
	protected final int analyseResult(Result res, Object value) {

		// Starts as failed, so both error branches return CODE_FAILED without assigning it again.
		int status = CODE_FAILED;
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) (value);
			debug(bytes);
			try {
				String jsonResult = new String(bytes);
				JSONObject jsonresult = new JSONObject(jsonResult);

				String code = jsonresult.getString("StatusCode");
				res.setCode(code);
				res.setValue(jsonresult.getString("RetValue"));

				// Example: {"StatusCode":"2","RetValue":"x"} leaves res with code "2" and value
				// "x", and returns 3.
				if (code.equals("1")) {
					status = CODE_OK;
				} else if (code.equals("2")) {
					status = CODE_TOKEN_TIMEOUT;
				} else {
					status = CODE_FAILED;
				}
			} catch (JSONException e) {
				res.setCode("-1");
				res.setValue("格式错误!");
			}
		} else {
			res.setCode("-1");
			res.setValue("对不起,网络连接错误");
		}
		return status;
	}
	
	
	/**
	 * {"StatusCode","RetValue"}
	 * 
	 * @param res
	 * @param value
	 * @return
	 */
	protected final int analyseResult2(Result res, Object value) {

		int status = CODE_FAILED;
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) (value);
			debug(bytes);
			try {
				String jsonResult = new String(bytes);
				JSONObject jsonresult = new JSONObject(jsonResult);

				String code = jsonresult.getString("StatusCode");
				res.setCode(code);
				// Unlike analyseResult, success and timeout keep the whole JSON text as the value,
				// and RetValue is read only on failure. A successful body therefore need not
				// contain RetValue.
				res.setValue(jsonResult);

				if (code.equals("1")) {
					status = CODE_OK;
				} else if (code.equals("2")) {
					status = CODE_TOKEN_TIMEOUT;
				} else {
					status = CODE_FAILED;
					res.setValue(jsonresult.getString("RetValue"));
				}
			} catch (JSONException e) {
				res.setCode("-1");
				res.setValue("格式错误!");
			}
		} else {
			res.setCode("-1");
			res.setValue("对不起,网络连接错误");
		}
		return status;
	}

	/**
	 * 处理JSONObject格式
	 * 
	 * @param res
	 * @param value
	 * @param checkToken
	 * @param response
	 * @return
	 */
	protected final int analyseJSONObject(Result res, Object value,
			boolean checkToken, WebResponse response) {
		// Starts as OK, unlike the other methods, so every error path sets CODE_FAILED explicitly.
		int status = CODE_OK;
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) (value);
			debug(bytes);
			try {
				String jsonResult = new String(bytes);
				JSONObject jsonresult = new JSONObject(jsonResult);
				// Attached before RetValue is read, so a body missing RetValue still leaves the
				// object in res while the code becomes "-1".
				res.setJSONObject(jsonresult);
				res.setValue(jsonresult.getString("RetValue"));

				// Whether checkToken is true or false, code "2" sends MSG_SESSION_TOKEN_TIME_OUT
				// with res through response before returning CODE_TOKEN_TIMEOUT.
				if (checkToken) {
					String code = jsonresult.getString("StatusCode");
					res.setCode(code);
					if (code.equals("1")) {
						status = CODE_OK;
					} else if (code.equals("2")) {
						Debug.LOGW("Token Session Time out");
						response.sendMessage(
								ICarduolaDefine.MSG_SESSION_TOKEN_TIME_OUT, res);

						status = CODE_TOKEN_TIMEOUT;
					} else {
						status = CODE_FAILED;
					}

				} else {
					String code = jsonresult.getString("StatusCode");
					res.setCode(code);
					if (code.equals("1")) {
						status = CODE_OK;
					} else if (code.equals("2")) {
						Debug.LOGW("Token Session Time out");
						response.sendMessage(
								ICarduolaDefine.MSG_SESSION_TOKEN_TIME_OUT, res);

						status = CODE_TOKEN_TIMEOUT;
					} else {
						status = CODE_FAILED;
					}
				}
			} catch (JSONException e) {
				res.setCode("-1");
				res.setValue("格式错误!");
				status = CODE_FAILED;
			}
		} else {
			res.setCode("-1");
			res.setValue("对不起,网络连接错误");
			status = CODE_FAILED;
		}
		return status;
	}

	/**
	 * 处理JSONArray格式
	 * 
	 * @param res
	 * @param value
	 * @return
	 */
	protected final int analyseJSONArray(Result res, Object value) {
		// The body must be a top-level JSON array. No StatusCode is read, and any array that
		// parses counts as success with code "1".
		int status = CODE_FAILED;
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) (value);

			debug(bytes);
			try {
				String jsonResult = new String(bytes);
				JSONArray jsonarray = new JSONArray(jsonResult);
				res.setCode("1");
				res.setJSONArray(jsonarray);
				res.setValue(jsonResult);
				status = CODE_OK;
			} catch (JSONException e) {
				res.setCode("-1");
				res.setValue("格式错误!");
			}
		} else {
			res.setCode("-1");
			res.setValue("对不起,网络连接错误");
		}
		return status;
	}

	/**
	 * 检查字符串
	 * 
	 * @param value
	 * @return
	 */
	protected final boolean checkString(String value) {
		// Returns false for null, empty or whitespace-only text.
		if (value != null && !value.trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 调试信息
	 * 
	 * @param bytes
	 */
	protected final void debug(byte[] bytes) {
		// Logs the raw body only when the static DEBUG flag is set.
		if (DEBUG) {
			if (bytes != null) {
				Debug.LOGD(new String(bytes));
			}
		}
	}
}

package com.welrivo.carduola.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求结果: the reply's status code and value, with the parsed JSON object or array.
 */
public final class Result {

	private String code = "";
	private String value = "";
	private JSONObject jsonObject;
	private JSONArray jsonArray;

	/**
	 * A new Result holding the same fields, so each request works on its own copy.
	 */
	public Result cloneResult() {
		Result r = new Result();
		r.code = code;
		r.value = value;
		r.jsonObject = jsonObject;
		r.jsonArray = jsonArray;
		return r;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public void setJSONObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONArray getJSONArray() {
		return jsonArray;
	}

	public void setJSONArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
}

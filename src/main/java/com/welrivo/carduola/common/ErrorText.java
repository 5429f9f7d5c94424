/*
 * Collects fixed Chinese error message strings, one constant per failure kind: bad parameters,
 * network connection, response data, content, JSON parsing, location lookup, and invalid session,
 * password, phone number or GUID.
 */
package com.welrivo.carduola.common;

public final class ErrorText {
	public final static String ERROR_BUILD_PARAMETER = "对不起,创建参数错误";
	public final static String ERROR_CONNECT = "对不起,网络连接错误";
	public final static String ERROR_RESPONSE_DATA = "对不起,返回数据错误";
	public final static String ERROR_CONTENT = "对不起,无效内容";
	public final static String ERROR_PARSER_JSON = "对不起,分析数据错误";
	public final static String ERROR_GETlOCATION = "对不起,获取地理信息失败";
	public final static String ERROR_INVAILD_SESSION = "对不起,无效会话";
	public final static String ERROR_INVAILD_PWD = "对不起,无效密码";
	public final static String ERROR_INVAILD_PHONE = "对不起,无效电话号码";
	public final static String ERROR_INVAILD_GUID = "对不起,无效GUID";

}

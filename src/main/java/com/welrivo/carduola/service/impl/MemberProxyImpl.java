/*
 * Client-side member account operations against a remote member service: each public method checks
 * its arguments, builds a request path (and, for POST calls, a JSON body whose sensitive fields
 * are often signed through AESEncrypt), and sends it through the inherited httpService. Replies
 * arrive in an anonymous WebResponse that wraps the caller's response. It parses the reply into a
 * fresh clone of mResult with analyseResult, analyseResult2 or analyseJSONObject, sends a success
 * or failure message code, and then hands the Result to the caller's dispatchResponse. Argument
 * failures instead send a failure message carrying code "-1" straight to the caller's response,
 * and no request is made. memberLogin is the path that writes the shared mLoginMember, while the
 * query methods fill the Member object passed in.
 */
package com.welrivo.carduola.service.impl;

import android.util.Log;

import com.welrivo.carduola.common.AESEncrypt;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.BillData;
import com.welrivo.carduola.model.BillDataList;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.IMemberProxy;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆用户
 */
public final class MemberProxyImpl extends BaseProxy implements IMemberProxy,
		ICarduolaDefine {

	/**
	 * Template Result that no shown code writes to; every method and every reply callback works on
	 * its own cloneResult() value, so overlapping requests do not share one Result.
	 */
	final Result mResult = new Result();

	/**
	 * 构造函数
	 * 
	 * @param httpService
	 *            The HTTP request service
	 */
	protected MemberProxyImpl(HttpVisitor httpService) {
		// The HttpVisitor is handed to BaseProxy, and every request in this class is sent through
		// the inherited this.httpService.
		super(httpService);
	}

	/**
	 * Returns the inherited mLoginMember, the object that memberLogin's reply callback resets and
	 * refills on each successful login.
	 */
	@Override
	public Member getLoginMember() {
		return this.mLoginMember;
	}

	/**
	 * Delegates entirely to mLoginMember.isLogin(); nothing in this class sets a login flag
	 * directly.
	 */
	@Override
	public boolean isLogin() {
		return this.mLoginMember.isLogin();
	}

	/**
	 * Sends a GET asking for an identify code for phoneNumber; isReg picks the path segment, so
	 * phone 13800000000 with isReg true ends in /RegGetIdentifyCode/13800000000 and with false in
	 * /getIdentifyCode/13800000000. A null response is only logged, because there is nowhere to
	 * report to.
	 */
	@Override
	public void applyIdentifyCode(final String phoneNumber, final boolean isReg, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: applyIdentifyCode() response is null");
			return;
		}
		// Code "-1" marks a Result that fails before any request; it is only sent if a check below
		// fails.
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(phoneNumber)) {
			temp.setValue("对不起,电话号码无效");
			response.sendMessage(MSG_APPLY_IDENTIFY_CODE_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		if (isReg) {
			requestParam.append("/RegGetIdentifyCode/");
		} else {
			requestParam.append("/getIdentifyCode/");
		}
		// The phone number is appended as it is, as the last path segment, with no URL encoding.
		requestParam.append(phoneNumber);
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						// analyseResult fills a fresh clone from the raw reply and returns 1 on
						// success; any other value counts as failure. The message is sent first,
						// and then the caller's dispatchResponse always receives the Result,
						// whichever branch ran.
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_APPLY_IDENTIFY_CODE_SUCCESS, temp);
						} else {
							sendMessage(MSG_APPLY_IDENTIFY_CODE_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * @param phoneNumber
	 *            The phone number
	 * @param identifyCode
	 *            The identity code
	 * @param response
	 *            The response
	 */
	@Override
	public void generateSessionToken(final String phoneNumber,
			final String identifyCode, final WebResponse response) {
		// POSTs the phone number together with ValidateCodeSign, which is AESEncrypt.encrypt
		// called with identifyCode first and phoneNumber second, to getValidate. identifyCode
		// itself is not checked here; if it makes encrypt throw, the catch below reports
		// MSG_GENERATE_SESSION_TOKEN_FAILED and nothing is sent.
		if (response == null) {
			Debug.LOGE("ERROR: generateSessionToken() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(phoneNumber)) {
			temp.setValue("对不起,电话号码无效");
			response.sendMessage(MSG_GENERATE_SESSION_TOKEN_FAILED, temp);
			return;
		}
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			// The catch takes Exception, so both AESEncrypt failures and JSONException end in the
			// same parameter-error message.
			String signString = AESEncrypt.encrypt(identifyCode, phoneNumber);
			paramJO.put("Phone", phoneNumber);
			paramJO.put("ValidateCodeSign", signString);
			params = paramJO.toString();
		} catch (Exception e) {
			temp.setValue("对不起,参数错误");
			response.sendMessage(MSG_GENERATE_SESSION_TOKEN_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/getValidate");
		
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						// Both branches carry the parsed Result, so whatever the server returned
						// on success is read from its value by the receiver.
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_GENERATE_SESSION_TOKEN_SUCCESS, temp);
						} else {
							sendMessage(MSG_GENERATE_SESSION_TOKEN_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * @param sessionToken
	 *            The session code
	 * @param member
	 *            The member
	 * @param response
	 *            The response
	 */
	@Override
	public void memberRegister(final String sessionToken, final Member member,
			final WebResponse response) {
		// Registers member by POSTing its phone and name plus two signatures, each made with
		// sessionToken as the first AESEncrypt argument: PassSign over the password and PhoneSign
		// over the phone. Checks run in order (response null, then session token, then member
		// null), and each failure stops before any request is built.
		if (response == null) {
			Debug.LOGE("ERROR: memberRegister() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(sessionToken)) {
			temp.setValue("对不起,无效会话");
			response.sendMessage(MSG_MEMBER_REGISTER_FAILED, temp);
			return;
		}
		if (member == null) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_MEMBER_REGISTER_FAILED, temp);
			return;
		}
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			paramJO.put("MemberPhone", member.getPhoneNumber());
			paramJO.put("MemberName", member.getName());
			
			// If the password or phone number makes encrypt throw, the Exception catch below turns
			// it into MSG_MEMBER_REGISTER_FAILED.
			String str = member.getPassword();
			String signString = AESEncrypt.encrypt(sessionToken, str);

			paramJO.put("PassSign", signString);
			paramJO.put("PhoneSign",
					AESEncrypt.encrypt(sessionToken, member.getPhoneNumber()));
			
			params = paramJO.toString();
		} catch (Exception e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_REGISTER_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/CreateMember");
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							// On success the message carries the caller's member object rather
							// than the Result, so handlers of MSG_MEMBER_REGISTER_SUCCESS receive
							// a Member, while the failure branch still sends a Result.
							sendMessage(MSG_MEMBER_REGISTER_SUCCESS, member);
						} else {
							sendMessage(MSG_MEMBER_REGISTER_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs /LoginRequest/<loginName> after checking that loginName passes checkString.
	 */
	@Override
	public void memberGetLoginToken(final String loginName,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberGetLoginToken() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(loginName)) {
			temp.setValue("对不起,无效用户名");
			response.sendMessage(MSG_MEMBER_LOGINREUEST_FAILED, temp);
			return;
		}
		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/LoginRequest/");
		requestParam.append(loginName);
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							// On success the payload is only the String held in the parsed
							// Result's value, not the Result itself; failure still sends the
							// Result.
							String token = temp.getValue();
							sendMessage(MSG_MEMBER_LOGINREUEST_SUCCESS, token);
						} else {
							sendMessage(MSG_MEMBER_LOGINREUEST_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * Public entry point that passes all four arguments unchanged and in the same order to
	 * memberLogin.
	 */
	@Override
	public void memberLoginByPhone(String sessionToken, String loginName,
			String password, WebResponse response) {
		memberLogin(sessionToken, loginName, password, response);
	}

	/**
	 * POSTs MemberID, Token and Sign, where Sign is AESEncrypt.encrypt called with loginPassword
	 * first and sessionToken second; sessionToken itself is not checked. The reply is parsed with
	 * analyseResult2 rather than analyseResult, and on success mLoginMember is reset and refilled
	 * from the returned member record.
	 */
	private void memberLogin(final String sessionToken,
			final String loginAccount, final String loginPassword,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberLogin() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		// Both account and password must pass checkString; either failure sends
		// MSG_MEMBER_LOGIN_FAILED and stops before the body is built.
		if (!checkString(loginAccount)) {
			temp.setValue("对不起,无效用户名");
			response.sendMessage(MSG_MEMBER_LOGIN_FAILED, temp);
			return;
		}
		if (!checkString(loginPassword)) {
			temp.setValue("对不起,无效用户名");
			response.sendMessage(MSG_MEMBER_LOGIN_FAILED, temp);
			return;
		}
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			String sign = "";
			// An encryption failure is only logged here, so the request still goes out with sign
			// at its initial value and the server decides the outcome.
			try {
				sign = AESEncrypt.encrypt(loginPassword, sessionToken);
			} catch (Exception e) {
				Debug.LOGE("ERROR: memberLogin() make sign failed");
			}
			paramJO.put("MemberID", loginAccount);
			paramJO.put("Sign", sign);
			paramJO.put("Token", sessionToken);
			
			params = paramJO.toString();
		} catch (JSONException e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_LOGIN_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/Login");
		
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult2(temp, msg);
						if (result == 1) {
							// reset() runs before the reply JSON is parsed, so if parsing fails
							// below, MSG_MEMBER_LOGIN_FAILED is sent while mLoginMember stays
							// reset or partly filled.
							mLoginMember.reset();
							try {
								// temp.getValue() must hold JSON object text, and each getString
								// below throws JSONException when its key is absent; the first
								// missing key sends the whole login to the failure branch.
								JSONObject dataJO = new JSONObject(temp
										.getValue());
								// Set temp login info.
								mLoginMember.setLoginName(loginAccount);
								// The plain login password stays on the member;
								// memberUpdatePassword signs with member.getPassword(), so the
								// object from getLoginMember() can be passed there as it is.
								mLoginMember.setPassword(loginPassword);
								mLoginMember.setCreateTime(dataJO
										.getString("AddTime"));
								mLoginMember.setEmail(dataJO
										.getString("EmailAddress"));
								mLoginMember.setAddress(dataJO
										.getString("LinkAddress"));
								mLoginMember.setAge(dataJO
										.getString("MemberAge"));
								mLoginMember.setBirthday(dataJO
										.getString("MemberBrithday"));
								final String memberGuid = dataJO
										.getString("MemberGuid");
								mLoginMember
										.setName(dataJO.getString("MemberName"));
								mLoginMember.setMemberNo(dataJO
										.getString("MemberNo"));
								mLoginMember.setPhoneNumber(dataJO
										.getString("MemberPhone"));
								mLoginMember
										.setSex(dataJO.getString("MemberSex"));
								mLoginMember.setQQNumber(dataJO
										.getString("QQCode"));
								mLoginMember.setSinaWeiBo(dataJO
										.getString("MicroBlog"));
								mLoginMember
										.setMemberStatus(Member.MemberStatus
												.creat((dataJO
														.getString("MemberStatus"))));
								
								mLoginMember.setRemark(dataJO
										.getString("Remark"));
								String token = dataJO
										.getString("SessionToken");
								
								// The session token is sent encrypted with the password; keep it as is if decryption fails.
								try {
									token = AESEncrypt.decrypt(loginPassword, token);
								}
								catch (Exception ex) {
									
								}
								
								// oldGuid is read after reset() and before the new guid is stored.
								// loadMemberBaseInfo(response) is called only when no guid was
								// held or the returned guid differs, so a repeat login of the same
								// member skips that call.
								String oldGuid = mLoginMember.getGuid();
								mLoginMember.setGuid(memberGuid);
								mLoginMember.setSessionToken(token);
								if (oldGuid == null || !oldGuid.equals(memberGuid)) {
									mLoginMember.loadMemberBaseInfo(response);
								}
								// The success message carries mLoginMember itself, not the parsed
								// Result.
								sendMessage(MSG_MEMBER_LOGIN_SUCCESS, mLoginMember);
							} catch (JSONException e) {
								temp.setValue("对不起,分析数据错误");
								sendMessage(MSG_MEMBER_LOGIN_FAILED, temp);
							}
						} else {
							sendMessage(MSG_MEMBER_LOGIN_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs /ActiveMember/<loginName>/<phoneMac>; loginName "u1" with phoneMac "m1" gives a path
	 * ending in /ActiveMember/u1/m1. It makes no argument or response checks before sending, and
	 * it reports through the MSG_MEMBER_UPDATE_* codes.
	 */
	@Override
	public void memberActivate(final String loginName, final String phoneMac,
			final WebResponse response) {
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/ActiveMember/");
		requestParam.append(loginName + "/");
		requestParam.append(phoneMac);
		// Writes the full request path, including the login name and phoneMac, to the Android log.
		Log.i("MemberProxy", requestParam.toString());
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_MEMBER_UPDATE_SUCCESS, temp);
						} else {
							sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * The body is empty: no request is sent and response is never called back.
	 */
	@Override
	public void memberBindEmail(final String sessionToken,
			final String emailAddress, final WebResponse response) {
		// not supported yet.
	}

	/**
	 * POSTs MemberGuid, SessionToken and two signatures, each with the member's current password
	 * as the first AESEncrypt argument: MemberSign over the guid and PassSign over newPassword.
	 * Only newPassword is checked. A null member throws NullPointerException inside the try, and
	 * the Exception catch reports it as the parameter error.
	 */
	@Override
	public void memberUpdatePassword(Member member, String newPassword,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberUpdatePassword() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(newPassword)) {
			temp.setValue("对不起,无效密码");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			
			String oldPwd = member.getPassword();
			paramJO.put("MemberGuid", member.getGuid());
			paramJO.put("MemberSign", AESEncrypt.encrypt(oldPwd, member.getGuid()));
			paramJO.put("PassSign", AESEncrypt.encrypt(oldPwd, newPassword));
			paramJO.put("SessionToken", member.getSessionToken());
			
			params = paramJO.toString();
		} catch (Exception e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}
		StringBuilder requestParam = new StringBuilder(256);
		// Appends the separator and the segment separately, which gives the same /UpdateMemberPwd
		// path shape as the other requests.
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService")
				.append("/").append("UpdateMemberPwd");
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_MEMBER_UPDATE_SUCCESS, temp);
						} else {
							sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * POSTs the phone and two signatures made with identifyCode as the first AESEncrypt argument:
	 * PassSign over member.getPassword() and PhoneSign over the phone, sent to ResetMemberPwd.
	 * Only identifyCode is checked, and a null member throws inside the try and comes out as
	 * MSG_MEMBER_UPDATE_FAILED. Results share the MSG_MEMBER_UPDATE_* codes with update, activate
	 * and password change.
	 */
	@Override
	public void memberResetPassword(Member member, String identifyCode, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberResetPassword() rescodeponse is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(identifyCode)) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			String phone = member.getPhoneNumber();
			
			paramJO.put("MemberPhone", phone);
			paramJO.put("PassSign", AESEncrypt.encrypt(identifyCode, member.getPassword()));
			paramJO.put("PhoneSign", AESEncrypt.encrypt(identifyCode, phone));
			
			params = paramJO.toString();
		}
		catch (Exception e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/ResetMemberPwd");
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_MEMBER_UPDATE_SUCCESS, temp);
						} else {
							sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * POSTs the member's profile fields to /update/<sessionToken> after checking the token and
	 * that member is not null. The reply is parsed with analyseJSONObject, and success carries the
	 * member object.
	 */
	@Override
	public void memberUpdate(String sessionToken, final Member member,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberUpdate() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(sessionToken)) {
			temp.setValue("对不起,无效会话");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}
		if (member == null) {
			temp.setValue("对不起,无效会话");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			paramJO.put("MemberGuid", member.getGuid());
			paramJO.put("MemberName", member.getName());
			paramJO.put("Brithday", member.getBirthday());
			// Sex is sent as a number: "1" becomes 1, while null or non-numeric text throws
			// NumberFormatException, which the multi-catch turns into the parameter-error failure.
			paramJO.put("Sex", Integer.parseInt(member.getSex()));
			paramJO.put("MemberPhone", member.getPhoneNumber());
			paramJO.put("EmailAddress", member.getEmail());
			paramJO.put("QQCode", member.getQQNumber());
			paramJO.put("MicroBlog", member.getSinaWeiBo());
			params = paramJO.toString();
		} catch (JSONException | NumberFormatException e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/update/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						// analyseJSONObject is given this wrapper; when it returns 3 the callback
						// stops with no message and no dispatchResponse, leaving that case to what
						// analyseJSONObject did with the wrapper. 1 means success and any other
						// value means failure.
						final int result = analyseJSONObject(temp, msg, true,
								this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							sendMessage(MSG_MEMBER_UPDATE_SUCCESS, member);
						} else {
							sendMessage(MSG_MEMBER_UPDATE_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * The body is empty: no request is sent and response is never called back.
	 */
	@Override
	public void memberDelete(String sessionToken, String loginName,
			WebResponse response) {
		// not supported yet.
	}

	/**
	 * POSTs DeviceToken, MemberGuid and the fixed values IsAutoLogin 1 and PlatType 1 to
	 * /bindPushToken/<sessionToken>. sessionToken and memberGuid must both pass checkString, while
	 * pushToken is put into the body unchecked.
	 */
	@Override
	public void memberPushToken(String sessionToken, String memberGuid,
			String pushToken, WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberPushToken() response is null");
			return;
		}

		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (!checkString(sessionToken) || !checkString(memberGuid)) {
			temp.setValue("对不起,无效会话");
			response.sendMessage(MSG_PUSH_BIND_FAILED, temp);
			return;
		}

		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			paramJO.put("DeviceToken", pushToken);
			paramJO.put("IsAutoLogin", 1);
			paramJO.put("MemberGuid", memberGuid);
			paramJO.put("PlatType", 1);
			params = paramJO.toString();
		} catch (JSONException e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_PUSH_BIND_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/bindPushToken/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();

						final int result = analyseResult(temp, msg);
						if (result == 1) {
							Debug.LOGD("Bind Push is ok");
							sendMessage(MSG_PUSH_BIND_SUCCESS, temp);
						} else {
							sendMessage(MSG_PUSH_BIND_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs /getMemberByPhone/<phone>/<sessionToken>, where only the phone is checked. On success
	 * the caller's member is overwritten in place with the returned record, including MemberPWD as
	 * its password and a new session token, and that same object is the success payload.
	 */
	@Override
	public void memberQueryInfoByPhone(String sessionToken, final Member member,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberQueryInfoByPhone() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (member == null || !checkString(member.getPhoneNumber())) {
			temp.setValue("对不起,无效电话号码");
			response.sendMessage(MSG_MEMBER_QUERY_INFO_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/getMemberByPhone/");
		requestParam.append(member.getPhoneNumber());
		requestParam.append("/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							try {
								// Each getString throws JSONException on a missing key, so a
								// partial record leaves member partly updated and sends
								// MSG_MEMBER_QUERY_INFO_FAILED.
								JSONObject dataJO = new JSONObject(temp
										.getValue());
								member.setGuid(dataJO
										.getString("MemberGuid"));
								member.setName(dataJO.getString("MemberName"));
								member.setPassword(dataJO
										.getString("MemberPWD"));
								member.setPhoneNumber(dataJO
										.getString("MemberPhone"));
								member.setSex(dataJO.getString("MemberSex"));
								member.setAge(dataJO.getString("MemberAge"));
								member.setEmail(dataJO
										.getString("EmailAddress"));
								member.setQQNumber(dataJO.getString("QQCode"));
								member.setAddress(dataJO
										.getString("LinkAddress"));
								member.setCreateTime(dataJO
										.getString("AddTime"));
								member.setMemberStatus(Member.MemberStatus.creat((dataJO.getString("MemberStatus"))));
								
								member.setRemark(dataJO.getString("Remark"));
								member.setSessionToken(dataJO.getString("SessionToken"));
								sendMessage(MSG_MEMBER_QUERY_INFO_SUCCESS, member);
							} catch (JSONException e) {
								temp.setValue("对不起,分析数据错误");
								sendMessage(MSG_MEMBER_QUERY_INFO_FAILED, temp);
							}
						} else {
							sendMessage(MSG_MEMBER_QUERY_INFO_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * Same flow as memberQueryInfoByPhone, keyed by the member's guid instead of its phone: GETs
	 * /getMemberInfo/<guid>/<sessionToken> and overwrites the caller's member in place, including
	 * the guid itself.
	 */
	@Override
	public void memberQueryInfoByGuid(String sessionToken, final Member member,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberQueryInfoByGuid() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (member == null || !checkString(member.getGuid())) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_MEMBER_QUERY_INFO_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/getMemberInfo/");
		requestParam.append(member.getGuid());
		requestParam.append("/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							try {
								JSONObject dataJO = new JSONObject(temp
										.getValue());
								member.setGuid(dataJO
										.getString("MemberGuid"));
								member.setName(dataJO.getString("MemberName"));
								member.setPassword(dataJO
										.getString("MemberPWD"));
								member.setPhoneNumber(dataJO
										.getString("MemberPhone"));
								member.setSex(dataJO.getString("MemberSex"));
								member.setAge(dataJO.getString("MemberAge"));
								member.setEmail(dataJO
										.getString("EmailAddress"));
								member.setQQNumber(dataJO.getString("QQCode"));
								member.setAddress(dataJO
										.getString("LinkAddress"));
								member.setCreateTime(dataJO
										.getString("AddTime"));
								member.setMemberStatus(Member.MemberStatus.creat((dataJO.getString("MemberStatus"))));
								
								member.setRemark(dataJO.getString("Remark"));
								member.setSessionToken(dataJO
										.getString("SessionToken"));
								sendMessage(MSG_MEMBER_QUERY_INFO_SUCCESS, member);
							} catch (JSONException e) {
								temp.setValue("对不起,分析数据错误");
								sendMessage(MSG_MEMBER_QUERY_INFO_FAILED, temp);
							}
						} else {
							sendMessage(MSG_MEMBER_QUERY_INFO_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * 查询用户积分
	 * 
	 * @param sessionToken
	 *            The session code
	 * @param member
	 *            The member
	 * @param response
	 *            The response
	 */
	@Override
	public void memberQueryIntegral(String sessionToken, final Member member,
			final WebResponse response) {
		// GETs /getIntegral/<guid>/<sessionToken>. The reply value is not parsed here: success
		// forwards the Result as it is, and member is left unchanged.
		if (response == null) {
			Debug.LOGE("ERROR: memberQueryIntegral() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (member == null || !checkString(member.getGuid())) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/getIntegral/");
		requestParam.append(member.getGuid());
		requestParam.append("/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_MEMBER_QUERY_INTEGRAL_SUCCESS, temp);
						} else {
							sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs /getMemberAccount/<guid>/<sessionToken> and, on success, copies AccountIntegral,
	 * AccountBalance and LastPayTime from the JSON object that analyseJSONObject left in temp into
	 * member. It shares the MSG_MEMBER_QUERY_INTEGRAL_* codes with memberQueryIntegral.
	 */
	@Override
	public void MemberQueryIntegralBalance(String sessionToken,
			final Member member, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: MemberQueryIntegralBalance() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (member == null || !checkString(member.getGuid())) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/getMemberAccount/");
		requestParam.append(member.getGuid());
		requestParam.append("/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						final int result = analyseJSONObject(temp, msg, true,
								this);
						if (result == 3) {
							return;
						}
						
						if (result == 1) {
							try {
								JSONObject json = temp.getJSONObject();
								String in = json.getString("AccountIntegral");
								// For example, "1234.56" becomes "1234" and "80" with no dot is
								// stored unchanged; this cuts text, not rounds, so "9.99" gives
								// "9".
								int offset_pos = in.indexOf(".");
								// Keep only the integer part of the integral
								if (offset_pos >= 0) {
									in = in.substring(0, offset_pos);
								}
								member.setIntegral(in);
								member.setAccountBalance(json
										.getString("AccountBalance"));
								member.setLastPayTime(json
										.getString("LastPayTime"));
								sendMessage(MSG_MEMBER_QUERY_INTEGRAL_SUCCESS, temp);
							} catch (JSONException e) {
								temp.setValue("对不起,分析数据错误");
								sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED,
										temp);
							}
						} else {
							sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * POSTs AccountBalance fixed at 0, AccountIntegral set to money and MemberGuid to
	 * /memberCharge/<sessionToken>, so money 50 sends AccountIntegral 50. money has no range
	 * check: zero or negative values are sent as given.
	 */
	@Override
	public void memberCharge(String sessionToken, final Member member,
			int money, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberCharge() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");

		if (!checkString(sessionToken)) {
			temp.setValue("对不起,无效会话");
			response.sendMessage(MSG_MEMBER_CHARGE_FAILED, temp);
			return;
		}

		if (member == null || !checkString(member.getGuid())) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_MEMBER_CHARGE_FAILED, temp);
			return;
		}

		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			paramJO.put("AccountBalance", 0);
			paramJO.put("AccountIntegral", money);
			paramJO.put("MemberGuid", member.getGuid());
			params = paramJO.toString();
		} catch (JSONException e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_CHARGE_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/memberCharge/");
		requestParam.append(sessionToken);
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseResult(temp, msg);
						if (result == 1) {
							sendMessage(MSG_MEMBER_CHARGE_SUCCESS, temp);
						} else {
							sendMessage(MSG_MEMBER_CHARGE_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs one page of consume records; the session token comes from member rather than from a
	 * parameter. With pageIndex 2 and pageSize 10 the path ends in
	 * /ListConsumeRecordsByMember/<guid>/2/10/<token>. Both numbers must be at least 1, or the
	 * parameter error is sent before any request.
	 */
	@Override
	public void memberConsumeRecord(Member member,
			final BillDataList billList, final int pageIndex,
			final int pageSize, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberConsumeRecord() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (member == null || !checkString(member.getGuid())) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, temp);
			return;
		}

		if (pageIndex <= 0 || pageSize <= 0) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/ConsumeRecordService");
		requestParam.append("/ListConsumeRecordsByMember/");
		requestParam.append(member.getGuid());
		requestParam.append("/");
		requestParam.append(pageIndex);
		requestParam.append("/");
		requestParam.append(pageSize);
		requestParam.append("/");
		requestParam.append(member.getSessionToken());
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						final int result = analyseJSONObject(temp, msg, true,
								this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							// Parsed items are added to the list from billList.getBillData()
							// without clearing it, and that list is the success payload. pageIndex
							// is stored before parsing, so a JSON failure midway still leaves the
							// new pageIndex and any items added so far.
							ArrayList<BillData> data = billList.getBillData();
							JSONObject dataJO = temp.getJSONObject();
							billList.setPageIndex(pageIndex);
							JSONArray array;
							try {
								array = dataJO.getJSONArray("listConsumeRecord");
								billList.setPageCount(dataJO.getInt("PageCount"));
								int len = array.length();
								for (int i = 0; i < len; ++i) {
									// dataJO is reused for each array element, so after the loop
									// starts it no longer refers to the page object.
									dataJO = array.getJSONObject(i);
									BillData item = new BillData();
									item.initFromBillRecord(dataJO);
									data.add(item);
								}
								sendMessage(MSG_QUERY_CONSUMERECORDS_SUCCESS,
										data);
							} catch (JSONException e) {
								temp.setValue("对不起,分析数据错误");
								sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, temp);
							}

						} else {
							sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});

	}

	/**
	 * Checks contents before member, then POSTs MemberGuid and Content to /AddFeedBack/<member
	 * session token>; the guid and token themselves are not checked.
	 */
	@Override
	public void AddFeedBack(Member member, String contents, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: AddFeedBack() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");

		if (!checkString(contents)) {
			temp.setValue("对不起,无效内容");
			response.sendMessage(MSG_ADD_FEEDBACK_FAILED, temp);
			return;
		}

		if (member == null) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_ADD_FEEDBACK_FAILED, temp);
			return;
		}
		
		String params = null;
		try {
			JSONObject paramJO = new JSONObject();
			paramJO.put("MemberGuid", member.getGuid());
			paramJO.put("Content", contents);
			params = paramJO.toString();
		} catch (JSONException e) {
			temp.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_ADD_FEEDBACK_FAILED, temp);
			return;
		}
		
		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/AddFeedBack/");
		requestParam.append(member.getSessionToken());
		this.httpService.sendHttpPostResponseByteArray(requestParam.toString(), params,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						final int result = analyseJSONObject(temp, msg, true,
								this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							sendMessage(MSG_ADD_FEEDBACK_SUCCESS, temp);
						} else {
							sendMessage(MSG_ADD_FEEDBACK_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs /BindMemberPhoneInstalled/<deviceId>/1 with no check on deviceId. Result 1 sends
	 * MSG_Phone_Installed, and every other result except 3, whatever its cause, sends
	 * MSG_Phone_Repeat_Installed.
	 */
	@Override
	public void BindMemberPhoneInstalled(String deviceId, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: BindMemberPhoneInstalled() response is null");
			return;
		}
		Result temp = mResult.cloneResult();
		temp.setCode("-1");
		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/BindMemberPhoneInstalled/");
		requestParam.append(deviceId).append("/1");
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						int result = analyseJSONObject(temp, msg, true, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							sendMessage(MSG_Phone_Installed, temp);
						} else {
							sendMessage(MSG_Phone_Repeat_Installed, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}

	/**
	 * GETs /GetIntegralAccount/<guid>/<cityCode>/<token>, with the token taken from member.
	 * cityCode is concatenated unchecked, so a null becomes the text "null" in the path. Success
	 * uses MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS but failure uses MSG_MEMBER_QUERY_INTEGRAL_FAILED,
	 * so receivers need to handle both code families.
	 */
	@Override
	public void queryIntegralAccount(String cityCode,final Member member,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: memberQueryIntegral() response is null");
			return;
		}
		final Result temp = mResult.cloneResult();
		temp.setCode("-1");
		if (member == null || !checkString(member.getGuid())) {
			temp.setValue("对不起,无效GUID");
			response.sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
			return;
		}

		StringBuilder requestParam = new StringBuilder(256);
		requestParam.append("http://www.loyalty.example/cardoranew/MemberInfoService");
		requestParam.append("/GetIntegralAccount/");
		requestParam.append(member.getGuid());
		requestParam.append("/"+cityCode+"/");
		requestParam.append(member.getSessionToken());
		this.httpService.sendHttpGetResponseByteArray(requestParam.toString(),
				new WebResponse(response) {

					@Override
					public void dispatchResponse(final Object msg) {
						final Result temp = mResult.cloneResult();
						// Unlike the other analyseJSONObject callers, result 3 is not singled out
						// here; every value other than 1 takes the failure branch and is
						// dispatched.
						int result =  analyseJSONObject(temp, msg, true, this);
						if (result == 1) {
							try {
								JSONObject json = temp.getJSONObject();
								// The inner catch takes any Exception, including a missing or
								// non-numeric AccountIntegral, and stores 0.0, so the success
								// message is still sent.
								try {
									member.setIntegral_Exchange(json.getDouble("AccountIntegral"));//积分 可换算的金额
								}
								catch(Exception e) {
									member.setIntegral_Exchange(0.0);//积分 可换算的金额
								}
								sendMessage(MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS, temp);
							}
							catch (Exception e ) {
								temp.setValue("对不起,分析数据错误");
								sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
							}
							
						}
						else {
							sendMessage(MSG_MEMBER_QUERY_INTEGRAL_FAILED, temp);
						}
						response.dispatchResponse(temp);
					}
				});
	}
	
}

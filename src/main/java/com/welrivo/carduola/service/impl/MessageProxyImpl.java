/*
 * Builds REST-style GET URLs for the message service, sends them through the shared HttpVisitor,
 * and turns the JSON replies into Result objects reported through WebResponse message codes. Each
 * request first checks its session and guid arguments; if they are invalid, it reports a FAILED
 * code with result code -1 and sends nothing. In the callback, analyseJSONObject sorts the reply:
 * 3 ends handling silently, 1 means a usable JSON body, and any other value is reported as
 * failure. queryNotReadMessage appends the parsed messages to the caller's list, while
 * markMessageReaded reports only success or failure.
 */
package com.welrivo.carduola.service.impl;

import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.IMessageProxy;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息代理实现
 */
public final class MessageProxyImpl extends BaseProxy implements IMessageProxy, ICarduolaDefine {
	/**
	 * A template Result that is never filled in directly; every request and callback works on a
	 * cloneResult() of it.
	 */
	final Result mResult = new Result();

	/**
	 * 构造函数，指定网络访问的管理器
	 *
	 * @param httpService HttpVisitor
	 */
	protected MessageProxyImpl(HttpVisitor httpService) {
		super(httpService);
	}

	@Override
	public void queryNotReadMessage(final Member member, final ArrayList<MessageInfo> mlist,
									final WebResponse response) {
		// response为空时只记录错误
		if (response == null) {
			Debug.LOGE("ERROR: queryPreferential(). response is null");
			return;
		}
		// 默认为参数有问题
		final Result result = this.mResult.cloneResult();
		// Preset to -1 so that a validation failure below carries a failure code.
		result.setCode("-1");
		// 判断参数是否有效
		if (member == null || !checkString(member.getSessionToken()) || !checkString(member.getGuid())) {
			result.setValue("\u5bf9\u4e0d\u8d77,\u65e0\u6548\u4f1a\u8bdd");
			response.sendMessage(MSG_NOT_READ_FAILED, result);
			return;
		}
		// 构造URL
		StringBuilder buffer = new StringBuilder(256);
		// Builds MessageAPI/ListNotReadMsg/{guid}/{token}; for guid g1 and token t1 it ends in
		// /ListNotReadMsg/g1/t1. Both values are appended without escaping.
		buffer.append(CarduolaService.MessageAPI);
		buffer.append("/ListNotReadMsg/");
		buffer.append(member.getGuid());
		buffer.append("/");
		buffer.append(member.getSessionToken());

		this.httpService.sendHttpGetResponseByteArray(buffer.toString(), new WebResponse(response) {
			@Override
			public void dispatchResponse(Object responseValue) {
				Result result = MessageProxyImpl.this.mResult.cloneResult();

				// The same true flag and callback are passed as in markMessageReaded; the returned
				// code decides which branch below runs.
				int code = MessageProxyImpl.this.analyseJSONObject(result, responseValue, true, this);
				// 3表示不需要返回结果
				if (code == 3)
					return;
				if (code == 1) {
					try {
						JSONObject json = result.getJSONObject();
						String retvalue = json.getString("StatusCode");

						// StatusCode is compared as the string "1". Any other value sends the
						// server's RetValue text as the failure message.
						if (retvalue.equals("1"))// 获取未读消息列表成功
						{
							JSONArray mArray = json.getJSONArray("MsgList");
							int length;
							length = mArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject mJsonObject = mArray.getJSONObject(i);
								MessageInfo mMessageInfo = new MessageInfo();
								mMessageInfo.setMsgGuid(mJsonObject.getString("MsgGuid"));
								mMessageInfo.setMsgContent(mJsonObject.getString("MsgContent"));
								mMessageInfo.setMsgType(mJsonObject.getInt("MsgType"));
								mMessageInfo.setMsgTitle(mJsonObject.getString("MsgTitle"));
								mMessageInfo.setMsgUrl(mJsonObject.getString("MsgUrl"));
								// Status is set to 1 and the date to the local formatted time;
								// neither value is read from the reply.
								mMessageInfo.setMsgStatus(1);
								mMessageInfo.setMsgDate(CarduolaUtil.getformatDate());
								// Entries are appended without clearing the list, so repeated
								// calls on the same list keep the earlier entries.
								mlist.add(mMessageInfo);
							}
							this.sendMessage(MSG_NOT_READ_SUCCESS, result);
						} else {// 获取未读消息列表失败
							result.setCode("-1");
							result.setValue(json.getString("RetValue"));
							this.sendMessage(MSG_NOT_READ_FAILED, result);
						}
					} catch (JSONException e) {
						// A missing key or wrong type in any entry stops the whole parse, but the
						// entries already appended to mlist stay there.
						result.setCode("-1");
						result.setValue("\u5bf9\u4e0d\u8d77,\u5206\u6790\u6570\u636e\u9519\u8bef");
						this.sendMessage(MSG_NOT_READ_FAILED, result);
					}
				} else {
					this.sendMessage(MSG_NOT_READ_FAILED, result);
				}
				// 返回结果
				response.dispatchResponse(result);
			}
		});

	}

	@Override
	public void markMessageReaded(MessageInfo msg, String SessionToken,
								  final WebResponse response) {
		// response为空时只记录错误
		if (response == null) {
			Debug.LOGE("ERROR: querySystemMessage(). response is null");
			return;
		}
		// 默认为参数有问题
		final Result result = this.mResult.cloneResult();
		result.setCode("-1");
		// 判断参数是否有效
		if (msg == null || !checkString(msg.getMsgGuid()) || !checkString(SessionToken)) {
			result.setValue("\u5bf9\u4e0d\u8d77,\u65e0\u6548GUID");
			response.sendMessage(MSG_MARK_MESSAGE_READ_FAILED, result);
			return;
		}
		// 构造URL
		StringBuilder buffer = new StringBuilder(256);
		buffer.append(CarduolaService.MessageAPI);
		// The same URL shape as the unread query: MarkMsgAsRead, then the message guid, then the
		// session token.
		buffer.append("/MarkMsgAsRead/");
		buffer.append(msg.getMsgGuid());
		buffer.append("/");
		buffer.append(SessionToken);
		this.httpService.sendHttpGetResponseByteArray(buffer.toString(), new WebResponse(response) {
			@Override
			public void dispatchResponse(Object responseValue) {
				Result result = MessageProxyImpl.this.mResult.cloneResult();

				int code = MessageProxyImpl.this.analyseJSONObject(result, responseValue, true, this);
				// 3表示不需要返回结果
				if (code == 3)
					return;

				// The JSON body is not inspected; a code of 1 from analyseJSONObject alone counts
				// as success.
				if (code == 1) {
					response.sendMessage(MSG_MARK_MESSAGE_READ_SUCCESS, result);
				} else {
					response.sendMessage(MSG_MARK_MESSAGE_READ_FAILED, result);
				}

				// 返回结果
				response.dispatchResponse(result);
			}
		});

	}
}

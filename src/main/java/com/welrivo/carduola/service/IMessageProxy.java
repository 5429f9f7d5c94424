package com.welrivo.carduola.service;

import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MessageInfo;

import java.util.ArrayList;

/**
 * 消息查询代理类
 */
public interface IMessageProxy {

	/**
	 * 查询会员未读信息列表
	 * @param member 会员信息，不可空
	 * @param messageList 消息列表，不可空
	 * @param webResponse 消息回调函数
	 */
	void queryNotReadMessage(Member member, ArrayList<MessageInfo> messageList, WebResponse webResponse);
	
	/**
	 * 标记被读消息
	 * @param messageInfo 被读的消息，不可空
	 * @param sessionToken 回话token，不可空
	 * @param webResponse 消息回调函数
	 */
	void markMessageReaded(MessageInfo messageInfo, String sessionToken, WebResponse webResponse);
	
	
}

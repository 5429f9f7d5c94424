package com.welrivo.carduola.service;

import com.welrivo.carduola.model.Member;

/**
 * 交易请求处理
 * 
 */
public interface IBillProxy {

	/**
	 * 获取会员卡号信息
	 * 
	 * @param cardGuid
	 * @param loginMember
	 * @param response
	 */
	void ScanCard(String cardGuid, Member loginMember, WebResponse response);

	/**
	 * 支付账单
	 * 
	 * @param billGuid
	 * @param cardGuid
	 * @param loginMember
	 * @param response
	 */
	void payBill(String billGuid, String cardGuid, Member loginMember,
			WebResponse response);

	/**
	 * 退款
	 * 
	 * @param refundBillGuid
	 * @param cardGuid
	 * @param loginMember
	 * @param response
	 */
	void payRefundBill(String refundBillGuid, String cardGuid,
			Member loginMember, WebResponse response);

	/**
	 * 按会员查询账单
	 * 
	 * @param billGuid
	 * @param loginMember
	 * @param response
	 */
	void queryBillInfoByMember(String billGuid, Member loginMember,
			WebResponse response);

	/**
	 * 按会员查询退款池
	 * 
	 * @param loginMember
	 * @param refundBillGuid
	 * @param response
	 */
	void queryBillInfoByRefundBill(Member loginMember, String refundBillGuid,
			WebResponse response);
}

package com.welrivo.carduola.service;

import com.welrivo.carduola.model.BillDataList;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.TradeCategory;

public interface IMemberCardProxy {
	
	/**
	 * 查询会员是否已经下载该会员卡
	 * @param Member
	 * @param WebResponse:
	 * @return void
	 */
	void queryAllMemberCardGuid(Member Member, WebResponse webResponse);
	
	/**
	 * 会员下载指定会员卡
	 * @param MemberCard
	 * @param storeGuid 门店guid，可选值
	 * @param Member
	 * @param WebResponse:
	 * @return void
	 */
	void applyStoreMemberCard(Member Member, MemberCard memberCard, String storeGuid, WebResponse webResponse);
	
	/**
	 * 查询会员下载的会员卡
	 * @param Member
	 * @param WebResponse:
	 * @return void
	 */
	void queryConsumeRecord(Member member, String cardGuid, BillDataList billList, int pageIndex, int pageSize, WebResponse webResponse);
	
	/**
	 * 会员充值
	 * @param Member
	 * @param MemberCard
	 * @param String 充值金额
	 * @param WebResponse:
	 * @return void
	 */
	void cardRecharge(Member Member, MemberCard memberCard, String amount, WebResponse webResponse);
	
	/**
	 * 会员退款
	 * @param Member
	 * @param MemberCard
	 * @param String 退款金额
	 * @param String 退款原因
	 * @param WebResponse:
	 * @return void
	 */
	void cardRefund(Member member, MemberCard memberCard, String amount, String reason, WebResponse webResponse);
	
	/**
	 * 会员退出卡
	 * @param MemberCard
	 * @param String cardGuid 卡id
	 * @param WebResponse:
	 * @return void
	 */
	void cardRefund(MemberCard memberCard, String cardGuid, WebResponse webResponse);
	
	/**
	 * 获取卡商户配置和聚卡发行情况
	 * @param MemberCard
	 * @param WebResponse:
	 * @return void
	 */
	void getCardTypeInfo(MemberCard memberCard, WebResponse webResponse);
	
	/**
	 * 查询会员是否已经下载该会员卡
	 * @param Member
	 * @param int  页号
	 * @param WebResponse:
	 * @return void
	 */
	void queryCardListByMember(Member Member, int pageIndex, WebResponse webResponse);
	
	/**
	 * 查询某个店铺所提供的卡类
	 * @param Store
	 * @param int pageIndex 页号
	 * @param int pageSize 每页数量
	 * @param WebResponse:
	 * @return void
	 */
	void queryCardsByStore(Store store, int pageIndex, int pageSize, WebResponse webResponse);
	
	/**
	 * 查询会员具体的卡信息
	 * @param Member
	 * @param MemberCard
	 * @param WebResponse:
	 * @return void
	 */
	void queryMemberCardInfo(Member Member, MemberCard memberCard, WebResponse webResponse);
	
	/**
	 * 查询有效的商家集合
	 * @param TradeCategory  分类信息
	 * @param int   pageIndex 页号
	 * @param String 城市Guid， optional
	 * @param String 排序，可选值
	 * @param String 
	 * @param int 
	 * @param WebResponse:
	 * @return void
	 */
	void queryListIntegralCard(TradeCategory tradeCategory, int pageIndex, int pageSize, String regionCode, String regionLevel, String tradeGuid, double integralValue, int integralType, WebResponse webResponse);
	
	/**
	 * 会员兑换卡
	 * @param MemberCard
	 * @param String cardGuid 会员卡卡号，optional
	 * @param Member
	 * @param WebResponse:
	 * @return void
	 */
	void ExchangeCard(MemberCard memberCard, String cardGuid, Member member, WebResponse webResponse);
	
	/**
	 * 生日折扣
	 * @param Member
	 * @param TradeCategory 分类信息，不可空
	 * @param int pageIndex 页号，默认0
	 * @param String cityGuid 城市Guid，optional
	 * @param String sortType 排序，可选值
	 * @param WebResponse:
	 * @return void
	 */
	void BirthDiscount(Member member, TradeCategory tradeCatelog, int pageIndex, int pageSize, String cityGuid, String sortType, WebResponse webResponse);
	
	/**
	 * 节假日折扣
	 * @param Member 用户信息
	 * @param TradeCategory 分类信息，不可空
	 * @param int pageIndex 页号，默认0
	 * @param String cityGuid 城市Guid，optional
	 * @param String sortType 排序，可选值
	 * @param WebResponse:
	 * @return void
	 */
	void HolidaySpecial(Member member, TradeCategory tradeCatelog, int pageIndex, int pageSize, String cityGuid, String sortType, WebResponse webResponse);
}

/*
 * Routes each app request to one of several service proxies and holds the selection state that
 * screens share. Callers get the single instance from getCarduolaService and call a request method
 * with a WebResponse, which receives the asynchronous result; between screens they set and read
 * the current store, card, trade category, zone and message. Every proxy except the downloader is
 * built on one shared HttpVisitor. Many request methods fill in the logged-in member from the
 * member proxy instead of taking it as an argument, and most paged queries pass a fixed page size
 * of 10. reset clears the login and part of the cached state, and shutDown stops the downloader
 * and then the HTTP visitor.
 */
package com.welrivo.carduola.service.impl;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.BillDataList;
import com.welrivo.carduola.model.ImgCard;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.model.PageData;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.IBillProxy;
import com.welrivo.carduola.service.IBusinessProxy;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.IMemberCardProxy;
import com.welrivo.carduola.service.IMemberProxy;
import com.welrivo.carduola.service.IMessageProxy;
import com.welrivo.carduola.service.ISystemProxy;
import com.welrivo.carduola.service.ITradeClassProxy;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;

/**
 * 管理数据服务
 */
public final class CarduolaService {
	/** API的主机域名 */
	protected static final String Host = "http://www.service.example/app";
	/** 下载谷歌语音包的APK */
	public static final String GoogleVoiceApk = CarduolaService.Host + "/GoogleVoice_V2.apk";

	/** 用户API */
	protected static final String MemberAPI = CarduolaService.Host
			+ "/MemberInfoService";
	/** 消费记录API */
	protected static final String BillAPI = CarduolaService.Host
			+ "/BillInfoService";
	/** 持有卡API */
	protected static final String CardListAPI = CarduolaService.Host
			+ "/MemberCardListService";

	/** 消费API */
	protected static final String ConsumeAPI = CarduolaService.Host
			+ "/ConsumeRecordService";
	/** 商贸（商家和卡）API */
	protected static final String BusinessAPI = CarduolaService.Host
			+ "/BusinessClientService";
	/** 优惠API */
	protected static final String PreferentialAPI = CarduolaService.Host
			+ "/PreferentialService";

	/** 系统信息API */
	protected static final String SystemAPI = CarduolaService.Host
			+ "/SystemService";

	/** 消息交流API */
	protected static final String MessageAPI = CarduolaService.Host
			+ "/messageinfoservice";

	/** 商家类型信息API */
	protected static final String TradeClassAPI = CarduolaService.Host
			+ "/TradeClassService";

	/**
	 * A single HttpVisitor is handed to every HTTP-based proxy below, so calling shutDown on it
	 * affects all of them at once.
	 */
	private final HttpVisitor HttpProxy = new HttpVisitor();
	/**
	 * Field initializers run in textual order before the constructor body, so this proxy already
	 * exists when the constructor calls reset(), which depends on it.
	 */
	private final IMemberProxy MemberProxy = new MemberProxyImpl(
			this.HttpProxy);
	private final IBusinessProxy BusinessProxy = new BusinessProxyImpl(
			this.HttpProxy);
	private final IMemberCardProxy MemberCardProxy = new MemberCardProxyImpl(
			this.HttpProxy);
	/**
	 * The only proxy not constructed with the shared HttpVisitor; shutDown calls onDestory on it
	 * separately.
	 */
	private final IDownloader Downloader = new DownloaderImpl();
	private final ITradeClassProxy TradeClassProxy = new TradeClassProxyImpl(
			this.HttpProxy);
	private final IBillProxy BillProxy = new BillProxyImpl(this.HttpProxy);
	private final IMessageProxy MessageProxy = new MessageProxyImpl(
			this.HttpProxy);
	private final ISystemProxy SystemProxy = new SystemProxyImpl(
			this.HttpProxy);
	/**
	 * Created once per service instance, so each caller of the matching getter gets the same
	 * object. reset clears only mTrade, mRank and mFavorable; the other categories keep whatever
	 * content they hold.
	 */
	private final Trade mTrade = new Trade();
	private final TradeCategory mRank = new TradeCategory(
			TradeCategory.TradeClass.RANK);

	private final TradeCategory mFavorable = new TradeCategory(
			TradeCategory.TradeClass.FAVORABLE);

	private final TradeCategory mSearchStore = new TradeCategory(
			TradeCategory.TradeClass.SEARCHSTORE);
	private final TradeCategory mExchangeCard = new TradeCategory(
			TradeCategory.TradeClass.IntergralExchange);
	private final TradeCategory mBirthDiscound = new TradeCategory(
			TradeCategory.TradeClass.BirthDiscound);
	private final TradeCategory mHolidaySpecial = new TradeCategory(
			TradeCategory.TradeClass.HolidaySpecial);
	private final TradeCategory mstore_cards = new TradeCategory(
			TradeCategory.TradeClass.STORE_CARDS);
	private final TradeCategory home_cards = new TradeCategory(
			TradeCategory.TradeClass.HOME_CARDLIST);

	/**
	 * 当前操作的数据
	 */
	private Store mCurrentStore;
	/**
	 * Selection state written by one screen and read by another. reset nulls the store, card and
	 * trade category, but leaves zone, mMessageInfo and the level-2 city list as they are.
	 */
	private MemberCard mCurrentCard;
	private TradeCategory mCurrentTradeCategory;
	private Zone zone;
	private MessageInfo mMessageInfo;
	/**
	 * Starts as an empty list, so getLevel2Cities returns a list rather than null until
	 * setLevel2Cities replaces it.
	 */
	private ArrayList<Zone> list_level2cities = new ArrayList<Zone>();
	/** 保存的ClientId */
	private String mClientId;

	/**
	 * A private constructor means the only instances come from getCarduolaService. Calling reset
	 * here puts the login member and caches into their cleared state before first use.
	 */
	private CarduolaService() {
		this.reset();
	}

	/**
	 * Created lazily on first request and kept for the life of the process.
	 */
	private static CarduolaService _instance;

	/**
	 * 获取API服务
	 */
	public static CarduolaService getCarduolaService() {
		// The first call builds the instance; every later call returns that same object.
		if (CarduolaService._instance == null)
			CarduolaService._instance = new CarduolaService();
		return CarduolaService._instance;

	}

	/** #################################### 用户API部分 #################################### */
	/**
	 * 申请验证码
	 * 
	 * @param PhoneNo
	 *            手机号码
	 * @param anonymous
	 * @param response
	 *            WebResponse
	 */
	public void applyIdentifyCode(String PhoneNo, boolean anonymous,
			WebResponse response) {
		this.MemberProxy.applyIdentifyCode(PhoneNo, anonymous, response);
	}

	/**
	 * 登录或注册并获取会话令牌
	 * 
	 * @param PhoneNo
	 *            手机号码
	 * @param IdentifyCode
	 *            验证码
	 * @param response
	 *            WebResponse
	 */
	public void generateSessionToken(String PhoneNo, String IdentifyCode,
			WebResponse response) {
		this.MemberProxy.generateSessionToken(PhoneNo, IdentifyCode, response);
	}

	/**
	 * 新用户注册
	 * 
	 * @param SessionToken
	 *            服务器签发SessionToken
	 * @param member
	 *            新用户信息
	 * @param response
	 *            WebResponse
	 */
	public void memberRegister(String SessionToken, Member member,
			WebResponse response) {
		this.MemberProxy.memberRegister(SessionToken, member, response);
	}

	public void memberUpdatePassword(Member member, String SessionToken,
			WebResponse response) {
		this.MemberProxy.memberUpdatePassword(member, SessionToken, response);
	}

	public void memberResetPassword(Member member, String SessionToken,
			WebResponse response) {
		this.MemberProxy.memberResetPassword(member, SessionToken, response);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param SessionToken
	 * @param member
	 * @param response
	 */
	public void memberUpdate(String SessionToken, Member member,
			WebResponse response) {
		this.MemberProxy.memberUpdate(SessionToken, member, response);
	}

	/**
	 * 登录请求
	 * 
	 * @param UserName
	 * @param response
	 */
	public void loginRequest(String UserName, WebResponse response) {
		// Maps the login request onto memberGetLoginToken, so a caller presumably uses the result
		// to obtain a token before calling loginByPhone.
		this.MemberProxy.memberGetLoginToken(UserName, response);
	}

	/**
	 * 用手机号登录
	 * 
	 * @param SessionToken
	 * @param UserName
	 * @param Password
	 * @param response
	 */
	public void loginByPhone(String SessionToken, String UserName,
			String Password, WebResponse response) {
		this.MemberProxy.memberLoginByPhone(SessionToken, UserName, Password,
				response);
	}

	public void memberActivate(String phone, String deviceId,
			WebResponse response) {
		this.MemberProxy.memberActivate(phone, deviceId, response);
	}

	/**
	 * 查询积分
	 * 
	 * @param SessionToken
	 * @param member
	 * @param response
	 */
	public void queryIntegral(String SessionToken, Member member,
			WebResponse response) {
		this.MemberProxy.memberQueryIntegral(SessionToken, member, response);
	}

	/**
	 * 积分余额
	 * 
	 * @param SessionToken
	 * @param member
	 * @param response
	 */
	public void queryIntegralBalance(String SessionToken, Member member,
			WebResponse response) {
		this.MemberProxy.MemberQueryIntegralBalance(SessionToken, member,
				response);
	}

	/**
	 * 积分可兑换账户
	 * 
	 * @param cityCode
	 * @param member
	 * @param response
	 */
	public void queeyIntegralExchange(String cityCode, Member member,
			WebResponse response) {
		this.MemberProxy.queryIntegralAccount(cityCode, member, response);
	}

	/**
	 * 取消费记录列表
	 * 
	 * @param member
	 * @param billList
	 * @param pageIndex
	 * @param response
	 */
	public void getConsumeRecordList(Member member, BillDataList billList,
			int pageIndex, WebResponse response) {
		// The caller's member is used. The page size is fixed at 10 and pageIndex is passed
		// unchanged, so each call asks for one page of at most 10 records.
		this.MemberProxy.memberConsumeRecord(member, billList, pageIndex,
				10, response);
	}

	/**
	 * 取卡消费记录列表
	 * 
	 * @param cartguid
	 * @param billList
	 * @param pageIndex
	 * @param response
	 */
	public void getCardConsumeRecordList(String cartguid, BillDataList billList,
			int pageIndex, WebResponse response) {
		// Unlike getConsumeRecordList, no member is taken from the caller; the logged-in member
		// from MemberProxy is used, together with the card guid and the fixed page size of 10.
		this.MemberCardProxy.queryConsumeRecord(this.getLoginMember(), cartguid,
				billList, pageIndex, 10, response);
	}

	/**
	 * 新增反馈记录
	 * 
	 * @param member
	 * @param FeedBackContent
	 * @param response
	 */
	public void AddFeedBack(Member member, String FeedBackContent,
			WebResponse response) {
		this.MemberProxy.AddFeedBack(member, FeedBackContent, response);
	}

	/**
	 * 客户登录信息
	 * 
	 * @param deviceId
	 * @param response
	 */
	public void BindMemberPhoneInstalled(String deviceId,
			WebResponse response) {
		this.MemberProxy.BindMemberPhoneInstalled(deviceId, response);
	}

	/** #################################### 商贸API部分 #################################### */
	/**
	 * 商贸分类查询
	 * 
	 * @param appConfig
	 * @param parent
	 * @param response
	 */
	public void queryTradeCategory(AppConfig appConfig, Trade parent,
			WebResponse response) {
		// Forwards appConfig and the parent Trade unchanged; how the categories are returned is
		// decided by BusinessProxy.
		this.BusinessProxy.queryTradeCategory(appConfig, parent, response);
	}

	/**
	 * 获得分类数据
	 * 
	 * @param appConfig
	 * @param tc
	 * @param pageIndex
	 * @param response
	 */
	public void queryCardListByCategory(AppConfig appConfig, TradeCategory tc,
			int pageIndex, WebResponse response) {
		// Adds the fixed page size of 10 after pageIndex.
		this.BusinessProxy.queryCardListByCategory(appConfig, tc, pageIndex, 10, response);
	}

	/**
	 * 查询商家详细信息
	 * 
	 * @param store
	 * @param response
	 */
	public void queryStoreDetail(Store store, WebResponse response) {
		this.BusinessProxy.queryStoreDetail(store, response);
	}

	/**
	 * 查询优惠活动信息
	 * 
	 * @param store
	 * @param response
	 */
	public void queryStorePromotion(Store store, WebResponse response) {
		this.BusinessProxy.queryStorePromotion(store, response);
	}

	/**
	 * 根据商户类型查询取商家列表
	 * 
	 * @param appConfig
	 * @param tc
	 * @param tradeGuid
	 * @param pageIndex
	 * @param response
	 */
	public void queryCardListByTrade(AppConfig appConfig, TradeCategory tc,
			String tradeGuid, int pageIndex, WebResponse response) {
		// Same as queryCardListByCategory but narrowed by tradeGuid, with the fixed page size of
		// 10 after pageIndex.
		this.BusinessProxy.queryCardListByTrade(appConfig, tc, tradeGuid,pageIndex,
				10, response);
	}

	/**
	 * @param mMemberCard 会员卡
	 * @param pd
	 * @param response
	 */
	public void queryPublicClientByCard(MemberCard mMemberCard, PageData pd,
			WebResponse response) {
		// PageData carries the paging for this query, so no fixed page size is added here.
		this.BusinessProxy.queryPublicClientByCard(mMemberCard, pd, response);
	}

	/**
	 * 获取该会员卡在代理城市下的商家
	 * 
	 * @param TradeClientGuid
	 *            会员卡GUID
	 * @param response
	 */
	public void getClientByCard(String TradeClientGuid, WebResponse response) {
		this.BusinessProxy.getClientByCard(TradeClientGuid, response);
	}

	/**
	 * 按地区查找商家信息
	 * 
	 * @param leftFar
	 * @param rightNear
	 * @param pd
	 *            返回数据
	 * @param response
	 */
	public void queryClientByLocation(String tradeClass, LatLng leftFar,
			LatLng rightNear, PageData pd, WebResponse response) {
		// The two LatLng corners bound the search area; tradeClass and pd are forwarded unchanged.
		this.BusinessProxy.queryClientByLocation(tradeClass, leftFar, rightNear,
				pd, response);
	}

	/** #################################### 会员卡API部分 #################################### */
	/**
	 * 取商家下的会员卡列表信息
	 * 
	 * @param store
	 * @param pageindex
	 * @param response
	 */
	public void queryCardsByStore(Store store, int pageindex,
			WebResponse response) {
		// The fixed page size of 10 follows pageindex.
		this.MemberCardProxy.queryCardsByStore(store, pageindex, 10,
				response);
	}

	/**
	 * 会员卡申领
	 * 
	 * @param cardType
	 *            卡GUID
	 * @param money
	 *            充值金额
	 * @param response
	 */
	public void applyStoreMemberCard(MemberCard cardType, String money,
			WebResponse response) {
		// The member comes from login state, not from a parameter. money is forwarded as a string
		// without parsing or checking.
		this.MemberCardProxy.applyStoreMemberCard(this.getLoginMember(),cardType,
				money, response);
	}

	/**
	 * 充值
	 * 
	 * @param cardGuid
	 * @param money
	 * @param response
	 */
	public void cardCharge(MemberCard cardGuid, String money,
			WebResponse response) {
		// Like applyStoreMemberCard, it uses the logged-in member and forwards the amount string
		// unchanged.
		this.MemberCardProxy.cardRecharge(this.getLoginMember(), cardGuid,
				money, response);
	}

	/**
	 * 充值退款
	 * 
	 * @param cardGuid
	 * @param strRefundValue
	 * @param strReason
	 * @param response
	 */
	public void cardRefund(MemberCard cardGuid, String strRefundValue,
			String strReason, WebResponse response) {
		// The four-argument overload sends the refund amount and reason for the logged-in member.
		this.MemberCardProxy.cardRefund(this.getLoginMember(), cardGuid,
				strRefundValue, strReason, response);
	}

	/**
	 * 充值退款金额查询
	 * 
	 * @param cardGuid
	 * @param SessionToken
	 * @param response
	 */
	public void cardRefund(MemberCard cardGuid, String SessionToken,
			WebResponse response) {
		// The three-argument overload takes the session token from the caller instead of from the
		// login member, and it has no amount or reason.
		this.MemberCardProxy.cardRefund(cardGuid, SessionToken, response);
	}

	/**
	 * 会员卡信息查询
	 * 
	 * @param mMemberCard
	 * @param response
	 */
	public void queryMemberCardInfo(MemberCard mMemberCard,
			WebResponse response) {
		// The logged-in member is put in front of the card being queried.
		this.MemberCardProxy.queryMemberCardInfo(this.getLoginMember(), mMemberCard, response);
	}

	/**
	 * 获取会员卡信息
	 * 
	 * @param cardGuid
	 * @param response
	 */
	public void getCardTypeInfo(MemberCard cardGuid, WebResponse response) {
		this.MemberCardProxy.getCardTypeInfo(cardGuid, response);
	}

	/**
	 * 查询当前拥有的会员卡
	 * 
	 * @param member
	 * @param PageIndex
	 * @param response
	 */
	public void queryCardListByMember(Member member, int PageIndex,
			WebResponse response) {
		// No fixed page size is added here; PageIndex is the only paging argument forwarded.
		this.MemberCardProxy.queryCardListByMember(member, PageIndex, response);
	}

	/**
	 * 获取所有会员卡GUID
	 * 
	 * @param member
	 * @param response
	 */
	public void queryAllMemberCardGuid(Member member, WebResponse response) {
		this.MemberCardProxy.queryAllMemberCardGuid(member, response);
	}

	/**
	 * 积分兑换列表
	 * 
	 * @param TradeClass
	 * @param PageIndex
	 * @param RegionCode
	 * @param RegionLevel
	 * @param TradeGuid
	 * @param IntegralValue
	 * @param IntegralType
	 * @param response
	 */
	public void queryIntegralExchangeCard(TradeCategory TradeClass,
			int PageIndex, String RegionCode, String RegionLevel,
			String TradeGuid, double IntegralValue, int IntegralType,
			WebResponse response) {
		// Argument order changes on the way through: the page size of 10 goes right after
		// PageIndex and before the region, trade and integral filters.
		this.MemberCardProxy.queryListIntegralCard(TradeClass, PageIndex,
				10, RegionCode, RegionLevel, TradeGuid, IntegralValue,
				IntegralType, response);
	}
	
	/**
	 * 生日特权卡列表.
	 * 
	 */
	public void BirthDiscount(Member member,TradeCategory TradeClass,
			int PageIndex, String RegionCode, String RegionLevel,
			WebResponse response){
		this.MemberCardProxy.BirthDiscount(this.getLoginMember(),TradeClass,
				PageIndex, 10,RegionCode,RegionLevel,response);
	}
	
	/**
	 * 节日特权卡列表
	 * 
	 */
	public void HolidaySpecial(Member member,TradeCategory TradeClass,
			int PageIndex, String RegionCode, String RegionLevel,
			WebResponse response){
		// Uses the logged-in member, with the page size of 10 after PageIndex and before the
		// region code and level.
		this.MemberCardProxy.HolidaySpecial(this.getLoginMember(),TradeClass,
				PageIndex, 10,RegionCode,RegionLevel,response);
	}
	/**
	 * 积分兑换卡
	 * 
	 * @param cardGuid
	 * @param regionCode
	 * @param response
	 */
	public void ExchangeCard(MemberCard cardGuid, String regionCode,
			WebResponse response) {
		// The logged-in member goes last, after the card and region code.
		this.MemberCardProxy.ExchangeCard(cardGuid, regionCode, this.getLoginMember(), response);
	}

	/** #################################### 消息交流API部分 #################################### */
	/**
	 * 查询未读消息
	 * 
	 * @param response
	 */
	public void queryNotReadMessage(ArrayList<MessageInfo> list,
			WebResponse response) {
		// The caller's list is passed by reference. MessageProxyImpl appends each unread message
		// to it inside the HTTP callback, so the list is filled only after the response arrives,
		// and entries already in it are kept.
		this.MessageProxy.queryNotReadMessage(this.getLoginMember(), list, response);
	}

	/**
	 * 标识消息已阅读
	 * 
	 * @param msg
	 * @param response
	 */
	public void markMessageReaded(MessageInfo msg, WebResponse response) {
		// The token is read from the current login member. If checkString rejects it,
		// markMessageReaded reports MSG_MARK_MESSAGE_READ_FAILED without sending a request.
		String SessionToken = this.getLoginMember().getSessionToken();
		this.MessageProxy.markMessageReaded(msg, SessionToken, response);
	}

	/**
	 * 推送服务
	 * 
	 * @param clientId
	 */
	public void bindPush(String clientId) {
		// The early return comes before mClientId is overwritten, so a null or empty id leaves any
		// stored id in place.
		if (clientId == null || clientId.equals("")) {// 判断clientId是否有效
			return;
		}
		// The id is stored so that bindPush() can send it again later, for example after a login.
		this.mClientId = clientId;
		Log.i("xing", "clientId: " + clientId);
		// When nobody is logged in, the id is only stored; the server binding waits for a later
		// call while logged in.
		if (this.MemberProxy.isLogin()) { // 已登录时绑定推送
			String sessionToken = this.MemberProxy.getLoginMember().getSessionToken();
			String guid = this.MemberProxy.getLoginMember().getGuid();
			// A new WebResponse is created here instead of one from the caller, so no
			// caller-supplied handler receives the result of this binding.
			this.MemberProxy.memberPushToken(sessionToken, guid, clientId,
					new WebResponse());
		}
	}

	public void bindPush() {
		// Sends the stored id again. After reset, mClientId is "", so this call stops at the guard
		// in bindPush(String).
		bindPush(this.mClientId);
	}

	/**
	 * 快速消费
	 * 
	 * @param strBillGUID
	 * @param response
	 */
	public void queryBillInfoByMember(String strBillGUID, WebResponse response) {
		// The member comes straight from MemberProxy, which is the same object that
		// getLoginMember() returns.
		this.BillProxy.queryBillInfoByMember(strBillGUID, this.MemberProxy.getLoginMember(),
				response);
	}

	/**
	 * 查询订单，商家扫描退款二维码
	 * 
	 * @param strRefundBillGuid
	 * @param response
	 */
	public void queryBillInfoByRefundBill(String strRefundBillGuid,
			WebResponse response) {
		// The argument order differs from queryBillInfoByMember: the member comes first, then the
		// refund bill guid.
		this.BillProxy.queryBillInfoByRefundBill(this.MemberProxy.getLoginMember(),
				strRefundBillGuid, response);
	}

	/**
	 * 确认支付返回支付结果
	 * 
	 * @param strBillGuid
	 * @param cardGuid
	 * @param response
	 */
	public void payBill(String strBillGuid, String cardGuid,
			WebResponse response) {
		// Pays the bill with the given card for the logged-in member; the member goes after both
		// guids.
		this.BillProxy.payBill(strBillGuid, cardGuid, this.MemberProxy.getLoginMember(),
				response);
	}

	/**
	 * 用户确认订单退款
	 * 
	 * @param strRefundBillGuid
	 * @param cardguid
	 * @param response
	 */
	public void payRefundBill(String strRefundBillGuid, String cardguid,
			WebResponse response) {
		// The same argument order as payBill, applied to the refund bill.
		this.BillProxy.payRefundBill(strRefundBillGuid, cardguid,
				this.MemberProxy.getLoginMember(), response);
	}

	/**
	 * 商家扫描商家推广二维码，申领会员卡
	 * 
	 * @param CardGuid
	 * @param response
	 */
	public void ScanCard(String CardGuid, Member member, WebResponse response) {
		// Unlike the other bill calls, it uses the member supplied by the caller instead of the
		// login member.
		this.BillProxy.ScanCard(CardGuid, member, response);
	}

	/** #################################### 逻辑部分 #################################### */
	public IDownloader getDownloader() {
		return this.Downloader;
	}

	public TradeCategory getRankCategory() {
		return this.mRank;
	}

	public TradeCategory getSearchCategory() {
		return this.mSearchStore;
	}

	public TradeCategory getExchangeCategory() {
		return this.mExchangeCard;
	}

	public TradeCategory getStoreCards() {
		return this.mstore_cards;
	}

	public TradeCategory getHomeCards() {
		return this.home_cards;
	}

	public TradeCategory getBirthCard() {
		return this.mBirthDiscound;
	}

	public TradeCategory getHolidaySpecialCard() {
		return this.mHolidaySpecial;
	}

	public MessageInfo getMessageInfo() {
		return this.mMessageInfo;
	}

	public void setMessageInfo(MessageInfo info) {
		this.mMessageInfo = info;
	}

	public void setZone(Zone _zone) {
		this.zone = _zone;
	}

	public Zone getZone() {
		return this.zone;
	}

	public ArrayList<Zone> getLevel2Cities() {
		return this.list_level2cities;
	}

	public void setLevel2Cities(ArrayList<Zone> _level2Cities) {
		this.list_level2cities = _level2Cities;
	}

	public TradeCategory getFavorableCategory() {
		return this.mFavorable;
	}

	public Trade getTradeCategory() {
		return this.mTrade;
	}

	public void setCurrentStore(Store store) {
		this.mCurrentStore = store;
	}

	public Store getCurrentStore() {
		return this.mCurrentStore;
	}

	public void setCurrentMemberCard(MemberCard card) {
		this.mCurrentCard = card;
	}

	public MemberCard getCurrentMemberCard() {
		return this.mCurrentCard;
	}

	public TradeCategory getCurrentTradeCategory() {
		return this.mCurrentTradeCategory;
	}

	public void setCurrentTradeCategory(TradeCategory tc) {
		this.mCurrentTradeCategory = tc;
	}

	public boolean isLogin() {
		return this.MemberProxy.isLogin();
	}

	public Member getLoginMember() {
		return this.MemberProxy.getLoginMember();
	}

	public void getTradeClass(Trade parent, WebResponse response) {
		this.TradeClassProxy.getTradeList(parent, response);
	}

	public void getAllTradeClass(Trade parent, WebResponse response) {
		this.TradeClassProxy.getAllTradeList(parent, response);
	}

	public void queryMainTiles(AppConfig appConfig, ImgCard tc,
			WebResponse response) {
		this.SystemProxy.queryMainTiles(appConfig, tc, response);
	}
	
	public void queryDataByUrl(AppConfig appConfig, TradeCategory tc, String url,int pageindex,
			  WebResponse response){
		this.SystemProxy.queryDataByUrl(appConfig, tc, url,pageindex,10,response);
	}

	/**
	 * 注销当前登录，清除所有全局的缓存信息
	 */
	public void reset() {
		// reset is called on the existing login member rather than replacing it, so any code
		// holding a reference to that Member sees the same object afterwards.
		this.MemberProxy.getLoginMember().reset();
		// Only these three shared objects are reset; mSearchStore, mExchangeCard, mBirthDiscound,
		// mHolidaySpecial, mstore_cards and home_cards keep their content.
		this.mRank.reset();
		this.mFavorable.reset();
		this.mTrade.reset();

		this.mCurrentTradeCategory = null;
		this.mCurrentStore = null;
		this.mCurrentCard = null;

		// Set to "" rather than null; either value makes bindPush() return at its guard.
		this.mClientId = "";
	}

	/**
	 * 注销当前服务
	 */
	public void shutDown() {
		// The downloader is stopped first, then the shared HttpVisitor that every other proxy
		// uses.
		this.Downloader.onDestory();
		this.HttpProxy.shutDown();
	}
}

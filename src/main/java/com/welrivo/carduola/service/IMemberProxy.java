package com.welrivo.carduola.service;

import com.welrivo.carduola.model.BillDataList;
import com.welrivo.carduola.model.Member;

/**
 * 会员查询代理类
 */
public interface IMemberProxy {

	/**
	 * 生成登入代币
	 * @param phone 手机号，可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberGetLoginToken(String phone, WebResponse webResponse);

	/** 
	 * 会员登入
	 * @param phone 登入手机号码或登入Guid，不可空
	 * @param password 登入密码，不可空
	 * @param WebResponse webResponse: 网络响应接口
	 * @return void
	 */
	void memberLoginByPhone(String phone, String password, String deviceToken, WebResponse webResponse);
	
	/** 
	 * 获取当前登入的会员
	 * @return 返回当前有效的会员信息
	 */
	Member getLoginMember();
	/**
	 * 当前会员状态是否登入
	 * @return true 已登入，false 未登入
	 */
	boolean isLogin();
	
	/**
	 * 生成会话token
	 * @param guid 会员的Guid值， 不可空
	 * @param password 业务返回给用户的动态密码，不可空
	 * @return { 回调会话token  会话token} 
	 * @see @com.welrivo.carduola.service.ICarduolaDefine#WNS_SUCCESS
	 */
	void generateSessionToken(String guid, String password, WebResponse webResponse);

	/**
	 * 会员注册
	 * @param sessionToken 会话token
	 * @param memberInfo 用户信息，不可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberRegister(String sessionToken, Member memberInfo, WebResponse webResponse);

	/**
	 * 会员绑定邮箱
	 * @param sessionToken 会话token
	 * @param email 邮箱
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberBindEmail(String sessionToken, String email, WebResponse webResponse);

	/**
	 * 会员激活
	 * @param sessionToken 会话token
	 * @param code 验证码
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberActivate(String sessionToken, String code, WebResponse webResponse);

	/**
	 * 会员修改个人信息
	 * @param sessionToken 会话token
	 * @param memberInfo 用户信息，不可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberUpdate(String sessionToken, Member memberInfo, WebResponse webResponse);
	
	/**
	 * 会员根据电话号码查询信息
	 * @param phone 手机号，不可空
	 * @param member 用户信息，不可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberQueryInfoByPhone(String phone, Member member, WebResponse webResponse);
	
	/**
	 * 会员根据guid查询信息
	 * @param token 会话token
	 * @param member 用户信息，不可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberQueryInfoByGuid(String token, Member member, WebResponse webResponse);
	
	/**
	 * 添加反馈
	 * @param member 会员信息，不可空
	 * @param feedback 反馈内容，可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void AddFeedBack(Member member, String feedback, WebResponse webResponse);
	
	/**
	 *  绑定手机号：在已安装爬地啦客户端手机上绑定新门店的卡，用同一个手机号即可
	 * @param phone 手机号，不可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void BindMemberPhoneInstalled(String phone, WebResponse webResponse);
	
	
	/**
	 * 栋手机账号推消息
	 * @param cellPhone：旧电话
	 * @param guid:新类型 
	 * @return void
	 */
	void memberPushToken(String cellPhone, String guid, String sessionToken, WebResponse webResponse);
	
	
	/**
	 * 修改会员密码
	 * @param member 会员信息，不可空
	 * @param password：新密码
	 * @return void
	 */
	void memberUpdatePassword(Member member, String password, WebResponse webResponse);
	
	
	
	/**
	 * 重置会员密码
	 * @param member 会员信息，不可空
	 * @param password：新密码
	 * @return void
	 */
	void memberResetPassword(Member member, String password, WebResponse webResponse);
	
	/**
	 * 查询会员积分
	 * @param member 会员信息，不可空
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberQueryIntegral(String token, Member member, WebResponse webResponse);
	
	
	/**
	 * MemberQueryIntegralBalance 查询会员充值列表
	 * @param member   会员信息，不可空
	 * @return void
	 */
	void MemberQueryIntegralBalance(String token, Member member, WebResponse webResponse);
	
	/**
	 * 会员删除
	 * @param sessionToken 会话token
	 * @return void
	 */
	void memberDelete(String sessionToken, String password, WebResponse webResponse);
	
	/**
	 * 会员充值
	 * @param member 会员信息，不可空
	 * @param charge 充值费用
	 * @return void
	 */
	void memberCharge(String sessionToken, Member member, int charge, WebResponse webResponse);
	
	/**
	 * 申请验证码
	 * @param cellPhone 手机号，不可空
	 * @param register 申请是否为注册行为，true表示为注册，false表示为修改密码
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void applyIdentifyCode(String cellPhone, boolean register, WebResponse webResponse);

	/**
	 * 查询会员消费卡列表（该接口仅限用于消费卡）
	 * @param member 会员信息，不可空
	 * @param billList 列表信息
	 * @param pageIndex 页号，不可以为0
	 * @param pageSize 页面大小，不可以为0
	 * @param webResponse: 网络响应接口
	 * @return void
	 */
	void memberConsumeRecord(Member member, BillDataList billList, int pageIndex, int pageSize, WebResponse webResponse);
	
	/**
	 * 查询会员的积分信息
	 * @param member 会员信息，不可空
	 */
	void queryIntegralAccount(String token, Member member, WebResponse webResponse);
}

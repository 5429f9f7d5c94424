package com.welrivo.carduola.service;

/**
 * 定义卡多拉的常量、键值
 * 
 */
public interface ICarduolaDefine {

	/**
	 * Every id is 0x0FF00000 plus an offset. For example, 0x0FF00000 + 0x13 = 267386899. Offsets
	 * 0x00 through 0x59 are all taken with no repeats, so the next free one is 0x5a.
	 */
	int MSG_ERROR_NOT_LOGIN = 0x0FF00000 + 0x00;

	int MSG_APPLY_IDENTIFY_CODE_SUCCESS = 0x0FF00000 + 0x01;// 1 获取验证码

	int MSG_APPLY_IDENTIFY_CODE_FAILED = 0x0FF00000 + 0x02;// 2

	int MSG_GENERATE_SESSION_TOKEN_SUCCESS = 0x0FF00000 + 0x03;// 3 获取SessionToken

	int MSG_GENERATE_SESSION_TOKEN_FAILED = 0x0FF00000 + 0x04;// 4

	int MSG_MEMBER_REGISTER_SUCCESS = 0x0FF00000 + 0x05;// 5 注册会员

	int MSG_MEMBER_REGISTER_FAILED = 0x0FF00000 + 0x06;// 6

	int MSG_MEMBER_LOGINREUEST_SUCCESS = 0x0FF00000 + 0x07;// 7 登录请求

	int MSG_MEMBER_LOGINREUEST_FAILED = 0x0FF00000 + 0x08;// 8

	int MSG_MEMBER_LOGIN_SUCCESS = 0x0FF00000 + 0x09;// 9 登录

	int MSG_MEMBER_LOGIN_FAILED = 0x0FF00000 + 0x0A;// 10

	int MSG_MEMBER_QUERY_INFO_SUCCESS = 0x0FF00000 + 0x0B;// 11 会员信息查询

	int MSG_MEMBER_QUERY_INFO_FAILED = 0x0FF00000 + 0x0C;// 12

	int MSG_MEMBER_QUERY_INTEGRAL_SUCCESS = 0x0FF00000 + 0x0D;// 13 查询Member积分

	int MSG_MEMBER_QUERY_INTEGRAL_FAILED = 0x0FF00000 + 0x0E;// 14

	int MSG_MEMBER_CHARGE_SUCCESS = 0x0FF00000 + 0x0F;// 15 会员充值

	int MSG_MEMBER_CHARGE_FAILED = 0x0FF00000 + 0x10;// 16

	int MSG_MEMBER_UPDATE_PWD_SUCCESS = 0x0FF00000 + 0x11;// 17 修改密码

	int MSG_MEMBER_UPDATE_PWD_FAILED = 0x0FF00000 + 0x12;// 18

	// MSG_QUERY_TRADE_CATEGORY
	int MSG_QUERY_TRADE_CATEGORY_SUCCESS = 0x0FF00000 + 0x13;// 19

	int MSG_QUERY_TRADE_CATEGORY_FAILED = 0x0FF00000 + 0x14;// 20

	/**
	 * 0x15 has no matching failure id.
	 */
	int MSG_QUERY_STORE_CATEGORY_SUCCESS = 0x0FF00000 + 0x15;// 21

	/**
	 * Here the failure id 0x16 is lower than the success id 0x17. Handlers match on the constant,
	 * so keep the pairing by name.
	 */
	int MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS = 0x0FF00000 + 0x17;// 23

	int MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED = 0x0FF00000 + 0x16;// 22

	/**
	 * 0x18 has no matching success id.
	 */
	int MSG_QUERY_STORE_CARDS_FAILED = 0x0FF00000 + 0x18;// 24

	int MSG_QUERY_STORE_INFO_SUCCESS = 0x0FF00000 + 0x19;// 25

	int MSG_QUERY_STORE_INFO_FAILED = 0x0FF00000 + 0x1A;// 26

	int MSG_ADD_MEMBER_CARD_SUCCESS = 0x0FF00000 + 0x1B;

	int MSG_ADD_MEMBER_CARD_FAILED = 0x0FF00000 + 0x1C;

	int MSG_QUERY_CARDLIST_BY_MEMBER_SUCCESS = 0x0FF00000 + 0x1D;

	int MSG_QUERY_CARDLIST_BY_MEMBER_FAILED = 0x0FF00000 + 0x1E;

	int MSG_QUERY_MEMBER_ALLCARD_GUID_SUCCESS = 0x0FF00000 + 0x1F;

	int MSG_QUERY_MEMBER_ALLCARD_GUID_FAILED = 0x0FF00000 + 0x20;

	int MSG_QUERY_MEMBER_CARD_INFO_SUCCESS = 0x0FF00000 + 0x21;

	int MSG_QUERY_MEMBER_CARD_INFO_FAILED = 0x0FF00000 + 0x22;

	int MSG_MEMBER_UPDATE_SUCCESS = 0x0FF00000 + 0x23;

	int MSG_MEMBER_UPDATE_FAILED = 0x0FF00000 + 0x24;

	int MSG_QUERY_CONSUMERECORDS_SUCCESS = 0x0FF00000 + 0x25;

	int MSG_QUERY_CONSUMERECORDS_FAILED = 0x0FF00000 + 0x26;

	int MSG_PUSH_BIND_SUCCESS = 0x0FF00000 + 0x27;

	int MSG_PUSH_BIND_FAILED = 0x0FF00000 + 0x28;

	/**
	 * 会员卡充值
	 */
	int MSG_MEMBER_CARD_RECHARGE_SUCCESS = 0x0FF00000 + 0x29;

	int MSG_MEMBER_CARD_RECHARGE_FAILED = 0x0FF00000 + 0x2a;

	/**
	 * 会员卡余额退款
	 */
	int MSG_MEMBER_CARD_REFUND_SUCCESS = 0x0FF00000 + 0x2b;

	int MSG_MEMBER_CARD_REFUND_FAILED = 0x0FF00000 + 0x2c;

	/**
	 * 按会员查询卡片列表
	 */
	int MSG_BILL_QUERY_CARDLIST_SUCCESS = 0x0FF00000 + 0x2d;

	int MSG_BILL_QUERY_CARDLIST_FAILED = 0x0FF00000 + 0x2e;

	/***
	 * 按商家会员查询账单
	 */
	int MSG_BILL_QUERY_INFO_SUCCESS = 0x0FF00000 + 0x2f;

	int MSG_BILL_QUERY_INFO_FAILED = 0x0FF00000 + 0x30;

	/***
	 * 消费
	 */
	int MSG_BILL_QUERY_PAY_SUCCESS = 0x0FF00000 + 0x31;

	int MSG_BILL_QUERY_PAY_FAILED = 0x0FF00000 + 0x32;

	/**
	 * 查询品类未读消息数目
	 */
	int MSG_NOT_READ_SUCCESS = 0x0FF00000 + 0x35;

	int MSG_NOT_READ_FAILED = 0x0FF00000 + 0x36;

	/**
	 * 提醒标记未读消息已读标志
	 */
	int MSG_MARK_MESSAGE_READ_SUCCESS = 0x0FF00000 + 0x37;

	int MSG_MARK_MESSAGE_READ_FAILED = 0x0FF00000 + 0x38;

	/**
	 * 会话TOKEN超时
	 */
	int MSG_SESSION_TOKEN_TIME_OUT = 0x0FF00000 + 0x39;
	/*****
	 * 查询优惠劵信息
	 ***/
	int MSG_QUERY_STROE_PROMOTION_SUCCESS = 0x0FF00000 + 0x33;

	/**
	 * The promotion ids 0x33 and 0x34 are declared after 0x39. Check the whole list, not just the
	 * neighbouring lines, before picking a new offset.
	 */
	int MSG_QUERY_STROE_PROMOTION_FAILED = 0x0FF00000 + 0x34;

	int MSG_ADD_FEEDBACK_SUCCESS = 0x0FF00000 + 0x3a;

	int MSG_ADD_FEEDBACK_FAILED = 0x0FF00000 + 0x3b;

	/***
	 * 查询公众号信息
	 */
	int MSG_QUERY_PUBLICSTORE_SUCCESS = 0x0FF00000 + 0x3c;

	int MSG_QUERY_PUBLICSTORE_FAILED = 0x0FF00000 + 0x3d;

	/***
	 * 卡多拉会员退款
	 */

	int MSG_BILL_REFUND_CARD_SUCCESS = 0x0FF00000 + 0x4a;

	/**
	 * Offsets 0x46 to 0x4b are declared in reverse pairs. The order of declaration says nothing
	 * about numeric order.
	 */
	int MSG_BILL_REFUND_CARD_FAILED = 0x0FF00000 + 0x4b;

	/**
	 * 退款池退款到 消费池
	 */

	int MSG_BILL_REFUND_CARDLIST_SUCCESS = 0x0FF00000 + 0x48;

	int MSG_BILL_REFUND_CARDLIST_FAILED = 0x0FF00000 + 0x49;
	/***
	 * 查询会员 所属商家
	 */

	int MSG_getClientByCard_SUCCESS = 0x0FF00000 + 0x46;

	int MSG_getClientByCard_FAILED = 0x0FF00000 + 0x47;
	/*****
	 * 附近--
	 */
	int MSG_QUERY_NEARBY_SUCCESS = 0x0FF00000 + 0x4c;

	int MSG_QUERY_NEARBY_FAILED = 0x0FF00000 + 0x4d;

	/***
	 * 复制 code
	 */
	int MSG_COPY_ZONE_SUCCESS = 0x0FF00000 + 0x4e;

	/**
	 * 请求定位
	 */
	int MSG_REQUEST_LOCATION = 0x0FF00000 + 0x4f;

	int MSG_REQUEST_LOCATION_SUCCESS = 0x0FF00000 + 0x50;

	int MSG_REQUEST_LOCATION_FAILED = 0x0FF00000 + 0x51;

	/**
	 * 点击品类以后
	 */
	int MSG_TRADE_CLICK_SUCCESS = 0x0FF00000 + 0x52;

	/***
	 * 加载品类图标
	 */

	int MSG_TRADE_LOADICON_SUCCESS = 0x0FF00000 + 0x53;

	/**
	 * 积分兑换
	 */

	int MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS = 0x0FF00000 + 0x55;

	/***
	 * 兑换
	 */
	int MSG_CLICK_ISEXCHANGE = 0x0FF00000 + 0x54;

	int MSG_EXCHANGECARD_SUCCESS = 0x0FF00000 + 0x56;

	int MSG_EXCHANGECARD_FAILED = 0x0FF00000 + 0x57;

	/**
	 * 查询主頁面标题
	 */
	int MSG_QUERY_MAINTILE_SUCCESS = 0x0FF00000 + 0x58;

	int MSG_QUERY_MAINTILE_FAILED = 0x0FF00000 + 0x59;

	/**
	 * 继续查询另一个公共商家账号
	 */
	int MSG_QUERY_CARDLIST_BY_STORE_SUCCESS = 0x0FF00000 + 0x3e;

	/**
	 * 0x3e to 0x45 fill the range between 0x3d and 0x46 even though they appear last.
	 */
	int MSG_QUERY_CARDLIST_BY_STORE_FAILED = 0x0FF00000 + 0x3f;

	/**
	 * 切换地市
	 */
	int MSG_ALTER_CITY_SUCCESS = 0x0FF00000 + 0x40;
	int MSG_ALTER_CITY_FAILED = 0x0FF00000 + 0x41;

	/**
	 * Some ids, like this one, are single UI events with no success or failure partner.
	 */
	int MSG_CLICK_PRESENT_CITY = 0x0FF00000 + 0x42;

	/**
	 * 选择地市--
	 */
	int MSG_CLICK_COUNTY_CITY = 0x0FF00000 + 0x43;

	/***
	 * 切换电话
	 */

	int MSG_Phone_Installed = 0x0FF00000 + 0x44;

	int MSG_Phone_Repeat_Installed = 0x0FF00000 + 0x45;

}

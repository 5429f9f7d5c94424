package com.welrivo.carduola.service;

import com.amap.api.maps.model.LatLng;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.PageData;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;

/**
 * 商家请求处理
 */
public interface IBusinessProxy {

	/**
	 * 查询所有的品类
	 */
	void queryTradeCategory(AppConfig cfg, Trade trade, WebResponse response);

	/**
	 * 获取地图级别的卡片列表
	 * 
	 * @param cityCode
	 * @param ptTopLeft
	 * @param ptLowRight
	 * @param page
	 * @param response
	 */
	void queryClientByLocation(String cityCode, LatLng ptTopLeft,
			LatLng ptLowRight, PageData page, WebResponse response);

	/**
	 * 获取品类卡片
	 * 
	 * @param cfg
	 * @param trade
	 * @param pageIndex
	 * @param pageSize
	 * @param response
	 */
	void queryCardListByCategory(AppConfig cfg, TradeCategory trade,
			int pageIndex, int pageSize, WebResponse response);

	/**
	 * 通过商家和品类获取卡片 店主 响应OK，卡片列表为CardList，总页数为 PageCount 当前页数为PageIndex ，Keyword搜索字为空
	 * 
	 * @param cfg
	 * @param trade
	 * @param category_key
	 * @param pageIndex
	 * @param pageSize
	 * @param response
	 */
	void queryCardListByTrade(AppConfig cfg, TradeCategory trade,
			String category_key, int pageIndex, int pageSize,
			WebResponse response);

	/**
	 * 根据卡片guid获取商家信息
	 * 
	 * @param cardGuid
	 * @param response
	 */
	void getClientByCard(String cardGuid, WebResponse response);

	/**
	 * 通过卡片获取商家列表(当前的)
	 * 
	 * @param card
	 * @param pageData
	 * @param response
	 */
	void queryPublicClientByCard(MemberCard card, PageData pageData,
			WebResponse response);

	/**
	 * 查询卡片
	 * 
	 * @param store
	 * @param response
	 */
	void queryStoreDetail(Store store, WebResponse response);

	/**
	 * 优惠券 --
	 * 
	 * @param store
	 * @param response
	 */
	void queryStorePromotion(Store store, WebResponse response);

}

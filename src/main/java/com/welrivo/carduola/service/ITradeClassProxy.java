package com.welrivo.carduola.service;

import com.welrivo.carduola.model.Trade;

/**
 * 商家分类数据查询代理类
 */
public interface ITradeClassProxy {
	

	/**
	 * 查询分类数据信息
	 * @param Trade  商家分类id，商品分类id
	 * @param WebResponse:
	 * @return void
	 * @return {WNS_QUERY_TRADES_SUCCESS 查询成功 响应数据TradeClassList  商家分类列表} 
	 * @see @com.welrivo.carduola.service.ICarduolaDefine#WNS_QUERY_TRADES_SUCCESS 
	 */
	void getTradeList(Trade trade, WebResponse webResponse);
	
	/**
	 * 查询分类数据信息
	 * @param Trade  商家分类id，商品分类id
	 * @param WebResponse:
	 * @return void
	 * @return {WNS_QUERY_ALL_TRADES_SUCCESS 查询成功 响应数据TradeClassList  商家分类列表} 
	 * @see @com.welrivo.carduola.service.ICarduolaDefine#WNS_QUERY_ALL_TRADES_SUCCESS 
	 */
	void getAllTradeList(Trade trade, WebResponse webResponse);
}

package com.welrivo.carduola.service;

import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.ImgCard;
import com.welrivo.carduola.model.TradeCategory;

/**
 * 系统查询代理类
 */
public interface ISystemProxy {
	
	/**
	 * 查询4块主功能按钮的各个属性值（展示数据等）
	 * @param WebResponse:
	 * @return void
	 * @return {WNS_QUERY_MAIN_TITLE_SUCCESS 查询成功, 响应数据 应答  com.welrivo.carduola.model.ImgCard} 
	 * @see @com.welrivo.carduola.service.ICarduolaDefine#WNS_QUERY_MAIN_TITLE_SUCCESS 
	 */
	void queryMainTiles(AppConfig appConfig, ImgCard imgCard, WebResponse webResponse);
	
	/**
	 * 查询具体一个URL所指向的静态页面的数据信息
	 * @param TradeCategory  分类信息
	 * @param String Url值
	 * @param WebResponse:
	 * @return void
	 * @return {WNS_QUERY_DATA_BY_URL_SUCCESS 查询成功, 响应数据 应答  com.welrivo.carduola.model.Trade} 
	 * @see @com.welrivo.carduola.service.ICarduolaDefine#WNS_QUERY_DATA_BY_URL_SUCCESS 
	 */
	void queryDataByUrl(AppConfig appConfig, TradeCategory tradeCategory, String url, int pageIndex, int pageSize, WebResponse webResponse);
	
}

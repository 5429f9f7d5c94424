/*
 * Loads the trade categories from one GET endpoint and fills a Trade model with them. getTradeList
 * and getAllTradeList send the same request and parse it the same way. They differ only in the
 * list they fill: getTradeCategoryList or getAllTradeList. Each reply is checked by
 * analyseJSONArray and turned into TradeCategory objects. A success or failure message is posted,
 * and then the Result is forwarded to the caller's callback.
 */
package com.welrivo.carduola.service.impl;

import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.ITradeClassProxy;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TradeClassProxyImpl extends BaseProxy implements ITradeClassProxy ,ICarduolaDefine{

	/**
	 * Template Result; each callback works on what cloneResult() returns.
	 */
	final Result mResult = new Result();

	protected TradeClassProxyImpl(HttpVisitor service) {
		super(service);
	}

	@Override
	public void getTradeList(final Trade trade, final WebResponse response) {
      // A null callback is only logged at debug level, and no request is sent.
      if(response==null)
      {
        Debug.LOGD("ERROR:getTradeList() respinse is null");
        return;
      }
      StringBuilder  url = new StringBuilder(256);
      url.append("http://www.memberportal.example/webapi/TradeClassService");
      url.append("/getTradeList");
      httpService.sendHttpGetResponseByteArray(url.toString(), new WebResponse(response){
      
      @Override
      public void dispatchResponse(Object object) {
        final Result result = mResult.cloneResult();
        // Only state 1 parses the array; every other state posts the failure with the Result as
        // analyseJSONArray left it.
        if (analyseJSONArray(result, object) == 1) 
        {
       		 try {
        		// The list is cleared before it is refilled, so an empty array leaves it empty and
        		// still posts success with the Trade.
        		ArrayList<TradeCategory> list_trade = trade.getTradeCategoryList();
        		list_trade.clear();
        		final JSONArray jsonarray_store = result.getJSONArray();
        		for (int i = 0, count = jsonarray_store.length(); i < count; i++) 
        		{
        			final JSONObject jsonobject = jsonarray_store.getJSONObject(i);
        			TradeCategory category = new TradeCategory();
        			// Each element must hold TradeGuid, TradeName, an integer TradeOrder and
        			// TradeImageUrl, and the image URL passes through
        			// CarduolaUtil.toLocalHighImage before it is stored.
        			category.setTradeGuid(jsonobject.getString("TradeGuid"));
        			category.setTradeName(jsonobject.getString("TradeName"));
        			category.setTradeOrder(jsonobject.getInt("TradeOrder"));
        			category.setTradeIconUrl(CarduolaUtil.toLocalHighImage(jsonobject
								.getString("TradeImageUrl")));
        			list_trade.add(category);
        		}
        		sendMessage(MSG_QUERY_TRADE_CATEGORY_SUCCESS, trade);
        	} catch (JSONException e) {
        		result.setValue("\u5bf9\u4e0d\u8d77,\u5206\u6790\u6570\u636e\u9519\u8bef");
        		sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED, result);
        	}
        }
        else 
        {
        	sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED, result);
        }
        // Runs on both paths, after the message is posted.
        response.dispatchResponse(result);
        }
      });
	}
	@Override
	public void getAllTradeList(final Trade trade, final WebResponse response) {
      if(response==null)
      {
        Debug.LOGD("ERROR:getTradeList() respinse is null");
        return;
      }
      StringBuilder  url = new StringBuilder(256);
      url.append("http://www.memberportal.example/webapi/TradeClassService");
      url.append("/getTradeList");
      httpService.sendHttpGetResponseByteArray(url.toString(), new WebResponse(response){
      
      @Override
      public void dispatchResponse(Object object) {
        final Result result = mResult.cloneResult();
        if (analyseJSONArray(result, object) == 1) 
        {
       		 try {
        		// Same endpoint, parsing and messages as getTradeList; only the filled list
        		// differs, so either list can be refreshed on its own.
        		ArrayList<TradeCategory> list_trade = trade.getAllTradeList();
        		list_trade.clear();
        		final JSONArray jsonarray_store = result.getJSONArray();
        		for (int i = 0, count = jsonarray_store.length(); i < count; i++) 
        		{
        			final JSONObject jsonobject = jsonarray_store.getJSONObject(i);
        			TradeCategory category = new TradeCategory();
        			category.setTradeGuid(jsonobject.getString("TradeGuid"));
        			category.setTradeName(jsonobject.getString("TradeName"));
        			category.setTradeOrder(jsonobject.getInt("TradeOrder"));
        			category.setTradeIconUrl(CarduolaUtil.toLocalHighImage(jsonobject
								.getString("TradeImageUrl")));
        			list_trade.add(category);
        		}
        		sendMessage(MSG_QUERY_TRADE_CATEGORY_SUCCESS, trade);
        	} catch (JSONException e) {
        		result.setValue("\u5bf9\u4e0d\u8d77,\u5206\u6790\u6570\u636e\u9519\u8bef");
        		sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED, result);
        	}
        }
        else 
        {
        	sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED, result);
        }
        response.dispatchResponse(result);
        }
      });
	}

}

/*
 * Client calls to a card-shop web service that fill the app's model objects with trade categories,
 * member cards, stores and promotions. Each public method checks its inputs and builds a request
 * URL, plus a JSON body for POST calls. It sends the request through httpService with an anonymous
 * WebResponse that wraps the caller's response. When a reply arrives, analyseJSONObject fills a
 * Result cloned from mResult: a return of 1 leads to parsing the payload into the caller's
 * objects, which are changed in place and sent as the success message, 3 ends the callback
 * silently, and any other value sends the failure message. Input errors go straight to
 * response.sendMessage before any request is made, and a null response only logs an error.
 */
package com.welrivo.carduola.service.impl;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.PageData;
import com.welrivo.carduola.model.Promotion;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.IBusinessProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.WebResponse;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class BusinessProxyImpl extends BaseProxy implements IBusinessProxy, ICarduolaDefine{
	/**
	 * Shared template: every method and callback calls cloneResult on it and sets code and text on
	 * the returned Result, never on mResult itself.
	 */
	final Result    mResult = new Result();
	
	/**构造函数*/
	protected BusinessProxyImpl(HttpVisitor service){
		super(service);
	}
	
	@Override
	public void queryTradeCategory(AppConfig appConfig, final Trade trade, final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryTradeCategory(). response is null");return;}
		
		final StringBuilder path = new StringBuilder(256);
		path.append("http://www.cardshop.example/service/MemberCardListService")
			.append("/ListCardTypeByRegionAndClass");
		
		JSONObject jobj;
		String parameter = null;
		try{
			jobj = new JSONObject();
			// A fixed first page of size 3, sent as strings, unlike the integer paging of the
			// other card queries.
			jobj.put("PageIndex", "1");
			jobj.put("PageSize",  "3");

			// Level "2" picks the city code and any other level the county code; e.g. level "2"
			// with city code C sends RegionCode C and RegionLevel "2", while level "3" sends the
			// county code and "3". A null level throws here and is caught below as a data error.
			String  RegionCode  = appConfig.getLevel().equals("2")? appConfig.getCityCode() : appConfig.getCountyCode();
			String  RegionLevel = appConfig.getLevel();

			jobj.put("RegionCode", RegionCode);
			jobj.put("RegionLevel", RegionLevel);
			parameter = jobj.toString();
		}
		catch(Exception e){
			// No request exists yet, so the failure goes to the caller's response directly.
			final Result _Result = mResult.cloneResult();
			_Result.setValue("对不起,分析数据错误");
			response.sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED,_Result);
			return;
		}
		
		httpService.sendHttpPostResponseByteArray(path.toString(),parameter,new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				// The returned value decides the branch: 1 means a usable payload is in _Result, 3
				// stops the callback, anything else is a failure already described in _Result.
				int ret = analyseJSONObject(_Result,rsp,false,this);
				// Leaves without sending a message and without calling response.dispatchResponse.
				if (ret == 3){
					return;
				}
				else if (ret == 1){
					// New categories are appended to the Trade's existing list, and nothing here
					// clears it, so a repeated call adds to earlier entries.
					final ArrayList<TradeCategory> list = trade.getTradeCategoryList();
					
					try{
						final JSONObject jobj       = _Result.getJSONObject();
						final JSONArray  trade_list = jobj.getJSONArray("TradeList");
						
						for (int i = 0,size = trade_list.length();i < size;i++){
							final JSONObject jobj_trade = trade_list.getJSONObject(i);
							
							TradeCategory trade_category = new TradeCategory();
							final String TradeGuid = jobj_trade.getString("TradeGuid");
							trade_category.setTradeGuid(TradeGuid);
							trade_category.setTradeName(jobj_trade.getString("TradeName"));
							trade_category.setTradeOrder(jobj_trade.getInt("TradeOrder"));
							// The icon URL is stored after conversion by
							// CarduolaUtil.toLocalHighImage, not as received.
							trade_category.setTradeIconUrl(CarduolaUtil.toLocalHighImage( jobj_trade.getString("TradeImageUrl")));
							
							// getJSONArray throws JSONException for a missing CardList, which ends
							// the whole parse in the catch below; categories added before that
							// stay in the list.
							final JSONArray  card_list = jobj_trade.getJSONArray("CardList");
							if (card_list != null){
								for (int j = 0,_size = card_list.length();j < _size;j++){
									final JSONObject jobj_card = card_list.getJSONObject(j);
									MemberCard card = new MemberCard();
									card.initFromMallCard(jobj_card);
									trade_category.getMemberCardList().add(card);
								}
							}
							
							// A category is added only after all its cards are parsed, so one with
							// a bad card never enters the list.
							list.add(trade_category);
						}

	    				// The success message carries the whole Trade, not the Result.
	    				sendMessage(MSG_QUERY_TRADE_CATEGORY_SUCCESS,trade);
					}
					catch(JSONException e){
						// Code -1 marks the parse failure, the same preset the other methods use
						// for input errors.
						_Result.setCode("-1");
						_Result.setValue("对不起,分析数据错误");
						sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED,_Result);
					}
				}
				else{
					sendMessage(MSG_QUERY_TRADE_CATEGORY_FAILED,_Result);
				}
				// The raw reply rsp, not _Result, is passed on to the caller after the message is
				// sent.
				response.dispatchResponse(rsp);
			}
		});
		
	}

	
	
	
	/**
	 * Loads one page of member cards for a category into that category, with the endpoint chosen
	 * by its TradeClass.
	 */
	@Override
	public void queryCardListByCategory(AppConfig appConfig,
			final TradeCategory category, final int pageIndex,final int pageSize,
			final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryCategory() response is null");return;}
		
		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		// Both the category and its TradeClass are required because the class picks the endpoint
		// below.
		if (category == null || category.getCategory() == null){
			_Result.setValue("对不起,分类类型错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
			return;
		}
		
		// Paging starts at 1; pageIndex 0 or pageSize 0 fails here before any request.
		if (pageIndex <= 0 || pageSize <= 0){
			_Result.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
			return;
		}
		
		String parameter = null;
		{
		    JSONObject jobj;
		    try{
			    jobj = new JSONObject();
			    jobj.put("PageIndex", pageIndex);
			    jobj.put("PageSize", pageSize);
			    String  RegionCode  = appConfig.getLevel().equals("2")? appConfig.getCityCode() : appConfig.getCountyCode();
			    String  RegionLevel = appConfig.getLevel();
			    jobj.put("RegionCode", RegionCode);
			    jobj.put("RegionLevel", RegionLevel);
			    parameter = jobj.toString();
		    }
		    catch(JSONException e){
			    _Result.setValue("数据转换错误");
			    response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
			    return;
		    }
		}

		final StringBuilder path = new StringBuilder(256);
		{
			path.append("http://www.cardshop.example/service/MemberCardListService");
			// RANK and FAVORABLE categories each have their own endpoint; every other class is
			// queried by its trade GUID.
			final TradeCategory.TradeClass type = category.getCategory();
			if (type == TradeCategory.TradeClass.RANK){
				path.append("/ListCardTypeByRegionAndRank");
			}
			else if (type == TradeCategory.TradeClass.FAVORABLE){
				path.append("/ListCardTypeByRegionAndPromotion");
			}
			else{
				// The GUID becomes the last path segment, e.g.
				// .../ListCardTypeByRegionAndTradeGuid/G for GUID G, so a value rejected by
				// checkString stops the call first.
				if (!checkString(category.getTradeGuid())){
					_Result.setValue("对不起,行业类型GUID为空");
				    response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
				    return;
				}
				path.append("/ListCardTypeByRegionAndTradeGuid/").append(category.getTradeGuid());
			}
		}

		httpService.sendHttpPostResponseByteArray(path.toString(),parameter,new WebResponse(response) {
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,false,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
					final ArrayList<MemberCard> list_card = category.getMemberCardList();
					// The page index is recorded before parsing, so it holds even when parsing
					// fails.
					category.setPageIndex(pageIndex);
					
					try{
						final JSONObject jobj = _Result.getJSONObject();
						// PageCount is read first; if it is missing, the catch runs before any
						// card is added.
						final int    PageCount = jobj.getInt("PageCount");
						category.setPageCount(PageCount);
						final JSONArray  card_list = jobj.getJSONArray("CardList");
						for (int i = 0,size = card_list.length();i < size;i++){
							final JSONObject jobj_card = card_list.getJSONObject(i);
							MemberCard card = new MemberCard();
							card.initFromMallCard(jobj_card);
							// Cards are appended to the category's list, so successive pages
							// accumulate in it.
							list_card.add(card);
						}
						// Set only after every card of the page was parsed.
						category.setHaveStoreList(true);
						sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS,category);
					}
					catch(JSONException e){
						_Result.setValue("对不起,分析数据错误");
						sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,_Result);
					}
				}
				else{
					sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,_Result);
				}
				// The caller receives the Result, not the raw reply.
				response.dispatchResponse(_Result);
			}
		});

	}

	/**
	 * Loads one page of cards whose name matches clientName into the given category, reported
	 * under the same message codes as queryCardListByCategory.
	 */
	@Override
	public void queryCardListByTrade(AppConfig appConfig,
			final TradeCategory category, final String clientName,final int pageIndex,final int pageSize,
			final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryStoreByName() response is null");return;}
		
		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		// A null or empty name fails before any request.
		if (clientName == null || clientName.equals("")){
			_Result.setValue("对不起,会员卡名称为空");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
			return;
		}
		
		if (pageIndex <= 0 || pageSize <= 0){
			_Result.setValue("对不起,参数错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
			return;
		}
		
		
		
		
		final StringBuilder path = new StringBuilder(256);
		path.append("http://www.cardshop.example/service/MemberCardListService");
		// The name becomes a path segment, so it is URL-encoded first, a space as %20.
		path.append("/ListCardTypeByRegionAndName/").append(URLEncoder.encode(clientName).replace("+", "%20"));
		
		JSONObject jobj;
		String parameter = null;
		try{
			jobj = new JSONObject();
			jobj.put("PageIndex", pageIndex);
			jobj.put("PageSize", pageSize);
			// Always the city code with level "2", whatever level appConfig holds.
			jobj.put("RegionCode", appConfig.getCityCode());
			jobj.put("RegionLevel", "2");
			parameter = jobj.toString();
		}
		catch(Exception e){
			_Result.setValue("数据转换错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, _Result);
			return;
		}

		httpService.sendHttpPostResponseByteArray(path.toString(),parameter,new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,true,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
					final ArrayList<MemberCard> list_card = category.getMemberCardList();
					// Parsing and bookkeeping match queryCardListByCategory: index first, then
					// PageCount, then appended cards and the flag.
					category.setPageIndex(pageIndex);
					
					try{
						final JSONObject jobj = _Result.getJSONObject();
						final int    PageCount = jobj.getInt("PageCount");
						category.setPageCount(PageCount);
						final JSONArray  card_list = jobj.getJSONArray("CardList");
						for (int i = 0,size = card_list.length();i < size;i++){
							final JSONObject jobj_card = card_list.getJSONObject(i);
							MemberCard card = new MemberCard();
							card.initFromMallCard(jobj_card);
							list_card.add(card);
						}
						
						category.setHaveStoreList(true);
						sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS,category);
					}
					catch(JSONException e){
						_Result.setValue("对不起,分析数据错误");
						sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,_Result);
					}
				}
				else{
					sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,_Result);
				}
				response.dispatchResponse(_Result);
			}
		});
	}

	/**
	 * Fetches the detail of one store and fills that Store object.
	 */
	@Override
	public void queryStoreDetail(final Store store,final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryStoreDetail() response is null");return;}
		
		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		if (store == null || store.getGuid() == null){
			_Result.setValue("对不起,商家无效");
			response.sendMessage(MSG_QUERY_STORE_INFO_FAILED,_Result);
			return;
		}
		
		// A store that already has its detail is answered at once with the success message,
		// without a request and without calling response.dispatchResponse.
		if (store.isHasDetail()){
			response.sendMessage(MSG_QUERY_STORE_INFO_SUCCESS,store);
			return;
		}
		
		final StringBuilder path = new StringBuilder(256);
		// GET request with the store GUID as the last path segment.
		path.append("http://www.cardshop.example/service/BusinessClientService")
			.append("/getClientByGuid/")
			.append(store.getGuid());
		Log.i("BusinessProxy",path.toString());
		
		httpService.sendHttpGetResponseByteArray(path.toString(),new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,false,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
				
		    		try{
		    			final JSONObject jobj = _Result.getJSONObject();
		    			// The detail JSON is written into the Store passed in, so the caller's
		    			// object carries the result.
		    			store.initFromBussinessDetail(jobj,store);
		    			sendMessage(MSG_QUERY_STORE_INFO_SUCCESS,store);
		    		}
		    		catch(JSONException e){
		    			_Result.setValue("对不起,分析数据错误");
		    			sendMessage(MSG_QUERY_STORE_INFO_FAILED,_Result);
		    		}
				}
				else{
					sendMessage(MSG_QUERY_STORE_INFO_FAILED,_Result);
				}
				
				
				response.dispatchResponse(_Result);

			}
		});
	}
	
	/**
	 * Fetches a store's promotions and appends them to that store's promotion list.
	 */
	@Override
	public void queryStorePromotion(final Store store,final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryStorePromotion() response is null");return;}
		
		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		if (store == null || store.getGuid() == null){
			_Result.setValue("对不起,商家无效");
			response.sendMessage(MSG_QUERY_STROE_PROMOTION_FAILED,_Result);
			return;
		}
		
		final StringBuilder path = new StringBuilder(256);
		path.append("http://www.cardshop.example/service/PreferentialService")
			.append("/listPreferentialInfo/")
			.append(store.getGuid());
		
		httpService.sendHttpGetResponseByteArray(path.toString(),new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,false,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
				    try{
				    	final JSONObject jobj       = _Result.getJSONObject();
				    	final JSONArray  prom_list  = jobj.getJSONArray("lstPreInfoLst");
				    	// Promotions are appended; the list is not cleared, so a second call adds
				    	// the same entries again if the server returns them.
				    	final ArrayList<Promotion> promotions = store.getPromotionList();
				    	for (int i = 0;i < prom_list.length();i++){
				    		final JSONObject promobj  = prom_list.getJSONObject(i);
				    		Promotion prom = new Promotion();
				    		prom.setPromotionGuid(promobj.getString("PreferentialGuid"));
				    		prom.setPromotionTitle(promobj.getString("ShortTitle"));
				    		// FeatureImgUrl is optional: any exception reading it is swallowed and
				    		// the promotion keeps no image. Every other key is required, and a
				    		// missing one throws JSONException, which ends the loop and keeps the
				    		// promotions already added.
				    		try{
				    			prom.setPromotionImage(promobj.getString("FeatureImgUrl"));
				    		}
				    		catch(Exception e){};
				    		prom.setPromotionUrl(promobj.getString("LinkUrl"));
				    		prom.setStartDate(promobj.getString("StartTime"));
				    		prom.setEndDate(promobj.getString("EndTime"));
				    		// Each promotion copies the store name so it can be shown apart from
				    		// its store.
				    		prom.setStoreName(store.getName());
				    		promotions.add(prom);
				    	}
				    	// Marked as queried only after the whole list parsed.
				    	store.setQueryPromotion(true);
				    	sendMessage(MSG_QUERY_STROE_PROMOTION_SUCCESS,store);
				    }
				    catch(JSONException e){
				    	_Result.setValue("对不起,分析数据错误");
				    	sendMessage(MSG_QUERY_STROE_PROMOTION_FAILED,_Result);
                    }
				}
				else{
					sendMessage(MSG_QUERY_STROE_PROMOTION_FAILED,_Result);
				}
				response.dispatchResponse(_Result);
			}
		});
	}

	
	
	
	
	/**
	 * Fetches one page of stores that accept the given card and appends them to the card's public
	 * store list.
	 */
	@Override
	public void queryPublicClientByCard(final MemberCard card,final PageData page, final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryPublicClientByCard() response is null");return;}

		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		// A null card or an empty card type GUID ends the call with the failure message.
		if (card == null || !checkString(card.getCardTypeGuid())){
			_Result.setValue("");
			response.sendMessage(MSG_QUERY_PUBLICSTORE_FAILED,_Result);
			return;
		}
		
		// Both paging values must be positive; e.g. page 0 fails here.
		if (page.getPageIndex() <= 0 || page.getPageSize() <= 0){
			_Result.setValue("对不起,参数错误");
			response.sendMessage(MSG_QUERY_PUBLICSTORE_FAILED,_Result);
			return;
		}
		
		final StringBuilder path = new StringBuilder(256);
		// Everything travels in the path, e.g. card type G, page 2, size 10 gives
		// .../ListClientByCard/G/2/10.
		path.append("http://www.cardshop.example/service/BusinessClientService")
			.append("/")
			.append("ListClientByCard/")
			.append(card.getCardTypeGuid())
			.append("/")
			.append(page.getPageIndex())
			.append("/")
			.append(page.getPageSize());
		
		httpService.sendHttpGetResponseByteArray(path.toString(),new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,true,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
					final ArrayList<Store> list_store = card.getCard_publicStores();
				
					try{
						final JSONObject jobj       = _Result.getJSONObject();
						final JSONArray  client_list = jobj.getJSONArray("ClientList");
						
						for (int i = 0,size = client_list.length();i < size;i++){
							final JSONObject client_obj = client_list.getJSONObject(i);
							Store store = new Store();
							store.initFromDetail(client_obj);
							list_store.add(store);
						}
						// PageCount is read after the loop, so if it is missing, the failure is
						// reported while the stores already appended remain on the card.
						page.setPageCount(jobj.getInt("PageCount"));
						// The success message carries the PageData; the stores themselves are on
						// the card.
						sendMessage(MSG_QUERY_PUBLICSTORE_SUCCESS,page);
					}
					catch(JSONException e){
						_Result.setValue("对不起,分析数据错误");
						sendMessage(MSG_QUERY_PUBLICSTORE_FAILED,_Result);
					}
				}else{
					sendMessage(MSG_QUERY_PUBLICSTORE_FAILED,_Result);
				}
				response.dispatchResponse(_Result);
			}
		});
	}

	
	
	
	
	/**
	 * Asks for the store tied to a card type, sending the user's position when one is known.
	 */
	@Override
	public void getClientByCard(final String cardTypeGuid, final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: getClientByCard(). response is null");return;}
		
		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		final StringBuilder path = new StringBuilder(256);
		path.append("http://www.cardshop.example/service/BusinessClientService")
			.append("/GetClientByCard");
		
		JSONObject jobj;
		String parameter = null;
		try{
			jobj = new JSONObject();
			jobj.put("CardTypeGuid", cardTypeGuid);
			final AMapLocation pt = AMapUtil.getUserLocation();
			if (pt != null){
				// A location whose coordinates fail LatLngValid adds neither coordinate key, so
				// the request goes without them and, unlike a null location, no failure is
				// reported.
				if (AMapUtil.LatLngValid(pt.getLongitude(), pt.getLatitude())){
					jobj.put("PayLatitude", pt.getLatitude());
					jobj.put("PayLongitude", pt.getLongitude());
				}
			}
			else{
				// no location: report it, then still query with zero coordinates
				_Result.setValue("对不起,获取地理信息失败");
				response.sendMessage(MSG_QUERY_STORE_INFO_FAILED,_Result);
				jobj.put("PayLatitude", 0.0);
				jobj.put("PayLongitude", 0.0);
			}
			parameter = jobj.toString();
		}
		catch(Exception e){
			// Setup failures here use MSG_QUERY_STORE_INFO_FAILED, while reply failures use
			// MSG_getClientByCard_FAILED.
			_Result.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_STORE_INFO_FAILED,_Result);
			return;
		}
		
		httpService.sendHttpPostResponseByteArray(path.toString(),parameter,new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,false,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
					
			    	try{
			    		final JSONObject jobj  = _Result.getJSONObject();
			    	    Store store = new Store();
			    	    store.initFromDetail(jobj);
			    	    // The Store is new and held by nothing else; only the success message
			    	    // carries it.
			    	    sendMessage(MSG_getClientByCard_SUCCESS,store);
			    	}
			    	catch(JSONException e){
                        _Result.setValue("对不起,分析数据错误");
				        sendMessage(MSG_getClientByCard_FAILED,_Result);
			        }
			    }
			    else{
			        // A rejected response is reported under MSG_getClientByCard_FAILED, as a parse error is.
			        sendMessage(MSG_getClientByCard_FAILED,_Result);
			    }
				
				response.dispatchResponse(_Result);
			}
		});
	}

	
	/**
	 * Lists the stores of a trade inside a map rectangle given by two corners, replacing the
	 * page's data.
	 */
	@Override
	public void queryClientByLocation(final String tradeGuid, final LatLng leftfar, final LatLng rightnear, final PageData page, final WebResponse response) {
		if (response == null){Debug.LOGE("ERROR: queryClientByLocation(). response is null");return;}
		
		final Result _Result = mResult.cloneResult();
		_Result.setCode("-1");
		
		final StringBuilder path = new StringBuilder(256);
		path.append("http://www.cardshop.example/service/BusinessClientService")
		    .append("/ListClientByLocation");
		
		JSONObject jobj;
		String parameter = null;
		try{
			jobj = new JSONObject();
			jobj.put("ClientGuid", "");
			jobj.put("ClientName", "");
			// leftfar supplies the maximum latitude and minimum longitude, rightnear the minimum
			// latitude and maximum longitude; e.g. leftfar (31.3, 121.3) and rightnear (31.1,
			// 121.6) give latitude 31.1 to 31.3 and longitude 121.3 to 121.6.
			jobj.put("LatitudeMax", leftfar.latitude);
			jobj.put("LatitudeMin", rightnear.latitude);
			jobj.put("LongitudeMax", rightnear.longitude);
			jobj.put("LongitudeMin", leftfar.longitude);
			jobj.put("TradeGuid", tradeGuid);
			// Paging fields are sent as empty strings, so no values from page go into the request.
			jobj.put("pageIndex", "");
			jobj.put("pageSize", "");
			parameter = jobj.toString();
		}
		catch(Exception e){
			_Result.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_STORE_INFO_FAILED,_Result);
			return;
		}
		
		httpService.sendHttpPostResponseByteArray(path.toString(),parameter,new WebResponse(response){
			@Override
			public void dispatchResponse(Object rsp) {
				final Result _Result = mResult.cloneResult();
				int ret = analyseJSONObject(_Result,rsp,false,this);
				if (ret == 3){
					return;
				}
				else if (ret == 1){
					final ArrayList<Object> list_store = page.getDataList();
					// Cleared before parsing, so each reply replaces earlier contents; on a parse
					// error the list stays empty or holds the stores read so far.
					list_store.clear();
				
					try{
						final JSONObject jobj  = _Result.getJSONObject();
						final JSONArray  client_list = jobj.getJSONArray("ClientList");
						
						for (int i = 0,size = client_list.length();i < size;i++){
							final JSONObject client_obj = client_list.getJSONObject(i);
							Store store = new Store();
							store.initFromDetail(client_obj);
							list_store.add(store);
						}
						// The page count comes from the reply; the page index of page is left
						// unchanged.
						page.setPageCount(jobj.getInt("PageCount"));
						// Reply outcomes use the NEARBY message codes, unlike the setup failure
						// above.
						sendMessage(MSG_QUERY_NEARBY_SUCCESS,page);
					}
					catch(JSONException e){
						_Result.setValue("对不起,分析数据错误");
						sendMessage(MSG_QUERY_NEARBY_FAILED,_Result);
					}
				}else{
					sendMessage(MSG_QUERY_NEARBY_FAILED,_Result);
				}
				response.dispatchResponse(_Result);
			}
		});
	}

}

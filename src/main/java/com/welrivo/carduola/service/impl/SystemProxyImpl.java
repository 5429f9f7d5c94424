/*
 * Fetches region-specific data over HTTP: queryMainTiles loads a grid of home-screen tiles into an
 * ImgCard, and queryDataByUrl posts a paging request and appends the returned member cards to a
 * TradeCategory. Both pick the region from the config level and send through the inherited
 * httpService. Each reply is handled in a WebResponse that wraps the caller's response and is
 * parsed by analyseJSONObject. On success the filled model is posted with a success message;
 * otherwise a Result with a failure code and message is posted.
 */
package com.welrivo.carduola.service.impl;

import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.ImgCard;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.ISystemProxy;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统服务
 */
public final class SystemProxyImpl extends BaseProxy implements ISystemProxy,ICarduolaDefine {

	/**
	 * a Result instance
	 */
	final Result mResult = new Result();

	protected SystemProxyImpl(HttpVisitor service) {
		super(service);
	}

	@Override
	public void queryMainTiles(final AppConfig config,final ImgCard imgCard,
			final WebResponse response) {

		if(response==null)
		{
          Debug.LOGE("ERROR: queryMainTiles(). response is null" );
          return;
		}
		StringBuilder  url = new StringBuilder(256);
		url.append("http://www.memberportal.example/webapi/SystemService");
		url.append("/GetMainTilesByRegion/");
		// Level "2" selects the city code and any other level the county code, so level "2" with
		// city code C gives a path ending in /C/2.
		url.append(config.getLevel().equals("2") ? config.getCityCode() : config.getCountyCode());
		url.append("/");
        url.append(config.getLevel());
    httpService.sendHttpGetResponseByteArray(url.toString(), new WebResponse(response){
			
			@Override
			public void dispatchResponse(Object object) {
				// State 3 returns at once with no message and no forwarding, state 1 parses, and
				// any other state posts the failure with the Result as analyseJSONObject filled
				// it.
				Result result = mResult.cloneResult();
				int result_state = analyseJSONObject(result, object, false, response);
				if(result_state==3)
					return;
				if(result_state==1){
					try {
						JSONObject jsonData = result.getJSONObject();
						JSONArray array = jsonData.getJSONArray("Data");
						// Data is an array of rows, each an array of tile objects, and the list is
						// cleared and rebuilt: [[a,b],[c]] gives {0:a,1:b} then {0:c}.
						List<HashMap<Integer,ImgCard.ActionTile>> imgCardList = imgCard.getList();
						imgCardList.clear();
						int rowCount = array.length();
						for(int i=0;i<rowCount;i++){
							JSONArray tileArray = array.getJSONArray(i);
							HashMap<Integer,ImgCard.ActionTile> tileMap = new HashMap<Integer,ImgCard.ActionTile>();
							int colCount = tileArray.length();
							for(int j=0;j<colCount;j++){
								JSONObject jsonobject = tileArray.getJSONObject(j);
								ImgCard.ActionTile tile = new ImgCard.ActionTile();
								tile.initFromMainTiles(jsonobject);
								tileMap.put(j, tile);
							}
							imgCardList.add(i, tileMap);
						}
						sendMessage(MSG_QUERY_MAINTILE_SUCCESS, imgCard);
					} catch (Exception e) {
						result.setCode("-1");
						result.setValue("\u5bf9\u4e0d\u8d77,\u5206\u6790\u6570\u636e\u9519\u8bef");
						sendMessage(MSG_QUERY_MAINTILE_FAILED, result);
					}
				}else{
					sendMessage(MSG_QUERY_MAINTILE_FAILED,result);
				}
				// Runs after either message and passes the raw response object on to the caller.
				response.dispatchResponse(object);
			}
		});
	}

	@Override
	public void queryDataByUrl(final AppConfig config, final TradeCategory category,String dataUrl, final int pageIndex, int pageSize,
			final WebResponse response) {
		if(response==null)
		{
          Debug.LOGE("ERROR: queryDataByUrl() response is null" );
          return;
		}
		// One error Result with code -1 serves both early failures below, and neither of them
		// sends a request.
		final Result error = mResult.cloneResult();
		error.setCode("-1");
		
		// Both values must be at least 1, so page numbering starts at 1.
		if((pageIndex>0)&&(pageSize>0))
		{
		  String data;
		  // The body is JSON text with PageIndex, PageSize, RegionCode and RegionLevel, and the
		  // region follows the same level rule as queryMainTiles.
		  JSONObject jsonData = new JSONObject();
		  try { 
			  jsonData.put("PageIndex", pageIndex);
			  jsonData.put("PageSize", pageSize);
			  jsonData.put("RegionCode",config.getLevel().equals("2") ? config.getCityCode() : config.getCountyCode());
			  jsonData.put("RegionLevel", config.getLevel());
			  data = jsonData.toString();
		  }
		  catch (JSONException e) { 
              error.setValue("\u6570\u636e\u8f6c\u6362\u9519\u8bef");
              response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, error);
              return;			  
          }
		  StringBuilder  url = new StringBuilder(256);
		  url.append("http://www.memberportal.example/webapi/");
		  // dataUrl is appended unchanged, so it must be a path under the web API base.
		  url.append(dataUrl);
		  httpService.sendHttpPostResponseByteArray(url.toString(), data, new WebResponse(response){
			
			@Override
			public void dispatchResponse(Object object) {
				final Result result = mResult.cloneResult();
				int result_state = analyseJSONObject(result, object, false, this);
				
				if(result_state==3)
					return;
				
				if(result_state==1)
				{
					try {
						// Cards are added to the category's list without clearing it first, so
						// successive pages accumulate; the page index and the server's PageCount
						// are stored before that.
						ArrayList<MemberCard> list_card = category.getMemberCardList();						
						category.setPageIndex(pageIndex);
						final JSONObject jsonobject_data = result.getJSONObject();
						category.setPageCount(jsonobject_data.getInt("PageCount"));
						final JSONArray jsonarray_list_card = jsonobject_data.getJSONArray("CardList");
						for (int i = 0, count = jsonarray_list_card.length(); i < count; i++) 
						{
							final JSONObject jsonobject = jsonarray_list_card.getJSONObject(i);							
							MemberCard mc = new MemberCard();
							mc.initFromMallCard(jsonobject);
							list_card.add(mc);							
						}
						category.setHaveStoreList(true);					
						sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS, category);					
					} catch (JSONException e) {
						result.setValue("\u5bf9\u4e0d\u8d77,\u5206\u6790\u6570\u636e\u9519\u8bef");
						sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, result);
					}
				}
				else
				{
					sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, result);
				}
				response.dispatchResponse(result);
			}
		});
	  }
	  else
	  {
           // Reached when pageIndex or pageSize is zero or negative.
           error.setValue("\u5bf9\u4e0d\u8d77,\u521b\u5efa\u53c2\u6570\u9519\u8bef");			
           response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, error);
    	  }
		
   }
}

/*
 * Shows the card-market tab, where three buttons switch one FrameLayout between a rank store list,
 * a sales store list and a trade-category list. The selected button is kept in a static field, so
 * onResume restores it; with none saved it falls back to rank. A popup lists level-3 cities, and
 * picking one updates the saved AppConfig and then re-runs onResume to reload the lists and the
 * location title. When a trade-category query succeeds, a background thread downloads every trade
 * icon and then posts a message that opens NearbyStoresActivity.
 */
package com.welrivo.carduola;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ZoneDBManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.Level3CityListView;
import com.welrivo.carduola.view.StoreListView;
import com.welrivo.carduola.view.TradeCategoryListView;

public final class Tab2Activity extends BaseActivity {
	/**
	 * This is read in a field initializer, during construction and before onCreate; a
	 * MSG_QUERY_TRADE_CATEGORY_SUCCESS message later replaces it.
	 */
	private Trade mTrade = mService.getTradeCategory();
	LayoutInflater mlayoutInflater;
	View mCountyView;
	PopupWindow popWindow;
	AppConfig config;
	Button bntRank;
	Button bntSale;
	Button bntCategory;
	FrameLayout root;
	ProgressBar waitProgress;
	StoreListView rankListView;
	StoreListView saleListView;
	TradeCategoryListView tradeLisView;
	TradeCategory mCategory;
	Level3CityListView view_level3;
	TextView txt_mylocation;
	/**
	 * Static, so the choice outlives this activity instance. 0 matches no button id, which makes
	 * onResume select rank.
	 */
	static int selectBnt = 0;
	ImageView img_cache;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_cardmarket_layout);
		bntRank = (Button) findViewById(R.id.bnt_market_rank);
		bntSale = (Button) findViewById(R.id.bnt_market_sales);
		bntCategory = (Button) findViewById(R.id.bnt_market_category);	
		root = (FrameLayout) findViewById(R.id.market_content_layout);
		waitProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);			
	    // The three lists are inflated with no parent and stay detached; updateButtonById attaches
	    // one of them to root at a time.
	    rankListView = (StoreListView)this.getLayoutInflater().inflate(R.layout.category_store_list_view, null);       
	    saleListView = (StoreListView)this.getLayoutInflater().inflate(R.layout.category_store_list_view, null);       
	    tradeLisView = (TradeCategoryListView) this.getLayoutInflater().inflate(R.layout.trade_category_listview, null);
	    img_cache =  (ImageView) findViewById(R.id.img_cache);
	    txt_mylocation = (TextView) findViewById(R.id.txt_mylocation);
		// initView expects the list views inflated above to be non-null.
		initView();	
	}
	
	@Override
    protected void onResume() {
		super.onResume();		
		config =  AccessDatabase.getAccessDatabase().getAppConfig();
		// Taken as a whole, this passes only when a config exists and its location code is not the
		// empty string.
		if ((config!=null)&&((config==null)||(!config.getLocationCode().equals(""))))
		{		   
			// Re-applies the saved tab, which also calls onReload on that list; with no tab saved,
			// rank is selected.
			if ((selectBnt==R.id.bnt_market_rank)||(selectBnt==R.id.bnt_market_sales)||(selectBnt==R.id.bnt_market_category))
			{
				updateButtonById(selectBnt);
			} else
			buttonOnclick(bntRank);				
			if (rankListView != null) {
				rankListView.onResume();
			}
			if (saleListView != null) {
				saleListView.onResume();
			}
			// Runs last, after the config has been re-read above.
			setCityTitle();			
		}
	}
	
	 private void initView(){
		 
		 rankListView.setDialogProgress(waitProgress);
		 rankListView.setTradeCategory(mService.getRankCategory());
		 saleListView.setDialogProgress(waitProgress);
		 saleListView.setTradeCategory(mService.getFavorableCategory());
		 tradeLisView.setDialogProgress(waitProgress);
		 setPopWindow();
	 }
	 
	 private void setCityTitle(){
	        // Level "2" shows the present city and any other level shows the county, which matches
	        // the handler clearing the county for level "2".
	        if (config != null) 
	            txt_mylocation.setText(config.getLevel().equals("2")? config.getPresentCity(): config.getCounty());
	  }
	
    private void setPopWindow(){
        mlayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	mCountyView = mlayoutInflater.inflate(R.layout.county_list, null);
    	view_level3 = (Level3CityListView)mCountyView.findViewById(R.id.list_level3cities);
    	
    	view_level3.setCountyClickHandler(mHandler);
    	
        // The size uses integer arithmetic: on a 1080x1920 display it is 1080*3/7 = 462 wide and
        // 1920/2 = 960 high.
        popWindow = new PopupWindow(findViewById(R.id.mainLayout),
                Config.getDisplayWidth() * 3 / 7,
                Config.getDisplayHeight() / 2,
                true);
        popWindow.setContentView(mCountyView);
        // Outside-touch dismissal on PopupWindow needs a background drawable on older platform
        // versions, so an empty BitmapDrawable is set.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
    }
	
	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				
				case MSG_ALTER_CITY_SUCCESS:
					// Re-running onResume re-reads the config and reloads the visible list and the
					// title for the new city.
					Tab2Activity.this.onResume();
					break;
					
				case MSG_ALTER_CITY_FAILED:
					showMessageToast(Tab2Activity.this.mContext.getString(R.string.label_location_failed));
					break;
					
				case MSG_CLICK_COUNTY_CITY:
		            {
		                Zone zone = (Zone)msg.obj;
		                // An entry with an empty level changes nothing here and opens
		                // PresentCityActivity instead.
		                if (zone.getLevel().equals("")){
		                    popWindow.dismiss();
		                    HomeActivity.startActivity(PresentCityActivity.class);
		                }else{
		                    config.setLevel(zone.getLevel());
		                    // Level "2" clears the county so that setCityTitle falls back to the
		                    // present city.
		                    if (zone.getLevel().equals("2")){
		                        config.setCounty("");
		                        config.setCountyCode("");
		                    }else{
		                        config.setCounty(zone.getName());
		                        config.setCountyCode(zone.getCode());
		                    }
		                    // The config is saved before onResume, because onResume fetches it
		                    // again through AccessDatabase.
		                    mAsscessDatabase.saveOrUpdataObject(config);
		                    popWindow.dismiss();
		                    ClrarCardList();    
		                    Tab2Activity.this.onResume();
		                }
		            }
		            break;
		            
				case MSG_QUERY_TRADE_CATEGORY_SUCCESS:
					mTrade = (Trade)msg.obj;
					// The icon downloads run on a separate thread so the handler's thread is not
					// blocked.
					myThread mThread = new myThread();
					mThread.start();
					break;
				case MSG_QUERY_TRADE_CATEGORY_FAILED:
				{
					Result result = (Result)msg.obj;
					Toast.makeText(Tab2Activity.this.mContext, result.getValue(), Toast.LENGTH_SHORT).show();
				}
				break;	
					
				case MSG_TRADE_LOADICON_SUCCESS:
					{
						HomeActivity.startActivity(NearbyStoresActivity.class);
					}
					break;
				default:
					// Any message not listed above goes to the base handler.
					super.handleMessage(msg);
					break;
				}
				
			}
		};
	}
	

	public void buttonOnclick(View view){
		// Only the view's id matters. onResume also calls this with bntRank as the default.
		updateButtonById(view.getId());
	}

	private void updateButtonById(int btnId){
		switch (btnId) {
		case R.id.ll_mylocation:
		    // Works as a toggle. The precondition is that config was set by onResume, since its
		    // city code picks the counties to load.
		    if (popWindow.isShowing()){
                popWindow.dismiss();
		    }else{
		        view_level3.reload(ZoneDBManager.getLevel3Cities(config.getCityCode()));
		        popWindow.showAsDropDown(findViewById(R.id.ll_mylocation), 10, 0);
		    }
		    break;
		case R.id.rl_deal_map:
			HomeActivity.startActivity(NearbyStoresActivity.class);
			break;
		case R.id.rl_search_store:
			HomeActivity.startActivity(SearchStoreActivity.class);
			break;
		case R.id.bnt_market_rank:
			bntRank.setBackgroundResource(R.drawable.bnt_hot_pre);
			bntSale.setBackgroundResource(R.drawable.bnt_sales_def);
			bntCategory.setBackgroundResource(R.drawable.bnt_category_def);
			// Clears root first so that only one list is attached to the FrameLayout at a time.
			root.removeAllViews();			
			root.addView(rankListView);
			rankListView.onReload();
			// Records the choice so the next onResume can restore it.
			selectBnt = R.id.bnt_market_rank;
			break;
		case R.id.bnt_market_sales:
			bntRank.setBackgroundResource(R.drawable.bnt_hot_def);
			bntSale.setBackgroundResource(R.drawable.bnt_sales_pre);
			bntCategory.setBackgroundResource(R.drawable.bnt_category_def);
			root.removeAllViews();
			root.addView(saleListView);
			saleListView.onReload();
			saleListView.requestFocus();
			selectBnt = R.id.bnt_market_sales;
			break;
		case R.id.bnt_market_category:
			bntRank.setBackgroundResource(R.drawable.bnt_hot_def);
			bntSale.setBackgroundResource(R.drawable.bnt_sales_def);
			bntCategory.setBackgroundResource(R.drawable.bnt_category_pre);
			root.removeAllViews();
			root.addView(tradeLisView);
			tradeLisView.onReload();
			tradeLisView.requestFocus();
			selectBnt = R.id.bnt_market_category;
			break;
		default:
			break;
		}
	}
	
	  /**
	   * Runs off the UI thread and downloads every trade icon into img_cache. Only after the whole
	   * loop finishes does it post MSG_TRADE_LOADICON_SUCCESS, which opens NearbyStoresActivity.
	   * Any exception ends the loop and nothing is posted.
	   */
	  class myThread extends Thread {
		  public void run(){
			  try {	
				
			 // The count is read once, and each item is fetched by index on every pass.
			 int Count = mTrade.getAllTradeList().size();	         	
			   IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();
		    
				for (int j=0;j<Count;j++){ 	    
		        	TradeCategory tradeCategory = mTrade.getAllTradeList().get(j);
					String hdUrl = tradeCategory.getTradeIconUrl();
					// Every icon is requested into the same img_cache view, with tradeimage as the
					// placeholder.
					downloader.downloadBitmap(hdUrl, hdUrl, img_cache, R.drawable.tradeimage,false);	
					
		        }	     
				// Posted only after every download call has returned. An exception skips this
				// line.
				mHandler.obtainMessage(ICarduolaDefine.MSG_TRADE_LOADICON_SUCCESS).sendToTarget();	
				
			  }catch(Exception e){			    
			  }
		   }
	    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and does not call super.onKeyDown.
		return false;
	}

}

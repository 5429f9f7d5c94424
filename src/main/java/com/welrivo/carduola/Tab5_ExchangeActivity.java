/*
 * Lists stores where integral can be exchanged, filtered by zone, trade category and exchange
 * type. Three popup pickers report choices to mHandler, which updates the matching filter field
 * and calls getIntegralCardList to reload the list. onResume rebuilds the zone from the saved
 * AppConfig and queries the member's integral. That reply stores integralValue and reloads the
 * list, so the list is first filled only after that reply arrives. The popups must exist before
 * buttonOnclick runs, which onCreate ensures by calling setPopWindow.
 */
package com.welrivo.carduola;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ZoneDBManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.IsExchangeListView;
import com.welrivo.carduola.view.Level3CityListView;
import com.welrivo.carduola.view.MapTradeClassListView;
import com.welrivo.carduola.view.StoreListView;

/**
 * 积分兑换页面
 * 
 */
public class Tab5_ExchangeActivity extends BaseActivity {
	/**
	 * Taken from the shared CarduolaService and used only to load trade category icons into
	 * img_tradeicon.
	 */
	final IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();
	ImageView img_tradeicon;
	
	TextView zone_name;//地区名称	
	TextView trade_name;//行业标题		
	TextView isexchange_name;//能/不能兑换标题		
	TextView txt_integral;//用户积分
	
	
	LayoutInflater zone_layoutInflater;//地区弹出框
	LayoutInflater trade_layoutInflater;//行业弹出框
	LayoutInflater isexchange_layoutInflater;//是否可兑换弹出框
	
	View mZoneView;//地区弹出框
	View mTradeView;//行业弹出框
	View mIsExchangeView;//是否可兑换弹出框
	
	PopupWindow zone_popWindow;//地区弹出框
	PopupWindow trade_popWindow;//行业弹出框
	PopupWindow isExchange_popWindow;//积分弹出框
	
	StoreListView listView;// 卡列表
	
	/**
	 * Current zone filter: null until the first onResume fills it from AppConfig, then replaced by
	 * any Zone picked in the county popup.
	 */
	Zone zone = null;
	
	Level3CityListView view_level3;
	MapTradeClassListView tradeClassListView;
	IsExchangeListView isExchangeListView;
	
	ProgressBar waitProgress;
	
	/**
	 * Filters sent to the list: an empty GUID and type 0 stay in place until the user picks a
	 * trade or exchange type, and integralValue comes from the integral reply.
	 */
	String tradeGuid = "";//所选择的行业GUID
	
	int integralType = 0;//所选择的积分类型
	
	double integralValue = 0;
	
	AppConfig config;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab5_exchange_cardlist);

		// 初始化控件
		initView();
		// 初始化弹出框
		setPopWindow();
		
	}

	// 初始化控件
	private void initView() {
		img_tradeicon = (ImageView) findViewById(R.id.img_tradeicon);
		zone_name = (TextView) findViewById(R.id.txt_zone_name);
		trade_name = (TextView) findViewById(R.id.txt_trade_name);
		isexchange_name= (TextView) findViewById(R.id.txt_isexchange_name);
		txt_integral = (TextView) findViewById(R.id.txt_integral);
		
		waitProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);
		listView = (StoreListView) findViewById(R.id.integral_cardlist);		
		listView.setDialogProgress(waitProgress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		config =  AccessDatabase.getAccessDatabase().getAppConfig();
		
		// The Zone object is kept across resumes, but its code and level are overwritten from
		// AppConfig each time, so a county picked earlier returns to the saved setting when the
		// page resumes.
		if(zone==null){	zone = new Zone();	}
		
		// Level "2" uses the city code and the present city name; any other level uses the county
		// code and the county name.
		zone.setCode(config.getLevel().equals("2")?config.getCityCode():config.getCountyCode());
		zone.setLevel(config.getLevel());
		zone_name.setText(config.getLevel().equals("2")?config.getPresentCity():config.getCounty());
		
		// Integral is queried again on every resume. Its MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS reply reloads the list with the
		// new value.
		mService.queeyIntegralExchange(config.getCityCode(),mService.getLoginMember(), new WebResponse(mHandler));
	}
	
	
	
	/**
	 * Builds the three picker popups once, all anchored to ll_integral_exchange and sized 3/7 of
	 * display width by half its height; with integer division a 1080×1920 display gives 462×960.
	 * The trade and exchange-type lists load once here, while the zone list is filled each time
	 * its popup opens.
	 */
	private void setPopWindow(){
		//地区弹出框
				zone_layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				mZoneView = zone_layoutInflater.inflate(R.layout.county_list, null);
				view_level3 = (Level3CityListView) mZoneView.findViewById(R.id.list_level3cities);
				view_level3.setCountyClickHandler(mHandler);
				view_level3.setLayoutParams(new LinearLayout.LayoutParams((Config.getDisplayWidth()*3/7),(Config.getDisplayHeight()/2)));
				//设置PopupWindow的宽度和长度.这里需要对宽高进行处理，否则会把全屏占满
				zone_popWindow = new PopupWindow(findViewById(R.id.ll_integral_exchange), (Config.getDisplayWidth()*3/7), (Config.getDisplayHeight()/2), true);
				zone_popWindow.setContentView(mZoneView);
				setPopupWindowSetting(zone_popWindow);
		      
				
				//行业弹出框
				trade_layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				mTradeView = trade_layoutInflater.inflate(R.layout.trade_all_layout, null);
				tradeClassListView = (MapTradeClassListView) mTradeView.findViewById(R.id.list_trade);
				tradeClassListView.setTradeHandler(mHandler);
				tradeClassListView.onReload();
				trade_popWindow = new PopupWindow(findViewById(R.id.ll_integral_exchange), (Config.getDisplayWidth()*3/7), (Config.getDisplayHeight()/2), true);
				trade_popWindow.setContentView(mTradeView);
				setPopupWindowSetting(trade_popWindow);
				
				//是否可兑换弹出框
				isexchange_layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);	
				mIsExchangeView = isexchange_layoutInflater.inflate(R.layout.isexchange_list, null);
				isExchangeListView = (IsExchangeListView)mIsExchangeView.findViewById(R.id.list_isexchange);
				isExchangeListView.setIsExchangeHandler(mHandler);	
				isExchangeListView.onReload();
				isExchange_popWindow = new PopupWindow(findViewById(R.id.ll_integral_exchange), (Config.getDisplayWidth()*3/7), (Config.getDisplayHeight()/2), true);
				isExchange_popWindow.setContentView(mIsExchangeView);
				setPopupWindowSetting(isExchange_popWindow);
				
	}
	
	private void setPopupWindowSetting(PopupWindow popWindow){
		// 设置背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		popWindow.setFocusable(true);
              
	}

	// 处理函数
	public void buttonOnclick(View v) {
		// Each picker button toggles its popup: a tap while it is showing dismisses it, otherwise
		// the popup drops below the button. The trade and exchange-type popups are shifted 20 px
		// left.
		switch (v.getId()) {
		case R.id.bnt_back:
			finish();
			break;
		case R.id.ll_zone:
			if (zone_popWindow.isShowing()) {
				zone_popWindow.dismiss();
				break;
			}
			// Refilled on every opening from ZoneDBManager with the level-3 cities of the saved
			// city code, so a city change made elsewhere shows here.
			view_level3.reload(ZoneDBManager.getLevel3Cities(config.getCityCode()));			
			zone_popWindow.showAsDropDown(findViewById(R.id.ll_zone), 0, 0);
			break;
		case R.id.ll_trade:
			if (trade_popWindow.isShowing()) {
				trade_popWindow.dismiss();
				break;
			}
			trade_popWindow.showAsDropDown(findViewById(R.id.ll_trade), -20, 0);
			break;
		case R.id.ll_isexchange:
			if (isExchange_popWindow.isShowing()) {
				isExchange_popWindow.dismiss();
				break;
			}
			isExchange_popWindow.showAsDropDown(findViewById(R.id.ll_isexchange), -20, 0);
			break;
		}

	}
	 
	/**
	 * Sends every current filter to the list, clears it and reloads it. Each filter change and the
	 * integral reply come through here. Nothing happens while zone is still null.
	 */
	private void getIntegralCardList(){
		if(zone!=null){
			listView.setTradeCategory(mService.getExchangeCategory());	
			listView.setIntegralParams(zone.getCode(), zone.getLevel(), tradeGuid,integralType,integralValue);
			listView.onClear();
			listView.onReload();	
		}
		
	}
	
	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			@Override
			public void dispatchMessage(Message msg) {
				String[] val;
				switch (msg.what) {
				case MSG_MEMBER_QUERY_INTEGRAL_FAILED:// 查询积分信息失败
					showMessageDialog("获取积分信息失败");
					break; 
				case MSG_CLICK_COUNTY_CITY: // 所选择的县级市信息
					zone = (Zone) msg.obj;
					// A zone with an empty level closes the picker and opens the city selection
					// page without reloading the list.
					if(zone.getLevel().equals("")){
						zone_popWindow.dismiss();
						HomeActivity.startActivity(PresentCityActivity.class);
						break;
					}
					// For level "2" the code becomes the saved city code and the shown name
					// becomes the present city; other levels keep the picked zone's own code and
					// name.
					if(zone.getLevel().equals("2")){zone.setCode(config.getCityCode());}
					zone_name.setText(zone.getLevel().equals("2")?config.getPresentCity():zone.getName());
					zone_popWindow.dismiss();
					
					getIntegralCardList();
					
					break;
				case MSG_TRADE_CLICK_SUCCESS: // 所选择的行业信息
					TradeCategory trade = (TradeCategory) msg.obj;
					trade_name.setText(trade.getTradeName());
					String url = trade.getTradeIconUrl();
					// An empty icon URL shows the local all-trade icon; otherwise the URL is
					// passed to the downloader as both its first and second argument, with
					// img_tradeicon as the target.
					if (!url.equals("")) {
						downloader.downloadBitmap(url, url, img_tradeicon,R.drawable.ic_apply_success,false);
					} else {
						img_tradeicon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_all_trade));
					}
					trade_popWindow.dismiss();
					
					tradeGuid = trade.getTradeGuid();
					
					getIntegralCardList();
					
					break;
			
				case MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS:// 获取积分成功
					
					// Takes the exchangeable integral from the login member, shows it and feeds it
					// into the list filter before reloading.
					integralValue = mService.getLoginMember().getIntegral_Exchange();
					txt_integral.setText("积分:"+integralValue);
					
					getIntegralCardList();
					
					break;
					
				case MSG_CLICK_ISEXCHANGE:// 所选择的是否可兑换信息
					// The message text is split at '-': the first part becomes the shown label and
					// the second part is parsed as integralType, so "X-1" gives label X and type
					// 1.
					val = msg.obj.toString().split("-");
					isexchange_name.setText(val[0]);
					
					integralType = Integer.parseInt(val[1]);
					
					isExchange_popWindow.dismiss();
					getIntegralCardList();
					break;					
				default:
					break;
				}
			}
		};
	}
}

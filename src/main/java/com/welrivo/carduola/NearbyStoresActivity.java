/*
 * Shows on a map the stores within the visible area, filtered by an optional trade category. The
 * map calls activate through LocationSource, and the first location fix stops updates, records the
 * visible region and queries stores with an empty category. On success the map is cleared, a
 * background thread downloads one icon per store, and the handler then adds one marker per store.
 * Picking a category in the popup re-queries the same region with that category's guid. Tapping an
 * info window finds the matching store, fetches its details and opens StoreDetailActivity.
 */
package com.welrivo.carduola;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.ConnectionManager;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.model.PageData;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.MapMarkerDetailAdapter;
import com.welrivo.carduola.view.MapTradeClassListView;

import java.util.ArrayList;

public class NearbyStoresActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, LocationSource, AMapLocationListener,
		AMap.OnInfoWindowClickListener,AMap.OnMapLoadedListener,AMap.OnMapClickListener
{

	/**
	 * Static, and replaced by the value from Config before the camera moves in setUpMap.
	 */
	static int       ZOOM_LEVEL = 14;

	private CarduolaService         mService       = CarduolaService.getCarduolaService();

	private ProgressDialog          mDialogProgress;

	protected CarduolaHandler       mHandler;

	private LocationSource.OnLocationChangedListener mListener;                      // 位置源
	private LocationManagerProxy    mAMapLocationManager;                           // 位置管理者提供类

	private AMap                    amap;                                           // 地图对象
	MapMarkerDetailAdapter          markerDetailAdapter;
	
	// 地图商家展示对象区域

	public PageData	 dataSoure		  = new PageData();
	
	/**
	 * Starts as a placeholder so it is not null before the first marker click; onMarkerClick
	 * replaces it.
	 */
	private Marker                  _marker        = new Marker(null);
	
	/**
	 * Entry i holds the icon for store i of markerlist.
	 */
	Bitmap[]						marker_bitmap    = null;

    ArrayList<Object>				markerlist  =  null;

	//页头浮出层 
	MapTradeClassListView tradeClassListView;

	private VisibleRegion visibleRegion;
	LinearLayout root;
	LayoutInflater mlayoutInflater;
	View mTradeView;
	PopupWindow popWindow;
	
    myThread                         Mythread = null;

	// 实例化
	@Override
	protected void onCreate(Bundle icicle)
	{

		super.onCreate(icicle);
		setContentView(R.layout.map_nearby_stores);

		mHandler = getMessageHandler();
		// The start message is only queued here. Clearing mDialogProgress on the next line still
		// works because the handler runs later on this thread and creates the dialog then.
		mHandler.obtainMessage(WebResponse.MSG_REQUEST_START).sendToTarget();
		mDialogProgress = null;
		
		setPopWindow();
		init();
	}



	// The support library's <fragment> tag is handled by this form only; the platform's
	// four-argument form would hand the map fragment to the platform fragment manager.
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init()
	{

		try{
			if (amap == null)
			{
				
				amap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map_view)).getMap();
				// The map is configured only when AMapUtil.checkReady accepts it.
				if (AMapUtil.checkReady(this, amap))
				{
					setUpMap();
				}
			}
	    }catch(Exception e){
	    	
	    }

	}

	/**
	 * 显示自定义infowindow窗口
	 */
	private void setUpMap()
	{

		try {
			
			AMapLocation loc = AMapUtil.getUserLocation();
			LatLng point = null;
			// The camera is centered at once only from a valid last known location; otherwise it
			// stays put until markers or a fix arrive.
			if(loc != null && AMapUtil.LatLngValid(loc.getLongitude(),loc.getLatitude())){
				point = new LatLng(loc.getLatitude(),loc.getLongitude());
			}
			if(point != null){
				ZOOM_LEVEL = Config.getZoomLevel();
				amap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM_LEVEL));
			}

			amap.getUiSettings().setZoomControlsEnabled(true); // 显示缩放按钮
			amap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Registering this class as location source and enabling the location layer makes the
			// map call activate, which starts the fix that triggers the first query.
			amap.setLocationSource(this); // 设置定位监听
			amap.setMyLocationEnabled(true); // 是否可触发定位并显示定位层

			markerDetailAdapter = new MapMarkerDetailAdapter(this);
			amap.setInfoWindowAdapter(markerDetailAdapter);
			amap.setOnMarkerClickListener(this);
			amap.setOnInfoWindowClickListener(this);
			amap.setOnMapClickListener(this);
	
		} catch (Exception e) {
	
		}

		

	}

	// 初始化交易大类显示框
	@SuppressWarnings("deprecation")
	private void setPopWindow(){
		
		mlayoutInflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTradeView = mlayoutInflater.inflate(R.layout.trade_all_layout, null);
		tradeClassListView = (MapTradeClassListView) mTradeView.findViewById(R.id.list_trade);
		// The list view gets its own handler instance. Its trade selection reaches the MSG_TRADE_CLICK_SUCCESS
		// case there.
		tradeClassListView.setTradeHandler(this.getMessageHandler());
		tradeClassListView.onReload();
		
		// Width is three sevenths and height half of the display. For example, on 1080 by 1920
		// that is 3*1080/7 = 462 by 960. Multiplying before dividing keeps the integer result
		// close.
		popWindow = new PopupWindow(findViewById(R.id.ll_showtrade_layout),3*Config.getDisplayWidth()/7, Config.getDisplayHeight()/2,true);
		popWindow.setContentView(mTradeView);
		// A PopupWindow needs a background for outside touches to dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true); 
		popWindow.setFocusable(true);
		
	}
	
	public void buttonOnclick(View view){
		
		switch (view.getId())
		{
		
			case R.id.bnt_show_tradeclasslist:
			  
				// The same button both opens and closes the category list.
				if(popWindow.isShowing()){
					popWindow.dismiss();
				}
				else{
					popWindow.showAsDropDown(findViewById(R.id.bnt_show_tradeclasslist));
				}
			  
				break;
			default:
				break;
			
		}
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		_marker = marker;
		// Returning false leaves the map's default marker handling, such as opening the info
		// window, in place.
		return false;
	}

	// 实现高德定位的回调接口
	@Override
	public void onLocationChanged(Location location)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// deactivate clears mListener, so only the first fix after each activate queries stores;
		// later fixes are ignored.
		if (mListener != null)
		{
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			visibleRegion = amap.getProjection().getVisibleRegion();
			deactivate();
			this.getClientByLocation("");
		}
	}
	
	
	//从网络获取位置信息
     private void getClientByLocation(String tradeGuid){
		// Results are written into dataSoure. The success case reads them from there. Before the
		// first fix the map's visible region now is queried.
		if (visibleRegion == null)
			visibleRegion = amap.getProjection().getVisibleRegion();
		// The far-left and near-right corners bound the area sent to the query.
		mService.queryClientByLocation(tradeGuid, visibleRegion.farLeft, visibleRegion.nearRight,dataSoure, new WebResponse(mHandler));
		
	}
	
   protected CarduolaHandler getMessageHandler()
	{
		return new CarduolaHandler(this)
		{

			@Override
			public void dispatchMessage(Message msg)
			{
				switch (msg.what)
				{

					// 任务开始
					case WebResponse.MSG_REQUEST_START:
						// The dialog is created once and reused. The last false makes it
						// impossible for the user to cancel.
						if (mDialogProgress == null)
						{
							mDialogProgress = ProgressDialog.show(
							NearbyStoresActivity.this, "", NearbyStoresActivity.this.getString(R.string.label_wait_for_connect), false, false);
						}
						if (!mDialogProgress.isShowing())
						{
							mDialogProgress.show();
						}
						break;
					// 任务完成
					case WebResponse.MSG_REQUEST_END:
						if (mDialogProgress != null && mDialogProgress.isShowing())
						{
							mDialogProgress.dismiss();
						}
						break;
					// 按位置查询商家成功
					case MSG_QUERY_NEARBY_SUCCESS:
						
						// Old markers are removed before the new result is drawn.
						NearbyStoresActivity.this.onClearMap(null);
						// markerlist refers to the result list; the icon thread copies it when
						// constructed.
						markerlist = dataSoure.getDataList();
						NearbyStoresActivity.this.drawMarkers();
						
						break;

					// 按位置查询商家失败
					case MSG_QUERY_NEARBY_FAILED:
						// Failure messages carry a Result whose value is shown to the user.
						Result rs = (Result) msg.obj;
						Toast.makeText(NearbyStoresActivity.this, rs.getValue(), Toast.LENGTH_SHORT).show();
						break;

					// 商家详情查询成功
					case MSG_QUERY_STORE_INFO_SUCCESS:
						Store store = (Store) msg.obj;
						// The store is handed to the service before StoreDetailActivity starts.
						mService.setCurrentStore(store);
						startActivity(new Intent(NearbyStoresActivity.this, StoreDetailActivity.class));
						break;
					// 商家详情查询失败
					case MSG_QUERY_STORE_INFO_FAILED:
						Result rs3 = (Result) msg.obj;
						Toast.makeText(NearbyStoresActivity.this, rs3.getValue(), Toast.LENGTH_SHORT).show();
						break;
					// 商家图标加载完成
					case MSG_TRADE_LOADICON_SUCCESS:
						// Runs on the handler after myThread filled marker_bitmap. Index i of both
						// refers to the same store. A thread of an earlier query is not drawn.
						if (msg.obj != Mythread)
							break;
						// marker_bitmap and Mythread are replaced together in drawMarkers, so
						// after the identity check marker_bitmap is this thread's array and
						// matches markerlist.
						int s = markerlist.size();
						for(int i=0;i<s;i++){
		                  
		                   Store m = (Store)markerlist.get(i);
						   Bitmap bt =marker_bitmap[i];
						   LatLng llmq = new LatLng(m.getLatitudeH(),m.getLongitudeH());
						   amap.addMarker(new MarkerOptions().position(llmq).title(m.getName()).snippet(m.getAddress()).icon(BitmapDescriptorFactory.fromBitmap(bt)));
						}
 					    
						break;
						
					// 选中交易大类
					case MSG_TRADE_CLICK_SUCCESS:
						
						// The same visible region is queried again, now filtered by the chosen
						// category's guid.
						TradeCategory trade = (TradeCategory)msg.obj;
						getClientByLocation(trade.getTradeGuid());
						popWindow.dismiss();
						
						break;

					default:
						break;
				}
			}
		};
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Asks the lbs provider for updates at most every 5000 ms and 10 m.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
		

	}
	
	/**
	 * 停止
	 * 高德
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// The manager is destroyed and nulled, so activate gets a fresh instance through
			// getInstance.
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 清除地图上的商家Marker
	 * 
	 * @param view
	 */
	public void onClearMap(View view)
	{
		if (AMapUtil.checkReady(this, amap))
		{
			// Removes everything drawn on the map, not only the store markers.
			amap.clear();
		}
	}

	private void drawMarkers(){

     int l = markerlist.size();
     // Each query gets a new array; the new thread captures it in its constructor.
     marker_bitmap = new Bitmap[l];
     Mythread = new myThread();
     Mythread.start();
  
  }
   
  // 后台加载商家图标
  class myThread extends Thread{
  	// The list and icons of its own query, so a later query's thread shares neither.
  	final ArrayList<Object> list = new ArrayList<Object>(markerlist);
  	final Bitmap[] icons = marker_bitmap;
  	
  	@Override
    public void run()    {
  			try {

  				int l = list.size();
  			    IDownloader down = CarduolaService.getCarduolaService().getDownloader();
  				for(int i=0;i<l;i++){
  					Store m = (Store)list.get(i); 
  					// Icons are downloaded one by one in list order, off the main thread.
  					Bitmap bt = down.getMyBitmap(m.getTradeImgUrl());
  					icons[i] =bt;
  				}
  				// The thread passes itself as obj for the identity check. If any download throws,
  				// no message is sent and no markers are drawn for that query.
  				mHandler.obtainMessage(ICarduolaDefine.MSG_TRADE_LOADICON_SUCCESS, this).sendToTarget();
  				
  			} catch (Exception e) {}
  	}
    
  }
   
  
  //Marker点击事件
    @Override
	public void onInfoWindowClick(Marker marker) {
		
    	// The marker keeps only a title and a snippet, so the store is found by matching name and
    	// address; the first match wins.
    	ArrayList<Object> list_store = dataSoure.getDataList();
    	String title = marker.getTitle();
    	String snippet = marker.getSnippet();
    	for(int l=0;l<list_store.size();l++){
    		Store sr = (Store)list_store.get(l);
    		if(sr.getName().equals(title) &&  snippet.equals(sr.getAddress())){
                mService.queryStoreDetail(sr, new WebResponse(mHandler));
                // Hides the info window of the marker clicked last, which is the one tapped.
                _marker.hideInfoWindow();
    			break;
    		}
    	}
	}

    @Override
	public void onMapLoaded() {

		
	}


	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops location updates the same way deactivate does, so no fix arrives after
        // destruction.
        mListener = null;
        if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
			mAMapLocationManager = null;
		}
        
        ConnectionManager.interrupted();
        System.gc();
    }

    @Override
	public void onMapClick(LatLng latLng) {
		
		// Tapping the map closes the info window of the marker clicked last.
		if(_marker.isInfoWindowShown()){
			_marker.hideInfoWindow();
		}
		
	}
}

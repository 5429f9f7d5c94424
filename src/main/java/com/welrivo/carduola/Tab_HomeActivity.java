/*
 * Home tab screen that loads the action tiles for the chosen city or county and lays them out as
 * rows of image cards. Each onResume reads AppConfig, may offer to switch to the GPS city, binds
 * views and sends a tile query. Replies arrive on the message handler, and success rebuilds the
 * rows through createLayout and AddView. A popup list of level-3 zones lets the user change
 * county, which saves AppConfig and reruns onResume; the switch dialog and the city broadcast also
 * rerun it. The touch listener and dispatchTouchEvent share the img_shade field to show and hide a
 * press shade on a tile.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ZoneDBManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.ImgCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.Level3CityListView;
import com.welrivo.carduola.view.RefreshableView;

import java.io.Serializable;
import java.util.HashMap;

public class Tab_HomeActivity extends BaseActivity implements RefreshableView.RefreshListener{
	private RefreshableView mRefreshableView;
	LinearLayout mainLayout;
    TextView txt_mylocation;
	LayoutInflater mlayoutInflater;
	LayoutInflater inflater;
	AppConfig config;
	PopupWindow popWindow;
	View mCountyView;
	Level3CityListView view_level3;

	ImgCard imgCard;
	ProgressBar wait_bar;
	
	MyReceiver myReceiver;
	
	/**
	 * Row height in pixels for the tile row being built: createLayout sets it from the first tile
	 * of a row, AddView sizes every tile of that row with it, and it goes back to 0 before the
	 * next row.
	 */
	int height=0;
	final IDownloader downloader = CarduolaService.getCarduolaService()
			.getDownloader();
	/**
	 * Press shade of the tile being touched, set by ImgPieceTouch and hidden and cleared by
	 * dispatchTouchEvent on the next finger lift.
	 */
	ImageView img_shade=null;
	
	private boolean isRefresh = false;// 用于判断是否获取了下拉刷新数据(用于显示和隐藏下拉刷新视图)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_home);
				
		// The receiver listens for the city broadcast for the whole life of the activity and is
		// unregistered in onDestroy.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welrivo.carduola.msg.city");
		registerReceiver(myReceiver, filter);				
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views and config are rebound and tiles requeried on every resume, so other code here
		// calls onResume to refresh the screen after changing the location.
		initView();
		querymainTiles();		
	}

	private void initView() {
		
		// With no stored config, or with an empty location code, the method returns before any
		// view is looked up, so the label, layout and refresh listener are not bound on that pass.
		config = AccessDatabase.getAccessDatabase().getAppConfig();
		if(config == null)
			return;
		else if(!config.getLocationCode().equals(""))
    	{
    		// The switch prompt needs all four: the global insideAlert flag at 1, the per-user
    		// alertDifferent flag at 1, a non-empty GPS city, and a GPS city that differs from the
    		// present city.
    		if(Config.insideAlert==1)
    		{
	    		if(config.getAlertDifferent()==1)
	    		{
	    			String city = config.getLocationCity();
	    			if(!config.getPresentCity().equals(city) && !city.equals(""))
	    			{
	    				String msg = "GPS定位您在"+city+",是否切换至"+ city+"？";
	    				showLocation(msg);
	    			}
	    		}
    		}
		}
		else
		{
			return;
		}
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		txt_mylocation = (TextView) findViewById(R.id.txt_mylocation);
		wait_bar=(ProgressBar)findViewById(R.id.wait_progress_bar);
		inflater = LayoutInflater.from(this);
		
		setPopWindow();
		
		// Level "2" means a whole city is selected, so the label shows the city; any other level
		// shows the county name.
		txt_mylocation.setText(config.getLevel().equals("2")?config.getPresentCity():config.getCounty());
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
	}
	
	private void showLocation(String msg)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title)
				.setIcon(R.drawable.ic_launcher_small)
				.setMessage(msg)
				.setPositiveButton(R.string.bnt_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepting makes the GPS city the present city at city level,
								// saves it, and reruns onResume to rebind the label and reload the
								// tiles.
								config.setPresentCity(config
										.getLocationCity());
								config.setCityCode(config
										.getLocationCode());
								config.setLevel("2");
								mAsscessDatabase
										.saveOrUpdataObject(config);
								// 重新刷新
								onResume();
							}
						})
				.setNegativeButton(R.string.bnt_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
									//保持城市与GPS定位不同,不再提示
									config.setAlertDifferent(0);
									mAsscessDatabase.saveOrUpdataObject(config);
							}
						}).create().show();
	}
	/**
	 * 查询行动贴列表
	 */
	private void querymainTiles(){
		// A fresh ImgCard is made for each query and handed to the service; createLayout reads its
		// list once the success message arrives.
		imgCard = new ImgCard();
		mService.queryMainTiles(config, imgCard, new WebResponse(mHandler));		
	}	
	
	private void setPopWindow(){
		mlayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCountyView = mlayoutInflater.inflate(R.layout.county_list, null);		
		view_level3 = (Level3CityListView)mCountyView.findViewById(R.id.list_level3cities);
		// The list gets mHandler, whose MSG_CLICK_COUNTY_CITY case reads a Zone from the message.
		view_level3.setCountyClickHandler(mHandler);			
		/*LayoutParams 布局大小参数 */
		view_level3.setLayoutParams(new LinearLayout.LayoutParams(Config.getDisplayWidth()*3/7, Config.getDisplayHeight()/2));
		/* 创建 PopupWindow对象 */
		popWindow = new PopupWindow(findViewById(R.id.ll_mainLayout),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
		// The list inside is sized to 3/7 of the display width and half its height, so a 1080 px
		// wide display gives 3240/7 = 462 px after integer division; the popup itself fills its
		// parent.
		popWindow.setContentView(mCountyView);
		/* 点击空白处时,隐藏掉pop窗口 */
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popWindow.setFocusable(true);
		// When no img_shade view is found under the county view, ImgPieceTouch closes the popup on
		// touch.
		mCountyView.setOnTouchListener(new ImgPieceTouch());
	}
	
	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:// 开始加载
					if(wait_bar!=null)
						wait_bar.setVisibility(View.VISIBLE);
					break;
				case WebResponse.MSG_REQUEST_END:// 加载结束
					if(wait_bar!=null)
						wait_bar.setVisibility(View.INVISIBLE);
				case MSG_QUERY_MAINTILE_SUCCESS:// 行动贴查询完成
						if(isRefresh){// 判断是否有下拉刷新操作
							mRefreshableView.finishRefresh();// 通知移除下拉刷新视图
							isRefresh = false;// 重置
						}
						createLayout();
					break;
				case MSG_CLICK_COUNTY_CITY:// 切换区县
	    			// A Zone with an empty level opens the city picker instead of changing the
	    			// county.
	    			Zone zone=(Zone)msg.obj;
	    			if(zone.getLevel().equals(""))
	    			{
	    				popWindow.dismiss();
	    				HomeActivity.startActivity(PresentCityActivity.class);
	    			}
	    			else
	    			{
	    				// For level "2" the zone takes the stored city code and the county fields
	    				// are cleared so the whole city is used; any other level stores the zone's
	    				// name and code as the county.
	    				if(zone.getLevel().equals("2"))
	    					zone.setCode(config.getCityCode());
	    				config.setLevel(zone.getLevel());
	    				if(zone.getLevel().equals("2"))
		    			{
		    				config.setCounty("");
		    				config.setCountyCode("");
		    			}
	    				else
	    				{
		    				config.setCounty(zone.getName());
		    				config.setCountyCode(zone.getCode());
	    				}
	    				// The config is saved before onResume because initView reloads it from the
	    				// database.
	    				mAsscessDatabase.saveOrUpdataObject(config);
	    				
	    				txt_mylocation.setText(zone.getLevel().equals("2")?config.getPresentCity():zone.getName());
	    				ClrarCardList();
	    				popWindow.dismiss();
	    				onResume();
	    			}
	    			break;	    			
				case MSG_QUERY_MAINTILE_FAILED:// 错误消息
					// The failure message carries a Result whose value text is shown as a toast.
					Result result = (Result) msg.obj;
					Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
					break;
				default:
					// Messages not handled here go to the base handler.
					super.handleMessage(msg);
				}
			}
		};
	}	
	
	private void createLayout() {
		// Old rows are removed first, so a refresh replaces the tiles instead of adding to them.
		mainLayout.removeAllViews();
		LinearLayout.LayoutParams params;
		int size = imgCard.getList().size();
		for (int i = 0; i < size; i++) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// 每一行的图片由横向布局显示
			LinearLayout llayout = new LinearLayout(this);
			// Each row map is read with keys 0 to size-1 in order, so those keys set the
			// left-to-right order of the tiles.
			HashMap<Integer, ImgCard.ActionTile> tiles = imgCard.getList().get(i);
			for(int t = 0; t < tiles.size(); t++){
				ImgCard.ActionTile tile = tiles.get(t);				
				int theWidth = Config.getRatioWidth(tile.getCardRatio());
				// The row height comes from the first tile's aspect ratio scaled to its width: a
				// 300 by 200 card shown 450 wide gives 200*450/300 = 300 px, and the other tiles
				// in the row use the same height.
				if(height == 0){
					height = tile.getCardHeight()*theWidth/tile.getCardWidth();
				}							
				AddView(tile, llayout, theWidth);
			}
			// Reset so the next row takes its height from its own first tile.
			height=0;
			mainLayout.addView(llayout, params);	
		}		
	}
	
	private void AddView(ImgCard.ActionTile tile , LinearLayout llayout, int theWidth){
		View convertView = inflater.inflate(R.layout.tab_home_imagebutton, null);
		RelativeLayout rl_clickshade=(RelativeLayout)convertView.findViewById(R.id.rl_clickshade);
		rl_clickshade.setLayoutParams(new LinearLayout.LayoutParams(theWidth,
				height));
		ImageView imgView = (ImageView) convertView.findViewById(R.id.img_pice);
		String imgUrl = tile.getCardImgUrl();
		// Logged-out users see the tile's unlogin image when it has one; otherwise the normal card
		// image is used.
		if(!mService.isLogin() && !tile.getUnLoginImgUrl().equals("")){
			imgUrl = tile.getUnLoginImgUrl();
		}
		downloader.downloadBitmap(imgUrl, imgUrl, imgView,
				R.drawable.ic_default_card, false);

		rl_clickshade.setOnClickListener(new ImgPieceClick());
		rl_clickshade.setOnTouchListener(new ImgPieceTouch());
		rl_clickshade.setLongClickable(true);
		// The tile is stored as the image's tag, and ImgPieceClick reads it back through the
		// img_pice child of the clicked view.
		imgView.setTag(tile);
		llayout.addView(rl_clickshade);
	}
  
    public void buttonOnclick(View view) {
		switch (view.getId()) {
		case R.id.ll_mylocation:
			// The location bar toggles the county popup. On open, the list reloads the level-3
			// zones for the current city code, and the popup content is padded down by the bar's
			// height so the list starts below the bar.
			if(popWindow.isShowing()){
				popWindow.dismiss();
			}else{
				view_level3.reload(ZoneDBManager.getLevel3Cities(config.getCityCode()));	
								
				RelativeLayout ll_location = (RelativeLayout)findViewById(R.id.ll_mylocation);
				mCountyView.setPadding(0, ll_location.getHeight(), 0, 0);
				popWindow.showAtLocation((View) findViewById(R.id.ll_mainLayout), android.view.Gravity.NO_GRAVITY, 0, 0);
			}
			break;
		case R.id.rl_memberinfo:
			// Member info and card pack both need a logged-in member; otherwise ToLogin opens the
			// login screen and the break skips the rest.
			if(!mService.isLogin()){
				ToLogin();	
				break;
			}
		    Intent intent = new Intent(mContext,Tab5Activity.class);
		    intent.putExtra("Personal", true);
	        startActivity(intent);			
			break;
		case R.id.rl_cardpack:
			if(!mService.isLogin()){
				ToLogin();	
				break;
			}
			HomeActivity.startActivity(Tab1Activity.class);
			break;
		case R.id.img_search:
			HomeActivity.startActivity(SearchStoreActivity.class);
			break;
		}
	}
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// Any finger lift in the activity hides the last pressed shade, including a lift
			// outside the tile that got the press.
			if(img_shade!=null){
				img_shade.setVisibility(View.GONE);
				img_shade=null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}	
	
	class ImgPieceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImgCard.ActionTile tile = (ImgCard.ActionTile) v.findViewById(R.id.img_pice)
					.getTag();
			if (tile != null) {
				Intent intent = new Intent();
				// Cardlist and CardListByGuid open the store list with the tile's attached URL;
				// the latter needs login and appends "/" and the member guid. NearbyMap and Invite
				// open their screens, Register opens user management or login, and any other type
				// does nothing.
				if (tile.getCardType() == ImgCard.ActionTile.CardSwitchType.Cardlist) {					
					intent.setClass(mContext, StoreListActivity.class);
					intent.putExtra(StoreListActivity.list_Type,
							StoreListActivity.URL);	
					// The list title is passed through a static field on StoreListActivity, which
					// is set before the activity starts.
					StoreListActivity.list_name=tile.getCardName();
					intent.putExtra(StoreListActivity.URL, tile.getAttachUrl());
					startActivity(intent);
				}else if(tile.getCardType() == ImgCard.ActionTile.CardSwitchType.CardListByGuid){
					if(!mService.isLogin()){
						ToLogin();
						return;
					}
					intent.setClass(mContext, StoreListActivity.class);
					intent.putExtra(StoreListActivity.list_Type,
							StoreListActivity.URL);
					StoreListActivity.list_name=tile.getCardName();
					intent.putExtra(StoreListActivity.URL, 
							tile.getAttachUrl() + "/" + mService.getLoginMember().getGuid());
					startActivity(intent);
				}else if (tile.getCardType() == ImgCard.ActionTile.CardSwitchType.NearbyMap) {
					intent.setClass(mContext, NearbyStoresActivity.class);
					startActivity(intent);
				}else if (tile.getCardType() == ImgCard.ActionTile.CardSwitchType.Invite) {
					intent.setClass(mContext, Tab5_InviteActivity.class);
					startActivity(intent);
				}else if (tile.getCardType() == ImgCard.ActionTile.CardSwitchType.Register) {
					if(mService.isLogin())
						intent.setClass(mContext, MoreUserManageActivity.class);
					else
						intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	
	//按下时显示遮罩,移动或抬起时隐藏;没有遮罩时关闭弹出窗口
	class ImgPieceTouch implements View.OnTouchListener {
		Integer eventY = 0;
		public boolean onTouch(View v, MotionEvent event) {
			// The shade is looked up under the touched view on every event; when there is none,
			// the touch only closes the popup.
			img_shade=(ImageView)v.findViewById(R.id.img_shade);
			if(img_shade==null){
				if(popWindow.isShowing()){
					popWindow.dismiss();
				}
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The Y position at press time is kept so that a vertical drag of more than 2 px
				// hides the shade: pressed at 100, a move to 103 gives 3 and hides it, while 102
				// keeps it.
				eventY = (int) event.getY();
				img_shade.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if(event.getY()-eventY>2 || event.getY()-eventY<-2){
					img_shade.setVisibility(View.GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				img_shade.setVisibility(View.GONE);
			}
			// Returning false leaves the event unconsumed, so click and long-click handling still
			// run.
			return false;
		}
	}
	
	public class MyReceiver extends BroadcastReceiver {
		 
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// A Zone in the "_location" extra reloads the config and reruns onResume; any
	        	// other value is shown as a toast of its text.
	        	Serializable obj = intent.getExtras().getSerializable("_location");
	        	if(obj instanceof Zone){
		        	config=AccessDatabase.getAccessDatabase().getAppConfig();
		        	onResume();
	        	}else{
	        		showMessageToast(obj.toString());
	        	}
	        }
	 }

	public void ToLogin() {
		//当前无登陆用户，转向到登陆页面
		Intent intent = new Intent();					
		intent.setClass(mContext, LoginActivity.class);
		intent.putExtra("_success", 1);
		startActivity(intent);				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	// 下拉刷新数据方法
	@Override
	public void onRefresh(RefreshableView view) {
		// The flag makes the next success message call finishRefresh, which closes the pull-down
		// view.
		isRefresh = true;
		querymainTiles();	
	}
}

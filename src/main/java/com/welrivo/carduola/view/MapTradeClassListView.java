/*
 * Shows the trade category list and reports a tapped category to the owner's Handler. onReload
 * uses the category list cached on the service's Trade object when it has entries, and otherwise
 * requests it over the network. The reply reaches the handler from getMessageHandler, which stores
 * the returned Trade and loads its list into the adapter, or on failure shows the error text as a
 * toast. Taps are posted as MSG_TRADE_CLICK_SUCCESS, so setTradeHandler must be called before any
 * item is clicked.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

/*
 * 商圈
 */

public class MapTradeClassListView extends BaseCarduolaListView implements AdapterView.OnItemClickListener{
	MapTradeClassAdapter mTradeAdapter;
	Handler mTradeHandler;
	private TradeCategory category;//这个变量好像没什么用
	AppConfig config;
	final CarduolaService mService=CarduolaService.getCarduolaService();  	
	private Trade mTrade=mService.getTradeCategory();
	
	public MapTradeClassListView(Context context) {
		this(context, null);
	}
	public MapTradeClassListView(Context context, AttributeSet attrs){
		super(context,attrs);
		mTradeAdapter = new MapTradeClassAdapter(context);
		this.setAdapter(mTradeAdapter);
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setDivider(this.mContext.getResources().getDrawable(R.drawable.dark_dash));
		this.setOnItemClickListener(this);
		mTradeHandler = null;
	}
    public void setTradeHandler(Handler h) {
		mTradeHandler = h;
	}
	@Override
	protected void onLoadNextPage() {
		
	}
	@Override
	public void onClear() {
		mTradeAdapter.clear();
	}

	/**
	 * The adapter adopts the Trade's own list and may insert the leading "all" entry into it, so
	 * the cached list and the displayed rows are the same object.
	 */
	@Override
	public void onReload() {	
	    if(this.mTrade.getAllTradeList().isEmpty()) 
		  mService.getAllTradeClass(mTrade, new WebResponse(mHandler)); 
	       else
		   mTradeAdapter.loadAllTrade(this.mTrade.getAllTradeList());
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Reads from the Trade's list. After loadAllTrade that is the adapter's list, so position
		// 0 is the inserted "all" entry whenever one was added.
		TradeCategory tradeCategory = mTrade.getAllTradeList().get(position);
		if (tradeCategory != null) {
			// 商圈点击
			mTradeHandler.obtainMessage(ICarduolaDefine.MSG_TRADE_CLICK_SUCCESS, tradeCategory).sendToTarget();
			
		}
	}
    @Override
    protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {

			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what) {
				case MSG_QUERY_TRADE_CATEGORY_SUCCESS:// 获取商圈成功
					mTrade = (Trade)msg.obj;	 										
					mTradeAdapter.loadAllTrade(mTrade.getAllTradeList());
					break;
				case MSG_QUERY_TRADE_CATEGORY_FAILED:// 获取商圈失败
					Result result = (Result)msg.obj;
					Toast.makeText(MapTradeClassListView.this.mContext, result.getValue(),
							Toast.LENGTH_SHORT).show();
					break;
					
				default:
					break;
				}
			}
			
		};
	}
    
}

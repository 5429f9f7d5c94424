/*
 * Lists trade categories through a TradeCategoryAdapter, fed from the Trade object held by the
 * service. onReload reads the app config from the local database. It then either asks the server
 * for categories, when none are cached in that Trade, or hands the cached list straight to the
 * adapter. Tapping a category either requests its first page of cards or, when cards are already
 * present, opens the store list. The handler from getMessageHandler reacts to request start and
 * end by toggling an optional progress bar, and reacts to each query's result.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrivo.carduola.StoreListActivity;
import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

public final class TradeCategoryListView extends BaseCarduolaListView implements AdapterView.OnItemClickListener{
	/**
	 * Set in onReload and passed to the card list query in onItemClick, so onReload must run
	 * before a tap.
	 */
	AppConfig config;
	final CarduolaService mService = CarduolaService.getCarduolaService();

	/**
	 * Shared category cache; it keeps its list across reloads.
	 */
	private Trade mTrade = mService.getTradeCategory();
	/**
	 * Category tapped last, read again when its card list query succeeds.
	 */
	private TradeCategory category;
	private TradeCategoryAdapter mAdapter;
	
	private ProgressBar mDialogProgress;
	public TradeCategoryListView(Context context) {
		this(context, null);
	}
	
	public TradeCategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mAdapter = new TradeCategoryAdapter(context);
		// A 16px transparent divider leaves a gap between rows.
		setDividerHeight(16);
		setCacheColorHint(0);
		setDivider(new ColorDrawable(0));
		setAdapter(this.mAdapter);
		setOnItemClickListener(this);
	}
    
	public void setDialogProgress(ProgressBar dialog){
		this.mDialogProgress = dialog;
	}
	
	@Override
	public void onClear() {
	}

	@Override
	public void onReload() {
		 config = AccessDatabase.getAccessDatabase().getAppConfig();
		 // An empty list means that categories were never fetched. On success, the handler loads
		 // the same list into the adapter.
		 if(mTrade.getTradeCategoryList().isEmpty()){
			 mService.queryTradeCategory(config, mTrade, new WebResponse(mHandler));
		 }else{
		     mAdapter.loadTradeCategory(mTrade.getTradeCategoryList());
		 }
	}


	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext){
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what){
					case WebResponse.MSG_REQUEST_START:
						// The progress bar is optional; when none is set, request start and end
						// change nothing.
						if(mDialogProgress != null){
							mDialogProgress.setVisibility(View.VISIBLE);
						}
						break;
					case WebResponse.MSG_REQUEST_END:
						if(mDialogProgress != null){
							mDialogProgress.setVisibility(View.INVISIBLE);
						}						
						break;
					case MSG_QUERY_TRADE_CATEGORY_SUCCESS:
						mAdapter.loadTradeCategory(mTrade.getTradeCategoryList());
						break;
					case MSG_QUERY_TRADE_CATEGORY_FAILED:
						Result result = (Result)msg.obj;
						Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
						break;
					case MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS:
						 // Stores the category from the latest tap before pushing the store list.
						 mService.setCurrentTradeCategory(category);
						 getHomeActivity().pushActivity(StoreListActivity.class);
						break;
					case MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED:
						result = (Result)msg.obj;
						Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
	}

	@Override
	protected void onLoadNextPage() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 category = mAdapter.getItem(position);
		 // A page index of 0 or an empty card list means the cards are not loaded, so the list is
		 // emptied and page 1 is requested; the success message then opens the store list.
		 if(category.getPageIndex() == 0||category.getMemberCardList().isEmpty()){
			 category.getMemberCardList().clear();
			 mService.queryCardListByCategory(config, category, 1, new WebResponse(mHandler));
		 }else{
			 mService.setCurrentTradeCategory(category);
			 getHomeActivity().pushActivity(StoreListActivity.class);
		 }
		
	}
}

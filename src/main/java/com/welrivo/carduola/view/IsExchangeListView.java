/*
 * Offers three fixed exchange filters and reports taps to a handler. The labels are built in the
 * constructor and onReload hands them to the adapter. onItemClick sends MSG_CLICK_ISEXCHANGE with
 * the label and the position joined by a dash.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.service.ICarduolaDefine;

import java.util.ArrayList;

public class IsExchangeListView
 extends BaseCarduolaListView implements AdapterView.OnItemClickListener{

	IsExchangeAdapter mAdapter;
	Handler isExchangeHandler;
	/**
	 * Filled once by setData and passed to the adapter as the same list object on each onReload.
	 */
	ArrayList<String> list = new ArrayList<String>();
	
	public IsExchangeListView(Context context){
		super(context, null);
	}
	
	public IsExchangeListView(Context context,AttributeSet attrs) {
		
		super(context, attrs);
		
		mAdapter = new IsExchangeAdapter(context);
		this.setAdapter(mAdapter);
		setCacheColorHint(Color.TRANSPARENT);
		setDivider(mContext.getResources().getDrawable(R.drawable.dark_dash));
		
		this.setOnItemClickListener(this);
		isExchangeHandler = null;
		setData();
		
	}
	

	private void setData() {
		list.add("换礼");
		list.add("积分可兑换");
		list.add("积分不可兑换");
	}

	public void setIsExchangeHandler(Handler handler) {
		this.isExchangeHandler = handler;
	}

	
	@Override
	protected void onLoadNextPage() {

	}


	@Override
	public void onClear() {
		
	}


	@Override
	public void onReload() { 
		mAdapter.refreshExchangeList(list);
	}




	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Example: tapping the second row gives "积分可兑换-1". setIsExchangeHandler must have been
		// called first, because the handler is used without a null check.
		String str = list.get(position) + "-" + position;
		
		isExchangeHandler.obtainMessage(ICarduolaDefine.MSG_CLICK_ISEXCHANGE,str).sendToTarget();
	}
}

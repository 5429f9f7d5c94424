/*
 * Shows second-level cities through a LevelCityAdapter and turns scrolling and taps into Handler
 * messages for the owning screen. setList stores the zone list, and onReload passes it to the
 * adapter. The adapter's scroll callbacks return through dispatchCityMessage, which posts the zone
 * at the top of the view while scrolling, or a bare idle signal once scrolling stops.
 * scrollToGroup jumps to the first row with a matching letter, and a tap hides the keyboard and
 * posts the zone as MSG_CLICK_PRESENT_CITY.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.welrivo.carduola.PresentCityActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.ICarduolaDefine;

import java.util.ArrayList;

/*
 * 省级城市
 */
public class LevelCityListView extends BaseCarduolaListView implements AdapterView.OnItemClickListener,ICarduolaDefine{
	LevelCityAdapter mAdapter;
	ArrayList<Zone> list = new ArrayList<Zone>();
	Handler mCityHandler;
	/**
	 * These codes are both the argument to dispatchCityMessage and the what value posted to the
	 * handler.
	 */
	public static final int CITY_SCROLLED = 50002;//滚动过程
	public static final int CITY_IDLE=50003;//滚动停止
	

	public LevelCityListView(Context context) {
		this(context, null);

	}

	public LevelCityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new LevelCityAdapter(mContext);
		this.setAdapter(mAdapter);
		this.setDividerHeight(9);
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setOnScrollListener(mAdapter);
		this.setDivider(this.mContext.getResources().getDrawable(R.drawable.ic_store_line));
		this.setOnItemClickListener(this);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		mCityHandler = null;
	}
	public void setCityScrollListener(Handler h){
		mCityHandler=h;
	}

	@Override
	protected void onLoadNextPage() {
		
	}

	@Override
	public void onClear() {
		mAdapter.onClear();
	}

	@Override
	public void onReload() {
	    mAdapter.refreshCitiesList(list);
	}
	
	/**
	 * Does nothing until setCityScrollListener has supplied a handler. Any code other than
	 * CITY_SCROLLED is posted as CITY_IDLE.
	 */
	public void dispatchCityMessage(int message) {

		if (mCityHandler != null) {
			
			if (message == CITY_SCROLLED) {
				Zone  zone = mAdapter.getItem(getFirstVisiblePosition());
				if (zone != null) {
					
					
					
					mCityHandler.obtainMessage(CITY_SCROLLED, zone).sendToTarget();
				}
			}else {
				mCityHandler.obtainMessage(CITY_IDLE).sendToTarget();
			
			}
			
		}
	}
	
	public void scrollToGroup(String Letter) {

		int n = mAdapter.getCount();
		for (int i = 0; i < n; i++) {
			Zone zone = mAdapter.getItem(i);
			// Rows with level "1" or with no letter are passed over. For "B", the first row whose
			// level is not "1" and whose letter is "B" is selected. If no row matches, the
			// position stays where it was.
			if (zone.getLetter() != null && !zone.getLevel().equals("1")) {			
				if(Letter .equals( zone.getLetter())){
					this.setSelection(i);
					break;
					
				}	

			}
		}
	}
	public void setList(ArrayList<Zone> level2Cities) {
		list=level2Cities;
		onReload();
		
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideInput();		
		Zone zone=list.get(position);	
		// 二级城市点击
		mCityHandler.obtainMessage(MSG_CLICK_PRESENT_CITY, zone).sendToTarget();
	}

	
    public void hideInput(){
		InputMethodManager imm=(InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(PresentCityActivity.search_city.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	

}

/*
 * Shows county-level zones in a list and reports a tapped zone to a Handler supplied by the owning
 * screen. reload puts an extra leading row before the given zones and hands that same list to the
 * adapter. onItemClick reads the tapped zone from that list and posts it as MSG_CLICK_COUNTY_CITY.
 * setCountyClickHandler must be called before any item is clicked, because the constructor leaves
 * the handler null.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.ICarduolaDefine;

import java.util.ArrayList;

/*
 * level3县级list
 */

public class Level3CityListView extends BaseCarduolaListView implements AdapterView.OnItemClickListener{
	protected Level3CityAdapter mLevel3Adapter;
	private ArrayList<Zone> level3list=new ArrayList<Zone>();
	Handler mCountyHandler;
	
	public Level3CityListView(Context context) {
		this(context, null);
	}
	public Level3CityListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mLevel3Adapter=new Level3CityAdapter(context);
		this.setAdapter(mLevel3Adapter);
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setDivider(this.mContext.getResources().getDrawable(R.drawable.dark_dash));
		this.setOnItemClickListener(this);
		mCountyHandler=null;
	}	
	public void setCountyClickHandler(Handler h){
		mCountyHandler=h;
	}
	
	@Override
	protected void onLoadNextPage() {
		
	}
	@Override
	public void onClear() {
		
	}
	@Override
	public void onReload() {
		
	}
	
	/**
	 * Inserts the entry at index 0 of the caller's own list, so row 0 is this entry and every
	 * given zone moves down one place. The adapter receives that same list object, so click
	 * positions and rows line up.
	 */
	public void reload(ArrayList<Zone> _list){
		level3list=_list;
		Zone _zone=new Zone();
		_zone.setCode("");
		_zone.setName("切换城市");
		_zone.setLevel("");
		level3list.add(0, _zone);
		mLevel3Adapter.refreshCitiesList(_list);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Zone _zone=level3list.get(position);
		if(_zone!=null){
			// 县级城市点击
			mCountyHandler.obtainMessage(ICarduolaDefine.MSG_CLICK_COUNTY_CITY,_zone).sendToTarget();
		}
	
	}

}

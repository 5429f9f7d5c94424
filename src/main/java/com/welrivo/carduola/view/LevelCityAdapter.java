/*
 * Adapter for the city list that is also that list's scroll listener. getView binds each zone's
 * name into a recycled row. On every scroll callback it calls back into the LevelCityListView
 * passed as the scrolling view, so that view can post CITY_SCROLLED, or CITY_IDLE once scrolling
 * stops. On each scroll state change it hides the soft keyboard of the search field held
 * statically by PresentCityActivity.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welrivo.carduola.PresentCityActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.model.Zone;

import java.util.ArrayList;

/*
 * 城市列表
 */
public class LevelCityAdapter extends BaseCarduolaAdapter implements AbsListView.OnScrollListener{

	ArrayList<Zone> levellist=new ArrayList<Zone>();
	
	boolean first=true;

	public LevelCityAdapter(Context context) {
		super(context);
	}


	@Override
	public int getCount() {		
		return levellist!=null?levellist.size():0;
	}

	@Override
	public Zone getItem(int position) {
		return (position>=0&&levellist!=null&&levellist.size()>=1)?levellist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder=new HolderView();
		Zone zone=getItem(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.presentcity_item,null);
			holder.cityName=(TextView) convertView.findViewById(R.id.txt_presentcity_listitem_name);
			convertView.setTag(holder);
		}else{
			holder=(HolderView) convertView.getTag();
		}
		if(zone!=null){
			holder.cityName.setText(zone.getName());
		}
		return convertView;
	}
	
	public void refreshCitiesList(ArrayList<Zone> _list){
		levellist=_list;
		notifyDataSetChanged();
	}


	/**
	 * Empties the backing list in place. refreshCitiesList stores the caller's list by reference,
	 * so the caller's list is emptied too. No redraw is requested here.
	 */
	protected final void onClear() {
	
		levellist.clear();
	}
	/**
	 * The cast requires this adapter to be the scroll listener of a LevelCityListView only, which
	 * is how that view's constructor registers it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		((LevelCityListView)view).dispatchCityMessage(LevelCityListView.CITY_SCROLLED);
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			((LevelCityListView)view).dispatchCityMessage(LevelCityListView.CITY_IDLE);
		hideInput();
	}

	private static class HolderView{
		TextView cityName;
		
	}
	
	public void hideInput(){
		InputMethodManager imm=(InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(PresentCityActivity.search_city.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}

/*
 * Feeds a list of Zone entries to a list view and shows each zone's name in a row built from the
 * county list item layout. refreshCitiesList swaps the whole list and asks attached views to
 * redraw, and getView reuses a recycled row through the holder stored in its tag.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.model.Zone;

import java.util.ArrayList;

/*
 * 市区列表
 */

public class Level3CityAdapter extends BaseCarduolaAdapter{

	/**
	 * Held by reference, not copied; getCount treats null as an empty list.
	 */
	ArrayList<Zone> levellist=new ArrayList<Zone>();
	private static class HolderView{
		TextView cityName;
	}
	
	public Level3CityAdapter(Context context) {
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
			convertView=inflater.inflate(R.layout.county_list_item,null);
			holder.cityName=(TextView) convertView.findViewById(R.id.txt_county_name);
			convertView.setTag(holder);
		}else{
			holder=(HolderView) convertView.getTag();
		}
		if(zone!=null){
			holder.cityName.setText(zone.getName());		
		}
		return convertView;
	}
	
	/**
	 * Stores the caller's own list object, so edits the caller makes to that list appear after the
	 * next redraw.
	 */
	public void refreshCitiesList(ArrayList<Zone> _list){
		levellist=_list;
		this.notifyDataSetChanged(); 
	}


}

/*
 * Lists the trade categories in which the logged-in member holds at least one card, each row
 * showing the category's name and icon. loadCardTrade walks the member's card map, collects the
 * distinct trade GUIDs, and looks each one up in the Trade read from the local database, keeping
 * those it finds. Because a TreeSet gathers the GUIDs, duplicates collapse and rows follow the
 * sort order of the GUID strings. clear empties both the rows and the recorded image views.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class TradeClassAdapter extends BaseCarduolaAdapter {

	private ArrayList<TradeCategory> list;
	/**
	 * Logo view of each newly inflated row; it grows once per new row and is emptied only by
	 * clear().
	 */
	private final ArrayList<ImageView> ImageLists;
	private final Trade mTrade;
	
	public TradeClassAdapter(Context context) {
		super(context);
		this.list = new ArrayList<TradeCategory>();
		this.ImageLists = new ArrayList<ImageView>();
		// Trade GUIDs from member cards are resolved against this locally stored Trade.
		this.mTrade = AccessDatabase.getAccessDatabase().getLocalTrade();
	}

	@Override
	public int getCount() {
		if(this.list==null){
			return 0;
		}else{
			return this.list.size();
		}
	}

	@Override
	public TradeCategory getItem(int position) {
		if(this.list==null){
			return null;
		}else{
			return this.list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeCategory trade = getItem(position);
		IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();
		// Recycled rows keep their views, so only new rows are recorded in ImageLists.
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.popview_tradeclass_item, null);
			ImageView imgLogo = (ImageView)convertView.findViewById(R.id.icon_logo);
			this.ImageLists.add(imgLogo);
		}
		ImageView imgLogo = (ImageView)convertView.findViewById(R.id.icon_logo);
		TextView textName = (TextView)convertView.findViewById(R.id.txt_trade_name);
		textName.setText(trade.getTradeName());
		String hdUrl = trade.getTradeIconUrl();
		// The same icon URL serves as both the high- and low-resolution source.
		String lowUrl = trade.getTradeIconUrl();
		downloader.downloadBitmap(hdUrl, lowUrl, imgLogo, R.drawable.tradeimage, false);
		return convertView;
	}
	
	public void loadCardTrade(){
		this.list.clear();
		Member m = CarduolaService.getCarduolaService().getLoginMember();
		// When nobody is logged in, the list stays empty, yet observers are still notified.
		if(m.isLogin()){
			TreeSet<String> tradeGuids = new TreeSet<String>();
			TreeMap<String,MemberCard> cardMap = m.getMemberCardMap();
			Iterator<Map.Entry<String,MemberCard>> iter = cardMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String,MemberCard> entry = iter.next();
				MemberCard card = entry.getValue();
				// Cards without a trade GUID contribute no category.
				if(card.getTradeGuid()!=null){
					tradeGuids.add(card.getTradeGuid());
				}
			}
			for(String tradeGuid:tradeGuids){
			   TradeCategory trade = this.mTrade.getTradeById(tradeGuid);
			   // GUIDs that are missing from the local Trade are dropped, so the row count can be
			   // smaller than the number of distinct GUIDs.
			   if(trade!=null){
				   this.list.add(trade);
			   }
			}
		}
		this.notifyDataSetChanged();
	}
	
	public void clear(){
		this.list.clear();
		this.ImageLists.clear();
		this.notifyDataSetChanged();
	}
}

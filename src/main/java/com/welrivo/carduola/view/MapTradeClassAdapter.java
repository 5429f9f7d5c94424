/*
 * Lists trade categories with an icon and a name on each row and loads the icons on a background
 * thread. loadAllTrade adopts the given list and prepends an "all" entry when the first entry has
 * a nonempty icon URL. It then starts a thread that fetches one bitmap per entry through the
 * downloader into an array indexed like the list, and afterwards posts a redraw to the main
 * thread. Until the bitmap for a position is present, getView shows the default all-trade icon.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

/*
 * 商铺列表
 */

public class MapTradeClassAdapter extends BaseCarduolaAdapter {
	
	private ArrayList<TradeCategory> list = new ArrayList<TradeCategory>();
	final IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();	
	/**
	 * Indexed by list position. Each download pass replaces it with a fresh array, so rows drawn
	 * while the array fills show the default icon.
	 */
	private Bitmap[] trade_bitmap=null;
	private Context mContext;

	public MapTradeClassAdapter(final Context context) {
		super(context);
		mContext=context;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public TradeCategory getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TradeCategory trade = getItem(position);
		HolderView holder = new HolderView();
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popview_tradeclass_item, null);
			holder.tradeIcon = (ImageView) convertView.findViewById(R.id.icon_logo);
			holder.tradeName = (TextView) convertView.findViewById(R.id.txt_trade_name);
			
			convertView.setTag(holder);
		}else {
			holder = (HolderView) convertView.getTag();
		}
		
		// 对数据进行绑定
		holder.tradeName.setText(trade.getTradeName());
		// 图标尚未下载完成时使用默认图标
		if(trade_bitmap != null && position < trade_bitmap.length && trade_bitmap[position] !=null){
		      holder.tradeIcon.setImageBitmap(trade_bitmap[position]);
	}else
		holder.tradeIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_all_trade));
		
		
		return convertView;

	}
	
	
	/*
	 *  加载全部商圈
	 */
	public void loadAllTrade(ArrayList<TradeCategory> mlist){
		// Empties the previously held list object before adopting mlist, which is then edited in
		// place. When it is mlist itself (a reload of the cached list), it is kept.
		if (this.list != mlist)
			this.list.clear();
		list=mlist;
		// The check keys on the icon URL of the first entry. The inserted entry has an empty URL,
		// so reloading the same list does not add a second "all" entry. mlist must hold at least
		// one entry, since get(0) is read.
		if(!list.get(0).getTradeIconUrl().equals("")) {
		   TradeCategory allTrade = new TradeCategory();
		   allTrade.setTradeGuid("");
		   allTrade.setTradeName(mContext.getString(R.string.label_all_trade));
		   allTrade.setTradeIconUrl("");
		   list.add(0, allTrade);
		}
		
		(new myThread()).start();
	}
	 public void clear() {
		   list.clear();
		   this.notifyDataSetChanged(); 
	}
    
	private static class HolderView {
		ImageView tradeIcon;
		TextView tradeName;
	}
	
	  class myThread extends Thread {
			@Override
			public void run() {
				try {

                    // The size is read once. Entries added after this point get no bitmap and keep
                    // the default icon, because getView checks the array length.
                    final int size = list.size();
					
					trade_bitmap= new Bitmap[size];
	      
					final IDownloader downBitmap =CarduolaService.getCarduolaService().getDownloader();
					for (int i = 0; i < size; i++) {
						TradeCategory trade = list.get(i);
						trade_bitmap[i]=downBitmap.getMyBitmap(trade.getTradeIconUrl());
					}
					// The list is redrawn on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							MapTradeClassAdapter.this.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {						
				}
			}
		}

}

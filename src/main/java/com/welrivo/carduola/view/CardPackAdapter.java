/*
 * Feeds the logged-in member's cards to the card pack list, one card image per row.
 * refreshCardPackList copies the member's cards into list, sorts them and notifies the view.
 * getView asks the service's downloader for each card's high and low resolution images, with a
 * scaled default icon to show meanwhile. The downloader calls handleBitmap back, which draws the
 * card number onto the image. As the scroll listener, the adapter forwards every scroll to the
 * CardPackListView so it can report the card now on top.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.android.framework.cache.IDownloaderCallback;
import org.android.framework.cache.ImageItem;

public final class CardPackAdapter extends BaseCarduolaAdapter implements  AbsListView.OnScrollListener,IDownloaderCallback{
	int ItemHeight;
	final ArrayList<MemberCard> list = new ArrayList<MemberCard>(); 
	
	/**
	 * Gains one holder for each newly inflated row and is emptied only by clear().
	 */
	final ArrayList<HolderView> ImageLists = new ArrayList<HolderView>();
	final int bFontsize = Config.getBigFontSize();
	final int sFontSize = Config.getSmallFontSize();
	private static class HolderView{
		  ImageView card_head;
		  MemberCard card;
	} 
	
	/**
	 * Static, so it is decoded and scaled once and then shared by every adapter instance.
	 */
	private static Bitmap mDefaultIcon; 
	private int mCardIconWidth;
	private int mCardIconHeight;
	
	public CardPackAdapter(Context context) {
		super(context); 
		
		/** 本地资源得到的bitmap，可能需要缩放 */
		final Resources res = context.getResources();
		mCardIconWidth = res.getDimensionPixelSize(R.dimen.card_package_icon_width);
		mCardIconHeight = res.getDimensionPixelSize(R.dimen.card_package_icon_height);
		
		if (mDefaultIcon == null) {
			mDefaultIcon = CarduolaUtil.createScalBitmap(
					context.getResources(), R.drawable.ic_tab_menu_card, 
					mCardIconWidth, mCardIconHeight);
		}
		
	} 
	
	@Override
	public int getCount() {
		return list  != null?list.size():0;
	} 
	@Override
	public MemberCard getItem(int position) {		
		// Returns null for a negative position or an empty list; a position past the end still
		// throws from ArrayList.get.
		return ( position >=0 && null != list  && list.size() >=1)? list.get(position):null;
	} 
	@Override
	public long getItemId(int position) { 
		return position;
	} 
	
	@Override
	public boolean isEnabled(int position) {
		// Rows whose card has no card guid are still shown but cannot be clicked.
		return  getItem(position).getCardGuid()==null?false:super.isEnabled(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		  
		final HolderView holder;
		MemberCard card= getItem(position);
		IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.tab_home_item2, null);
			holder.card_head = (ImageView) convertView.findViewById(R.id.img_cardpack_card);
	
		  	ImageLists.add(holder); 
		  	convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}	
		String hdUrl = card.getCardHeadImage();
		String lowUrl = card.getCardHeadImageLow();		
		
		// The card is also passed as the download tag, which is how handleBitmap later finds the
		// number to draw.
		holder.card = card;
		downloader.downloadBitmap(hdUrl, lowUrl, card, holder.card_head,  mDefaultIcon, this);
		
	
	 
		return convertView;
	}
	
	protected void refreshCardPackList(){
		Member m = CarduolaService.getCarduolaService().getLoginMember();
		// Nothing changes when the member is not logged in, so the old list stays.
		if( m.isLogin()){ 
			list.clear();
			m.getMemberCardList(list);
			// Orders by trade guid, then by card guid within a trade. For example, (T2,C1),
			// (T1,C9), (T1,C3) becomes (T1,C3), (T1,C9), (T2,C1).
			Collections.sort(list,new Comparator<MemberCard>() {
				@Override
				public int compare(MemberCard card1, MemberCard card2) {
					return card1.getTradeGuid().equals(card2.getTradeGuid())?card1.getCardGuid().compareTo(card2.getCardGuid())
						:card1.getTradeGuid().compareTo(card2.getTradeGuid());
			    }
			});
			notifyDataSetChanged(); 
		} 
	}
	
	protected final void clear(){
		 list.clear();
		 ImageLists.clear(); 
		 notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		((CardPackListView)view).dispatchCardMessage();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void downloadProgress(ImageItem item, int total, int parent, byte[] data, int length) {
	}

	
	@Override
	public Bitmap handleBitmap(ImageItem item, final Bitmap src,boolean hd) {
		// Returns the bitmap unchanged unless it is non-null and tagged with a MemberCard. The
		// high-resolution image gets the big font size and the low one gets the small size.
		if(item != null){
			if(item.getTag() != null && (item.getTag() instanceof MemberCard) && src != null){
				final MemberCard card = (MemberCard) item.getTag();
				 				 
				return CarduolaUtil.addMemberCardNo(src,card.getCardNumber(),hd?bFontsize:sFontSize);
			}	 
		}
		return src;
	}  
	 
  
}

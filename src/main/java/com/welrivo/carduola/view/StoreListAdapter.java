/*
 * Backs the store card list. It collects the MemberCard pages passed to loadStoreList, reports one
 * extra row while more pages remain, and getView fills each reused row holder with the card's
 * logo, name, introduction and either points-exchange figures or member and visit counts,
 * depending on the trade category. The paging fields set by loadStoreList decide both getCount and
 * whether a row shows a card or the trailing "more" layout; clear resets them. SetTradeCategory
 * must be called before card rows are drawn, since getView reads the category.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

public final class StoreListAdapter extends BaseCarduolaAdapter {
	public CarduolaService mService;
	private TradeCategory mcategory;
	private final ArrayList<MemberCard> mCardList = new ArrayList<MemberCard>();
	final IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();
	/**
	 * Shared by every adapter instance and built only once, at the icon size read by the first
	 * constructor; it is the placeholder shown while a card logo downloads.
	 */
	private static Bitmap mDefaultIcon; 

	private boolean showMore = false;
	private int pageIndex = 0;
	private int pageCount = 0;
	private int totalSize = 0;
	private int mIconWidth;
	private int mIconHeight;
	public StoreListAdapter(Context context) {
		super(context);
		mCardList.clear();
		mIconWidth = context.getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
		mIconHeight = context.getResources().getDimensionPixelSize(R.dimen.store_list_icon_height);
		if (mDefaultIcon == null) {
			mDefaultIcon = CarduolaUtil.createScalBitmap(context.getResources(),R.drawable.ic_store_default_logo, mIconWidth, mIconHeight);
		}
	}
	void SetTradeCategory(TradeCategory t) {
		this.mcategory = t;
	}
	/* 数据项 */
	@Override
	public int getCount() {
		int size = mCardList.size();
		// 更多显示 需要加上
		if (pageCount > 1 && pageIndex < pageCount) {
			++size;
		}
		return size;
	}

	@Override
	public MemberCard getItem(int position) {
		// The extra "more" row has no card, so positions at or past the list size yield null.
		if (position < mCardList.size()) {
			return mCardList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setShowMore(boolean show) {
		this.showMore = show;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		MemberCard card = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_store_item, null);
			holder = new HolderView();
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.store_item_layout);
			holder.logo = (ImageView) convertView.findViewById(R.id.store_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.store_item_name);
			holder.info = (TextView) convertView.findViewById(R.id.store_item_info);
			holder.card_applied=(ImageView) convertView.findViewById(R.id.img_applied);
			holder.count = (TextView) convertView.findViewById(R.id.store_item_member_count);
			holder.visitCount = (TextView) convertView.findViewById(R.id.store_item_visit_count);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.store_more_layout);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// totalSize equals the card count after the last load, so with 21 rows position 20 is the
		// "more" row. Both layouts get their visibility set because a recycled view may have shown
		// the other kind.
		if (showMore && position >= totalSize) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.moreLayout.setVisibility(View.GONE);
			String hdUrl = card.getCardImage();
			String lowUrl = card.getCardImageLow();
			downloader.downloadBitmap(hdUrl, lowUrl, holder.logo, mDefaultIcon);
			holder.name.setText(card.getCardTypeName());
			if( mcategory.getCategory() == TradeCategory.TradeClass.FAVORABLE) {
				holder.info.setText(card.getCardIntroduction());
			}
			else {
				holder.info.setText(card.getCardIntroduction());
			}
			if( mcategory.getCategory() == TradeCategory.TradeClass.IntergralExchange) {
				// The double is printed as is (for example 150.0), but any charge that truncates
				// to 0 as an int, such as 0.0 or 0.5, is shown as plain "0".
				String _minCharge = new StringBuilder(String.valueOf(card.getMinCharge())).toString();
				double minCharge= card.getMinCharge();	
				if((int)minCharge == 0) {
					_minCharge="0";
				}
				holder.count.setText(new StringBuilder(String.valueOf(_minCharge)).append("积分").toString());
				// Points mode shows remaining stock over member count, e.g. "5/100".
				holder.visitCount.setText(new StringBuilder(String.valueOf(card.getCardSurplusNum())).append("/").append(card.getMemberCount()).toString());
			}
			else {
				holder.count.setText(new StringBuilder(String.valueOf(card.getMemberCount())).append("会员").toString());
				holder.visitCount.setText(new StringBuilder(String.valueOf(card.getVisitCount())).append("人已浏览").toString());
			}

			// Set in both branches because a recycled row may still carry the badge from another
			// card.
			if(isApplied(card)){
				holder.card_applied.setVisibility(View.VISIBLE);	
			}
			else {
				holder.card_applied.setVisibility(View.GONE);	
			}
		}
		return convertView;
	}
	/**
	 * Asks the logged-in member whether it already holds a card of this card type's GUID.
	 */
	private boolean isApplied(MemberCard card){
		Member member = CarduolaService.getCarduolaService().getLoginMember();
		boolean applied=member.checkCardApplied(card.getCardTypeGuid());
		return applied;
	}

	private static class HolderView {
		LinearLayout itemLayout;
		ImageView logo;
		RelativeLayout moreLayout;
		TextView name;
		TextView info;
		TextView count;
		TextView visitCount;
		ImageView card_applied;
	}

	/**
	 * Merges one page: cards already present by equals are skipped, so delivering the same page
	 * twice adds nothing. Paging state changes only for a non-empty page. A null or empty page
	 * zeroes the page counters, keeps the cards already shown and shows a toast.
	 */
	protected void loadStoreList(ArrayList<MemberCard> list, int pageCount, int pageIndex) {
		if (list != null && list.size() > 0) {
			this.pageCount = pageCount;
			this.pageIndex = pageIndex;
			for (MemberCard card : list) {
				if (mCardList.contains(card)) {
					// nothing to do
				} else {
					mCardList.add(card);
				}
			}
			totalSize = mCardList.size();
			if (totalSize == 0) {
				setShowMore(false);
			} else {
				// Example: after page 2 of 3 the "more" row stays on; after page 3 of 3 it is
				// switched off.
				setShowMore(pageIndex < pageCount);
			}
			notifyDataSetChanged();
		} else {
			this.pageCount = 0;
			this.pageIndex = 0;
			notifyDataSetChanged();
			Toast.makeText(context, "暂时没有商家卡信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empties the cards and all paging state, so getCount returns 0 until the next load.
	 */
	protected final void clear() {
		mCardList.clear();
		pageCount = 0;
		pageIndex = 0;
		totalSize = 0;
		setShowMore(false);
		notifyDataSetChanged();
	}
}

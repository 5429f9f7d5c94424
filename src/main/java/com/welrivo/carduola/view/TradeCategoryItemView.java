/*
 * Shows one row of a category list: a floor label, the category name and icon, and up to two
 * member card images, with the images loaded through the shared downloader. Tapping a card image
 * picks that card. If the member is logged in and holds a card of that type, the row asks the
 * service for that card's info; otherwise it asks for the card type's info. Replies come to
 * mHandler, which on success stores the card and opens the card detail screen, or otherwise shows
 * the error text. setCategory must run before any tap, because onClick reads mTrade.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.MemberCardDetailActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.common.WorkflowManager;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

public final class TradeCategoryItemView extends RelativeLayout implements View.OnClickListener{
	
	
	protected Context mContext;
	private TextView floor;
	private TextView title;

	private ImageView tradeIcon;
	private ImageView store1;
	private ImageView store2;

	private final IDownloader downloader;
	private final CarduolaService mService;
	
	private TradeCategory mTrade;
	/**
	 * Card chosen by the latest tap, read by showCardDetail.
	 */
	private MemberCard mcard;
	private Store mstore;
	
	public TradeCategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.downloader  = CarduolaService.getCarduolaService().getDownloader();
		this.mService = CarduolaService.getCarduolaService();
		mContext    = context;
        // Inflates the row layout with this view as parent; initView depends on its children.
        LayoutInflater.from(mContext).inflate(R.layout.trade_category_item, this);
        this.initView();
	}
	
	public TradeCategoryItemView(Context context){
		this(context,null);
	}
	
	private void initView(){
		tradeIcon = (ImageView)findViewById(R.id.trade_category_icon);
		floor = (TextView)findViewById(R.id.trade_category_floor);
		title = (TextView)findViewById(R.id.trade_category_title);
		store1 = (ImageView)findViewById(R.id.trade_category_icon_1);
		store2 = (ImageView)findViewById(R.id.trade_category_icon_2);
		// Both card images share this listener; onClick tells them apart by view id.
		store1.setOnClickListener(this);
		store2.setOnClickListener(this);
	}
	
	public void setCategory(int position , TradeCategory trade ){
		if(trade != null){
			mTrade = trade;
			
			// position is zero-based, so position 2 shows "3F".
			floor.setText(position+1+"F");
			title.setText(trade.getTradeName());
			
			// The same icon URL is passed as both the high- and low-resolution source.
			String hdUrl = trade.getTradeIconUrl();
			String lowUrl = trade.getTradeIconUrl();
			downloader.downloadBitmap(hdUrl, lowUrl, tradeIcon, R.drawable.tradeimage, false);
			
			ArrayList<MemberCard> list = trade.getMemberCardList();
			// The card list must not be null; an empty list hides both card images.
			if(!list.isEmpty()){
				store1.setVisibility(View.VISIBLE);
				MemberCard card = list.get(0);
				hdUrl = card.getCardImage();
				lowUrl = card.getCardImageLow();
				downloader.downloadBitmap(hdUrl, lowUrl, store1, R.drawable.ic_store_default_logo, false);
			}else{
				store1.setVisibility(View.GONE);
				store2.setVisibility(View.GONE);
			}
			
			// The second image is shown only when there are at least two cards.
			if(list.size()>1){
				store2.setVisibility(View.VISIBLE);
				MemberCard card = list.get(1);
				hdUrl = card.getCardImage();
				lowUrl = card.getCardImageLow();
				downloader.downloadBitmap(hdUrl, lowUrl, store2, R.drawable.ic_store_default_logo, false);
			}else{
				store2.setVisibility(View.GONE);
			}
		}
	}
	private void showCardDetail(){
		MemberCard cardApplied = null;
        // The member's own card is used only when logged in and the member holds a card of the
        // chosen card type GUID.
        if(mService.isLogin()){
        	cardApplied = mService.getLoginMember().getMemberCardByType(mcard.getCardTypeGuid());
        }
        if(cardApplied != null){
        	mService.queryMemberCardInfo(cardApplied, new WebResponse(mHandler));
        }else{
        	mService.getCardTypeInfo(mcard, new WebResponse(mHandler));
        }	
	}
	
	@Override
	public void onClick(View v) {
		ArrayList<MemberCard> list = mTrade.getMemberCardList();
		switch (v.getId()) {
			case R.id.trade_category_icon_1:
				// These size checks keep a tap from reading past the end of a list that has fewer
				// cards than images.
				if(list.size()>0){
					mcard = list.get(0);
					showCardDetail();	
				}
				break;
			case R.id.trade_category_icon_2:
				if(list.size()>1){
					mcard = list.get(1);
					showCardDetail();					
				}
				break;
		}
	}
	
    /**
     * Handles only the member card info success and failure codes; any other what value is
     * ignored.
     */
    protected final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			    case ICarduolaDefine.MSG_QUERY_MEMBER_CARD_INFO_SUCCESS:
			    	MemberCard card = (MemberCard)msg.obj;
			    	mService.setCurrentMemberCard(card);
			    	// Clears the workflow before the card detail screen is started.
			    	WorkflowManager.clearWorkflow();
			    	HomeActivity.startActivity(MemberCardDetailActivity.class);
			    	break;
				case ICarduolaDefine.MSG_QUERY_MEMBER_CARD_INFO_FAILED:
				Result result = (Result)msg.obj;
				Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
    };	
    
}

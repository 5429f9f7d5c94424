/*
 * Lists the logged-in member's cards with pull-to-refresh and reports which card is on top while
 * scrolling. A refresh clears the adapter and, for a logged-in member, starts loading the member's
 * base information through mHandler. When the card list arrives, the handler rebuilds the
 * adapter's list and ends the refresh. The adapter is also the scroll listener and calls
 * dispatchCardMessage, which sends the top card to the handler given to setCardScrollListener.
 * Tapping a card either opens its detail screen at once or first queries its details.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.MemberCardDetailActivity;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.WorkflowManager;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

/***
 * 会员卡包列表
 */

public final class CardPackListView extends PullToRefreshListView implements AdapterView.OnItemClickListener {
	/**
	 * The what value of the message sent to the card scroll handler, with the MemberCard as obj.
	 */
	public static final int  CARD_SCROLLED = 50001;
	final CarduolaService mService = CarduolaService.getCarduolaService();
	Member mMember = mService.getLoginMember();
	CardPackAdapter mAdapter;
    Handler mCardHandler;
	public CardPackListView(Context context) {
		this(context, null);
	}

	public CardPackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new CardPackAdapter(context);
		setAdapter(mAdapter);
	    setOnScrollListener(mAdapter);
	    setOnItemClickListener(this);
		
	    setDivider(null);
	    setCacheColorHint(Color.TRANSPARENT);
	    setOverScrollMode(OVER_SCROLL_NEVER);
	    
	    mCardHandler = null;
	    setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				onClear();
				onReload();
			}
		});
		setIdleState();	
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adapters of any other type are ignored, so mAdapter and the list always hold the same
		// CardPackAdapter.
		if(adapter instanceof CardPackAdapter){
			mAdapter = (CardPackAdapter) adapter;
			super.setAdapter(adapter);
		}	
	}
	
	 
	/** 设置监听器，用以监听列表滚动到不同卡片显示位置 */
	public void setCardScrollListener(Handler hanlder) {
		mCardHandler = hanlder;		
	}

	/** 派发卡片滚动更新 */
	public final void dispatchCardMessage() {
		if (mCardHandler != null) {
			// The first visible position is shifted back by one and clamped at zero, so positions
			// 0 and 1 both report the first card.
			MemberCard card = mAdapter.getItem(Math.max(getFirstVisiblePosition() - 1, 0));			
			if (card != null) {
				mCardHandler.obtainMessage(CARD_SCROLLED, card).sendToTarget();
			}
		}		
	}
		
	public int getCardCount(){ 
		return  mAdapter.getCount();
	}
	
	/**
	 * tradeGuid must not be null. ItemHeight is the pixel height of one row and turns a distance
	 * in rows into a scroll distance.
	 */
	public  void scrollToGroup(String tradeGuid,int ItemHeight){
		int firstPosition = getFirstVisiblePosition();
		setSelection(firstPosition);
		
		int i=0;
		final int n = mAdapter.getCount();
		// i counts list positions, which run ahead of adapter indexes by the number of header
		// views. Only the first card with a matching trade guid is used.
		for(i=getHeaderViewsCount();i<n+getHeaderViewsCount();i++ ){		
			final MemberCard card = mAdapter.getItem(i-getHeaderViewsCount());
			if (card.getTradeGuid() != null) {
				if (tradeGuid.equals(card.getTradeGuid())) {
					// When the target lies close enough to the end to fit on screen, the list just
					// scrolls to the last row instead.
					if( (getCount()-i) <= getChildCount()){
						 smoothScrollToPosition(getCount() - 1);
					}else{
						if(i == firstPosition){
							setSelection(i); 
						}else{
							// Example: firstPosition 1, i 4 and ItemHeight 100 scroll 3*100+2 =
							// 302 pixels over 2000 ms.
							smoothScrollBy((i-firstPosition)*ItemHeight+2,2000);//滚动到tradeGuid处 , 
						}			
							
					} 
					break;
				}  
			}
		}

	}

	private ProgressBar mDialogProgress;
	public void setDialogProgress(ProgressBar dialog){
		mDialogProgress=dialog;
	}
	  

	@Override
	public void onClear() {	
		mAdapter.clear();
	}

	@Override
	public synchronized void onReload() { 
		if(mMember.isLogin()){			
			mMember.loadMemberBaseInfo(new WebResponse(mHandler));
			setIdleState();
		} else {
			onRefreshComplete();
		}
	}

	@Override
	protected void onLoadNextPage() {}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new  CarduolaHandler(mContext) {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START: 
					if(mDialogProgress !=null)mDialogProgress.setVisibility(View.VISIBLE);
					 break;	
				case WebResponse.MSG_REQUEST_END: 					
					if(mDialogProgress !=null) mDialogProgress.setVisibility(View.INVISIBLE);
					break;
				case MSG_QUERY_CARDLIST_BY_MEMBER_SUCCESS: {
					 mAdapter.refreshCardPackList();					 
					 resetAllState(); 
					break; 
				}
				case MSG_QUERY_CARDLIST_BY_MEMBER_FAILED:
				case MSG_QUERY_MEMBER_CARD_INFO_FAILED: {
						// Both failure cases carry a Result whose value is shown as a short toast.
						Result result = (Result) msg.obj; 
					  Toast.makeText(mContext,result.getValue() , Toast.LENGTH_SHORT).show();
					  break;
				}
				case MSG_QUERY_MEMBER_CARD_INFO_SUCCESS: {				//查询网络后的卡的刷新
					MemberCard card = (MemberCard) msg.obj;
					switchMemberCardDetailActivity(card); 
					break;
				}
				default:	
					super.handleMessage(msg);	
					break;
				}
			}
				
		};
	}

	private void resetAllState(){
		setIdleState();
		onRefreshComplete();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) { 
		// List positions are one ahead of adapter indexes here, so position 1 is the first card.
		MemberCard card = mAdapter.getItem(position-1);
		if(card != null){
			// A card that already has its details opens directly; otherwise its details are
			// fetched, and the success message opens it.
			if(card.isHasDetail())
				switchMemberCardDetailActivity(card); 
			 else
				mService.queryMemberCardInfo(card,new WebResponse(mHandler)); 
		}  
	}
	
	private void  switchMemberCardDetailActivity(MemberCard card){
		mService.setCurrentMemberCard(card);
  	    // The workflow is cleared before the detail screen starts with the _s_mode extra set to
  	    // _special.
  	    WorkflowManager.clearWorkflow(); 
  	    Intent intent = new Intent();
	    intent.putExtra("_s_mode", "_special");
	    HomeActivity.startActivity(MemberCardDetailActivity.class, intent);
	}
 

}

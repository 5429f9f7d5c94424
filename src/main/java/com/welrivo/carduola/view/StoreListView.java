/*
 * A pull-to-refresh list of member cards that picks a backend query by the trade category's class,
 * feeds each returned page into StoreListAdapter, and opens a card's detail screen when a row is
 * tapped. Callers first set the category and the inputs its class needs (store, store name,
 * region, points parameters, home URL). onReload then requests page 1, or shows cached cards for
 * plain category browsing, and onLoadNextPage requests the following page. A pull runs onClear
 * before onReload. List replies arrive on queryHandler, which loads the adapter and calls
 * resetAllState to clear the category's loading flag and end the refresh.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.MemberCardDetailActivity;
import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.WorkflowManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

final public class StoreListView extends PullToRefreshListView implements AdapterView.OnItemClickListener {
	StoreListAdapter mAdapter;
	TradeCategory mCategory;
	Store mStore;
	CarduolaService mService = CarduolaService.getCarduolaService();
	MemberCard mCard;
	ProgressBar mDialogProgress;
	Member menber;
	String StoreName="";
	String Token = "";
	String RegionCode="";
	String RegionLevel="";
	String TradeGuid ="";
	String home_url="";
	int IntegralType=0;
	double IntegralValue = 0.0;
	/**
	 * Receives replies to the list queries sent by onReload and onLoadNextPage; row-tap queries
	 * reply to mHandler instead.
	 */
	private CarduolaHandler queryHandler;

	AppConfig config;
	public StoreListView(Context context) {
		this(context, null);
	}

	public StoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new StoreListAdapter(context);
		this.setAdapter(mAdapter);
		this.uniteListView(this); 
		queryHandler = new CarduolaHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					// The spinner appears only while no cards are cached yet, so paging requests
					// don't cover an already filled list.
					if (mDialogProgress != null && mCategory.getMemberCardList().isEmpty()){
						mDialogProgress.setVisibility(View.VISIBLE);}
					break;
				case WebResponse.MSG_REQUEST_END:
					if (mDialogProgress != null){
						mDialogProgress.setVisibility(View.INVISIBLE);}
					break;

				case MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED:
					Result result = (Result) msg.obj;
					Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
					resetAllState(); // 总是恢复状态机
					break;
				case MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS:
					// The message carries no cards: the page and its paging numbers are read back
					// from mCategory.
					loadMemberCardList(mCategory.getMemberCardList(),
							mCategory.getPageCount(), mCategory.getPageIndex());
					resetAllState(); // 总是恢复状态机
					break;
				case MSG_QUERY_CARDLIST_BY_STORE_SUCCESS:
					mAdapter.loadStoreList(mStore.getMemberCardList(),mStore.getPageCount(), mStore.getPageIndex());
					resetAllState(); // 总是恢复状态机
					break;
				case MSG_QUERY_CARDLIST_BY_STORE_FAILED:
					Result res = (Result) msg.obj;
					Toast.makeText(mContext, res.getValue(), Toast.LENGTH_SHORT).show();
					resetAllState(); // 总是恢复状态机
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		this.setOnScrollListener(this);
		this.setOnItemClickListener(this);
		// A pull clears the adapter and resets the category first, so the default branch of
		// onReload finds an empty list and requests page 1 instead of reshowing the cache.
		this.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onClear();
				onReload();
			}
		});
		setIdleState();
	}

	public void setDialogProgress(ProgressBar dialog) {
		this.mDialogProgress = dialog;
	}

	/**
	 * Needed before onReload or any row is drawn, since the adapter and every query branch read
	 * this category.
	 */
	public void setTradeCategory(TradeCategory category) {
		this.mCategory = category;
		mAdapter.SetTradeCategory(mCategory);
	}

	public void setStore(Store store ) {
		this.mStore = store;
	}

	public void setStoreNameToken(String storename,String token) {
		this.StoreName = storename;
		this.Token =token;
	}

	/**
	 * Inputs for the points-exchange query. Region code and level are shared with the birthday and
	 * holiday setters, so whichever setter ran last wins.
	 */
	public void setIntegralParams(String Code,String Level,String tradeGuid, int integralType,double integralValue) {
		this.RegionCode = Code;
		this.RegionLevel = Level;
		this.TradeGuid=tradeGuid;
		this.IntegralType=integralType;
		this.IntegralValue = integralValue;
	}
	public void setBirthDiscount(String Regioncode,String Regionlevel) {
		this.RegionCode = Regioncode;
		this.RegionLevel = Regionlevel;

	}

	public void setHolidaySpecial(String Regioncode,String Regionlevel) {
		this.RegionCode = Regioncode;
		this.RegionLevel = Regionlevel;

	}
	public void setHomeUrl(String url) {
		this.home_url=url;
	}
	@Override
	public void onClear() {
		mAdapter.clear();
		if (mCategory != null)
			mCategory.reset();
		setIdleState();
	}

	public void onResume(){
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public synchronized void onReload() {
		// The configuration read here is also used by later onLoadNextPage calls for search, home
		// and category queries.
		config = AccessDatabase.getAccessDatabase().getAppConfig();	
		if (mCategory != null) {
			if (mCategory.isLoading())
				return;

			if(mCategory.getCategory()== TradeCategory.TradeClass.SEARCHSTORE) {
				mCategory.setLoading(true);
				mService.queryCardListByTrade(config,mCategory,StoreName,1,new WebResponse(queryHandler));
			}
			else if (mCategory.getCategory() == TradeCategory.TradeClass.STORE_CARDS) {
				mCategory.setLoading(true);
				mService.queryCardsByStore(mStore, 1,new WebResponse(queryHandler));
			}
			else if(mCategory.getCategory() == TradeCategory.TradeClass.IntergralExchange) {
				mCategory.setLoading(true);
				mService.queryIntegralExchangeCard(mCategory,1,this.RegionCode,this.RegionLevel,this.TradeGuid,this.IntegralValue,
						this.IntegralType,new WebResponse(queryHandler));
			}
			else if(mCategory.getCategory() == TradeCategory.TradeClass.BirthDiscound) {
				mCategory.setLoading(true);
				mService.BirthDiscount(menber,mCategory,1,this.RegionCode,this.RegionLevel,new WebResponse(queryHandler));
			}
			else if(mCategory.getCategory() == TradeCategory.TradeClass.HolidaySpecial) {
				mCategory.setLoading(true);
				mService.HolidaySpecial(menber,mCategory,1,this.RegionCode,this.RegionLevel,new WebResponse(queryHandler));
			}
			else if(mCategory.getCategory() == TradeCategory.TradeClass.IntergralExchange) {
				mCategory.setLoading(true);
			}
			else if(mCategory.getCategory()==TradeCategory.TradeClass.HOME_CARDLIST){
				mCategory.setLoading(true);
				config = AccessDatabase.getAccessDatabase().getAppConfig();	
				mService.queryDataByUrl(config,mCategory,this.home_url,1,new WebResponse(queryHandler));
			}
			else { // 类别检索

				ArrayList<MemberCard> list = mCategory.getMemberCardList();
				// Only an empty cache triggers a request. Otherwise the cached pages go to the
				// adapter without network access, and the adapter skips cards it already shows.
				if (list.isEmpty()) {
					list.clear();
					mAdapter.clear();
					// 请求第一页
					mCategory.setLoading(true);
					mService.queryCardListByCategory(config,mCategory, 1,new WebResponse(queryHandler));
				} else {
					// 如果有缓存数据，显示缓存数据
					loadMemberCardList(list, mCategory.getPageCount(),mCategory.getPageIndex());
				}
			}
		} else {
			onRefreshComplete();
		}
		// Runs right after the request is sent, without waiting for the reply.
		setIdleState();
	}

	/**
	 * Called on every success and failure, so the loading flag set in onReload is cleared and a
	 * later reload is not ignored.
	 */
	private void resetAllState() {
		setIdleState();
		if (mCategory != null) {
			mCategory.setLoading(false);
		}
		onRefreshComplete();
	}

	private void loadMemberCardList(ArrayList<MemberCard> l, int pageCount,int pageIndex) {
		mAdapter.loadStoreList(l, pageCount, pageIndex);
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		// Builds a handler for card-detail replies. It overrides dispatchMessage, so these four
		// messages bypass handleMessage, and any other message falls through to the base
		// handleMessage.
		return new CarduolaHandler(mContext) {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					if (mDialogProgress != null) mDialogProgress.setVisibility(View.VISIBLE);
					break;
				case WebResponse.MSG_REQUEST_END:
					if (mDialogProgress != null) mDialogProgress.setVisibility(View.INVISIBLE);
					break;
				case MSG_QUERY_MEMBER_CARD_INFO_SUCCESS:
					switchMemberCardDetailActivity((MemberCard) msg.obj);
					break;
				case MSG_QUERY_MEMBER_CARD_INFO_FAILED:
					Result result = (Result) msg.obj;
					Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions run one ahead of adapter indices: position 0 is ignored and position 1
		// maps to card 0.
		if(position<1) return;
		int realPos = position - 1;
		mCard = mAdapter.getItem(realPos);
		if (mCard != null) {
			MemberCard card = null;
			// If the logged-in member already holds this card type, the member's own card is
			// queried, with the list card's multi-buy flag and member count copied onto it.
			// Otherwise only the card type's information is fetched.
			if (mService.isLogin()) {
				card = mService.getLoginMember().getMemberCardByType(mCard.getCardTypeGuid());
			}
			if (card != null) {
				card.setIsMultiBuy(mCard.getIsMultiBuy());
				card.setMemberCount(mCard.getMemberCount());
				mService.queryMemberCardInfo(card, new WebResponse(this.mHandler));
			} else {
				// 获取会员卡类信息
				mService.getCardTypeInfo(mCard,new WebResponse(this.mHandler));
			}
		}
	}
	/**
	 * Stores the card as the service's current card for the detail screen, clears the workflow,
	 * then starts the detail activity.
	 */
	private void switchMemberCardDetailActivity(MemberCard card) {
		mService.setCurrentMemberCard(card);
		WorkflowManager.clearWorkflow();
		HomeActivity.startActivity(MemberCardDetailActivity.class,new Intent());
	}

	@Override
	protected void onLoadNextPage() {
		int pageIndex ;
		int pageCount ;
		// Store-card paging lives on mStore, and every other class's paging on mCategory. Example:
		// at pageIndex 2 of pageCount 3, page 3 is requested; at 3 of 3 nothing is sent, the view
		// goes idle and the adapter's "more" row is switched off.
		if (mCategory.getCategory()==TradeCategory.TradeClass.STORE_CARDS) {
			pageIndex = mStore.getPageIndex();
			pageCount = mStore.getPageCount();
		} else {
			pageIndex = mCategory.getPageIndex();
			pageCount = mCategory.getPageCount();
		}
		if (pageIndex < pageCount) {
			if (mCategory.getCategory()==TradeCategory.TradeClass.STORE_CARDS) {
				mService.queryCardsByStore(mStore, pageIndex + 1,new WebResponse(queryHandler));
			} else if(mCategory.getCategory()==TradeCategory.TradeClass.SEARCHSTORE) {
				mService.queryCardListByTrade(config,mCategory,StoreName,pageIndex+1,new WebResponse(queryHandler));			
			}
			else if(mCategory.getCategory()==TradeCategory.TradeClass.IntergralExchange) {
				mService.queryIntegralExchangeCard(mCategory,pageIndex+1,this.RegionCode,this.RegionLevel,this.TradeGuid,this.IntegralValue,
						this.IntegralType, new WebResponse(queryHandler));			
			}
			else if(mCategory.getCategory()==TradeCategory.TradeClass.BirthDiscound) {
				mService.BirthDiscount(menber,mCategory,pageIndex+1,RegionCode,RegionLevel, new WebResponse(queryHandler));
			}
			else if(mCategory.getCategory()==TradeCategory.TradeClass.HolidaySpecial) {
				mService.HolidaySpecial(menber,mCategory,pageIndex+1,RegionCode,RegionLevel, new WebResponse(queryHandler));
			}
			else if(mCategory.getCategory()==TradeCategory.TradeClass.HOME_CARDLIST) {
				mService.queryDataByUrl(config,mCategory,this.home_url,pageIndex+1, new WebResponse(queryHandler));
			}
			
			else {
				mService.queryCardListByCategory(config,mCategory, pageIndex + 1,new WebResponse(queryHandler));
			}
		} else {
			setIdleState();
			mAdapter.setShowMore(false);
		}
	}
}

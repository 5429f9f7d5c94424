/*
 * A pull-to-refresh list of the stores linked to the current member card, loaded page by page
 * through the service. A refresh clears the adapter and its paging, then requests again. Scrolling
 * to the end asks for the next page while pages remain. Replies reach the handler, which toggles
 * the optional progress bar, shows failures as toasts, fills the adapter from the card on success,
 * and opens the store detail screen after a store query.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.StoreDetailActivity;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

/**
 * 自由卡下展示门店List
 * 
 * 
 */
public class PublicCardStoreListView extends PullToRefreshListView {

	final CarduolaService mService = CarduolaService.getCarduolaService();
	/**
	 * Read once when the view is created, so a card chosen later is not seen by this list. With no
	 * card, every request is skipped.
	 */
	final MemberCard card = mService.getCurrentMemberCard();

	PublicCardStoreAdapter mAdapter;
	ProgressBar mDialogProgress;
	Store store;


	public PublicCardStoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new PublicCardStoreAdapter(context);
		uniteListView(this);
		setOnScrollListener(this);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				onClear();
				onReload();
			}
		});
		setAdapter(mAdapter);
		setIdleState();
	}

	public PublicCardStoreListView(Context context) {
		this(context, null);
	}

	
	public void setDialogProgress(ProgressBar dialog) {
		mDialogProgress = dialog;
	}
	
	@Override
	public void onClear() {
		mAdapter.clear();
		setIdleState();
	}

	@Override
	public void onReload() {
		if (card != null) {
			// After onClear the shared paging object is back at page 1, so this request starts
			// from the first page.
			mService.queryPublicClientByCard(card, mAdapter.dataSoure, new WebResponse(mHandler));
			setIdleState();
		}
	}

	private void resetAllState() {
		setIdleState();
		onRefreshComplete();
	}

	@Override
	protected void onLoadNextPage() {
		if (card != null) {
			// 当前页
			int pageIndex = mAdapter.dataSoure.getPageIndex();
			// 总页数
			int pageCount = mAdapter.dataSoure.getPageCount();

			// Example: at page 2 of 3 the index becomes 3 and that page is requested; at 3 of 3
			// nothing is sent.
			if (pageIndex < pageCount) {
				mAdapter.dataSoure.setPageIndex(pageIndex + 1);
				mService.queryPublicClientByCard(card, mAdapter.dataSoure, new WebResponse(mHandler));
			}
		}
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					if (mDialogProgress != null)
						mDialogProgress.setVisibility(ProgressBar.VISIBLE);
					break;
				case WebResponse.MSG_REQUEST_END:
					if (mDialogProgress != null)
						mDialogProgress.setVisibility(ProgressBar.INVISIBLE);
					break;
				case MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED:
				case MSG_QUERY_STORE_INFO_FAILED:
					Result result = (Result) msg.obj;
					Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
					break;
				case MSG_QUERY_STORE_INFO_SUCCESS:
					store = (Store) msg.obj;
					CarduolaService.getCarduolaService().setCurrentStore(store);
					HomeActivity.startActivity(StoreDetailActivity.class);
					break;
				case MSG_QUERY_PUBLICSTORE_SUCCESS:
					// The stores are read from the card object, not from msg.obj.
					mAdapter.onLoad(card.getCard_publicStores());
					resetAllState();
					break;
				case MSG_QUERY_PUBLICSTORE_FAILED:
					Result r = (Result) msg.obj;
					resetAllState();
					break;
				}
			}
		};
	}

}

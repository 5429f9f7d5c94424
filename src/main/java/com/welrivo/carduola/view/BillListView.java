/*
 * Shows a member's consumption records as a grouped list with every group expanded, and pages more
 * records in as the user scrolls. setMemberCard picks either all of the logged-in member's records
 * or one card's records, then requests page 1. When a scroll stops on the last row,
 * onScrollStateChanged switches state from idle to load and onLoadNextPage asks for the next page.
 * Each request fills the shared billData object. The handler's success case passes that data to
 * the adapter, expands every group and returns to idle.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.BillDataList;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

public final class BillListView extends ExpandableListView implements AbsListView.OnScrollListener {
    final CarduolaService mService = CarduolaService.getCarduolaService();
    Member mMember = mService.getLoginMember();
    Context mContext; 
    BillListAdapter mAdapter; 
    /**
     * Passed to every request and read back on success, so it carries the current page index and
     * page count from one load to the next.
     */
    private final BillDataList billData = new BillDataList();
    
    TextView emptyView; 
    /**
     * Idle lets a next-page load start; load blocks further loads until the success message or the
     * last-page check resets it. The two values only need to differ.
     */
    static final int STATE_IDLE = 2;
    static final int STATE_LOAD = 4;   
    private int state ;
    private String mCardGuid;
    
    /**
     * Overrides dispatchMessage rather than handleMessage, so every message is handled here
     * directly. The start and end messages show and hide the progress bar, and are skipped while
     * no bar has been set.
     */
    protected Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WebResponse.MSG_REQUEST_START:
				if(mDialogProgress !=null)mDialogProgress.setVisibility(View.VISIBLE);
				break;
			case WebResponse.MSG_REQUEST_END:
				if(mDialogProgress !=null) mDialogProgress.setVisibility(View.INVISIBLE);
				break;
			case ICarduolaDefine.MSG_QUERY_CONSUMERECORDS_SUCCESS:	{  
				mAdapter.loadBillData(billData.getBillData());
				expandAll();
				setIdleState();
				
				break;
			}
			}
		}
	};
    // 获取更多，更新状态
    protected final void setIdleState(){ 
    	state = STATE_IDLE;
    }
    
    private ProgressBar mDialogProgress;
    public void setDialogProgress(ProgressBar dialog){
		mDialogProgress=dialog;
	}
    
    public BillListView(Context context){
          this(context,null);
    }   
       
	public BillListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mAdapter = new BillListAdapter(mContext);	
		setAdapter(mAdapter);
		
		setDividerHeight(2);
		setCacheColorHint(Color.TRANSPARENT);
		setChildDivider(null);
		setDivider(null);
		setGroupIndicator(null);
		setIdleState();
		setVerticalScrollBarEnabled(false);
		setOnScrollListener(this);
	}

	/**
	 * Builds the empty-state label once and adds it to this view's parent. The view must already
	 * sit inside a ViewGroup before setMemberCard is first called, because a null parent throws
	 * here.
	 */
	private void SetEmptyRecord(){
	  if(null == emptyView){
		emptyView= new TextView(mContext);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setText("暂时无消费记录");
		emptyView.setTextColor(Color.RED);
		emptyView.setTextSize(20);
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		((ViewGroup) getParent()).addView(emptyView);//获取viewgrop后才add child view
		setEmptyView(emptyView);  
	  } 
	}
	

	
	// card_guid or null
	public void setMemberCard( String cardGuid){	
		// Stored so that later pages come from the same source; a null card means the member's
		// records across all cards. Each call starts again at page 1.
		mCardGuid = cardGuid;
		SetEmptyRecord();  
		if(null==cardGuid){
			mService.getConsumeRecordList(mMember, billData,1,new WebResponse(mHandler)); 
		}else{
			mService.getCardConsumeRecordList(cardGuid, billData,1,new WebResponse(mHandler)); 
		}
	} 
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止在列表末尾且空闲时，加载下一页
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// Reached only when scrolling has stopped with the last row visible. Switching to load
			// before the call stops repeated scroll stops from requesting the same page twice.
			if (state == STATE_IDLE) {
				state = STATE_LOAD;
				onLoadNextPage();
				 
			}
		}
	}

 
	// 展开所有group
	public final void expandAll() {
		int n = mAdapter.getGroupCount();
		for (int i = 0; i < n; i++) {
			expandGroup(i);
		}
	}
 
	 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 
	}
 
	protected void onLoadNextPage() {
 		int pageIndex = billData.getPageIndex();
		int pageCount = billData.getPageCount();
		// Example: pageIndex 2 and pageCount 3 request page 3 from the card or the member source.
		// pageIndex 3 of 3 logs and returns to idle instead, so later scrolls make no request.
		if (pageIndex < pageCount && mCardGuid != null) {
			mService.getCardConsumeRecordList(mCardGuid, billData,pageIndex+1,new WebResponse(mHandler)); 
		} else if (pageIndex < pageCount) {
			mService.getConsumeRecordList(mMember, billData,pageIndex+1,new WebResponse(mHandler)); 
		} else { 
			Debug.LOGD("mMember BillData The end page");
			setIdleState();
		}
	}
	
}

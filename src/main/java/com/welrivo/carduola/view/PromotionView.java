/*
 * Lists a store's promotion titles in a ListView sized to show every row, with an empty-state
 * view, and opens a promotion's page when its row is tapped. setPromotion drops promotions whose
 * trimmed title is empty. It keeps the rest in listedPromotions, in the same order as the
 * adapter's strings, so a row position maps straight to its Promotion. The list height is then
 * fixed to the total of the row heights. A tap puts the promotion in BussinessBrowserActivity's
 * static mPromotion field and starts that activity from the current activity.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrivo.carduola.BussinessBrowserActivity;
import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.model.Promotion;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

/**
 * 门店促销网页
 * 
 * 
 */
public class PromotionView extends LinearLayout implements AdapterView.OnItemClickListener {
	
	CarduolaService mService = CarduolaService.getCarduolaService();
	
	ListView promotionListView;
	
	/**
	 * Every promotion of the store, blank titles included; the empty view is shown only when this
	 * list is empty.
	 */
	ArrayList<Promotion> promotionList;
	/** The promotions that are listed, row by row. */
	ArrayList<Promotion> listedPromotions;
	Store _store ;
	
	View emptyView ;
	
	protected Context mContext;
	LayoutInflater mInflater;
	private ProgressBar mDialogProgress;
	protected Handler mHandler = new Handler();

	public PromotionView(Context context) {
		this(context, null);
	}

	public PromotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.bussiness_promotion, this);
		promotionListView = (ListView)findViewById(R.id.promotion_group);
		emptyView = findViewById(R.id.txt_no_promotion);
		
	}
	
	
	public void setDialogProgress(ProgressBar dialog) {
		mDialogProgress = dialog;
	}
	public void setPromotion(Store store){
		if(store!=null){
			_store = store;
			promotionList = store.getPromotionList();
			ArrayList<String> array_promotions =new ArrayList<String>();
			listedPromotions = new ArrayList<Promotion>();
			// Example: titles "A", "  ", "B" give adapter strings A and B, and listedPromotions
			// holds the first and third promotions, so row 1 maps to the third.
			for(int i = 0;i<promotionList.size();i++){
				String title = promotionList.get(i).getPromotionTitle().trim();
				if(!title.isEmpty()){
					array_promotions.add(title);
					listedPromotions.add(promotionList.get(i));
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
					R.layout.bussiness_promotion_item,R.id.txt_promotion_content, array_promotions);
			
			promotionListView.setDivider(mContext.getResources().getDrawable(R.drawable.dark_dash));
			promotionListView.setAdapter(adapter);
			promotionListView.setOnItemClickListener(this);
			// Must run after setAdapter, because the height is measured from the adapter's rows;
			// with no adapter it returns early.
			setListViewHeight(promotionListView);
			
			if(promotionList.isEmpty()){
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * 根据所有子项的高度设置ListView的高度
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		 ListAdapter listAdapter = listView.getAdapter();
         if (listAdapter == null) {
        	 return;
         }

         int totalHeight = 0;
         int len = listAdapter.getCount();
         // Each row is built fresh with no recycled view and measured with both specs 0, which is
         // MeasureSpec.UNSPECIFIED, so it reports its natural height.
         for (int i = 0; i < len; i++) {
        	 // listAdapter.getCount()返回数据项的数目
                 View listItem = listAdapter.getView(i, null, listView);

                 // 计算子项View 的宽高
                 listItem.measure(0, 0);
                 totalHeight += listItem.getMeasuredHeight();
                 // 统计所有子项的总高度
         }

         ViewGroup.LayoutParams params = listView.getLayoutParams();
         // Dividers sit only between rows, so there are count minus one of them: 3 rows of 40 px
         // with a 2 px divider give 120 + 2 * 2 = 124. With no rows, the max keeps the divider
         // term at 0.
         params.height = totalHeight
                 + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
         //   listView.getDividerHeight()获取子项间分隔符占用的高度
         // params.height最后得到整个ListView完整显示需要的高度
         listView.setLayoutParams(params);
		
	}
	/*
	 * 跳转到 促销浏览器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the listed promotions, which skip the blank titles.
		Promotion promotion = listedPromotions.get(position);
		// A null promotion or an empty URL shows a toast instead of opening the browser.
		if(promotion!=null&&!promotion.getPromotionUrl().isEmpty()){
			
			
			Intent intent = new Intent();
			intent.setClass(mContext, BussinessBrowserActivity.class);
			BussinessBrowserActivity.mPromotion = promotion;
			HomeActivity.getActivityManager().getCurrentActivity().startActivity(intent);
			
		}else{
			Toast.makeText(mContext, "链接地址为空", Toast.LENGTH_SHORT).show();
		}
	}
	
}

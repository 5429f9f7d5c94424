/*
 * Backs a list of trade categories. loadTradeCategory replaces the adapter's rows with the given
 * list and asks the view to redraw. getView then builds or reuses one TradeCategoryItemView per
 * row and hands it the row's position and category.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrivo.carduola.model.TradeCategory;

import java.util.ArrayList;

/**
 * Rows of the market's trade category list, one TradeCategoryItemView per category.
 */
public final class TradeCategoryAdapter extends BaseCarduolaAdapter {
	/**
	 * Holds its own copies of the element references, so adding to or removing from the caller's
	 * list later does not change the rows.
	 */
	private final ArrayList<TradeCategory> mList = new ArrayList<TradeCategory>();

	public TradeCategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TradeCategory getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row of another view type is not reused; a new item view is made instead.
		TradeCategoryItemView item = convertView instanceof TradeCategoryItemView
				? (TradeCategoryItemView) convertView : new TradeCategoryItemView(context);
		item.setCategory(position, getItem(position));
		return item;
	}

	public void loadTradeCategory(ArrayList<TradeCategory> list) {
		// Clearing first makes each load replace the rows instead of appending to them.
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}
}

/*
 * Adapts a list of stores to PublicCardStoreItemView rows. dataSoure carries the page index and
 * count that the owning list uses when it requests more stores.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrivo.carduola.model.PageData;
import com.welrivo.carduola.model.Store;

import java.util.ArrayList;

public class PublicCardStoreAdapter extends BaseCarduolaAdapter {

	public PageData dataSoure = new PageData();

	public ArrayList<Store> card_publicStores = new ArrayList<Store>();

	public PublicCardStoreAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return card_publicStores.size();
	}

	@Override
	public Store getItem(int position) {
		return card_publicStores.size() != 0 ? card_publicStores.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (getItem(position) != null) {
			Store store = getItem(position);
			if (convertView == null) {
				convertView = new PublicCardStoreItemView(context);
			}

			PublicCardStoreItemView itemView = (PublicCardStoreItemView) convertView;
			itemView.setStore(position, store);

		}
		return convertView;
	}

	/**
	 * Null or empty input is ignored. Otherwise the caller's list object itself replaces the
	 * current one, so later changes to that object change what this adapter shows.
	 */
	public void onLoad(ArrayList<Store> soure) {
		if (soure != null && soure.size() > 0) {
			card_publicStores = soure;
			notifyDataSetChanged();
		}
	}

	/**
	 * Resets paging to page 1 of 1 and empties the list. Because onLoad keeps the caller's list
	 * object, this also empties that same list.
	 */
	protected void clear() {
		dataSoure.setPageCount(1);
		dataSoure.setPageIndex(1);
		card_publicStores.clear();
		notifyDataSetChanged();
	}

}

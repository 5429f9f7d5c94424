/*
 * Shows search keywords as buttons, and a tap on one opens the store list for that name. onReload
 * replaces the whole keyword list.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrivo.carduola.R;
import com.welrivo.carduola.StoreListActivity;

import java.util.ArrayList;

/**
 * 搜索关键字按钮的Adapter
 *
 */
public class SearchButtonAdapter extends BaseCarduolaAdapter {

	private ArrayList<String> search_names = new ArrayList<String>();
	Context mContext;

	public SearchButtonAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list, possible after onReload(null), counts as empty.
		return search_names != null ? search_names.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return search_names != null ? search_names.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button btn_name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_button_item, null);
			btn_name = (Button) convertView.findViewById(R.id.btn_search_name);
			// The Button is stored as the row's tag, so a recycled row skips the lookup.
			convertView.setTag(btn_name);
		} else {
			btn_name = (Button) convertView.getTag();
		}
		final String name = getItem(position);
		btn_name.setText(name);

		// The listener is set again on every bind, so it captures this row's name rather than the
		// name the recycled view showed before.
		btn_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoreListActivity.class);
				// The intent carries NAME as the list type and the keyword under the NAME key.
				intent.putExtra(StoreListActivity.list_Type, StoreListActivity.NAME);
				intent.putExtra(StoreListActivity.NAME, name);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	public void onReload(ArrayList<String> searchs) {
		search_names = searchs;
		notifyDataSetChanged();
	}

}

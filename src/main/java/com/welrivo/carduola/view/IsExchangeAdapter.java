/*
 * Shows a list of plain strings, one text row each, backed by a list the caller can replace whole.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivo.carduola.R;

import java.util.ArrayList;

public class IsExchangeAdapter extends BaseCarduolaAdapter {
	ArrayList<String> list_exchange = new ArrayList<String>();
 
	public IsExchangeAdapter(Context context) {
		super(context); 
	} 

	@Override
	public int getCount() {
		return list_exchange != null ? list_exchange.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// Returns null for a negative position or an empty list. In that case getView leaves the
		// row's text as it was.
		return (position >= 0 && null != list_exchange && list_exchange
				.size() >= 1) ? list_exchange.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final HolderView holder;
		final String str = getItem(position);
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.county_list_item, null);
			holder.exchangeName = (TextView) convertView
					.findViewById(R.id.txt_county_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		if (str != null) {
			holder.exchangeName.setText(str); 
		}
		return convertView;
	}

	public void refreshExchangeList(ArrayList<String> _list) {
		// 传入的可能就是当前列表，不能清空
		if (list_exchange != _list) {
			list_exchange.clear();
		}
		// The adapter keeps the caller's list object itself, so later changes the caller makes to
		// it show up at the next notify.
		list_exchange = _list;
		notifyDataSetChanged();
	}

	private static class HolderView {
		TextView exchangeName;
	}



}

/*
 * Shows refund reasons from a String array and draws each row's text in black.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CardRefundReasonAdapter extends ArrayAdapter {
	TextView text;
	String[] list_refundReason = null;
	LayoutInflater mInflater;
	View view;
	int mFieldId = 0;
	int resource = 0;

	public CardRefundReasonAdapter(Context context, int resource,
			int fieldId, Object[] objects) {
		super(context, resource, fieldId, objects);
		
		mInflater = LayoutInflater.from(context);
		
		// The objects array must really be a String[], or this cast throws.
		this.list_refundReason = (String[]) objects;
		this.resource = resource;
		this.mFieldId = fieldId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) { 
			view = mInflater.inflate(resource, parent, false);

		} else {
			view = convertView;
		}
		// With a field id of zero, the row is left to ArrayAdapter alone.
		if (mFieldId != 0) {
			text = (TextView) view.findViewById(mFieldId);
			text.setText(list_refundReason[position]);
			text.setTextColor(Color.BLACK);
		}
		// Passing the prepared view as convertView makes ArrayAdapter reuse it rather than inflate
		// a new one.
		return super.getView(position, view, parent);
	}
}

/*
 * Expandable-list adapter that shows bills grouped by month. loadBillData splits each bill time on
 * "/" or "-" and takes the second field as the month. It starts a new group whenever that field
 * differs from the previous bill's, so groups follow the input order. Group views show the month
 * label with an expand or collapse icon. Child views show the business, the time up to the first
 * space, the amount with its unit, and the address.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.model.BillData;

import java.util.ArrayList;

public final class BillListAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	/**
	 * Group labels stay index-aligned with list: the bills of group i are in list.get(i).
	 */
	private ArrayList<String> group = new ArrayList<String>();

	private ArrayList<ArrayList<BillData>> list = new ArrayList<ArrayList<BillData>>();

	protected LayoutInflater inflater;

	public BillListAdapter(final Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public BillData getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and hasStableIds is false, so ids need not survive reloads.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final BillData bill = getChild(groupPosition, childPosition);
		HolderView holder;
		// Recycled rows keep their HolderView in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.card_bill_item, null);
			holder = new HolderView();
			holder.payBussiness = (TextView) convertView
					.findViewById(R.id.txt_bill_bussiness);
			holder.payTime = (TextView) convertView
					.findViewById(R.id.txt_bill_time);
			holder.paymoney = (TextView) convertView
					.findViewById(R.id.txt_bill_money);
			holder.payAddress = (TextView) convertView
					.findViewById(R.id.txt_bill_address);
			holder.lineView = (ImageView) convertView
					.findViewById(R.id.bill_item_line);
			convertView.setTag(holder);
		}
		holder.payBussiness.setText(bill.getBussinessName());
		String[] subTime = bill.getbillTime().split(" ");
		if (subTime != null && subTime.length > 0)
			holder.payTime.setText(subTime[0]);
		switch (bill.getBillUnit()) {
		// The cast truncates rather than rounds, so 2.9 shows as 2, while other units print the
		// full value, 2.9.
		case MoneyTypeUseCount:
			// use counts are shown as whole numbers
			holder.paymoney.setText(new StringBuilder((int) bill.getBillMoney() + "")
					.append(bill.getBillUnit().getDesc()).toString());
			break;
		default:
			holder.paymoney.setText(new StringBuilder(bill.getBillMoney() + "")
					.append(bill.getBillUnit().getDesc()).toString());
			break;
		}

		holder.payAddress.setText(bill.getaddress());
		// The separator line is hidden only under the very last row of the whole list.
		if (isLastChild && groupPosition == getGroupCount() - 1) {
			holder.lineView.setVisibility(View.GONE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group != null ? group.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_bill_group, null);
		}
		final TextView viewTile = (TextView) convertView
				.findViewById(R.id.txt_group_name);
		final ImageView viewIcon = (ImageView) convertView
				.findViewById(R.id.image_group_status);
		viewTile.setText(group.get(groupPosition));
		// The icon is set on every bind, because a recycled group view may still show the other
		// icon.
		if (isExpanded)
			viewIcon.setImageResource(R.drawable.collapse);
		else
			viewIcon.setImageResource(R.drawable.expand);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public void loadBillData(ArrayList<BillData> bill) {
		list.clear();
		group.clear();
		// The data is cleared first, so null or empty input leaves the list empty and still
		// notifies.
		if (bill == null || bill.size() <= 0) {
			notifyDataSetChanged();
			return;
		}
		BillData bd;
		String[] subTime;
		String splitStr;
		String month = null;
		String strMonth;
		for (int i = 0; i < bill.size(); i++) {
			bd = bill.get(i);
			// The split uses "-" only when the time has no "/"; a time with neither gives one
			// field, and month "1" is used.
			splitStr = "/";
			if (bd.getbillTime().contains("/"))
				splitStr = "/";
			else if (bd.getbillTime().contains("-"))
				splitStr = "-";
			subTime = bd.getbillTime().split(splitStr);
			if (subTime.length > 1)
				strMonth = subTime[1];
			else
				strMonth = "1";
			// Bills are grouped by run, not by month value: second fields 05, 05, 04, 05 give
			// three groups, the first holding two bills.
			if (month == null || !month.equals(strMonth)) {
				month = strMonth;
				group.add(new StringBuilder(strMonth).append("\u6708").toString());
				list.add(new ArrayList<BillData>());
			}
			// Each bill goes into the newest group, which the block above created when the month
			// changed.
			list.get(group.size() - 1).add(bd);

		}

		notifyDataSetChanged();
	}

	/**
	 * clear the adapter data.
	 */
	protected final void clear() {
		list.clear();
		group.clear();
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's views; it is created once per inflated row and stored as that row's tag.
	 */
	public final class HolderView {

		TextView payBussiness;

		TextView payTime;

		TextView paymoney;

		TextView payAddress;

		ImageView lineView;

	}
}

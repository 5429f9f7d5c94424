package com.welrivo.carduola.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welrivo.carduola.R;

/**
 * The bill part of the bill screen: description, money, time and business (ll_bill_bussiness), the
 * card count and the list of cards (bill_card_list). BillDetailActivity looks the fields up by id
 * and fills them.
 */
public class BillPayInfoView extends LinearLayout {

	public BillPayInfoView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.bill_pay_info, this);
	}

}

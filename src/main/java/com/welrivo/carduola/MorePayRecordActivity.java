/*
 * Shows payment records by adding a BillListView, built in code, into the list_content container
 * inside the layout's bill frame. No member card is set on the list.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welrivo.carduola.view.BillListFrame;
import com.welrivo.carduola.view.BillListView;

public class MorePayRecordActivity extends BaseActivity {

	private BillListView billList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_payrecord);
		InitView();
	}

	private void InitView() {
		billList = new BillListView(mContext);
		BillListFrame billFrame = (BillListFrame) findViewById(R.id.bill_frame);
		LinearLayout view = (LinearLayout) billFrame
				.findViewById(R.id.list_content);
		view.addView(billList);
		// Because the list is created in code, its layout params are set by hand. It fills its
		// parent in both directions, with margins of 5, 20, 5 and 10 pixels for left, top, right
		// and bottom.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(5, 20, 5, 10);
		billList.setLayoutParams(lp);
		// The card passed to the list is null.
		billList.setMemberCard(null);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {

		case R.id.bnt_more_back:
			finish();
			break;

		default:
			break;
		}
	}
}

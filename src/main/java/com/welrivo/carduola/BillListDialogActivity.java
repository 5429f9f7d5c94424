/*
 * Dialog-styled screen listing the bill records of the service's current member card. It builds a
 * BillListView in code, places it with margins in the frame's list_content container and gives it
 * the card's guid. The back button finishes the activity.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.BillListFrame;
import com.welrivo.carduola.view.BillListView;

public class BillListDialogActivity extends BaseActivity {

	BillListView billList;
	final CarduolaService mService = CarduolaService.getCarduolaService();
	/**
	 * Read when the instance is constructed, before onCreate, so the service's current card has to
	 * be chosen already when this screen starts.
	 */
	final MemberCard card = mService.getCurrentMemberCard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView for the title bar removal to take
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_more_payrecord);
		InitView();
	}

	private void InitView() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.recharge_paytype_title);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_top_dlg));
		billList = new BillListView(this);

		BillListFrame listFrame = (BillListFrame) findViewById(R.id.bill_frame);
		LinearLayout view = (LinearLayout) listFrame.findViewById(R.id.list_content);
		view.addView(billList);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 20, 5, 10);
		billList.setLayoutParams(lp);
		billList.setMemberCard(card.getCardGuid());
	}

	public void buttonOnclick(View view) {
		switch (view.getId()) {
		/*
		 * 按钮返回
		 */
		case R.id.bnt_more_back:
			finish();
			return;
		}
	}
}

/*
 * Lists the refund reasons from the same array CardRefundActivity uses and lets the member pick
 * one. The tap handler writes the choice straight into CardRefundActivity's static fields and
 * views and then closes, so that screen must have bound them first. Picking the last entry shows
 * that screen's free-text field, and any other entry hides it.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welrivo.carduola.view.CardRefundReasonAdapter;

public class CardRefundReasonActivity extends BaseActivity {

	ListView list_reason;
	String[] list_refundReason = null;
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_refund_reasonlist);
		list_reason = (ListView) findViewById(R.id.list_refundreason);
		list_refundReason = getResources().getStringArray(R.array.refund_reason);
		InitView();
	}

	private void InitView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An absent key reads as 0, which would check the first reason; CardRefundActivity's
			// launch always puts a value, -1 when nothing matches.
			position = bundle.getInt("position");
		}
		CardRefundReasonAdapter adapter = new CardRefundReasonAdapter(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, list_refundReason);
		list_reason.setAdapter(adapter);
		list_reason.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (position != -1) {
			list_reason.setItemChecked(position, true);
		}
		list_reason.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				list_reason.setItemChecked(position, true);
				CardRefundActivity.txt_refundreason_title.setText(list_refundReason[position]);
				CardRefundActivity.position = position;
				if (position == list_refundReason.length - 1) {
					CardRefundActivity.refundReason.setVisibility(View.VISIBLE);
				} else {
					CardRefundActivity.refundReason.setVisibility(View.GONE);
				}
				finish();
			}
		});
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_membercard_refund_back:
			finish();
			break;
		}
	}
}

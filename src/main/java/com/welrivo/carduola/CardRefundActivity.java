/*
 * Requests a refund from the current member card, with an amount and a reason. The reason is
 * chosen on CardRefundReasonActivity, which writes its choice straight into this class's static
 * position, reason title and reason text field. Those views must therefore be bound here before
 * the picker opens. buttonOnclick opens the picker with the reason now shown already checked. On
 * submit it checks the amount and the reason before calling cardRefund, and the handler from
 * getMessageHandler shows the outcome and finishes the screen after a success.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

import java.math.BigDecimal;

public class CardRefundActivity extends BaseActivity {

	EditText refundValue;
	BigDecimal cardBalance;
	MemberCard card;
	Member member;
	String reason = "";
	/**
	 * Static so the picker can show this field when the last reason is chosen and hide it for any
	 * other.
	 */
	public static EditText refundReason;
	String[] list_refundReason = null;
	/**
	 * -1 means no reason has been picked. Each refund screen starts with none picked.
	 */
	public static int position = -1;

	public static TextView txt_refundreason_title, txt_cardbalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_refund);
		position = -1;
		card = mService.getCurrentMemberCard();
		member = mService.getLoginMember();
		// Views and the reason array are loaded only when both a current card and a logged-in
		// member exist.
		if (card != null && member != null) {
			InitView();
		}
	}

	private void InitView() {
		refundValue = (EditText) findViewById(R.id.txt_refund_value);
		refundReason = (EditText) findViewById(R.id.txt_refund_reason);
		txt_cardbalance = (TextView) findViewById(R.id.txt_cardbalance_value);
		txt_refundreason_title = (TextView) findViewById(R.id.txt_refundreason_title);
		cardBalance = card.getCardBalance();
		// A null card balance leaves the balance label with whatever text the layout gives it.
		if (cardBalance != null)
			txt_cardbalance.setText(cardBalance.toString());
		list_refundReason = getResources().getStringArray(R.array.refund_reason);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_membercard_refund_back:
			finish();
			break;
		case R.id.rl_refund_list:
			Intent intent = new Intent();
			// Finds the shown reason by its text; if the label matches no entry, -1 is passed and
			// the picker checks nothing.
			String shownReason = txt_refundreason_title.getText().toString().trim();
			int length = list_refundReason.length;
			int checkedPosition = -1;
			for (int i = 0; i < length; i++) {
				if(shownReason.equals(list_refundReason[i])){
					checkedPosition = i;
					break;
				}
			}
			intent.putExtra("position", checkedPosition);
			intent.setClass(CardRefundActivity.this,
					CardRefundReasonActivity.class);
			startActivity(intent);
			break;
		case R.id.bnt_refund_submit:
			String money = refundValue.getEditableText().toString().trim();
			BigDecimal refund_accout;
			if (money.isEmpty()) {
				showMessageDialog(getString(R.string.label_illegal_money));
			} else {
				try {
					refund_accout = new BigDecimal(money);
				} catch (Exception e) {
					showMessageDialog(getString(R.string.label_illegal_money));
					break;
				}

				if (refund_accout.compareTo(BigDecimal.ZERO) <= 0) {
					showMessageDialog(getString(R.string.label_illegal_money));
				} else if (refund_accout.compareTo(cardBalance) > 0) {
					showMessageDialog(getString(R.string.label_less_money));
				} else {
					// position is written only by the picker, so a reason must be chosen there
					// before submitting.
					if (position == -1) {
						showMessageDialog(getString(R.string.label_refund_reason_noselect));
					} else {
						// Example with four reasons: picking index 1 sends that array text, while
						// picking index 3, the last, sends the typed text instead.
						reason = list_refundReason[position];
						if (position == list_refundReason.length - 1)
							reason = refundReason.getEditableText().toString().trim();
						// Only the last entry of the reason array requires typed text; for it the
						// trimmed text field is what gets sent as the reason.
						if (reason.length() == 0
								&& position == list_refundReason.length - 1) {
							showMessageDialog(getString(R.string.label_refund_reason_hint));
							
						}else{
							// The amount goes out as BigDecimal text, keeping the scale the member
							// typed.
							mService.cardRefund(card, refund_accout.toString(), reason,new WebResponse(mHandler));
						}
					}
				}
			}
		}
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					showDialog(DIALOG_ID_REQUEST);
					break;
				case WebResponse.MSG_REQUEST_END:
					dismissDialog(DIALOG_ID_REQUEST);
					break;
				case MSG_MEMBER_CARD_REFUND_SUCCESS:
					showSuccessDialog();
					break;
				case MSG_MEMBER_CARD_REFUND_FAILED:
					Result result = (Result)msg.obj;
					showMessageDialog(result.getValue());
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	private void showSuccessDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher_small)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.label_refund_success))
				.setNegativeButton(R.string.bnt_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface Dialog, int i) {
								finish();
							}
						}).create().show();
	}

}

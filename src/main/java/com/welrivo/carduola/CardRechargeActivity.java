/*
 * Moves money from the member's account onto the current member card. doRecharge checks the typed
 * amount against the account balance, asks for confirmation and then calls cardCharge. The server
 * reply arrives in the handler from getMessageHandler. On success that handler builds a
 * MessageInfo describing the charge from the reply's JSON, sends it as a broadcast and shows a
 * dialog whose close button finishes the screen. The amount is kept in the balance field so the
 * confirm callback and the success text use the value that was checked.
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
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeActivity extends BaseActivity {

	TextView userBalance;
	EditText chargeInput;

	MemberCard target;
	Member member;
	String money;
	/**
	 * Null until the first recharge attempt; a later attempt whose text fails to parse leaves the
	 * previous value here.
	 */
	BigDecimal balance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_recharge);
		target = mService.getCurrentMemberCard();
		member = mService.getLoginMember();
		// Views are bound only when a current card exists; otherwise the layout shows with no
		// balance filled in.
		if (target != null) {
			InitView();
		}
	}

	private void InitView() {
		userBalance = (TextView) this
				.findViewById(R.id.txt_cardbalance_value);
		chargeInput = (EditText) findViewById(R.id.txt_recharge_money);
		// Shows the member's account balance, not the card balance, because that account is what
		// doRecharge compares the amount against.
		userBalance.setText(String.valueOf(member.getAccountBalance()));
	}

	private void doRecharge() {
		money = chargeInput.getEditableText().toString().trim();
		if (money.isEmpty()) {
			showMessageDialog(getString(R.string.label_illegal_money));
		} else {
			try {
				// Any text BigDecimal cannot parse, such as "12a" or "1,000", ends here with the
				// illegal-amount dialog.
				balance = new BigDecimal(money);
			} catch (Exception e) {
				showMessageDialog(getString(R.string.label_illegal_money));
				return;
			}
			// Zero and negative amounts are refused: "0.00" compares equal to ZERO and "-5"
			// compares below it.
			if (balance.compareTo(BigDecimal.ZERO) <= 0) {
				showMessageDialog(getString(R.string.label_illegal_money));
				return;
			}
			// Example: with 50.00 in the account, 50 passes and 50.01 is refused as more than the
			// account holds.
			if (balance.compareTo(member.getAccountBalance()) > 0) {
				showMessageDialog(getString(R.string.label_less_money));
				return;
			} else {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher_small)
						.setTitle(getString(R.string.dialog_title))
						.setMessage("充值金额：" + balance+"元\r\n确定要充值吗？")
						.setPositiveButton(R.string.bnt_yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
										// balance.toString() keeps the typed scale, so an entry of
										// "12.50" is sent as "12.50".
										mService.cardCharge(target, balance.toString(), 
												new WebResponse(mHandler));
									}
								})
						.setNegativeButton(R.string.bnt_cancel, null).create()
						.show();
			}
		}
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_membercard_recharge_back:
			finish();
			break;
		case R.id.bnt_cardrecharge:
			doRecharge();
			break;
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
				case MSG_MEMBER_CARD_RECHARGE_SUCCESS:
					Result r = (Result)msg.obj;
					
					MessageInfo info = new MessageInfo();
					info.setMsgTitle("会员卡充值");
					
					JSONObject json;
					// If the reply lacks CardAccount or MemberAccount, the exception is swallowed
					// and the message is broadcast with no content set.
					try {
						json = r.getJSONObject();
						info.setMsgContent("您刚刚为"+target.getCardTypeName()+"(卡号"+target.getCardNumber()+")充值"+balance+"元,会员卡余额为" + json.getDouble("CardAccount")+"元,"
								+ "卡多拉账户余额为"+json.getDouble("MemberAccount")+"元.感谢您使用卡多拉!");
					} catch (JSONException e) {
					}
					
					
					info.setAuthor(member.getPhoneNumber());
					info.setMsgStatus(1);
					// Type 3 matches the _type extra put on the broadcast below.
					info.setMsgType(3);
					info.setMsgDate(CarduolaUtil.getformatDate());
					
					Intent intent = new Intent();
					// Sent as a broadcast so any receiver of this action gets the message; nothing
					// here waits for an answer.
					intent.setAction("com.welrivo.carduola.msg");
					intent.putExtra("_type", 3);
					intent.putExtra("_obj", info);
					sendBroadcast(intent);
					
					
					
					showSuccessDialog();
					break;
				case MSG_MEMBER_CARD_RECHARGE_FAILED:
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
				.setMessage(getString(R.string.label_recharge_success))
				.setNegativeButton(R.string.bnt_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface Dialog, int i) {
								finish();
							}
						}).create().show();
	}
}

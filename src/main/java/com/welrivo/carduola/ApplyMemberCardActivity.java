/*
 * Lets the logged-in member apply for the current member card by entering a first charge amount.
 * InitView reads the card and member from the service and fills the labels, so it must run after
 * setContentView. doApplyMemcard checks the amount against the card minimum and the member balance
 * before sending the request through a WebResponse bound to mHandler. The handler from
 * getMessageHandler shows and hides the progress dialog, and on success it records the returned
 * card on the member before offering to open its detail screen.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public final class ApplyMemberCardActivity extends BaseActivity{

	MemberCard target;	
	Member member;
	EditText chargeInput;
	
	/**
	 * The lowest first charge this card accepts, copied from the card's charge account in
	 * InitView.
	 */
	BigDecimal cardLowest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apply_member_card_layout);
		
		InitView();
	}
	
	private void InitView(){
		
		target = mService.getCurrentMemberCard();
		member = mService.getLoginMember();		
		// The card's charge account doubles as the minimum amount that doMemcard checks against.
		cardLowest = target.getChargeAccount();
		
		TextView account = (TextView) findViewById(R.id.member_account_info);
		TextView cardAccount = (TextView) findViewById(R.id.apply_member_card_info);
		TextView cardName = (TextView) findViewById(R.id.apply_member_card_name);  
		chargeInput = (EditText) findViewById(R.id.edit_apply_card_recharge);
		
		cardName.setText(getString(R.string.label_cardapply_ing)+target.getCardTypeName()+getString(R.string.label_card));
		cardAccount.setText(getString(R.string.label_member_card_account)+target.getChargeAccount());
		account.setText( getString(R.string.label_account_header)+getString( R.string.label_account_money)+member.getAccountBalance());
	}
	
	/**
	 * The checks run in order: empty, unparseable, negative, below cardLowest, above balance. A
	 * request is sent only when every check passes. With cardLowest 50 and balance 200, "30" shows
	 * the lowest-money message, "300" opens showlessDialog and "100" sends "100".
	 */
	private void doApplyMemcard(){
		String money = chargeInput.getEditableText().toString().trim();
		BigDecimal chargeAccount = null;
		if(money.isEmpty()){
			showMessageDialog(getString(R.string.label_illegal_money));
		}else{
			try{
				// The BigDecimal constructor throws on text such as "12a", and the return keeps
				// the later comparisons away from a null amount.
				chargeAccount = new BigDecimal(money);				
			}catch (Exception e) {
				showMessageDialog(getString(R.string.label_illegal_money));
				return;
			}
			
			
			// compareTo ignores scale, so "50.00" counts as equal to a minimum of 50 and passes.
			if(chargeAccount.compareTo(BigDecimal.ZERO)<0){
				showMessageDialog(getString(R.string.label_illegal_money));
				
			}else if(chargeAccount.compareTo(cardLowest)<0){
				
				showMessageDialog(getString(R.string.label_lowest_money));
				
			}else if(chargeAccount.compareTo(member.getAccountBalance())> 0){
				
				showlessDialog();
				
			}else{				
				// The amount goes to the service as its BigDecimal string form.
				mService.applyStoreMemberCard(target, chargeAccount.toString(), new WebResponse(mHandler));
			}
		}
		
		
	}
	
	public void buttonOnclick(View v){
		
		switch (v.getId()) {
		
		case R.id.bnt_apply_member_card_back:
			finish();
			break;
		case R.id.bnt_apply_member_card:
			doApplyMemcard();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected CarduolaHandler getMessageHandler() {
		
		return new CarduolaHandler(this){

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					showDialog(DIALOG_ID_REQUEST);
					break;
				case WebResponse.MSG_REQUEST_END:
					dismissDialog(DIALOG_ID_REQUEST);
					break;
				case MSG_ADD_MEMBER_CARD_SUCCESS:
					// target is replaced by the card carried in the message, so the success
					// dialog's buttons act on the card the server returned.
					target = (MemberCard) msg.obj;
					member.addNewCardInfo(target);
					showSuccessDialog();
					break;
				case MSG_ADD_MEMBER_CARD_FAILED:
					final Result applyFail = (Result)msg.obj;
					showMessageDialog(applyFail.getValue());
					break;
				default:
					// Codes not handled here fall through to CarduolaHandler's own handling.
					super.handleMessage(msg);
				}
				
			}
			
		};
	}
	
	private void showSuccessDialog(){
		new AlertDialog.Builder(this)  
		.setTitle(getString(R.string.label_cardapply_title))
		 .setMessage(getString(R.string.label_cardapply_success))  
		 .setPositiveButton(R.string.bnt_see,new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
	               // The returned card becomes the service's current card before the detail screen
	               // is started, and then this screen closes.
	               mService.setCurrentMemberCard(target);
	               HomeActivity.startActivity(MemberCardDetailActivity.class);
	               finish();
	            }  
	        })
	      .setNegativeButton(R.string.bnt_close, new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
	            	finish();
	            }  
	        })  
	    .create().show();
}
	
	private void showlessDialog(){
		new AlertDialog.Builder(this)  
		.setTitle(getString(R.string.label_cardapply_title))
		 .setIcon(R.drawable.ic_launcher_small)  
		 .setMessage(getString(R.string.label_less_money))
		      .setNegativeButton(R.string.bnt_close, new DialogInterface.OnClickListener() {  
	            // The listener does nothing, and the dialog closes itself when the button is
	            // pressed.
	            public void onClick(DialogInterface dialog, int which) {  
	            	
	            }  
	        })  
	    .create().show();
	}
}

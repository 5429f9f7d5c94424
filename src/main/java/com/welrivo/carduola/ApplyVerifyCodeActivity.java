/*
 * Collects a phone number and requests a verification code. It serves registration and also
 * password recovery, which applies when ScreenManage.isRegister() is false. InitView picks the
 * mode: outside registration it retitles the screen, hides the protocol row and presets the
 * agreement flag so no tick is needed. buttonOnclick toggles the flag, checks the number and calls
 * applyIdentifyCode with a WebResponse on mHandler. On success the handler starts
 * GenerateSessionActivity with the phone number.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.ScreenManage;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

public final class ApplyVerifyCodeActivity extends BaseActivity{
	
static final String TAG = "MemberRegisterActivity";
	
	TextView register_title;
	TextView mAgree;
	TextView mAgreeText;
	EditText mEditPhone;
	
	/**
	 * 0 means unticked and 1 means ticked, and only these two values occur.
	 */
	int   mAgreeFlag = 0;
	String mPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.apply_verify_code_layout);
		ScreenManage.pushActivity(this);
		InitView();
	}
	
	private void InitView(){
		
		mEditPhone = (EditText) findViewById(R.id.edit_register_phone);
		register_title = (TextView)findViewById(R.id.txt_register_title);
		mAgree = (TextView)findViewById(R.id.bnt_auto_login_box);
		mAgreeText = (TextView)findViewById(R.id.login_carduola_protocol);
		
		if(!ScreenManage.isRegister())
		{
			register_title.setText(getString(R.string.label_findpwd_title));
			((RelativeLayout)findViewById(R.id.rl_carduola_protocol)).setVisibility(View.GONE);
			// Password recovery has no protocol to accept, so the flag starts at 1 and lets the
			// code request through.
			mAgreeFlag = 1;
		}
		
		// Wrapping the label in <u> underlines it so the protocol text reads as a link.
		mAgreeText.setText(Html.fromHtml("<u>"+getString(R.string.label_user_protocol)+"</u>"));
		updateAgree(mAgreeFlag);
	}	
	
	private void updateAgree(int flag){
		
		if(flag == 0){
			mAgree.setBackgroundResource(R.drawable.ic_check_box_def);
		}else{
			mAgree.setBackgroundResource(R.drawable.ic_check_box_pre);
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
				case MSG_APPLY_IDENTIFY_CODE_SUCCESS:
					Result applyResult = (Result)msg.obj;
					applyResult.getValue();
					
					Intent intent = new Intent();
					// mPhone holds the number captured when the apply button was clicked, and the
					// next screen receives it under "_phone".
					intent.putExtra("_phone", mPhone);
					intent.setClass(mContext,GenerateSessionActivity.class);
					startActivity(intent);
					break;
				case MSG_APPLY_IDENTIFY_CODE_FAILED:
					final Result phoneResult = (Result)msg.obj;
					showMessageDialog(phoneResult.getValue());
					break;
				default:
					break;
				}
				
			}
			
		};

	}
	
	

	public void buttonOnclick(View v) {

		switch (v.getId()) {

			case R.id.bnt_register_back:
				finish();
				break;
			case R.id.bnt_register_apply_code:				
				if(mAgreeFlag == 1){
					mPhone = mEditPhone.getEditableText().toString().trim();
					// Besides checkString, the trimmed number must be exactly 11 characters, so a
					// 10-character entry gets the invalid-number dialog.
					if(checkString(mPhone) && (mPhone.length()==11)){
						if(!ScreenManage.isRegister())
						{
							
							// The boolean argument carries the mode: false for password recovery,
							// true for registration.
							mService.applyIdentifyCode(mPhone,false,new WebResponse(mHandler) );
						}else
						{
							mService.applyIdentifyCode(mPhone,true,new WebResponse(mHandler) );
						}
					}else
						showMessageDialog("无效电话号码!");
				}else{
					
					Toast.makeText(mContext,"对不起,请查看卡多拉协议", Toast.LENGTH_LONG).show();
					
				}
				break;
			case R.id.bnt_auto_login_box:
			case R.id.login_auto_text:
				// Adding one modulo 2 flips the flag, so 0 becomes 1 and 1 becomes 0.
				mAgreeFlag = (mAgreeFlag + 1) % 2;
				updateAgree(mAgreeFlag);
				break;
			case R.id.login_carduola_protocol:
				Intent intent = new Intent(this,MoreCardProtocolActivity.class);
				// The "type" extra set to "protocol" tells MoreCardProtocolActivity which content
				// was requested.
				intent.putExtra("type", "protocol");
				startActivity(intent);
				break;
			default:
				break;
		}
	}


}

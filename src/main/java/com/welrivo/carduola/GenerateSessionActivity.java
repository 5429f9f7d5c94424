/*
 * Asks for the verification code sent to a phone number and submits it with generateSessionToken.
 * On success it opens MemberRegisterActivity, passing the number under KEY_PHONE and the accepted
 * code as "_token"; on failure it shows the server's message. The same screen serves password
 * recovery: when ScreenManage reports no registration, only the title changes and the flow stays
 * the same.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.ScreenManage;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

public final class GenerateSessionActivity extends BaseActivity {

	EditText editeCode;
	String mPhone;
	String code;
	TextView register_title;

	protected final static String KEY_CODE = "_code";
	protected final static String KEY_PHONE = "_phone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generate_sessionlayout);
		ScreenManage.pushActivity(this);
		InitView();
	}

	private void InitView() {
		editeCode = (EditText) findViewById(R.id.edit_register_verify_code);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Stays null when the intent has no extras, and is then sent to the server as null.
			mPhone = bundle.getString(KEY_PHONE);
		}
		register_title = (TextView) findViewById(R.id.txt_register_title);
		if (!ScreenManage.isRegister()) {
			register_title.setText(getString(R.string.label_findpwd_title));
		}
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_register_back:
			finish();
			break;
		case R.id.bnt_register_commit_code:
			code = editeCode.getEditableText().toString().trim();
			// Checked after trimming, so a blank code never reaches the server.
			if (code.length() == 0) {
				showMessageDialog("验证码不可为空！");
				break;
			}
			mService.generateSessionToken(mPhone, code, new WebResponse(mHandler));
			break;
		default:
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
				case MSG_GENERATE_SESSION_TOKEN_SUCCESS:
					Intent intent = new Intent();
					intent.putExtra(KEY_PHONE, mPhone);
					// The code the member typed is passed on under "_token"; nothing from the
					// server's reply is read here.
					intent.putExtra("_token", code);
					intent.setClass(mContext, MemberRegisterActivity.class);
					startActivity(intent);
					break;
				case MSG_GENERATE_SESSION_TOKEN_FAILED:
					showMessageDialog(((Result) msg.obj).getValue());
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}
}

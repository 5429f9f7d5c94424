/*
 * Checks a verification code for a phone number and, once the server accepts it, writes that
 * number onto the logged-in member and pushes the change with a member update. buttonOnclick sends
 * the code through generateSessionToken. Replies come back as messages to the handler built in
 * getMessageHandler, which shows and hides the request dialog and starts the next step. The old
 * number sits in oldPhone between the token reply and the update reply, so a failed update has a
 * value to restore.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.ScreenManage;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

/**
 * Second step of binding a phone. It takes the verification code for the number passed under
 * KEY_PHONE. Once the code is accepted, it saves that number on the logged-in member; a failed
 * member update gives the member back its old number.
 */
public class BindPhone2Activity extends BaseActivity {

	EditText editeCode;
	/**
	 * Number to bind, read from the KEY_PHONE extra; it stays null when the intent has no extras.
	 */
	String mPhone;
	/**
	 * The member's number before the change; set only when the token step succeeds and read back
	 * only if the update fails.
	 */
	String oldPhone;
	String code;

	final protected static String KEY_CODE = "_code";
	final protected static String KEY_PHONE = "_phone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bindphone_input_code);
		ScreenManage.pushActivity(this);
		InitView();
	}

	private void InitView() {
		editeCode = (EditText) findViewById(R.id.edit_bind_verify_code);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPhone = bundle.getString(KEY_PHONE);
		}
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_bindphone_back:
			finish();
			break;
		case R.id.bnt_bindphone_commit_code:
			// Trimmed first, so a code of only spaces counts as empty and is refused before any
			// request goes out.
			code = editeCode.getEditableText().toString().trim();
			if (code.length() == 0) {
				showMessageDialog("验证码不可为空！");
				break;
			}
			mService.generateSessionToken(mPhone, code,new WebResponse(mHandler));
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
					Member mMember = CarduolaService.getCarduolaService()
							.getLoginMember();
					oldPhone = mMember.getPhoneNumber();
					// The member object is changed locally before the server confirms, and
					// memberUpdate below sends this changed object.
					mMember.setPhoneNumber(mPhone);
					mService.memberUpdate(mMember.getSessionToken(), mMember, new WebResponse(mHandler));
					break;
				case MSG_GENERATE_SESSION_TOKEN_FAILED:
					showMessageDialog(((Result) msg.obj).getValue());
					break;
				case MSG_MEMBER_UPDATE_FAILED:
					// The update failed, so the member keeps the number it had.
					CarduolaService.getCarduolaService().getLoginMember().setPhoneNumber(oldPhone);
					showMessageDialog("绑定失败");
					break;
				case MSG_MEMBER_UPDATE_SUCCESS:
					ScreenManage.successShow("已绑定手机号："+mPhone, BindPhone2Activity.this);
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

}

/*
 * Final step of both registration and password reset, using the phone and token passed in the
 * intent extras. The two password fields must match and be 6 to 32 characters. Register mode also
 * requires a username and calls memberRegister; otherwise memberResetPassword is called. After
 * registration it logs in through the token-then-loginByPhone sequence, saves the member and opens
 * graph-password setup. The setup result closes the screens tracked by ScreenManage.
 */
package com.welrivo.carduola;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.ScreenManage;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

// 注册界面
public final class MemberRegisterActivity extends BaseActivity {

	/**
	 * Extra keys read in InitView. A missing bundle leaves phone and token null.
	 */
	protected final static String	KEY_PHONE	= "_phone";
	protected final static String	KEY_TOKEN	= "_token";
	EditText						editPwd, editCpwd;
	ProgressDialog					mDialog;
	String							phone;
	String							pwd;
	String							token;
	TextView register_title;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_register_layout);
		ScreenManage.pushActivity(this);
		InitView();
	}

	private void InitView() {
		editPwd = (EditText) findViewById(R.id.edit_register_pwd);
		editCpwd = (EditText) findViewById(R.id.edit_register_confirm_pwd);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString(KEY_PHONE);
			token = bundle.getString(KEY_TOKEN);
		}
		register_title = (TextView)findViewById(R.id.txt_register_title);
		// 找回密码页面
		if(!ScreenManage.isRegister()){
			register_title.setText(getString(R.string.label_findpwd_title));
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.register_username_layout);
			layout.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					// The request-start and request-end messages show and hide the managed request
					// dialog around each web call.
					showDialog(DIALOG_ID_REQUEST);
					break;
				case WebResponse.MSG_REQUEST_END:
					dismissDialog(DIALOG_ID_REQUEST);
					break;
				case MSG_MEMBER_REGISTER_SUCCESS:
					Toast.makeText(MemberRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					// After registration a separate non-cancelable progress dialog covers the
					// automatic login that follows.
					if (mDialog == null) {
						mDialog = ProgressDialog.show(MemberRegisterActivity.this, "", getString(R.string.label_wait_for_login), false, false);
					}
					if (!mDialog.isShowing())
						mDialog.show();
					// Automatic login reuses the phone from the extras and the password just
					// entered.
					mService.loginRequest(phone, new WebResponse(mHandler));
					break;
				case MSG_MEMBER_REGISTER_FAILED:
				case MSG_MEMBER_LOGINREUEST_FAILED:
				case MSG_MEMBER_LOGIN_FAILED:
				case MSG_MEMBER_UPDATE_FAILED:
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						// Each failure message carries a Result whose value is shown as the error.
						String errorMsg = ((Result) msg.obj).getValue();
						showMessageDialog(errorMsg);
						break;
				case MSG_MEMBER_UPDATE_SUCCESS:
					// A successful update here is the password reset.
					ScreenManage.successShow("修改成功", MemberRegisterActivity.this);
					break;
				case MSG_MEMBER_LOGINREUEST_SUCCESS:
					String token = (String) msg.obj;
					mService.loginByPhone(token, phone, pwd, new WebResponse(mHandler));
					break;
				case MSG_MEMBER_LOGIN_SUCCESS:
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					mService.bindPush();
					// 继续会员信息的更新
					final Member mMember = mService.getLoginMember();
					mAsscessDatabase.saveLoginMember(mMember);

					// 设置图形密码
					Intent intent = new Intent(MemberRegisterActivity.this, GraphPwdSetActivity.class);
					// Request code 1 is handled in onActivityResult.
					startActivityForResult(intent, 1);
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
		case R.id.bnt_register_commit:
			// 要验证会话是否有效 / 密码的正确性验证
			if (checkString(token) && checkString(phone)) {
				pwd = editPwd.getEditableText().toString().trim();
				String cpwd = editCpwd.getEditableText().toString().trim();
				if (checkString(pwd) && checkString(cpwd)) {
					// Matching is checked before length. The length must be 6 to 32 inclusive, so
					// a 5-character password is rejected and a 32-character one is accepted.
					if (!pwd.equals(cpwd)) {
						showMessageDialog(getString(R.string.label_errory_notfit));
						editCpwd.requestFocus();
						return;
					} else if (cpwd.length() > 32 || cpwd.length() < 6) {
						showMessageDialog(getString(R.string.label_errory_shortpwd));
						return;
					} else {
						Member member = new Member();
						member.setPhoneNumber(phone);
						member.setPassword(pwd);
						// Only register mode reads the username field, which InitView hides
						// otherwise.
						if (ScreenManage.isRegister()){
							EditText txt_username = (EditText)findViewById(R.id.edit_register_username);
							String username = txt_username.getEditableText().toString().trim();
							if (username.equals("")){
								showMessageDialog("用户名不可为空");
								return;
							}
							member.setName(username);
							mService.memberRegister(token, member, new WebResponse(mHandler));
						}
						else
							mService.memberResetPassword(member, token, new WebResponse(mHandler));
					}
				} else {
					showMessageDialog(getString(R.string.label_empty_pwd));
				}
			} else {
				showMessageDialog("会话无效");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The ScreenManage screens are finished whatever the setup result. Any result code
			// other than 1 then opens the login screen.
			ScreenManage.finishActivity();
			if (1 != resultCode) {
				startActivity(new Intent(this, LoginActivity.class));
			} 
			break;
		}
	}
}

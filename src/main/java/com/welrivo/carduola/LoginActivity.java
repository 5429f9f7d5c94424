/*
 * Runs the phone-and-password login screen and what follows a successful login. Clicking login
 * saves the trimmed phone and password, then calls loginRequest; the handler gets a token back and
 * calls loginByPhone with the saved values. On success the member is persisted and the device is
 * either activated or bound. The code then opens graph-password setup if no safe password exists,
 * or calls doSuccess directly. The auto-login checkbox writes its state to the database on every
 * change, and the intent extras decide which home tab to show on success or back.
 */
package com.welrivo.carduola;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ScreenManage;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

/**
 * 登录界面
 */
public final class LoginActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate. Their int values are compared against the BACK_TO_TAB_*
	 * constants.
	 */
	public final static String	KEY_SUCCESS			= "_success";
	public final static String	KEY_BACK			= "_back";

	/**
	 * Request codes that onActivityResult uses to tell the graph-password setup result from the
	 * safe-password check result.
	 */
	public final static int	PWD_SET_REQUEST			= 1;
	public final static int	PWD_CHECK_SAFEPWD_REQUEST = 2;

	/**
	 * Set when login is clicked and read again when the token arrives, so the second login step
	 * uses the values typed at click time.
	 */
	private String			phone;
	private String			pwd;

	TextView					autoLogin;
	EditText					editName, editPwd;
	ProgressDialog				mDialog;
	/**
	 * Holds 0 or 1 and is compared to Config.AUTO_LOGIN_ON. It is loaded from the database in
	 * onCreate and flipped by clicks.
	 */
	int autoLoginFlag = 0;
	
	int success = 0;
	int back = 0;
	/**
	 * Reference obtained from the service when the activity is constructed; the login handler
	 * reads its status and safe password.
	 */
	private final Member		mMember			= mService.getLoginMember();

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		
		ScreenManage.pushActivity(this);
		// 初始化布局空间
		autoLogin = (TextView) findViewById(R.id.bnt_auto_login_box);
		TextView fpwd = (TextView) findViewById(R.id.bnt_forget_password);
		editName = (EditText) findViewById(R.id.edit_login_name);
		editPwd = (EditText) findViewById(R.id.edit_login_password);
		// Wraps the forgot-password label in an HTML underline tag so it looks like a link.
		fpwd.setText(Html.fromHtml("<u>" + getString(R.string.label_login_forget_pwd) + "</u>"));

		// 依据数据库指
		autoLoginFlag = mAsscessDatabase.getAppConfig().getAuto();
		// updateCheckBox both redraws the box and writes the flag back to the database.
		updateCheckBox();

		Bundle bundle = this.getIntent().getExtras();
		// With no extras both values are 0; Bundle.getInt also yields 0 for a missing key.
		if (bundle != null) {
			success = bundle.getInt(KEY_SUCCESS);
			back = bundle.getInt(KEY_BACK);
		} else {
			success = 0;
			back = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a visible dialog from outliving the activity's window.
		if (mDialog != null)
			mDialog.dismiss();
		mDialog = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// The back key goes through doBack, so the tab chosen by the back extra is applied before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	private void doSuccess() {
		// Only the values for tabs 1, 2 and 5 switch tabs; any other value leaves the home tab as
		// it is.
		if (success == BACK_TO_TAB_1) {
			this.getHomeActivity().switchTabMenu(1);
		}else if (success == BACK_TO_TAB_2) {
			this.getHomeActivity().switchTabMenu(2);
		}else if (success == BACK_TO_TAB_5)
			this.getHomeActivity().switchTabMenu(5);
		
			
		
		
		// Runs after the tab switch: the downloader is reset, then the guid and password are
		// stored for auto-login, then push is bound, then the screen closes.
		mService.getDownloader().onReset();
		mAsscessDatabase.saveAutoLogin(mMember.getGuid(), mMember.getPassword());
		mService.bindPush();
		this.finish();
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					// The dialog is created once and reused. It is non-cancelable, so the user
					// cannot dismiss it while a request runs.
					if (mDialog == null) {
						mDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.label_wait_for_login), false, false);
					}
					if (!mDialog.isShowing())
						mDialog.show();
					break;
				case MSG_MEMBER_LOGIN_SUCCESS:
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					
					// The member is saved first, then its status picks the call: unactivated
					// members are activated with the phone and device id, and all others only bind
					// the device id.
					mAsscessDatabase.saveLoginMember(mService.getLoginMember());
					if(mMember.getMemberStatus() == Member.MemberStatus.UNACTIVATE){
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						mService.memberActivate(phone, telephonyManager.getDeviceId(), new WebResponse(mHandler));
					}else{
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						mService.BindMemberPhoneInstalled(telephonyManager.getDeviceId(), new WebResponse(mHandler));
					}
					
					// 判断会员是否设置安全密码
					String strSudokuPw = mMember.getSafePassword();
					// A null or empty safe password sends the user to graph-password setup, and
					// onActivityResult finishes the login. Otherwise login completes at once.
					if (strSudokuPw == null || strSudokuPw.isEmpty()) {
						Intent intent = new Intent(LoginActivity.this, GraphPwdSetActivity.class);
						startActivityForResult(intent, PWD_SET_REQUEST);
					} else
						doSuccess();
					break;
				case MSG_MEMBER_LOGINREUEST_FAILED:
				case MSG_MEMBER_LOGIN_FAILED:
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// Both failure messages carry a Result in obj, and its value is shown as the
					// error text.
					String errorMsg = ((Result) msg.obj).getValue();
					showMessageDialog(errorMsg);
					break;
				case MSG_MEMBER_LOGINREUEST_SUCCESS:
					// The first step's token arrives as a String and is paired with the saved
					// phone and password for the actual login.
					String token = (String) msg.obj;
					mService.loginByPhone(token, phone, pwd, new WebResponse(mHandler));
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PWD_SET_REQUEST:
			// Any setup result other than OK resets the login member, shows tab 2 and closes, so
			// the login is not kept without a graph password.
			if (GraphPwdSetActivity.PWD_SETCODE_OK == resultCode) {
				doSuccess();
			} else {
				CarduolaService.getCarduolaService().getLoginMember().reset();
				this.getHomeActivity().switchTabMenu(2);
				finish();
			}
			break;
		case PWD_CHECK_SAFEPWD_REQUEST:
			// A passed safe-password check restarts the token request with the saved phone. A
			// failed check only shows a message.
			if (GraphPwdActivity.PWD_RESULT_CHECKOK == resultCode) {
				mService.loginRequest(phone, new WebResponse(mHandler));
			}else{
				showMessageDialog("安全密码验证失败!");
			}
			break;
		}
	}

	private void doBack() {
		// Only BACK_TO_TAB_2 changes the tab; other values just close the screen.
		if (back == BACK_TO_TAB_2)
			this.getHomeActivity().switchTabMenu(2);
		this.finish();
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_auto_login_box:
		case R.id.login_auto_text:
			// Toggles between 0 and 1, for example 1 becomes (1+1)%2 = 0.
			autoLoginFlag = (autoLoginFlag + 1) % 2;
			updateCheckBox();
			break;
		case R.id.bnt_login_back:
			doBack();
			hideVirtualKeyPad(mContext, editName);
			break;
		case R.id.bnt_login_go:
			
				// Both fields are trimmed, and the request is sent only if both are non-empty.
				this.phone = editName.getEditableText().toString().trim();
				this.pwd = editPwd.getEditableText().toString().trim();
				if (!phone.equals("") && !pwd.equals("")) {
					hideVirtualKeyPad(mContext, editName);
					mService.loginRequest(phone, new WebResponse(mHandler));
				} else {
					showMessageDialog("请输入用户名和密码");
				}

				break;
		case R.id.bnt_login_register:
			// Registration and forgot-password open the same screen. The ScreenManage flag set
			// first tells that screen which flow it is in.
			ScreenManage.setRegisterTrue();
			startActivity(new Intent(mContext, ApplyVerifyCodeActivity.class));
			break;
		case R.id.bnt_forget_password:
			ScreenManage.setFindTrue();
			startActivity(new Intent(mContext, ApplyVerifyCodeActivity.class));
			break;
		}
	}

	private void updateCheckBox() {
		// Any value other than AUTO_LOGIN_ON is drawn as unchecked and stored as AUTO_LOGIN_OFF.
		if (autoLoginFlag == Config.AUTO_LOGIN_ON) {
			autoLogin.setBackgroundResource(R.drawable.ic_check_box_pre);
			mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_ON);
		} else {
			autoLogin.setBackgroundResource(R.drawable.ic_check_box_def);
			mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);
		}
	}
}

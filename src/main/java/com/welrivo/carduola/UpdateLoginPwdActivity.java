/*
 * Screen for changing the logged-in member's login password. CheckPwd checks the three fields
 * locally and only then sends the update through mService. mHandler shows a progress dialog during
 * the request and passes success or failure text to showResult. After a success, confirming the
 * dialog logs the member out, turns auto-login off and opens the login screen.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

public class UpdateLoginPwdActivity extends BaseActivity{
	EditText oldpwd,newpwd,confirmpwd;
	Member member;
	String _oldpwd,_newpwd,_confirmpwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_update_loginpwd);  
		
		InitView();
	}
	
	private void InitView() {
		oldpwd=(EditText)findViewById(R.id.edit_old_pwd);
		newpwd=(EditText)findViewById(R.id.edit_newpwd);
		confirmpwd=(EditText)findViewById(R.id.edit_confirmpwd);
		// The member is read once at creation, and CheckPwd compares the old password against the
		// one held by that object.
		member=mService.getLoginMember();
	}

	public void buttonOnclick(View v){
		switch(v.getId()){
		case R.id.bnt_more_back:
			hideVirtualKeyPad(this);
			finish();
			break;
		case R.id.bnt_update_loginpw:
			CheckPwd();
			break;
	    }
	}

	
	/**
	 * 显示消息
	 * 
	 * @param message
	 *            the message to show
	 * @param bSuccess
	 *            whether the password was changed
	 */
	protected final void showResult(String message,final boolean bSuccess) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title)
				.setIcon(R.drawable.ic_launcher_small)
				.setMessage(message)
				.setPositiveButton(R.string.bnt_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the success dialog acts on OK: the stored member is reset,
								// auto-login is switched off, and login opens from the home
								// activity with "_back" set to 2 before this screen finishes. A
								// failure dialog just closes.
								if(bSuccess){
			            			mService.getLoginMember().reset();//清除之前的用户信息	
			            			mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);//更新自动登录标志		            			
			            		    Intent intent = new Intent();					
			            			intent.setClass(getHomeActivity().getCurrentActivity(), LoginActivity.class);
			            			intent.putExtra("_back", 2);
			            			getHomeActivity().startActivity(intent);
			            			finish();	
								}
							}
						}).create().show();

	}
	
	private void CheckPwd(){
		// Inputs are trimmed, so leading or trailing spaces are neither counted nor sent.
		_oldpwd=oldpwd.getEditableText().toString().trim();
		_newpwd=newpwd.getEditableText().toString().trim();
		_confirmpwd=confirmpwd.getEditableText().toString().trim();
		
		if (_oldpwd.equals(""))
		{
			showMessageDialog(getString(R.string.label_empty_oldpwd));
		}
		else if (_newpwd.equals(""))
		{
			showMessageDialog(getString(R.string.label_empty_newpwd));
		} else if (_confirmpwd.equals(""))
		{
			showMessageDialog(getString(R.string.label_empty_confirmpwd));
		}else{
			// Checks run in order: each empty field, then new and confirm must match, then length
			// must be 6 to 32 inclusive, then the old password must equal the member's stored one.
			// The first failure shows its message and stops.
			if(_newpwd.equals(_confirmpwd))
				if(_newpwd.length()<=32 && _newpwd.length()>=6){
					if(_oldpwd.equals(member.getPassword())){
						// The confirm value is sent, and at this point it equals the new one.
						mService.memberUpdatePassword(member, _confirmpwd, new WebResponse(mHandler));
					}else{
					showMessageDialog(getString(R.string.label_errory_thispwd));
					}
					
				}else{
					showMessageDialog(getString(R.string.label_errory_shortpwd));
				}
			else
				showMessageDialog(getString(R.string.label_errory_notfit));
				
		}
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case WebResponse.MSG_REQUEST_START:// 开始请求,显示进度对话框
						showDialog(DIALOG_ID_REQUEST);
						break;
					case WebResponse.MSG_REQUEST_END:// 请求结束,关闭进度对话框
						dismissDialog(DIALOG_ID_REQUEST);
						break;
					case MSG_MEMBER_UPDATE_SUCCESS:// 修改密码成功
	            		showResult("修改成功,请重新登陆",true);
	            		break;
					case MSG_MEMBER_UPDATE_FAILED:// 错误消息
						Result result = (Result)msg.obj;	
						showResult(result.getValue(),false);
						break;
					// Other message codes are ignored here rather than passed to the base handler.
					default:
				}
			}
		};
	}
}

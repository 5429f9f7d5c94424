/*
 * Lets the logged-in member edit the profile and send it to the server. Fields are filled from the
 * login member once, in InitView. Sex and birthday are picked on separate screens and shown again
 * in onResume through SetTextValue. Submit validates the input, copies it into the member and
 * calls memberUpdate. Replies reach the handler, which shows and hides a progress dialog and saves
 * the member locally on success.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

public class MoreUserManageActivity extends BaseActivity {
	
	/**
	 * Static, so it can be read across activities; it is emptied in onDestroy. A length over five
	 * counts as a chosen date.
	 */
	public static String mBirthday = ""; 
	EditText LoginName;
	TextView UserSex;
	TextView UserBirthday;
	TextView UserTel;
	TextView UserMail;
	TextView UserQQ;
	TextView UserWB;
	
	Member m=null;
	/**
	 * True once a stored birthday was loaded or submit was pressed; together with a set mBirthday
	 * it blocks birthday changes.
	 */
	boolean issubmit=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_usermanage);
		InitView();
	}
	
	private void InitView(){
		
		LoginName = (EditText)findViewById(R.id.txt_username_value);
		UserSex = (TextView)findViewById(R.id.txt_usersex_value);
		UserBirthday = (TextView)findViewById(R.id.txt_userbirthday_value);
		UserTel = (TextView)findViewById(R.id.txt_usertel_value);
		UserMail = (TextView)findViewById(R.id.txt_usermail_value);
		UserQQ = (TextView)findViewById(R.id.txt_userqq_value);
		UserWB = (TextView)findViewById(R.id.txt_userwb_value);	
		
		m = CarduolaService.getCarduolaService().getLoginMember();
		// A stored birthday longer than five characters counts as set and locks later edits. For
		// example "1990-01-01" (10 characters) locks, while "" or "null" (4 characters) does not.
		if(m.getBirthday().length()>5){
			mBirthday = m.getBirthday();
			issubmit = true;
		}
		
		if(m != null){
			LoginName.setText(m.getName());
			UserTel.setText(m.getPhoneNumber());
			UserMail.setText(m.getEmail());
			UserQQ.setText(m.getQQNumber());
			UserWB.setText(m.getSinaWeiBo());
			// Places the cursor after the existing name.
			LoginName.setSelection(m.getName().length());
		}
		
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshed on every resume so that sex and birthday chosen on the other screens show
		// after returning.
		SetTextValue();
	}
	
	private void SetTextValue(){
		
		if(m != null){
			// Only "1" and "2" change the label; any other value leaves the previous text.
			if(m.getSex().equals("1")){
				UserSex.setText("男");
			}else if(m.getSex().equals("2")){
				UserSex.setText("女");
			}
			if(!mBirthday.equals("")){
				UserBirthday.setText(mBirthday);
			}
		}
	}
	
	public void buttonOnclick(View v){
		
		switch (v.getId())
        {
            case R.id.bnt_more_back:
            	// The keyboard is hidden before finishing so it does not stay open over the
            	// previous screen.
            	hideVirtualKeyPad(this,LoginName);
                finish();
                break;
            case R.id.rl_more_sex:
            	startActivity(new Intent(MoreUserManageActivity.this, MoreSexActitivy.class));
            	break;
            case R.id.rl_more_birthday:
           	 // A set date is refused once issubmit is true. An empty date first shows a one-time
           	 // warning before MoreBirthdayActivity opens. A set date that has not been submitted
           	 // yet opens the picker directly.
           	 if(mBirthday.length() >5){
           		if(issubmit){
           			showMessageDialog(getString(R.string.msg_notallow_changebirthday));
           			break;
           		}
           	 }
           	 if(mBirthday.equals("")){
           		 new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setIcon(
                        R.drawable.ic_launcher_small).setMessage(getString(R.string.msg_changebirthday_onces)).setPositiveButton(
                        R.string.bnt_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                startActivity(new Intent(MoreUserManageActivity.this, MoreBirthdayActivity.class));
                            }
                        }).create().show();
           		 break;
           	 }
           	startActivity(new Intent(MoreUserManageActivity.this, MoreBirthdayActivity.class));
            	break;
            case R.id.bnt_usermanage_submit:
            	// Set before validation, so after any press a date over five characters is locked
            	// even if a check below stops this submit.
            	issubmit=true;
            	String name = LoginName.getEditableText().toString().trim();
            	String mail = UserMail.getEditableText().toString().trim();
            	String qq = UserQQ.getEditableText().toString().trim();
            	String weib = UserWB.getEditableText().toString().trim();
            	// The birthday is copied into the member before the checks, so the check at 358
            	// tests mBirthday, rejecting both "" and the literal "null".
            	m.setBirthday(mBirthday);
            	if(!checkString(name)){
            		showMessageDialog("用户名不可为空！");
            		break;
            	}
            	// "0" means no sex has been chosen yet.
            	if(m.getSex().equals("0")){
            		showMessageDialog("请选择性别！");
            		break;
            	}
            	if(m.getBirthday().equals("") || m.getBirthday().equals("null")){
            		showMessageDialog("请选择出生日期!");
            		break;
            	}
            	// The member fields change only after every check passes. The request carries the
            	// member's session token.
            	m.setName(name);
            	m.setEmail(mail);
            	m.setQQNumber(qq);
            	m.setSinaWeiBo(weib);
            	mService.memberUpdate(m.getSessionToken(),m, new WebResponse(mHandler));
            	break;
        }
	}
	
	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 任务开始
				case WebResponse.MSG_REQUEST_START:
					// Start and finish must use the same id, DIALOG_ID_REQUEST, or the dismiss does not
					// match the shown dialog.
					MoreUserManageActivity.this.showDialog(DIALOG_ID_REQUEST);
					break;

				// 任务完成
				case WebResponse.MSG_REQUEST_END:
					MoreUserManageActivity.this.dismissDialog(DIALOG_ID_REQUEST);
					break;
					
				// 资料修改成功
				case MSG_MEMBER_UPDATE_SUCCESS:
					// Persists the same object edited at submit, so the local copy matches what
					// was sent.
					mAsscessDatabase.saveLoginMember(m);
					showMessageDialog("修改成功");
					break;
					
				// 资料修改失败
				case MSG_MEMBER_UPDATE_FAILED:
					showMessageDialog("修改失败");
					break;

				default:
					break;
				}
				
			}
			
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static stops a date from carrying over into the next time this screen
		// opens.
		mBirthday="";
	}
}

/*
 * First step of binding a phone number. The user types a number, which must be 11 characters long
 * after trimming, and the screen asks the service for an identify code unless the number equals
 * the logged-in member's current one. While the request runs, the base class's wait dialog is
 * shown. On success the number goes to BindPhone2Activity as "_phone"; on failure the server's
 * Result text is shown.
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
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

public class BindPhone1Activity extends BaseActivity {

    Member member;
    TextView register_title;
    String mPhone;
    // 电话号码
    EditText mEditPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.bindphone_input_phone);
	ScreenManage.pushActivity(this);

	InitView();
    }

    /*
     * 初始化界面
     */
    private void InitView() {
	mEditPhone = (EditText) findViewById(R.id.edit_bind_phone);
	// Read once here; when it is null, the code is requested without the same-number check below.
	member = mService.getLoginMember();
    }

    /*
     * 按钮操作流程
     */
    public void buttonOnclick(View view) {
	switch (view.getId()) {
	/*
	 * 按钮返回
	 */
	case R.id.bnt_bindphone_back:
	    finish();
	    break;
	/*
	 * 按钮下一步
	 */
	case R.id.bnt_bindphone_apply_code:
	    mPhone = mEditPhone.getEditableText().toString().trim();
	    // Only the length is checked, so any 11 characters pass, digits or not.
	    if (checkString(mPhone) && mPhone.length() == 11) {
		if (member != null) {
		    // Binding the number that is already bound is refused with a dialog, and no request is
		    // sent.
		    if (member.getPhoneNumber().equals(mPhone)) {
			showMessageDialog("已绑定手机号：" + mPhone);
		    } else {
			mService.applyIdentifyCode(mPhone, true, new WebResponse(mHandler));
		    }
		} else {
		    mService.applyIdentifyCode(mPhone, true, new WebResponse(mHandler));
		}
	    } else {
		showMessageDialog("无效电话号码!");
	    }
	    break;
	}
    }

    /*
     * 获取消息处理器
     */
    @Override
    protected CarduolaHandler getMessageHandler() {
	return new CarduolaHandler(this) {
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		// web request started
		case WebResponse.MSG_REQUEST_START:
		    // Shows the non-cancelable progress dialog from BaseActivity.onCreateDialog;
		    // MSG_REQUEST_END dismisses it.
		    showDialog(DIALOG_ID_REQUEST);
		    break;
		// web request finished
		case WebResponse.MSG_REQUEST_END:
		    dismissDialog(DIALOG_ID_REQUEST);
		    break;
		// identify code requested
		case MSG_APPLY_IDENTIFY_CODE_SUCCESS:
		    // mPhone still holds the number entered when the request was sent, and it goes to the
		    // next screen as the "_phone" extra.
		    Intent intent = new Intent();
		    intent.putExtra("_phone", mPhone);
		    intent.setClass(mContext, BindPhone2Activity.class);
		    startActivity(intent);
		    break;
		// identify code request failed
		case MSG_APPLY_IDENTIFY_CODE_FAILED:
		    showMessageDialog(((Result) msg.obj).getValue());
		    break;
		default:
		    break;
		}
	    }
	};
    }

}

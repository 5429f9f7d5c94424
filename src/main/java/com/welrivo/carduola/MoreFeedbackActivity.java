/*
 * Sends the typed text as feedback for the logged-in member, but only after checkString accepts
 * it. The outcome is reported in a message dialog. A request dialog is shown between the request's
 * start and end messages.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;

/**
 * 意见反馈
 * 
 */
public class MoreFeedbackActivity extends BaseActivity {

	EditText edit_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_feedback);
		edit_content = (EditText) findViewById(R.id.edit_feedback_content);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_send:
			// The text is trimmed first, so leading and trailing spaces are neither checked nor
			// sent.
			String content = edit_content.getEditableText().toString().trim();
			boolean flag = checkString(content);
			if (flag) {
				mService.AddFeedBack(mService.getLoginMember(), content,
						new WebResponse(mHandler));
			} else {
				// Text that checkString rejects never reaches the service; a hint dialog is shown
				// instead.
				showMessageDialog(getString(R.string.label_feedback_hint));
			}
			break;

		case R.id.bnt_more_back:
			HomeActivity.getActivityManager().backPrevious();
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
					// DIALOG_ID_REQUEST is shown while the request runs and dismissed after, so both
					// ids must match.
					showDialog(DIALOG_ID_REQUEST);
					break;
				case WebResponse.MSG_REQUEST_END:
					dismissDialog(DIALOG_ID_REQUEST);
					break;

				case MSG_ADD_FEEDBACK_SUCCESS:
					// 成功
					showMessageDialog(getString(R.string.label_feedback_success));
					break;
				case MSG_ADD_FEEDBACK_FAILED:
					// 失败
					showMessageDialog("提交失败！");
					Result result = (Result) msg.obj;
					showMessageDialog(result.getValue());
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling the base class, so the activity's default key
		// handling is skipped here.
		return false;
	}

}

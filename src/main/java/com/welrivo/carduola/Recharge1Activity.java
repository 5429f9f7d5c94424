/*
 * First recharge step: reads an amount and rejects blank, unparsable or non-positive input with a
 * dialog. It then passes the trimmed text, not the parsed float, to Recharge2Activity under
 * KEY_MONEY. It registers itself with WorkflowManager on create.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrivo.carduola.common.WorkflowManager;

public class Recharge1Activity extends BaseActivity {
	EditText moneyEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge1);
		moneyEdit = (EditText) findViewById(R.id.edit_recharge_money);
		WorkflowManager.pushActivity(this);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_recharge_back:
			finish();

			break;
		case R.id.bnt_topay:
			String money = moneyEdit.getEditableText().toString().trim();
			hideVirtualKeyPad(mContext, moneyEdit);
			if(money.equals("")){
				showMessageDialog(getString(R.string.label_input_money));
				return;
			}
			float _money;
			try{
			_money = Float.valueOf(money);
			}catch(Exception e){
				e.printStackTrace();
				showMessageDialog(getString(R.string.label_input_money_error));
				return;
			}
			// "0" and "-5" both parse, but they end here with the same error as "abc".
			if(_money<=0){
				showMessageDialog(getString(R.string.label_input_money_error));
				return;
			}
			
			Intent intent = new Intent();
			intent.putExtra(Recharge2Activity.KEY_MONEY, money);
			intent.setClass(this, Recharge2Activity.class);
			startActivity(intent);
			break;

		}

	}

	
	

}

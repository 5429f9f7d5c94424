/*
 * Final recharge screen: the back button asks HomeActivity's activity manager to return to the
 * previous screen. onKeyDown returns false without calling super, so the default key handling is
 * skipped.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class Recharge3Activity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge3);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_recharge_back:
			HomeActivity.getActivityManager().backPrevious();

			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}

}

/*
 * Shows the static payment help layout. Its back button returns through the home activity's
 * manager instead of finishing this activity.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;

/** 支付说明 */
public class MorePayhelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_payhelp);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_more_back:
			HomeActivity.getActivityManager().backPrevious();
			break;
		}
	}
}

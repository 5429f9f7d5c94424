/*
 * Shows the screen after a successful card application. Its back button asks the home activity to
 * go back a step, and the other button switches the home activity to tab 1.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public final class ApplyMemberCardSucceedActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apply_card_success);
		
	}
	
	
	public void buttonOnclick(View v) {

		switch (v.getId()) {

			case R.id.bnt_apply_card_succeed_back:
				
				getHomeActivity().backPrevious();
				
				break;
				
			case R.id.bnt_go_to_home:
				
				getHomeActivity().switchTabMenu(1);
				break;
			default:
				
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// key events are swallowed on this screen
		return false;
	}
	
}

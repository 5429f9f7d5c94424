/*
 * Shows apply_member_card_end_layout and adds nothing beyond the base activity's setup.
 */
package com.welrivo.carduola;

import android.os.Bundle;

public final class ApplyMemberCardEndActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.apply_member_card_end_layout);
		
	}
}

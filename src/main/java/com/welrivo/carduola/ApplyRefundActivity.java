/*
 * Shows apply_refund_layout and adds nothing beyond the base activity's setup.
 */
package com.welrivo.carduola;

import android.os.Bundle;

public final class ApplyRefundActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.apply_refund_layout);
		
	}
}

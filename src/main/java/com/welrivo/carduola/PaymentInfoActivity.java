/*
 * Adds nothing to creation beyond calling the base activity's onCreate.
 */
package com.welrivo.carduola;

import android.os.Bundle;

public class PaymentInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

/*
 * Only runs the base activity's onCreate and sets no layout of its own.
 */
package com.welrivo.carduola;

import android.os.Bundle;

public class ApplyPaymentActivity extends BaseActivity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

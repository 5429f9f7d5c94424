/*
 * Stand-in for zxing's camera scanner screen com.google.zxing.client.android.CaptureActivity (the
 * camera and the scanner app can't be had here): a plain Activity with no camera and no view.
 * Decoded text reaches it from the host side: handleDecode(String text) wraps the text in a
 * com.google.zxing.Result (the real zxing core) and hands it to decodeSuccess, the hook that the
 * scanning screen overrides, as a decode from the camera would.
 */
package com.google.zxing.client.android;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CaptureActivity extends Activity {

	/** Called with each decoded code; the scanning screen overrides it. */
	protected void decodeSuccess(Result rawResult) {
	}

	/** Host side: delivers text as if the camera had decoded it from a QR code. */
	public void handleDecode(String text) {
		decodeSuccess(new Result(text, null, null, BarcodeFormat.QR_CODE));
	}
}

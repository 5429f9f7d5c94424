/*
 * Shows the member card recharge web page inside a WebView. The address is a string resource
 * followed by the "mguid" intent extra. Links stay in the same view, and the back key moves back
 * through page history before closing the screen.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MemberCardrRechargeActivity extends BaseActivity {

	WebView	webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menbercardrecharge);
		InitView();
		loadURL();
	}

	
	private void InitView() {
		webView = (WebView) findViewById(R.id.recharge_web);
		// 0 is a fully transparent color, so the layout shows through behind the page.
		webView.setBackgroundColor(0); // 透明
		WebSettings bs = webView.getSettings();
		bs.setSupportMultipleWindows(false);
		bs.setSupportZoom(false);
		// With caching off, every visit loads the page from the network.
		bs.setCacheMode(WebSettings.LOAD_NO_CACHE);
		bs.setJavaScriptEnabled(true);
	}
	
	private void loadURL() {
		String cardguid = getIntent().getStringExtra("mguid");
		String url = getString(R.string.label_cardrecharge) + cardguid;
		// The page loads only if the address starts with "http:"; an "https:" resource prefix, for
		// example, leaves the view blank.
		if (url == null || url.isEmpty() || !url.startsWith("http:"))
			return;
		// 设置当前的视图
		webView.loadUrl(url);
		// The client is attached after loadUrl, so it governs link clicks made from the loaded
		// page.
		webView.setWebViewClient(new  myWebView());
	}
	
	// 在当前WebView中打开链接
	class myWebView extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of an external browser.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves to the previous page while there is history, and closes the screen only
			// when there is none. The key is always reported as handled.
			if (webView.canGoBack()) {
				webView.goBack();
			}else {
				this.finish();
			}
			handle = true;
		} else
			handle = super.onKeyDown(keyCode, event);
		return handle;
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_more_back:
			finish();
			break;
		}
	}
}

/*
 * Shows a help page in a WebView. The "type" extra chooses either the protocol title and URL or
 * the usage-help title and URL from string resources. MyWebClient keeps every link the user
 * follows inside this WebView.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 卡多拉协议
 */
public final class MoreCardProtocolActivity extends BaseActivity {
	WebView browser;

	TextView webview_title;
	// 卡多拉协议 protocol,使用帮助usehelp
	protected static final String type_protocol = "protocol";
	protected static final String type_usehelp = "usehelp";

	String webURL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_cardprotocol);
		InitView();
	}

	/** 初始化子View控件 */
	private void InitView() {
		webview_title = (TextView) findViewById(R.id.txt_webview_title);
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, type stays empty, so neither branch matches and the title and URL keep
		// their defaults.
		String type = "";
		if (bundle != null) {
			type = bundle.getString("type");
		}
		if (type.equals(type_protocol)) {
			webview_title.setText(getString(R.string.label_about_treaty));
			webURL = getString(R.string.label_about_protocolURL);
		} else if (type.equals(type_usehelp)) {
			webview_title.setText(getString(R.string.label_tab5_usehelp));
			webURL = getString(R.string.label_usehelpURL);
		}
		browser = (WebView) findViewById(R.id.web_cardprotocol);
		// A colour of 0 is fully transparent, so the layout's background shows behind the page.
		browser.setBackgroundColor(0);
		browser.getSettings().setSupportZoom(true); // 设置显示缩放工具
		browser.requestFocus(); // 设置获取焦点
		MyWebClient wn = new MyWebClient();
		browser.setWebViewClient(wn);
		browser.loadUrl(webURL);

	}

	// 设置连接的事件在本程序WebView中打开，而不是启用默认的浏览器
	private class MyWebClient extends WebViewClient {
		/**
		 * Loading the link here and returning true tells the WebView the app has handled it, so no
		 * outside browser is started.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	/** 点击监视器，实现View的监视响应 */
	public void buttonOnclick(View v) {
		switch (v.getId()) {

		case R.id.bnt_more_back:
			finish();
			break;
		}
	}

}

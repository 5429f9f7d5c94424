/*
 * Shows one promotion's web page inside a WebView, taking the promotion from the static
 * mPromotion. onCreate inflates the layout, binds the views, hides the message block and then
 * loads the page. mPromotion must therefore be assigned before this activity starts, or loadURL
 * fails on it. When the promotion has no usable address the detail area is hidden and nothing is
 * loaded.
 */
package com.welrivo.carduola;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.carduola.model.Promotion;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.IDownloader;

import java.lang.reflect.Method;

public class BussinessBrowserActivity extends BaseActivity {

	WebView webView;
	Store store;
	/**
	 * Passed by static reference rather than through the intent, so the code that opens this
	 * screen sets it first.
	 */
	public static Promotion mPromotion;
	LinearLayout ll_message_content, ll_promotion_detail;
	TextView title, content, time, msg_src;
	ImageView img_theme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussinessbrower);
		InitView();
		setVisible();
		loadURL();
	}

	private void InitView() {
		title = (TextView) findViewById(R.id.msg_title);
		content = (TextView) findViewById(R.id.msg_content);
		time = (TextView) findViewById(R.id.msg_date);
		msg_src = (TextView) findViewById(R.id.msg_src);
		img_theme = (ImageView) findViewById(R.id.img_theme);
		ll_promotion_detail = (LinearLayout) findViewById(R.id.ll_promotion_detail);
		ll_message_content = (LinearLayout) findViewById(R.id.ll_message_content);
		webView = (WebView) findViewById(R.id.msg_web);

		// A transparent background lets the layout behind the WebView show where the page paints
		// nothing.
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings bs = webView.getSettings();
		bs.setSupportMultipleWindows(false);
		bs.setSupportZoom(false);
		// With no cache, each visit fetches the page again; JavaScript is turned on so pages that
		// depend on scripts still run.
		bs.setCacheMode(WebSettings.LOAD_NO_CACHE);
		bs.setJavaScriptEnabled(true);
	}

	public void setVisible() {
		ll_message_content.setVisibility(View.GONE);
	}

	private void loadURL() {
		String url = mPromotion.getPromotionUrl();
		// Only addresses starting with "http:" load; "https:" and relative addresses hide the
		// detail area, just as null and empty ones do.
		if (null != url && !url.isEmpty() && url.startsWith("http:")) {
			ll_promotion_detail.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
			Log.i("BussinessBrowser", url);
		} else {
			ll_promotion_detail.setVisibility(View.GONE);
		}

	}

	private void BindData() {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// setLayerType is looked up by reflection, so the call compiles without that API;
				// any failure is only printed and the rest of the binding continues.
				Method method = webView.getClass().getMethod("setLayerType", new Class[] { Integer.TYPE, Paint.class });
				method.invoke(webView, new Object[] { Integer.valueOf(1), null });
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		loadThemeImg();
		title.setText(mPromotion.getStoreName());
		String startDate = mPromotion.getStartDate();
		// Keeps the first ten characters, so text in the form yyyy-MM-dd HH:mm:ss becomes
		// yyyy-MM-dd; shorter text is left as it is.
		if (startDate.length() > 10)
			startDate = startDate.substring(0, 10);
		String endDate = mPromotion.getEndDate();
		if (endDate.length() > 10)
			endDate = endDate.substring(0, 10);
		time.setText(startDate + " 至 " + endDate);
		content.setText(mPromotion.getPromotionTitle());
	}

	private void loadThemeImg() {
		if (mPromotion.getPromotionImage() != null) {
			String imgUrl = mPromotion.getPromotionImage();
			if (imgUrl.equals("") || !imgUrl.startsWith("http:")) {
				img_theme.setVisibility(View.GONE);
			} else {
				img_theme.setVisibility(View.GONE);
				IDownloader downloader = mService.getDownloader();
				downloader.downloadBitmap(imgUrl, img_theme);
			}
		}
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_msg_list_back:
			finish();
			break;
		}
	}

}

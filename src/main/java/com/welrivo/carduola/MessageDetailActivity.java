/*
 * Shows one message taken from the service and records that it was read. The status is set to 2
 * and saved locally, and mService.markMessageReaded is also called for it. The category, title,
 * date and body are filled in. A type 4 message with an "http:" URL swaps the text block for a
 * WebView showing that page. A type 2 message can show a tappable advertiser label that looks up a
 * store; the handler opens the store detail screen once that lookup succeeds. initView must run
 * before setData, because setData writes into the views that initView finds.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.WebResponse;

import java.lang.reflect.Method;

// 信息详细页面
public final class MessageDetailActivity extends BaseActivity {

	WebView webView;
	TextView catagory; // 信息类别
	TextView title; // 信息标题
	TextView content; // 信息内容
	TextView advert; // 广告主
	TextView msg_src; // 信息来源
	TextView time; // 信息发布时间
	ImageView img_pushimg;
	LinearLayout ll_promotion_detail; // 促销信息
	LinearLayout ll_message_content; // 一般信息
	ProgressBar mDialogProgress;

	MessageInfo messageInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bussinessbrower);

		// The message comes from the service, not from the intent extras.
		messageInfo = mService.getMessageInfo();

		messageInfo.setMsgStatus(2);

		// The local row is saved before the network call is made, so the read status is stored
		// even if that call does not complete.
		mAsscessDatabase.updateObject(messageInfo); // 更新本地信息状态为已阅读
		// 发起通知已更新信息状态

		initView();

		setData();

		// The start and end messages of this request show and hide the progress bar in
		// getMessageHandler.
		mService.markMessageReaded(messageInfo, new WebResponse(mHandler));

	}

	// 初始化view
	private void initView() {
		img_pushimg = (ImageView) findViewById(R.id.img_theme);
		catagory = (TextView) findViewById(R.id.message_title);
		title = (TextView) findViewById(R.id.msg_title);
		content = (TextView) findViewById(R.id.msg_content);
		advert = (TextView) findViewById(R.id.msg_advert);
		msg_src = (TextView) findViewById(R.id.msg_src);
		time = (TextView) findViewById(R.id.msg_date);
		ll_promotion_detail = (LinearLayout) findViewById(R.id.ll_promotion_detail);
		ll_message_content = (LinearLayout) findViewById(R.id.ll_message_content);
		webView = (WebView) findViewById(R.id.msg_web);
		mDialogProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);

		// A colour of 0 is fully transparent, so the layout's background shows through the page.
		webView.setBackgroundColor(0);
		WebSettings bs = webView.getSettings();

		bs.setSupportMultipleWindows(false);
		bs.setSupportZoom(false);
		// Each load fetches the page fresh instead of reading it from the cache, and JavaScript
		// runs on it.
		bs.setCacheMode(WebSettings.LOAD_NO_CACHE);
		bs.setJavaScriptEnabled(true);

	}

	// 读取信息
	private void setData() {

	// setLayerType is looked up by reflection so the call compiles against API levels below 11.
	// Layer type 1 is View.LAYER_TYPE_SOFTWARE, and any failure is only printed.
	if (Build.VERSION.SDK_INT >= 11) {
		try {
			Method m = webView.getClass().getMethod("setLayerType", new Class[]{int.class, Paint.class});
			m.invoke(webView, new Object[]{Integer.valueOf(1), null});
		} catch (Throwable th){
			th.printStackTrace();
		}
	}

		catagory.setText(messageInfo.getMsgTypeName());
		title.setText(messageInfo.getMsgTitle());
		// The source label is fixed text, not a field of the message.
		msg_src.setText("卡多拉");
		time.setText(CarduolaUtil.toShortTime(messageInfo.getMsgDate()));
		content.setText(messageInfo.getMsgContent());

		final String url = messageInfo.getMsgUrl();
		final int msgType = messageInfo.getMsgType();
		// Type 4 with a URL starting "http:" hides the plain text and shows the web page. Any other
		// URL, including "https:", only hides the promotion block.
		if (msgType==4) {
			// 如果URL是Html 则显示促销信息
			if (url.startsWith("http:")) {
				ll_message_content.setVisibility(View.GONE);
				ll_promotion_detail.setVisibility(View.VISIBLE);
						
				webView.loadUrl(url); 
				
			} else {
			ll_promotion_detail.setVisibility(View.GONE);
			}

		}
		// 门店促销
		if (msgType==2) {
			// Example: the URL "abc:Shop A" splits into "abc" and "Shop A", so the label shows
			// "Shop A" and a tap looks up store "abc". A URL with no colon, or with more than one,
			// leaves the label as laid out.
			if (url.split(":").length==2) {
			advert.setVisibility(View.VISIBLE);
			advert.setText(url.split(":")[1]);
			
			// 门店跳转
			advert.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Store store = new Store();
					// The final url is captured by the listener and split again at tap time to get
					// the store id.
					store.setGuid(url.split(":")[0]);
					mService.queryStoreDetail(store,
							new WebResponse(mHandler));
				}
			});
			}
		}
	}

	/**
	 * Handles the progress messages of both requests. After a successful store query it saves the
	 * store in the service before starting StoreDetailActivity.
	 */
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START:
					if (mDialogProgress != null) {
						mDialogProgress.setVisibility(View.VISIBLE);
					}
					break;
				case WebResponse.MSG_REQUEST_END:
					if (mDialogProgress != null) {
						mDialogProgress.setVisibility(View.INVISIBLE);
					}
					break;
				case MSG_QUERY_STORE_INFO_SUCCESS:
					Store store = (Store) msg.obj;
					mService.setCurrentStore(store);
					startActivity(new Intent(MessageDetailActivity.this,
							StoreDetailActivity.class));
					break;
				}
			}
		};
	};

	/**
	 * 点击监视器，实现View的监视响应
	 * 
	 */
	public void buttonOnclick(View v) {
		// Only the back button id is acted on; every other id falls through to nothing.
		int id = v.getId();
		switch (id) {
		// 返回按钮
		case R.id.bnt_msg_list_back:
			finish();
			break;

		default:
			break;
		}

	}
}

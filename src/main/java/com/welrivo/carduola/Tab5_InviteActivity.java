/*
 * Shows the invite help page in a WebView and lets a logged-in member share an invite text whose
 * link ends with their member number. Before the view is set up, getLogoImgPath makes sure a PNG
 * copy of the launcher icon exists on disk. Its path goes to the share screen as the local image.
 * The share SDK is started in onCreate and stopped in onDestroy.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.AbstractWeibo;

import com.welrivo.carduola.share.ShareAllGird;

import java.io.File;
import java.io.FileOutputStream;

/*
 * 我要邀请界面
 */
public class Tab5_InviteActivity extends BaseActivity {
	WebView browser;
	String webURL;	
	/**
	 * Local path of the launcher-icon PNG handed to the share screen; it stays empty when the file
	 * could not be written.
	 */
	String TEST_IMAGE = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab5_invite);
		
		// Runs before initView, so TEST_IMAGE already holds its final value before the invite
		// button can be tapped.
		getLogoImgPath();
		
		initView();
		
		AbstractWeibo.initSDK(this);
	}

	// 初始化控件
	private void initView() {
		
		browser = (WebView) findViewById(R.id.web_invite);
		// Color 0 is fully transparent in ARGB, letting the layout background show behind the
		// page.
		browser.setBackgroundColor(0);

		browser.getSettings().setSupportZoom(true);
		browser.requestFocus();
		
		MyWebClient wn = new MyWebClient();
		browser.setWebViewClient(wn);
		webURL =getString(R.string.label_invitehelpURL);
		browser.loadUrl(webURL);		
		
		findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(!mService.isLogin()){
					ToLogin(true); 
				}else{		
					// The shared text is label_inviteText followed by label_inviteURL with the
					// member number appended.
					String apk_link = getString(R.string.label_inviteURL);
					apk_link+=mService.getLoginMember().getMemberNo();
				
					String sharetext = getString(R.string.label_inviteText);
				
					sharetext += apk_link;
							
					
					Intent intent = new Intent(getBaseContext(), ShareAllGird.class);
					// Starts the share screen in a new task and keeps it out of the recent apps
					// list.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("type", "Share");
					intent.putExtra("notif_icon", R.drawable.ic_launcher);
					intent.putExtra("notif_title", getBaseContext().getString(R.string.app_name));
					intent.putExtra("address", "");
					intent.putExtra("title", getBaseContext().getString(R.string.share));
					intent.putExtra("titleUrl", "http://www.sample-shop.example");
					intent.putExtra("text", sharetext);
					intent.putExtra("imagePath", TEST_IMAGE);
					// 网络图片路径
					intent.putExtra("imageUrl", getString(R.string.label_logourl));
					// 点击后跳转的URL.
					intent.putExtra("url", "");
					// The same local icon file serves as image, thumbnail and app path.
					intent.putExtra("thumbPath", TEST_IMAGE);
					intent.putExtra("appPath", TEST_IMAGE);
					intent.putExtra("comment", getBaseContext().getString(R.string.share));
					intent.putExtra("site", getBaseContext().getString(R.string.app_name));
					
										
					startActivity(intent);
				}
				
			}
		});
	}

	// 处理函数
	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_more_back:
			finish();
			break;

		}
	}

	/**
	 * Loads every followed link inside this WebView; returning true stops the system from handing
	 * the URL to another app.
	 */
	private class MyWebClient extends WebViewClient {
		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	public void ToLogin(boolean change) {
		Intent intent = new Intent();

		intent.setClass(mContext, LoginActivity.class);
		intent.putExtra("_success", 5);
		startActivity(intent);
	}
	
	
	/**
	 *  获取apk包的图片路径（并生成图片文件）
	 */
	
	private String getLogoImgPath() {
		// Writes to the external storage root when it is mounted and present, otherwise to the
		// app's files directory. The icon is written only when no file exists there yet, so later
		// launches reuse the earlier file.
		File file	= null;
		try {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
					&& Environment.getExternalStorageDirectory().exists()) {					
				TEST_IMAGE	= Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "ic_launcher.png";
			}else {
				TEST_IMAGE	= getApplication().getFilesDir().getAbsolutePath() + "/" + "ic_launcher.png";
			}
			file	= new File(TEST_IMAGE);
			if(!file.exists()) {
				file.createNewFile();
				
				Bitmap pic= BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos	= new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality value 100 is ignored by compress.
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// After any failure the path is reset, so the share screen gets no local image path, and
			// a file left empty or half written is removed so that a later launch writes it again.
			if (file != null)
				file.delete();
			TEST_IMAGE	= "";
		}

		return TEST_IMAGE;

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the share SDK that onCreate initialized.
		AbstractWeibo.stopSDK(this);
	}
	
}

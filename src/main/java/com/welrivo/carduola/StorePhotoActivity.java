/*
 * Displays the current store's photos as full-screen pages in a ScreenScrollLayout, one ImageView
 * per photo, with a caption holding the title, the detail and a position such as 3/5. The starting
 * page comes from the photo_index extra. The scroll layout reports to the handler: message 1 shows
 * a page and message 0 returns an index to the caller. The back key also returns the layout's
 * current screen number as a photo_index result with RESULT_OK, then finishes.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.view.ScreenScrollLayout;

import java.util.ArrayList;

/**
 * 商家相册
 */
public class StorePhotoActivity extends BaseActivity {
	private ScreenScrollLayout mScrollLayout;

	/**
	 * Resized to the photo count in initView; each index matches a photolist position.
	 */
	private ImageView[] imgView = new ImageView[0];
	private int currentItem = 0;

	public TextView txt_title;
	public TextView txt_introduce;
	public TextView txt_numbers;
	public RelativeLayout rl_container;

	final IDownloader downloader = mService.getDownloader();

	private Store store;
	ArrayList<Store.StorePhoto> photolist = null;
	Store.StorePhoto photo = null;
	int size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.store_photos_list);

		initView();
	}

	private void initView() {
		mScrollLayout = (ScreenScrollLayout) findViewById(R.id.ScrollLayout);

		LinearLayout.LayoutParams lp = null;

		txt_title = (TextView) findViewById(R.id.txt_img_title);
		txt_introduce = (TextView) findViewById(R.id.txt_img_introduce);
		txt_numbers = (TextView) findViewById(R.id.txt_img_number);

		store = mService.getCurrentStore();

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		photolist = store.getStorePhotoList();
		size = photolist.size();
		// One view per photo; with an empty list no pages are added.
		imgView = new ImageView[size];

		for (int i = 0; i < size; i++) {
			imgView[i] = new ImageView(this);

			photo = photolist.get(i);
			loadPhotoImg(photo.getPhoto_imgUrl(), i);

			// Pages start disabled, and slideToScreen enables each one as it is shown.
			imgView[i].setEnabled(false);

			mScrollLayout.addView(imgView[i], lp);
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The index arrives as a String and is parsed here; for example "2" opens the third
			// photo.
			currentItem = Integer.parseInt(bundle.getString("photo_index"));
			slideToScreen(currentItem);
		}

		// The layout gets the handler that receives its page messages, and is then told which
		// screen to start on.
		mScrollLayout.SetHandler(getMessageHandler());
		mScrollLayout.SetDefaultScreen(currentItem);
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				int screen = 0;
				switch (msg.what) {
				case 0:
					// obj holds the screen number as text, which is passed back to the caller
					// unchanged.
					ReturnScreen(msg.obj.toString());
					break;

				case 1:
					// obj holds the page index as text and is parsed before the page is shown.
					screen = Integer.parseInt(msg.obj.toString());
					slideToScreen(screen);
					break;

				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	}

	private void slideToScreen(int offset) {
		photo = photolist.get(offset);

		imgView[offset].setEnabled(true);

		String hdUrl = photo.getPhoto_imgUrl();
		// Loads the image again for the shown page, although initView already started a download
		// for every page.
		loadPhotoImg(hdUrl, offset);
		// The caption is one-based: offset 2 with 5 photos shows 3/5.
		txt_numbers.setText(offset + 1 + "/" + size);
		txt_introduce.setText(photo.getPhoto_detail());
		txt_title.setText(photo.getPhoto_title());
	}

	private void loadPhotoImg(String hdUrl, int index) {
		downloader.downloadBitmap(hdUrl, hdUrl, imgView[index], R.drawable.ic_default_card);
	}

	private void ReturnScreen(String result) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		// The same key that StoreDetailActivity reads in onActivityResult.
		bundle.putString("photo_index", result);

		intent.putExtras(bundle);

		this.setResult(RESULT_OK, intent);

		this.finish();
	}

	/**
	 * 按键盘事件重载，用于选择完后回退返回值
	 * 
	 * @param keyCode
	 *            当前按钮的代码
	 * @param event
	 *            KeyEvent消息
	 * @return boolean-->目前返回值为false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the layout's current screen to the caller and finishes; super is never
		// called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ReturnScreen(mScrollLayout.getScreenNum());
		}
		return false;
	}
}

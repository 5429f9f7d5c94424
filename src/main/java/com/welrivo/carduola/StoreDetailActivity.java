/*
 * Shows one store's details. The store is read from the shared CarduolaService when the activity
 * is created. Each onResume refills the name, address, phone, introduction and header photo from
 * that store, then shows its promotions, querying them through a WebResponse into the handler when
 * they are not yet loaded. buttonOnclick routes taps to the store's card list, the back action,
 * the promotion panel toggle, the photo gallery and the dialer. The gallery is opened for a
 * result, so the chosen photo index comes back through onActivityResult and is sent again the next
 * time the gallery opens.
 */
package com.welrivo.carduola;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.MemberPrivilView;
import com.welrivo.carduola.view.PromotionView;

import java.util.ArrayList;

/**
 * 商家详细信息
 */
public final class StoreDetailActivity extends BaseActivity {
	
	/** 界面控件对象  **/
	ImageView mStoreImageView;
	LinearLayout cardGroup;
	TextView storeName, storeAddress, storeTel, storeIntroduce;
	ProgressBar mDialogProgress;
	ScrollView scroll;
	
	/**
	 * storpromotionY keeps the scroll offset saved when the promotion panel collapses, so
	 * expanding it again scrolls back there; it starts at 0.
	 */
	int storpromotionY, call;
	PromotionView promotionView;
	MemberPrivilView privilView;
	TextView titleView;

	/** 当前控件数据定义 **/
	Store store;
	MemberCard memberCard;
	CarduolaHandler mHandler;
	
	Context mContext = this;
	final CarduolaService mService = CarduolaService.getCarduolaService();

	/**
	 * Intent extra key shared with StorePhotoActivity for the index of the photo to open; the
	 * index travels as a String, not an int.
	 */
	public static final String Photo_Index = "photo_index";
	private final int GET_PHOTO_INDEX = 1;
	
	/**
	 * Last photo index returned by the gallery, as a String; it starts at "0" and falls back to
	 * "0" if reading the result fails.
	 */
	private String photo_index = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_detail_layout);

		mHandler = getMessageHandler();
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the fields are refilled from the same store object after
		// returning from the map, card list or gallery.
		loadBaseStoreInfo();
		
		GetData();
	}

	/**  初始化，获取商家信息数据  **/
	private void InitView() {
		// The store is read only here, in onCreate; later resumes reuse this object rather than
		// asking the service again.
		store = mService.getCurrentStore();

		mStoreImageView = (ImageView) findViewById(R.id.img_store_photo);
		mDialogProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);

		storeIntroduce = (TextView) findViewById(R.id.label_introductions);
		storeName = (TextView) findViewById(R.id.txt_bussiness_name);
		storeAddress = (TextView) findViewById(R.id.txt_address_value);
		storeTel = (TextView) findViewById(R.id.txt_tel_value);
		promotionView = (PromotionView) findViewById(R.id.promotion_info);
		scroll = (ScrollView) findViewById(R.id.scroll_detail);
		
		// Starts the detail page scrolled to the top.
		scroll.smoothScrollTo(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		RelativeLayout rl_address = (RelativeLayout) findViewById(R.id.store_address_info);
		// The listener is set again on each onStart; setOnClickListener replaces the earlier one,
		// so one listener is attached at a time.
		rl_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreDetailActivity.this.startActivity(new Intent(StoreDetailActivity.this, StoreMapActivity.class));
			}
		});
	}

	/** 加载商家基本信息 **/
	private void loadBaseStoreInfo() {
		final IDownloader downloader = mService.getDownloader();

		ArrayList<Store.StorePhoto> photolist = store.getStorePhotoList();
		// Only the first photo of the list is shown in the header, whatever index the gallery
		// returned; ic_default_card is passed as the fallback drawable for the download.
		if (photolist.size() > 0) {
			String hdUrl = photolist.get(0).getPhoto_imgUrl();
			downloader.downloadBitmap(hdUrl, hdUrl, mStoreImageView, R.drawable.ic_default_card);
		} else {
			// With no photos the header image is removed from the layout (GONE), so there is
			// nothing to tap to open the gallery.
			mStoreImageView.setVisibility(View.GONE);
		}

		// A null field leaves whatever text the label already holds.
		if (store.getName() != null) {
			storeName.setText(store.getName());
		}

		if (store.getIntroductions() != null) {
			// An empty introduction shows a placeholder instead of a blank label; a null
			// introduction leaves the label untouched.
			if (store.getIntroductions().equals(""))
				storeIntroduce.setText("无");
			else
				storeIntroduce.setText(store.getIntroductions());
		}

		if (store.getAddress() != null) {
			storeAddress.setText(store.getAddress());
		}

		if (store.getLinkPhone() != null) {
			storeTel.setText(store.getLinkPhone());
		}
	}

	/** 获取商家优惠信息  **/
	private void GetData() {
		promotionView.setDialogProgress(mDialogProgress);
		
		// Promotions are queried only once per store. Once the flag is set, the data already on
		// the store is shown directly; otherwise it arrives in the handler's MSG_QUERY_STROE_PROMOTION_SUCCESS case.
		if (!store.isQueryPromotion()) {
			mService.queryStorePromotion(store, new WebResponse(mHandler));
		} else {
			promotionView.setPromotion(store);
		}
	}

	/** 当前界面基本事件处理 **/
	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_star_allcard: /**  进入商家下所有会员卡列表   **/
			// The list screen reads list_Type equal to STORE and then looks the Store up under the
			// STORE key, so both extras are needed.
			Intent intent = new Intent(this, StoreListActivity.class);
			intent.putExtra(StoreListActivity.list_Type, StoreListActivity.STORE);
			intent.putExtra(StoreListActivity.STORE, store);
			startActivity(intent);
			break;

		case R.id.bnt_store_detail_back: /**  当前界面返回按钮   **/
			finish();
			break;

		case R.id.ll_promotion: /**  显示或隐藏商家优惠活动信息  **/
			LinearLayout layout_promotion = (LinearLayout) findViewById(R.id.ll_promotion_view);
			ImageView promotion_open = (ImageView) findViewById(R.id.img_promotion_open);
			// Collapsing records the current scroll offset before hiding the panel, and expanding
			// restores it. Example: collapse while scrolled to 640, expand later, and the page
			// smooth-scrolls back to 640.
			if (layout_promotion.getVisibility() == View.GONE) {
				layout_promotion.setVisibility(View.VISIBLE);
				promotion_open.setImageResource(R.drawable.collapse);
				// Posted so the scroll runs after the panel has been laid out as VISIBLE;
				// scrolling at once would still use the old content height.
				scroll.post(new Runnable() {
					public void run() {
						scroll.smoothScrollTo(0, storpromotionY);
					}
				});
			} else {
				storpromotionY = scroll.getScrollY();
				layout_promotion.setVisibility(View.GONE);
				promotion_open.setImageResource(R.drawable.expand);
			}
			break;
		case R.id.img_store_photo: /**  查看商家图片  **/
			Intent store_img = new Intent(this, StorePhotoActivity.class);
			store_img.putExtra(Photo_Index, photo_index);
			// Opened for a result; the gallery replies with RESULT_OK and a photo_index extra,
			// which onActivityResult handles.
			this.startActivityForResult(store_img, GET_PHOTO_INDEX);
			break;

		case R.id.rl_servicephone: /**  联系商家（拨打商家电话）*/
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent dial_store = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getLinkPhone()));
			startActivity(dial_store);
			break;
		}
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		// Messages come from WebResponse (request start and end) and from the promotion query
		// started in GetData; the failure cases carry a Result whose value is shown as a toast.
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WebResponse.MSG_REQUEST_START: /**  显示等待进度条  **/
					if (mDialogProgress != null) {
						mDialogProgress.setVisibility(ProgressBar.VISIBLE);
					}
					break;

				case WebResponse.MSG_REQUEST_END: /**  隐藏等待进度条  **/
					if (mDialogProgress != null) {
						// INVISIBLE rather than GONE keeps the bar's space in the layout between
						// requests.
						mDialogProgress.setVisibility(ProgressBar.INVISIBLE);
					}
					break;

				case MSG_QUERY_STORE_CARDS_FAILED:
					Result result = (Result) msg.obj;
					Toast.makeText(mContext, result.getValue(), Toast.LENGTH_SHORT).show();
					break;

				case MSG_QUERY_STROE_PROMOTION_SUCCESS:
					// The success message carries the Store with its promotions, which the view
					// then renders.
					promotionView.setPromotion((Store) msg.obj);
					break;

				case MSG_QUERY_STROE_PROMOTION_FAILED:
					Toast.makeText(mContext, ((Result) msg.obj).getValue(), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_PHOTO_INDEX:
			// Cancelling the gallery keeps the previous index; only RESULT_OK replaces it.
			if (resultCode == RESULT_OK) {
				try {
					photo_index = data.getExtras().getString("photo_index");
				} catch (Exception ex) {
					photo_index = "0";
				}
			}
			break;
		}
	}
}

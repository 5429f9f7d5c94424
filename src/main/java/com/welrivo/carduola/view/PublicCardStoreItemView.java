/*
 * One store row showing the name, the address and, when the user's location is known, the distance
 * to the store in kilometres. The phone button opens the dialer with the store's number. A tap on
 * the address area asks the service for the store's details, and the reply comes back to this
 * view's handler, which opens the store detail screen on success. setStore may be called again on
 * a recycled row, replacing the store, the phone number and the texts.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.welrivo.carduola.R;
import com.welrivo.carduola.StoreDetailActivity;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.text.DecimalFormat;

public final class PublicCardStoreItemView extends RelativeLayout {

	private TextView name;
	private TextView address;
	public LinearLayout addressView;
	private TextView txt_distance;

	private ImageView store_hui;

	private ImageButton telButton;

	/**
	 * The store the address tap queries; replaced by each setStore call.
	 */
	private Store mStore;

	// 联系电话
	private String strTel;

	final CarduolaService mService = CarduolaService.getCarduolaService();

	protected Context mContext;

	protected Handler mHandler;

	/**
	 * Two fixed decimals and no forced integer digit. The distance is divided by 1000 before
	 * formatting, so 1234.5 gives 1.2345 and prints as "1.23", while 500 prints as ".50".
	 */
	static DecimalFormat format = new DecimalFormat("###.00");

	public PublicCardStoreItemView(Context context) {
		this(context, null);
	}

	public PublicCardStoreItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// mContext is set before this call because the handler is built from it.
		mHandler = getMessageHandler();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.publiccard_store_item, this);
		initView();
	}

	private void initView() {

		name = (TextView) findViewById(R.id.txt_bussiness_name);
		address = (TextView) findViewById(R.id.txt_address_value);
		txt_distance = (TextView) findViewById(R.id.txt_distance);
		addressView = (LinearLayout) findViewById(R.id.store_address_info);
		store_hui = (ImageView) findViewById(R.id.img_store_hui);
		telButton = (ImageButton) findViewById(R.id.btn_telphone);
		// 拨打电话
		telButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(strTel != null && !strTel.isEmpty()){
					// ACTION_DIAL only fills in the dialer, and the user still has to place the
					// call. Nothing happens when the store has no phone number.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTel));
					mContext.startActivity(intent);
				}
			}
		});

		addressView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.queryStoreDetail(mStore, new WebResponse(mHandler));
			}
		});
	}

	public void setStore(int position, Store store) {
		if (store != null) {

			mStore = store;

			AMapLocation loc = AMapUtil.getUserLocation();
			// Without a location the distance text is not written, so a recycled row keeps
			// whatever distance it showed before.
			if (loc != null) {
				// 计算当前位置到门店的距离
				LatLng start = new LatLng(loc.getLatitude(), loc.getLongitude());
				LatLng end = new LatLng(mStore.getLatitudeH(), mStore.getLongitudeH());

				double dis = AMapUtil.calculateDistance(start, end);
				txt_distance.setText(format.format(dis / 1000) + "公里");
			}

			name.setText(store.getName());
			address.setText("地址：" + store.getAddress());

			strTel = store.getLinkPhone();

		}
	}

	private CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_QUERY_STORE_INFO_SUCCESS: {
					Store store = (Store) msg.obj;
					// The current store is the detailed store in msg.obj, even if the row shows another
					// store by now.
					mService.setCurrentStore(store);
					mContext.startActivity(new Intent(mContext, StoreDetailActivity.class));
					break;
				}
				// A failed query is received here but nothing is shown to the user.
				case MSG_QUERY_STORE_INFO_FAILED: {
					Result result = (Result) msg.obj;
					break;
				}
				}
			}
		};
	}

}

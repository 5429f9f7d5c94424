/*
 * Shows one store's name, address and distance from the user, and turns taps into actions.
 * setStore fills the text fields and works out the distance. The phone button opens the dialer
 * with the store's number, the more-stores row opens PublicCardStoreActivity, and the address area
 * asks the service for store details. Both the phone and address taps read mStore, so setStore
 * must have run first. The detail request reports back through mHandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.welrivo.carduola.PublicCardStoreActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.StoreDetailActivity;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.text.DecimalFormat;

public final class BussinessInfoView extends LinearLayout {
	public TextView cardPublicStoreCount;
	public LinearLayout ll_more_publicstore;
	TextView storeName;
	TextView storeAddress;
	TextView storeDistance;
	ImageButton telButton;
	private Store mStore;
	protected Context mContext;
	final CarduolaService mService = CarduolaService.getCarduolaService();
	protected Handler mHandler = getMessageHandler();
	/**
	 * Always gives two decimals but no leading zero, which is why setStore adds a zero below one
	 * kilometre.
	 */
	static DecimalFormat format = new DecimalFormat("###.00");
	public BussinessInfoView(Context context) {
		this(context, null);
	}

	public BussinessInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this view as the root attaches the layout's views to this LinearLayout,
		// so initView can find them by id.
		LayoutInflater.from(mContext).inflate(R.layout.layout_store_info, this);
		initView();
	}

	private void initView() {
		LinearLayout info = (LinearLayout) findViewById(R.id.store_address_info);
		storeName = (TextView) findViewById(R.id.txt_bussiness_name);
		storeAddress = (TextView) findViewById(R.id.txt_address_value);
		storeDistance = (TextView) findViewById(R.id.txt_distance);
		// more publicStore detail
		cardPublicStoreCount = (TextView) findViewById(R.id.txt_more_publicstore);
		
		ll_more_publicstore = (LinearLayout) findViewById(R.id.ll_more_publicstore);
		telButton = (ImageButton) findViewById(R.id.btn_telphone);
		telButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = mStore.getLinkPhone();
				// Nothing happens when the store's phone number is null or empty. ACTION_DIAL only
				// fills in the dialer; it does not place the call.
				if (tel != null && !tel.isEmpty()) {
					Intent intent = new Intent(
							Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
					mContext.startActivity(intent);
				}
			}
		});
		ll_more_publicstore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						mContext,PublicCardStoreActivity.class);
				mContext.startActivity(intent);
			}
		});
		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mService.queryStoreDetail(mStore,
							new WebResponse(mHandler));
			}
		});
	}

	public void setStore(Store store) {
		// A null store is ignored, and the previous store and texts stay in place.
		if (store != null) {
			mStore = store;
			AMapLocation loc = AMapUtil.getUserLocation();
			// The distance text is left unchanged when the user's location is unknown or either
			// point fails the validity check.
			if (null != loc) {
				LatLng startLL = new LatLng(loc.getLatitude(), loc
						.getLongitude());
				LatLng endLL = new LatLng(mStore.getLatitudeH(),mStore.getLongitudeH());
				if(AMapUtil.LatLngValid(startLL) && AMapUtil.LatLngValid(endLL)){
					double distance = AMapUtil.calculateDistance(startLL, endLL);
					// Distance is in metres. For 850 m the format gives ".85" and the branch below
					// makes it "0.85"; 2500 m gives "2.50".
					String distanceStr=format.format(distance / 1000);
					if(distance<1000){		 
						distanceStr = "0"+distanceStr; 
					}		 		
					storeDistance.setText(distanceStr+"公里");
				}
			}
			if (store.getName() != null) {
				storeName.setText(store.getName());
			}
			if (store.getAddress() != null) {
				storeAddress.setText(mContext
						.getString(R.string.label_store_address)
						+ store.getAddress());
			}
		}
	}
 


	private CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The returned store becomes the service's current store before
				// StoreDetailActivity starts.
				case MSG_QUERY_STORE_INFO_SUCCESS: {
					Store store = (Store) msg.obj;
					mService.setCurrentStore(store);
					Intent intent = new Intent(mContext,StoreDetailActivity.class);
					mContext.startActivity(intent);
					break;
				}
				case MSG_QUERY_STORE_INFO_FAILED: {
					Result result = (Result) msg.obj;
					break;
				}
				}
			}
		};
	}

}

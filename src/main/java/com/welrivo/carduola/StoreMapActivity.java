package com.welrivo.carduola;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.MapMarkerDetailAdapter;

/**
 * 商家位置: the current store's place on the map, opened from the store detail's address row.
 */
public class StoreMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_map_layout);

		Store store = CarduolaService.getCarduolaService().getCurrentStore();
		AMap amap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
		((TextView) findViewById(R.id.txt_store_map_title)).setText(store.getName());
		LatLng point = new LatLng(store.getLatitudeH(), store.getLongitudeH());
		if (AMapUtil.LatLngValid(point)) {
			amap.setInfoWindowAdapter(new MapMarkerDetailAdapter(this));
			amap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, Config.getZoomLevel()));
			amap.addMarker(new MarkerOptions().position(point).title(store.getName()).snippet(store.getAddress()))
					.showInfoWindow();
		}
	}

	// The support library's <fragment> tag is handled by this form only; the platform's
	// four-argument form would hand the map fragment to the platform fragment manager.
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_back:
			finish();
			break;
		default:
			break;
		}
	}
}

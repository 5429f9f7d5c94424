package com.welrivo.carduola.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.welrivo.carduola.R;

/**
 * 地图商家信息窗口: a store marker's info window shows the store's name (the marker's title) and
 * address (its snippet).
 */
public class MapMarkerDetailAdapter implements AMap.InfoWindowAdapter {

	private final LayoutInflater mInflater;

	public MapMarkerDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = mInflater.inflate(R.layout.map_marker_detail, null);
		((TextView) view.findViewById(R.id.marker_title)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.marker_text)).setText(marker.getSnippet());
		return view;
	}
}

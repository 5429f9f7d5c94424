// Stand-in for the AMap map SDK's Marker (the real SDK can't be had here): a marker on the map.
// Its info window is the view the map's InfoWindowAdapter gives for it; getInfoWindowView() lets
// the host side see it.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {

	private final MarkerOptions options;
	private final AMap map;
	private View infoWindow;

	public Marker(MarkerOptions options) {
		this(options, null);
	}

	public Marker(MarkerOptions options, AMap map) {
		this.options = options;
		this.map = map;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		infoWindow = map.getInfoWindowView(this);
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindow != null;
	}

	public View getInfoWindowView() {
		return infoWindow;
	}
}

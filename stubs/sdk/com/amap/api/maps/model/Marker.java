// Stand-in for the AMap map SDK's Marker (the real SDK can't be had here): a marker on the map.
// Its info window is the view the map's InfoWindowAdapter gives for it; getInfoWindowView() lets
// the host side see it.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

	/** What builds a marker's info window view (the map, through its InfoWindowAdapter). */
	public interface InfoWindowSource {
		View getInfoWindowView(Marker marker);
	}

	private final MarkerOptions options;
	private final InfoWindowSource source;
	private View infoWindow;

	public Marker(MarkerOptions options) {
		this(options, null);
	}

	public Marker(MarkerOptions options, InfoWindowSource source) {
		this.options = options != null ? options : new MarkerOptions();
		this.source = source;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public void showInfoWindow() {
		infoWindow = source != null ? source.getInfoWindowView(this) : null;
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

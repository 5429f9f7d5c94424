// Stand-in for the AMap map SDK's MarkerOptions (the real SDK can't be had here): what a marker
// shows, set by chained calls. The stand-in map draws no markers, so only the title and snippet,
// which the marker gives back, are kept.
package com.amap.api.maps.model;

public class MarkerOptions {

	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}

// Stand-in for the AMap map SDK's VisibleRegion (the real SDK can't be had here): the corners of
// the map area on screen; farLeft is the north-west corner, nearRight the south-east one.
package com.amap.api.maps.model;

public class VisibleRegion {

	public final LatLng farLeft;
	public final LatLng nearRight;

	public VisibleRegion(LatLng farLeft, LatLng nearRight) {
		this.farLeft = farLeft;
		this.nearRight = nearRight;
	}
}

// Stand-in for the AMap map SDK's UiSettings (the real SDK can't be had here): which map
// controls are shown; the plain stand-in map draws none, so the settings are not kept.
package com.amap.api.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}

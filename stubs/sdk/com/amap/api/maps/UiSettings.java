// Stand-in for the AMap map SDK's UiSettings (the real SDK can't be had here): which map
// controls are shown; the plain stand-in map draws none, it only keeps the settings.
package com.amap.api.maps;

public class UiSettings {

	private boolean zoomControls = true;
	private boolean myLocationButton;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}
}

// Stand-in for the AMap map SDK's LocationSource (the real SDK can't be had here): the app's
// provider of fixes for the map's my-location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}

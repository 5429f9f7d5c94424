// Stand-in for the AMap location SDK's AMapLocationListener (the real SDK can't be had here):
// a platform LocationListener that is also told each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}

// Stand-in for the AMap location SDK's AMapLocation (the real SDK can't be had here): a platform
// Location that also carries the city's telephone area code, which a location service reports with
// each fix. The code is read from the platform fix's extras under "citycode" (the host side that
// gives the fix, e.g. a test through Robolectric's ShadowLocationManager, puts it there).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private final String cityCode;

	public AMapLocation(Location location) {
		super(location);
		Bundle extras = location.getExtras();
		cityCode = extras == null ? "" : extras.getString("citycode", "");
	}

	/** The city's telephone area code (e.g. "0531"), "" when the fix carries none. */
	public String getCityCode() {
		return cityCode;
	}
}

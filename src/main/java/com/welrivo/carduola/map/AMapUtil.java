package com.welrivo.carduola.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ZoneDBManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.ICarduolaDefine;

/**
 * The user's location: one fix is asked for and kept for the distance and payment code. The fix's
 * city (by its telephone area code) becomes the config's located city, and the home tab is told
 * through the city broadcast.
 */
public class AMapUtil {

	private static final double EARTH_RADIUS = 6378137.0;

	private static AMapLocation userLocation = null;

	/** The last fix, or null while there is none. */
	public static AMapLocation getUserLocation() {
		return userLocation;
	}

	/** Asks for one fix; the handler is told MSG_REQUEST_LOCATION_SUCCESS with it. */
	public static void requestLocation(Activity activity, final Handler handler) {
		final Context context = activity.getApplicationContext();
		final LocationManagerProxy proxy = LocationManagerProxy.getInstance(context);
		proxy.requestLocationUpdates("lbs", 5000, 10, new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation location) {
				proxy.removeUpdates(this);
				proxy.destory();
				userLocation = location;
				saveLocationCity(context, location.getCityCode());
				handler.obtainMessage(ICarduolaDefine.MSG_REQUEST_LOCATION_SUCCESS, location).sendToTarget();
			}

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		});
	}

	private static void saveLocationCity(Context context, String telCode) {
		Zone city = ZoneDBManager.getCityByTelCode(telCode);
		if (city == null || city.getCode() == null || city.getCode().isEmpty()) {
			return;
		}
		AccessDatabase db = AccessDatabase.getAccessDatabase();
		AppConfig config = db.getAppConfig();
		config.setLocationCity(city.getName());
		config.setLocationCode(city.getCode());
		db.saveOrUpdataObject(config);
		Intent intent = new Intent(Config.MSG_UPDATE_CITY);
		intent.putExtra(Config.MSG_LOCATION, city);
		context.sendBroadcast(intent);
	}

	public static boolean checkReady(Context context, AMap amap) {
		return amap != null;
	}

	/** A coordinate in range and not the (0,0) of a missing value. */
	public static boolean LatLngValid(double longitude, double latitude) {
		return !(longitude == 0 && latitude == 0) && Math.abs(latitude) <= 90
				&& Math.abs(longitude) <= 180;
	}

	public static boolean LatLngValid(LatLng point) {
		return point != null && LatLngValid(point.longitude, point.latitude);
	}

	/** Great-circle distance in metres. */
	public static double calculateDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}

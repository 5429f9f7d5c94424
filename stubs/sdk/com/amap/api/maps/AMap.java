// Stand-in for the AMap map SDK's AMap (the real SDK can't be had here; a map renderer is not
// rebuilt): it draws nothing. It keeps the markers and listeners the app sets, activates the
// location source when the my-location layer is turned on (each fix moves the camera to it), moves
// the camera, and gives the visible region around the camera for the map view's size and the zoom
// (256-pixel Web Mercator tiles). The host side sees the markers with getMarkers and acts as the
// user with clickMarker and clickInfoWindow.
package com.amap.api.maps;

import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(39.90923, 116.397428);
	private float zoom = 10;
	private LocationSource locationSource;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	AMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning the layer on activates the location source set before. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && locationSource != null) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					target = new LatLng(location.getLatitude(), location.getLongitude());
				}
			});
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** The stand-in map gives no taps on itself, so the listener is not kept. */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	/** The view the info window adapter gives for a marker. */
	public View getInfoWindowView(Marker marker) {
		return infoWindowAdapter.getInfoWindow(marker);
	}

	VisibleRegion visibleRegion() {
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		int w = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
		int h = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
		double lngSpan = 360.0 * w / (256.0 * Math.pow(2, zoom));
		double latSpan = lngSpan * h / w * Math.cos(Math.toRadians(target.latitude));
		return new VisibleRegion(
				new LatLng(target.latitude + latSpan / 2, target.longitude - lngSpan / 2),
				new LatLng(target.latitude - latSpan / 2, target.longitude + lngSpan / 2));
	}

	// Host side: the markers on the map, and the user's taps.

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on a marker: the click listener, then (unless it consumed the tap) the info window. */
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** A tap on a marker's shown info window. */
	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null && marker.isInfoWindowShown()) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}

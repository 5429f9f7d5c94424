// Stand-in for the AMap map SDK's SupportMapFragment (the real SDK can't be had here; a map
// renderer is not rebuilt): a support-library fragment that shows a plain view and holds one
// stand-in AMap for it.
package com.amap.api.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private AMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE0, 0xE8, 0xD8));
		return view;
	}

	/** The map of the fragment's view (the support library's frame around the view made above). */
	public AMap getMap() {
		if (map == null) {
			map = new AMap(getView());
		}
		return map;
	}
}

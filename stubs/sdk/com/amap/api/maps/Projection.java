// Stand-in for the AMap map SDK's Projection (the real SDK can't be had here).
package com.amap.api.maps;

import com.amap.api.maps.model.VisibleRegion;

public class Projection {

	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	public VisibleRegion getVisibleRegion() {
		return map.visibleRegion();
	}
}

// Stand-in for the AMap map SDK's ConnectionManager (the real SDK can't be had here): the real
// one stops the map's tile downloads; the stand-in map downloads nothing, so there is nothing to stop.
package com.autonavi.amap.mapcore;

public class ConnectionManager {

	public static void interrupted() {
	}
}

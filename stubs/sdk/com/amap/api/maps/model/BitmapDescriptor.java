// Stand-in for the AMap map SDK's BitmapDescriptor (the real SDK can't be had here): a marker's
// icon image; the stand-in map draws no markers, so the image is not kept.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}

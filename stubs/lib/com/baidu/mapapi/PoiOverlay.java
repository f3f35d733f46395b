/* Stand-in for the Baidu Map SDK's PoiOverlay: the layer for point search results. */
package com.baidu.mapapi;

import android.app.Activity;

public class PoiOverlay extends Overlay {
	public PoiOverlay(Activity activity, MapView mapView) {
	}
}

/* Stand-in for the Baidu Map SDK's MapController: moves and zooms its MapView. */
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	/** Zoom levels run from 3 to 18; returns the level set. */
	public int setZoom(int level) {
		view.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, level));
		view.invalidate();
		return view.zoom;
	}
}

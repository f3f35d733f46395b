/* Stand-in for the Baidu Map SDK's MKPoiResult: one page of a point search. */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;
	private final int numPages;

	MKPoiResult(ArrayList<MKPoiInfo> pois, int numPages) {
		this.pois = pois;
		this.numPages = numPages;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getNumPages() {
		return numPages;
	}
}

/* Stand-in for the Baidu Map SDK's MKLine: one transit line ridden in a plan. */
package com.baidu.mapapi;

public class MKLine {
	MKPoiInfo getOnStop;
	MKPoiInfo getOffStop;
	String title;
	int numViaStops;

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}
}

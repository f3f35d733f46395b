/* Stand-in for the Baidu Map SDK's MKTransitRoutePlan: transit lines with the walks between them. */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {
	final List<MKLine> lines = new ArrayList<MKLine>();
	final List<MKRoute> routes = new ArrayList<MKRoute>();
	int distance;

	public MKLine getLine(int index) {
		return lines.get(index);
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public int getNumRoute() {
		return routes.size();
	}

	public int getDistance() {
		return distance;
	}
}

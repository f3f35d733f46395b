/* Stand-in for the Baidu Map SDK's MKPlanNode: a route's start or end. */
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}

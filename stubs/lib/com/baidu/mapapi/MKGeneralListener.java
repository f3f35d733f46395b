/* Stand-in for the Baidu Map SDK's MKGeneralListener: the map manager's network and key reports. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

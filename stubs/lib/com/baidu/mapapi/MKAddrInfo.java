/* Stand-in for the Baidu Map SDK's MKAddrInfo: a reverse-geocoding result. */
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
	public GeoPoint geoPt;
}

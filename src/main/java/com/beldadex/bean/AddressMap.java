/*
 * Public holder for a place's name, address text and GeoPoint.
 */
package com.beldadex.bean;

import com.baidu.mapapi.GeoPoint;

public class AddressMap
{
  public String name;
  public String address;
  public GeoPoint pt;
}

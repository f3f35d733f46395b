/* Stand-in for the Baidu Map SDK's MKBusLineResult: a bus line search result (no search here makes one). */
package com.baidu.mapapi;

public class MKBusLineResult {
}

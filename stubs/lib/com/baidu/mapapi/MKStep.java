/* Stand-in for the Baidu Map SDK's MKStep: one step of a route. */
package com.baidu.mapapi;

public class MKStep {
	String content;

	public String getContent() {
		return content;
	}
}

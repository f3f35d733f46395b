/*
 * A plain holder filled through its setters and read by ApplicationAdapter, which decodes logoUrl
 * as image bytes and shows name, size and summary as text. Nothing is checked, so any field can be
 * null.
 */
package com.beldadex.application;

/**
 * One row of the app list, with the logo already decoded to image bytes.
 */
public class DateSource {
	/**
	 * Image bytes, not a URL.
	 */
	private byte[] logoUrl;
	private String appName;
	private String appSize;
	private String appUrl;
	private String appSummary;

	public byte[] getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(byte[] logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppSummary() {
		return appSummary;
	}

	public void setAppSummary(String appSummary) {
		this.appSummary = appSummary;
	}
}

package com.beldadex.application;

/**
 * One recommended app as the backend's appUse answer gives it; the logo is Base64 text.
 */
public class ApplicationBean {
	private String logoUrl;
	private String appName;
	private String appSize;
	private String appUrl;
	private String appSummary;

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getAppSummary() {
		return appSummary;
	}
}

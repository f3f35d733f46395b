package com.beldadex.weather.bean;

import java.util.List;

/**
 * The forecast answer as Gson reads it: error code ("0" on success) and the results.
 */
public class entity {
	private String error;
	private List<Result> results;

	public String getError() {
		return error;
	}

	public List<Result> getResults() {
		return results;
	}
}

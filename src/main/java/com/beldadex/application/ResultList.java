package com.beldadex.application;

import java.util.List;

/**
 * The appUse answer: {"list":[...]}. getList is null when the answer has no list.
 */
public class ResultList {
	private List<ApplicationBean> list;

	public List<ApplicationBean> getList() {
		return list;
	}
}

/*
 * A plain mutable record with one getter and setter per field and no checks. The strings stay null
 * and _id stays 0 until set, and time is kept as text, not parsed.
 */
package com.beldadex.bean;

/**
 * Row of the mia_log table: one usage log the app uploads at start.
 */
public class MiaLog {
	private int _id;
	private String logtype;
	private String event;
	private String content;
	private String time;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getLogtype() {
		return logtype;
	}

	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

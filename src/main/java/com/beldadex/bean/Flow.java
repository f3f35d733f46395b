/*
 * Plain record for one row with an id, two channel strings, a product and an event time, plus
 * static names for its table and columns. Both constructors and every setter only assign fields,
 * so nothing is validated and null strings pass straight through.
 */
package com.beldadex.bean;

public class Flow {
	/**
	 * Table and column names; each column constant equals its field name, with ID naming the _id
	 * field.
	 */
	public static final String FLOW_TABLENAME = "flow";
	public static final String EVENTTIME = "eventTime";
	public static final String PRODUCT = "product";
	public static final String ID = "_id";
	public static final String CHANNEL1 = "channel1";
	public static final String CHANNEL2 = "channel2";
	private int _id;
	private String channel1;
	private String channel2;
	private String product;
	private String eventTime;
	
	public Flow(int _id, String channel1, String channel2, String product,
			String eventTime) {
		super();
		this._id = _id;
		this.channel1 = channel1;
		this.channel2 = channel2;
		this.product = product;
		this.eventTime = eventTime;
	}
	
	/**
	 * Leaves _id at 0 and every string field null until the setters run.
	 */
	public Flow() {
		super();
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getChannel1() {
		return channel1;
	}
	public void setChannel1(String channel1) {
		this.channel1 = channel1;
	}
	public String getChannel2() {
		return channel2;
	}
	public void setChannel2(String channel2) {
		this.channel2 = channel2;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getEventTime() {
		return eventTime;
	}
	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}
	
}

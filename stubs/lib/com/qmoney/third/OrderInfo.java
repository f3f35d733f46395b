/*
 * Stand-in for the 99bill (快钱) payment SDK's com.qmoney.third.OrderInfo: the order a merchant
 * hands to PayService, with the setters KQActivity calls.
 */
package com.qmoney.third;

public class OrderInfo {

	String orderId, amt, merchantName, productName, unitPrice, total, merchantOrderTime, orderSign, querySign;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setOrderSign(String orderSign) {
		this.orderSign = orderSign;
	}

	public void setQuerySign(String querySign) {
		this.querySign = querySign;
	}

	/** The signed text of the order: its fields in a fixed order, joined by '&'. */
	public String signSource() {
		return "merchantName=" + merchantName + "&productName=" + productName + "&unitPrice=" + unitPrice
				+ "&total=" + total + "&amt=" + amt + "&orderId=" + orderId + "&merchantOrderTime=" + merchantOrderTime;
	}

	public String getOrderId() {
		return orderId;
	}
}

/*
 * Stand-in for Alipay's (支付宝) mobile secure payment service, which takes an order and answers
 * the payment's outcome. Billing: no payment is made; every order is answered "交易取消" (unpaid,
 * cancelled).
 */
package com.alipay;

public class SecurePayService {

	/** Takes the order text (key="value" pairs joined by '&') and answers its outcome. */
	public static String pay(String orderInfo) {
		return "交易取消";
	}
}

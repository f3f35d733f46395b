/*
 * Stand-in for the 99bill (快钱) payment SDK's com.qmoney.ui.PayService. Billing: no payment is
 * made; pay answers the request's callback activity (its onNewIntent) with the order id and
 * payResult "0" (cancelled). Only a test's own setPayResult call gives another answer.
 */
package com.qmoney.ui;

import android.content.Intent;

import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;

public class PayService {

	private static String payResult = "0";

	/** For tests only: the payResult the next answers carry. */
	public static void setPayResult(String result) {
		payResult = result;
	}

	public static String generateOrderSignSrc(OrderInfo info) {
		return info.signSource();
	}

	public static String generateCardQuerySignSrc(String memberId, String merchantId, String identifyId) {
		return "memberId=" + memberId + "&merchantId=" + merchantId + "&identifyId=" + identifyId;
	}

	public static void pay(PayRequest request) {
		Intent intent = new Intent(request.activity, request.callbackClass);
		intent.putExtra("orderId", request.orderInfo.getOrderId());
		intent.putExtra("payResult", payResult);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		request.activity.startActivity(intent);
	}
}

/*
 * Stand-in for the 99bill (快钱) payment SDK's com.qmoney.third.PayRequest: what PayService.pay
 * needs to take an order and answer the callback activity.
 */
package com.qmoney.third;

import android.app.Activity;
import android.view.View;

public class PayRequest {

	public final Activity activity;
	public final Class<?> callbackClass;
	public final OrderInfo orderInfo;

	public PayRequest(Activity activity, Class<?> callbackClass, View payButton, String callbackPackageName,
			String orderCallbackActivity, String memberId, String merchantId, String identifyId, String cardType,
			String bankId, String telephone, String serverUrl, OrderInfo orderInfo) {
		this.activity = activity;
		this.callbackClass = callbackClass;
		this.orderInfo = orderInfo;
	}
}

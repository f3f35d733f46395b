/*
 * Robolectric tests of the two payment screens, driven the way the web page drives them: each test
 * sends a KQ or alipay action through PageBridge.exec on a freshly launched MainActivity, takes
 * the intent that action started from the application's shadow, builds that activity with
 * Robolectric and checks its views, stored preferences, toasts and dialogs. The KQ tests share
 * payWithKq, which pays and then feeds the returned intent back into the same controller.
 * PayService.setPayResult picks the answer code the payment call returns, and tearDown puts it
 * back to "0" so a code set by one test cannot leak into the next.
 */
package com.beldadex.activity;

import static com.beldadex.PageBridge.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.PageBridge;
import com.beldadex.R;
import com.beldadex.alipay.AlipayActivity;
import com.qmoney.third.PayRequest;
import com.qmoney.ui.PayService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Payments: the KQ action with KQActivity and the 99bill stand-in, the alipay action with AlipayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Order JSON: 2 items at 12.5 for 25.00 in all; orderId comes back in the payment answer and
	 * orderIds is the number shown on screen. Several tests build variants with String.replace on
	 * these exact substrings, so rewording this text silently breaks those replacements.
	 */
	private static final String ORDER = "{\"productName\":\"洗车卡\",\"price\":\"12.5\",\"number\":\"2\",\"allPrice\":\"25.00\","
			+ "\"orderId\":\"SO1305\",\"orderIds\":\"201305130001\"}";

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh Robolectric application, so started activities and toasts start
		// out empty.
		app = RuntimeEnvironment.getApplication();
		main = launchMain();
	}

	@After
	public void tearDown() {
		PayService.setPayResult("0");
	}

	/** Calls the action as the page's cordova.exec does and returns the activity it started. */
	private Intent exec(String action, String args) {
		// The bridge answers synchronously with a cordova success callback for the callback id
		// "cb-" + action; anything else means the action failed or was not recognised.
		assertEquals("cordova.callbackFromNative(\"cb-" + action + "\",true)", PageBridge.exec(main, action, "cb-" + action, args));
		// Pops the intent the action started, or null if it started none.
		return shadowOf(app).getNextStartedActivity();
	}

	private ActivityController<KQActivity> openKq(String args) {
		Intent intent = exec("KQ", args);
		assertEquals(KQActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the whole create-start-resume sequence, so onCreate has already read the
		// order from the intent when the test looks at the views.
		return Robolectric.buildActivity(KQActivity.class, intent).setup();
	}

	private static String text(KQActivity kq, int id) {
		return ((TextView) kq.findViewById(id)).getText().toString();
	}

	/** Chooses 99bill, pays, and hands the SDK's answer to onNewIntent as Android does for the singleTask screen. */
	private String payWithKq(ActivityController<KQActivity> kq) {
		((RadioButton) kq.get().findViewById(R.id.kq_btn)).setChecked(true);
		kq.get().findViewById(R.id.kq_button).performClick();
		// Paying with 99bill starts an intent aimed back at KQActivity that carries orderId; this
		// is the answer the test hands over below.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(KQActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("SO1305", answer.getStringExtra("orderId"));
		kq.newIntent(answer);
		// The answer is reported only as a toast, so its latest text is the result.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void kqShowsAndStoresTheOrderAndTheUnpaidAnswerIsToasted() {
		ActivityController<KQActivity> controller = openKq(ORDER);
		KQActivity kq = controller.get();
		assertEquals("产品名称：洗车卡", text(kq, R.id.tv_productName));
		assertEquals("单价：12.5元", text(kq, R.id.tv_price));
		assertEquals("数量：2", text(kq, R.id.tv_number));
		assertEquals("总价：25.00元", text(kq, R.id.tv_totalPrice));
		assertEquals("订单号：201305130001", text(kq, R.id.tv_orderId));
		assertEquals("日期:" + new SimpleDateFormat("yyyyMMdd").format(new Date()), text(kq, R.id.tv_date));
		// The screen keeps the order in the "value" preferences; orderId is stored under the key
		// str5.
		SharedPreferences stored = kq.getSharedPreferences("value", Context.MODE_PRIVATE);
		assertEquals("洗车卡", stored.getString("productName", null));
		assertEquals("SO1305", stored.getString("str5", null));
		assertEquals("201305130001", stored.getString("orderIds", null));

		// no payment method chosen, then the other (not 99bill) one: paying only asks to choose
		int toasts = ShadowToast.shownToastCount();
		// Nothing is checked yet, so this click must only toast.
		kq.findViewById(R.id.kq_button).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		RadioGroup group = (RadioGroup) kq.findViewById(R.id.ra_group);
		((RadioButton) group.getChildAt(1)).setChecked(true);
		kq.findViewById(R.id.kq_button).performClick();
		// Exactly two more toasts, one per click, both asking for a method, and no activity
		// started.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// No result code is set in this test, and the answer is toasted as cancelled.
		assertEquals("订单号：SO1305，支付结果：交易取消", payWithKq(controller));

		// tvr sends the user back to MainActivity on the shop page.
		kq.findViewById(R.id.tvr).performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("shop/shop.html", back.getStringExtra("F_URL"));
	}

	@Test
	public void eachPayResultCodeIsToasted() {
		ActivityController<KQActivity> kq = openKq(ORDER);
		// Code and expected result text; code 7 has no text of its own, so that toast ends with an
		// empty result.
		String[][] answers = { { "1", "支付成功" }, { "2", "支付失败" }, { "7", "" } };
		for (String[] answer : answers) {
			// The same screen is paid again on every pass, each time with a new code and a new
			// answer.
			PayService.setPayResult(answer[0]);
			assertEquals("订单号：SO1305，支付结果：" + answer[1], payWithKq(kq));
		}
	}

	@Test
	public void kqSignsTheAmountsRoundedToTheCent() {
		KQActivity kq = openKq(ORDER.replace("12.5", "19.99").replace("25.00", "39.98")).get();
		// getPayRequest is private and is called by reflection; amounts are signed in cents, so
		// 19.99 becomes 1999 and 39.98 becomes 3998, with total holding the quantity 2.
		PayRequest request = ReflectionHelpers.callInstanceMethod(kq, "getPayRequest");
		assertTrue(request.orderInfo.signSource().contains("&unitPrice=1999&total=2&amt=3998&"));
	}

	@Test
	public void anEmptyFieldShowsTheErrorDialogAndPaysNothing() {
		// Each case blanks one required field; messages is parallel by index, so 0 is the order
		// number, 1 the amount and 2 the product name.
		String[][] cases = { { "\"orderIds\":\"201305130001\"", "\"orderIds\":\"\"" }, { "\"allPrice\":\"25.00\"", "\"allPrice\":\"\"" },
				{ "\"productName\":\"洗车卡\"", "\"productName\":\"\"" } };
		int[] messages = { R.string.order_num_null, R.string.order_amt_null, R.string.order_product_null };
		for (int i = 0; i < cases.length; i++) {
			KQActivity kq = openKq(ORDER.replace(cases[i][0], cases[i][1])).get();
			((RadioButton) kq.findViewById(R.id.kq_btn)).setChecked(true);
			kq.findViewById(R.id.kq_button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("订单信息有误", shadowOf(dialog).getTitle().toString());
			assertEquals(kq.getString(messages[i]), shadowOf(dialog).getMessage().toString());
			// The dialog replaces payment: no payment intent is started.
			assertNull(shadowOf(app).getNextStartedActivity());
			dialog.dismiss();
		}
	}

	@Test
	public void theSdksAnswerToAClosedScreenShowsTheStoredOrder() {
		ActivityController<KQActivity> first = openKq(ORDER);
		((RadioButton) first.get().findViewById(R.id.kq_btn)).setChecked(true);
		first.get().findViewById(R.id.kq_button).performClick();
		Intent answer = shadowOf(app).getNextStartedActivity();
		// With the first screen destroyed, the answer is built into a new KQActivity whose intent
		// holds only orderId.
		first.pause().stop().destroy();

		KQActivity kq = Robolectric.buildActivity(KQActivity.class, answer).setup().get();
		// The fields come back from the preferences the first screen stored, not from the intent.
		assertEquals("产品名称：洗车卡", text(kq, R.id.tv_productName));
		assertEquals("总价：25.00元", text(kq, R.id.tv_totalPrice));
		assertEquals("订单号：201305130001", text(kq, R.id.tv_orderId));
		// On the answer screen lin1 is hidden and linera1 is shown.
		assertEquals(View.GONE, kq.findViewById(R.id.lin1).getVisibility());
		assertEquals(View.VISIBLE, kq.findViewById(R.id.linera1).getVisibility());
		kq.findViewById(R.id.tvr).performClick();
		assertEquals("shop/shop.html", shadowOf(app).getNextStartedActivity().getStringExtra("F_URL"));
	}

	@Test
	public void alipayShowsTheOrderAndTheUnpaidAnswer() {
		Intent intent = exec("alipay", "{\"outTradeNo\":\"A0513\",\"subject\":\"洗车卡\",\"body\":\"两次洗车\",\"totalFee\":\"25.00\"}");
		assertEquals(AlipayActivity.class.getName(), intent.getComponent().getClassName());
		AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
		// The order is shown as one multi-line text, one field per line, with the amount followed
		// by 元.
		assertEquals("订单号：A0513\n商品名称：洗车卡\n商品描述：两次洗车\n总金额：25.00元",
				((TextView) pay.findViewById(R.id.textView)).getText().toString());
		pay.findViewById(R.id.button).performClick();
		// The button's result with the default answer code is shown in txtvResult as cancelled.
		assertEquals("交易取消", ((TextView) pay.findViewById(R.id.txtvResult)).getText().toString());
	}
}

/*
 * Shows an order summary and hands it to a payment library for signed checkout. onCreate takes the
 * order fields from intent extras and saves them to the "value" preferences; when the extras lack
 * a product name, it reloads them from those preferences and shows a different layout instead. The
 * pay button starts out showing only a toast, and checking the kq_btn option rebinds it to pay(),
 * which builds a PayRequest through getPayRequest and checkInfo. initData must load the signing
 * key into RSATool before signing, and onNewIntent reports the payment result.
 */
package com.beldadex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;
import com.qmoney.tools.RSATool;
import com.qmoney.ui.PayService;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KQActivity extends BaseActivity{

	private RadioButton kq_btn;

	private RadioButton zfb_btn;

	Button button; 

	/**
	 * Order fields held as text; price and allPrice must parse as decimal numbers for
	 * getPayRequest, str5 is the order id given to OrderInfo, and orderIds is the id that is shown
	 * and validated.
	 */
	private String productName, price, number, allPrice, str5, orderIds;

	private TextView tv_shopName;

	private TextView tv_productName;

	private TextView tv_price;

	private TextView tv_number;

	private TextView tv_allprice;

	private TextView tv_orderId;

	private TextView tv_date;

	private RadioGroup ragp;

	private SharedPreferences prefs;

	private Button image;

	/**
	 * Set to true once kq_btn is checked; nothing here sets it back to false.
	 */
	private boolean value = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kq_layout);
		
		// data is dereferenced right away, so this path needs the starting intent to carry extras.
		Bundle data = getIntent().getExtras();	
		String productNames = data.getString("productName");
		// No product name in the extras means the last saved order is restored from preferences
		// instead.
		if(productNames == null){
			prefs = getSharedPreferences("value", 0);
			productName = prefs.getString("productName", "");
			price = prefs.getString("price", "");
			number = prefs.getString("number", "");
			allPrice = prefs.getString("allPrice", "");
			str5 = prefs.getString("str5", "");
			orderIds = prefs.getString("orderIds", "");
			findViewById();
			setListener1();
			LinearLayout lay1 = (LinearLayout) findViewById(R.id.lin1);
			// 8 is View.GONE and 0 is View.VISIBLE, so this branch hides lin1 and shows linera1;
			// it wires only the image button, not the radio group or pay button.
			lay1.setVisibility(8);
			LinearLayout lay2 = (LinearLayout) findViewById(R.id.linera1);
			lay2.setVisibility(0);
		}else{
			productName =data.getString("productName");
			price = data.getString("price");
			number = data.getString("number");
			allPrice = data.getString("allPrice");
			str5 = data.getString("orderId");
			orderIds = data.getString("orderIds");
			// Saves the order under the same keys the restore branch reads; commit() writes
			// synchronously.
			prefs = getSharedPreferences("value", 0);
			Editor editor = prefs.edit();
			editor.putString("productName", productName);
			editor.putString("price", price);
			editor.putString("number", number);
			editor.putString("allPrice", allPrice);
			editor.putString("str5", str5);
			editor.putString("orderIds", orderIds);
			editor.commit();
			findViewById();
			setListener1();
			setListener();
			// value is still false here, so the button first answers clicks with the
			// choose-a-payment-method toast.
			initContentView(value);
			// Loads the signing key before any pay() can sign an order.
			initData();
		}
	}
	
	/**
	 * Binds the views and fills them from the order fields, so the fields must be set first;
	 * setListener1 and setListener rely on image and ragp being bound here.
	 */
	public void findViewById() {
		button = (Button) findViewById(R.id.kq_button);
		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_productName = (TextView) findViewById(R.id.tv_productName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_allprice = (TextView) findViewById(R.id.tv_totalPrice);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_date = (TextView) findViewById(R.id.tv_date);
		ragp = (RadioGroup) findViewById(R.id.ra_group);
		image = (Button) findViewById(R.id.tvr);
		// The date shown is today's date when the screen is built, not the order time.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		if(productName == null){
			productName = "";
		}else if(price == null){
			price = "";
		}else if(number == null){
			number = "";
		}else if(allPrice == null){
			allPrice = "";
		}else if(str5 == null){
			str5 = "";
		}else if(orderIds == null){
			orderIds = "";
		}
		tv_shopName.setText("商户名称:示例商户");
		tv_productName.setText("产品名称："+productName);
		tv_price.setText("单价："+price+"元");
		tv_number.setText("数量："+number);
		tv_allprice.setText("总价："+allPrice+"元");
		tv_orderId.setText("订单号："+orderIds);
		tv_date.setText("日期:"+sf.format(new Date()));
	}

	public void setListener1(){
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KQActivity.this, MainActivity.class);
				intent.putExtra("F_URL", "shop/shop.html");
				startActivity(intent);
			}
			
		});
	}
	public void setListener() {
		ragp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only kq_btn enables payment; checking any other option leaves the current button
				// listener in place.
				if (checkedId == R.id.kq_btn) {
					value = true;
					initContentView(value);
				}
			}

		});
	}

	/**
	 * Replaces the button's click listener on each call: true sends clicks to pay(), false to a
	 * reminder toast.
	 */
	public void initContentView(boolean value) {
		if (value) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pay();
				}
			});
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(KQActivity.this, "请选择支付方式",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void initData() {
		try {
			// The key is read from a bundled asset; an IOException only prints its stack trace.
			InputStream is = getAssets()
					.open("81231006300079290.pem");
			RSATool.init(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void pay() {
		PayRequest request = getPayRequest();
		if (request != null) {
			// A null request means checkInfo found an empty field and an error dialog is already
			// showing.
			PayService.pay(request);
		}
	}

	private PayRequest getPayRequest() {
		PayRequest request = null;
		// -1 means every check passed; any other value is a string resource id used as the dialog
		// message.
		int msgId = checkInfo();
		if (msgId != -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error_info_title).setMessage(msgId)
					.setNegativeButton(R.string.sure, null).show();
		} else {
			SimpleDateFormat sfdate = new SimpleDateFormat("yyyyMMddHHmmss");
			// amounts are sent in cents
			double di = Double.parseDouble(allPrice);
			di = di * 100;
			// Math.round rather than a plain cast keeps binary error from losing a cent: 19.99 *
			// 100 is 1998.9999999999998, which a cast cuts to 1998 while rounding gives 1999.
			int z = (int)Math.round(di);
			String str = z+"";
			double fd = Double.parseDouble(price);
			fd = fd * 100;
			int t=(int)Math.round(fd);
			String aString = t+"";
			String s = sfdate.format(new Date());
			OrderInfo info = new OrderInfo();
			info.setOrderId(str5);
			info.setAmt(str);
			info.setMerchantName("示例商户");
			info.setProductName(productName);
			info.setUnitPrice(aString);
			info.setTotal(number);
			info.setMerchantOrderTime(s);
			// The order signature is computed from info as filled in so far and then stored back
			// into it.
			String orderSign = RSATool.sign(PayService
					.generateOrderSignSrc(info));
			info.setOrderSign(orderSign);

			String mCallbackPackageName = "com.beldadex.activity";
			String mOrderCallbackActivity = KQActivity.class.getName();
			String mPartnerId = "examplepartner";
			String mIndentifyId = mPartnerId;

			// A second signature, over the member id, merchant id and identify id, is attached as
			// the query signature.
			String querySign = RSATool.sign(PayService.generateCardQuerySignSrc(
					"MEMBER_ID_PLACEHOLDER", "MERCHANT_ID_PLACEHOLDER", mIndentifyId));
			info.setQuerySign(querySign);
			// This class is passed as the callback activity; onNewIntent below reads the orderId
			// and payResult extras of a callback.
			request = new PayRequest(this, KQActivity.class, button,
					mCallbackPackageName, mOrderCallbackActivity,
					"MEMBER_ID_PLACEHOLDER",
					"MERCHANT_ID_PLACEHOLDER", mIndentifyId, null, null,
					null, "https://mobile.99bill.com:443/payment", info);
		}
		return request;
	}

	/**
	 * Checks run in a fixed order (order number, amount, merchant name, product name, partner id)
	 * and return the message id of the first empty one.
	 */
	private int checkInfo() {
		int msgId = -1;
		if (TextUtils.isEmpty(orderIds)) {
			msgId = R.string.order_num_null;
		} else if (TextUtils.isEmpty(allPrice)) {
			msgId = R.string.order_amt_null;
		} else if (TextUtils.isEmpty("示例商户")) {
			msgId = R.string.order_merchant_null;
		} else if (TextUtils.isEmpty(productName)) {
			msgId = R.string.order_product_null;
		} else if (TextUtils.isEmpty("examplepartner")) {
			msgId = R.string.order_partner_null;
		}
		return msgId;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String orderId = intent.getStringExtra("orderId");
		String payResult = intent.getStringExtra("payResult");
		if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult)) {
			// parseInt throws NumberFormatException on non-numeric text; 0 means cancelled, 1
			// success, 2 failure, and any other code leaves info empty, so the toast shows no
			// result text.
			int resultCode = Integer.parseInt(payResult);
			String info = "";
			switch (resultCode) {
			case 0:
				info = "交易取消";
				break;
			case 1:
				info = "支付成功";
				break;
			case 2:
				info = "支付失败";
				break;

			default:
				break;
			}
			Toast.makeText(this, "订单号：" + orderId + "，支付结果：" + info,
					Toast.LENGTH_SHORT).show();
		}
		super.onNewIntent(intent);
	}
}

/*
 * Reads four order strings from the launching intent's extras, lists them with their labels and a
 * 元 suffix on the fee. On the button it builds one order string and passes it to
 * SecurePayService.pay, whose returned text fills the result view.
 */
package com.beldadex.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.SecurePayService;
import com.beldadex.R;
import com.beldadex.activity.BaseActivity;

/**
 * Shows the order the page sent (outTradeNo, subject, body, totalFee) and pays it through Alipay's
 * secure payment service; the service's answer is shown below the order.
 */
public class AlipayActivity extends BaseActivity {

	private String outTradeNo, subject, body, totalFee;

	private TextView tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Bundle data = getIntent().getExtras();
		outTradeNo = data.getString("outTradeNo");
		subject = data.getString("subject");
		body = data.getString("body");
		totalFee = data.getString("totalFee");
		((TextView) findViewById(R.id.textView)).setText(getString(R.string.out_trade_noHint) + "：" + outTradeNo
				+ "\n" + getString(R.string.subjectHint) + "：" + subject + "\n" + getString(R.string.bodyHint) + "："
				+ body + "\n" + getString(R.string.total_feeHint) + "：" + totalFee + "元");
		tv_result = (TextView) findViewById(R.id.txtvResult);
		((Button) findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// Each value is wrapped in double quotes and the pairs are joined with &, e.g.
		// out_trade_no="A1"&subject="Tea"&body="Cup"&total_fee="0.01"; the values go in exactly as
		// received.
		String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + totalFee + "\"";
		tv_result.setText(SecurePayService.pay(orderInfo));
	}
}

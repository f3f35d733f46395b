/*
 * Payment settings: a server URL, merchant and member codes, and a key-file path formed from the
 * merchant ID plus "90.pem".
 */
package com.beldadex.common;

public class Config {



	 public static final String URL_TEST_SERVER="https://mobile.99bill.com:443/payment";
	

	public static final String MERCHANTID = "YOUR_MERCHANT_ID";

	public static final String MEMBERCODE = "YOUR_MEMBER_CODE";

	public static final String PRIVATE_KEY_PATH = MERCHANTID
			+ "90.pem";
}

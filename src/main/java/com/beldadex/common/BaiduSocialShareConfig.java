/*
 * Static app ID and API key strings for social sharing and SSO logins; only appID is not final.
 */
package com.beldadex.common;

public class BaiduSocialShareConfig
{
  public static String appID = "YOUR_WECHAT_APP_ID";
  public static final String mbApiKey = "YOUR_BAIDU_API_KEY";
  public static final String SINA_SSO_APP_KEY = "YOUR_SINA_APP_KEY";
  public static final String QQ_SSO_APP_KEY = "YOUR_QQ_APP_KEY";
}

/*
 * Static helpers for network access: checking whether the device is online, probing a URL, sending
 * POST or GET requests and reading their bodies, and turning an XML response into a JSON string.
 * Most helpers catch every exception, log it through MLog and return null, false or an empty
 * string instead of throwing. getHttpResponse builds a new DefaultHttpClient with 5-second connect
 * and read timeouts on each call, and queryStringForPost and queryEntityForPost both go through
 * it. postClientData sends through WebAccessTools.getHttpsResponse instead. queryStringForGet uses
 * a plain DefaultHttpClient with no timeouts set, and getBackSaxString builds on it.
 */
package com.beldadex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldadex.newWeather.bean.WeatherZsBean;
import com.beldadex.weather.util.WebAccessTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Timeouts are in milliseconds: SO_TIMEOUT limits waiting for data and REQUEST_TIMEOUT limits
	 * opening the connection, in both checkServerURL and getHttpResponse.
	 */
	private static final int SO_TIMEOUT=5000;
	private static final int REQUEST_TIMEOUT=5000;
	
	public static String BASE_URL="https://insurance.example/appsvc/";
	public static String MQTT_URL="203.0.113.10";
	public static int PageSize=10;
	public final static String SERVER_IMG_PATH="http://files.example/app/processFile?file=";

	//网络contype:
	public static final int NO_NET=0; //0 没有网络
	public static final int WIFI=1; //1 WIFI
	public static final int CMWAP=2; //2 CMWAP代理方式
	public static final int CMNET=3; //3 CMNET 直接连接方式
	
	/**
	 * Holds one of the four connection codes above and starts as NO_NET; nothing in this class
	 * changes it.
	 */
	public static int NET_TYPE=NO_NET;	 
	
	/**
	 * Encodes the pairs as a UTF-8 form body and returns the response body only for status 200.
	 * Any other status, or any exception from encoding or sending, gives null.
	 */
	public static String postClientData(List<NameValuePair> clientDatalst,String url){ 
		HttpPost request = new HttpPost(url);  
		try{
		  request.setEntity(new UrlEncodedFormEntity(clientDatalst,"utf-8"));  
		  if(!request.equals("null")){
			  HttpResponse response=WebAccessTools.getHttpsResponse(request);
			   if(response.getStatusLine().getStatusCode()==200){
				 return EntityUtils.toString(response.getEntity());
		        }  
		   }		  
		}catch(Exception e){
			MLog.e("Exception:"+e.toString());
		}
		return null;
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected. No
	 * active network, or an exception such as a missing connectivity service, gives false, so the
	 * boxed result is never null.
	 */
	public static Boolean haveInternet(Context con) {  
      
	   Boolean result = false;  
          
	   try{  
		 ConnectivityManager connectivityManager = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		 result = ((networkInfo != null) && (networkInfo.isAvailable()) && networkInfo.isConnected()); 
	   }  
	   catch(Exception e){  
	      MLog.e(e.getMessage());  
	   }  
      
	   return result;  
   }
	/**
	 * getResponseCode is what actually sends the request, under the 5-second timeouts. Only
	 * exactly 200 counts as reachable; a malformed URL, a timeout or any other code gives false.
	 */
	public static boolean checkServerURL(String url){
		 try{  
			   URL connURL=new URL(url);
		       HttpURLConnection conn = (HttpURLConnection)connURL.openConnection();   
		       conn.setConnectTimeout(REQUEST_TIMEOUT);
		       conn.setReadTimeout(SO_TIMEOUT);
		       int responseCode=conn.getResponseCode();
		       conn.disconnect();
			   return responseCode==200;
		    }catch(Exception e){    
		       MLog.e(e.getMessage());    
		    }
		   return false; 
	}
	
	
	/**
	 * Unlike the other helpers, this one lets protocol and I/O errors reach the caller.
	 */
	public static HttpResponse getHttpResponse(HttpPost httpPost) throws ClientProtocolException, IOException{
		HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters,REQUEST_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParameters,SO_TIMEOUT);
	    HttpClient httpClient = new DefaultHttpClient(httpParameters);
	    return httpClient.execute(httpPost);
	}
	
	/**
	 * Sends a POST with no body and decodes a 200 response as GBK; any other status or any failure
	 * returns null.
	 */
	public static String queryStringForPost(String url){ 
		 HttpPost httpPost=new HttpPost(url);  
		   
		 try{  
			 HttpResponse response=getHttpResponse(httpPost); 
			 MLog.d("HttpUtil status code:"+response.getStatusLine().getStatusCode());
			 if(response.getStatusLine().getStatusCode()==200){
				return EntityUtils.toString(response.getEntity(),"GBK");
		     }  
		 }catch(Exception e){  
		     MLog.e("HttpUtil error:"+e.getMessage());  
		 }  
		return null;  
	}

	/**
	 * Returns the entity's content stream for any status code, so an error page's body comes back
	 * too; only an exception gives null. The caller owns the stream and must close it.
	 */
	public static InputStream queryStringForGet(String url){ 
		InputStream inputStream=null;
		 HttpGet request=new HttpGet(url);
		 HttpResponse httpResponse;
		 HttpEntity httpEntity;    
		   
		 try{  
			 httpResponse = new DefaultHttpClient().execute(request);	
			 httpEntity=httpResponse.getEntity();
			 inputStream = httpEntity.getContent();
		 }catch(ClientProtocolException e){  
		     e.printStackTrace();
		 }catch(IOException e){
			 e.printStackTrace(); 
		 }  
		return inputStream;  
	}

	/**
	 * Parses the GET response with SaxParase and copies seven fields of its WeatherZsBean into a
	 * JSON object under the same key names. Any failure returns the empty string; a null stream
	 * makes the parser throw, which ends there as well.
	 */
	public static String getBackSaxString(String url){
		String json="";
		try{
			SAXParserFactory factory=SAXParserFactory.newInstance(); 
			SAXParser parser=factory.newSAXParser();
			SaxParase handler=new SaxParase();
			InputStream stream=HttpUtil.queryStringForGet(url);			
			try {
				parser.parse(stream, handler); 	
			} finally {
				// Closes the stream even when parsing throws, before any bean data is read.
				if (stream != null) stream.close();
			}
			WeatherZsBean bean=handler.getWzb();
			JSONObject jsonObject=new JSONObject();			
			jsonObject.put("chy_l", bean.getChy_l()); 
			jsonObject.put("gm_l", bean.getGm_l()); 
			jsonObject.put("gm_s", bean.getGm_s()); 
			jsonObject.put("ssd_l", bean.getSsd_l()); 
			jsonObject.put("xcz_l", bean.getXcz_l()); 
			jsonObject.put("xcz_s", bean.getXcz_s()); 
			jsonObject.put("zwx_l", bean.getZwx_l()); 
			json=jsonObject.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * Like queryStringForPost but returns the unread entity on status 200, so the caller must
	 * consume its content; otherwise returns null.
	 */
	public static HttpEntity queryEntityForPost(String url){ 
		 HttpPost request = new HttpPost(url);
		   
		 try{  
			 HttpResponse response=getHttpResponse(request);
			 MLog.d("HttpUtil status code:"+response.getStatusLine().getStatusCode());
			 if(response.getStatusLine().getStatusCode()==200){
				 return response.getEntity();
		     }  
		 }catch(Exception e){  
		     MLog.e("HttpUtil error:"+e.toString());  
		 }  
		return null;  
	}
	
	
}

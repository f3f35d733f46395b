/*
 * Runs on IntentService's worker thread and posts a record of a tapped app, made of the saved
 * city, the app name and the current time, to the server. The post is sent only when both city and
 * app name are non-empty, and the reply is printed.
 */
package com.beldadex.application;

import android.app.IntentService;
import android.content.Intent;

import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplicationService extends IntentService  {
    /**
     * Formats times as year-month-day hour:minute:second on a 24-hour clock; intents are handled
     * one at a time, so one instance serves all of them.
     */
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public ApplicationService() {
        super("ApplicationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read from the "CITY" key; the default "" means no saved city, which suppresses the post
        // below.
        String cityName = MeYaComApplication.sharePreferences
                .getString("CITY", "");
        String appName=intent.getStringExtra("appName");
        String eventTime=format.format(new Date());
        if(cityName==null){
            cityName="";
        }
        if(appName==null){
            appName="";
        }
        List<NameValuePair> clientDatalst = new ArrayList<NameValuePair>();
        clientDatalst.add(new BasicNameValuePair("cityName",cityName));
        clientDatalst.add(new BasicNameValuePair("appName",appName));
        clientDatalst.add(new BasicNameValuePair("eventTime",eventTime));
        // A missing appName extra was turned into "" above, so such a tap sends nothing.
        if(!cityName.equals("")&&!appName.equals("")) {
            String result = HttpUtil.postClientData(clientDatalst,
                    HttpUtil.BASE_URL+"app/appRecommentInterface.do");
            System.out.println(result);
        }
    }
}

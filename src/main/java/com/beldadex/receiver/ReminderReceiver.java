/*
 * Turns a reminder broadcast into a status-bar notification and a toast. onReceive first reads a
 * per-car switch from shared preferences. Only if that switch is on does it build a message from
 * the NUMBER and TX_STATE extras and the intent action. It then posts the message with a
 * PendingIntent that opens RemindDisplayActivity carrying the same text and title. The preferences
 * object is shared through a static field on the application class, which this receiver fills in
 * if it is still null.
 */
package com.beldadex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.beldadex.activity.RemindDisplayActivity;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.plugin.MainPlugin;

/**
 * 定义接收提醒的广播接收者
 *
 */
public class ReminderReceiver extends BroadcastReceiver {
	// 车牌号唯一标识
	public static final String NUMBER = "NUMBER";
	//是否推送
	public static final String IS_TX = "IS_TX";
	//车辆id
	public static final String CARID = "CARID";
	/**
	 * Extra holding 1 to 4, which chooses the ending the message gets in the switch below.
	 */
	public static final String TX_STATE = "TX_STATE";
	//推送起始时间
	public static final String[] TXTIME = {"一个月]","一个星期]","三天]","到期"};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reuses the cached preferences; the default preferences are loaded and cached only when
		// the static field is still null.
		SharedPreferences sharePreferences = MeYaComApplication.sharePreferences;
		if(sharePreferences == null){
			sharePreferences = PreferenceManager.getDefaultSharedPreferences(
					context);	
			MeYaComApplication.sharePreferences = sharePreferences;
		}
		// Reminders are shown unless the page's switch for the alarm's car (ONE_SFTX to THREE_SFTX for
		// car 1 to 3, IS_TX for any other) has been stored as false.
		int carId = intent.getIntExtra(CARID, 0);
		String key = carId == 1 ? MainPlugin.ONE_SFTX : carId == 2 ? MainPlugin.TWO_SFTX : carId == 3 ? MainPlugin.THREE_SFTX : IS_TX;
		boolean isTX  = sharePreferences.getBoolean(key, true);
		
		if(isTX){
		String number =  intent.getStringExtra(NUMBER);
		StringBuffer sb = new StringBuffer();
		sb.append("您的车牌号为：[").append(number).append("]的车辆距离");
		String txt = "";
		String action = intent.getAction();
		// txt names the reminder type for both the body and the title; for an unrecognized action
		// it stays empty, so the title starts with the bare suffix.
		if(action.equals("com.beldadex.BAOYANGTIXING")){
			sb.append("下次");
			txt="保养";
		}else if(action.equals("com.beldadex.YANCHETIXING")){
			sb.append("下次");
			txt="验车";
		}else if (action.equals("com.beldadex.BAOXIANTIXING")) {
			// Insurance reminders leave out the "下次" prefix that the other two types get.
			txt = "保险";
		}
		sb.append(txt);
		sb.append("到期时间");
		sb.append("还有[");
		//根据值判断还有一周，7天，等等提示
		int txState = intent.getIntExtra(TX_STATE, 0);
		
		// Example: action BAOYANGTIXING with TX_STATE 2 gives
		// "您的车牌号为：[number]的车辆距离下次保养到期时间还有[一个星期]". The TXTIME entries carry the closing bracket for
		// the "[" appended above, so for 0 or any value outside 1 to 4 the text ends at that open
		// bracket.
		switch (txState) {
		case 1:
			sb.append(TXTIME[0]);
			break;
		case 2:
			sb.append(TXTIME[1]);
			break;
		case 3:
			sb.append(TXTIME[2]);
			break;
		case 4:
			// Due today: the text built so far is discarded and replaced by a standalone sentence
			// that uses the plate number and the type.
			sb = new StringBuffer();
			sb.append("今天是您的车牌号为:[").append(number).append("]的车辆").append("["+txt+"]").append(TXTIME[3]);
			break;

		default:
			break;
		}
		
		String contentText = sb.toString();
		// The title is the type, then "提醒:", then the whole body, for example "保养提醒:" followed by
		// the message.
		String contentTitle = txt+"提醒:"+contentText;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	       Notification notification = new Notification(android.R.drawable.ic_notification_overlay, contentTitle, System.currentTimeMillis());  
	        //设置通知发出音效(系统默认的)  
	        notification.defaults = Notification.DEFAULT_SOUND;    
	        //设置通知为自己取消  
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
	        
	        // Tapping the notification opens RemindDisplayActivity with the same two strings, so
	        // it can show the reminder in full.
	        Intent toRemindDisplay  = new Intent(context, RemindDisplayActivity.class);
	        //传值
	        toRemindDisplay.putExtra("contentText", contentText);
	        toRemindDisplay.putExtra("contentTitle", contentTitle);
	        // IDENTIFY is both the request code and the notification id. Reminders that share it
	        // replace each other's notification, and FLAG_UPDATE_CURRENT gives an existing
	        // PendingIntent the new reminder's extras.
	        int requestCode = intent.getIntExtra("IDENTIFY", 0);
	        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, toRemindDisplay , PendingIntent.FLAG_UPDATE_CURRENT);  
	        notification.setLatestEventInfo(context, contentTitle, contentText, pIntent);
	        manager.notify(requestCode, notification);
	        // A short toast shows the same text at once, alongside the notification.
	        Toast.makeText(context, contentText, Toast.LENGTH_SHORT).show();
		}
	}
}

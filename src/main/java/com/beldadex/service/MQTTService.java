package com.beldadex.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.beldadex.R;
import com.beldadex.activity.PushDataDisplayActivity;
import com.beldadex.common.ActivityUtil;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * 消息推送Sercvice
 *
 */
public class MQTTService extends Service implements MqttSimpleCallback {
    // also used as the name of the app's SharedPreferences
    public static final String APP_ID = "com.pushdemo.mqtt"; //$NON-NLS-1$

    // action used by the notification's clean button
    public static final String CLEAN_MQTT_NOTIFICATION = "com.pushdemo.clean.notification";

    /**
     * One id shared by the push notification and its content PendingIntent, so each new message
     * replaces the one before.
     */
    public static final int MQTT_NOTIFICATION_ID = 54;

   
    private NetworkConnectionIntentReceiver netConnReceiver;
    private BackgroundDataChangeIntentReceiver dataEnabledReceiver;
    

    // keys for the app's SharedPreferences
    public static final String BROKER = "broker"; 
    public static final String TOPIC = "topic"; 
    
    /**
     * One entry per subscribed topic, matched by position with the topics array in
     * subscribeToTopic; 0 requests at-most-once delivery.
     */
    public static final int[] qualitiesOfService = { 0 } ;
    
    // constants used by status bar notifications 
	public static final int MQTT_NOTIFICATION_UPDATE = 2;

    // action of the ping broadcast
    public static final String MQTT_PING_ACTION = "com.pushdemo.mqtt.PING";
    private PingSender pingSender;
    private Intent intent;

    private Context context;
   
    /**
     * The standard unencrypted MQTT port, appended to the host in defineConnectionToBroker.
     */
    public static final int brokerPortNumber = 1883;
  //最多客户端id 22 个字节
    public static  final int MAX_MQTT_CLIENTID_LENGTH = 22;

    private String brokerHostName = "";
    private String topicName = "";
    
    // we don't need to remember any state between the connections
  private MqttPersistence usePersistence = null;
  /**
   * Passed to connect; false asks the broker to keep the session and its subscriptions across
   * reconnects.
   */
  private boolean cleanStart = false;
    /**
     * 20 * 60 = 1200 seconds. Used both as the MQTT keep-alive and as the delay before each ping
     * alarm.
     */
    private short keepAliveSeconds = 20 * 60;
    
    
 
    /**
     * Created in onCreate and closed in onDestroy; after that onBind returns null.
     */
    private LocalBinder<MQTTService> mBinder;
    private String mqttClientId = null;
    private IMqttClient mqttClient = null;

    // last received message per topic
    private Hashtable<String, String> dataCache = new Hashtable<String, String>();

    
    /************************************************************************/
    /*    METHODS - core Service lifecycle methods                          */
    /************************************************************************/

    /**
     * Start MQTT Client
     * @see android.app.Service#onCreate()
     */
    @Override public void onCreate() 
    {
        super.onCreate();
        
        context = getApplicationContext();
        mBinder = new LocalBinder<MQTTService>(this);

        SharedPreferences settings = getSharedPreferences(APP_ID, Context.MODE_PRIVATE);

        brokerHostName = settings.getString(BROKER, "");

        topicName = settings.getString(TOPIC, "");

        // Whatever is stored, the lines below overwrite it, so after onCreate the fields and the
        // preferences always hold "mia_push" and HttpUtil.MQTT_URL.
        if (StringUtil.isNullString(topicName)||StringUtil.isNullString(brokerHostName)) {
        	topicName = "mia_push";
            brokerHostName = HttpUtil.MQTT_URL;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(BROKER, brokerHostName);
            editor.putString(TOPIC, topicName);
            editor.commit();
		}
        //固定使用特定的推送信息
        topicName = "mia_push";
        brokerHostName = HttpUtil.MQTT_URL;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BROKER, brokerHostName);
        editor.putString(TOPIC, topicName);
        editor.commit();

        // Registered here and unregistered only in onDestroy, so it keeps listening after
        // disconnectFromBroker drops the other receivers.
        dataEnabledReceiver = new BackgroundDataChangeIntentReceiver();
        registerReceiver(dataEnabledReceiver, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        
        // define the connection to the broker
        defineConnectionToBroker(brokerHostName);

     
        
        
    }

    /**
     * The framework reaches this only through the default onStartCommand, which is overridden
     * below without calling super.
     */
    @Override 
    public void onStart(Intent intent, int startId) 
    {
        this.intent = intent;
        // method called when the service receives an intent

      
        new Thread(new Runnable() 
        {
            public void run() 
            {
                handleStart(intent, startId);
            }
        }, "MQTTservice").start();      
    }
    
    
    /**
     * The MQTT service can be started from an Intent.
     */
    @Override
    public int onStartCommand(final Intent intent,final int flags, final int startId) 
    {
    	//保存
        this.intent = intent;
        //启动一个新的线程
        new Thread(new Runnable() 
        {
            public void run() 
            {
                // Connecting blocks on the network, so handleStart runs on its own thread. The
                // intent is saved so the receivers can pass it back later.
                handleStart(intent, startId);
            }
        }, "MQTTservice").start();      
       
        // return START_REDELIVER_INTENT - if the process is killed, we want
        //  the service to be restarted with the last intent delivered again
        return START_REDELIVER_INTENT;
    }
    
    /**
     * Start connectivity to the message broker
     */
    synchronized void handleStart(Intent intent, int startId) {
            // check to make sure we should be running - if not, stop ourselves.
            if (mqttClient == null)
            {
                // handleStart is synchronized because the start threads, the network receiver and
                // the ping failure path may call it at once. With no client, which happens after a
                // failed defineConnectionToBroker or after disconnectFromBroker, the service
                // stops.
                stopSelf();
                return;
            }

            // With background data off, nothing below runs: no connection and no receivers, so
            // network changes and the clean button go unhandled.
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // only carry on if the Background data setting is enabled
            if (conMgr.getBackgroundDataSetting())
            {
                // if we are not already connected, have another go at connecting
                if (!isAlreadyConnected())
                {
                    if (isOnline())
                    {    
                        // Subscribe only after a successful connect; a failed connect still has a
                        // ping scheduled inside connectToBroker.
                        if (connectToBroker())
                        {
                            subscribeToTopic(topicName);
                        }
                    }
                }
                
                // register the broadcast receivers to receive TCP and ping events
                //  only if they haven't been registered before
                if (netConnReceiver == null)
                {
                    // One receiver handles both connectivity changes and the notification's clean
                    // button, so the button does nothing until this registration has happened.
                    netConnReceiver = new NetworkConnectionIntentReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(MQTTService.CLEAN_MQTT_NOTIFICATION);
                    registerReceiver(netConnReceiver, filter);
                }
                // The null checks register each receiver once. disconnectFromBroker sets them back
                // to null, so a later call registers them again.
                if (pingSender == null)
                {
                    pingSender = new PingSender();
                    registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION));
                }
            }

    }
    
    
    /**
     * Use Android system notifications to present information about this service
     *   running to the user.
     */
    private void notifyUser(String body) 
    {
    	// The body is read as HTML for both the ticker text and the custom view.
    	Log.e("body", body);
    	// An empty body posts nothing; this includes a payload that failed to decode.
    	if(StringUtil.isNotEmpty(body)){
    		String content = body;
            RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.mqtt_notification_layout);
            // the first step is to present the new message in a notification popup

            // notification manager
           NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            // construct the Notification object itself
            Notification notification = new Notification(R.drawable.icons, "太平推送:"+Html.fromHtml(body), System.currentTimeMillis());

            notification.defaults |= Notification.DEFAULT_LIGHTS;  
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.ledARGB |= 0xffff00ff;                                  // purple light

            // The user cannot swipe it away. Only the clean button or disconnectFromBroker removes
            // it.
            notification.flags |= Notification.FLAG_NO_CLEAR;           // stays until cleared through the clean button

            //定义nofication 事件
            Intent notificationIntent = new Intent(this, PushDataDisplayActivity.class);
            // FLAG_UPDATE_CURRENT below replaces this extra on every message, so tapping opens the
            // latest content.
            notificationIntent.putExtra(PushDataDisplayActivity.PUSH_CONTENT,content);
            // the second step is to prepare a pending intent to add to the
            //  notification that will start the Activity UI 
            PendingIntent pendingIntent = PendingIntent.getActivity(this, MQTT_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setTextViewText(R.id.mqtt_content, Html.fromHtml(content));  
            // Fires CLEAN_MQTT_NOTIFICATION, which NetworkConnectionIntentReceiver turns into
            // clearNotification. FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent cleanIntent = PendingIntent.getBroadcast(context, 0, new Intent(MQTTService.CLEAN_MQTT_NOTIFICATION), PendingIntent.FLAG_ONE_SHOT);
            views.setOnClickPendingIntent(R.id.mqtt_clean, cleanIntent);
               
            notification.contentIntent = pendingIntent;
            notification.contentView = views;
            notificationManager.notify(MQTT_NOTIFICATION_ID, notification);
    	}else {
    		Log.e("失败", "发送失败");
		}
	
        
    }

    
    /**
     * Remove the push notification.
     */
    private void clearNotification()
    {
        // Cancels only the push notification id, unlike disconnectFromBroker, which cancels every
        // notification of the app.
        NotificationManager noteMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        noteMgr.cancel(MQTTService.MQTT_NOTIFICATION_ID); 
    }

    
    /**
     * Broadcast receiver to detect a connection being added or removed or an
     *  change in connection state (e.g. connected, connecting, disconnected).
     *  Also clears the notification when its clean button is pressed.
     */
    private class NetworkConnectionIntentReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // The clean button's broadcast arrives here because this receiver is registered for
            // both actions.
            if (intent.getAction().equals(CLEAN_MQTT_NOTIFICATION)) {
                clearNotification();
            } else {
        // The wake lock covers only the online check and the thread start; handleStart runs after
        // release. Going offline triggers nothing here, so losing the network does not disconnect.
        PowerManager.WakeLock wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();
        
        // we protect against the phone switching off
        //  by requesting a wake lock - we request the minimum possible wake
        //  lock - just enough to keep the CPU running until we've finished
        
            if (isOnline()) 
            {
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                handleStart(MQTTService.this.intent, 0);
                            }
                        }, "MQTTservice").start();
            }
        
        wl.release();
            }
        }
    }
    
    /**
     * Detect a change in the "settings allow background data usage" state
     *
     * When background data usage is disabled, we drop the connection
     *  to the message broker.
     * 
     *  When background data usage is enabled again, we should reconnect
     *   to the message broker and carry on.
     */
    private class BackgroundDataChangeIntentReceiver extends BroadcastReceiver 
    {
        /**
         * Disconnects on the main thread; the reconnect runs on a thread of its own, like the other
         * callers of handleStart.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // we protect against the phone switching off
            //  by requesting a wake lock - we request the minimum possible wake
            //  lock - just enough to keep the CPU running until we've finished
            //在调用onReceive方法时使用WakeLock防止设备进入睡眠   
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            wl.acquire();
            //在此完成处理代码。   
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Disconnecting also unregisters the network and ping receivers and sets the client to
            // null.
            if (conMgr.getBackgroundDataSetting() == false) 
            {
                // if the Background data setting is disabled, just disconnect
                //   from the message broker and give up
                disconnectFromBroker();
            }
            else
            {
                // otherwise, we should reconnect to the broker
                new Thread(new Runnable()
                {
                    public void run()
                    {
                defineConnectionToBroker(brokerHostName);
                // A fresh client is defined first because disconnectFromBroker left mqttClient
                // null, and handleStart would otherwise stop the service.
                handleStart(intent, 0);
                    }
                }, "MQTTservice").start();
            }
        wl.release();
        }
    }


              public class PingSender extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // To ensure that the MQTT connection to message broker is active and has not
            //  been lost during a longer period, a ping request will keep the connection
            //  alive between client and broker.
            
            // The ping, and a failed ping's disconnect and reconnect, are network calls, so they run
            // on a thread of their own.
            new Thread(new Runnable()
            {
                public void run()
                {
            try {
                // Each alarm sends one ping. On failure the client is disconnected and reconnected on
                // the same thread. Either way the next ping is scheduled, so alarms keep
                // coming every keepAliveSeconds.
                MQTTService.this.mqttClient.ping();
            } catch (MqttException e1) {

                // if something has failed, disconnect and then start again.
                Log.e("mqtt", "ping failed - MQTT exception", e1);
                
                try 
                {
                    MQTTService.this.mqttClient.disconnect();
                } catch (MqttPersistenceException e2) {
                    Log.e("mqtt", "disconnect failed - persistence exception", e2);
                }
                
                // start the process of reconnecting
                handleStart(MQTTService.this.intent, 0);
            }
                }
            }, "MQTTservice").start();

            // start the next check :)
            scheduleNextPing();
        }           
    }

   


  

    /**
     * Create a MQTT connection object and define a callback handler
     *
     */
    private void defineConnectionToBroker(String brokerHostName) 
    {
    	String mqttConnSpec = "tcp://" + brokerHostName + "@" + brokerPortNumber;
        try {
            // define the connection to the broker
            mqttClient = MqttClient.createMqttClient(mqttConnSpec, usePersistence);

            // register this client app has being able to receive messages
            mqttClient.registerSimpleHandler(this);
            
        } catch (MqttException e) {
            // something went wrong!
            
            mqttClient = null;

        }
    }
    
    /** 
     * Attempt to connect to the message broker using the MQTT library
     * 
     * @return boolean <code>true</code> if connection succeeds!
     */
    private boolean connectToBroker() 
    {
        boolean brokerConnected = false;
        // A ping is scheduled on success and on failure, so a later alarm still reaches PingSender
        // after a failed connect.
        try {
            
            // try to connect to the message broker, using the settings specified
            mqttClient.connect(generateClientId(), cleanStart, keepAliveSeconds);

            // initial ping schedule
            scheduleNextPing();
            
            brokerConnected = true;
            
        } catch (MqttException e) {
            // something went wrong!
            scheduleNextPing();
        }
       
        return brokerConnected;
    }

  
    
    /** 
     * Attempt to subscribe to a topic from the MQTT library
     * Errors are ignored.
     */
    private void subscribeToTopic(String topicName) 
    {
        if (isAlreadyConnected() == false) 
        {
            // quick sanity check - don't try and subscribe if we don't have
            //  a connection
        } 
        else
        {
            try {                
                // A failed subscribe is silent: the service stays connected but receives nothing
                // on this topic.
                String[] topics = {topicName};
                mqttClient.subscribe(topics, qualitiesOfService);
            } catch (IllegalArgumentException e) {
                // ignored
            } catch (MqttException e) {
                // ignored
            }
        }
    }
    /**
     * Drops the receivers, the client and every notification of the app. The service keeps
     * running, but a later handleStart stops it unless the client is defined again.
     */
    private void disconnectFromBroker() 
    {
           
        // 在完全结束service 的声明周期时做如下工作。
        try {
            if (netConnReceiver != null) {
                unregisterReceiver(netConnReceiver);
                netConnReceiver = null;
            }
            if (pingSender != null) {
                unregisterReceiver(pingSender);
                pingSender = null;
            }
        } catch (Exception e) {
            // something went wrong, but probably we are disconnecting anyway
        }
        
      
        // try to disconnect from the message broker
        try {
            if (mqttClient != null) {
                mqttClient.disconnect();
            }

        } catch (MqttPersistenceException e) {
            // ignore it - we've finished with it anyway

        }   finally {
            // clear down the handle to the client
            mqttClient = null;
        }
        // cancelAll also removes notifications posted by other parts of this app, such as
        // reminders.
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Check whether the service thinks that we are connected to the message
     * broker
     */
    private boolean isAlreadyConnected() {
        // handleStart uses this to skip reconnecting, and subscribeToTopic uses it to decide
        // whether to subscribe.
        return ((mqttClient != null) && (mqttClient.isConnected() == true));
    }

    /**
     * Schedule the next ping event in order to maintain connectivity
     * with the message broker.
     * Each call to this method will schedule a single ping request for
     * the interval specified by <code>keepAliveSeconds</code>.  In order
     * to keep sending successive ping requests, this should be called
     * after the completion of any processing the messages from the
     * previous ping.
     */
    private void scheduleNextPing() {
        // When the phone is off, the CPU usually halts in response to the device going
        // to sleep and locking. Depending on the devices the ping never goes out or
        // is badly delayed. 
        
        // To prevent this from happening, we make use of the AlarmManager,
        // using the RTC_WAKEUP option to ensure the device wakes up just before we need it to.
        
        // the time to trigger the alarm should be the client keepalive time, relative to now
        Calendar wakeUpTime = Calendar.getInstance();
        // E.g. a call at 10:00:00 sets the alarm for 10:20:00.
        wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);

        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE); 
        Intent pingIntent = new Intent(MQTT_PING_ACTION); 
        // Same action, request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent each
        // time. set then replaces the earlier alarm, so only one ping is ever pending.
        PendingIntent pingPendingIntent = PendingIntent.getBroadcast(this, 0, pingIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
                 
        // RTC_WAKEUP follows the wall clock and wakes the device, so changing the clock moves the
        // ping.
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pingPendingIntent);
        
    }

    /**
     * Validate whether a received message should be displayed to the user
     * 
     * Zero length messages remove the stored value, others are stored
     * in a cache, and are displayed if the new message is different to the last
     * message that this method was called for.
     */
    private boolean addReceivedMessageToStore(String key, String value) {
        // Per topic: "a" first returns true, "a" again false, then "b" true. An empty value
        // removes the entry and always returns true, since empty values are never stored.
        String oldValue = null;

        if (value.length() == 0) {
            // not worth storing a zero length string...
            oldValue = dataCache.remove(key);
        } else {
            // new entry in the hashtable for this topic, or has the value changed?
            oldValue = dataCache.put(key, value);

        }
        
        // if the value has changed, then return true - i.e. caller should
        //  display
        return ((oldValue == null) || (!oldValue.equals(value)));
    }

    /**
     * Get the current MQTT client ID; the device id is used and cached on
     * first call.
     */
    private String generateClientId() {
        // The id is cached for the service's lifetime, so every connect uses the same client id.
        if (mqttClientId == null)
        {
            mqttClientId = ActivityUtil.getTelDeviceId(context) ;
        }

        return mqttClientId;
    }

    /**
     * Determine whether the phone currently has an active network connection
     * that may be used to transfer data
     */
    private boolean isOnline() 
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires an active network that is both available and connected.
        return ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected()));
    }

    
    /************************************************************************/
    /*    METHODS - lifecycle and connection management                     */
    /************************************************************************/

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() 
    {
            super.onDestroy();
        disconnectFromBroker();

        if (dataEnabledReceiver!=null) {
            unregisterReceiver(dataEnabledReceiver);
            dataEnabledReceiver = null;
        }
        
        if (mBinder!=null) {
            mBinder.close();
            mBinder = null;
        }
        System.out.println("重新启动-------------");
    }

    /**
     * Handle a lost connection
     * 
     * @see com.ibm.mqtt.MqttSimpleCallback#connectionLost()
     */
    @Override
    public synchronized void connectionLost() throws Exception 
    {
        // we protect against the phone switching off
        //  by requesting a wake lock - we request the minimum possible wake
        //  lock - just enough to keep the CPU running until we've finished
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Makes one reconnect attempt while online. Otherwise recovery waits for a network change
        // or the next ping alarm.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();

        if (isOnline()) 
        {            
            if (connectToBroker()) 
            {
                subscribeToTopic(topicName);
            }
        }

        wl.release();
    }

    
    /**
     * Received message from server
     * 
     * @see com.ibm.mqtt.MqttSimpleCallback#publishArrived(java.lang.String,
     *      byte[], int, boolean)
     */
    @Override
    public void publishArrived(String topicName, byte[] payload, final int qos,
            final boolean retained) 
    {
        // we protect against the phone switching off
        //  by requesting a wake lock - we request the minimum possible wake
        //  lock - just enough to keep the CPU running until we've finished
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();
        Log.e("----------------", "---------------------------------");
        // all messages are assumed to be gb2312 encoded strings
        String messageBody = "";
        try {
        	// If gb2312 is unsupported, the body stays "", which clears this topic's cache entry
        	// and posts nothing.
        	messageBody =   new String(payload, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
	            // Identical consecutive messages on a topic are shown only once.
	            if (addReceivedMessageToStore(topicName, messageBody)) 
	            {
                                notifyUser(messageBody);
	            }
       
        // receiving this message will have kept the connection alive for us, so
        //  we take advantage of this to postpone the next scheduled ping
        scheduleNextPing();
        
        wl.release();
    }
    
	/** Local binder. */
	public class LocalBinder<S> extends Binder {

		/**
		 * Holds the service weakly, so a binder kept by clients does not keep the destroyed
		 * service reachable.
		 */
		public LocalBinder(S service) {
			mService = new WeakReference<S>(service);
		}

		private WeakReference<S> mService;


		public S getService() {
			return mService.get();
		}


		/**
		 * getService must not be called after this, because mService is then null.
		 */
		public void close() {
			mService = null;
		}

	}

	/**
	 * Public entry to disconnectFromBroker. The service stays alive without a client.
	 */
	public void disconnect() {
		disconnectFromBroker();
	}

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

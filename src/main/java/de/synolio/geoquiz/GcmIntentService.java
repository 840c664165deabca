/*
 * Handles incoming GCM intents on the IntentService worker thread. For a regular message it shows
 * a notification, appends the text and game id to two static queues, sets isHandled to false and
 * synchronously broadcasts a local REFRESH intent carrying both values. Consumers drain the queues
 * through getMessage and getGameID, and getMessage sets isHandled back to true once its queue is
 * empty. Send-error and deleted-message types only produce a notification. onHandleIntent calls
 * completeWakefulIntent before returning on each path.
 */
package de.synolio.geoquiz;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

public class GcmIntentService extends IntentService {
	
	public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    NotificationCompat.Builder builder;
    Context context;
    public static String message = "";
    public static String game_id = "";
    public static final String INTENT_ACTION_HANDLEGCM = "REFRESH";
    /**
     * Volatile because onHandleIntent writes it on the worker thread. It stays false while
     * received messages wait in the queue.
     */
    public static volatile boolean isHandled = true;
    
    //Warteschlangen für empfangene Nachrichten und Spiel-IDs
    public static ArrayList<String> messages = new ArrayList<String>();
    /**
     * The two lists are filled together, so entry i of messages belongs with entry i of game_ids;
     * they stay paired only if each is taken once per received message.
     */
    public static ArrayList<String> game_ids = new ArrayList<String>();
	
    /**
     * Takes the oldest message first and throws IndexOutOfBoundsException on an empty queue. When
     * the queue empties, isHandled turns true and the list is replaced by a new one.
     */
    public static String getMessage(){
    	System.out.println("messages.size(): "+messages.size());
        String message = messages.get(0);
        messages.remove(0);
        if(messages.size() == 0){
        	isHandled = true;
        	messages = new ArrayList<String>();        	
        }
        System.out.println("isHandled? "+isHandled);
        return message;
    }
    
    /**
     * Same first-in-first-out removal as getMessage, but it leaves isHandled untouched.
     */
    public static String getGameID(){
        String id = game_ids.get(0);
        game_ids.remove(0);
        if(game_ids.size() == 0){
        	game_ids = new ArrayList<String>();        	
        }
        return id;
    }
    
    private NotificationManager mNotificationManager;
    
    public GcmIntentService() {
          super("GcmIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
          Bundle extras = intent.getExtras();
          // Both extras are null when the intent lacks them.
          String msg = intent.getStringExtra("message");
          String g_id = intent.getStringExtra("gameid");
          GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
          String messageType = gcm.getMessageType(intent);
          if (!extras.isEmpty()) {
              if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                    sendNotification("Send error: " + extras.toString());
              } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                          .equals(messageType)) {
                    sendNotification("Deleted messages on server: "
                                        + extras.toString());
              } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                          .equals(messageType)) {                  
                    // Three 500 ms sleeps, each logged, delay queuing by about 1.5 s.
                    for (int i = 0; i < 3; i++) {
                          Log.i(TAG, "Working... " + (i + 1) + "/3 @ "
                                        + SystemClock.elapsedRealtime());
                          try {
                                Thread.sleep(500);
                          } catch (InterruptedException e) {
                          }
                    }
                    Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                    sendNotification(msg);
                    Log.i(TAG, "Received: " + extras.toString());
                    game_ids.add(g_id);
                    messages.add(msg);
                    Intent toActivityIntent = new Intent(); 
                    toActivityIntent.setAction(INTENT_ACTION_HANDLEGCM);
                    toActivityIntent.putExtra("message",msg);
                    toActivityIntent.putExtra("gameid",g_id);
                    // Both queues and the flag are set before sendBroadcastSync, which runs the
                    // receivers before it returns, so they see the new entry.
                    isHandled = false;
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
                    manager.sendBroadcastSync(toActivityIntent);                   
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
              }
          }
          GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Opens OnlineStart with the text and a "new" flag that is false for texts starting with
     * "Spiel gegen". msg must be non-null, since startsWith is called on it. The fixed
     * NOTIFICATION_ID replaces any earlier notification, and FLAG_UPDATE_CURRENT refreshes the
     * extras of the pending intent.
     */
    private void sendNotification(String msg) {
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    Intent myintent = new Intent(this, OnlineStart.class);
	    myintent.putExtra("message", msg);
	    if(msg.startsWith("Spiel gegen")){
		    myintent.putExtra("new", false);
		    } else {
		    myintent.putExtra("new", true);
	    }
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,myintent, PendingIntent.FLAG_UPDATE_CURRENT);
	    Uri sound = Uri.parse("android.resource://"+getPackageName()+"/" + R.raw.click);
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("GeoQuiz - S | L | F").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
	
	    // Tapping the notification also removes it.
	    mBuilder.setAutoCancel(true);
	    mBuilder.setSound(sound);
	    mBuilder.setContentIntent(contentIntent);
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    	}
    
}

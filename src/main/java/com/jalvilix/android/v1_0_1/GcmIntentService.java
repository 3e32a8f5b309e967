/*
 * Handles incoming push messages on the IntentService worker thread, keeping only regular messages
 * and ignoring send errors, deleted messages and other types. onHandleIntent wraps the "m" extra
 * in braces, parses it as JSON into an alert text, uid and rid, and logs the sender, wake lock id
 * and collapse key. It then reads the stored demo and logged-in flags. Only for a logged-in,
 * non-demo user does it pass the alert text to sendNotification, which posts it with a tap action
 * that opens MainActivity.
 */
package com.jalvilix.android.v1_0_1;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvilix.android.classes.GenericSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService 
{
	/**
	 * Every post uses this same id, so a new notification replaces the one already shown rather
	 * than stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "GCM Demo";

    public GcmIntentService() 
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // These stay empty when parsing fails, and the empty check further down then swaps in the
        // stock alert text.
        String alertMessage = "";
        String uid = "";
        String rid = "";
        
        String wakelock = "";
        String collapse_key = "";
        String sender = "";

        String payload;
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Only regular messages are
             * processed; send errors, deleted messages and unknown types are ignored.
             * */
        	if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            
             }else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            Log.d("com.jalvilix.android","JD: OnHandleIntent Completed work @ " + SystemClock.elapsedRealtime());
            alertMessage = "";
            uid = "";
            rid = "";
            payload = extras.getString( "m" );
            // The payload arrives without enclosing braces, wrap it to form a JSON object
            payload = "{"+payload+"}";

          	Log.d("com.jalvilix.android","JD: Bundle Message is = " + payload);
          	//Create a new JSON object and break apart the message
          	try 
          	{
          		// Example: an "m" value of "message":"Hi","uid":"7","rid":"3" is wrapped into
          		// {"message":"Hi","uid":"7","rid":"3"} and gives alertMessage Hi, uid 7 and rid 3.
          		// A missing "m" gives the string "{null}", which fails to parse, so all three stay
          		// empty.
          		JSONObject Obj = new JSONObject(payload);
          		// getString throws at the first absent key, so values read before it are kept and
          		// the rest stay empty; for example, a missing uid leaves the message set but uid
          		// and rid empty.
          		alertMessage = Obj.getString("message");
          		uid = Obj.getString("uid");
          		rid = Obj.getString("rid");
          	} catch (JSONException e) 
          	{
          		Log.d("com.jalvilix.android","JD: JSONexception during init " + e.getMessage());
          		e.printStackTrace();
          	}
			
          	// An empty text, from a failed parse or an empty message value, is replaced so that a
          	// blank notification is not posted.
          	if(alertMessage.isEmpty())
          		alertMessage = "Thanks for being our favorite customer. Connect2Car";
          		
			Log.d("com.jalvilix.android","JD: Alert Message is = " + alertMessage);
			Log.d("com.jalvilix.android","JD: Parsed UID is = " + uid);
			Log.d("com.jalvilix.android","JD: Parsed RID is = " + rid);
            
	       sender = extras.getString( "from" );
			Log.d("com.jalvilix.android","JD: Sender is = " + sender);
			
			wakelock = extras.getString( "android.support.content.wakelockid" );
			Log.d("com.jalvilix.android","JD: wakelock id is = " + wakelock);
			
			collapse_key = extras.getString( "collapse_key" );
			Log.d("com.jalvilix.android","JD: collapse key is = " + collapse_key);
			
			boolean bIsDemo = false, bIsLoggedIn =false;

	      	bIsDemo = GenericSharedPreferences.getPrefIsDemo(getApplicationContext());
	      	bIsLoggedIn = GenericSharedPreferences.getPrefLoggedIn(getApplicationContext());
			// The demo check comes first, so a demo account gets no notification even while logged
			// in; only for other accounts does the logged-in flag decide.
			if(!bIsDemo)
			{
				if(bIsLoggedIn)
				{
					Log.d("com.jalvilix.android","JD: Not Demo account.. Sending notification message to the notification panel ");
	                sendNotification(alertMessage);
				}
				else
				{
					Log.d("com.jalvilix.android","JD: User has signed out.. No notification will be sent to panel");
				}
			}
			else
				Log.d("com.jalvilix.android","JD: This is a Demo Account, we will not update the user with a notification ");
            Log.d("com.jalvilix.android","JD: OnHandleIntent Received: " + extras.toString());
        }
    }
    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
}

// Put the message into a notification and post it.
private void sendNotification(String msg) 
{
    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    // Request code 0 and flags 0; tapping the notification starts MainActivity.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
            new Intent(this, MainActivity.class), 0);

    // The vibrate pattern waits 0 ms and then alternates 1000 ms on and 1000 ms off twice; the
    // light blinks light grey for 1000 ms on and 1000 ms off. BigTextStyle shows the full text
    // when expanded, and setContentText gives the collapsed line.
    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
    .setSmallIcon(R.drawable.ic_launcher_connect2car)
    .setContentTitle(getString(R.string.app_name))
    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
    .setContentText(msg)
    .setVibrate(new long[] { 0, 1000, 1000, 1000, 1000 })
    .setLights(Color.LTGRAY, 1000, 1000);

    mBuilder.setContentIntent(contentIntent);
    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
}


}

/*
 * Processes incoming data messages only while a login token is stored. It parses the payload as
 * JSON and takes the ticket pool count, the my-tickets count and a message text from it. It shows
 * a notification when the notificationStatus preference is true, then saves both counts and sends
 * a BADGE_DATA broadcast. The broadcast carries no extras, so receivers have to read
 * ticketPoolCount and myTicketCount from shared preferences. Tapping the notification opens
 * Dashboard.
 */
package com.lanretec.tmadmin.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.utils.SharedPreferencesData;
import com.lanretec.tmadmin.verticle.dashboard.Dashboard;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM messages, updates the ticket badge counts and shows a notification when enabled.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private NotificationManager mNotificationManager;
    /**
     * Set to the application context on every received message, so it stays null until the first
     * message arrives.
     */
    public static Context mContext;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        mContext = getApplicationContext();

        String token = SharedPreferencesData.getSharedPrefStringValue(mContext, "token");
        // Check if message contains a data payload.
        if(token!=null && !token.equals(""))
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> response = remoteMessage.getData();
            System.out.println(response);
            String notification = null;
            // the last value of the payload holds the notification JSON
            for (Map.Entry entry : response.entrySet()) {
                // Each entry overwrites the previous value, so with several entries only the last
                // one iterated is parsed.
                notification = entry.getValue().toString();
            }
            boolean flag = SharedPreferencesData.getSharedPrefBoolaenValue(getApplicationContext(), "notificationStatus");
            // Serialises the read, update and save of the stored counts among calls that lock this
            // service instance.
            synchronized (this) {
                try {
                    JSONObject jsonObject = new JSONObject(notification);
                    String msg=null,ticketPool,myTicket;
                    // Counts start from the stored values, so a key that is missing or null in the
                    // payload keeps its old count. For example, stored 5 and 2 with payload
                    // {"MyTickets":"3"} saves 5 and 3.
                    int  poolCount = SharedPreferencesData.getSharedPrefIntValue(mContext, "ticketPoolCount");

                    int myTicketCount= SharedPreferencesData.getSharedPrefIntValue(mContext, "myTicketCount");
                    if(!jsonObject.isNull("TicketPool")){
                        ticketPool = jsonObject.getString("TicketPool");
                        // A non-numeric string makes parseInt throw NumberFormatException, which
                        // is not a JSONException and so is not handled by the catch below.
                        poolCount=Integer.parseInt(ticketPool);
                    }
                    if(!jsonObject.isNull("MyTickets")){
                        myTicket = jsonObject.getString("MyTickets");
                        myTicketCount=Integer.parseInt(myTicket);
                    }

                    if(!jsonObject.isNull("message")){
                        msg = jsonObject.getString("message");
                    }else
                        msg="N/A";
                    // The notification is shown before the counts are saved and broadcast.
                    if(flag)
                        showNotification(msg);

                    SharedPreferencesData.saveSharedPreferenceInt(getApplicationContext(),new String[] {"ticketPoolCount","myTicketCount"},new int[] {poolCount,myTicketCount});
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("BADGE_DATA");
                    getBaseContext().sendBroadcast(broadcastIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                    String stackTrace = Log.getStackTraceString(e);
                    CheckSaveLog.checkToWriteFile(getApplicationContext(), stackTrace);
                }
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable once.
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Dashboard forward by closing the activities
        // above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.temp_icon_login)
                .setContentTitle("TMS Agent")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}

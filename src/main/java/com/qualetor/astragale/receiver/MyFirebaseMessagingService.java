/*
 * Turns incoming push data messages into system notifications that open MainActivity.
 * onMessageReceived logs every data entry and parses the "message" entry as JSON for its alert
 * text. Only when that entry exists does it call createNotification, which registers the channel
 * on Android O and later, builds a notification whose tap carries the alert in the PUSH extra, and
 * posts it.
 */
package com.qualetor.astragale.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.MainActivity;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PushSample";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // alert stays empty if parsing fails, so a message entry that is not a JSON object
            // still yields a notification, with empty text.
            String alert = "";
            String debugString = "";
            Map<String, String> data = remoteMessage.getData();
            Set<String> keys = data.keySet();
            for (String key : keys) {
                Log.d("WS Push", key + " => " + data.get(key));
                debugString += key + " => " + data.get(key) + "\n";
            }

            String informationString = data.get("message");
            long nid = 0;
            String node_type = "";
            if (informationString != null) {
                try {
                    // optString and optLong return an empty string or 0 for absent keys instead of
                    // throwing, so only text that is not a JSON object reaches the catch.
                    JSONObject json = new JSONObject(informationString);
                    node_type = json.optString("node_type");
                    nid = json.optLong("nid");
                    alert = json.optString("alert");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Messages whose data payload has no message entry produce no notification.
            if (informationString == null) {

            } else {
                // idPush is 0 for every push, so each new notification replaces the previous one
                // still on screen.
                createNotification(this, getString(R.string.channel_id), getString(R.string.app_name), "Chanel " + getString(R.string.app_name), 0, alert);
            }
        }
    }

    private void createNotification(Context mContext, String chanelId, String chanelName, String chanelDescription, long idPush, String messagePush) {
        String title = mContext.getString(R.string.app_name);
        NotificationCompat.Builder builder;

        NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            NotificationChannel mChannel = new NotificationChannel(chanelId, chanelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(chanelDescription);
            mChannel.enableLights(true);

            mNotifyManager.createNotificationChannel(mChannel);

            builder = new NotificationCompat.Builder(mContext, chanelId);
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }

        Intent intent = new Intent(mContext, MainActivity.class);

        intent.putExtra("PUSH", messagePush);

        // Request code 0 with FLAG_UPDATE_CURRENT updates one shared pending intent, so tapping
        // opens MainActivity with the latest PUSH text. FLAG_IMMUTABLE keeps the receiving side
        // from altering the intent.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.ic_push)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(messagePush);

        builder.setContentIntent(pi);
        mNotifyManager.notify((int) idPush, builder.build());
    }
}

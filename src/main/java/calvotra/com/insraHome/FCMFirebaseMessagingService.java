/*
 * Receives Firebase Cloud Messaging messages and turns them into notifications, logging each
 * lifecycle callback along the way. onMessageReceived checks both parts of a message separately. A
 * non-empty data map is wrapped as JSON and handed to a lazily created NotificationUtils. A
 * notification part is shown directly by a local builder whose tap opens MainActivity. A message
 * carrying both parts therefore produces both notifications.
 */
package calvotra.com.insraHome;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pushservice.NotificationUtils;

import gartevan.com.insraHome.R;

import calvotra.view.MainActivity;

public class FCMFirebaseMessagingService extends FirebaseMessagingService {

    private final String logTag = "FCM";
    final String notificationClickedAction = "notification_clicked";

    public FCMFirebaseMessagingService() {
        Log.e(logTag, "FCMFirebaseMessagingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(logTag, "FCMFirebaseMessagingService---onCreate");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.e(logTag, "FCMFirebaseMessagingService---onDeletedMessages");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "FCMFirebaseMessagingService----onDestroy:");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "onMessageReceived:" + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());
            handleDataPayload(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Log.e(logTag, "onSendError:" + s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Log.e(logTag, "onSendError:" + s);
    }

    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once, and every
        // notification built here reuses the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is always the app name; only the body text comes from the message.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_appicon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification from this method replace the previous one
        // rather than stack beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void handleDataPayload(Map<String, String> data) {
        Log.e(logTag, "Short lived task is done.");

        try {
            // Wraps the payload map as a JSON object so NotificationUtils can read its keys.
            JSONObject dataJson = new JSONObject(data);
            Log.e(logTag, "dataJson:" + dataJson.toString());
            // getString throws JSONException when the payload has no alert key, so such a payload
            // is only logged and never reaches dispatchNotification.
            Log.e(logTag, "dataJson.getString:" + dataJson.getString("alert"));
            dispatchNotification(dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }//JSONException end

    } //handleDataPayload end

    private void dispatchNotification(JSONObject dataJson) {
        // NotificationUtils is built on first use with the application context and then reused for
        // the life of this service instance.
        if (notificationUtils == null) {
            notificationUtils = new NotificationUtils(getApplicationContext());
        }
        notificationUtils.sendNotification(dataJson);
    }

    private NotificationUtils notificationUtils;
}

/*
 * Turns a push payload in JSON into a system notification. sendNotification reads the "alert" and
 * "uid" fields, looks up a device with that uid in the local database to use its nickname as the
 * title, and picks the screen a tap opens based on whether the app is in the foreground. The
 * notification is then built through the channel path on Android O and later, or through the
 * compat builder on older versions, and posted under a fixed id. A NotificationManager is fetched
 * once and cached for later calls.
 */
package pushservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.view.MainActivity;
import calvotra.view.NotificationActy;

public class NotificationUtils extends ContextWrapper {
    private NotificationManager notificationManager;

    /**
     * Serves as the channel id in createNotificationChannel and in the channel builder, so
     * notifications built there go to this channel.
     */
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";
    /**
     * Set on the tap intent only when the app is in the foreground.
     */
    final String notificationClickedAction = "notification_clicked";

    public NotificationUtils(Context context) {
        super(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Called before every O+ notification; creating a channel that already exists with the
        // same values does nothing, so repeated calls are harmless.
        NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * The lookup runs on the first call only; later calls reuse the cached manager.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content, PendingIntent pendingIntent) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);
        // The channel id is required on O+, where a notification without a valid channel is not
        // shown; setAutoCancel removes it from the shade when tapped.
        return new Notification.Builder(getApplicationContext(), id)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_appicon))
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_appicon)
                .setColor(Color.parseColor("#004282"))
                .setAutoCancel(true);
    }

    /**
     * Builders without a channel id, for pre-O devices. SDK_INT above M (24 and up) takes the
     * first branch, 23 takes the second, and 22 or lower takes the last, which is the only one
     * that leaves out setColor.
     */
    public NotificationCompat.Builder getNotification_25(String title, String content, PendingIntent pendingIntent) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//above android 6.0
            return new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_appicon))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_appicon)
                    .setColor(Color.parseColor("#004282"))
                    .setAutoCancel(true);

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {//android 6.0
            return new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_appicon))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_appicon)
                    .setColor(Color.parseColor("#004282"))
                    .setAutoCancel(true);
        } else {
            return new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_appicon))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_appicon)
                    .setAutoCancel(true);
        }
    }

    /**
     * True only if a running process has this app's package name and foreground importance; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;

    }

    public void sendNotification(JSONObject remoteMessage) {
        Intent intent;
        Bundle bundle = new Bundle();
        // In the foreground a tap opens NotificationActy; otherwise it launches MainActivity as a
        // launcher start.
        if (isAppOnForeground()) {
            Log.e("FCM", "sendNotification---NotificationClickReceiver---isForeground");
            intent = new Intent(NotificationUtils.this, NotificationActy.class);
            intent.setAction(notificationClickedAction);
        } else {
            Log.e("FCM", "sendNotification---MainActivity:"+remoteMessage.toString());
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
        }
        // Every tap target gets the whole payload as the "content" string extra.
        intent.putExtra("content", remoteMessage.toString());
        // FLAG_ACTIVITY_CLEAR_TOP reuses the target activity if it is already in the task and
        // closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String alert = null;
        String uid = "";
        // The fields are read in order, so a payload with "alert" but no "uid" keeps the alert and
        // leaves uid as "", while a missing "alert" leaves both alert null and uid "".
        try {
            alert = remoteMessage.getString("alert");
            uid = remoteMessage.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Title stays null when the database query throws.
        String title=null;
        try {
            // When no device has this devUID, including the "" uid from a bad payload, the app
            // name becomes the title.
            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                    .where("devUID", "=", uid).findFirst();
            if (deviceBase != null) {
                Log.e("FCM", "initPush--DeviceBase=!null:" + uid);
                title = deviceBase.getNickName();
            } else {
                title = getString(R.string.app_name);
                Log.e("FCM", "initPush--DeviceBase==null:" + uid);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        //这里必须加上PendingIntent.FLAG_UPDATE_CURRENT，否则intent将不附带任何数据
        PendingIntent pi = PendingIntent.getActivity(NotificationUtils.this, 0
                , intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;

        // O and later take the channel path; the channel is created first so the notification has
        // a channel to post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notification = getChannelNotification(title, alert, pi).build();
        } else {
            notification = getNotification_25(title, alert, pi).build();
        }
        // Id 1 is fixed, so each new push replaces the notification already shown instead of
        // adding another.
        getNotificationManager().notify(1, notification);

    }

}

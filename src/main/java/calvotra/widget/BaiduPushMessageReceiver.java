/*
 * Receives the push service's callbacks and turns them into app actions. On a successful bind, the
 * user and channel IDs are stored in static fields of IOTC_GCM_IntentService, a
 * client-registration URL is handed to TutkIntentService, and 500 ms later syncTutk2 sends a
 * second URL listing every stored device UID. A pass-through message is parsed as JSON and shown
 * as a notification whose light, sound or vibration comes from the sending device's database row.
 * Clicking that notification, or one posted by the push library, opens NotificationActy with the
 * payload. Tag and unbind results are timestamped into a shared log string and open MainActivity.
 */
package calvotra.widget;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tutk.Logger.Glog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import pushservice.TutkIntentService;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.util.Baidu_Push_Utils;
import calvotra.view.MainActivity;
import calvotra.view.NotificationActy;
import calvotra.widget.serve.CommonTUTKPush;

/**
 * Push消息处理receiver：onBind处理绑定结果；onMessage接收透传消息；
 * onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；onUnbind是解绑结果回调
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {
    /* TAG用来过滤Log的 */
    public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();
    /**
     * Used only as the label for the custom content in the onMessage log line.
     */
    private final String customContentKey = "customContentString";
    /**
     * Reassigned from the system service on every showNotification call and read only within that
     * method.
     */
    private NotificationManager notificationManager;

    /**
     * Builds a UID-refresh request for TutkIntentService from all DeviceBase rows. A database
     * error leaves the list null, so it is handled like an empty table and the URL is built with a
     * null map. Otherwise the map holds one key, "uid", whose value is the list of UIDs in row
     * order, e.g. two cameras give {"uid": [uid1, uid2]}. The sandbox flag read from
     * SharedPreUtils is passed through, so the URL follows the push mode stored in preferences.
     */
    private void syncTutk2(final Context context) {
        List<DeviceBase> certificate_list = null;
        try {
            certificate_list = BaseApplication.getDbManager().findAll(DeviceBase.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        final boolean isSandbox = SharedPreUtils.getInstance(context).getPushMode();
        final Intent intent = new Intent(context, TutkIntentService.class);
        if (certificate_list == null || certificate_list.size() == 0) {
            intent.putExtra("url", CommonTUTKPush.getRefreshUidUrl(context, isSandbox, null));
        } else {
            Map<String, Object> map = new HashMap<>();
            List<String> uids = new ArrayList<>();
            for (DeviceBase mDeviceBase : certificate_list) {
                uids.add(mDeviceBase.getDevUID());
                Log.e("FCM", "mDeviceBase.getDevUID():" + mDeviceBase.getDevUID());
            }
            map.put("uid", uids);
            Log.e("FCM", "---syncTutk()");
            intent.putExtra("url", CommonTUTKPush.getRefreshUidUrl(context, isSandbox, map));
        }
        //把要处理的URL传递给TutkIntentService服务处理
        context.startService(intent);
    }

    /**
     * Appends "HH-mm-ss: content" to the static Baidu_Push_Utils.logStringCache, adding a newline
     * only when the cache already holds text; e.g. an empty cache becomes "12-30-05: onUnbind
     * errorCode=0 requestId = r1". Each call then starts MainActivity with the new entry in the
     * "content" extra, so every tag or unbind callback brings that screen forward.
     */
    private void appendLog(Context context, String content) {
        Glog.D(TAG, "updateContent");
        // Concatenating with "" turns a null cache into the text "null" instead of throwing.
        String logText = "" + Baidu_Push_Utils.logStringCache;

        Log.e("FCM", "--updateContent--content---:" + content);
        if (!logText.equals("")) {
            logText += "\n";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        logText += sdf.format(new Date());
        logText += ": ";
        logText += content;

        Baidu_Push_Utils.logStringCache = logText;
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        // NEW_TASK is required because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("content", content);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Posts one alarm notification for a device. alert becomes the notification text, and content,
     * the raw message, travels to NotificationActy. Any exception while building or posting is
     * caught and printed, so a failure only drops the notification.
     */
    private void showNotification(Context context, String dev_uid, String alert, String event_type, String event_time, String content) {

        double random = Math.random();
        try {
            // rand lies in 0..9999 (e.g. random 0.73456 gives 7345) and serves as both the
            // PendingIntent request code and the notification id. Alarms therefore usually get
            // separate entries and separate pending intents; a repeated value replaces the earlier
            // notification and, through FLAG_UPDATE_CURRENT, its extras.
            int rand = (int) (random * 10000.0);
            Log.e("FCM", "baidu--showNotification--dev_uid---:" + dev_uid);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context,
                    NotificationActy.class);
            intent.setAction(Intent.ACTION_MAIN);
            // CLEAR_TOP closes activities above an existing NotificationActy in its task, so the
            // intent reaches that instance instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("content", content);
            intent.putExtra("baidupush", true);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, rand, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_appicon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.mipmap.ic_appicon))
                    .setTicker(
                            context.getString(R.string.txt_alarm_notification))
                    .setAutoCancel(true)
                    .setContentTitle(
                            context.getText(R.string.app_name))
                    .setContentText(alert);

            Notification notification = builder.build();
            // Replaces all flags with auto-cancel alone, so the notification disappears when
            // tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            DeviceBase deviceBase = null;
            // Stays -1 when no row matches dev_uid or the lookup fails, which falls through to the
            // DEFAULT_ALL branch below.
            int notificationFlag = -1;
            try {
                deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", dev_uid).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (deviceBase != null) {
                notificationFlag = deviceBase.getEventNotification();
            }

            // The device's event-notification setting picks one alert effect; any value other than
            // 0, 1 or 2 gives lights, sound and vibration together.
            if (notificationFlag == 0) {// Lights
                notification.defaults = Notification.DEFAULT_LIGHTS;
            } else if (notificationFlag == 1) {// Sound
                notification.defaults = Notification.DEFAULT_SOUND;
            } else if (notificationFlag == 2) {// Vibrate
                notification.defaults = Notification.DEFAULT_VIBRATE;
            } else {// All
                notification.defaults = Notification.DEFAULT_ALL;
            }

            notificationManager.notify(rand, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for the app's own process name among the running processes and returns true only if
     * that entry has IMPORTANCE_FOREGROUND; a null process list counts as background.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(packageName)
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after a bind request. The IDs are copied to IOTC_GCM_IntentService before the error
     * check, so they are overwritten even when the bind fails.
     */
    @Override
    public void onBind(final Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e("FCM", "onBind---" + responseString);


        IOTC_GCM_IntentService.user_id = userId;
        IOTC_GCM_IntentService.channel_id = channelId;
        if (errorCode == 0) {

            Log.e(TAG, "绑定成功---");
            Log.e("FCM", "绑定成功---");

            boolean isSandbox = SharedPreUtils.getInstance(context).getPushMode();
            // The service token joins both IDs with "@", e.g. userId "u1" and channelId "c9" give
            // "u1@c9".
            String token = userId + "@" + channelId;
            final Intent intent2 = new Intent(context, TutkIntentService.class);
            intent2.putExtra("url", CommonTUTKPush.getClientUrl(context, isSandbox, token));
            context.startService(intent2);
            //延迟500毫秒发送UID数组
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    syncTutk2(context);
                }
            };
            // The UID list is sent half a second after the client registration request has been
            // queued.
            handler.postDelayed(runnable, 500);

        }
    }

    /**
     * Reports tag-deletion results; like onListTags, onSetTags and onUnbind, it only logs and
     * passes the text to appendLog.
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Glog.D(TAG, responseString);
        Log.e("FCM", "--onDelTags--responseString---:" + responseString);
        appendLog(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags= "
                + tags;
        Glog.D(TAG, responseString);
        Log.e("FCM", "--onListTags--responseString---:" + responseString);

        appendLog(context, responseString);
    }

    /**
     * Handles a pass-through message. message must be a JSON object with string fields uid, alert,
     * sound, event_type and event_time. If any field is missing or the text is not JSON, the
     * JSONException is caught and no notification is shown. customContent is only logged.
     */
    @Override
    public void onMessage(Context context, String message, String customContent) {
        String messageString = "passthrough message=\"" + message
                + "\" " + customContentKey + "=" + customContent;
        Glog.E(TAG, messageString);
        Log.e("FCM", "baidu--onMessage--messageString---:" + messageString);


        String dev_uid = "";
        String event_type = "";
        String event_time = "";
        String alert = "";
        String sound = "";
        try {
            JSONObject jsonRoot = new JSONObject(message);
            new DatabaseManager(context);
            dev_uid = jsonRoot.getString("uid");
            alert = jsonRoot.getString("alert");
            sound = jsonRoot.getString("sound");
            event_type = jsonRoot.getString("event_type");
            event_time = jsonRoot.getString("event_time");


            // The raw message, not customContent, is what NotificationActy receives as "content".
            showNotification(context, dev_uid, alert, event_type, event_time, message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    /**
     * Opens NotificationActy for a notification posted by the push library. It uses the same
     * action, flags and "baidupush" marker as showNotification, but passes customContentString as
     * the content.
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "click title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Glog.D(TAG, notifyString);

        Log.e("FCM", "onNotificationClicked--notifyString---:" + notifyString);

        Intent intent = new Intent(context, NotificationActy.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("content", customContentString);
        intent.putExtra("baidupush", true);

        context.startActivity(intent);

    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Glog.D(TAG, responseString);
        Log.e("FCM", "--onSetTags--responseString---:" + responseString);
        appendLog(context, responseString);

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Glog.D(TAG, responseString);
        Log.e("FCM", "--onUnbind--responseString---:" + responseString);
        appendLog(context, responseString);


    }
}

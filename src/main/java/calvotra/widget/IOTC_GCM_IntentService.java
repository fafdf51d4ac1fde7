/*
 * Runs on the IntentService worker thread, one intent at a time, so service starts and JSON work
 * stay off the UI thread. runIntentInService copies the broadcast intent and retargets it at this
 * class. onHandleIntent then dispatches by action and ignores any other action. A registration
 * hands the id on as a ready-made request URL; a message is flattened into JSON, needs an alert,
 * and ends in a notification plus a broadcast.
 */
package calvotra.widget;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import pushservice.NotificationUtils;
import pushservice.TutkIntentService;

import calvotra.widget.serve.CommonTUTKPush;

/**
 * Handles the legacy GCM (C2DM) intents that GCMReceiver passes on. REGISTRATION: keeps the
 * registration id as DatabaseManager.s_GCM_token and registers it with the push server, unless Baidu
 * is the push channel. RECEIVE: the message extras become the same JSON as an FCM data push, which
 * raises the notification through NotificationUtils and tells the camera list that its device got a
 * push. The Baidu binding (user_id, channel_id) is kept here by BaiduPushMessageReceiver.onBind.
 */
public class IOTC_GCM_IntentService extends IntentService {
    private static final String TAG = "IOTC_GCM_IntentService";

    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Action InitCamActivity listens for (MultiViewActivity's class name); extra dev_uid. */
    private static final String ACTION_DEVICE_PUSHED = "calvotra.view.camera.MultiViewActivity";

    public static String user_id;
    public static String channel_id;
    /** True when Baidu is the push channel; a GCM registration id is then kept but not registered. */
    public static boolean mSupportBaidu = false;

    public IOTC_GCM_IntentService() {
        super("IOTC_GCM_IntentService");
    }

    /** Called from GCMReceiver: hands the received intent, action and extras, to this service. */
    public static void runIntentInService(Context context, Intent intent) {
        // The copy keeps the action and all extras and changes only the target component, so
        // onHandleIntent sees what the receiver got.
        Intent service = new Intent(intent);
        service.setClass(context, IOTC_GCM_IntentService.class);
        context.startService(service);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            handleRegistration(intent);
        } else if (ACTION_RECEIVE.equals(action)) {
            handleMessage(intent.getExtras());
        }
    }

    private void handleRegistration(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        // Both the id and any error text are logged; a failed registration carries only "error",
        // so the null check below stops there.
        Log.e(TAG, "registration_id:" + registrationId + " error:" + intent.getStringExtra("error"));
        if (registrationId == null) {
            return;
        }
        // Stored before the Baidu check, so the token is kept in both modes.
        DatabaseManager.s_GCM_token = registrationId;
        if (!mSupportBaidu) {
            Intent iTutk = new Intent(this, TutkIntentService.class);
            // The request URL is built here and handed to TutkIntentService as the "url" extra.
            iTutk.putExtra("url", CommonTUTKPush.getClientUrl(this, true, registrationId));
            startService(iTutk);
        }
    }

    private void handleMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        // The same keys as an FCM data map: GCM's own extras (from, collapse_key, google.*) are left out.
        JSONObject dataJson = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                if (key.equals("from") || key.equals("collapse_key") || key.startsWith("google.")) {
                    continue;
                }
                Object value = extras.get(key);
                if (value != null) {
                    // Every value is put as its toString text, so numbers and booleans arrive as
                    // strings, as in an FCM data map.
                    dataJson.put(key, value.toString());
                }
            }
            Log.e(TAG, "dataJson:" + dataJson.toString());
            // As for FCM, a message without "alert" raises nothing.
            dataJson.getString("alert");
        } catch (JSONException e) {
            // A missing alert lands here as a JSONException and the message is dropped: no
            // notification and no broadcast.
            e.printStackTrace();
            return;
        }
        new NotificationUtils(getApplicationContext()).sendNotification(dataJson);

        // The broadcast names the device by the message's "uid"; without one, dev_uid is null. It
        // is sent only after the notification.
        Intent pushed = new Intent(ACTION_DEVICE_PUSHED);
        pushed.putExtra("dev_uid", dataJson.optString("uid", null));
        sendBroadcast(pushed);
    }
}

// Stand-in (not the project's code): the Baidu Cloud Push client library's PushManager. startWork binds
// this app: it makes a user id and channel id at run time (kept for the process) and answers with the
// bind broadcast the library sends, which the app's PushMessageReceiver turns into onBind; stopWork
// unbinds (onUnbind). An empty API key is refused (onBind with a non-zero error code).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

public class PushManager {

    /** Error code of a bind with no API key. */
    public static final int ERROR_NO_API_KEY = 10001;

    private static final SecureRandom random = new SecureRandom();
    private static String appId;
    private static String userId;
    private static String channelId;
    private static boolean bound;
    private static int requests;

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, nextRequestId());
        if (apiKey == null || apiKey.length() == 0 || loginType != PushConstants.LOGIN_TYPE_API_KEY) {
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
        } else {
            // The ids are made at random on the first successful bind and kept for the process,
            // whereas the real library gets its user id and channel id from the Baidu push server
            // when it binds.
            if (userId == null) {
                appId = digits(7);
                userId = digits(18);
                channelId = digits(19);
            }
            bound = true;
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
            intent.putExtra(PushConstants.EXTRA_APP_ID, appId);
            intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
            intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        }
        send(context, intent);
    }

    public static synchronized void stopWork(Context context) {
        bound = false;
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_UNBIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, nextRequestId());
        send(context, intent);
    }

    public static synchronized boolean isPushEnabled(Context context) {
        return bound;
    }

    /**
     * Plays the Baidu server: sends a pass-through message to this app (onMessage). Only a bound app
     * gets it; returns whether it was sent.
     */
    public static synchronized boolean deliverMessage(Context context, String message, String customContent) {
        if (!bound) {
            return false;
        }
        Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
        intent.putExtra(PushConstants.EXTRA_MESSAGE, message);
        intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
        send(context, intent);
        return true;
    }

    /** Plays the user tapping a notification the library showed (onNotificationClicked). */
    public static void deliverNotificationClick(Context context, String title, String description, String customContent) {
        Intent intent = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK);
        intent.putExtra(PushConstants.EXTRA_TITLE, title);
        intent.putExtra(PushConstants.EXTRA_DESCRIPTION, description);
        intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static String nextRequestId() {
        return String.valueOf(++requests);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}

// Stand-in (not the project's code): Firebase Cloud Messaging's FirebaseMessagingService. The app's
// service extends it and overrides the callbacks; deliver(...) plays the part of the FCM library: it
// finds the service the manifest declares for com.google.firebase.MESSAGING_EVENT, creates it on the
// application context and calls onMessageReceived, as the library does when a message arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    /**
     * Delivers one message to the app's messaging service (the one declared in the manifest with
     * action com.google.firebase.MESSAGING_EVENT), on the calling thread: onCreate, onMessageReceived,
     * onDestroy.
     */
    public static void deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService service = create(context);
        service.onCreate();
        try {
            // Every message reaches onMessageReceived here. With the real library, a message that
            // carries a notification while the app is in the background goes to the system tray
            // instead, and onMessageReceived is not called.
            service.onMessageReceived(message);
        } finally {
            service.onDestroy();
        }
    }

    /** Tells the app's messaging service that the server deleted pending messages. */
    public static void deliverDeletedMessages(Context context) {
        FirebaseMessagingService service = create(context);
        service.onCreate();
        try {
            service.onDeletedMessages();
        } finally {
            service.onDestroy();
        }
    }

    private static FirebaseMessagingService create(Context context) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            throw new IllegalStateException("no service for " + ACTION_MESSAGING_EVENT + " in the manifest");
        }
        try {
            FirebaseMessagingService service = (FirebaseMessagingService)
                    Class.forName(found.get(0).serviceInfo.name).newInstance();
            service.attachBaseContext(context.getApplicationContext());
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

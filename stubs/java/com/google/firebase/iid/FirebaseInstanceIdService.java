// Stand-in (not the project's code): Firebase's FirebaseInstanceIdService (old firebase-iid). The app's
// service extends it and overrides onTokenRefresh; deliverTokenRefresh(...) plays the library's part:
// it makes a new token, finds the service the manifest declares for com.google.firebase.INSTANCE_ID_EVENT,
// creates it on the application context and calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }

    /**
     * Makes a new token and tells the app's instance-id service, on the calling thread. Returns the
     * new token.
     */
    public static String deliverTokenRefresh(Context context) {
        String token = FirebaseInstanceId.getInstance().refreshToken();
        Intent intent = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            throw new IllegalStateException("no service for " + ACTION_INSTANCE_ID_EVENT + " in the manifest");
        }
        FirebaseInstanceIdService service;
        try {
            service = (FirebaseInstanceIdService) Class.forName(found.get(0).serviceInfo.name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        try {
            service.onTokenRefresh();
        } finally {
            service.onDestroy();
        }
        return token;
    }
}

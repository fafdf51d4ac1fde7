/*
 * Reacts to a refreshed Firebase instance-ID token by wrapping it in a client URL from
 * CommonTUTKPush.getClientUrl. That URL goes to TutkIntentService as its url extra.
 */
package calvotra.com.insraHome;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import pushservice.TutkIntentService;

import calvotra.widget.serve.CommonTUTKPush;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
    public FCMInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        Log.e("FCM", "onTokenRefresh--Token:" + token);
        startTutkIntentService(token);
    }

    private void startTutkIntentService(final String token) {
        Intent iTutk = new Intent(this, TutkIntentService.class);
        iTutk.putExtra("url", CommonTUTKPush.getClientUrl(this, true, token));
        // startService hands the URL over so TutkIntentService handles it instead of this
        // callback.
        startService(iTutk);
    }
}//FCMInstanceIDService end

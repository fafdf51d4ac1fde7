/*
 * Forwards each broadcast it receives, with its context and intent, to
 * IOTC_GCM_IntentService.runIntentInService, then sets the broadcast result to RESULT_OK with no
 * data or extras.
 */
package calvotra.com.insraHome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import calvotra.widget.IOTC_GCM_IntentService;

public class GCMReceiver extends BroadcastReceiver {
    public GCMReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.e("GCM", "--GCMReceiver--onReceive");

        IOTC_GCM_IntentService.runIntentInService(context, intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}//GCMReceiver

/*
 * Gives the push tests a common starting state and a way to drive the app's services under
 * Robolectric. A test calls reset first, which empties the DeviceBase and RemovePNS tables, sets
 * push mode to true and turns off the Baidu flags of ThreadTPNS and IOTC_GCM_IntentService, and
 * then adds devices with saveDevice. runUntil then creates and starts every service the app asked
 * for and advances the main looper, round after round, until the test's condition holds. When it
 * times out, describe turns the push server's request log into the failure message.
 */
package calvotra.push;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.RemovePNS;
import calvotra.widget.IOTC_GCM_IntentService;
import calvotra.widget.ThreadTPNS;
import stubs.pushserver.PushServer;
import util.SharedPreUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in the push tests: runs the services the app starts, waits for the push server. */
final class PushHost {
    static final String GOOGLE = "com.example.home.google";
    static final String BAIDU = "com.example.home.baidu";

    private PushHost() {
    }

    /** Empty tables and FCM push mode; xUtils keeps one open database for the whole JVM. */
    static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.getDbManager().delete(DeviceBase.class);
        BaseApplication.getDbManager().delete(RemovePNS.class);
        SharedPreUtils.getInstance(app).setPushMode(true);
        ThreadTPNS.mSupportBaidu = false;
        IOTC_GCM_IntentService.mSupportBaidu = false;
        return app;
    }

    /**
     * Lists each request the push server recorded as its status and params, one per line. Any
     * other state is shown through String.valueOf, so a null state gives "null".
     */
    private static String describe(Object state) {
        if (!(state instanceof PushServer)) {
            return String.valueOf(state);
        }
        StringBuilder sb = new StringBuilder();
        for (PushServer.Request r : ((PushServer) state).requests()) {
            sb.append(r.status).append(' ').append(r.params).append('\n');
        }
        return sb.toString();
    }

    static void saveDevice(String nick, String uid, int deviceType, int eventNotification) throws Exception {
        // Only the nick, uid, device type and event notification vary between saved devices; every
        // other constructor argument is the same.
        DeviceBase d = new DeviceBase(nick, "", uid, "888888", 0, deviceType, 0);
        d.setEventNotification(eventNotification);
        BaseApplication.getDbManager().save(d);
    }

    /** Runs every service started so far (and those they start) until done holds, for at most 10 s. */
    @SuppressWarnings("unchecked")
    static void runUntil(Callable<Boolean> done, Object state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 200 rounds of at least 50 ms each make up the 10 s limit. done is checked before each
        // round, so nothing runs when it already holds.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Intent started;
            // getNextStartedService takes each intent off the queue, so a service started by one
            // created here is run in the same round.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // The intent names its service only as a string, so the class is loaded by name.
                // startCommand then gets flags 0 and start id 1.
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildService(c, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // delayed posts come due
            // The real sleep lets work outside the main looper, such as other threads, move on
            // before done is checked again.
            Thread.sleep(50);
        }
        // done is checked once more, so a condition reached in the last round still passes.
        assertTrue("timed out: " + describe(state), done.call());
    }
}

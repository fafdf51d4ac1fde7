/*
 * Drives the app against a local stub push server and checks what the server records:
 * registrations per push host, the device UIDs mapped to this phone, per-device intervals and
 * request counts. Each test starts a fresh server and a reset app with two saved devices, and
 * computes the phone's udid once, so every server query looks up the same phone. runUntil ties a
 * request count to the exact mapped set, so a step passes only once both agree. The last test
 * stops and restarts the server to check that a failed removal is stored and later replayed.
 */
package calvotra.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.data.RemovePNS;
import calvotra.view.MainActivity;
import calvotra.view.PushSettingActy;
import calvotra.view.camera.setting.SetIntervalActivity;
import calvotra.widget.DatabaseManager;
import calvotra.widget.ThreadTPNS;
import calvotra.widget.serve.CommonTUTKPush;
import stubs.pushserver.PushServer;
import util.SharedPreUtils;

import static calvotra.push.PushHost.BAIDU;
import static calvotra.push.PushHost.GOOGLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone registers with the push server, follows the push mode, and keeps its device mappings. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private static final String CAM = "CAMERA44000000000001";
    private static final String LIGHT = "LIGHT000000000000001";

    private Application app;
    /**
     * Replaced when the last test restarts the server, so tearDown always stops the current
     * instance.
     */
    private PushServer server;
    /**
     * Computed from the app after reset; the assertions assume the app registers under this same
     * value.
     */
    private String udid;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        app = PushHost.reset();
        udid = CommonTUTKPush.uid_Produce(app);
        PushHost.saveDevice("Hall camera", CAM, 44, 3);
        PushHost.saveDevice("Desk light", LIGHT, 2, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits, through PushHost.runUntil, until the server has seen exactly n requests of cmd and
     * this phone's mapping under appid is exactly the given UIDs. The expected set is a
     * LinkedHashSet, and Set equality ignores order, so CAM, LIGHT and LIGHT, CAM match alike.
     * Passing no UIDs expects an empty mapping. Because the count is compared with ==, extra
     * requests also keep the condition false.
     */
    private void runUntil(final String cmd, final int n, final String appid, final String... mapped) throws Exception {
        PushHost.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.count(cmd) == n
                        && server.mappedUids(appid, udid).equals(new LinkedHashSet<>(Arrays.asList(mapped)));
            }
        }, server);
    }

    @Test
    public void phoneRegistersAtStartAndOnNewToken() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();                 // push mode FCM (default)
        // Two devices with two mapping requests each gives the count of 4.
        runUntil("mapping", 4, GOOGLE, CAM, LIGHT);                            // each device, with and without interval
        runUntil("client", 1, GOOGLE, CAM, LIGHT);
        // The registered token must be the one Firebase currently holds.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registration(GOOGLE, udid).token);

        // The refresh returns the new token, and the client count rising from 1 to 2 shows the app
        // registered again with it.
        String token = FirebaseInstanceIdService.deliverTokenRefresh(app);
        runUntil("client", 2, GOOGLE, CAM, LIGHT);
        assertEquals(token, server.registration(GOOGLE, udid).token);
    }

    @Test
    public void switchingToBaiduReregisters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil("mapping", 4, GOOGLE, CAM, LIGHT);
        main.findViewById(R.id.main_push_settings).performClick();
        // The settings screen is opened for a result, so it is built from the captured intent and
        // its result is handed back by hand; Robolectric does not pass results between activities
        // it builds separately.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        PushSettingActy settings = Robolectric.buildActivity(PushSettingActy.class, open).setup().get();
        Switch sw = (Switch) settings.findViewById(R.id.swPush);
        assertFalse(sw.isChecked());                                           // shows Baidu off
        sw.setChecked(true);
        // Back is what ends the screen here; the assertions after it show it sets RESULT_OK and
        // stores the push mode as false once Baidu is switched on.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(SharedPreUtils.getInstance(app).getPushMode());

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // Under Baidu the sync is counted as mapsync rather than mapping, and the mapping is
        // looked up under the BAIDU host.
        runUntil("mapsync", 1, BAIDU, CAM, LIGHT);                             // Baidu bound: every device synced
        assertEquals("baidu", server.registration(BAIDU, udid).os);
        assertTrue(server.registration(BAIDU, udid).token.contains("@"));      // userId@channelId
    }

    @Test
    public void mappingsFollowAddIntervalDeleteAndRetryRemovals() throws Exception {
        runThread(new ThreadTPNS(app, CAM, 2, 2));                             // a device added
        runThread(new ThreadTPNS(app, LIGHT, 2, 2));
        // With no interval chosen yet, the server reports -1 for the camera.
        assertEquals(-1, server.interval(GOOGLE, udid, CAM));

        SetIntervalActivity interval = Robolectric.buildActivity(SetIntervalActivity.class,
                new Intent().putExtra("dev_uid", CAM)).setup().get();
        ListView list = (ListView) interval.findViewById(R.id.lvTimeZone);
        list.performItemClick(list.getChildAt(3), 3, 3);                      // 5 minutes
        // Polls until the server holds the interval picked from the list, compared against
        // DatabaseManager.INTERVAL_5_MIN.
        PushHost.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.interval(GOOGLE, udid, CAM) == DatabaseManager.INTERVAL_5_MIN;
            }
        }, server);

        runThread(new ThreadTPNS(app, CAM, 1, 1));                             // a device deleted
        assertEquals(Collections.singleton(LIGHT), server.mappedUids(GOOGLE, udid));

        // The server is down: the removal is queued, and replayed once it is back.
        int port = server.port();
        server.stop();
        // The old proxy values are kept so the finally block can restore them even if the thread
        // throws.
        String host = System.getProperty("http.proxyHost"), oldPort = System.getProperty("http.proxyPort");
        // Sending HTTP through a proxy at the stopped server's port makes the removal request fail
        // to connect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));             // nothing listens there now
        try {
            runThread(new ThreadTPNS(app, LIGHT, 1, 1));
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", oldPort);
        }
        // The failed removal left a RemovePNS row naming LIGHT.
        assertEquals(LIGHT, BaseApplication.getDbManager().findFirst(RemovePNS.class).getUid());
        // The new server starts with zero counts, so the single rm_mapping awaited below can come
        // only from the replay.
        server = PushServer.start();
        // Replays stored removals; the wait then also requires the RemovePNS table to be empty,
        // showing the row is dropped once it has been sent.
        DatabaseManager.check_remove_list(app);
        PushHost.runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.count("rm_mapping") == 1 && BaseApplication.getDbManager().findFirst(RemovePNS.class) == null;
            }
        }, server);
    }

    /**
     * start followed by join runs the work on its own thread but blocks until it ends, so its
     * requests are finished before the next assertion.
     */
    private static void runThread(Thread t) throws InterruptedException {
        t.start();
        t.join();
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset before is cleared
     * instead.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}

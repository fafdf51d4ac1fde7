/*
 * Checks each path by which a push reaches the app under Robolectric: FCM data and notification
 * messages, Baidu messages and notification clicks, and legacy GCM registration and receive
 * broadcasts. setUp starts a fresh push server and resets the shared tables and push flags through
 * PushHost. It then saves a camera and a light, which the pushes name by uid, and tearDown stops
 * the server. Each test reads the posted notification from the shadow NotificationManager, checks
 * its title, text or sound, and taps it through tap to see which screen opens.
 */
package calvotra.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import calvotra.base.BaseApplication;
import calvotra.util.Baidu_Push_Utils;
import calvotra.view.MainActivity;
import calvotra.view.NotificationActy;
import calvotra.view.camera.MultiViewActivity;
import calvotra.view.light.Activity_Lighting_List;
import calvotra.widget.DatabaseManager;
import stubs.pushserver.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push reaches the app, raises a notification, and its tap opens the device's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private static final String CAM = "CAMERA44000000000001";
    private static final String LIGHT = "LIGHT000000000000001";

    private Application app;
    private NotificationManager nm;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        app = PushHost.reset();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved types decide what a tap opens: type 44 opens MultiViewActivity for the camera,
        // and type 2 opens Activity_Lighting_List for the light. The saved nicknames become the
        // notification titles.
        PushHost.saveDevice("Hall camera", CAM, 44, 3);
        PushHost.saveDevice("Desk light", LIGHT, 2, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the data map of a push: the device uid, and the alert that becomes the notification
     * text.
     */
    private static Map<String, String> push(String uid, String alert) {
        Map<String, String> d = new HashMap<>();
        d.put("uid", uid);
        d.put("alert", alert);
        return d;
    }

    private static String text(Notification n, String key) {
        // A missing extra gives the string "null" rather than null, so a failed assertEquals still
        // shows a readable value.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** Starts the activity a tap opens and returns what it opened in turn. */
    private static Intent tap(Notification n) {
        Intent intent = new Intent(shadowOf(n.contentIntent).getSavedIntent());   // each tap sends a copy
        // Only NotificationActy is built as itself; any other target is built as MainActivity, the
        // only other class a tap names in these tests.
        Class<? extends android.app.Activity> c = NotificationActy.class.getName().equals(intent.getComponent().getClassName())
                ? NotificationActy.class : MainActivity.class;
        android.app.Activity a = Robolectric.buildActivity(c, intent).setup().get();
        // Idling runs the work the activity posted to the main looper, so the activity it starts
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void fcmDataPushOpensTheDevice() throws Exception {
        FirebaseMessagingService.deliver(app, new RemoteMessage("sender", push(CAM, "Motion detected"), null));
        // The camera's data push is posted with id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Hall camera", text(n, Notification.EXTRA_TITLE));
        assertEquals("Motion detected", text(n, Notification.EXTRA_TEXT));
        Intent opened = tap(n);                                   // app in front: NotificationActy
        assertEquals(MultiViewActivity.class.getName(), opened.getComponent().getClassName());
        // The extras carry the camera's saved type 44 and the uid from the push.
        assertEquals(44, opened.getIntExtra("DeviceType", 0));
        assertEquals(CAM, opened.getStringExtra("PushUid"));

        // App in the background: the tap opens MainActivity with the push, which opens the device.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list the app no longer counts as in front, so the next tap goes
        // through MainActivity.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        FirebaseMessagingService.deliver(app, new RemoteMessage("sender", push(LIGHT, "On"), null));
        // The light's push also uses id 1, so it replaces the camera's notification instead of
        // adding one.
        n = shadowOf(nm).getNotification(1);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        opened = tap(n);
        assertEquals(Activity_Lighting_List.class.getName(), opened.getComponent().getClassName());
        PushHost.runUntil(new Callable<Boolean>() {   // MainActivity's registrations, before the server stops
            public Boolean call() {
                // The wait needs exactly four mapping requests and one client request. Any other
                // count, even a higher one, fails after 10 s with the request log in the message.
                return server.count("mapping") == 4 && server.count("client") == 1;
            }
        }, server);
    }

    @Test
    public void fcmNotificationPushOpensHome() {
        // This message has a notification part and no data map.
        FirebaseMessagingService.deliver(app, new RemoteMessage("sender", null, new RemoteMessage.Notification("Hello")));
        // The notification-only message is posted with id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Hello", text(n, Notification.EXTRA_TEXT));
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("content"));
        assertEquals(1, shadowOf(nm).size());                     // no data: no second notification
    }

    @Test
    public void baiduMessageOpensTheDevice() {
        // Registering with the API key and idling lets any service it starts be queued, so
        // clearing the queue right after removes that service.
        PushManager.startWork(app, PushConstants.LOGIN_TYPE_API_KEY, Baidu_Push_Utils.API_KEY);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();                     // the registration is another test's
        // The light's uid and alert go in as JSON, and the same string must come back unchanged as
        // the content extra.
        String msg = "{\"uid\":\"" + LIGHT + "\",\"alert\":\"Light on\",\"sound\":\"\",\"event_type\":\"1\",\"event_time\":\"0\"}";
        assertTrue(PushManager.deliverMessage(app, msg, null));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Light on", text(n, Notification.EXTRA_TEXT));
        // The light was saved with eventNotification 1, which gives the notification only the
        // default sound.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);     // the light's eventNotification 1
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(msg, intent.getStringExtra("content"));
        // setOnline decides where the tap goes, so the same notification is tapped once in each
        // state, each time with a fresh copy of its intent.
        BaseApplication.getInstance().setOnline(true);            // devices loaded: straight to the device
        assertEquals(Activity_Lighting_List.class.getName(), tap(n).getComponent().getClassName());
        BaseApplication.getInstance().setOnline(false);           // not yet: through MainActivity
        Intent main = tap(n);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // On the way through MainActivity, the raw message is passed on unchanged as content.
        assertEquals(msg, main.getStringExtra("content"));

        // A notification the Baidu library showed itself: its click goes the same way.
        PushManager.deliverNotificationClick(app, "t", "d", msg);
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts NotificationActy straight from the app context, with the baidupush
        // extra set to true.
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActy.class.getName(), click.getComponent().getClassName());
        assertTrue(click.getBooleanExtra("baidupush", false));
    }

    @Test
    public void legacyGcmMessageRaisesTheNotification() throws Exception {
        final List<String> pushed = new ArrayList<>();
        // Records the dev_uid of every broadcast with the MultiViewActivity action, which the GCM
        // receive path sends along with its notification.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                pushed.add(i.getStringExtra("dev_uid"));
            }
        }, new IntentFilter("calvotra.view.camera.MultiViewActivity"));
        String pkg = app.getPackageName();
        // The REGISTRATION broadcast with registration_id REG1 is handled before the message
        // arrives, so the app holds the token when the push comes.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(pkg).putExtra("registration_id", "REG1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both broadcasts are limited to the app's package. The push fields travel as plain
        // extras, uid and alert, together with a from sender.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg)
                .putExtra("uid", CAM).putExtra("alert", "Motion").putExtra("from", "123"), null);
        PushHost.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold at once: one client request sent to the server, one
                // notification posted and one broadcast received.
                return server.count("client") == 1 && shadowOf(nm).size() == 1 && pushed.size() == 1;
            }
        }, server);
        assertEquals("REG1", DatabaseManager.s_GCM_token);
        // The first registration the server recorded carries the token from the REGISTRATION
        // broadcast.
        assertEquals("REG1", server.registrations().get(0).token);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Hall camera", text(n, Notification.EXTRA_TITLE));
        assertEquals("Motion", text(n, Notification.EXTRA_TEXT));
        assertEquals(CAM, pushed.get(0));
        assertEquals(MultiViewActivity.class.getName(), tap(n).getComponent().getClassName());
    }
}

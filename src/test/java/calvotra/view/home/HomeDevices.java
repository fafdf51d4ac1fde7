/*
 * Shared helpers for the home-screen tests: they register simulated devices, open and close
 * activities through Robolectric controllers, and pump the main looper until a condition holds.
 * reset, start and the activity helpers all work on static state, the global device and accessory
 * lists and the controllers map, so tests call reset before and after to keep each run apart.
 * start saves a device row, connects the device, starts the refresh service once and triggers a
 * refresh; waitFor and settle then let replies reach the screens between test steps.
 */
package calvotra.view.home;

import android.content.Intent;
import android.os.Looper;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import calvotra.base.BaseApplication;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.widget.serve.RefreshDataServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: starts a simulated home device the way MainActivity does and waits for its replies. */
final class HomeDevices {
    /**
     * Fixed device UIDs; tests start devices with these and find them again by UID in the
     * accessory lists.
     */
    static final String LIGHT = "LIGHT000000000000001", FAN = "FAN00000000000000001", LAMP = "FRAGRANCE00000000001";
    static final String FAN2 = "FAN00000000000000002", LAMP2 = "FRAGRANCE00000000002", TWO_OF_EACH = "src/test/resources/two-of-each.properties";

    /**
     * Disconnects every device before emptying the lists, then forgets the activity controllers,
     * so no connection or screen from an earlier test lingers.
     */
    static void reset() {
        for (SmartDevBase d : AllDeviceList.mDeviceList) d.disconnect();
        AllDeviceList.mDeviceList.clear();
        AllDeviceList.mAccessoryList.clear();
        controllers.clear();
    }

    /** Saves the device, starts it as MainActivity does, runs RefreshDataServer and waits for this device's accessory. */
    static Accessory start(String uid, ClassCode classCode, int deviceType, AccessoryType type) throws Exception {
        // The database row is saved, with its network flag set, before the device is created, so
        // anything that looks the device up by UID already finds it.
        DeviceBase row = new DeviceBase("My " + deviceType, "", uid, "888888", classCode.getValue(), deviceType, 0);
        row.setmIsNetwork(true);
        BaseApplication.getDbManager().save(row);
        SmartDevBase dev = SmartDevFactory.onStart_NewSmartDev(uid, classCode, "888888", "", row.getNickName(), 0, null);
        AllDeviceList.mDeviceList.add(dev);
        final SmartDevBase d = dev;   // connected first and one service for all: each device answers one type query
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return d.mConnStatus == com.tutk.smarthome.dev.DevConnStatus.DevConnected;
            }
        });
        // Only the first device creates the refresh service; later starts rely on that same
        // service and just send the refresh broadcast below.
        if (AllDeviceList.mDeviceList.size() == 1) Robolectric.buildService(RefreshDataServer.class).create();
        BaseApplication.getInstance().sendBroadcast(new Intent(BaseApplication.ACTION_REFRESH_DATA));
        final AccessoryType t = type;
        final String u = uid;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches by UID because the type list may already hold another device of the same
                // type, e.g. LAMP when LAMP2 starts.
                for (Accessory a : AllDeviceList.getAcclist(java.util.Arrays.asList(t))) if (a.getUID().equals(u)) return true;
                return false;
            }
        });
        // The wait above has already seen the accessory, so this lookup finds it; null comes back
        // only if it left the list between the two reads.
        for (Accessory a : AllDeviceList.getAcclist(java.util.Arrays.asList(type))) if (a.getUID().equals(uid)) return a;
        return null;
    }

    static TUTK_Gateway gateway(String uid) {
        return AllDeviceList.getGatewayByUID(uid);
    }

    /** Runs the main looper (and its timers) until the condition holds, for at most 8 s. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        // 400 rounds of 20 ms real sleep make the 8 s limit, while the looper advances 50 ms each
        // round (20 s of scheduled time in all), so timers fire faster than the clock runs.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.call()) {
                // replies already on their way reach the screen before the test acts again, as on a phone
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        // One last check decides: a condition that turned true at the very end still passes,
        // otherwise the test fails with "timed out".
        assertTrue("timed out", cond.call());
    }

    /** The accessory a control screen holds: the one its last device reply gave it. */
    static Accessory held(Object screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the screen must declare a
        // field named accessory itself or NoSuchFieldException is thrown.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("accessory");
        f.setAccessible(true);
        return (Accessory) f.get(screen);
    }

    /**
     * A down and an up 10 ms later at the same point, in the view's own coordinates, delivered
     * straight to the view rather than through its window.
     */
    static void tap(android.view.View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the screen the given one just started, stopping the given one as the system would. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        // The started intent is taken before the caller is stopped; removing the caller's
        // controller means it is paused and stopped only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<?> c = controllers.remove(from);
        if (c != null) c.pause().stop();
        return open(cls, intent);
    }

    static void stop(android.app.Activity a) {
        org.robolectric.android.controller.ActivityController<?> c = controllers.remove(a);
        if (c != null) c.pause().stop();
    }

    /**
     * setup runs the activity through create, start and resume; the controller is kept by activity
     * so next and stop can pause and stop it later.
     */
    static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    private static final java.util.Map<android.app.Activity, org.robolectric.android.controller.ActivityController<?>> controllers =
            new java.util.HashMap<android.app.Activity, org.robolectric.android.controller.ActivityController<?>>();

    /**
     * Advances looper time in 50 ms steps for ms in total while sleeping 20 ms a step;
     * settle(4000) runs 80 steps, about 1.6 s of real time.
     */
    static void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}

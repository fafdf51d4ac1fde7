/*
 * Sets up app state and drives the camera screens for the camera tests under Robolectric. seed
 * clears the in-memory device list and the DeviceBase and GroupType tables, then saves one camera
 * and one group. openList can then click group row 0 to reach that camera's MultiViewActivity, and
 * openLiveView taps its first row. next turns each started intent into a set-up activity; waitFor,
 * ask and field let tests poll the main looper, exchange one control message with a camera and
 * read private fields.
 */
package calvotra.view.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.view.MainActivity;
import gartevan.com.insraHome.R;

/** The camera screens reached the way the user reaches them: MainActivity, a group, a row. */
final class CamFlow {

    /**
     * Indexed by seed: 0 for type 4, 1 for 41, 2 for 44, and 3 for 45 or any other type.
     */
    static final String[] UIDS = {"CAMERA40000000000001", "CAMERA41000000000001", "CAMERA44000000000001", "CAMERA45000000000001"};

    /** One saved camera of the type (as the add flow leaves it), in its group. */
    static void seed(int type) throws Exception {
        // Clearing first makes each call replace what an earlier seed left, so a test may seed
        // twice.
        AllDeviceList.mDeviceList.clear();
        BaseApplication.getDbManager().delete(GroupType.class);
        BaseApplication.getDbManager().delete(DeviceBase.class);
        // Types 41, 44 and 45 get their own class code and every other type falls back to
        // IP_Camera; e.g. seed(4) stores IP_Camera with UIDS[0].
        int code = type == 41 ? ClassCode.IP_Camera_Trinity.getValue() : type == 44 ? ClassCode.IP_Camera_PIR_OUT.getValue()
                : type == 45 ? ClassCode.IP_Camera_CEILING_LAMP.getValue() : ClassCode.IP_Camera.getValue();
        String uid = UIDS[type == 4 ? 0 : type == 41 ? 1 : type == 44 ? 2 : 3];
        DeviceBase db = new DeviceBase("Cam " + type, "", uid, "admin", code, type, 0);
        db.setmIsNetwork(true);
        BaseApplication.getDbManager().save(db);
        BaseApplication.getDbManager().save(new GroupType("Cameras " + type, type));
    }

    /** MainActivity, then its (only) group: the camera list of that type. */
    static MultiViewActivity openList() throws Exception {
        // setup() takes MainActivity through create, start and resume so its group list has rows;
        // row 0 is the only group seed leaves.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((ListView) main.findViewById(R.id.main_group_list)).getChildAt(0).performClick();
        return (MultiViewActivity) next(main);
    }

    /** Builds the activity the given one started last. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            // The class named by the intent's component is built with that same intent, so its
            // extras reach the new activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first row of the camera list, or null when the list has no rows.
     */
    static View row(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.lstCameraList);
        // A ListView has no child views until it is measured and laid out; 0 is an UNSPECIFIED
        // measure spec, and 1000 by 2000 leaves room for the first row.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        return lv.getChildAt(0);
    }

    /** Taps the first camera row (as the user does once it is online). */
    static Activity openLiveView(MultiViewActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lstCameraList);
        lv.performItemClick(row(list), 0, 0);
        return next(list);
    }

    /** Runs the main looper (its clock with it) until cond holds (15 s at most). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            // idleFor advances the looper clock by 50 ms and runs what falls due, so delayed posts
            // fire; 300 rounds give 15 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.call()) return;
            // The real sleep gives threads outside the looper time to work too.
            Thread.sleep(50);
        }
        // One last check after the final round, so a timeout fails with "timed out".
        assertTrue("timed out", cond.call());
    }

    /** Sends one request on channel 0 of the camera and returns the reply of the given type. */
    static byte[] ask(com.tutk.IOTC.Camera cam, int reqType, byte[] req, final int respType) throws Exception {
        // A one-slot array lets the anonymous listener store the reply; a later reply of the same
        // type overwrites it.
        final byte[][] got = new byte[1][];
        com.tutk.IOTC.IRegisterIOTCListener l = new com.tutk.IOTC.IRegisterIOTCListener() {
            public void receiveIOCtrlData(com.tutk.IOTC.Camera c, int ch, int t, byte[] d) { if (t == respType) got[0] = d; }
            public void receiveFrameData(com.tutk.IOTC.Camera c, int ch, android.graphics.Bitmap b) { }
            public void receiveFrameDataForMediaCodec(com.tutk.IOTC.Camera c, int ch, byte[] b, int l, int n, byte[] fi, boolean i, int codec) { }
            public void receiveFrameInfo(com.tutk.IOTC.Camera c, int ch, long br, int fr, int on, int fc, int ic) { }
            public void receiveSessionInfo(com.tutk.IOTC.Camera c, int r) { }
            public void receiveChannelInfo(com.tutk.IOTC.Camera c, int ch, int r) { }
        };
        cam.registerIOTCListener(l);
        cam.sendIOCtrl(0, reqType, req);
        waitFor(new Callable<Boolean>() { public Boolean call() { return got[0] != null; } });
        cam.unregisterIOTCListener(l);
        return got[0];
    }

    /**
     * Reads a field by name, private ones included, starting at the object's class and walking up
     * its superclasses; the first class that declares the name wins, and NoSuchFieldException is
     * thrown if none does.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}

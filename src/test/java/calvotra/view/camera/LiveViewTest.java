/*
 * Robolectric tests that open each kind of live view from the camera list and check that video
 * arrives and that the controls reach the simulated camera. live seeds the camera type, opens the
 * list, waits until the camera is online and opens its live view. It keeps the view's camera in
 * the static field shown so that tearDown can disconnect it after every test. Most tests then wait
 * for the first frame, act on a control, and check the camera's state over IO control, or check
 * files, views or fields. All waits pass a condition to CamFlow's waitFor, and setUp reports
 * external storage as mounted so that snapshots and recordings can be written.
 */
package calvotra.view.camera;

import static calvotra.view.camera.CamFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Packet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceCameraInfo;
import calvotra.view.camera.pir_camera.CustomCommand;
import calvotra.view.camera.pir_camera.LiveViewActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity_Ceiling;
import calvotra.view.camera.pir_camera.LiveViewActivity_Pir;
import galmevel.com.tw.skwi_rendererlib.SKWI_GLView;
import gartevan.com.insraHome.R;

/** The live views, opened from the camera list, against the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static MyCamera shown;

    @After
    public void tearDown() {
        if (shown != null) shown.disconnect(); // the stream ends (H.264 is coded in Java on both sides)
        shown = null;
    }

    /** Opens the list of the type, waits until its camera is online and taps its row. */
    private static Activity live(int type) throws Exception {
        seed(type);
        MultiViewActivity list = openList();
        BaseApplication app = BaseApplication.getInstance();
        // Types 4, 41 and 44 each read their own list; any other type, such as 45, reads the
        // ceiling-lamp list.
        final DeviceCameraInfo info = (type == 4 ? app.getDeviceList() : type == 41 ? app.getDeviceListTrinity()
                : type == 44 ? app.getDevicePirList() : app.getDeviceListCeilingLamp()).get(0);
        if (type == 4) // plain cameras are connected from their row
            row(list).findViewById(R.id.btnStatus).performClick();
        // The live view is opened only after the list's entry reports Online.
        waitFor(new Callable<Boolean>() { public Boolean call() { return info.Online; } });
        Activity a = openLiveView(list);
        shown = camera(a);
        return a;
    }

    private static void waitForGlFrame(final SKWI_GLView gl) throws Exception {
        // The GL view counts as showing video once its viewStarted field is true.
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return (Boolean) field(gl, "viewStarted"); } });
    }

    private static void waitForMonitorFrame(final Activity a) throws Exception {
        final MediaCodecMonitor m = (MediaCodecMonitor) a.findViewById(R.id.softMonitor);
        // The monitor counts as showing video once it reports a video width above zero.
        waitFor(new Callable<Boolean>() { public Boolean call() { return m.getVideoWidth() > 0; } });
    }

    private static MyCamera camera(Activity a) throws Exception {
        return (MyCamera) field(a, "camera");
    }

    private static int vendor(MyCamera cam, int get, int reply) throws Exception {
        // Sends an 8-byte zero request and reads a little-endian int from the first four reply
        // bytes: reply bytes 1,0,0,0 give 1.
        return Packet.byteArrayToInt_Little(ask(cam, get, new byte[8], reply), 0);
    }

    private static File[] saved(final String ext) {
        File dir = new File(Environment.getExternalStorageDirectory(), (ext.equals(".jpg") ? "Snapshot/" : "Record/") + UIDS[2]); // what the gallery reads
        // listFiles returns null when the folder does not exist yet; that case becomes an empty
        // array, so counts start at 0.
        File[] files = dir.listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    @Test
    public void plainCameraFramesShowInGlView() throws Exception {
        Activity a = live(4);
        assertEquals(LiveViewActivity.class, a.getClass());
        assertNotNull(field(a, "deviceInfo"));
        waitForGlFrame((SKWI_GLView) a.findViewById(R.id.glview));
    }

    @Test
    public void pirCameraFramesShowInMonitor() throws Exception {
        Activity a = live(44);
        assertEquals(LiveViewActivity_Pir.class, a.getClass());
        waitForMonitorFrame(a);
    }

    @Test
    public void liveViewSetsCameraClockZone() throws Exception {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            final MyCamera cam = camera(live(44));
            waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
                // Five and a half hours is 330 minutes, which must appear as a little-endian int
                // at offset 4 of the time-zone reply; the default zone is restored in finally.
                return Packet.byteArrayToInt_Little(ask(cam, com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, new byte[268], com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP), 4) == 330; } });
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }

    @Test
    public void listenAndTalk() throws Exception {
        Activity a = live(44);
        waitForMonitorFrame(a);
        // The speaker is switched on first, then the talk button is pressed and held with an
        // ACTION_DOWN.
        a.findViewById(R.id.button_speaker).performClick();
        View talk = a.findViewById(R.id.btn_speaker);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Class<?> sim = Class.forName("com.tutk.IOTC.SimCamera");
        // SimCamera is reached by reflection: of is called with the UID, and talkBytes returns a
        // count that must grow past its value from before the wait.
        java.lang.reflect.Method of = sim.getDeclaredMethod("of", String.class), bytes = sim.getDeclaredMethod("talkBytes");
        of.setAccessible(true);
        bytes.setAccessible(true);
        final Object cam = of.invoke(null, UIDS[2]);
        final long before = (Long) bytes.invoke(cam);
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return (Long) bytes.invoke(cam) > before; } });
        // The matching ACTION_UP, 500 ms after the down, releases the button.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void snapshotWritesJpeg() throws Exception {
        Activity a = live(44);
        waitForMonitorFrame(a);
        // The count before the click is the baseline, so files from earlier tests do not satisfy
        // the wait.
        final int n = saved(".jpg").length;
        a.findViewById(R.id.button_snapshot).performClick();
        waitFor(new Callable<Boolean>() { public Boolean call() { return saved(".jpg").length > n; } });
    }

    @Test
    public void recordWritesCameraFrames() throws Exception {
        Activity a = live(44);
        waitForMonitorFrame(a);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset must not show in the elapsed time
        try {
            a.findViewById(R.id.button_recording).performClick();
            // Waits until the first .mp4 exists and is not empty; the zone is restored in finally
            // whether or not that happens.
            waitFor(new Callable<Boolean>() { public Boolean call() { return saved(".mp4").length > 0 && saved(".mp4")[0].length() > 0; } });
        } finally {
            TimeZone.setDefault(zone);
        }
        final File f = saved(".mp4")[0];
        final long first = f.length();
        waitFor(new Callable<Boolean>() { public Boolean call() { return f.length() > first; } }); // grows with the time recorded
        final TextView clock = (TextView) a.findViewById(R.id.tvRecording);
        waitFor(new Callable<Boolean>() { public Boolean call() { return !clock.getText().toString().equals("00:00"); } }); // ticks once a second
        // The clock text is the failure message, so a failed check shows what was displayed.
        assertTrue(clock.getText().toString(), clock.getText().toString().startsWith("00:"));
        a.findViewById(R.id.button_recording).performClick();
        // The file is read after the recording button is clicked a second time. Byte 4 follows a
        // four-byte prefix, and masking with 0x1f keeps its low five bits, so a byte 0x67 gives 7.
        byte[] head = java.nio.file.Files.readAllBytes(f.toPath());
        assertEquals(7, head[4] & 0x1f); // the camera's H.264: the first frame starts with its sequence parameter set
    }

    @Test
    public void qualityChangesCameraStream() throws Exception {
        Activity a = live(44);
        waitForMonitorFrame(a);
        a.findViewById(R.id.button_QVGA).performClick();
        // The popup is held in a private static field named window, so reflection fetches it in
        // order to press btnMAX.
        java.lang.reflect.Field w = Custom_popupWindow.class.getDeclaredField("window");
        w.setAccessible(true);
        ((PopupWindow) w.get(null)).getContentView().findViewById(R.id.btnMAX).performClick();
        final MyCamera cam = camera(a);
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
            // The camera is asked with request type 0x322 and an 8-byte zero payload; byte 4 of
            // the 0x323 reply must become 1.
            return ask(cam, 0x322, new byte[8], 0x323)[4] == 1; } });
    }

    @Test
    public void lightPopupSwitchesLight() throws Exception {
        Activity a = live(44);
        waitForMonitorFrame(a);
        final MyCamera cam = camera(a);
        // The light popup is opened only after the activity's lightStatus field is no longer
        // negative.
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return (Integer) field(a, "lightStatus") >= 0; } });
        a.findViewById(R.id.button_light).performClick();
        ((PopupWindow) field(a, "lightPopupWindow")).getContentView().findViewById(R.id.radioButton_on).performClick();
        // The camera's own light status, read through vendor, must become 1 after On is pressed.
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return vendor(cam, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_REQ, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP) == 1; } });
    }

    @Test
    public void pirPopupSwitchesSensor() throws Exception {
        Activity a = live(44);
        waitForMonitorFrame(a);
        final MyCamera cam = camera(a);
        // As with the light, the sensor is switched only after pirStatus is non-negative, and Off
        // must read back from the camera as 0.
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return (Integer) field(a, "pirStatus") >= 0; } });
        a.findViewById(R.id.button_pir).performClick();
        ((PopupWindow) field(a, "pirPopupWindow")).getContentView().findViewById(R.id.radioButton_off).performClick();
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return vendor(cam, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_REQ, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP) == 0; } });
    }

    @Test
    public void pirRecordingHintShows() throws Exception {
        final Activity a = live(44);
        waitForMonitorFrame(a);
        // The payload's first four bytes form the little-endian int 2, sent on channel 0; the hint
        // view must then become visible.
        camera(a).sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, new byte[] {2, 0, 0, 0, 0, 0, 0, 0}); // sensor test: the camera records
        waitFor(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.tvHintPirRecord).getVisibility() == View.VISIBLE; } });
    }

    @Test
    public void ceilingDewarpDragAndZoom() throws Exception {
        Activity a = live(45);
        assertEquals(LiveViewActivity_Ceiling.class, a.getClass());
        SKWI_GLView gl = (SKWI_GLView) a.findViewById(R.id.glview);
        waitForGlFrame(gl);
        long t = SystemClock.uptimeMillis();
        // A drag from x=100 to x=300 at a constant y must leave touchX at 300, within 0.1.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(300f, (Float) field(gl, "touchX"), 0.1f);
        // What a double tap calls: under Robolectric the tap's own gesture code can't run (its
        // MotionEvent throws IllegalStateException where Android throws the IllegalArgumentException
        // GestureHelper.spacing catches).
        gl.doubleClick();
        // After doubleClick, the view's zoomed field must be true.
        assertTrue((Boolean) field(gl, "zoomed"));
    }
}

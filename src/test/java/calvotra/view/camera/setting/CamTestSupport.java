/*
 * Connects simulated cameras directly for the settings tests, without the database or the screens.
 * addCamera appends the camera to BaseApplication's camera and device-info lists for its type,
 * connects it, starts channel 0 and asks for the time zone. It returns only after both the
 * connection and the time-zone reply are in. waitFor and ask serve the tests as in CamFlow, but
 * they never advance the looper clock.
 */
package calvotra.view.camera.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.device.HomeAutomationCamera;

/** Puts a simulated camera into BaseApplication's list for its type, connected, and waits for things. */
final class CamTestSupport {

    /**
     * Types 41, 44 and 45 go to their own lists and any other type to the plain camera list;
     * nothing is removed, so repeated calls add more entries.
     */
    static DeviceCameraInfo addCamera(String uid, int type, String pwd) throws Exception {
        HomeAutomationCamera hac = new HomeAutomationCamera("Cam " + type, uid, "admin", pwd);
        final MyCamera cam = hac.getCamera();
        DeviceCameraInfo info = new DeviceCameraInfo(1, cam.getUUID(), "Cam " + type, uid, "admin", pwd, "", 0, 0, null);
        info.setmMyCamera(cam);
        BaseApplication app = BaseApplication.getInstance();
        if (type == 41) { app.getmCameraList_Trunity().add(hac); app.getDeviceListTrinity().add(info); }
        else if (type == 44) { app.getmCameraPirList().add(hac); app.getDevicePirList().add(info); }
        else if (type == 45) { app.getmCameraListCeilingLamp().add(hac); app.getDeviceListCeilingLamp().add(info); }
        else { app.getmCameraList().add(hac); app.getDeviceList().add(info); }
        cam.connect(uid);
        cam.start(0, "admin", pwd);
        // The time-zone reply is part of the wait below, so callers get a camera that has answered
        // at least one request.
        cam.sendIOCtrl(0, com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        waitFor(new Callable<Boolean>() { public Boolean call() { return cam.isConnet() && cam.getTimeZone(0); } });
        return info;
    }

    /** Runs the main looper until cond holds (10 s at most). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            // idle() runs only tasks already due and leaves the looper clock alone; 200 rounds of
            // 50 ms real sleep give about 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", cond.call());
    }

    /** Sends one request straight to the camera and returns the reply of the given type. */
    static byte[] ask(MyCamera cam, int reqType, byte[] req, final int respType) throws Exception {
        // The reply is kept under a single key; the concurrent map lets the listener store it from
        // another thread while the polling loop reads it.
        final Map<String, byte[]> got = new ConcurrentHashMap<String, byte[]>();
        IRegisterIOTCListener l = new IRegisterIOTCListener() {
            public void receiveIOCtrlData(Camera c, int ch, int t, byte[] d) { if (t == respType) got.put("r", d); }
            public void receiveFrameData(Camera c, int ch, android.graphics.Bitmap b) { }
            public void receiveFrameDataForMediaCodec(Camera c, int ch, byte[] b, int l, int n, byte[] fi, boolean i, int codec) { }
            public void receiveFrameInfo(Camera c, int ch, long br, int fr, int on, int fc, int ic) { }
            public void receiveSessionInfo(Camera c, int r) { }
            public void receiveChannelInfo(Camera c, int ch, int r) { }
        };
        cam.registerIOTCListener(l);
        cam.sendIOCtrl(0, reqType, req);
        waitFor(new Callable<Boolean>() { public Boolean call() { return got.containsKey("r"); } });
        cam.unregisterIOTCListener(l);
        // Returns the last reply of respType received while the listener was registered.
        return got.get("r");
    }
}

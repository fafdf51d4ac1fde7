/*
 * Tests a group's camera list end to end. Each test seeds a camera through CamFlow, opens
 * MainActivity and the group's MultiViewActivity, and drives rows and buttons. It then polls with
 * waitFor until the simulated camera, the app's device lists or the push server show the expected
 * effect. A PushServer runs for every test, so requests such as removing a push mapping have
 * somewhere to go. status reads the first row's status text, so it needs at least one row.
 */
package calvotra.view.camera;

import static calvotra.view.camera.CamFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.view.MainActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity;
import gartevan.com.insraHome.R;
import stubs.pushserver.PushServer;

/** The camera list of a group, against the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    /**
     * One server per test; the delete test counts the requests it has received.
     */
    private PushServer pushServer;

    @Before
    public void setUp() throws Exception {
        pushServer = PushServer.start();
    }

    @After
    public void tearDown() {
        pushServer.stop();
    }

    private static String status(Activity list) {
        // row lays the list out first, so this is the first camera's current status text.
        return ((TextView) row(list).findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void listShowsCameraConnected() throws Exception {
        seed(41);
        MultiViewActivity list = openList();
        // A type 41 camera is tracked in the Trinity device list, so its Online flag is read
        // there.
        final DeviceCameraInfo info = BaseApplication.getInstance().getDeviceListTrinity().get(0);
        waitFor(new Callable<Boolean>() { public Boolean call() { return info.Online; } });
        assertEquals(list.getString(R.string.connstus_connected), status(list));
        // The row title must be the name seed gave the camera, "Cam " plus its type.
        assertEquals("Cam 41", ((TextView) row(list).findViewById(android.support.design.R.id.title)).getText().toString());
    }

    @Test
    public void listShowsWrongPasswordOfCameraThatFailedAtStart() throws Exception {
        seed(44);
        DeviceBase db = BaseApplication.getDbManager().findFirst(DeviceBase.class);
        // The stored password no longer matches, so the connection MainActivity starts on set-up
        // is refused.
        db.setDevPassword("changed on the camera");
        BaseApplication.getDbManager().update(db);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // the start's connection is refused before the list listens
        final com.tutk.smarthome.dev.SmartDevBase cam = BaseApplication.getInstance().getmCameraPirList().get(0);
        // The list is opened only after DevConntPwdError is reached, so it has to show a state
        // that existed before it did.
        waitFor(new Callable<Boolean>() { public Boolean call() { return cam.mConnStatus == com.tutk.smarthome.dev.DevConnStatus.DevConntPwdError; } });
        ((android.widget.ListView) main.findViewById(R.id.main_group_list)).getChildAt(0).performClick();
        final MultiViewActivity list = (MultiViewActivity) next(main);
        // Passes only if the row text becomes the wrong-password string within waitFor's limit.
        waitFor(new Callable<Boolean>() { public Boolean call() { return status(list).equals(list.getString(R.string.connstus_wrong_password)); } });
    }

    @Test
    public void refreshButtonReconnectsOfflineCamera() throws Exception {
        seed(4);
        MultiViewActivity list = openList();
        final DeviceCameraInfo info = BaseApplication.getInstance().getDeviceList().get(0);
        waitFor(new Callable<Boolean>() { public Boolean call() { return info.Online; } });
        // the camera drops the session: the list shows it offline
        com.tutk.IOTC.IOTCAPIs.IOTC_Session_Close(info.getmMyCamera().getMSID());
        waitFor(new Callable<Boolean>() { public Boolean call() { return !info.Online; } });
        View refresh = row(list).findViewById(R.id.btnStatus);
        // The refresh button has to be visible on an offline row before it is clicked.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        waitFor(new Callable<Boolean>() { public Boolean call() { return info.Online; } });
        assertEquals(list.getString(R.string.connstus_connected), status(list));
    }

    @Test
    public void settingsOfARowFollowThatRowsCamera() throws Exception {
        seed(4);
        DeviceBase absent = new DeviceBase("Cam 2", "", "CAMERA40000000000009", "admin", com.tutk.smarthome.dev.ClassCode.IP_Camera.getValue(), 4, 0);
        // Both cameras are type 4 in the same group; row 0 must stay the answering one.
        absent.setmIsNetwork(true);                    // a second camera that never answers, listed below the first
        BaseApplication.getDbManager().save(absent);
        MultiViewActivity list = openList();
        final DeviceCameraInfo info = BaseApplication.getInstance().getDeviceList().get(0);
        waitFor(new Callable<Boolean>() { public Boolean call() { return info.Online; } });
        // Confirms that row 0 belongs to UIDS[0], the online camera, before its settings are
        // opened.
        assertEquals(UIDS[0], info.UID);
        row(list).findViewById(R.id.btnSettings).performClick();
        android.view.ViewGroup buttons = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        // The dialog content holds a layout whose first child is the settings button; it must be
        // enabled because this row's camera is online.
        android.widget.Button settings = (android.widget.Button) ((android.view.ViewGroup) buttons.getChildAt(0)).getChildAt(0);
        assertEquals(list.getString(R.string.txtDeviceSetting), settings.getText().toString());
        assertTrue(settings.isEnabled());
    }

    @Test
    public void deleteRemovesRowDatabaseAndPushMapping() throws Exception {
        seed(4);
        MultiViewActivity list = openList();
        list.findViewById(R.id.bar_txt).performClick();
        ((android.widget.ListView) list.findViewById(R.id.lstCameraList)).performItemClick(row(list), 0, 0);
        list.findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal is checked in the app's in-memory lists first, then in the database by UID.
        waitFor(new Callable<Boolean>() { public Boolean call() { return BaseApplication.getInstance().getDeviceList().isEmpty(); } });
        assertTrue(BaseApplication.getInstance().getmCameraList().isEmpty());
        assertNull(BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", UIDS[0]).findFirst());
        // The push server must receive at least one "rm_mapping" request, and the list then closes
        // itself.
        waitFor(new Callable<Boolean>() { public Boolean call() { return pushServer.count("rm_mapping") > 0; } });
        assertTrue(list.isFinishing());
    }

    @Test
    public void eventRaisesNotificationAndPushOpensLiveView() throws Exception {
        seed(44);
        MultiViewActivity list = openList();
        final DeviceCameraInfo info = BaseApplication.getInstance().getDevicePirList().get(0);
        waitFor(new Callable<Boolean>() { public Boolean call() { return info.Online; } });
        // the PIR sensor is tripped (test mode): the camera reports a motion event
        info.getmMyCamera().sendIOCtrl(0, calvotra.view.camera.pir_camera.CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, new byte[] {2, 0, 0, 0, 0, 0, 0, 0});
        final NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(nm).getNotification(1) != null; } });

        // Reseeding swaps the stored camera for the Trinity camera named in the push payload
        // below.
        seed(41);
        // The push arrives as a "content" extra holding JSON with the camera's uid and an alert.
        Intent push = new Intent().putExtra("content", "{\"uid\":\"" + UIDS[1] + "\",\"alert\":\"motion\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        final MultiViewActivity pushed = (MultiViewActivity) next(main);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(pushed).peekNextStartedActivity() != null; } });
        Intent live = shadowOf(pushed).getNextStartedActivity();
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        // The live view must be opened for the pushed camera, with its UID in "dev_uid".
        assertEquals(UIDS[1], live.getStringExtra("dev_uid"));
    }
}

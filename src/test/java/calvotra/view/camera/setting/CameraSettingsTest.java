/*
 * Checks camera settings screens under Robolectric. Each test changes a value on a screen, then
 * asks the added camera for the same setting over its control channel and compares bytes in the
 * reply. A push server is started once before all tests in the class and stopped after all of
 * them. extras builds the Intent these screens share: the camera's UID, UUID and nickname, the
 * admin account, the view password and a device type. open then builds and sets up the activity
 * from that Intent. Results that arrive asynchronously are awaited with waitFor, and the results
 * of finished screens are read from their Robolectric shadow.
 */
package calvotra.view.camera.setting;

import static calvotra.view.camera.setting.CamTestSupport.addCamera;
import static calvotra.view.camera.setting.CamTestSupport.ask;
import static calvotra.view.camera.setting.CamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import calvotra.data.DeviceCameraInfo;
import calvotra.view.camera.WebViewActivity;
import calvotra.view.camera.pir_camera.EditDeviceActivity;
import gartevan.com.insraHome.R;
import stubs.pushserver.PushServer;

/** Camera settings against the simulated cameras: each change is sent to the camera and read back. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * Shared by every test in the class; it is set in startPush and stopped in stopPush.
     */
    private static PushServer push;

    @BeforeClass
    public static void startPush() throws Exception {
        push = PushServer.start();
    }

    @AfterClass
    public static void stopPush() {
        push.stop();
    }

    /**
     * The device type is passed apart from the class, so one camera can be opened as whatever type
     * a screen expects; the view password is read from the info rather than written as a literal.
     */
    private static Intent extras(Class<?> cls, DeviceCameraInfo info, int type) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("dev_uid", info.UID);
        intent.putExtra("dev_uuid", info.UUID);
        intent.putExtra("dev_nickname", info.NickName);
        intent.putExtra("view_acc", "admin");
        intent.putExtra("view_pwd", info.View_Password);
        intent.putExtra("deviceType", type);
        return intent;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned
     * instance is live and its views can be clicked.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void editCameraOfAnyTypeAndRemoveIt() throws Exception {
        DeviceCameraInfo info = addCamera("CAMERA44000000000001", 44, "admin");
        final EditDeviceActivity edit = open(EditDeviceActivity.class, extras(EditDeviceActivity.class, info, 44));
        assertEquals(info.UID, ((EditText) edit.findViewById(R.id.edtUID)).getText().toString());
        // HomeNet is the Wi-Fi name the test expects from the camera, and it reaches the screen
        // asynchronously, hence the wait.
        waitFor(new Callable<Boolean>() { public Boolean call() { return "HomeNet".equals(((TextView) edit.findViewById(R.id.txtWiFi)).getText().toString()); } });
        // For type 44 both the time zone row and the info row must be visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layoutTimeZone).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layoutInfo).getVisibility());
        // the recording row leads to the event settings, with the camera's type
        edit.findViewById(R.id.layoutRecording).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(EventSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The event settings screen receives the same deviceType, 44, that the edit screen was
        // opened with.
        assertEquals(44, next.getIntExtra("deviceType", 0));

        ((EditText) edit.findViewById(R.id.edtNickName)).setText("");
        edit.findViewById(R.id.btnOK).performClick();
        // With an empty nickname, the OK click leaves the screen open.
        assertFalse(edit.isFinishing());   // empty name refused
        ((EditText) edit.findViewById(R.id.edtNickName)).setText("Garden");
        edit.findViewById(R.id.btnOK).performClick();
        // A saved edit returns result code 5 with the UID under devUID, and the new name shows up
        // in the same info object the test holds.
        assertEquals(5, shadowOf(edit).getResultCode());
        assertEquals(info.UID, shadowOf(edit).getResultIntent().getStringExtra("devUID"));
        assertEquals("Garden", info.NickName);

        // A fresh edit screen handles the removal.
        EditDeviceActivity edit2 = open(EditDeviceActivity.class, extras(EditDeviceActivity.class, info, 44));
        edit2.findViewById(R.id.btnRemove).performClick();
        edit2.ok();
        // Removal returns result code 1 and names the camera under dev_uid, a different key from
        // the devUID used by a save.
        assertEquals(1, shadowOf(edit2).getResultCode());
        assertEquals(info.UID, shadowOf(edit2).getResultIntent().getStringExtra("dev_uid"));
    }

    @Test
    public void passwordChecksAndChange() throws Exception {
        DeviceCameraInfo info = addCamera("CAMERA45000000000001", 45, "admin");
        // A DeviceBase row for the camera is saved to the app database before the password screen
        // opens, with class code IP_Camera_CEILING_LAMP and type 45.
        calvotra.base.BaseApplication.getDbManager().save(new calvotra.data.DeviceBase("Ceiling", "", info.UID, "admin", com.tutk.smarthome.dev.ClassCode.IP_Camera_CEILING_LAMP.getValue(), 45, 0));
        Intent intent = extras(SecurityPasswordActivity.class, info, 45);
        // a camera just added leaves through the toolbar, to model selection: the Back key keeps it here
        SecurityPasswordActivity bound = open(SecurityPasswordActivity.class, new Intent(intent).putExtra("bing", true));
        bound.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(bound.isFinishing());
        SecurityPasswordActivity a = open(SecurityPasswordActivity.class, intent);
        EditText oldPwd = (EditText) a.findViewById(R.id.edtOldPwd), newPwd = (EditText) a.findViewById(R.id.edtNewPwd),
                confirm = (EditText) a.findViewById(R.id.edtConfirmPwd);
        // The fields are set so that each click fails exactly one check: first all fields empty,
        // then new and confirm differing, then a wrong old password. Each message is read from the
        // latest alert dialog.
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(a.getText(R.string.tips_all_field_can_not_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        oldPwd.setText("admin");
        newPwd.setText("Secret1");
        confirm.setText("Secret2");
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(a.getText(R.string.tips_new_passwords_do_not_match), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // New and confirm now match, so only the wrong old password is left to be reported.
        oldPwd.setText("admin2");
        confirm.setText("Secret1");
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(a.getText(R.string.tips_old_password_is_wrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        oldPwd.setText("admin");
        shadowOf(a).setCurrentFocus(newPwd);   // the field being typed in
        a.findViewById(R.id.btn_right).performClick();
        final SecurityPasswordActivity fa = a;
        // The change is waited for because it goes to the camera; the finished screen returns the
        // new password under the key new.
        waitFor(new Callable<Boolean>() { public Boolean call() { return fa.isFinishing(); } });
        assertEquals("Secret1", shadowOf(a).getResultIntent().getStringExtra("new"));
        // the camera now takes the new password only
        byte[] r = ask(info.getmMyCamera(), 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("admin", "x"), 819);
        // A request built with admin as the old password now gets -1 in the first byte of the
        // reply.
        assertEquals(-1, r[0]);
        r = ask(info.getmMyCamera(), 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("Secret1", "admin"), 819);
        // The same request built with Secret1 gets 0.
        assertEquals(0, r[0]);
    }

    @Test
    public void wifiInfoTimeZoneEventsRecordingInterval() throws Exception {
        // Declared final because the anonymous Callable in the recording-mode wait reads it.
        final DeviceCameraInfo info = addCamera("CAMERA41000000000001", 41, "admin");
        // Wi-Fi: refresh the list, pick a network, give its password
        final SetWiFiActivity wifi = open(SetWiFiActivity.class, extras(SetWiFiActivity.class, info, 41));
        // The right toolbar button refreshes the list of networks, and exactly four entries are
        // expected.
        wifi.findViewById(R.id.imagebtn_right).performClick();
        final ListView wifiList = (ListView) wifi.findViewById(R.id.lvTimeZone);
        waitFor(new Callable<Boolean>() { public Boolean call() { return wifiList.getAdapter().getCount() == 4; } });
        // Position 2 is the third network; the ssid in the result below shows it to be Neighbour.
        wifiList.performItemClick(null, 2, 2);
        wifi.ok("neighbourpwd");
        waitFor(new Callable<Boolean>() { public Boolean call() { return wifi.isFinishing(); } });
        assertEquals("Neighbour", shadowOf(wifi).getResultIntent().getStringExtra("ssid"));
        byte[] aps = ask(info.getmMyCamera(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP);
        // Index 111 = 4 + 36 * 2 + 35: past 4 leading bytes and two 36-byte records, it is the
        // last byte of the third record, matching the row clicked at position 2. That byte must be
        // 1.
        assertEquals(1, aps[4 + 36 * 2 + 35]);

        // device information, filled from the camera's answer
        final DeviceInfoActivity dev = open(DeviceInfoActivity.class, extras(DeviceInfoActivity.class, info, 41));
        // The model text is waited for; the storage size is then asserted at once because the same
        // answer from the camera fills it.
        waitFor(new Callable<Boolean>() { public Boolean call() { return "IPCAM-LIGHT".equals(((TextView) dev.findViewById(R.id.txtDeviceModel)).getText().toString()); } });
        assertEquals("15193 MB", ((TextView) dev.findViewById(R.id.txtStorageTotalSize)).getText().toString());

        // time zone
        final TimeZoneActivity tz = open(TimeZoneActivity.class, extras(TimeZoneActivity.class, info, 41));
        ListView zones = (ListView) tz.findViewById(R.id.lvTimeZone);
        // Asia/Tokyo's position is looked up in the camera_time_zones array, so no row index is
        // hard-coded.
        int tokyo = java.util.Arrays.asList(tz.getResources().getStringArray(R.array.camera_time_zones)).indexOf("Asia/Tokyo");
        zones.performItemClick(null, tokyo, tokyo);
        waitFor(new Callable<Boolean>() { public Boolean call() { return tz.isFinishing(); } });
        assertEquals("Asia/Tokyo", shadowOf(tz).getResultIntent().getStringExtra("name"));
        byte[] z = ask(info.getmMyCamera(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP);
        // The int at offset 4 must be 540, and the 10 bytes from offset 12, exactly the length of
        // Asia/Tokyo, must spell the zone name.
        assertEquals(540, Packet.byteArrayToInt_Little(z, 4));
        assertEquals("Asia/Tokyo", new String(z, 12, 10));

        // event settings: sensitivity High (75)
        Intent ev = extras(EventSettingsActivity.class, info, 41);
        ev.putExtra("major", true);
        ev.putExtra("sens", -1);
        final EventSettingsActivity es = open(EventSettingsActivity.class, ev);
        // The guard layout turning visible is the sign the test waits for before it touches the
        // spinner.
        waitFor(new Callable<Boolean>() { public Boolean call() { return es.findViewById(R.id.layoutGuard).getVisibility() == View.VISIBLE; } });
        ((Spinner) es.findViewById(R.id.spinnerSensitivity)).setSelection(3);
        es.findViewById(R.id.btn_right).performClick();
        waitFor(new Callable<Boolean>() { public Boolean call() { return es.isFinishing(); } });
        // The screen must finish with RESULT_OK; the camera is then asked for motion detection on
        // channel 0, and the int at offset 4 must be 75.
        assertEquals(Activity.RESULT_OK, shadowOf(es).getResultCode());
        byte[] md = ask(info.getmMyCamera(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP);
        assertEquals(75, Packet.byteArrayToInt_Little(md, 4));

        // recording mode, reached from the event settings
        es.findViewById(R.id.layoutRecMode).performClick();
        Intent recIntent = shadowOf(es).getNextStartedActivity();
        // The recording-mode screen is built from the Intent the event settings started, so it
        // gets that screen's extras.
        SetRecModeActivity rec = open(SetRecModeActivity.class, recIntent);
        ((ListView) rec.findViewById(R.id.lvTimeZone)).performItemClick(null, 1, 1);
        // Row 1 puts mode 1 into the result at once, but the camera's record setting is polled
        // because it may change later.
        assertEquals(1, shadowOf(rec).getResultIntent().getIntExtra("mode", -1));
        waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
            // The GETRECORD request reuses the GetMotionDetectReq payload for channel 0, and the
            // wait ends when the int at offset 4 reads 1.
            return Packet.byteArrayToInt_Little(ask(info.getmMyCamera(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP), 4) == 1; } });

        // notification interval, reached from the event settings
        es.findViewById(R.id.layoutInterval).performClick();
        SetIntervalActivity iv = open(SetIntervalActivity.class, shadowOf(es).getNextStartedActivity());
        ((ListView) iv.findViewById(R.id.lvTimeZone)).performItemClick(null, EditDeviceActivity.INTERVAL_OFF, 0);
        // INTERVAL_OFF is used as the clicked position, so the test relies on the off row sitting
        // at that index. The choice must be stored under the camera's UID in the Interval
        // preferences and returned as interval.
        assertEquals(EditDeviceActivity.INTERVAL_OFF, iv.getSharedPreferences("Interval", 0).getInt(info.UID, 0));
        assertEquals(EditDeviceActivity.INTERVAL_OFF, shadowOf(iv).getResultIntent().getIntExtra("interval", -1));
    }

    @Test
    public void webPageOpensOnTheUiThread() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "about:blank");
        intent.putExtra("title", "Help");
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Idling the main looper runs any tasks posted to it, so work the page posts to the UI
        // thread is done before the title and container are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Help", ((TextView) c.get().findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(c.get().findViewById(R.id.layoutContainer) != null);
    }
}

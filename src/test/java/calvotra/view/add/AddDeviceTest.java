/*
 * Robolectric tests that drive the add-device screens against simulated devices and check what
 * they leave in the app database, the shared device lists, dialogs, toasts and activity results.
 * setUp wipes the DeviceBase and GroupType tables before each test, so device() sees only the rows
 * a test saves. Results arrive over time, so tests call settle, which advances the main looper and
 * sleeps in real time in 100 ms steps, or they poll device() until a row appears. scan and
 * connectPhoneTo fake the phone's Wi-Fi through the shadow WifiManager, and the dialog helpers
 * search view trees by type or by button label.
 */
package calvotra.view.add;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.SimDevices;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.view.Activity_Device_WifiList;
import calvotra.view.camera.MultiViewActivity;
import calvotra.view.light.Activity_Lighting_Change_Password;
import gartevan.com.insraHome.R;
import stubs.pushserver.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding devices (wizard, QR code from the camera list's add row, UID entry), device Wi-Fi and device password. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * The application's WifiManager; tests set its scan results and connection info through its
     * shadow.
     */
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Both tables are emptied so that counts start at zero; the GroupType check below expects
        // exactly one device of type 2 after a single add.
        BaseApplication.getDbManager().delete(DeviceBase.class);
        BaseApplication.getDbManager().delete(GroupType.class);
    }

    @Test
    public void typedUidIsCheckedAndSaved() throws Exception {
        Activity_SaveDevice a = Robolectric.buildActivity(Activity_SaveDevice.class,
                new Intent().putExtra("direct_connected_device", false)).setup().get();
        // With the UID field empty, the save button only shows a toast.
        a.findViewById(R.id.imagebtn_right).performClick();
        assertEquals(a.getString(R.string.please_input_uid), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edtUID)).setText("LIGHT0000");
        a.findViewById(R.id.imagebtn_right).performClick();
        assertEquals(a.getString(R.string.tips_dev_uid_character), ShadowToast.getTextOfLatestToast());

        // the corrected UID is the one checked
        ((EditText) a.findViewById(R.id.edtUID)).setText("LIGHT000000000000001");
        ((EditText) a.findViewById(R.id.edtDevicePassword)).setText("000000");
        // The wrong password 000000 must end in the password-error dialog, with no row saved for
        // the UID.
        a.findViewById(R.id.imagebtn_right).performClick();
        settle(3000);
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains(a.getString(R.string.adddev_tips_failed_pwd_error)));
        assertEquals(null, device("LIGHT000000000000001"));

        ((EditText) a.findViewById(R.id.edtDevicePassword)).setText("888888");
        // With 888888 the light is saved as type 2 with the TUTK_Light class code, its group's
        // device count becomes 1, and the screen finishes with RESULT_OK.
        a.findViewById(R.id.imagebtn_right).performClick();
        settle(3000);
        DeviceBase saved = device("LIGHT000000000000001");
        assertEquals(2, saved.getDeviceType());
        assertEquals(ClassCode.TUTK_Light.getValue(), saved.getDevClassCode());
        assertEquals(1, BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", 2).findFirst().getDevNumber());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // cameras: the Trinity one reports model 1; the plain one never answers the class-code request
        PushServer push = PushServer.start();
        try {
            for (String uid : new String[]{"CAMERA41000000000001", "CAMERA40000000000001"}) {
                Activity_SaveDevice c = Robolectric.buildActivity(Activity_SaveDevice.class,
                        new Intent().putExtra("direct_connected_device", false)).setup().get();
                ((EditText) c.findViewById(R.id.edtUID)).setText(uid);
                ((EditText) c.findViewById(R.id.edtDevicePassword)).setText("admin");
                c.findViewById(R.id.imagebtn_right).performClick();
                // Polls every 100 ms for at most 150 rounds, about 15 s, and stops as soon as the
                // row exists. A camera that is never saved shows up as a NullPointerException in
                // the checks below.
                for (int i = 0; i < 150 && device(uid) == null; i++) settle(100);
            }
        } finally {
            // Stopped in finally so that a failed wait does not leave the push server running for
            // later tests.
            push.stop();
        }
        assertEquals(41, device("CAMERA41000000000001").getDeviceType());
        assertEquals(ClassCode.IP_Camera_Trinity.getValue(), device("CAMERA41000000000001").getDevClassCode());
        // The camera that does not answer is still saved, as type 4 with the plain IP_Camera class
        // code.
        assertEquals(4, device("CAMERA40000000000001").getDeviceType());
        assertEquals(ClassCode.IP_Camera.getValue(), device("CAMERA40000000000001").getDevClassCode());
    }

    @Test
    public void wizardJoinsTheLampApAndAddsTheLamp() throws Exception {
        // Seven rows are saved first. FRAGRANCE00000000001 is not among them, so the lamp row
        // checked below can only come from the wizard.
        for (String uid : new String[]{"CAMERA40000000000001", "CAMERA41000000000001", "CAMERA44000000000001",
                "CAMERA45000000000001", "GATEWAY0000000000001", "LIGHT000000000000001", "FAN00000000000000001"}) {
            BaseApplication.getDbManager().save(new DeviceBase("", "", uid, "888888", 0, 0, 0));
        }
        // The phone starts on HomeNet and sees both HomeNet and the lamp's access point in its
        // scan.
        connectPhoneTo("HomeNet");
        shadowOf(wifi).setScanResults(scan("HomeNet", "Fragrance_A1B2"));
        Activity_Auto_Connect_Device a = Robolectric.buildActivity(Activity_Auto_Connect_Device.class).setup().get();
        // The wizard gets one second to start. The phone is then moved onto the lamp's access
        // point, and the wizard gets six seconds to add the lamp.
        settle(1000);
        connectPhoneTo("Fragrance_A1B2");
        settle(6000);

        DeviceBase lamp = device("FRAGRANCE00000000001");
        assertNotNull(lamp);
        assertEquals(43, lamp.getDeviceType());
        // The lamp is stored with the access point's name as its SSID.
        assertEquals("Fragrance_A1B2", lamp.getDevSSID());
        // Confirming the dialog must open the password screen with the default password 888888 and
        // device type 43.
        click(ShadowDialog.getLatestDialog(), a.getString(R.string.btn_Ok));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Lighting_Change_Password.class.getName(), next.getComponent().getClassName());
        assertEquals("888888", next.getStringExtra("dev_password"));
        assertEquals(43, next.getIntExtra("deviceType", 0));
    }

    @Test
    public void qrCodePictureGoesToSaveDeviceAndBackToTheCameraList() throws Exception {
        // All three camera lists are emptied so the only row is the add row; after one camera is
        // added, the adapter count is 2.
        AllDeviceList.mDeviceList.clear();
        BaseApplication.getInstance().getmCameraList().clear();
        BaseApplication.getInstance().getDeviceList().clear();
        MultiViewActivity list = Robolectric.buildActivity(MultiViewActivity.class, new Intent().putExtra("DeviceType", 4)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lstCameraList);
        // The ListView builds its child rows only during layout, so it is measured and laid out at
        // 1000x2000 before getChildAt(0) can return the add row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        TextView addRow = (TextView) rows.getChildAt(0);
        assertEquals(list.getString(R.string.camera_list_add), addRow.getText().toString());
        assertTrue(addRow.getHeight() > 0);
        rows.performItemClick(addRow, 0, 0);
        // The request intent is kept so the QR screen's result can be fed back to the list under
        // the same request.
        Intent qr = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity_QR_Code a = Robolectric.buildActivity(Activity_QR_Code.class, qr).setup().get();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A blank 160x160 picture contains no code, so the screen only shows qr_not_found.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
        assertEquals(a.getString(R.string.qr_not_found), ShadowToast.getTextOfLatestToast());

        // A picture of a real code opens Activity_SaveDevice, with the decoded text unchanged in
        // SCAN_RESULT.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", qrPicture("CAMERA40000000000001/HomeNet/pw1234")));
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_SaveDevice.class.getName(), save.getComponent().getClassName());
        assertEquals("CAMERA40000000000001/HomeNet/pw1234", save.getStringExtra("SCAN_RESULT"));

        // Saved before the result arrives. The returned intent carries only SCAN_RESULT, so the
        // view password admin checked below can come only from this row.
        BaseApplication.getDbManager().save(new DeviceBase("Cam", "IPCamera", "CAMERA40000000000001", "admin", 1023, 4, 0));
        shadowOf(a).receiveResult(save, Activity.RESULT_OK, save);
        assertEquals(Activity_QR_Code.RESULT_DEVICE_ADDED, shadowOf(a).getResultCode());
        assertEquals("CAMERA40000000000001", shadowOf(a).getResultIntent().getStringExtra("dev_uid"));
        assertEquals("admin", shadowOf(a).getResultIntent().getStringExtra("view_pwd"));

        // Handing the QR screen's result code and intent to the list adds the camera to the shared
        // device list.
        shadowOf(list).receiveResult(qr, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("CAMERA40000000000001", BaseApplication.getInstance().getDeviceList().get(0).UID);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void deviceWifiListShowsTheDevicesNetworksAndSendsTheChosenOne() throws Exception {
        BaseApplication.getDbManager().save(new DeviceBase("", "Home Gateway", "GATEWAY0000000000001", "888888", ClassCode.TUTKGateway.getValue(), 1, 0));
        Activity_Device_WifiList a = Robolectric.buildActivity(Activity_Device_WifiList.class,
                new Intent().putExtra("dev_uid", "GATEWAY0000000000001").putExtra("bing", true)).setup().get();
        settle(3000);
        ListView list = (ListView) a.findViewById(R.id.lstEventList);
        // After three seconds the gateway's list has three networks, with HomeNet marked as the
        // one in use.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("HomeNet", checkedSsid(list));

        // Index 2 is the last of the three rows; its password dialog is confirmed with an empty
        // password.
        shadowOf(list).performItemClick(2);
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) find(pwd.getWindow().getDecorView(), EditText.class)).setText("");
        click(pwd, a.getString(R.string.btn_Ok));
        // The phone's scan is set to Cafe Guest only; within the four-second settle, the marked
        // row must move to Cafe Guest.
        shadowOf(wifi).setScanResults(scan("Cafe Guest"));
        settle(4000);
        assertEquals("Cafe Guest", checkedSsid(list));
    }

    @Test
    public void changePasswordNeedsMatchingPasswordsAndTheDevicesConsent() throws Exception {
        BaseApplication.getDbManager().save(new DeviceBase("", "Home Gateway", "GATEWAY0000000000001", "888888", ClassCode.TUTKGateway.getValue(), 1, 0));
        Intent start = new Intent().putExtra("dev_uid", "GATEWAY0000000000001").putExtra("dev_password", "888888")
                .putExtra("bing", true).putExtra("deviceType", 1);
        Activity_Lighting_Change_Password a = Robolectric.buildActivity(Activity_Lighting_Change_Password.class, start).setup().get();
        settle(1500);
        ((EditText) a.findViewById(R.id.editText_new_password)).setText("abc123");
        ((EditText) a.findViewById(R.id.editText_confirm_password)).setText("abc124");
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(a.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.editText_confirm_password)).setText("abc123");
        a.findViewById(R.id.btn_right).performClick();
        // Matching passwords update the stored password and open Activity_Model_Select.
        settle(2000);
        assertEquals("abc123", device("GATEWAY0000000000001").getDevPassword());
        assertEquals(Activity_Model_Select.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the device now refuses the old password; change it back for the other tests
        Activity_Lighting_Change_Password b = Robolectric.buildActivity(Activity_Lighting_Change_Password.class, start).setup().get();
        settle(1500);
        // The second screen is built from the same intent, which still holds 888888; pressed with
        // the fields empty, it only shows the all-fields toast.
        b.findViewById(R.id.btn_right).performClick();
        assertEquals(b.getString(R.string.tips_all_field_can_not_empty), ShadowToast.getTextOfLatestToast());
        // A gateway object is created directly with the new password abc123 and given 1.5 s, then
        // told to switch back to 888888, the password the gateway rows in these tests are saved
        // with.
        com.tutk.smarthome.dev.TUTK_Gateway g = (com.tutk.smarthome.dev.TUTK_Gateway) calvotra.control.SmartDevFactory.onStart_NewSmartDev(
                "GATEWAY0000000000001", com.tutk.smarthome.dev.ClassCode.TUTKGateway, "abc123", "", "", 0, null);
        settle(1500);
        g.cmd8ChangePassword("abc123", "888888");
        settle(1000);
        g.disconnect();
    }

    @Test
    public void manualCameraSetupSendsTheChosenWifiToTheCamera() throws Exception {
        BaseApplication.getDbManager().save(new DeviceBase("Cam", "IPCamera", "CAMERA40000000000001", "admin", ClassCode.IP_Camera.getValue(), 4, 0));
        Intent pick = new Intent().putExtra("dev_uid", "CAMERA40000000000001").putExtra("deviceType", 4);
        Activity_Model_Select m = Robolectric.buildActivity(Activity_Model_Select.class, pick).setup().get();
        // Choosing the manual path starts the screen whose intent is then used to build
        // CameraWiFiActivity.
        m.findViewById(R.id.btn_no_auto).performClick();
        Intent start = shadowOf(m).getNextStartedActivity();
        CameraWiFiActivity a = Robolectric.buildActivity(CameraWiFiActivity.class, start).setup().get();
        settle(3000);
        ListView list = (ListView) a.findViewById(R.id.lvTimeZone);
        // After three seconds the camera's network list has four entries, the third being
        // Neighbour.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Neighbour", list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(2);
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) find(pwd.getWindow().getDecorView(), EditText.class)).setText("pw1234");
        // The scan is set before confirming, and the phone joins Neighbour only two seconds after
        // the password is sent.
        shadowOf(wifi).setScanResults(scan("Neighbour"));
        click(pwd, a.getString(R.string.btn_Ok));
        settle(2000);
        connectPhoneTo("Neighbour");
        settle(3000);
        // The camera's row must then be marked as on the network, and the screen must close with
        // RESULT_OK.
        assertTrue(device("CAMERA40000000000001").ismIsNetwork());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // the camera now reports the chosen network as the one in use
        CameraWiFiActivity b = Robolectric.buildActivity(CameraWiFiActivity.class, start).setup().get();
        settle(3000);
        assertEquals("Neighbour", new String(b.m_wifiList.get(2).ssid).trim());
        // In a fresh screen, status 1 marks the chosen entry and the first entry has status 0.
        assertEquals(1, b.m_wifiList.get(2).status);
        assertEquals(0, b.m_wifiList.get(0).status);

        // the camera stops answering: the first request and a refresh each end their Loading dialog
        SimDevices.power("CAMERA40000000000001", false);
        try {
            CameraWiFiActivity c = Robolectric.buildActivity(CameraWiFiActivity.class, start).setup().get();
            settle(6000);
            // Six seconds without answers must close the first Loading dialog. The refresh button
            // opens one again, which must close after another six seconds.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            c.findViewById(R.id.imagebtn_right).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            settle(6000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            SimDevices.power("CAMERA40000000000001", true);
        }
    }

    // ------------------------------------------------------------------ host helpers

    private static void settle(long ms) throws InterruptedException {
        // Runs in 100 ms steps: each step idles the main looper for 100 ms of clock time, running
        // due tasks, then sleeps 100 ms so other threads progress. settle(3000) is 30 steps. A
        // value that is not a multiple of 100 rounds up, so settle(150) runs 2 steps, and
        // settle(0) runs none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static DeviceBase device(String uid) throws Exception {
        // Returns the first row whose devUID matches, or null when there is none, which the null
        // checks in the tests rely on.
        return BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", uid).findFirst();
    }

    private static List<ScanResult> scan(String... ssids) {
        List<ScanResult> list = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            // Each network is reported as WPA2-PSK.
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            list.add(r);
        }
        return list;
    }

    /** The phone joins ssid: connection info plus the connectivity broadcast. */
    private void connectPhoneTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, as WifiInfo.getSSID reports names that decode as
        // UTF-8.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast lets receivers of CONNECTIVITY_ACTION see a connected Wi-Fi network;
        // setting the connection info alone sends them nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
    }

    private static Bitmap qrPicture(String text) throws Exception {
        // Encodes the text as a 160x160 module matrix and copies it pixel by pixel in row-major
        // order: pixel (x=3, y=2) lands at index 2*160+3 = 323, black for set modules and white
        // otherwise.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        int[] px = new int[160 * 160];
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 160; x++)
                px[y * 160 + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, 160, 0, 0, 160, 160);
        return b;
    }

    private static String checkedSsid(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse. The first row whose img_whichOne is
            // visible gives the SSID, and the result is null when no row is marked.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.img_whichOne).getVisibility() == View.VISIBLE)
                return ((TextView) row.findViewById(R.id.event)).getText().toString();
        }
        return null;
    }

    private static String shownText(Dialog d) {
        StringBuilder sb = new StringBuilder();
        // Collects the texts of all TextViews in the dialog, in depth-first order, one per line;
        // buttons are TextViews, so their labels are included.
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static void click(Dialog d, String text) {
        // Fails the test when no button with exactly this label exists; otherwise the first match
        // in depth-first order is clicked.
        View b = findText(d.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, b);
        b.performClick();
    }

    private static View findText(View v, String text) {
        // Only Buttons match, compared by exact, case-sensitive text.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static View find(View v, Class<?> type) {
        // Depth-first search that returns the root itself when it already has the type, else the
        // first matching descendant, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}

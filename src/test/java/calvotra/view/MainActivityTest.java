/*
 * Builds MainActivity over a fixed set of saved groups and devices, with a stub push server
 * running, and checks what the main screen shows and starts. setUp empties the shared static
 * device list and the group and device tables, then saves two groups, one camera and one light.
 * start builds the activity and drains the main looper, so work posted during creation is done
 * before any assertion. The tests cover the group list, taps on groups, push payloads in the
 * launch intent, the add-device result path with its refresh service, and the info screen.
 */
package calvotra.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.view.add.Activity_Auto_Connect_Device;
import calvotra.view.camera.MultiViewActivity;
import calvotra.view.camera.setting.SecurityPasswordActivity;
import calvotra.view.light.Activity_Lighting_List;
import calvotra.widget.serve.RefreshDataServer;
import stubs.pushserver.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started before and stopped after every test.
     */
    private PushServer pushServer;

    @Before
    public void setUp() throws Exception {
        pushServer = PushServer.start();
        // AllDeviceList.mDeviceList is static, so devices from earlier tests would still be
        // counted without this.
        AllDeviceList.mDeviceList.clear();
        // xUtils keeps one open database per name for the whole JVM, so rows outlive a test.
        BaseApplication.getDbManager().delete(GroupType.class);
        BaseApplication.getDbManager().delete(DeviceBase.class);
        // Each group's number matches the number after the class code on its devices: 4 for the
        // camera and 2 for the light. The tap test reads 4 back as DeviceType.
        save(new GroupType("Cameras", 4));
        save(new GroupType("Lights", 2));
        save(new DeviceBase("Front door", "", "CAMERA40000000000001", "admin", ClassCode.IP_Camera.getValue(), 4, 0));
        save(new DeviceBase("Hall", "", "LIGHT000000000000001", "888888", ClassCode.TUTK_Light.getValue(), 2, 0));
    }

    @After
    public void tearDown() {
        pushServer.stop();
    }

    private static void save(Object row) throws Exception {
        BaseApplication.getDbManager().save(row);
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Without idling, tasks the activity posted to the main looper would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsSavedGroupsAndStartsEveryDevice() {
        MainActivity activity = start(new Intent());
        ListView list = (ListView) activity.findViewById(R.id.main_group_list);
        // One row per saved group, in saved order, as the text checks below show.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cameras", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Lights", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        BaseApplication app = BaseApplication.getInstance();
        // Only the camera becomes a camera entry; the light is looked up in AllDeviceList instead.
        assertEquals(1, app.getmCameraList().size());
        assertEquals("CAMERA40000000000001", app.getDeviceList().get(0).UID);
        // The camera list and the device list must hold the same camera object, not two separate
        // ones.
        assertEquals(app.getmCameraList().get(0).getCamera(), app.getDeviceList().get(0).getmMyCamera());
        assertTrue(AllDeviceList.haveSmartDevBase("LIGHT000000000000001"));
        assertTrue(app.isOnline());
    }

    @Test
    public void groupTapOpensItsScreen() {
        MainActivity activity = start(new Intent());
        ListView list = (ListView) activity.findViewById(R.id.main_group_list);
        // Row 0 is the Cameras group, so its tap opens the camera view for type 4; row 1 opens the
        // lighting list.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("DeviceType", 0));
        list.getChildAt(1).performClick();
        assertEquals(Activity_Lighting_List.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushContentOpensTheDeviceAndAnythingElseIsIgnored() {
        // A JSON payload with a uid opens that device's screen and passes the uid on as PushUid.
        MainActivity activity = start(new Intent().putExtra("content", "{\"uid\":\"LIGHT000000000000001\",\"alert\":\"on\"}"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Lighting_List.class.getName(), next.getComponent().getClassName());
        assertEquals("LIGHT000000000000001", next.getStringExtra("PushUid"));

        // Text that is not a device payload must start nothing, so there is no next activity.
        activity = start(new Intent().putExtra("content", "12-05-09: onSetTags errorCode=0"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addedDeviceIsStartedAndShown() throws Exception {
        MainActivity activity = start(new Intent());
        activity.findViewById(R.id.main_add_device).performClick();
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Auto_Connect_Device.class.getName(), wizard.getComponent().getClassName());

        // The rows a wizard run would leave behind are written directly: a PIR camera with a new
        // group 44, a fan and a fragrance lamp.
        save(new DeviceBase("", "", "CAMERA44000000000001", "admin", ClassCode.IP_Camera_PIR_OUT.getValue(), 44, 0));
        save(new GroupType("Outdoor", 44));
        save(new DeviceBase("", "", "FAN00000000000000001", "888888", ClassCode.FAN.getValue(), 40, 0));
        save(new DeviceBase("", "", "FRAGRANCE00000000001", "888888", ClassCode.Fragrance_Lamp.getValue(), 43, 0));
        // Emptied so the counts at the end come only from the refresh below. The loop after it
        // drains services already started, so the next started service is the one this result
        // triggers.
        AllDeviceList.mAccessoryList.clear();
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) ;
        // router mode: the result names the wizard's next page
        Intent next = new Intent(activity, SecurityPasswordActivity.class).putExtra("dev_uid", "CAMERA44000000000001");
        // Delivered by hand because the wizard activity itself is never built.
        shadowOf(activity).receiveResult(wizard, Activity.RESULT_OK, next);
        shadowOf(Looper.getMainLooper()).idle();

        // The outdoor PIR camera is sorted into the PIR list.
        assertEquals("CAMERA44000000000001", BaseApplication.getInstance().getDevicePirList().get(0).UID);
        // The new Outdoor group adds a third row to the two saved in setUp.
        assertEquals(3, ((ListView) activity.findViewById(R.id.main_group_list)).getAdapter().getCount());
        assertEquals(SecurityPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the new devices' rows are asked for at once, and every device is published
        Intent refresh = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RefreshDataServer.class.getName(), refresh.getComponent().getClassName());
        // Robolectric does not run a service on startService, so the captured refresh intent is
        // run here with flags 0 and start id 1.
        Robolectric.buildService(RefreshDataServer.class, refresh).create().startCommand(0, 1);
        // Waits up to 100 rounds of 100 ms, about 10 s, for the three accessories, idling the main
        // looper so callbacks from the service's work get delivered.
        for (int i = 0; i < 100 && AllDeviceList.mAccessoryList.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // One of each: the Hall light from setUp, the new fan and the new fragrance lamp.
        assertEquals(1, AllDeviceList.getAcclist(AccessoryType.LIGHT).size());
        assertEquals(1, AllDeviceList.getAcclist(AccessoryType.FAN).size());
        assertEquals(1, AllDeviceList.getAcclist(AccessoryType.Fragrance_Lamp).size());
    }

    @Test
    public void infoShowsTheSdkVersions() {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.main_info).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        InfoActy activity = Robolectric.buildActivity(InfoActy.class, info).setup().get();
        int[] ver = new int[1];
        // The native call fills ver[0]; the screen must show that number as formatted by verN2Str.
        IOTCAPIs.IOTC_Get_Version(ver);
        String text = ((TextView) activity.findViewById(R.id.text_iotcapi)).getText().toString();
        assertTrue(text, text.contains(InfoActy.verN2Str(ver[0])));
        assertTrue(((TextView) activity.findViewById(R.id.text_version)).getText().toString().contains("1.1.2.9"));
    }
}

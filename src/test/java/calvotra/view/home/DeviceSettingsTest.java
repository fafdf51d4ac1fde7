/*
 * Tests the settings screen reached from a fan: renaming, the links to the password and Wi-Fi
 * screens, deleting, and reconnecting an offline fan from the list. Every test starts from reset
 * and one started fan from the HomeDevices helpers, and resets again afterwards so no device
 * carries over. openSettings walks the path a user takes, from a fan list row to the fan screen to
 * its settings, and waits until the name field is filled. The checks cover the result Intent, the
 * DeviceBase row, the fan accessory list and the gateway object.
 */
package calvotra.view.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.view.Activity_Device_WifiList;
import calvotra.view.Activity_Gateway_Sensor_Setting;
import calvotra.view.fan.Activity_Fan_Adjusting;
import calvotra.view.fan.Activity_Fan_List;
import calvotra.view.light.Activity_Lighting_Change_Password;

import static calvotra.view.home.HomeDevices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Before
    public void setUp() throws Exception {
        reset();
        start(FAN, ClassCode.FAN, 40, AccessoryType.FAN);
    }

    @After
    public void tearDown() {
        reset();
    }

    private static Activity_Gateway_Sensor_Setting openSettings() throws Exception {
        Activity_Fan_List fans = FanScreensTest.openList();
        ((ListView) fans.findViewById(R.id.lstLightingList)).getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
        // Each screen is reached by clicking on the previous one; next is given the screen that
        // was clicked and the class expected to open.
        Activity_Fan_Adjusting fan = next(fans, Activity_Fan_Adjusting.class);
        fan.findViewById(R.id.btn_stg).performClick();
        final Activity_Gateway_Sensor_Setting screen = next(fan, Activity_Gateway_Sensor_Setting.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty name field marks that the fan's details have reached the settings
                // screen.
                return ((EditText) screen.findViewById(R.id.editTextName)).length() > 0;
            }
        });
        return screen;
    }

    /** Name saved, password and Wi-Fi rows open their screens, delete removes the device. */
    @Test
    public void settingsRenameOpenPasswordAndWifiAndDelete() throws Exception {
        Activity_Gateway_Sensor_Setting screen = openSettings();
        assertEquals(FAN, ((TextView) screen.findViewById(R.id.deviceUID)).getText().toString());
        screen.findViewById(R.id.changePasswordSection).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Lighting_Change_Password.class.getName(), next.getComponent().getClassName());
        assertEquals(FAN, next.getStringExtra("dev_uid"));
        screen.findViewById(R.id.wifiNetworkSection).performClick();
        assertEquals(Activity_Device_WifiList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.editTextName)).setText("Bedroom fan");
        // The query goes out while the name field holds unsaved text; after the settle, the field
        // must still show the typed name rather than be overwritten by the reply.
        held(screen).sendCMD27QueryFunction();          // a device reply while the user edits
        settle(1500);
        assertEquals("Bedroom fan", ((EditText) screen.findViewById(R.id.editTextName)).getText().toString());
        screen.findViewById(R.id.btn_right).performClick();
        assertEquals("Bedroom fan", shadowOf(screen).getResultIntent().getStringExtra("updateDeviceName"));
        // The new name must reach three places: the result Intent, the DeviceBase row for FAN, and
        // the gateway's mstrName.
        assertEquals("Bedroom fan", BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", FAN).findFirst().getNickName());
        assertEquals("Bedroom fan", gateway(FAN).mstrName);

        // A fresh settings screen is opened for the deletion.
        screen = openSettings();
        screen.findViewById(R.id.btnDeleteDevice).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the latest dialog confirms. After a short settle, the result must
        // carry delete, the database row and the FAN accessory list must be empty, and the gateway
        // lookup must return null.
        settle(200);
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("delete"));
        assertNull(BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", FAN).findFirst());
        assertTrue(AllDeviceList.getAcclist(AccessoryType.FAN).isEmpty());
        assertNull(gateway(FAN));
    }

    /** An offline row shows the refresh icon; tapping it reconnects the device. */
    @Test
    public void refreshIconReconnectsAnOfflineDevice() throws Exception {
        final Activity_Fan_List fans = FanScreensTest.openList();
        final ListView rows = (ListView) fans.findViewById(R.id.lstLightingList);
        // The fan is disconnected from the test side, so the row has to notice by itself; the wait
        // ends when the refresh icon shows.
        gateway(FAN).disconnect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildAt(0).findViewById(R.id.img_refresh).getVisibility() == View.VISIBLE;
            }
        });
        rows.getChildAt(0).findViewById(R.id.img_refresh).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold at once: a connected status, the row's text saying so, and
                // the refresh icon hidden again.
                return gateway(FAN).mConnStatus == DevConnStatus.DevConnected
                        && fans.getString(R.string.connConnected).equals(((TextView) rows.getChildAt(0).findViewById(R.id.status)).getText().toString())
                        && rows.getChildAt(0).findViewById(R.id.img_refresh).getVisibility() != View.VISIBLE;
            }
        });
    }
}

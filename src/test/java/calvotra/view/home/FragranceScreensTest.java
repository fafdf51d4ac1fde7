/*
 * Drives the fragrance-lamp list and control screens under Robolectric against two simulated
 * lamps, using the HomeDevices helpers. setUp points the device property at the two-of-each file,
 * clears the shared device lists and starts both lamps, so every test finds two rows; tearDown
 * clears them again so no test sees another's devices. Each step clicks or checks a view, then
 * pumps the main looper until the lamp's reply changes the accessory the screen holds, so no
 * assertion races a reply.
 */
package calvotra.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import gartevan.com.insraHome.R;

import calvotra.view.fragranceLamp.Activity_FragranceLamp_Control;
import calvotra.view.fragranceLamp.Activity_FragranceLamp_List;
import calvotra.widget.wheel2.WheelView;

import static calvotra.view.home.HomeDevices.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragranceScreensTest {

    @Before
    public void setUp() throws Exception {
        // The property is set before any device starts, so whatever reads it already sees the
        // two-of-each file when the lamps connect.
        System.setProperty("stubs.devices", TWO_OF_EACH);
        reset();
        // Order matters: start creates the refresh service only while the device list holds one
        // entry, so LAMP creates it and LAMP2 reuses it.
        start(LAMP, ClassCode.Fragrance_Lamp, 43, AccessoryType.Fragrance_Lamp);
        start(LAMP2, ClassCode.Fragrance_Lamp, 43, AccessoryType.Fragrance_Lamp);
    }

    @After
    public void tearDown() {
        reset();
    }

    /**
     * Returns only once both rows exist and the second row's fan switch has a click listener,
     * which shows the adapter has bound rows ready for taps. Package-visible so other tests can
     * reach the list the same way.
     */
    static Activity_FragranceLamp_List openList() throws Exception {
        Bundle bnd = new Bundle();
        bnd.putShort("dev_classcode", (short) ClassCode.Fragrance_Lamp.getValue());
        Activity_FragranceLamp_List list = open(Activity_FragranceLamp_List.class, new Intent().putExtras(bnd));
        final ListView rows = (ListView) list.findViewById(R.id.lstLightingList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() == 2 && rows.getChildAt(1).findViewById(R.id.text_power_fan).hasOnClickListeners();
            }
        });
        return list;
    }

    /**
     * Reads the accessory from the adapter rather than the row view, so it reflects the latest
     * data the list was given; index 0 and 1 are the two lamps.
     */
    static Accessory row(Activity_FragranceLamp_List list, int i) {
        return (Accessory) ((ListView) list.findViewById(R.id.lstLightingList)).getAdapter().getItem(i);
    }

    /** Fragrance and light of the second lamp switch from its row and read back; the first lamp and the rows' places stay. */
    @Test
    public void fragranceListSwitchesFragranceAndLight() throws Exception {
        final Activity_FragranceLamp_List list = openList();
        String first = row(list, 0).getUID(), second = row(list, 1).getUID();
        // The first lamp's states are kept to prove later that switching the second row touched
        // only its own device.
        int otherFragrance = row(list, 0).getFragranceOpenStatus(), otherLight = row(list, 0).getLightOpenStatus();
        final int fragrance = row(list, 1).getFragranceOpenStatus();
        ((ListView) list.findViewById(R.id.lstLightingList)).getChildAt(1).findViewById(R.id.text_power_fan).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits for the flip: a status of 1 must become 0, any other value must become 1.
                return row(list, 1).getFragranceOpenStatus() == (fragrance == 1 ? 0 : 1);
            }
        });
        final int light = row(list, 1).getLightOpenStatus();
        ((ListView) list.findViewById(R.id.lstLightingList)).getChildAt(1).findViewById(R.id.text_power_light).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(list, 1).getLightOpenStatus() == (light == 1 ? 0 : 1);
            }
        });
        settle(4000);                                   // a poll of both lamps
        // Comparing UIDs by position proves the rows kept their order through the poll that
        // refreshed both lamps.
        assertEquals(first, row(list, 0).getUID());
        assertEquals(second, row(list, 1).getUID());
        assertEquals(otherFragrance, row(list, 0).getFragranceOpenStatus());
        assertEquals(otherLight, row(list, 0).getLightOpenStatus());
    }

    /** Fragrance level, light mode and countdown reach the lamp and read back. */
    @Test
    public void fragranceControlSendsEveryControl() throws Exception {
        Activity_FragranceLamp_List list = openList();
        ((ListView) list.findViewById(R.id.lstLightingList)).getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
        // next stops the list as the system would and opens the control screen from the intent the
        // row click started.
        final Activity_FragranceLamp_Control screen = next(list, Activity_FragranceLamp_Control.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // held reads the screen's private accessory by reflection; it is null until the
                // first device reply arrives, and a rank of at least 0 shows that reply was taken
                // in.
                return held(screen) != null && held(screen).getFragranceRank() >= 0;
            }
        });
        ((RadioButton) screen.findViewById(R.id.btn_fragrance_3)).setChecked(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The third fragrance button reads back as rank 2, and choosing a level also
                // switches fragrance on.
                return held(screen).getFragranceOpenStatus() == 1 && held(screen).getFragranceRank() == 2;
            }
        });
        ((RadioButton) screen.findViewById(R.id.btn_green)).setChecked(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getLightOpenStatus() == 3;
            }
        });
        ((RadioButton) screen.findViewById(R.id.btn_fragrance_switch)).setChecked(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Checking the fragrance switch button turns fragrance off, so the status must
                // fall to 0.
                return held(screen).getFragranceOpenStatus() == 0;
            }
        });
        ((RadioButton) screen.findViewById(R.id.btn_auto)).setChecked(true);
        ((WheelView) screen.findViewById(R.id.wheelView_min)).setCurrentItem(30);
        // Auto mode and 30 on the minute wheel are only chosen above; the countdown is sent when
        // the cancel button is clicked.
        screen.findViewById(R.id.btn_cancel).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Accepts 29 or more rather than exactly 30, so a reply read after a minute of the
                // countdown has passed still matches.
                return held(screen).getFragranceCountDownStatus() == 1 && held(screen).getFragranceCoutDownTimeMinute() >= 29;
            }
        });
    }
}

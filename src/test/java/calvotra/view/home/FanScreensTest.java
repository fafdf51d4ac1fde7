/*
 * Tests the fan list and the fan control screen against two fans started in setUp under the
 * TWO_OF_EACH device setting. Each test resets afterwards. openList opens the list for the fan
 * class code and waits until every row is laid out and wired for clicks; DeviceSettingsTest also
 * uses it. row reads the Accessory behind a list position. The tests toggle controls and read the
 * values back, either from the list's items or from the device returned by held for the control
 * screen.
 */
package calvotra.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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

import calvotra.view.fan.Activity_Fan_Adjusting;
import calvotra.view.fan.Activity_Fan_List;
import calvotra.widget.wheel2.WheelView;

import static calvotra.view.home.HomeDevices.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FanScreensTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("stubs.devices", TWO_OF_EACH);
        reset();
        start(FAN, ClassCode.FAN, 40, AccessoryType.FAN);
        start(FAN2, ClassCode.FAN, 40, AccessoryType.FAN);
    }

    @After
    public void tearDown() {
        reset();
    }

    static Activity_Fan_List openList() throws Exception {
        Bundle bnd = new Bundle();
        // The list is chosen by class code, passed as a short in a Bundle.
        bnd.putShort("dev_classcode", (short) ClassCode.FAN.getValue());
        final Activity_Fan_List list = open(Activity_Fan_List.class, new Intent().putExtras(bnd));
        final ListView rows = (ListView) list.findViewById(R.id.lstLightingList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int n = rows.getAdapter().getCount();   // every fan's row
                // A row count alone is not enough: every row must also be a laid-out child, and
                // the last row's fan power text must have a click listener, so the tests' clicks
                // land on wired views.
                return n > 0 && rows.getChildCount() == n && rows.getChildAt(n - 1).findViewById(R.id.text_power_fan).hasOnClickListeners();
            }
        });
        return list;
    }

    static Accessory row(Activity_Fan_List list, int i) {
        // Reads the adapter item, so values come from the data behind a row rather than from its
        // text.
        return (Accessory) ((ListView) list.findViewById(R.id.lstLightingList)).getAdapter().getItem(i);
    }

    /** The second fan and its light switch from its row and read back; the first fan and the rows' places stay. */
    @Test
    public void fanListSwitchesFanAndLight() throws Exception {
        final Activity_Fan_List list = openList();
        String first = row(list, 0).getUID(), second = row(list, 1).getUID();
        // The first fan's state is kept so the test can later show that acting on the second row
        // left it alone.
        int otherFan = row(list, 0).getFanOpenStatus(), otherLight = row(list, 0).getLightBrightness();
        View item = ((ListView) list.findViewById(R.id.lstLightingList)).getChildAt(1);
        final int fan = row(list, 1).getFanOpenStatus();
        item.findViewById(R.id.text_power_fan).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Only on and off are compared, not exact values: a fan at 0 before passes once it
                // reads anything nonzero, and a nonzero fan passes once it reads 0.
                return (row(list, 1).getFanOpenStatus() != 0) == (fan == 0);
            }
        });
        final int light = row(list, 1).getLightBrightness();
        ((ListView) list.findViewById(R.id.lstLightingList)).getChildAt(1).findViewById(R.id.text_power_light).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The same on/off comparison, applied to light brightness.
                return (row(list, 1).getLightBrightness() != 0) == (light == 0);
            }
        });
        settle(4000);                                   // a poll of both fans
        // After the poll, both UIDs must still sit at rows 0 and 1, and the first fan's fan and
        // light values must be unchanged.
        assertEquals(first, row(list, 0).getUID());
        assertEquals(second, row(list, 1).getUID());
        assertEquals(otherFan, row(list, 0).getFanOpenStatus());
        assertEquals(otherLight, row(list, 0).getLightBrightness());
    }

    /** Power, speed, light level, light switch and countdown reach the fan and read back. */
    @Test
    public void fanAdjustingSendsEveryControl() throws Exception {
        Activity_Fan_List list = openList();
        ((ListView) list.findViewById(R.id.lstLightingList)).getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
        final Activity_Fan_Adjusting screen = next(list, Activity_Fan_Adjusting.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The screen's device must exist and report an air volume of zero or more before
                // any control is used.
                return held(screen) != null && held(screen).getFanAirVolume() >= 0;
            }
        });
        final int fan = held(screen).getFanOpenStatus();
        screen.findViewById(R.id.img_fan_power).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 1 - fan turns 0 into 1 and 1 into 0, so the power status is assumed to be one of
                // those two.
                return held(screen).getFanOpenStatus() == 1 - fan;
            }
        });
        View speed = screen.findViewById(R.id.view_air_volume);
        tap(speed, speed.getWidth() * 0.9f, speed.getHeight() * 0.1f);          // upper right: middle speed
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The speed tap must also switch the fan on: both status 1 and air volume 1 are
                // required.
                return held(screen).getFanOpenStatus() == 1 && held(screen).getFanAirVolume() == 1;
            }
        });
        View level = screen.findViewById(R.id.view_brightess_volume);
        tap(level, level.getWidth() * 0.1f, level.getHeight() * 0.1f);          // a level 1..3 switches the light on
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getLightBrightness() > 0;
            }
        });
        // The light power button then switches the light off, read back as brightness 0.
        screen.findViewById(R.id.img_light_power).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getLightBrightness() == 0;
            }
        });

        ((WheelView) screen.findViewById(R.id.wheelView_hour)).setCurrentItem(1);
        // After item 1 is picked on the hour wheel, btn_cancel starts a countdown. Any remaining
        // time of hour * 60 + minute of at least 59 passes, so both 1 h 0 min (60) and 0 h 59 min
        // (59) count.
        screen.findViewById(R.id.btn_cancel).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getFanCountDownStatus() == 1
                        && held(screen).getFanCoutDownTimeHour() * 60 + held(screen).getFanCoutDownTimeMinute() >= 59;
            }
        });
        // A second click on the same button stops the countdown, read back as status 0.
        screen.findViewById(R.id.btn_cancel).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getFanCountDownStatus() == 0;
            }
        });

        // back on the list after a rename there: both fans are listed
        shadowOf(list).receiveResult(new Intent(list, Activity_Fan_Adjusting.class), Activity.RESULT_OK,
                new Intent().putExtra("updateDeviceName", "Porch fan"));
        // A rename result from the control screen is delivered to the list, and the list must
        // still show both fans afterwards.
        assertEquals(2, ((ListView) list.findViewById(R.id.lstLightingList)).getAdapter().getCount());
    }
}

/*
 * Exercises the light list and the light adjusting screen under Robolectric against one simulated
 * light started in setUp. Each test acts on a view, then polls the accessory the screen holds
 * until the device's reply shows the change, so every check proves a round trip to the device
 * rather than a local view update. tearDown resets the shared device lists and screen controllers
 * that HomeDevices keeps.
 */
package calvotra.view.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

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
import calvotra.view.light.Activity_Lighting_Adjusting;
import calvotra.view.light.Activity_Lighting_List;
import calvotra.widget.holocolorpicker.ColorPicker;

import static calvotra.view.home.HomeDevices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

    @Before
    public void setUp() throws Exception {
        reset();
        start(LIGHT, ClassCode.TUTK_Light, 2, AccessoryType.LIGHT);
    }

    @After
    public void tearDown() {
        reset();
    }

    /**
     * Always row 0: with a single light the adapter holds just one accessory.
     */
    private static Accessory row(ListView list) {
        return (Accessory) list.getAdapter().getItem(0);
    }

    /** The list shows the light; power and dim reach the device and read back; delete removes it. */
    @Test
    public void lightListSwitchesDimsAndDeletes() throws Exception {
        final Activity_Lighting_List activity = open(Activity_Lighting_List.class, new Intent().putExtra("PushUid", LIGHT));
        final ListView list = (ListView) activity.findViewById(R.id.lstLightingList);
        // Waits until the one row shows the connected text, so taps go to a device that can
        // answer.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1 && activity.getString(R.string.connConnected)
                        .equals(((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
            }
        });
        // The target is the opposite of the state read now, so the test works whichever way the
        // light starts.
        final int power = row(list).getLightingOpenStatus();
        list.getChildAt(0).findViewById(R.id.power_button_list).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(list).getLightingOpenStatus() == (power == 1 ? 0 : 1);
            }
        });

        SeekBar bar = (SeekBar) list.getChildAt(0).findViewById(R.id.seekbar);
        // Picks a level that differs from the current one: 60 when brightness is already 40, else
        // 40, so the change is always visible.
        final int level = row(list).getBrightness() == 40 ? 60 : 40;
        bar.setProgress(level);
        // Calls the bar's listener as a finger lift would, after setProgress has set the value it
        // will read.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The seek bar is looked up again since the row may be rebound when the reply
                // arrives; the data and the shown progress must both agree.
                return row(list).getBrightness() == level && ((SeekBar) list.getChildAt(0).findViewById(R.id.seekbar)).getProgress() == level;
            }
        });

        // btn_right switches the list into the mode where the row checkbox is used; settle lets
        // the rows redraw before it is ticked.
        activity.findViewById(R.id.btn_right).performClick();
        settle(100);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cbx)).setChecked(true);
        activity.findViewById(R.id.btn_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button, the list must finish with RESULT_OK and the light
        // must be gone from both the accessory list and the database.
        settle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AllDeviceList.getAcclist(AccessoryType.LIGHT).isEmpty());
        assertNull(BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", LIGHT).findFirst());
    }

    /** A row opens the adjusting screen; power, colour wheel, auto colour, brightness and temperature read back. */
    @Test
    public void lightAdjustingSendsEveryControl() throws Exception {
        // Opened without extras, unlike the first test.
        Activity_Lighting_List list = open(Activity_Lighting_List.class, new Intent());
        final ListView rows = (ListView) list.findViewById(R.id.lstLightingList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row body needs its click listener before the click below can open the
                // adjusting screen.
                return rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.itemInfoBody).hasOnClickListeners();
            }
        });
        rows.getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
        final Activity_Lighting_Adjusting screen = next(list, Activity_Lighting_Adjusting.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A saturation of 100 is what this wait takes as the screen having its first
                // device reply; held returns null before any reply, so the first rounds must
                // already see the field set.
                return held(screen).getSaturation() == 100;
            }
        });
        final int power = held(screen).getLightingOpenStatus();
        screen.findViewById(R.id.power_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 1 - power flips a 0/1 status: 0 becomes 1 and 1 becomes 0.
                return held(screen).getLightingOpenStatus() == 1 - power;
            }
        });
        // If the light was on it is now off; a second tap turns it on again, so the colour steps
        // run with the light on.
        if (power == 1) screen.findViewById(R.id.power_button).performClick();

        ColorPicker picker = (ColorPicker) screen.findViewById(R.id.picker);
        // The x offset is 0.42 of the smaller side right of centre, e.g. 0.42 × 400 = 168 px for a
        // 400 by 600 picker, with y at the centre.
        tap(picker, picker.getWidth() / 2f + Math.min(picker.getWidth(), picker.getHeight()) * 0.42f, picker.getHeight() / 2f); // ring at 0 degrees: red
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getColor() == android.graphics.Color.RED;
            }
        });
        final int auto = held(screen).getAutomaticColorLighting();
        // A tap at the very centre toggles automatic colour, read back as 1 - auto.
        tap(picker, picker.getWidth() / 2f, picker.getHeight() / 2f);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getAutomaticColorLighting() == 1 - auto;
            }
        });

        // Both bars share the set, lift and read-back steps; id picks which accessory value is
        // compared.
        for (final int id : new int[]{R.id.seekBarBrightness, R.id.seekBarTemperature}) {
            SeekBar bar = (SeekBar) screen.findViewById(id);
            // 70 when the bar already shows 30, else 30, so each set is a real change.
            final int value = bar.getProgress() == 30 ? 70 : 30;
            bar.setProgress(value);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return (id == R.id.seekBarBrightness ? held(screen).getBrightness() : held(screen).getColorTemperature()) == value;
                }
            });
        }
    }
}

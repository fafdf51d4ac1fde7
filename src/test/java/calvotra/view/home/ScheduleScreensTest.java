/*
 * Tests the schedule screens for a single simulated fan: adding, reading back, editing and
 * deleting weekly entries. An entry is added by opening the time screen from the intent the
 * schedule screen started, filling its pickers and handing its result back with receiveResult.
 * Read-back is checked by stopping the schedule screen and opening it again from the same intent,
 * so the rows come from the fan rather than the old screen; the static
 * ScheduleSettingActivity.mSchedule list is checked directly for edits and ids.
 */
package calvotra.view.home;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import calvotra.view.schedule.ScheduleSettingActivity;
import calvotra.view.schedule.ScheduleSettingTimeActivity;

import static calvotra.view.home.HomeDevices.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {

    @Before
    public void setUp() throws Exception {
        reset();
        start(FAN, ClassCode.FAN, 40, AccessoryType.FAN);
    }

    @After
    public void tearDown() {
        reset();
    }

    /**
     * Settles 300 ms first, then waits until both the screen's schedule data and the list show
     * exactly rows entries; with rows 0 this also proves a deleted entry stayed gone.
     */
    private static ScheduleSettingActivity openSchedule(Intent intent, final int rows) throws Exception {
        final ScheduleSettingActivity screen = open(ScheduleSettingActivity.class, intent);
        final ListView list = (ListView) screen.findViewById(R.id.activity_schedule_List);
        settle(300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held(screen).getFanScheduleData().size() == rows && list.getChildCount() == rows;
            }
        });
        return screen;
    }

    /** A weekly schedule is added, read back from the fan, and deleted again. */
    @Test
    public void fanScheduleIsAddedAndDeleted() throws Exception {
        // Reaches the schedule screen as a user does: fan list, fan adjusting screen, then its
        // schedule button.
        Activity_Fan_List fans = FanScreensTest.openList();
        ((ListView) fans.findViewById(R.id.lstLightingList)).getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
        Activity_Fan_Adjusting fan = next(fans, Activity_Fan_Adjusting.class);
        fan.findViewById(R.id.btn_schedule).performClick();
        Intent scheduleIntent = shadowOf(fan).getNextStartedActivity();
        // The fan screen is stopped before the schedule screen opens, as the system does when a
        // new screen covers it.
        stop(fan);
        ScheduleSettingActivity screen = openSchedule(scheduleIntent, 0);

        screen.findViewById(R.id.add_time).performClick();
        Intent timeIntent = shadowOf(screen).getNextStartedActivity();
        ScheduleSettingTimeActivity time = open(ScheduleSettingTimeActivity.class, timeIntent);
        ((TimePicker) time.findViewById(R.id.stat_time)).setHour(8);
        ((TimePicker) time.findViewById(R.id.stat_time)).setMinute(30);
        ((TimePicker) time.findViewById(R.id.end_time)).setHour(12);
        ((TimePicker) time.findViewById(R.id.end_time)).setMinute(30);
        // The pickers take 24-hour values; the end label shows 12:30 as 12:30PM.
        assertEquals("12:30PM", ((TextView) time.findViewById(R.id.end_time_text)).getText().toString());
        time.findViewById(R.id.monday).performClick();
        time.findViewById(R.id.btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
        // The result goes to the schedule screen together with the request intent it started the
        // time screen with; settle then gives the save time to reach the fan.
        shadowOf(screen).receiveResult(timeIntent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        settle(2000);

        stop(screen);
        // A new screen from the same intent, expecting one row, reads the entry back from the fan.
        screen = openSchedule(scheduleIntent, 1);
        // Fields are read by index: 3 and 4 the start hour and minute, 5 the end hour, 2 the days.
        int[] record = held(screen).getFanScheduleData().get(0);
        assertEquals(8, record[3]);
        assertEquals(30, record[4]);
        assertEquals(12, record[5]);
        assertEquals(2, record[2]);                 // Monday only
        ListView list = (ListView) screen.findViewById(R.id.activity_schedule_List);
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.txt_schedule_time)).getText().toString();
        assertEquals("8:30AM - 12:30PM", shown);

        // btn_right switches to edit mode, where each row's delete icon is used.
        screen.findViewById(R.id.btn_right).performClick();
        list.getChildAt(0).findViewById(R.id.imageView_schedule_del).performClick();
        settle(2000);
        stop(screen);
        // Opened once more expecting no rows, so the delete must have reached the fan.
        openSchedule(scheduleIntent, 0);
    }

    /** Sets hour:00 with a change the picker reports, also when the hour is the one it shows. */
    private static void setTime(TimePicker picker, int hour) {
        // For hour 6 on a picker already at 6:00, the minute still moves to 1 and back to 0, so
        // listeners hear a change.
        picker.setHour(hour);
        picker.setMinute(1);
        picker.setMinute(0);
    }

    /**
     * Adds a Monday entry from hour to hour + 1 and hands the result back; e.g. add(screen, 6)
     * saves 6:00 - 7:00.
     */
    private static void add(ScheduleSettingActivity screen, int hour) throws Exception {
        screen.findViewById(R.id.add_time).performClick();
        Intent timeIntent = shadowOf(screen).getNextStartedActivity();
        ScheduleSettingTimeActivity time = open(ScheduleSettingTimeActivity.class, timeIntent);
        setTime((TimePicker) time.findViewById(R.id.stat_time), hour);
        setTime((TimePicker) time.findViewById(R.id.end_time), hour + 1);
        time.findViewById(R.id.monday).performClick();
        time.findViewById(R.id.btn_right).performClick();
        shadowOf(screen).receiveResult(timeIntent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        settle(1000);
    }

    /** Leaving an edit without saving keeps the entry; new schedules take ids no other one holds. */
    @Test
    public void editsAreKeptOnlyWhenSavedAndNewSchedulesTakeFreeIds() throws Exception {
        // The schedule screen is opened directly with the UID, class code and AID extras, skipping
        // the fan screens.
        Intent scheduleIntent = new Intent().putExtra("dev_uid", FAN)
                .putExtra("dev_classcode", (short) ClassCode.FAN.getValue()).putExtra("AID", 0);
        ScheduleSettingActivity screen = openSchedule(scheduleIntent, 0);
        add(screen, 6);
        add(screen, 7);

        screen.findViewById(R.id.btn_right).performClick();                 // edit mode
        ListView list = (ListView) screen.findViewById(R.id.activity_schedule_List);
        // Item 1 is the 7:00 entry, added second.
        shadowOf(list).performItemClick(1);
        ScheduleSettingTimeActivity time = open(ScheduleSettingTimeActivity.class, shadowOf(screen).getNextStartedActivity());
        setTime((TimePicker) time.findViewById(R.id.stat_time), 11);
        // Back without saving: index 1 of the static mSchedule must keep start hour 7, not the 11
        // just set.
        time.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(7, ScheduleSettingActivity.mSchedule.get(1).Schedule_Stat_Hour);

        list.getChildAt(0).findViewById(R.id.imageView_schedule_del).performClick();    // the 6:00 one, id 1
        settle(1000);
        // With id 1 freed and 2 held by the 7:00 entry, the two new entries must take 1 and 3, so
        // the ids are exactly 1, 2 and 3.
        add(screen, 8);
        add(screen, 9);
        java.util.Set<Integer> ids = new java.util.TreeSet<Integer>();
        // A TreeSet sorts the ids and drops duplicates, so two entries sharing an id would leave
        // fewer than three.
        for (ScheduleSettingActivity.ScheduleData d : ScheduleSettingActivity.mSchedule) ids.add(d.Schedule_MID);
        assertEquals("[1, 2, 3]", ids.toString());
    }
}

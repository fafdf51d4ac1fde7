package calvotra.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import calvotra.interfaces.PwdDialogListener;
import calvotra.widget.dialog.Custom_Pwd_Dialog;
import calvotra.widget.holocolorpicker.ColorPicker;
import calvotra.widget.wheel.OnWheelChangedListener;
import calvotra.widget.wheel.WheelView;
import calvotra.widget.wheel.adapters.AbstractWheelTextAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MotionEvent touch(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void wheelReportsChosenIndex() {
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(activity, 0, 0) {
            public int getItemsCount() { return 10; }
            protected CharSequence getItemText(int index) { return "item " + index; }
        });
        final List<int[]> changes = new ArrayList<int[]>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });
        wheel.setCurrentItem(3);
        assertEquals(3, changes.get(0)[1]);

        // Drag up by two item heights, slowly (no fling): the wheel settles two items further.
        TextView probe = new TextView(activity);
        probe.setText("item 0");
        probe.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int h = probe.getMeasuredHeight();
        wheel.layout(0, 0, 200, 5 * h);
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 4 * h));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1000, 100, 2 * h));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 2000, 100, 2 * h));
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(5, changes.get(changes.size() - 1)[1]);
    }

    @Test
    public void passwordDialogGivesTypedText() {
        final String[] got = new String[1];
        Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(activity, "Password");
        dialog.SetDialogListener(new PwdDialogListener() {
            public void ok(String password) { got[0] = password; }
        });
        dialog.show();
        List<View> views = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), views);
        Button ok = null;
        for (View v : views) {
            if (v instanceof EditText)
                ((EditText) v).setText("s3cret!");
            else if (v instanceof Button && "OK".contentEquals(((Button) v).getText()))
                ok = (Button) v;
        }
        ok.performClick();
        assertEquals("s3cret!", got[0]);
        assertFalse(dialog.isShowing());
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void colorPickerReportsTouchedColour() {
        ColorPicker picker = new ColorPicker(activity);
        final List<Integer> colors = new ArrayList<Integer>();
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            public void onAutomaticColorSendCmd(boolean isAuto) { }
            public void onColorSendCmd(int color) { colors.add(color); }
        });
        picker.layout(0, 0, 400, 400);
        // Straight below the centre, on the ring (outer radius 200, ring width 32): hue 90.
        picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 200, 368));
        picker.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 200, 368));
        assertEquals(1, colors.size());
        assertEquals(Color.HSVToColor(new float[]{90f, 1f, 1f}), (int) colors.get(0));
    }
}

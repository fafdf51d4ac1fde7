/*
 * Attaches two-digit number adapters to an hour wheel and a minute wheel and selects the given
 * values.
 */
package calvotra.widget.wheel2;

import android.content.Context;

import java.util.Locale;

import calvotra.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Sets up hour and minute wheels for a timer. Item index equals the value (hour 0-23,
 * minute 0-59).
 */
public class WheelUtil {

    public static void initWheelTimePicker(Context context, WheelView hourWheel, WheelView minuteWheel, int hour, int minute) {
        hourWheel.setViewAdapter(new NumberAdapter(context, 24));
        minuteWheel.setViewAdapter(new NumberAdapter(context, 60));
        // Item index equals the value, so hour 9 selects the item shown as 09.
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    /** Two-digit numbers from 0 to count - 1. */
    private static class NumberAdapter extends AbstractWheelTextAdapter {
        private int count;

        NumberAdapter(Context context, int count) {
            // Both ids are 0, so getItem builds a centered TextView and writes the text straight
            // into it.
            super(context, 0, 0);
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Locale.US keeps ASCII digits on any device; index 7 gives 07.
            return String.format(Locale.US, "%02d", index);
        }
    }
}

/*
 * Declares the plug schedule operations: read the stored on/off times and week value, send new
 * ones to the device, or store them locally. Each may throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

public interface DayangPlugAPI {

    int[] getDayangPlugSchedule() throws NoSuchMethodException;

    void sendDayangPlugSchedule(int onHour, int onMinute, int offHour, int offMinute, int week)
            throws NoSuchMethodException;

    void setDayangPlugSchedule(int onHour, int onMinute, int offHour, int offMinute, int week)
            throws NoSuchMethodException;
}

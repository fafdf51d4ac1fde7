/*
 * Declares the operations of an accessory with a fan and a light. In the fan accessory in this
 * package, get methods return values held on the object, set methods only store values, and send
 * methods build a command from an argument or from the stored schedule fields and pass it to the
 * gateway control object. Every method except the three light open-status methods declares
 * NoSuchMethodException, so callers of those three need not catch it.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.List;

public interface FanAPI {
    int getFanAirVolume() throws NoSuchMethodException;

    int getFanCountDownStatus() throws NoSuchMethodException;

    int getFanCoutDownTimeHour() throws NoSuchMethodException;

    int getFanCoutDownTimeMinute() throws NoSuchMethodException;

    int getFanCoutDownTimeSecond() throws NoSuchMethodException;

    int getFanOpenStatus() throws NoSuchMethodException;

    /**
     * Each int[] is one schedule entry; the fan accessory decodes and packs seven values per
     * entry.
     */
    List<int[]> getFanScheduleData() throws NoSuchMethodException;

    /**
     * Each int[] holds one pair of values for a schedule open-status item.
     */
    List<int[]> getFanScheduleOpenStatus() throws NoSuchMethodException;

    int getFanWiredStatus() throws NoSuchMethodException;

    int getLightBrightness() throws NoSuchMethodException;

    int getLightOpenStatus();

    void sendChangeFanAirVolume(int volume) throws NoSuchMethodException;

    void sendChangeFanCountDownStatus(int status) throws NoSuchMethodException;

    void sendChangeFanCountDownTime(int nHour, int nMinute, int nSecond) throws NoSuchMethodException;

    void sendChangeFanOpenStatus(int openStatus) throws NoSuchMethodException;

    void sendChangeFanWiredStatus(int wiredStatus) throws NoSuchMethodException;

    void sendChangeLightBrightness(int brightness) throws NoSuchMethodException;

    void sendChangeLightOpenStatus(int openStatus);

    /**
     * The only send method that returns a value: the gateway call's result.
     */
    int sendFanSchedule() throws NoSuchMethodException;

    void sendFanScheduleOpenStatus() throws NoSuchMethodException;

    void sendFanScheduleSync(int hour, int minute, int week) throws NoSuchMethodException;

    void setFanAirVolume(int AirVolume) throws NoSuchMethodException;

    void setFanCountDownStatus(int CountDownStatus) throws NoSuchMethodException;

    void setFanCountDownTime(int CountDownHour, int CountDownMinute, int CountDownSecond) throws NoSuchMethodException;

    void setFanOpenStatus(int FanOpenStatus) throws NoSuchMethodException;

    void setFanScheduleData(List<int[]> fanSchedule) throws NoSuchMethodException;

    void setFanScheduleOpenStatus(List<int[]> fanScheduleOpen) throws NoSuchMethodException;

    void setFanWiredStatus(int FanWiredStatus) throws NoSuchMethodException;

    void setLightBrightness(int LightBrightness) throws NoSuchMethodException;

    void setLightOpenStatus(int LightOpenStatus);
}

/*
 * Declares the fragrance-and-lamp contract: accessors for fragrance on/off, wired status, rank,
 * countdown time and status, the two schedule lists, and the light's on/off, colour on/off and
 * colour index, plus send methods that build outgoing commands. In FragranceLampAccessory the
 * setters only change fields, while the send methods issue commands. sendFragranceSchedule is the
 * only send method that returns a result.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.List;

public interface Fragrance_LampAPI {
    int getFragranceOpenStatus();

    void setFragranceOpenStatus(int fragranceOpenStatus);

    int getFragranceWiredStatus();

    void setFragranceWiredStatus(int fragranceWiredStatus);


    int getFragranceRank();

    void setFragranceRank(int fragranceRank);


    int getFragranceCoutDownTimeHour();

    int getFragranceCoutDownTimeMinute();

    int getFragranceCoutDownTimeSecond();

    int getFragranceCountDownStatus();

    void setFragranceCountDownTime(int hour, int minute, int second);

    void setFragranceCountDownStatus(int countDownStatus);

    List<int[]> getFragranceScheduleOpenStatus();

    void setFragranceScheduleOpenStatus(List<int[]> scheduleOpenStatus);

    List<int[]> getFragranceScheduleData();

    void setFragranceScheduleData(List<int[]> nScheduleData);

    int getLightOpenStatus();

    void setLightOpenStatus(int lightOpenStatus);

    int getLightColoursOpenStatus();

    void setLightColoursOpenStatus(int lightOpenStatus);

    int getLightColours();

    void setLightColours(int lightColours);

    void sendChangeFragranceOpenStatus(int openStatus);

    void sendChangeFragranceWiredStatus(int openStatus);

    void sendChangeFragranceRank(int rank);

    void sendChangeFragranceCountDownStatus(int openStatus);

    void sendChangeFragranceCountDownTime(int hour, int minute, int second);

    void sendFragranceScheduleOpenStatus();

    void sendFragranceScheduleSync(int hour, int minute, int second);

    int sendFragranceSchedule();

    void sendChangeLightOpenStatus(int openStatus);

    void sendChangeLightColoursOpenStatus(int openStatus);

    void sendChangeLightColours(int colours);
}

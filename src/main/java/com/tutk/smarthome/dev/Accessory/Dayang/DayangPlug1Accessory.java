/*
 * Models a smart plug that holds its on/off state, watt, ampere and volt readings, a name and an
 * on/off schedule. sendCMD27QueryFunction asks the device for the six values listed in
 * queryFunctionCodes3. edit1Accessory decodes the entries held in functionStatus and hands each
 * one, by function code, to the matching setter. The schedule lives in five private ints:
 * setDayangPlugSchedule writes them and getDayangPlugSchedule reads them. sendDayangPlugSchedule
 * replaces the function-status list with a single schedule edit entry and sends it.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory.SmartPlugAccessory;

import java.util.ArrayList;

public class DayangPlug1Accessory extends SmartPlugAccessory{

    /**
     * Each code here has a case in the first pass of edit1Accessory. A code added without such a
     * case is requested but its answer is dropped.
     */
    private static final int[] queryFunctionCodes3 = {
            FUNCTION_CODE.PLUG_GET_ISONOFF,
            FUNCTION_CODE.PLUG_GET_Watt,
            FUNCTION_CODE.PLUG_GET_Ampere,
            FUNCTION_CODE.PLUG_GET_Volt,
            FUNCTION_CODE.Ameba_CMD_GET_Schedule,
            FUNCTION_CODE.TUTK_CMD_GET_Name
    };

    /**
     * The fields hold onHour, onMinute, offHour, offMinute and week, in that order. Each stays 0
     * until setDayangPlugSchedule runs.
     */
    private int scheduleValue1, scheduleValue2, scheduleValue3, scheduleValue4, scheduleValue5;

    /**
     * Changes the given accessory in place and returns the same object. It walks the first
     * functionAmount entries of functionStatus, so functionAmount must not exceed the list size.
     * The get call that feeds byteTo_V_FunctionCodeInfo sits outside the try, and an out-of-range
     * index there is not caught.
     */
    public static DayangPlug1Accessory edit1Accessory(DayangPlug1Accessory dayangPlugAccessory) {
        for (int i = 0; i < dayangPlugAccessory.functionAmount; i++) {
            // A null result skips the entry.
            byte[] info = AccessoryFactory.byteTo_V_FunctionCodeInfo(dayangPlugAccessory.functionStatus.get(i));
            // The try sits inside the loop, so one bad entry is printed and the rest still run.
            // For example, a watt entry with a single byte throws on info[1].
            try {
                if (info != null) {
                    // The GET and EDIT codes of a pair share one case, so either kind sets the
                    // same field.
                    switch (dayangPlugAccessory.functionStatus.get(i).nFunctionCode) {
                        case FUNCTION_CODE.PLUG_GET_ISONOFF:
                        case FUNCTION_CODE.PLUG_EDIT_ISONOFF:
                            dayangPlugAccessory.setSmartPlugOpenStatus(info[0]);
                            break;
                        case FUNCTION_CODE.PLUG_GET_Watt:
                        case FUNCTION_CODE.PLUG_EDIT_Watt:
                            dayangPlugAccessory.setWatt(info[0], info[1]);
                            break;
                        case FUNCTION_CODE.PLUG_GET_Ampere:
                        case FUNCTION_CODE.PLUG_EDIT_Ampere:
                            dayangPlugAccessory.setAmpere(info[0], info[1]);
                            break;
                        case FUNCTION_CODE.PLUG_GET_Volt:
                        case FUNCTION_CODE.PLUG_EDIT_Volt:
                            dayangPlugAccessory.setVolt(info[0], info[1]);
                            break;
                        case FUNCTION_CODE.TUTK_CMD_GET_Name:
                        case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
                            // The name comes from the raw _V_FCI bytes, not from info, but info
                            // must still be non-null to reach this case.
                            dayangPlugAccessory.setName(dayangPlugAccessory.functionStatus.get(i)._V_FCI);
                            break;
                        case FUNCTION_CODE.Ameba_CMD_GET_Schedule:
                        case FUNCTION_CODE.Ameba_CMD_EDIT_Schedule:
                            // The five bytes map in the same order as the parameters of
                            // setDayangPlugSchedule.
                            dayangPlugAccessory.setDayangPlugSchedule(info[0], info[1], info[2], info[3], info[4]);
                            break;
                        // Codes outside this set are ignored, for example TUTK_CMD_GET_FW_VERSION.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // second pass: the edit codes are applied once more
        for (int i = 0; i < dayangPlugAccessory.functionAmount; i++) {
            byte[] info = AccessoryFactory.byteTo_V_FunctionCodeInfo(dayangPlugAccessory.functionStatus.get(i));
            try {
                if (info != null) {
                    switch (dayangPlugAccessory.functionStatus.get(i).nFunctionCode) {
                        case FUNCTION_CODE.PLUG_EDIT_ISONOFF:
                            dayangPlugAccessory.setSmartPlugOpenStatus(info[0]);
                            break;
                        case FUNCTION_CODE.PLUG_EDIT_Watt:
                            dayangPlugAccessory.setWatt(info[0], info[1]);
                            break;
                        case FUNCTION_CODE.PLUG_EDIT_Ampere:
                            dayangPlugAccessory.setAmpere(info[0], info[1]);
                            break;
                        case FUNCTION_CODE.PLUG_EDIT_Volt:
                            dayangPlugAccessory.setVolt(info[0], info[1]);
                            break;
                        case FUNCTION_CODE.Ameba_CMD_EDIT_Schedule:
                            dayangPlugAccessory.setDayangPlugSchedule(info[0], info[1], info[2], info[3], info[4]);
                            break;
                        case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
                            dayangPlugAccessory.setName(dayangPlugAccessory.functionStatus.get(i)._V_FCI);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dayangPlugAccessory;
    }

    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(queryFunctionCodes3);
    }

    @Override
    public int[] getDayangPlugSchedule() {
        // A new array is built on each call, so changing it does not touch the stored fields.
        return new int[]{scheduleValue1, scheduleValue2, scheduleValue3, scheduleValue4, scheduleValue5};
    }

    @Override
    public void sendDayangPlugSchedule(int onHour, int onMinute, int offHour, int offMinute, int week) {
        // The values go at even offsets 0, 2, 4, 6 and 8, and the odd offsets stay zero. The
        // (byte) cast keeps only the low 8 bits, so 23 stays 23 but 300 becomes 44.
        byte[] b = new byte[10];
        b[0] = (byte) onHour;
        b[2] = (byte) onMinute;

        b[4] = (byte) offHour;
        b[6] = (byte) offMinute;

        b[8] = (byte) week;
        ArrayList<Accessory> dayangPlugAccessories = new ArrayList<>();
        Function_Status function_status = new Function_Status(FUNCTION_CODE.Ameba_CMD_EDIT_Schedule, 5, b);
        // Clearing the list drops any earlier entries so only this edit is sent. Setting
        // functionAmount to the new size (1) keeps the count and the list in step, and
        // edit1Accessory will then see only this entry.
        this.getFunctionStatus().clear();
        this.getFunctionStatus().add(function_status);
        this.setFunctionAmount(this.getFunctionStatus().size());
        dayangPlugAccessories.add(this);
        // Only the device is told. The local schedule fields change only through
        // setDayangPlugSchedule or edit1Accessory.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, dayangPlugAccessories);
    }

    @Override
    public void setDayangPlugSchedule(int onHour, int onMinute, int offHour, int offMinute, int week) {
        // Stores the values only and sends nothing to the device.
        this.scheduleValue1 = onHour;
        this.scheduleValue2 = onMinute;

        this.scheduleValue3 = offHour;
        this.scheduleValue4 = offMinute;

        this.scheduleValue5 = week;
    }
}

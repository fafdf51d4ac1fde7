/*
 * Models a smart plug with an on/off status and watt, ampere and volt readings stored as decimal
 * strings. applyFunctionStatus reads each of the first functionAmount status entries through
 * AccessoryFactory and maps each odd and even code pair to the same setter. It then reruns the
 * even codes so they take precedence. sendChangeSmartPlugOpenStatus builds a single
 * AccessoryDataInfo with code 2 instead of touching the function status list. parsePoint pads the
 * fractional part that setWatt, setAmpere and setVolt append after the dot.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;

public class SmartPlugAccessory extends AccessoryBase {

    /**
     * Odd codes asked for by sendCMD27QueryFunction: one for the open status, one per reading
     * handled in applyFunctionStatus, and 0xFD for the name.
     */
    private static final int[] queryFunctionCodes = {1, 3, 5, 7, 0xFD};
    private int openStatus;
    /**
     * These stay null until a matching status entry is applied. Each then holds the integer part,
     * a dot, and a fraction padded to four digits.
     */
    private String watt, ampere, volt;

    @Override
    public void sendChangeSmartPlugOpenStatus(int status) {
        AccessoryDataInfo dataInfo = new AccessoryDataInfo();
        dataInfo.nAID = aid;
        dataInfo.nAccessoryType = type;
        // Code 2 with one value carrying the status as a short. The accessory's own function
        // status list is left unchanged.
        dataInfo.nFunctionCode = 2;
        dataInfo.nFunctionCodeAmount = 1;
        dataInfo.pFunctionCodeInfo.add((short) status);

        ArrayList<AccessoryDataInfo> deviceNew = new ArrayList<>();
        deviceNew.add(dataInfo);
        // Unlike the Dayang sends, this overload takes a list of AccessoryDataInfo rather than the
        // accessory.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, deviceNew);
    }

    @Override
    public String getAmpere() {
        return ampere;
    }

    @Override
    public int getSmartPlugOpenStatus() {
        return openStatus;
    }

    @Override
    public String getVolt() {
        return volt;
    }

    @Override
    public String getWatt() {
        return watt;
    }

    public String parsePoint(int value) {
        String parseValue;
        // Left-pads to four digits: 5 gives "0005", 42 gives "0042" and 999 gives "0999". Values
        // of 1000 and above, such as 12345, are returned unpadded.
        if (value < 10)
            parseValue = "000" + String.valueOf(value);
        else if (value >= 10 && value < 100)
            parseValue = "00" + String.valueOf(value);
        else if (value >= 100 && value < 1000)
            parseValue = "0" + String.valueOf(value);
        else
            parseValue = String.valueOf(value);
        return parseValue;
    }

    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(queryFunctionCodes);
    }

    @Override public void sendChangePassword(String uid, String oldPwd, String newPwd) {
        iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
    }

    public void setAmpere(int parseValue, int dotValue) {
        // For setAmpere(1, 25) the text is "1.0025", since the fraction is padded, not scaled.
        this.ampere = String.valueOf(parseValue) + "." + parsePoint(dotValue);
    }

    @Override public void setSmartPlugOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public void setVolt(int parseValue, int dotValue) {
        this.volt = String.valueOf(parseValue) + "." + parsePoint(dotValue);
    }

    public void setWatt(int parseValue, int dotValue) {
        this.watt = String.valueOf(parseValue) + "." + parsePoint(dotValue);
    }

    static SmartPlugAccessory applyFunctionStatus(SmartPlugAccessory smartPlug) {

        // Loops to functionAmount, which must not exceed the list size. get(idx) runs before the
        // try, so an index past the end throws out of the method. Entries past functionAmount are
        // ignored.
        for (int idx = 0; idx < smartPlug.functionAmount; idx++) {
            byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo(smartPlug.functionStatus.get(idx));
            if (value != null) {
                try {
                    switch (smartPlug.functionStatus.get(idx).nFunctionCode) {
                        case 1:
                        case 2:
                            // The signed byte is cast straight to int, so 0xFF becomes -1.
                            smartPlug.setSmartPlugOpenStatus((int) value[0]);
                            break;
                        case 3:
                        case 4:
                            // The reading is chosen by the entry's value count. One byte becomes
                            // the integer part with fraction 0, so 5 gives "5.0000". Two values go
                            // through byteTo_V_FunctionCodeInfoParseConversion, whose first two
                            // ints become the integer part and the fraction. Any other count
                            // leaves the reading unchanged.
                            switch (smartPlug.functionStatus.get(idx).nFunctionCodeAmount) {
                                case 1:
                                    if (value.length == smartPlug.functionStatus.get(idx).nFunctionCodeAmount)
                                        smartPlug.setWatt((int) value[0], 0);
                                    break;
                                case 2:
                                    if (value.length == smartPlug.functionStatus.get(idx).nFunctionCodeAmount) {
                                        int[] values = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(smartPlug.functionStatus.get(idx));
                                        smartPlug.setWatt(values[0], values[1]);
                                    } else {
                                        smartPlug.setWatt((int) value[0], 0);
                                    }
                                    break;
                            }
                            break;
                        case 5:
                        case 6:
                            switch (smartPlug.functionStatus.get(idx).nFunctionCodeAmount) {
                                case 1:
                                    if (value.length == smartPlug.functionStatus.get(idx).nFunctionCodeAmount)
                                        smartPlug.setAmpere((int) value[0], 0);
                                    break;
                                case 2:
                                    if (value.length == smartPlug.functionStatus.get(idx).nFunctionCodeAmount) {
                                        int[] values = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(smartPlug.functionStatus.get(idx));
                                        smartPlug.setAmpere(values[0], values[1]);
                                    } else {
                                        smartPlug.setAmpere((int) value[0], 0);
                                    }
                                    break;
                            }
                            break;
                        case 7:
                        case 8:
                            switch (smartPlug.functionStatus.get(idx).nFunctionCodeAmount) {
                                case 1:
                                    if (value.length == smartPlug.functionStatus.get(idx).nFunctionCodeAmount)
                                        smartPlug.setVolt((int) value[0], 0);
                                    break;
                                case 2:
                                    if (value.length == smartPlug.functionStatus.get(idx).nFunctionCodeAmount) {
                                        int[] values = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(smartPlug.functionStatus.get(idx));
                                        smartPlug.setVolt(values[0], values[1]);
                                    } else {
                                        smartPlug.setVolt((int) value[0], 0);
                                    }
                                    break;
                            }
                            break;
                        case 253:
                        case 254:
                            smartPlug.setName(smartPlug.functionStatus.get(idx)._V_FCI);
                            break;
                    }
                } catch(Exception e){
                    // The try is per entry, so one failing entry is printed and the rest still
                    // apply.
                    e.printStackTrace();
                }
            }
        }
        // second pass: values from the even function codes are applied last
        for (int idx = 0; idx < smartPlug.functionAmount; idx++) {
            byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo(smartPlug.functionStatus.get(idx));
            if (value != null) {
                try {
                    switch (smartPlug.functionStatus.get(idx).nFunctionCode) {
                        case 2:
                            smartPlug.setSmartPlugOpenStatus((int) value[0]);
                            break;
                        case 4:
                            // Unlike the first pass, even readings always use the two-value
                            // conversion whatever their count. A failure here is caught and
                            // printed below.
                            int[] values = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(smartPlug.functionStatus.get(idx));
                            smartPlug.setWatt(values[0], values[1]);
                            break;
                        case 6:
                            int[] values3 = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(smartPlug.functionStatus.get(idx));
                            smartPlug.setAmpere(values3[0], values3[1]);
                            break;
                        case 8:
                            int[] values2 = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(smartPlug.functionStatus.get(idx));
                            smartPlug.setVolt(values2[0], values2[1]);
                            break;
                        case 254:
                            smartPlug.setName(smartPlug.functionStatus.get(idx)._V_FCI);
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Returns the argument itself, updated in place.
        return smartPlug;
    }
}

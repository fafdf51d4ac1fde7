/*
 * Holds the last known state of a fan-with-light accessory and converts it to and from
 * function-status messages. applyFunctionStatus decodes the accessory's Function_Status entries by
 * function code into the fields, through the setters, in two passes. The first pass takes odd and
 * even codes up to functionAmount. The second pass takes only even codes over the whole list, so
 * values from even-coded entries are written last. The send methods work the other way. Single
 * values go out as an AccessoryDataInfo carrying one short. Countdown, schedule-sync and schedule
 * data are packed into byte buffers that replace the accessory's functionStatus list, and then the
 * accessory itself is sent.
 */
package com.tutk.smarthome.dev.Accessory;

import android.util.Log;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

public class FanAccessory extends AccessoryBase {
    /**
     * Function codes passed to the base query by sendCMD27QueryFunction; each is an odd code that
     * the first pass of applyFunctionStatus decodes.
     */
    private static final int[] queryFunctionCodes = {1, 3, 5, 11, 17, 151, 19};
    private int fanAirVolume;
    private int fanCountDownHour;
    private int fanCountDownMinute;
    private int fanCountDownSecond;
    private int fanCountDownStatus;
    private int fanOpenStatus;
    private int fanWiredStatus;
    private int lightBrightness;
    private int lightOpenStatus;
    /**
     * Schedule entries, each an int[7] decoded from codes 151/152 or packed by sendFanSchedule;
     * replaced as a whole by setFanScheduleData.
     */
    public List<int[]> nScheduleData = new ArrayList();
    /**
     * Schedule open-status pairs, each an int[2] built from codes 19/20 and read by
     * sendFanScheduleOpenStatus.
     */
    public List<int[]> scheduleOpenStatus = new ArrayList();

    @Override
    public void setFanOpenStatus(int FanOpenStatus) {
        Log.e("Fan--", "风扇开关setFanOpenStatus:openStatus:" + FanOpenStatus);
        this.fanOpenStatus = FanOpenStatus;
    }

    @Override
    public int getFanOpenStatus() {
        return this.fanOpenStatus;
    }

    @Override
    public void setFanWiredStatus(int FanWiredStatus) {
        this.fanWiredStatus = FanWiredStatus;
    }

    @Override
    public int getFanWiredStatus() {
        return this.fanWiredStatus;
    }

    @Override
    public void setFanAirVolume(int AirVolume) {
        Log.e("Fan--", "风扇档位setFanAirVolume:volume:" + AirVolume);
        this.fanAirVolume = AirVolume;
    }

    @Override
    public int getFanAirVolume() {
        return this.fanAirVolume;
    }

    @Override
    public void setFanCountDownStatus(int CountDownStatus) {
        this.fanCountDownStatus = CountDownStatus;
    }

    @Override
    public int getFanCountDownStatus() {
        return this.fanCountDownStatus;
    }

    @Override
    public void setFanCountDownTime(int CountDownHour, int CountDownMinute, int CountDownSecond) {
        this.fanCountDownHour = CountDownHour;
        this.fanCountDownMinute = CountDownMinute;
        this.fanCountDownSecond = CountDownSecond;
    }

    @Override
    public int getFanCoutDownTimeHour() {
        return this.fanCountDownHour;
    }

    @Override
    public int getFanCoutDownTimeMinute() {
        return this.fanCountDownMinute;
    }

    @Override
    public int getFanCoutDownTimeSecond() {
        return this.fanCountDownSecond;
    }

    @Override
    public void setLightBrightness(int LightBrightness) {
        Log.e("Fan--", "亮度setLightBrightness:----brightness:" + LightBrightness);
        this.lightBrightness = LightBrightness;
    }

    @Override
    public int getLightBrightness() {
        return this.lightBrightness;
    }

    @Override
    public void setLightOpenStatus(int LightOpenStatus) {
        this.lightOpenStatus = LightOpenStatus;
    }

    @Override
    public int getLightOpenStatus() {
        return this.lightOpenStatus;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up here and in what is sent.
     */
    @Override
    public void setFanScheduleOpenStatus(List<int[]> _scheduleOpenStatus) {
        this.scheduleOpenStatus = _scheduleOpenStatus;
    }

    @Override
    public List<int[]> getFanScheduleOpenStatus() {
        return this.scheduleOpenStatus;
    }

    /**
     * Stores the list by reference, so sendFanSchedule packs whatever the list holds at the time
     * it is called.
     */
    @Override
    public void setFanScheduleData(List<int[]> fanSchedule) {
        this.nScheduleData = fanSchedule;
    }

    @Override
    public List<int[]> getFanScheduleData() {
        return this.nScheduleData;
    }

    /**
     * Decodes curA's functionStatus entries into its fields and returns the same instance it was
     * given. An entry whose decoded bytes are null is skipped. Any exception while handling one
     * entry, such as reading index 0 of an empty array, is logged and the loop goes on to the next
     * entry, so one bad entry does not stop the rest from being applied.
     */
    static FanAccessory applyFunctionStatus(FanAccessory curA) {
        FanAccessory curA2 = curA;
        Function_Status vfc = null;
        int kCount = 0;
        // The first pass stops at the smaller of functionAmount and the list size, so a
        // functionAmount larger than the list cannot read past its end.
        while (kCount < curA2.functionAmount && kCount < curA2.functionStatus.size()) {
            try {
                vfc = curA2.functionStatus.get(kCount);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                vfc = null;
            }
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(vfc);
            if (parse_V_FCI != null) {
                try {
                    Log.d("TUTK_Gateway", "kCount:" + kCount + "    FanAccessory parse_V_FCI:  " + BluetoothUtils.byteArray2HexStr(parse_V_FCI));
                    Log.d("TUTK_Gateway", "parse_V_FCI.length:" + parse_V_FCI.length + "    FanAccessory classcode  " + curA2.functionStatus.get(kCount).nFunctionCode);
                    // Each odd code and the even code after it feed the same setter. Bytes widen
                    // to int with their sign, so a byte above 127 arrives as a negative value.
                    switch (curA2.functionStatus.get(kCount).nFunctionCode) {
                        case 1:
                        case 2:
                            //风扇开关
                            curA2.setFanOpenStatus(parse_V_FCI[0]);
                            break;
                        case 3:
                        case 4:
                            //插线开关
                            curA2.setFanWiredStatus(parse_V_FCI[0]);
                            break;
                        case 5:
                        case 6:
                            //风扇档位
                            curA2.setFanAirVolume(parse_V_FCI[0]);
                            break;
                        case 7:
                        case 8:
                            //风扇倒计时
                            if (parse_V_FCI.length == 3) {
                                curA2.setFanCountDownTime(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2]);
                            }
                            break;
                        case 11:
                        case 12:
                            //风扇倒计时开关
                            curA2.setFanCountDownStatus(parse_V_FCI[0]);
                            break;
                        case 17:
                        case 18:
                            //灯光亮度
                            Log.e("Fan--", "FAN_AND_LIGHT_GET_Brightness--17   18:----parse_V_FCI[0]:" + BluetoothUtils.byteToInt(parse_V_FCI[0]));
                            // Only values 0 to 3, as converted by byteToInt, are stored; anything
                            // else keeps the previous brightness.
                            if (BluetoothUtils.byteToInt(parse_V_FCI[0]) >= 0 && BluetoothUtils.byteToInt(parse_V_FCI[0]) < 4) {
                                curA2.setLightBrightness(BluetoothUtils.byteToInt(parse_V_FCI[0]));
                            }
                            break;
                        case 19:
                        case 20:
                            //定时开关
                            List<int[]> _scheduleOpenStatus = new ArrayList();
                            int i = 0;
                            // Bytes are read in pairs (MID, on/off), as in the second pass, and an
                            // odd trailing byte is dropped. For example, 5 bytes give 2 pairs and
                            // a single byte gives an empty list.
                            while (i + 1 < parse_V_FCI.length) {
                                int[] item = new int[2];
                                item[0] = parse_V_FCI[i];
                                item[1] = parse_V_FCI[i + 1];
                                _scheduleOpenStatus.add(item);
                                i += 2;
                            }
                            curA2.setFanScheduleOpenStatus(_scheduleOpenStatus);
                            break;
                        case 151:
                        case 152:
                            //定时
                            List<int[]> _nScheduleData = new ArrayList();
                            int j2 = 0;
                            // Bytes are cut into records of seven, and a trailing partial record
                            // is dropped. For example, with 15 bytes j2 goes 0, 7, 14, and 14 + 7
                            // > 15 stops the loop, so two records are built and byte 14 is
                            // ignored. Fewer than seven bytes give an empty list, and that empty
                            // list still replaces the stored schedule.
                            while (j2 + 7 <= parse_V_FCI.length) {
                                int[] item3 = new int[7];
                                int _i = j2 + 1;
                                item3[0] = parse_V_FCI[j2];
                                int _i2 = _i + 1;
                                item3[1] = parse_V_FCI[_i];
                                int _i3 = _i2 + 1;
                                item3[2] = parse_V_FCI[_i2];
                                int _i4 = _i3 + 1;
                                item3[3] = parse_V_FCI[_i3];
                                int _i5 = _i4 + 1;
                                item3[4] = parse_V_FCI[_i4];
                                int _i6 = _i5 + 1;
                                item3[5] = parse_V_FCI[_i5];
                                int i3 = _i6 + 1;
                                item3[6] = parse_V_FCI[_i6];
                                _nScheduleData.add(item3);
                                j2 = i3;
                            }
                            curA2.setFanScheduleData(_nScheduleData);
                            break;
                        case 253:
                        case 254:
                            //设备名称
                            curA2.setName(curA2.functionStatus.get(kCount)._V_FCI);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e2) {
                    Glog.E("TUTK_Gateway", "editAccessory---error-1--NoSuchMethodException");
                    e2.printStackTrace();
                }
            }
            kCount++;
        }
        Glog.E("TUTK_Gateway", "editAccessory------2----");
        // The second pass covers the full list regardless of functionAmount and handles only even
        // codes. Because it runs after the first pass, it overwrites any field that the first pass
        // set from an entry sharing that field.
        for (int kCount2 = 0; kCount2 < curA2.functionStatus.size(); kCount2++) {
            byte[] parse_V_FCI4 = AccessoryFactory.byteTo_V_FunctionCodeInfo(curA2.functionStatus.get(kCount2));
            if (parse_V_FCI4 != null) {
                try {
                    switch (curA2.functionStatus.get(kCount2).nFunctionCode) {
                        case 2:
                            //风扇开关
                            curA2.setFanOpenStatus(parse_V_FCI4[0]);
                            break;
                        case 4:
                            //插线开关
                            curA2.setFanWiredStatus(parse_V_FCI4[0]);
                            break;
                        case 6:
                            //档位
                            curA2.setFanAirVolume(parse_V_FCI4[0]);
                            break;
                        case 8:
                            //倒计时
                            if (parse_V_FCI4.length == 3) {
                                curA2.setFanCountDownTime(parse_V_FCI4[0], parse_V_FCI4[1], parse_V_FCI4[2]);
                            }
                            break;
                        case 12:
                            //倒计时开关
                            curA2.setFanCountDownStatus(parse_V_FCI4[0]);
                            break;
                        case 18:
                            //灯光亮度
                            curA2.setLightBrightness(parse_V_FCI4[0]);
                            break;
                        case 20:
                            //定时开关
                            List<int[]> _scheduleOpenStatus2 = new ArrayList();
                            int i3 = 0;
                            // i3 moves two bytes per item, so the pairing matches the first pass.
                            while (i3 + 1 < parse_V_FCI4.length) {
                                int[] item5 = new int[2];
                                int i5 = i3 + 1;
                                item5[0] = parse_V_FCI4[i3];
                                i3 = i5 + 1;
                                item5[1] = parse_V_FCI4[i5];
                                _scheduleOpenStatus2.add(item5);
                            }
                            curA2.setFanScheduleOpenStatus(_scheduleOpenStatus2);
                            break;
                        case 152:
                            //定时周
                            List<int[]> _nScheduleData2 = new ArrayList();
                            int j4 = 0;
                            // Records of seven bytes, as for code 151 above; a partial final
                            // record is dropped.
                            while (j4 + 7 <= parse_V_FCI4.length) {
                                int[] item7 = new int[7];
                                int i6 = j4 + 1;
                                item7[0] = parse_V_FCI4[j4];
                                int i7 = i6 + 1;
                                item7[1] = parse_V_FCI4[i6];
                                int i8 = i7 + 1;
                                item7[2] = parse_V_FCI4[i7];
                                int _i7 = i8 + 1;
                                item7[3] = parse_V_FCI4[i8];
                                int _i8 = _i7 + 1;
                                item7[4] = parse_V_FCI4[_i7];
                                int _i9 = _i8 + 1;
                                item7[5] = parse_V_FCI4[_i8];
                                int i9 = _i9 + 1;
                                item7[6] = parse_V_FCI4[_i9];
                                _nScheduleData2.add(item7);
                                j4 = i9;
                            }
                            curA2.setFanScheduleData(_nScheduleData2);
                            break;
                        case 254:
                            //设备name
                            curA2.setName(curA2.functionStatus.get(kCount2)._V_FCI);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e3) {
                    Glog.E("TUTK_Gateway", "editAccessory---error-2--NoSuchMethodException");
                    e3.printStackTrace();
                }
            }
        }
        Glog.E("TUTK_Gateway", "editAccessory------return accessory");
        return curA2;
    }

    @Override
    public void sendChangeFanOpenStatus(int openStatus) {
        Log.e("Fan--", "sendChangeFanOpenStatus:openStatus:" + openStatus);
        AccessoryDataInfo adi = new AccessoryDataInfo();
        adi.nAID = aid;
        adi.nAccessoryType = type;
        adi.nFunctionCode = 2;
        adi.nFunctionCodeAmount = 1;
        adi.pFunctionCodeInfo.add((short) openStatus);
        ArrayList<AccessoryDataInfo> adiList = new ArrayList<>();
        adiList.add(adi);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, adiList);
    }

    /**
     * Same single-value pattern as above, under function code 4, which the decoders read into
     * fanWiredStatus.
     */
    public void sendChangeFanWiredStatus(int wiredStatus) {
        AccessoryDataInfo adi = new AccessoryDataInfo();
        adi.nAID = aid;
        adi.nAccessoryType = type;
        adi.nFunctionCode = 4;
        adi.nFunctionCodeAmount = 1;
        adi.pFunctionCodeInfo.add((short) wiredStatus);
        ArrayList<AccessoryDataInfo> adiList = new ArrayList<>();
        adiList.add(adi);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, adiList);

    }

    /**
     * Same single-value pattern, under function code 6, which the decoders read into fanAirVolume.
     */
    public void sendChangeFanAirVolume(int volume) {
        Log.e("Fan--", "sendChangeFanAirVolume:--volume:" + volume);
        AccessoryDataInfo adi = new AccessoryDataInfo();
        adi.nAID = aid;
        adi.nAccessoryType = type;
        adi.nFunctionCode = 6;
        adi.nFunctionCodeAmount = 1;
        adi.pFunctionCodeInfo.add((short) volume);
        ArrayList<AccessoryDataInfo> adiList = new ArrayList<>();
        adiList.add(adi);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, adiList);

    }

    /**
     * Packs the time into six bytes with values only at indexes 0, 2 and 4. For example, 2 h 30
     * min 0 s gives {2,0,30,0,0,0}. The (byte) cast keeps the low 8 bits, so 300 would be sent as
     * 44. It is sent as one code-8 entry with three values.
     */
    public void sendChangeFanCountDownTime(int nHour, int nMinute, int nSecond) {
        // each value occupies two bytes, low byte first
        byte[] pbuf = new byte[6];
        pbuf[0] = (byte) nHour;
        pbuf[2] = (byte) nMinute;
        pbuf[4] = (byte) nSecond;
        ArrayList<Accessory> datalist = new ArrayList<>();
        // Clearing first means the outgoing accessory carries only this entry; any status entries
        // the object held before are discarded.
        getFunctionStatus().clear();
        Function_Status asus = new Function_Status(8, 3, pbuf);
        getFunctionStatus().add(asus);
        datalist.add(this);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, datalist);

    }

    /**
     * Uses the same buffer layout as the countdown sender, with hour, minute and week at indexes
     * 0, 2 and 4, sent as one code-10 entry with three values. It also clears and replaces the
     * accessory's functionStatus list.
     */
    public void sendFanScheduleSync(int hour, int minute, int week) {
        byte[] pbuf = new byte[6];
        pbuf[0] = (byte) hour;
        pbuf[2] = (byte) minute;
        pbuf[4] = (byte) week;
        ArrayList<Accessory> datalist = new ArrayList<>();
        getFunctionStatus().clear();
        Function_Status asus = new Function_Status(10, 3, pbuf);
        getFunctionStatus().add(asus);
        datalist.add(this);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, datalist);

    }

    public void sendFanScheduleOpenStatus() {
        // Only the first item is sent; every item holds two values. An empty list sends nothing.
        if (!this.scheduleOpenStatus.isEmpty()) {
            // Values go at indexes 0 and 2 and the odd bytes stay zero. The pair is sent as one
            // code-20 entry with two values, replacing the functionStatus list.
            byte[] pbuf = new byte[4];
            pbuf[0] = (byte) this.scheduleOpenStatus.get(0)[0];
            pbuf[2] = (byte) this.scheduleOpenStatus.get(0)[1];
            ArrayList<Accessory> datalist = new ArrayList<>();
            getFunctionStatus().clear();
            Function_Status asus = new Function_Status(20, 2, pbuf);
            getFunctionStatus().add(asus);
            datalist.add(this);
            iotcHACtrl.hacmd_28EditQueryFunction(uid, datalist);
        }
    }

    /**
     * Packs every schedule entry into one code-152 entry and returns the gateway call's result.
     * The variable index counts values, and each value lands at index * 2. With two entries the
     * buffer is 28 bytes: the first entry's values sit at 0, 2, …, 12 and the second's at 14, …,
     * 26. An empty schedule still sends a zero-length entry declaring 0 values.
     */
    public int sendFanSchedule() {
        ArrayList<Accessory> datalist = new ArrayList<>();
        // seven values per schedule entry, two bytes per value
        byte[] pbuf = new byte[this.nScheduleData.size() * 14];
        int index = 0;
        for (int[] bs : this.nScheduleData) {
            int index1 = index + 1;
            pbuf[index * 2] = (byte) bs[0];
            int index2 = index1 + 1;
            pbuf[index1 * 2] = (byte) bs[1];
            int index3 = index2 + 1;
            pbuf[index2 * 2] = (byte) bs[2];
            int index4 = index3 + 1;
            pbuf[index3 * 2] = (byte) bs[3];
            int index5 = index4 + 1;
            pbuf[index4 * 2] = (byte) bs[4];
            int index6 = index5 + 1;
            pbuf[index5 * 2] = (byte) bs[5];
            index = index6 + 1;
            pbuf[index6 * 2] = (byte) bs[6];
        }
        Function_Status asus = new Function_Status(152, this.nScheduleData.size() * 7, pbuf);
        getFunctionStatus().clear();
        getFunctionStatus().add(asus);
        // After the clear and add, the list holds one entry, so functionAmount becomes 1 before
        // the accessory is sent.
        setFunctionAmount(getFunctionStatus().size());
        datalist.add(this);
        return iotcHACtrl.hacmd_28EditQueryFunction(uid, datalist);
    }

    /**
     * Same single-value pattern, under function code 14; neither pass of applyFunctionStatus
     * decodes code 14, so lightOpenStatus changes only through setLightOpenStatus.
     */
    public void sendChangeLightOpenStatus(int openStatus) {
        Log.e("Fan--", "sendChangeLightOpenStatus:----openStatus:" + openStatus);
        AccessoryDataInfo adi = new AccessoryDataInfo();
        adi.nAID = aid;
        adi.nAccessoryType = type;
        adi.nFunctionCode = 14;
        adi.nFunctionCodeAmount = 1;
        adi.pFunctionCodeInfo.add((short) openStatus);
        ArrayList<AccessoryDataInfo> adiList = new ArrayList<>();
        adiList.add(adi);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, adiList);
    }

    /**
     * Same single-value pattern, under function code 18, which the decoders read into
     * lightBrightness.
     */
    public void sendChangeLightBrightness(int brightness) {
        Log.e("Fan--", "sendChangeLightBrightness:----brightness:" + brightness);
        AccessoryDataInfo adi = new AccessoryDataInfo();
        adi.nAID = aid;
        adi.nAccessoryType = type;
        adi.nFunctionCode = 18;
        adi.nFunctionCodeAmount = 1;
        adi.pFunctionCodeInfo.add((short) brightness);
        ArrayList<AccessoryDataInfo> adiList = new ArrayList<>();
        adiList.add(adi);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, adiList);

    }

    /**
     * Same single-value pattern, under function code 12, which the decoders read into
     * fanCountDownStatus.
     */
    public void sendChangeFanCountDownStatus(int status) {
        AccessoryDataInfo adi = new AccessoryDataInfo();
        adi.nAID = aid;
        adi.nAccessoryType = type;
        adi.nFunctionCode = 12;
        adi.nFunctionCodeAmount = 1;
        adi.pFunctionCodeInfo.add((short) status);
        ArrayList<AccessoryDataInfo> adiList = new ArrayList<>();
        adiList.add(adi);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, adiList);
    }

    /**
     * The uid parameter shadows the field, so the id passed in is used, not this accessory's own
     * uid.
     */
    public void sendChangePassword(String uid, String oldPwd, String newPwd) {
        iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
    }

    /**
     * Delegates to the base query with this class's fixed list of odd function codes.
     */
    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(queryFunctionCodes);
    }
}

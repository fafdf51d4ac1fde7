/*
 * Keeps the state of a combined fragrance diffuser and lamp in plain fields, fills those fields
 * from received function-status entries, and builds outgoing edit commands from them. Function
 * codes come in odd/even pairs: applyFunctionStatus accepts either member of a pair, while every
 * send method uses the even one. Single-value settings go out as one AccessoryDataInfo holding a
 * short. Multi-value payloads are written into this accessory's own functionStatus list, after
 * clearing it, and then the accessory itself is sent. Because of that clearing, any received
 * entries not yet passed through applyFunctionStatus are gone once such a send runs.
 */
package com.tutk.smarthome.dev.Accessory;

import android.util.Log;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

public class FragranceLampAccessory extends AccessoryBase {
    /**
     * Codes handed to the base class's query in sendCMD27QueryFunction. Each is the odd member of
     * a pair that applyFunctionStatus parses, though the parsed codes 7 and 15 are not in the
     * list.
     */
    private static final int[] functionCodes = new int[]{1, 3, 5, 11, 17, 13, 151, 19};
    private int fragranceOpenStatus;
    private int fragranceWiredStatus;
    private int fragranceRank;

    /**
     * Hour, minute and second come only from a code 7 or 8 payload of exactly three values and are
     * stored unchecked; since the decoded values are bytes, one above 127 arrives as a negative
     * int.
     */
    private int countDownHour;
    private int countDownMinute;
    private int countDownSecond;
    private int countDownStatus;
    private int lightOpenStatus;
    private int lightColoursOpenStatus;
    /**
     * Holds the index 0 to 3 decoded from three flags under code 13 or 14, or the raw first byte
     * when code 14 carries fewer than three values; an unknown flag combination leaves it
     * unchanged.
     */
    private int lightColours;


    /**
     * One int[7] per schedule record, parsed from 151/152 payloads and serialised again by
     * sendFragranceSchedule. The setter keeps the list reference it is given rather than a copy,
     * so the caller and this object share it.
     */
    public List<int[]> nScheduleData = new ArrayList<int[]>();

    /**
     * One int[2] per pair parsed from 19/20 payloads; sendFragranceScheduleOpenStatus sends only
     * the first pair.
     */
    public List<int[]> scheduleOpenStatus = new ArrayList<int[]>();

    /**
     * Applies the decoded entries of pAccessoryInfo.functionStatus to its fields in two passes and
     * returns the same instance, mutated in place. The first pass handles both codes of each pair.
     * The second handles only even codes, but it walks the whole list, and because it runs later
     * its writes take effect over the first pass's.
     */
    static FragranceLampAccessory applyFunctionStatus(FragranceLampAccessory pAccessoryInfo) {
        byte[] parse_V_FCI;
        int i = 0;
        // Stops at whichever is smaller, functionAmount or the list size, so entries past
        // functionAmount are skipped here; for example, functionAmount 3 with five entries reads
        // indices 0 to 2.
        while (i < pAccessoryInfo.functionAmount && i < pAccessoryInfo.functionStatus.size()) {
            Function_Status functionStatus = null;
            try {
                functionStatus = pAccessoryInfo.functionStatus.get(i);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "nFunctionCode:" + pAccessoryInfo.functionStatus.get(i).nFunctionCode);
            // A null result skips the entry entirely. The decoded values are bytes, so the int
            // setters below receive -128 to 127.
            parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(functionStatus);

            if (parse_V_FCI != null) {
                switch (pAccessoryInfo.functionStatus.get(i).nFunctionCode) {
                    case 1:
                    case 2: {
                        pAccessoryInfo.setFragranceOpenStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 3:
                    case 4: {
                        pAccessoryInfo.setFragranceWiredStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 5:
                    case 6: {
                        pAccessoryInfo.setFragranceRank(parse_V_FCI[0]);
                        break;
                    }
                    case 7:
                    case 8: {
                        if (parse_V_FCI.length == 3) {
                            pAccessoryInfo.setFragranceCountDownTime(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2]);
                            Log.d("FragranceLampAccessory", "FragranceLampAccessory-setCountDownTimeStatus  hour  " + (int) parse_V_FCI[0] + "  minute  " + (int) parse_V_FCI[1] + " second  " + (int) parse_V_FCI[2]);
                        }

                        break;
                    }
                    case 11:
                    case 12: {
                        pAccessoryInfo.setFragranceCountDownStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 19:
                    case 20: {
                        // pairs of values
                        List<int[]> data = new ArrayList<int[]>();
                        int nLength = 0;
                        // Reads consecutive pairs and drops a trailing odd byte: a five-byte
                        // payload gives [b0,b1] and [b2,b3]. An empty payload stores an empty
                        // list, replacing the previous one.
                        while (nLength + 2 <= parse_V_FCI.length) {
                            int[] temp = new int[2];
                            temp[0] = (int) parse_V_FCI[nLength++];
                            temp[1] = (int) parse_V_FCI[nLength++];
                            data.add(temp);
                        }

                        pAccessoryInfo.setFragranceScheduleOpenStatus(data);
                        break;
                    }
                    case 13:
                    case 14: {
                        // With fewer than three values nothing is stored; the values are only
                        // logged. Otherwise only four combinations map to an index: (1,0,0) to 0,
                        // (0,1,0) to 1, (0,0,1) to 2 and (0,0,0) to 3, the inverse of
                        // sendChangeLightColours. Any other, such as (1,1,0), leaves lightColours
                        // as it was, and bytes beyond the third are ignored.
                        if (parse_V_FCI.length >= 3) {
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI.length:" + parse_V_FCI.length);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[0]:" + parse_V_FCI[0]);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[1]:" + parse_V_FCI[1]);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[2]:" + parse_V_FCI[2]);
                        /**Byte 0 Warm light ： 1  0      0
                         * Byte 1  W+C  0     1      0
                         * Byte 2  Cold light ： 0    0   1*/

                            if (parse_V_FCI[0] == 1 && parse_V_FCI[1] == 0 && parse_V_FCI[2] == 0) {
                                pAccessoryInfo.setLightColours(0);
                            } else if (parse_V_FCI[0] == 0 && parse_V_FCI[1] == 1 && parse_V_FCI[2] == 0) {
                                pAccessoryInfo.setLightColours(1);
                            } else if (parse_V_FCI[0] == 0 && parse_V_FCI[1] == 0 && parse_V_FCI[2] == 1) {
                                pAccessoryInfo.setLightColours(2);
                            } else if (parse_V_FCI[0] == 0 && parse_V_FCI[1] == 0 && parse_V_FCI[2] == 0) {
                                pAccessoryInfo.setLightColours(3);
                            }
                        } else {
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI.length==1----parse_V_FCI.length:" + parse_V_FCI.length);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[0]:" + parse_V_FCI[0]);
                        }
                        break;
                    }
                    case 15:
                    case 16: {
                        Glog.E("Fragrance_AND_COLOUR_LIGHT_GET_ISONOFF", "parse_V_FCI.length==1----parse_V_FCI.length:" + parse_V_FCI.length);
                        Glog.E("Fragrance_AND_COLOUR_LIGHT_GET_ISONOFF", "彩灯parse_V_FCI[0]:" + parse_V_FCI[0]);
                        pAccessoryInfo.setLightColoursOpenStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 17:
                    case 18: {
                        Glog.E("Fragrance_AND_LIGHT_GET_ISONOFF", "parse_V_FCI.length:" + parse_V_FCI.length);
                        Glog.E("Fragrance_AND_LIGHT_GET_ISONOFF--**--", "parse_V_FCI[0]:" + parse_V_FCI[0]);
                        pAccessoryInfo.setLightOpenStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 253:
                    case 254:


                        // Passes the entry's raw _V_FCI, not the decoded parse_V_FCI, to setName.
                        pAccessoryInfo.setName(pAccessoryInfo.functionStatus.get(i)._V_FCI);


                        break;
                    case 151:
                    case 152: {
                        // groups of seven values per schedule entry
                        List<int[]> data = new ArrayList<int[]>();
                        int nLength = 0;
                        // Cuts the payload into seven-value records and drops any remainder: 14
                        // bytes give two records, and 17 bytes also give two, with the last three
                        // bytes dropped.
                        while (nLength + 7 <= parse_V_FCI.length) {
                            int[] temp = new int[7];
                            temp[0] = (int) parse_V_FCI[nLength++];
                            temp[1] = (int) parse_V_FCI[nLength++];
                            temp[2] = (int) parse_V_FCI[nLength++];
                            temp[3] = (int) parse_V_FCI[nLength++];
                            temp[4] = (int) parse_V_FCI[nLength++];
                            temp[5] = (int) parse_V_FCI[nLength++];
                            temp[6] = (int) parse_V_FCI[nLength++];
                            data.add(temp);
                        }
                        Glog.E("Ameba_CMD_GET_Schedule", "parse_V_FCI[].length:" + parse_V_FCI.length);
                        Glog.E("Ameba_CMD_GET_Schedule", "parse_V_FCI[].length:" + BluetoothUtils.byteArray2HexStr(parse_V_FCI));

                        // A payload shorter than seven stores nothing, so the previous schedule
                        // stays. If bytes 3 to 6 of the first record are all zero, the whole list
                        // is cleared and an empty schedule is stored, even when later records are
                        // non-zero.
                        if (parse_V_FCI.length >= 7) {
                            if (parse_V_FCI[3] == 0x00 && parse_V_FCI[4] == 0x00 && parse_V_FCI[5] == 0x00 && parse_V_FCI[6] == 0x00) {
                                data.clear();
                            }
                            pAccessoryInfo.setFragranceScheduleData(data);
                        }


                        break;
                    }
                    default:
                        break;
                }
            }

            i++;
        }
        // Second pass over every entry regardless of functionAmount, handling even codes only. An
        // even-coded entry inside functionAmount is applied twice and one beyond it once; odd
        // codes beyond it are not applied at all.
        for (i = 0; i < pAccessoryInfo.functionStatus.size(); i++) {
            parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(pAccessoryInfo.functionStatus.get(i));
            if (parse_V_FCI != null) {
                switch (pAccessoryInfo.functionStatus.get(i).nFunctionCode) {
                    case 2: {
                        pAccessoryInfo.setFragranceOpenStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 4: {
                        pAccessoryInfo.setFragranceWiredStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 6: {
                        pAccessoryInfo.setFragranceRank(parse_V_FCI[0]);
                        break;
                    }
                    case 8: {
                        if (parse_V_FCI.length == 3) {
                            pAccessoryInfo.setFragranceCountDownTime(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2]);
                            Log.d("FragranceLampAccessory", "FragranceLampAccessory-setCountDownTimeStatus  hour  " + (int) parse_V_FCI[0] + "  minute  " + (int) parse_V_FCI[1] + " second  " + (int) parse_V_FCI[2]);
                        }

                        break;
                    }
                    case 12: {
                        pAccessoryInfo.setFragranceCountDownStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 14: {
                        Log.d("FragranceLampAccessory", "FragranceLampAccessory-length :  " + parse_V_FCI.length);
                        Log.d("FragranceLampAccessory", "FragranceLampAccessory-setLightColours :  " + parse_V_FCI[0]);
                        // Only a single value is stored as it is; three flags were mapped to a
                        // colour index in the 13/14 case above.
                        if (parse_V_FCI.length < 3)
                            pAccessoryInfo.setLightColours(parse_V_FCI[0]);
                        break;
                    }
                    case 20: {
                        List<int[]> data = new ArrayList<int[]>();
                        int nLength = 0;
                        while (nLength + 2 <= parse_V_FCI.length) {
                            int[] temp = new int[2];
                            temp[0] = (int) parse_V_FCI[nLength++];
                            temp[1] = (int) parse_V_FCI[nLength++];
                            data.add(temp);
                        }

                        pAccessoryInfo.setFragranceScheduleOpenStatus(data);
                        break;
                    }
                    case 18: {
                        pAccessoryInfo.setLightOpenStatus(parse_V_FCI[0]);
                        break;
                    }
                    case 152: {
                        List<int[]> data = new ArrayList<int[]>();
                        int nLength = 0;
                        // As in the 151/152 case above, a short payload or an all-zero first
                        // record leaves what that case stored.
                        while (nLength + 7 <= parse_V_FCI.length) {
                            int[] temp = new int[7];
                            temp[0] = (int) parse_V_FCI[nLength++];
                            temp[1] = (int) parse_V_FCI[nLength++];
                            temp[2] = (int) parse_V_FCI[nLength++];
                            temp[3] = (int) parse_V_FCI[nLength++];
                            temp[4] = (int) parse_V_FCI[nLength++];
                            temp[5] = (int) parse_V_FCI[nLength++];
                            temp[6] = (int) parse_V_FCI[nLength++];
                            data.add(temp);
                        }
                        if (parse_V_FCI.length >= 7 && !(parse_V_FCI[3] == 0x00 && parse_V_FCI[4] == 0x00 && parse_V_FCI[5] == 0x00 && parse_V_FCI[6] == 0x00))
                            pAccessoryInfo.setFragranceScheduleData(data);
                        break;
                    }
                    case 254: {
                        pAccessoryInfo.setName(pAccessoryInfo.functionStatus.get(i)._V_FCI);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Returns the argument itself, so callers may use either reference.
        return pAccessoryInfo;
    }

    @Override
    public int getFragranceOpenStatus() {
        return fragranceOpenStatus;
    }

    @Override
    public void setFragranceOpenStatus(int openStatus) {
        fragranceOpenStatus = openStatus;
    }

    @Override
    public int getFragranceWiredStatus() {
        return fragranceWiredStatus;
    }

    @Override
    public void setFragranceWiredStatus(int status) {
        fragranceWiredStatus = status;
    }

    @Override
    public int getFragranceRank() {
        return fragranceRank;
    }

    @Override
    public void setFragranceRank(int rank) {
        fragranceRank = rank;
    }

    @Override
    public int getFragranceCoutDownTimeHour() {
        return countDownHour;
    }

    @Override
    public int getFragranceCoutDownTimeMinute() {
        return countDownMinute;
    }

    @Override
    public int getFragranceCoutDownTimeSecond() {
        return countDownSecond;
    }

    /**
     * Stores the three values as given, with no range check.
     */
    @Override
    public void setFragranceCountDownTime(int hour, int minute, int second) {
        countDownHour = hour;
        countDownMinute = minute;
        countDownSecond = second;
    }

    @Override
    public int getFragranceCountDownStatus() {
        return countDownStatus;
    }

    @Override
    public void setFragranceCountDownStatus(int status) {
        countDownStatus = status;
    }

    @Override
    public List<int[]> getFragranceScheduleOpenStatus() {
        return scheduleOpenStatus;
    }

    @Override
    public void setFragranceScheduleOpenStatus(List<int[]> nData) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getFragranceScheduleOpenStatus.
        scheduleOpenStatus = nData;
    }

    @Override
    public List<int[]> getFragranceScheduleData() {
        return nScheduleData;
    }

    @Override
    public void setFragranceScheduleData(List<int[]> nData) {
        nScheduleData = nData;
    }

    @Override
    public int getLightOpenStatus() {
        return lightOpenStatus;
    }

    @Override
    public void setLightOpenStatus(int nLightOpenStatus) {
        lightOpenStatus = nLightOpenStatus;
    }

    @Override
    public int getLightColoursOpenStatus() {
        return lightColoursOpenStatus;
    }

    @Override
    public void setLightColoursOpenStatus(int nLightOpenStatus) {
        lightColoursOpenStatus = nLightOpenStatus;
    }

    @Override
    public int getLightColours() {
        return lightColours;
    }

    @Override
    public void setLightColours(int nColours) {
        lightColours = nColours;
    }

    /**
     * Single-value route: one AccessoryDataInfo carrying code 2, the even member of the
     * open-status pair, with the value narrowed to short.
     */
    @Override
    public void sendChangeFragranceOpenStatus(int openStatus) {
        AccessoryDataInfo pAccessoryDataInfo = new AccessoryDataInfo();
        pAccessoryDataInfo.nAID = this.aid;
        pAccessoryDataInfo.nAccessoryType = this.type;
        pAccessoryDataInfo.nFunctionCode = 2;
        pAccessoryDataInfo.nFunctionCodeAmount = 1;
        // The cast keeps only the low 16 bits, so 70000 would be sent as 4464.
        pAccessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);
        ArrayList<AccessoryDataInfo> pData = new ArrayList<AccessoryDataInfo>();
        pData.add(pAccessoryDataInfo);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pData);
    }

    @Override
    public void sendChangeFragranceWiredStatus(int status) {
        AccessoryDataInfo pAccessoryDataInfo = new AccessoryDataInfo();
        pAccessoryDataInfo.nAID = this.aid;
        pAccessoryDataInfo.nAccessoryType = this.type;
        // Code 4 is the even member of the pair parsed as 3/4.
        pAccessoryDataInfo.nFunctionCode = 4;
        pAccessoryDataInfo.nFunctionCodeAmount = 1;
        pAccessoryDataInfo.pFunctionCodeInfo.add((short) status);
        ArrayList<AccessoryDataInfo> pData = new ArrayList<AccessoryDataInfo>();
        pData.add(pAccessoryDataInfo);

        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pData);
    }

    @Override
    public void sendChangeFragranceRank(int rank) {
        AccessoryDataInfo pAccessoryDataInfo = new AccessoryDataInfo();
        pAccessoryDataInfo.nAID = this.aid;
        pAccessoryDataInfo.nAccessoryType = this.type;
        // Code 6 is the even member of the rank pair parsed as 5/6.
        pAccessoryDataInfo.nFunctionCode = 6;
        pAccessoryDataInfo.nFunctionCodeAmount = 1;
        pAccessoryDataInfo.pFunctionCodeInfo.add((short) rank);
        ArrayList<AccessoryDataInfo> pData = new ArrayList<AccessoryDataInfo>();
        pData.add(pAccessoryDataInfo);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pData);

    }

    /**
     * Multi-value route: the three values go into this accessory's functionStatus under code 8,
     * and the accessory itself is sent.
     */
    @Override
    public void sendChangeFragranceCountDownTime(int hour, int minute, int second) {
        // Each value sits in the first byte of a two-byte slot and the second byte stays zero, so
        // 2 h 30 min 5 s gives {2,0,30,0,5,0}. The byte cast wraps values above 255; 300, for
        // example, becomes 44.
        byte[] timeByteArray = new byte[6];
        timeByteArray[0] = (byte) hour;
        timeByteArray[2] = (byte) minute;
        timeByteArray[4] = (byte) second;
        ArrayList<Accessory> pData = new ArrayList<Accessory>();
        // Clearing discards any received status entries on this object, so its functionStatus
        // afterwards holds only this command, while functionAmount is left as it was.
        this.getFunctionStatus().clear();
        Function_Status pFunctionStatusValue = new Function_Status(
                8, 3, timeByteArray);
        this.getFunctionStatus().add(pFunctionStatusValue);

        pData.add(this);
        Glog.E("sendChangeFragranceCountDownTime", "sendChangeFragranceCountDownTime...--hour:" + hour + "minute:" + minute + "second:" + second);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, pData);
    }

    @Override
    public void sendChangeFragranceCountDownStatus(int openStatus) {
        AccessoryDataInfo pAccessoryDataInfo = new AccessoryDataInfo();
        pAccessoryDataInfo.nAID = this.aid;
        pAccessoryDataInfo.nAccessoryType = this.type;
        // Code 12 is the even member of the countdown-status pair parsed as 11/12.
        pAccessoryDataInfo.nFunctionCode = 12;
        pAccessoryDataInfo.nFunctionCodeAmount = 1;
        pAccessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);
        ArrayList<AccessoryDataInfo> pData = new ArrayList<AccessoryDataInfo>();
        pData.add(pAccessoryDataInfo);
        Glog.E("sendChangeFragranceCountDownStatus", "sendChangeFragranceCountDownStatus...--openStatus:" + openStatus);
        iotcHACtrl.hacmd_28EditQueryFunction(
                uid,
                1, 0, 1, pData);
    }

    /**
     * Uses the same payload layout and the same clearing as sendChangeFragranceCountDownTime,
     * under code 10, which neither switch in applyFunctionStatus handles.
     */
    @Override
    public void sendFragranceScheduleSync(int hour, int minute, int second) {
        byte[] timeByteArray = new byte[6];
        timeByteArray[0] = (byte) hour;
        timeByteArray[2] = (byte) minute;
        timeByteArray[4] = (byte) second;
        ArrayList<Accessory> pData = new ArrayList<Accessory>();
        this.getFunctionStatus().clear();
        Function_Status pFunctionStatusValue = new Function_Status(
                10, 3, timeByteArray);
        this.getFunctionStatus().add(pFunctionStatusValue);

        pData.add(this);
        iotcHACtrl.hacmd_28EditQueryFunction(uid,
                pData);

    }

    @Override
    public void sendFragranceScheduleOpenStatus() {
        // When no pairs are stored, nothing is sent.
        if (!scheduleOpenStatus.isEmpty()) {
            // Two values in two-byte slots, so a first pair [1,0] gives {1,0,0,0}; pairs after the
            // first are not sent.
            byte[] timeByteArray = new byte[4];
            timeByteArray[0] = (byte) scheduleOpenStatus.get(0)[0];
            timeByteArray[2] = (byte) scheduleOpenStatus.get(0)[1];
            ArrayList<Accessory> pData = new ArrayList<Accessory>();
            this.getFunctionStatus().clear();
            Function_Status pFunctionStatusValue = new Function_Status(
                    20, 2, timeByteArray);
            this.getFunctionStatus().add(pFunctionStatusValue);

            pData.add(this);
            iotcHACtrl.hacmd_28EditQueryFunction(uid,
                    pData);
        }
    }

    @Override
    public int sendFragranceSchedule() {
        ArrayList<Accessory> pData = new ArrayList<Accessory>();
        // Fourteen bytes per record, two per value, so three records need 42 bytes. An empty
        // schedule still sends a zero-length payload with amount 0.
        byte[] timeByteArray = new byte[nScheduleData.size() * 2 * 7];
        int j = 0;
        for (int[] nData : nScheduleData) {
            // Because j++ * 2 advances one value at a time and writes at even offsets, record k
            // fills bytes 14k, 14k+2, ..., 14k+12 and the odd bytes stay zero. A record shorter
            // than seven ints throws ArrayIndexOutOfBoundsException.
            timeByteArray[j++ * 2] = (byte) nData[0];
            timeByteArray[j++ * 2] = (byte) nData[1];
            timeByteArray[j++ * 2] = (byte) nData[2];
            timeByteArray[j++ * 2] = (byte) nData[3];
            timeByteArray[j++ * 2] = (byte) nData[4];
            timeByteArray[j++ * 2] = (byte) nData[5];
            timeByteArray[j++ * 2] = (byte) nData[6];

        }


        // Code 152 with seven values per record, matching what the 151/152 parsing cuts back into
        // int[7] records.
        Function_Status pFunctionStatusValue = new Function_Status(
                152, nScheduleData.size() * 7, timeByteArray);
        this.getFunctionStatus().clear();
        this.getFunctionStatus().add(pFunctionStatusValue);
        // Sets functionAmount to 1, the single entry now in the list; the other multi-value sends
        // do not touch it.
        this.setFunctionAmount(this.getFunctionStatus().size());

        pData.add(this);
        // Returns whatever hacmd_28EditQueryFunction returns; the other send methods discard that
        // result.
        return iotcHACtrl.hacmd_28EditQueryFunction(uid,
                pData);
    }

    @Override
    public void sendChangeLightOpenStatus(int openStatus) {
        AccessoryDataInfo pAccessoryDataInfo = new AccessoryDataInfo();
        pAccessoryDataInfo.nAID = this.aid;
        pAccessoryDataInfo.nAccessoryType = this.type;
        // Code 18 is the even member of the light on/off pair parsed as 17/18.
        pAccessoryDataInfo.nFunctionCode = 18;
        pAccessoryDataInfo.nFunctionCodeAmount = 1;
        pAccessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);
        ArrayList<AccessoryDataInfo> pData = new ArrayList<AccessoryDataInfo>();
        pData.add(pAccessoryDataInfo);
        Glog.E("sendChangeLightOpenStatus", "sendChangeLightOpenStatus...--nAccessoryType:" + pAccessoryDataInfo.nAccessoryType);
        iotcHACtrl.hacmd_28EditQueryFunction(
                uid,
                1, 0, 1, pData);

    }

    @Override
    public void sendChangeLightColoursOpenStatus(int openStatus) {
        AccessoryDataInfo pAccessoryDataInfo = new AccessoryDataInfo();
        pAccessoryDataInfo.nAID = this.aid;
        pAccessoryDataInfo.nAccessoryType = this.type;
        // Code 16 is the even member of the pair parsed as 15/16.
        pAccessoryDataInfo.nFunctionCode = 16;
        pAccessoryDataInfo.nFunctionCodeAmount = 1;
        pAccessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);
        ArrayList<AccessoryDataInfo> pData = new ArrayList<AccessoryDataInfo>();
        pData.add(pAccessoryDataInfo);
        Glog.E("sendChangeLightColoursOpenStatus", "sendChangeLightColoursOpenStatus...--nAccessoryType:" + pAccessoryDataInfo.nAccessoryType);
        iotcHACtrl.hacmd_28EditQueryFunction(
                uid,
                1, 0, 1, pData);
    }

    @Override
    public void sendChangeLightColours(int colours) {
        /**Byte 0 Warm light ： 1  0      0
         * Byte 1  W+C  0     1      0
         * Byte 2  Cold light ： 0    0   1*/
        int parse_V_FCI1 = 1, parse_V_FCI0 = 0, parse_V_FCI2 = 0;

        // Any value other than 0, 1 or 2, such as 3 or 7, sends all three flags as zero, which
        // applyFunctionStatus decodes back as 3. The initial values above are overwritten in every
        // branch.
        if (colours == 0) {
            parse_V_FCI0 = 1;
            parse_V_FCI1 = 0;
            parse_V_FCI2 = 0;
        } else if (colours == 1) {
            parse_V_FCI0 = 0;
            parse_V_FCI1 = 1;
            parse_V_FCI2 = 0;
        } else if (colours == 2) {
            parse_V_FCI0 = 0;
            parse_V_FCI1 = 0;
            parse_V_FCI2 = 1;
        } else {
            parse_V_FCI0 = 0;
            parse_V_FCI1 = 0;
            parse_V_FCI2 = 0;
        }
        // Flags go in two-byte slots, as in the countdown payload, so colours 1 gives
        // {0,0,1,0,0,0}.
        byte[] timeByteArray = new byte[6];
        timeByteArray[0] = (byte) parse_V_FCI0;
        timeByteArray[2] = (byte) parse_V_FCI1;
        timeByteArray[4] = (byte) parse_V_FCI2;
        ArrayList<Accessory> pData = new ArrayList<Accessory>();
        this.getFunctionStatus().clear();
        // Code 14 with three values, with the same clearing of functionStatus as in the countdown
        // send.
        Function_Status pFunctionStatusValue = new Function_Status(
                14, 3, timeByteArray);
        this.getFunctionStatus().add(pFunctionStatusValue);

        pData.add(this);
        Glog.E("sendChangeLightColours", "sendChangeLightColours---timeByteArray:" + BluetoothUtils.byteArray2HexStr(timeByteArray));
        iotcHACtrl.hacmd_28EditQueryFunction(uid,
                pData);
    }

    @Override
    public void sendChangePassword(String uid, String oldPwd, String newPwd) {
        // Uses the uid parameter, not this accessory's uid field.
        iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
    }

    @Override
    public int sendCMD27QueryFunction() {
        // Queries the codes listed in functionCodes through the base class and returns its result.
        return super.sendCMD27QueryFunction(functionCodes);
    }


}

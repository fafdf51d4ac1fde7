/*
 * Defines command codes and byte layouts for a set of custom camera control messages, on top of
 * the inherited AVIOCTRLDEFs definitions. Each code comes in a request/response pair where the
 * response is the request plus one, and the hex values jump from 0x5009 to 0x5010, so
 * 0x500A–0x500F are never used. Static parseContent methods build request bodies as fixed-size
 * little-endian buffers, using Packet helpers for ints and shorts and floatToByteArray_Little for
 * floats. The response classes only declare a payload size. STimeDay decodes an 8-byte time
 * struct, reads its fields as GMT and formats them in the default time zone.
 */
package calvotra.base;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * IPC摄像机协议定义。
 */
public class CustomCommand extends AVIOCTRLDEFs
{
    /** 获取设备灯的开关请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_REQ = 0x5001;

    /** 获取设备灯的开关回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP = 0x5002;

    /** 设置设备灯的开关请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ = 0x5003;

    /** 设置设备灯的开关回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP = 0x5004;

    /** 获取光源亮度请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_BRIGHTNESS_REQ = 0x5005;

    /** 获取光源亮度回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_BRIGHTNESS_RESP = 0x5006;

    /** 设置光源亮度请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_BRIGHTNESS_REQ = 0x5007;

    /** 设置光源亮度回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_BRIGHTNESS_RESP = 0x5008;

    /** 获取光源色温请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_REQ = 0x5009;

    /** 获取光源色温回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_RESP = 0x5010;

    /** 设置光源色温请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_COLOR_TEMPERATURE_REQ = 0x5011;

    /** 设置光源色温回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_COLOR_TEMPERATURE_RESP = 0x5012;

    /** 设置光源颜色请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_RGB_REQ = 0x5015;

    /** 设置光源颜色回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_RGB_RESP = 0x5016;

    /** 获取光源颜色请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_RGB_REQ = 0x5013;

    /** 获取光源颜色回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_RGB_RESP = 0x5014;

    /** 获取PIR状态请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_REQ = 0x5017;

    /** 获取PIR状态回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP = 0x5018;

    /** 设置PIR状态请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ = 0x5019;

    /** 设置PIR状态回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP = 0x5020;

    /** 获取PIR灵敏度请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_SENSITIVITY_REQ = 0x5021;

    /** 获取PIR灵敏度回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_SENSITIVITY_RESP = 0x5022;

    /** 设置PIR灵敏度请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_SENSITIVITY_REQ = 0x5023;

    /** 设置PIR灵敏度回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_SENSITIVITY_RESP = 0x5024;

    /** 获取PIR定时开关时间请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_TIMER_REQ = 0x5025;

    /** 获取PIR定时开关时间回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_TIMER_RESP = 0x5026;

    /** 设置PIR定时开关时间请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_TIMER_REQ = 0x5027;

    /** 设置PIR定时开关时间回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_TIMER_RESP = 0x5028;

    /** 获取录像状态请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_REQ = 0x5029;

    /** 获取录像状态回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_RESP = 0x5030;

    /** 设置设备时间请求*/
    public static final int IOTYPE_ATOBO_IPCAM_SETDEVICETIME_REQ = 0x5031;

    /** 设置设备时间回应*/
    public static final int IOTYPE_ATOBO_IPCAM_SETDEVICETIME_RESP = 0x5032;

    /** 获取消息图片请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_NOTIFICATION_IMAGE_REQ = 0x5033;

    /** 获取消息图片回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_NOTIFICATION_IMAGE_RESP = 0x5034;

    /** 获取班级编码请求*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_REQ = 0x5035;

    /** 获取班级编码回应*/
    public static final int IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_RESP = 0x5036;


    /******************************用户扩展协议***********************************/

    /** 设置人体检测延时时间请求*/
    public static final int IOTYPE_USER_IPCAM_SET_PIR_MOTION_DELAY_TIME_REQ = 0x5039;

    /** 设置人体检测延时时间回应*/
    public static final int IOTYPE_USER_IPCAM_SET_PIR_MOTION_DELAY_TIME_RESP = 0x5040;

    /** 获取人体检测延时时间请求*/
    public static final int IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_REQ = 0x5037;

    /** 获取人体检测延时时间回应*/
    public static final int IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_RESP = 0x5038;

    /** 获取人体检测距离请求*/
    public static final int IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_REQ = 0x5041;

    /** 获取人体检测距离回应*/
    public static final int IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_RESP = 0x5042;

    /** 设置人体检测距离请求*/
    public static final int IOTYPE_USER_IPCAM_SET_PIR_DETECTION_DISTANCE_REQ = 0x5043;

    /** 设置人体检测距离回应*/
    public static final int IOTYPE_USER_IPCAM_SET_PIR_DETECTION_DISTANCE_RESP = 0x5044;

    /**
     * Returns the 4 IEEE 754 bytes of value with the least significant byte first. Worked example:
     * 1.0f has bits 0x3F800000, which gives 3F 80 00 00 and then, reversed, 00 00 80 3F.
     */
    public static byte[] floatToByteArray_Little(float value) {
        /*
        第一步将32位float转换为其32位int位表示
         */
        int fbit = Float.floatToIntBits(value);
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Shifting by 24, 16, 8 and then 0 and narrowing to byte keeps only the low 8 bits
            // each time, so b holds the most significant byte first.
            b[i] = (byte) (fbit >> (24 - i * 8));
        }
        int len = b.length;
        // 转换为小端序
        byte[] dest = new byte[len];
        // The reversal works on a copy, so b keeps its big-endian order.
        System.arraycopy(b, 0, dest, 0, len);
        byte temp;
        // With len 4 this makes two swaps, 0 with 3 and 1 with 2, which turns the big-endian order
        // into little-endian.
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        return dest;

    }

    public static class SMsgAVIoctrlSetDeviceTimeReq
    {
        byte[] payload = new byte[2];

        /**
         * Builds a 12-byte body with nYear as a little-endian int at bytes 0–3 and value as a
         * little-endian float at bytes 4–7. Bytes 8–11 stay zero.
         */
        public static byte[] parseContent(int nYear, float value) {
            byte[] result = new byte[12];
            byte[] ctypeLed = Packet.intToByteArray_Little(nYear);
            byte[] nightVision = CustomCommand.floatToByteArray_Little(value);

            System.arraycopy(ctypeLed, 0, result, 0, 4);
            System.arraycopy(nightVision, 0, result, 4, 4);
            return result;
        }

    }

    public static class SMsgAVIoctrlSetDeviceTimeResq
    {
        byte[] payload = new byte[4];
    }

    public static class SMsgAVIoctrlGetRecordStatusReq
    {
        static byte[] payload = new byte[4];

        /**
         * Each call returns the same static 4-byte array, whose bytes start at zero, rather than a
         * new buffer.
         */
        public static byte[] parseContent() {
            return payload;
        }
    }

    public static class SMsgAVIoctrlGetRecordStatusResp
    {
        byte[] payload = new byte[4];
    }

    public static class SMsgAVIoctrlSetPIRStatusReq
    {
        byte[] payload = new byte[4];

        /**
         * Builds an 8-byte body with serial as a little-endian int at bytes 0–3 and zeros at bytes
         * 4–7. For example, serial 1 gives 01 00 00 00 00 00 00 00.
         */
        public static byte[] parseContent(int serial) {
            byte[] result = new byte[8];
            byte[] ctypeLed = Packet.intToByteArray_Little(serial);
            System.arraycopy(ctypeLed, 0, result, 0, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlSetPIRStatusResp
    {
        byte[] payload = new byte[4];
    }

    public static class SMsgAVIoctrlGetPIRStatusReq
    {
        static byte[] payload = new byte[4];

        /**
         * Same shared static array as the other get requests' pattern: it is one instance returned
         * on every call, starting all zero.
         */
        public static byte[] parseContent() {
            return payload;
        }
    }

    public static class SMsgAVIoctrlGetPIRStatusResp
    {
        byte[] payload = new byte[4];
    }

    public static class SMsgAVIoctrlSetLightStatusReq
    {
        byte[] payload = new byte[4];

        /**
         * Same layout as the PIR status set request: serial little-endian at bytes 0–3, then four
         * zero bytes. For example, serial 0 yields all eight bytes zero.
         */
        public static byte[] parseContent(int serial) {
            byte[] result = new byte[8];
            byte[] ctypeLed = Packet.intToByteArray_Little(serial);
            System.arraycopy(ctypeLed, 0, result, 0, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlSetLightStatusResp
    {
        byte[] payload = new byte[4];
    }

    public static class SMsgAVIoctrlGetLightStatusReq
    {
        static byte[] payload = new byte[4];

        /**
         * Returns this class's single static 4-byte array on every call.
         */
        public static byte[] parseContent() {
            return payload;
        }
    }

    public static class SMsgAVIoctrlGetLightStatusResp
    {
        byte[] payload = new byte[4];
    }

    public static class SMsgAVIoctrlSetWifiReq {
        byte[] ssid = new byte[32];
        byte[] password = new byte[32];
        byte[] extra = new byte[10];

        /**
         * Packs the settings into 76 bytes: ssid from offset 0, password from 32, enctype at 64,
         * mode at 65. Bytes 66–75 stay zero, as does any unused tail of each 32-byte slot.
         */
        public static byte[] parseContent(byte[] ssid, byte[] password, byte enctype, byte mode)
        {
            byte[] result = new byte[76];

            // ssid must be at most 32 bytes. A longer one is copied anyway, and the password
            // copied next overwrites its tail.
            System.arraycopy(ssid, 0, result, 0, ssid.length);
            // A password longer than 44 bytes would run past the 76-byte buffer, and
            // System.arraycopy would throw IndexOutOfBoundsException.
            System.arraycopy(password, 0, result, 32, password.length);
            result[64] = enctype;
            result[65] = mode;

            return result;
        }

        /**
         * Same layout as the four-argument form, with extra copied into bytes 66–75.
         */
        public static byte[] parseContent(byte[] ssid, byte[] password, byte enctype, byte mode, byte[] extra)
        {
            byte[] result = new byte[76];

            System.arraycopy(ssid, 0, result, 0, ssid.length);
            System.arraycopy(password, 0, result, 32, password.length);
            result[64] = enctype;
            result[65] = mode;
            // extra may hold at most 10 bytes; a longer array makes System.arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(extra, 0, result, 66, extra.length);

            return result;
        }
    }


    public static class STimeDay
    {
    /*
        typedef struct st_TimeDay
        {
            int16_t      year;
            uint_8       month;
            uint_8       day;
            uint_8       wday;
            uint_8       hour;
            uint_8       minute;
            uint_8       second;
        }st_TimeDay;
    */
        private byte[] raw = new byte[8];
        public short  year;        // 年
        public byte   month;        // 月
        public byte   day;          // 日
        public byte   wday;         // 星期几
        public byte   hour;         // 小时
        public byte   minute;       // 分
        public byte   second;        // 秒

        /**
         * data needs at least 8 bytes, or the copy throws. raw keeps a copy of those 8 bytes for
         * toByteArray and toBurString, while the public fields are decoded from data itself.
         */
        public STimeDay(byte[] data) {
            System.arraycopy(data, 0, raw, 0, 8);
            // The year is the 16-bit little-endian value in bytes 0–1. The remaining fields are
            // single signed bytes in struct order.
            this.year = Packet.byteArrayToShort_Little(data, 0);
            this.month = data[2];
            this.day = data[3];
            this.wday = data[4];
            this.hour = data[5];
            this.minute = data[6];
            this.second = data[7];
        }

        /**
         * Writes the same 8-byte layout the constructor reads. year is cast to short and each
         * other int keeps only its low 8 bits, so month 12 becomes 0x0C and 300 would become 44.
         */
        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            byte[] result = new byte[8];

            byte[] time = Packet.shortToByteArray_Little((short) year);
            System.arraycopy(time, 0, result, 0, 2);

            result[2] = (byte) month;
            result[3] = (byte) day;
            result[4] = (byte) wday;
            result[5] = (byte) hour;
            result[6] = (byte) minute;
            result[7] = (byte) second;

            return result;
        }

        /**
         * Returns the array filled by the constructor itself, not a copy. Later changes to the
         * public fields do not show up in it.
         */
        public byte[] toByteArray()
        {
            return this.raw;
        }

        /**
         * Reads the fields as a GMT time, then formats that instant in the default zone with the
         * locale's default pattern. For example, hour 8 GMT prints as 16 in a UTC+8 zone.
         */
        public String getLocalTime() {
            Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            cld.setTimeInMillis(getTimeInMillis());
            SimpleDateFormat smdf = new SimpleDateFormat();
            smdf.setTimeZone(TimeZone.getDefault());
            return smdf.format(cld.getTime());
        }

        /**
         * Same GMT-to-local conversion as getLocalTime, with a fixed hyphen-separated 24-hour
         * pattern such as year-month-day-HH-mm-ss.
         */
        public String getLocalTime2() {
            Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            cld.setTimeInMillis(getTimeInMillis());
            SimpleDateFormat smdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            smdf.setTimeZone(TimeZone.getDefault());
            return smdf.format(cld.getTime());
        }

        /**
         * The hh pattern is a 12-hour clock with no AM/PM marker, so hour 15 and hour 3 both print
         * as 03.
         */
        public String getLocalTimeSecond() {
            Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            cld.setTimeInMillis(getTimeInMillis());
            SimpleDateFormat smdf = new SimpleDateFormat("hh:mm:ss");
            smdf.setTimeZone(TimeZone.getDefault());
            return smdf.format(cld.getTime());
        }

        /**
         * MMM prints the month's short name in the default locale, followed by the day and the
         * year.
         */
        public String getLocalTimeYearMonth() {
            Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            cld.setTimeInMillis(getTimeInMillis());
            SimpleDateFormat smdf = new SimpleDateFormat("MMM dd,yyyy");
            smdf.setTimeZone(TimeZone.getDefault());
            return smdf.format(cld.getTime());
        }

        /**
         * Builds the instant in GMT from the decoded fields; getLocalTime and the other formatters
         * all use it.
         */
        public long getTimeInMillis() {
            Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            // Calendar counts months from 0, so the struct's month is treated as 1-based: month 1
            // maps to Calendar.JANUARY.
            cld.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
            return cld.getTimeInMillis();
        }

        /**
         * Joins the decimal value of each raw byte with no separator, so bytes 1, 2 give "12".
         * Bytes above 0x7F print as negative numbers, for example 0xFF as "-1".
         */
        public String toBurString()
        {
            StringBuffer sb = new StringBuffer();
            for(byte b : raw)
            {
                sb.append(String.valueOf(b));
            }
            return sb.toString();
        }

    }
}

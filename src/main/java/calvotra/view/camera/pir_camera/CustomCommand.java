/*
 * Adds request and response IOCTRL type codes to the AVIOCTRLDEFs table, together with helpers
 * that lay out the matching payloads as byte arrays. The parseContent methods build outgoing
 * payloads with fields at fixed offsets and unused bytes left zero; ints go through Packet's
 * little-endian helpers and floats through floatToByteArray_Little. STimeDay works both ways: it
 * decodes an eight-byte time block into fields and turns those fields into UTC-based milliseconds
 * and local-time strings. Classes that hold only a content array carry no logic.
 */
package calvotra.view.camera.pir_camera;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CustomCommand extends AVIOCTRLDEFs
{
	
	public static final int IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_REQ = 0x5037;
	public static final int IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_RESP = 0x5038;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_MOTION_DELAY_TIME_REQ = 0x5039;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_MOTION_DELAY_TIME_RESP = 0x5040;

	public static final int IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_REQ = 0x5041;
	public static final int IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_RESP = 0x5042;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_DETECTION_DISTANCE_REQ = 0x5043;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_DETECTION_DISTANCE_RESP = 0x5044;

	public static final int IOTYPE_ATOBO_IPCAM_SETDEVICETIME_REQ = 0x5031;
	public static final int IOTYPE_ATOBO_IPCAM_SETDEVICETIME_RESP = 0x5032;

	public static class SMsgAVIoctrlSetDeviceTimeResq {
		byte[] content = new byte[4];
	}

	public static class SMsgAVIoctrlSetDeviceTimeReq {
		byte[] content = new byte[2];

		// 12-byte payload: little-endian int at 0, little-endian float at 4, rest zero
		public static byte[] parseContent(int a, float t) {
			// For t = 1.0f the bytes written at offset 4 are 00 00 80 3F, as traced in
			// floatToByteArray_Little.
			byte[] result = new byte[4 + 8];
			int offset = 0;
			byte[] temp = Packet.intToByteArray_Little(a);
			System.arraycopy(temp, 0, result, offset, temp.length);
			// The float goes right after however many bytes the int helper produced, so its
			// position follows that array's length.
			offset += temp.length;
			
			byte[] temp2 = floatToByteArray_Little(t);
			System.arraycopy(temp2, 0, result, offset, temp2.length);
			return result;
		}
	}
	
	//浮点类型转字节数组
	public static byte [] floatToByteArray_Little(float f) {
        // floatToIntBits gives the IEEE 754 bit pattern, with every NaN folded to one canonical
        // value; for 1.0f that is 0x3F800000.
        int fbit = Float.floatToIntBits(f);

        byte[] b = new byte[4];  
        // Shifts of 24, 16, 8 and 0, with the cast keeping the low eight bits, put the most
        // significant byte first: 1.0f gives 3F 80 00 00.
        for (int i = 0; i < 4; i++) {  
        	b[i] = (byte) (fbit >> (24 - i * 8));  
        }  
          
        int len = b.length;
        // 两个数组转换  
        byte[] dest = new byte[len];
        System.arraycopy(b, 0, dest, 0, len);
        // Swapping index 0 with 3 and 1 with 2 reverses that order to least significant first, so
        // 1.0f ends as 00 00 80 3F.
        byte temp;  
        // 将顺位第i个与倒数第i个交换
        for (int i = 0; i < len / 2; ++i) {
        	temp = dest[i];  
        	dest[i] = dest[len - i - 1];  
        	dest[len - i - 1] = temp;  
        }
        return dest;
	}
	
	
	public static final int IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_REQ = 0x5029;

	public static final int IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_RESP = 0x5030;
	public static class SMsgAVIoctrlGetRecordStatusResp {
		byte[] content = new byte[4];
	}

	public static class SMsgAVIoctrlGetRecordStatusReq {
		/**
		 * Static, so every parseContent call returns this one shared four-byte array, all zero as
		 * created; a write through any returned reference reaches every later caller.
		 */
		static byte[] content = new byte[4];

		public static byte[] parseContent() {
			return content;
		}
	}
	
	public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ = 0x5019;

	public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP = 0x5020;
	public static class SMsgAVIoctrlSetPIRStatusResp {
		byte[] content = new byte[4];
	}

	public static class SMsgAVIoctrlSetPIRStatusReq {
		byte[] content = new byte[4];

		public static byte[] parseContent(int a) {
			// Eight bytes: the int helper's output at offset 0 and the remaining bytes zero.
			byte[] result = new byte[4 + 4];
			byte b[] = Packet.intToByteArray_Little(a);
			System.arraycopy(b, 0, result, 0, b.length);
			return result;
		}
	}

	public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_REQ = 0x5017;

	public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP = 0x5018;
	public static class SMsgAVIoctrlGetPIRStatusResp {
		byte[] content = new byte[4];
	}

	public static class SMsgAVIoctrlGetPIRStatusReq {
		/**
		 * Same shared, all-zero array as the record status request.
		 */
		static byte[] content = new byte[4];

		public static byte[] parseContent() {
			return content;
		}
	}
	
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ = 0x5003;

	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP = 0x5004;
	public static class SMsgAVIoctrlSetLightStatusResp {
		byte[] content = new byte[4];
	}

	public static class SMsgAVIoctrlSetLightStatusReq {
		byte[] content = new byte[4];

		public static byte[] parseContent(int a) {
			// Same eight-byte layout as the PIR status request: the value at offset 0 and zero
			// after it.
			byte[] result = new byte[4 + 4];
			byte b[] = Packet.intToByteArray_Little(a);
			System.arraycopy(b, 0, result, 0, b.length);
			return result;
		}
	}

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_REQ = 0x5001;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP = 0x5002;
	public static class SMsgAVIoctrlGetLightStatusResp {
		byte[] content = new byte[4];
	}

	public static class SMsgAVIoctrlGetLightStatusReq {
		/**
		 * Same shared, all-zero array as the record status request.
		 */
		static byte[] content = new byte[4];

		public static byte[] parseContent() {
			return content;
		}
	}
	
	
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_BRIGHTNESS_REQ = 0x5007;

	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_BRIGHTNESS_RESP = 0x5008;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_BRIGHTNESS_REQ = 0x5005;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_BRIGHTNESS_RESP = 0x5006;
	
	
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_HIGH_BRIGHTNESS_REQ = 0x5047;

	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_HIGH_BRIGHTNESS_RESP = 0x5048;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_HIGH_BRIGHTNESS_REQ = 0x5045;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_HIGH_BRIGHTNESS_RESP = 0x5046;

	
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_LOW_BRIGHTNESS_REQ = 0x5051;

	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_LOW_BRIGHTNESS_RESP = 0x5052;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_LOW_BRIGHTNESS_REQ = 0x5049;

	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_LOW_BRIGHTNESS_RESP = 0x5050;
     
	public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_SENSITIVITY_REQ = 0x5021;

	public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_SENSITIVITY_RESP = 0x5022;

	public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_SENSITIVITY_REQ = 0x5023;

	public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_SENSITIVITY_RESP = 0x5024;

	public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_TIMER_REQ = 0x5027;

	public static final int IOTYPE_ATOBO_IPCAM_SET_PIR_TIMER_RESP = 0x5028;

	public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_TIMER_REQ = 0x5025;

	public static final int IOTYPE_ATOBO_IPCAM_GET_PIR_TIMER_RESP = 0x5026;

	//最新图片
    public static final int IOTYPE_ATOBO_IPCAM_GET_NOTIFICATION_IMAGE_REQ = 0x5033;
    public static final int IOTYPE_ATOBO_IPCAM_GET_NOTIFICATION_IMAGE_RESP = 0x5034;

	public static final int IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_REQ = 0x5035;

	public static final int IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_RESP = 0x5036;

	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_COLOR_TEMPERATURE_REQ = 0x5011;
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_COLOR_TEMPERATURE_RESP = 0x5012;
	
	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_REQ = 0x5009;
	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_RESP = 0x5010;
	
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_RGB_REQ = 0x5015;
	public static final int IOTYPE_ATOBO_IPCAM_SET_LIGHT_RGB_RESP = 0x5016;

	/**
	 * 0x5013 has four hex digits, like the codes around it.
	 */
	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_RGB_REQ = 0x5013;
	public static final int IOTYPE_ATOBO_IPCAM_GET_LIGHT_RGB_RESP = 0x5014;

	// 8 bytes: year (little-endian short), month, day, day of week, hour, minute, second
    public static class STimeDay
	{
		public short year;
		public byte month, day, wday, hour, minute, second;

		/**
		 * Holds the first eight input bytes as received; toByteArray and toBurString read this
		 * copy, while the public fields are decoded separately.
		 */
		private byte[] raw = new byte[8];

		public STimeDay(byte result[])
		{
			// Copies exactly eight bytes, so an input shorter than eight throws
			// ArrayIndexOutOfBoundsException and any bytes past eight are ignored.
			System.arraycopy(result, 0, raw, 0, raw.length);

			year = Packet.byteArrayToShort_Little(result, 0);
			// Single-byte fields are Java signed bytes, so a raw value above 127 reads as
			// negative.
			month = result[2];
			day = result[3];
			wday = result[4];
			hour = result[5];
			minute = result[6];
			second = result[7];
		}

		public static byte[] parseContent(int s_year, int s_month, int s_day, int s_wday, int s_hour, int s_minute, int s_second)
		{
			byte[] result = new byte[8];
			int offset = 0;
			// Reverses the constructor's layout; the casts keep only the low bits, so an hour
			// passed as 300 is stored as 44 and the year is kept to 16 bits.
			byte[] b = Packet.shortToByteArray_Little((short)s_year);
			System.arraycopy(b, 0, result, offset, b.length);
			offset += b.length;

			result[offset++] = (byte)s_month;
			result[offset++] = (byte)s_day;
			result[offset++] = (byte)s_wday;
			result[offset++] = (byte)s_hour;
			result[offset++] = (byte)s_minute;
			result[offset++] = (byte)s_second;

			return result;
		}

		public String getLocalTime()
		{
			// The fields are read as UTC through getTimeInMillis and then formatted in the
			// device's default time zone with SimpleDateFormat's default pattern for the default
			// locale.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());

			SimpleDateFormat df = new SimpleDateFormat();
			df.setTimeZone(TimeZone.getDefault());

			return df.format(c.getTime());
		}
		public String getLocalTime2()
		{
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			df.setTimeZone(TimeZone.getDefault());

			return df.format(c.getTime());
		}
		public String getLocalTimeSecond()
		{
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());

			// hh is the 12-hour clock, 01 to 12.
			SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss");
			df.setTimeZone(TimeZone.getDefault());

			return df.format(c.getTime());
		}
		
		public String getLocalTimeYearMonth()
		{
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());

			// MMM gives the month's short name in the default locale.
			SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy");
			df.setTimeZone(TimeZone.getDefault());

			return df.format(c.getTime());
		}
		
		public long getTimeInMillis()
		{
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			// Calendar months count from 0, so a stored month of 1 becomes 0 here; the other
			// fields go in unchanged and are read as GMT.
			c.set(year, month - 1, day, hour, minute, second);


			return c.getTimeInMillis();
		}

		public String toBurString()
		{
			// Appends each raw byte as a signed decimal with no separator, so bytes 5 and -1 give
			// "5-1".
			StringBuffer sb = new StringBuffer();
			for(byte b : raw)
			{
				sb.append(String.valueOf(b));
			}

			return sb.toString();
		}

		public byte[] toByteArray()
		{
			// Returns the internal array itself, so writes through it change what toBurString
			// prints but not the decoded fields.
			return this.raw;
		}

	}

	public static class SMsgAVIoctrlSetWifiReq {

		/**
		 * Sizes match the payload slots that parseContent writes: 32, 32, and ten trailing bytes
		 * after auth_mode and key_select.
		 */
		byte[] ssid = new byte[32];
		byte[] password = new byte[32];

		byte[] extra = new byte[10];

		
		public static byte[] parseContent(final byte[] ssid, final byte[] password, final byte auth_mode, final byte key_select)
		{

			// 76 bytes: ssid in a 32-byte slot at 0, password in a 32-byte slot at 32, auth_mode
			// at 64, key_select at 65 and the last ten bytes zero; shorter strings are zero-padded
			// within their slots.
			byte[] result = new byte[32+32+12];
			int offset = 0;

			// A 40-byte ssid fills the first 8 password bytes until the password copy overwrites
			// them, and a password over 44 bytes runs past the array and throws
			// ArrayIndexOutOfBoundsException.
			System.arraycopy(ssid, 0, result, offset, ssid.length);

			offset = 32;

			System.arraycopy(password, 0, result, offset, password.length);

			offset = 64;
			result[offset++] = auth_mode;
			result[offset++] = key_select;

			return result;
		}

		
		public static byte[] parseContent(final byte[] ssid, final byte[] password, final byte auth_mode, final byte key_select, final byte[] extra)
		{

			byte[] result = new byte[32+32+12];
			int offset = 0;

			System.arraycopy(ssid, 0, result, offset, ssid.length);

			offset = 32;

			System.arraycopy(password, 0, result, offset, password.length);

			offset = 64;
			result[offset++] = auth_mode;
			result[offset++] = key_select;

			// extra lands at offset 66, where ten bytes remain, so up to ten fit and a longer
			// array throws ArrayIndexOutOfBoundsException.
			System.arraycopy(extra, 0, result, offset, extra.length);

			return result;
		}


	}
	
}

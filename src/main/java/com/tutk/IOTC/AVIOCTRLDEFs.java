/*
 * Holds io-control type numbers, event and playback command codes, and static builders that return
 * request payloads as byte arrays. Each builder allocates a zeroed array, usually through
 * channelContent, then writes fields at fixed offsets, so any byte it does not write stays zero.
 * putString copies byte strings into fixed fields. STimeDay converts between millisecond instants
 * and the 8-byte GMT date form used in event-list and playback requests. Reply entries are read
 * through SStreamDef and STimeDay, with getTotalSize giving each entry's stride.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * IO-control message types and payload layouts exchanged with a camera over an AV channel.
 *
 * All ints are 4 bytes little-endian, shorts 2 bytes little-endian; strings are fixed-size and
 * zero-padded; "res" bytes are zero. Request layouts (what the builders below produce):
 * <pre>
 *  SMsgAVIoctrlAVStream           (START 0x1FF, STOP 0x2FF, AUDIOSTART 0x300, AUDIOSTOP 0x301,
 *                                  SPEAKERSTART 0x350, SPEAKERSTOP 0x351)
 *                                 int channel @0, res[4] @4                          = 8
 *  SMsgAVIoctrlDeviceInfoReq      res[4]                                             = 4
 *  SMsgAVIoctrlGetSupportStreamReq res[4]                                            = 4
 *  SMsgAVIoctrlGetAudioOutFormatReq int channel @0 (0), res[4] @4                    = 8
 *  SMsgAVIoctrlTimeZone (GET)     int cbSize @0 (=268), int gmtDiff @4, int isSupport @8,
 *                                 name[256] @12, all but cbSize zero                 = 268
 *  SMsgAVIoctrlListWifiApReq      res[4]                                             = 4
 *  SMsgAVIoctrlSetWifiReq         ssid[32] @0, password[32] @32, mode @64, enctype @65, res[10] = 76
 *  SMsgAVIoctrlSetPasswdReq       oldPassword[32] @0, newPassword[32] @32           = 64
 *  SMsgAVIoctrlSetRecordReq       int channel @0, int recordType @4, res[4] @8      = 12
 *  SMsgAVIoctrlGetMotionDetectReq int channel @0, res[4] @4                          = 8
 *  SMsgAVIoctrlGetGuardReq        int channel @0, res[4] @4                          = 8
 *  SMsgAVIoctrlSetStreamCtrlReq   int channel @0, quality @4, res[3] @5             = 8
 *  SMsgAVIoctrlSetEnvironmentReq  int channel @0, mode @4, res[3] @5                = 8
 *  SMsgAVIoctrlGetVideoModeReq    int channel @0, res[4] @4                          = 8
 *  SMsgAVIoctrlFormatExtStorageReq int storage @0, res[4] @4                         = 8
 *  SMsgAVIoctrlListEventReq       int channel @0, STimeDay start @4, STimeDay end @12 (GMT),
 *                                 event @20, status @21, res[2] @22                 = 24
 *  SMsgAVIoctrlSetPresetReq / SMsgAVIoctrlGetPresetReq
 *                                 int channel @0, int presetIndex @4                = 8
 *  SMsgAVIoctrlCruiseStart        int channel @0, mode @4, res[3] @5                = 8
 *  SMsgAVIoctrlCruiseStop         int channel @0, res[4] @4                          = 8
 *  SMsgAVIoctrlSetBrightReq / SMsgAVIoctrSetContrastReq
 *                                 int channel @0, level @4, res[3] @5               = 8
 *  SMsgAVIoctrlGetContrastReq     int channel @0, res[4] @4                          = 8
 *  SMsgAVIoctrlSetClientRecvReadyReq int channel @0, res[4] @4                       = 8
 *  SMsgAVIoctrlDownloadReq        int channel @0, path[256] @4, purpose @260, res[3] = 264
 *  STimeDay                       short year @0, month @2, day @3, wday @4, hour @5, minute @6,
 *                                 second @7                                          = 8
 * </pre>
 * Replies read by Camera / MyCamera (the others are read by the screens, see their handlers):
 * <pre>
 *  GETSUPPORTSTREAM_RESP  int number @0, then number x SStreamDef {short index, short channel}
 *  GETAUDIOOUTFORMAT_RESP int channel @0, int codecId @4 (AVFrame codec, 0x8C = PCM 16-bit),
 *                         int sampleRate @8 (Hz), int channels @12
 *  GET_TIMEZONE_RESP      as SMsgAVIoctrlTimeZone, isSupport 1 = supported
 *  LISTEVENT_RESP         int channel @0, int total @4, index @8, endflag @9, count @10, res @11,
 *                         then count x SAvEvent {STimeDay @0, event @8, status @9, res[2]} (12 each)
 *  EVENT_REPORT           STimeDay @0, res[4] @8, int channel @12, int event @16, res[4] @20 = 24
 * </pre>
 */
public class AVIOCTRLDEFs {

	// Values the code shows as literals, or the request + 1 reply rule the code follows.
	public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;

	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x032A;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 0x032B;
	/**
	 * An alias with the same value as GETAUDIOOUTFORMAT_REQ, so either name sends the same
	 * request.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ = IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x0360;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x0372;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x03A1;

	// Values of this project's own choosing (not shown by the code).
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0718;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0719;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0740;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0741;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0742;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0743;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0780;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0781;
	public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 0x07FF;

	// Event types (the code skips 4 and 6, the "passed" ends of an event).
	public static final int AVIOCTRL_EVENT_ALL = 0;
	public static final int AVIOCTRL_EVENT_MOTIONDECT = 1;
	public static final int AVIOCTRL_EVENT_VIDEOLOST = 2;
	public static final int AVIOCTRL_EVENT_IOALARM = 3;
	public static final int AVIOCTRL_EVENT_MOTIONPASS = 4;
	public static final int AVIOCTRL_EVENT_VIDEORESUME = 5;
	public static final int AVIOCTRL_EVENT_IOALARMPASSED = 6;
	public static final int AVIOCTRL_EVENT_EXPT_REBOOT = 16;
	public static final int AVIOCTRL_EVENT_SDFAULT = 17;

	public AVIOCTRLDEFs() {
	}

	/** int at 0 followed by res bytes, the shape of most channel requests. */
	static byte[] channelContent(int channel, int size) {
		// A new array is all zero, which supplies the res bytes; size must be at least 4 or the
		// copy below throws.
		byte[] result = new byte[size];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
		return result;
	}

	/** Copies str into a zero-padded field of size bytes (cut if longer). */
	static void putString(byte[] dst, int offset, int size, byte[] str) {
		// A null string leaves the field zero, and a longer one is cut to size, e.g. a 40-byte
		// ssid keeps its first 32 bytes; a string of size bytes or more leaves no zero byte inside
		// its field.
		if (str != null) {
			System.arraycopy(str, 0, dst, offset, Math.min(size, str.length));
		}
	}

	public static class SMsgAVIoctrlAVStream {
		public static byte[] parseContent(int channel) {
			// The same 8-byte shape serves all six start and stop types; the io type sent with it
			// decides the action.
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			// Only 4 zero bytes; nothing is filled in.
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			// The channel is always 0 here.
			return channelContent(0, 8);
		}
	}

	public static class SMsgAVIoctrlTimeZone {
		/**
		 * 268 = 4 cbSize + 4 gmtDiff + 4 isSupport + 256 name bytes.
		 */
		public static final int SIZE = 268;

		public static byte[] parseContent() {
			// SIZE goes in as the channel argument so cbSize 268 lands at offset 0; gmtDiff,
			// isSupport and name stay zero.
			return channelContent(SIZE, SIZE);
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			// 76 bytes: two 32-byte strings, mode at 64, enctype at 65, then 10 zero bytes.
			byte[] result = new byte[76];
			putString(result, 0, 32, ssid);
			putString(result, 32, 32, password);
			result[64] = mode;
			result[65] = enctype;
			return result;
		}
	}

	/** One access point of a LISTWIFIAP_RESP: ssid[32], mode, enctype, signal, status. */
	public static class SWifiAp {
		/**
		 * Always 32 bytes; the constructor copies the given ssid in, cut or zero-padded.
		 */
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		/**
		 * A null ssid leaves all 32 bytes zero.
		 */
		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			putString(this.ssid, 0, 32, ssid);
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			// 36 = 32 ssid bytes plus the four one-byte fields, the stride between access points
			// in a reply.
			return 36;
		}
	}

	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			byte[] result = new byte[64];
			// getBytes uses the platform default charset; a null password throws
			// NullPointerException before putString's null check is reached.
			putString(result, 0, 32, oldPassword.getBytes());
			putString(result, 32, 32, newPassword.getBytes());
			return result;
		}
	}

	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			byte[] result = channelContent(channel, 12);
			// recordType at 4 leaves bytes 8 to 11 zero.
			System.arraycopy(Packet.intToByteArray_Little(recordType), 0, result, 4, 4);
			return result;
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlGetGuardReq {
		public static byte[] parseContent(int channel) {
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = channelContent(channel, 8);
			// One quality byte at 4; bytes 5 to 7 stay zero.
			result[4] = quality;
			return result;
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] result = channelContent(channel, 8);
			result[4] = mode;
			return result;
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			// The storage number takes the channel slot at offset 0.
			return channelContent(storage, 8);
		}
	}

	public static class SMsgAVIoctrlListEventReq {
		/**
		 * Example: channel 0 with start 0 ms writes the start STimeDay as 1970-01-01, weekday 4
		 * (Thursday), 00:00:00 at offset 4; event and status follow at 20 and 21.
		 */
		public static byte[] parseConent(int channel, long startUtcMs, long endUtcMs, byte event, byte status) {
			byte[] result = channelContent(channel, 24);
			System.arraycopy(STimeDay.fromUtcMillis(startUtcMs), 0, result, 4, 8);
			System.arraycopy(STimeDay.fromUtcMillis(endUtcMs), 0, result, 12, 8);
			result[20] = event;
			result[21] = status;
			return result;
		}
	}

	public static class SMsgAVIoctrlSetPresetReq {
		public static byte[] parseContent(int channel, int presetIndex) {
			byte[] result = channelContent(channel, 8);
			// presetIndex fills bytes 4 to 7, so no res bytes remain in this 8-byte message.
			System.arraycopy(Packet.intToByteArray_Little(presetIndex), 0, result, 4, 4);
			return result;
		}
	}

	public static class SMsgAVIoctrlGetPresetReq {
		public static byte[] parseContent(int channel, int presetIndex) {
			// Built exactly like SMsgAVIoctrlSetPresetReq.
			byte[] result = channelContent(channel, 8);
			System.arraycopy(Packet.intToByteArray_Little(presetIndex), 0, result, 4, 4);
			return result;
		}
	}

	public static class SMsgAVIoctrlCruiseStart {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] result = channelContent(channel, 8);
			// Cruise mode byte at 4; bytes 5 to 7 stay zero.
			result[4] = mode;
			return result;
		}
	}

	public static class SMsgAVIoctrlCruiseStop {
		public static byte[] parseContent(int channel) {
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlSetBrightReq {
		public static byte[] parseContent(int channel, byte level) {
			byte[] result = channelContent(channel, 8);
			// Level byte at 4, the same layout as the contrast request below.
			result[4] = level;
			return result;
		}
	}

	public static class SMsgAVIoctrSetContrastReq {
		public static byte[] parseContent(int channel, byte level) {
			byte[] result = channelContent(channel, 8);
			result[4] = level;
			return result;
		}
	}

	public static class SMsgAVIoctrlGetContrastReq {
		public static byte[] parseContent(int channel) {
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlSetClientRecvReadyReq {
		public static byte[] parseContent(int channel) {
			return channelContent(channel, 8);
		}
	}

	public static class SMsgAVIoctrlDownloadReq {
		public static byte[] parseContent(int channel, String path, byte purpose) {
			byte[] result = channelContent(channel, 264);
			// The path is cut to 256 bytes at offset 4, purpose sits at 260, and 261 to 263 stay
			// zero; a null path throws on getBytes.
			putString(result, 4, 256, path.getBytes());
			result[260] = purpose;
			return result;
		}
	}

	/** One stream of a GETSUPPORTSTREAM_RESP: short index, short channel. */
	public static class SStreamDef {
		public int index;
		public int channel;

		public SStreamDef(byte[] data, int offset) {
			// offset points at the entry; in a GETSUPPORTSTREAM_RESP entry i starts at 4 + i * 4,
			// so the second starts at 8. The shorts widen to int with their sign.
			index = Packet.byteArrayToShort_Little(data, offset);
			channel = Packet.byteArrayToShort_Little(data, offset + 2);
		}

		public static int getTotalSize() {
			return 4;
		}
	}

	/** One entry of a LISTEVENT_RESP: STimeDay, event, status, res[2]. */
	public static class SAvEvent {
		public static int getTotalSize() {
			// 12 = 8 STimeDay bytes + event + status + 2 res bytes; entry i of a LISTEVENT_RESP
			// starts at 12 + i * 12.
			return 12;
		}
	}

	/** Date and time as the camera sends it, in GMT. */
	public static class STimeDay {
		/**
		 * Keeps the 8 bytes as received; toByteArray returns this same array, so writing into the
		 * result changes it but not the parsed fields.
		 */
		private byte[] raw = new byte[8];
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			// Reads from index 0, so data must start at the time and hold at least 8 bytes.
			System.arraycopy(data, 0, raw, 0, 8);
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			byte[] result = new byte[8];
			// year is cast to short, keeping its low 16 bits.
			System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, result, 0, 2);
			result[2] = (byte) month;
			result[3] = (byte) day;
			result[4] = (byte) wday;
			result[5] = (byte) hour;
			result[6] = (byte) minute;
			result[7] = (byte) second;
			return result;
		}

		static byte[] fromUtcMillis(long utcMs) {
			// GMT, so the fields match the camera's GMT times whatever the device's zone.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			cal.setTimeInMillis(utcMs);
			// Calendar months run 0 to 11 and weekdays 1 (Sunday) to 7, so the shifts give 1 to 12
			// and 0 (Sunday) to 6.
			return parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		}

		public byte[] toByteArray() {
			return raw;
		}

		public long getTimeInMillis() {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			// clear resets every field, including MILLISECOND, which set below leaves alone;
			// without it the current time's milliseconds would be added.
			cal.clear();
			// month - 1 goes back to Calendar's 0-based month; wday is not used here.
			cal.set(year, month - 1, day, hour, minute, second);
			return cal.getTimeInMillis();
		}
	}

	// ---- Added for the camera setting and playback screens (helper CAMSET). Layouts:
	//  SMsgAVIoctrlSetMotionDetectReq int channel @0, int sensitivity @4 (0 off .. 100)      = 8
	//  SMsgAVIoctrlSetGuardReq        int channel @0, main @4, gsens @5, preset @6, mail @7, int ftp @8 = 12
	//  SMsgAVIoctrlTimeZone (SET)     int cbSize @0 (=268), int gmtDiff (minutes) @4, int isSupport @8,
	//                                 name[256] @12                                           = 268
	//  SMsgAVIoctrlPlayRecord         int channel @0, int command @4, int param @8, STimeDay @12,
	//                                 res[4] @20                                              = 24
	//  Replies: SETMOTIONDETECT_RESP / SETGUARD_RESP int result @0; SET_TIMEZONE_RESP as the GET reply;
	//  RECORD_PLAYCONTROL_RESP int command @0, int result @4 (START: the playback AV channel, < 0 none).
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0312;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x0313;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 0x0325;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0327;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x03B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP = 0x03B1;
	public static final int IOTYPE_USER_IPCAM_GETGUARD_REQ = 0x0420;
	public static final int IOTYPE_USER_IPCAM_GETGUARD_RESP = 0x0421;
	public static final int IOTYPE_USER_IPCAM_SETGUARD_REQ = 0x0422;
	public static final int IOTYPE_USER_IPCAM_SETGUARD_RESP = 0x0423;

	/**
	 * Commands for RECORD_PLAYCONTROL, written at offset 4 of SMsgAVIoctrlPlayRecord.
	 */
	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	public static final int AVIOCTRL_RECORD_PLAY_END = 0x07;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			byte[] result = channelContent(channel, 8);
			// The sensitivity int fills bytes 4 to 7, so this message has no res bytes.
			System.arraycopy(Packet.intToByteArray_Little(sensitivity), 0, result, 4, 4);
			return result;
		}
	}

	public static class SMsgAVIoctrlSetGuardReq {
		public static byte[] parseContent(int channel, byte main, byte gSens, byte preset, byte mail, int ftp) {
			// Four flag bytes at 4 to 7, then the ftp int at 8, filling all 12 bytes.
			byte[] result = channelContent(channel, 12);
			result[4] = main;
			result[5] = gSens;
			result[6] = preset;
			result[7] = mail;
			System.arraycopy(Packet.intToByteArray_Little(ftp), 0, result, 8, 4);
			return result;
		}
	}

	public static class SMsgAVIoctrlSetTimeZone {
		public static byte[] parseContent(int gmtDiffMinutes, String name) {
			// cbSize 268 at 0, as in the GET request.
			byte[] result = channelContent(SMsgAVIoctrlTimeZone.SIZE, SMsgAVIoctrlTimeZone.SIZE);
			System.arraycopy(Packet.intToByteArray_Little(gmtDiffMinutes), 0, result, 4, 4);
			// isSupport is always sent as 1.
			System.arraycopy(Packet.intToByteArray_Little(1), 0, result, 8, 4);
			// The name is limited to 255 bytes, so byte 267 always stays zero and ends the name; a
			// null name throws on getBytes.
			putString(result, 12, 255, name.getBytes());
			return result;
		}
	}

	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			// A null time leaves bytes 12 to 19 zero, and a shorter array fills only its own
			// length; bytes 20 to 23 always stay zero.
			byte[] result = channelContent(channel, 24);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(param), 0, result, 8, 4);
			if (time != null) {
				System.arraycopy(time, 0, result, 12, Math.min(8, time.length));
			}
			return result;
		}
	}
}

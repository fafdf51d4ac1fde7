/*
 * Manages RDT connections to home-automation devices over IOTC sessions, with one SIOTCHACTRLINFO
 * per UID in mConnectDict. connect starts a worker that opens the session and RDT channel, then
 * starts a reader thread that reassembles whole frames and hands them to the ConnectionObserver,
 * and a writer thread that drains the command FIFO and runs periodic session checks. The hacmd_
 * methods build payloads and queue frames through sendCmd, and callers decode the replies with
 * checkRDTRecvData and parseRDTRecvData. Apart from that, probe opens a short-lived session for
 * blocking request and reply queries, used by queryDeviceClassCodeAndProdName and the LAN search.
 * devVer, written by probe, goes into the header of every frame built afterwards.
 */
package com.tutk.smarthome;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home-automation command controller: opens an IOTC session and an RDT channel per device UID,
 * sends the numbered commands as frames and hands every RDT read to the ConnectionObserver.
 *
 * Frame layout (all multi-byte fields little-endian):
 * <pre>
 *  [0]    magic 'H' (0x48)
 *  [1]    magic 'A' (0x41)
 *  [2]    protocol version major  (devVer[0]; 1 until the CMD-29 reply is known)
 *  [3]    protocol version minor  (devVer[1]; 0 until the CMD-29 reply is known)
 *  [4..5] total frame length, header included (u16)
 *  [6]    command code (CMDType value)
 *  [7]    stage (hAConntStage value: 3 before the device is ready, 5 after)
 *  [8..9] payload length (u16)
 *  [10..] payload
 * </pre>
 * One RDT read may carry several frames back to back; checkRDTRecvData gives their lengths.
 *
 * Payloads (app to device / device to app):
 * <pre>
 *  CMD 1  passive    [PID u16][ack u8][data]                  / same
 *  CMD 2  class code [FF 00]                                  / [class code u16]
 *  CMD 3  prod name  [FF 00]                                  / [name bytes]
 *  CMD 7  auth       [len u8][password]                       / [response u8] 1 = accepted, 0 = refused
 *  CMD 8  change pwd [len u8][old][len u8][new]               / [response u8] 1 = changed
 *  CMD 11 Wi-Fi list [session u16]                            / [session u16][amount u8][total u8][index u8]
 *                                                               amount x [SSID 32][security 32][signal i32]
 *  CMD 15 set Wi-Fi  [len u8][SSID][len u8][password]         / [response u8] 1 = accepted
 *  CMD 16 get Wi-Fi  -                                        / [SSID 32][MAC 18][security u8][encryption u8][pass 32]
 *  CMD 17 all types  -                                        / [n u8] n x [type u32]
 *  CMD 19 pairing, 31 all items -                             / accessory structure, entries in 19/24 form
 *  CMD 20 delete     [n u8] n x [AID u8]                      / accessory structure, data = deleted AIDs
 *  CMD 24 items      [type u32]                               / accessory structure, entries in 19/24 form
 *  CMD 25 recording  [on/off u8]
 *  CMD 26 recording  [duration u8][model u8][category u8] + entries in 27/28 form
 *  CMD 27 query      [condition u8][function type u8][n u8] n x [AID u8][type u32][FC u8]
 *                                                             / accessory structure, entries in 27/28 form
 *  CMD 28 edit       [condition u8][function type u8][n u8] n x 27/28 entries
 *                                                             / accessory structure, entries in 27/28 form
 *  CMD 29 version    -                                        / n x [u16] version parts (devVer)
 *  CMD 30/32/33 (device to app) [sid u8][total u8][index u8][amount u8][data]; CMD 30/32 (app to
 *                    device, acknowledgement) the same header with entries in 27/28 form
 *  accessory structure: [total u8][index u8][pairing status u8][amount u8][data]
 *  19/24 entry: [AID u8][type u32][function amount u8] then per function [FC u8][n u8][n x u16]
 *  27/28 entry: [AID u8][type u32][FC u8][n u8][n x u16]
 * </pre>
 */
public class IOTCHomeAutomationCtrl {
	public static final String TAG = "IOTCHomeAutomationCtrl";

	/**
	 * Bytes before the payload, and so also the shortest valid frame; both checkRDTRecvData and
	 * parseRDTRecvData use it as a lower bound.
	 */
	public static final int FRAME_HEADER_LENGTH = 10;
	private static final byte FRAME_MAGIC_0 = 0x48;
	private static final byte FRAME_MAGIC_1 = 0x41;
	/**
	 * One RDT read takes at most this many bytes; a longer frame can only be assembled across
	 * reads in readWorker, never in request.
	 */
	private static final int RDT_READ_BUFFER = 8192;
	/**
	 * The reader loop tests isConnectionAlive between reads that block at most this long.
	 */
	private static final int RDT_READ_TIMEOUT_MS = 500;
	/**
	 * The writer runs a session check at most this often, and never sleeps past the next one.
	 */
	private static final int SESSION_CHECK_INTERVAL_MS = 5000;
	/**
	 * Marks a connection that has no RDT channel, either not created yet or already closed;
	 * disconnect relies on it.
	 */
	private static final int NO_CHANNEL = -1;

	/** Device version from the CMD-29 reply; null until then. */
	public char[] devVer;

	/** Connection state per UID. */
	public Map<String, SIOTCHACTRLINFO> mConnectDict = Collections.synchronizedMap(new HashMap<String, SIOTCHACTRLINFO>());

	/**
	 * Result holder: parseRDTRecvData fills data only when it returns true.
	 */
	public class SHACMDRESULTALL {
		public SHACMDRESULT data;
	}

	public IOTCHomeAutomationCtrl() {
	}

	// ------------------------------------------------------------------ SDK set-up

	public static void initIOTC() {
		// The return codes are only logged; nothing here stops later calls when initialization
		// fails.
		int ret = IOTCAPIs.IOTC_Initialize2(0);
		Glog.D(TAG, "IOTC_Initialize2:" + ret);
		ret = RDTAPIs.RDT_Initialize();
		Glog.D(TAG, "RDT_Initialize:" + ret);
	}

	public static String getRDTAPIsVerion() {
		int ver = RDTAPIs.RDT_GetRDTApiVer();
		// One byte per part, high byte first: 0x04010203 gives 4.1.2.3.
		return ((ver >> 24) & 0xFF) + "." + ((ver >> 16) & 0xFF) + "." + ((ver >> 8) & 0xFF) + "." + (ver & 0xFF);
	}

	public static String getSmartDeviceFrameworkVersion() {
		return SmartDevBase.SMARTDEV_BUILD_DATE;
	}

	// ------------------------------------------------------------------ frame codec

	public static byte[] makeCmdData(char[] devVer, short cmdType, byte stage, int payloadLen, byte[] payload) {
		// A null payload forces an empty frame whatever payloadLen says; otherwise payloadLen
		// bytes are copied, so payload must hold at least that many.
		if (payload == null) {
			payloadLen = 0;
		}
		byte[] frame = new byte[FRAME_HEADER_LENGTH + payloadLen];
		frame[0] = FRAME_MAGIC_0;
		frame[1] = FRAME_MAGIC_1;
		// Until CMD 29 has been answered devVer is null, and the header carries version 1.0.
		frame[2] = (byte) (devVer != null && devVer.length > 0 ? devVer[0] : 1);
		frame[3] = (byte) (devVer != null && devVer.length > 1 ? devVer[1] : 0);
		// The total counts the header too: a frame with a 5-byte payload writes 15, bytes 0F 00.
		putShort(frame, 4, frame.length);
		frame[6] = (byte) cmdType;
		frame[7] = stage;
		putShort(frame, 8, payloadLen);
		if (payloadLen > 0) {
			System.arraycopy(payload, 0, frame, FRAME_HEADER_LENGTH, payloadLen);
		}
		return frame;
	}

	/**
	 * Lengths of the whole frames packed one after the other at the start of data.
	 */
	public static int[] checkRDTRecvData(char[] devVer, int len, byte[] data) {
		ArrayList<Integer> lens = new ArrayList<Integer>();
		int off = 0;
		// Stops at the first place that lacks the magic, declares a length below the header size
		// or would run past len, so a partial trailing frame is left out: 25 bytes holding a
		// 10-byte and a 15-byte frame give [10, 15], but 20 bytes with the second cut short give
		// [10].
		while (data != null && off + FRAME_HEADER_LENGTH <= len) {
			if (data[off] != FRAME_MAGIC_0 || data[off + 1] != FRAME_MAGIC_1) {
				break;
			}
			int total = getShort(data, off + 4);
			if (total < FRAME_HEADER_LENGTH || off + total > len) {
				break;
			}
			lens.add(total);
			off += total;
		}
		int[] result = new int[lens.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = lens.get(i);
		}
		return result;
	}

	public static boolean parseRDTRecvData(SIOTCHACTRLINFO info, int len, byte[] frame, SHACMDRESULTALL out) {
		return parseRDTRecvData((char[]) null, len, frame, out);
	}

	public static boolean parseRDTRecvData(char[] devVer, int len, byte[] frame, SHACMDRESULTALL out) {
		// Frames shorter than the header, or a len beyond the array, are rejected before any
		// header byte is read.
		if (out == null || frame == null || len < FRAME_HEADER_LENGTH || len > frame.length) {
			return false;
		}
		if (frame[0] != FRAME_MAGIC_0 || frame[1] != FRAME_MAGIC_1) {
			return false;
		}
		int total = getShort(frame, 4);
		int payloadLen = getShort(frame, 8);
		// The declared total must fit in len and the payload must fit in the total; any bytes
		// after the payload inside the total are ignored.
		if (total > len || FRAME_HEADER_LENGTH + payloadLen > total) {
			return false;
		}
		// Unknown command codes are rejected, so the caller gets false rather than a generic
		// result.
		CMDType operation = CMDType.map(frame[6] & 0xFF);
		if (operation == null) {
			return false;
		}
		byte[] p = new byte[payloadLen];
		System.arraycopy(frame, FRAME_HEADER_LENGTH, p, 0, payloadLen);

		SHACMDRESULT result;
		// The payload decoders index without bounds checks; a reply shorter than its layout throws
		// ArrayIndexOutOfBoundsException, which turns into false here.
		try {
			result = parsePayload(operation, p);
		} catch (ArrayIndexOutOfBoundsException e) {
			Glog.E(TAG, "parseRDTRecvData: short payload for " + operation);
			return false;
		}
		if (result == null) {
			return false;
		}
		// Set after decoding, so every result, including the generic one from the default branch,
		// carries its command, stage and payload length.
		result.operation = operation;
		result.stage = frame[7] & 0xFF;
		result.cmdLength = payloadLen;
		out.data = result;
		return true;
	}

	private static SHACMDRESULT parsePayload(CMDType operation, byte[] p) {
		switch (operation) {
		case TYPE_1_PASSIVE_MODE: {
			SHACMDRESULT_4_Cmd_1_Passive r = new SHACMDRESULT_4_Cmd_1_Passive();
			r._1_passive.usPID = (short) getShort(p, 0);
			r._1_passive.bACK = p[2] != 0;
			// Everything after the PID and the ACK byte is data: a 7-byte payload gives 4 data
			// bytes.
			r._1_passive.nDataLen = p.length - 3;
			r._1_passive.pData = new byte[p.length - 3];
			System.arraycopy(p, 3, r._1_passive.pData, 0, p.length - 3);
			return r;
		}
		case TYPE_2_REPORT_DEVICE_CLASS: {
			SHACMDRESULT_4_Cmd_2_DevClassCode r = new SHACMDRESULT_4_Cmd_2_DevClassCode();
			r._2_usDevClassCode = ClassCode.map(getShort(p, 0));
			return r;
		}
		case TYPE_3_REPORT_DEVICE_PRODUCT_NAME: {
			SHACMDRESULT_4_Cmd_3_ProdName r = new SHACMDRESULT_4_Cmd_3_ProdName();
			r._3_prod_name.nNameLen = p.length;
			r._3_prod_name.pName = p;
			return r;
		}
		case TYPE_7_CLIENT_AUTHENTICATION: {
			SHACMDRESULT_4_Cmd_7_Client_Authentication r = new SHACMDRESULT_4_Cmd_7_Client_Authentication();
			r._7_password.pResponse = (short) (p[0] & 0xFF);
			return r;
		}
		case TYPE_8_CHANGE_PASSWORD: {
			SHACMDRESULT_4_Cmd_8_Change_Password r = new SHACMDRESULT_4_Cmd_8_Change_Password();
			r._8_change_password.pChange_Password_Response = (short) (p[0] & 0xFF);
			return r;
		}
		case TYPE_11_GET_WIFI_LIST: {
			SHACMDRESULT_4_Cmd_11_Get_Wifi_List r = new SHACMDRESULT_4_Cmd_11_Get_Wifi_List();
			r._11_get_wifi_list.nSessionId = (short) getShort(p, 0);
			r._11_get_wifi_list.nAmount = p[2] & 0xFF;
			r._11_get_wifi_list.nRespTotal = p[3] & 0xFF;
			r._11_get_wifi_list.nRespIndex = p[4] & 0xFF;
			int off = 5;
			// Stops after nAmount entries or when the next 68-byte entry would pass the end, so a
			// truncated list yields fewer entries than nAmount says.
			for (int i = 0; i < r._11_get_wifi_list.nAmount && off + 68 <= p.length; i++) {
				CMD_11_WifiInfo info = new CMD_11_WifiInfo();
				System.arraycopy(p, off, info.pSSID, 0, Math.min(32, info.pSSID.length));
				System.arraycopy(p, off + 32, info.pSecurity, 0, Math.min(32, info.pSecurity.length));
				info.nSignal = getInt(p, off + 64);
				r._11_get_wifi_list.pCMD11WifiInfo.add(info);
				off += 68;
			}
			return r;
		}
		case TYPE_15_NEW_SET_WIFI_PARAMETER: {
			SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter r = new SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter();
			r._15_new_set_wifi_parameter.pResponse = (short) (p[0] & 0xFF);
			return r;
		}
		case TYPE_16_GET_WIFI_PARAMETER: {
			SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter r = new SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter();
			System.arraycopy(p, 0, r._16_get_wifi_parameter.pSSID, 0, Math.min(32, r._16_get_wifi_parameter.pSSID.length));
			System.arraycopy(p, 32, r._16_get_wifi_parameter.pMac_Addr, 0, 18);
			r._16_get_wifi_parameter.pSecurity_Mode = p[50];
			r._16_get_wifi_parameter.pEncryption_Type = p[51];
			System.arraycopy(p, 52, r._16_get_wifi_parameter.pPass_Phrase, 0, 32);
			return r;
		}
		case TYPE_17_GET_ALL_TYPE: {
			SHACMDRESULT_4_Cmd_17_GetAllType r = new SHACMDRESULT_4_Cmd_17_GetAllType();
			int n = p[0] & 0xFF;
			for (int i = 0; i < n; i++) {
				// Types follow the count byte 4 bytes apiece; n is taken as sent, so a count
				// larger than the payload throws and the frame is rejected.
				r._17_get_all_type.pGetAllType.add(getInt(p, 1 + 4 * i));
			}
			r._17_get_all_type.nNumOfGetAllType = n;
			return r;
		}
		case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION: {
			SHACMDRESULT_4_Cmd_29_DevVersion r = new SHACMDRESULT_4_Cmd_29_DevVersion();
			// Two bytes per version part, and an odd trailing byte is dropped: a 5-byte payload
			// gives 2 parts.
			r._29_usDevVersion = new char[p.length / 2];
			for (int i = 0; i < r._29_usDevVersion.length; i++) {
				r._29_usDevVersion[i] = (char) getShort(p, 2 * i);
			}
			return r;
		}
		case TYPE_19_ADD_ACCESSORY_ITEMS:
		case TYPE_20_DELETE_ACCESSORY_ITEMS:
		case TYPE_24_GET_ACCESSORY_ITEMS:
		case TYPE_27_QUERY_FUNCTION:
		case TYPE_28_EDIT_QUERY_FUNCTION:
		case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: {
			SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE r = new SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE();
			fillAccessoryStructure(r, p);
			return r;
		}
		case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION: {
			SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function r = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();
			r.sid = p[0] & 0xFF;
			// The session byte comes first and the rest is an ordinary accessory structure.
			fillAccessoryStructure(r, copyFrom(p, 1));
			return r;
		}
		case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
			SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function r = new SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function();
			r.sid = p[0] & 0xFF;
			fillAccessoryStructure(r, copyFrom(p, 1));
			return r;
		}
		case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
			SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function r = new SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function();
			r.sid = p[0] & 0xFF;
			fillAccessoryStructure(r, copyFrom(p, 1));
			return r;
		}
		default:
			// Commands without a decoder here still parse, as a plain result that carries only the
			// header fields.
			return new SHACMDRESULT();
		}
	}

	/**
	 * Reads the four header bytes of the accessory structure; a shorter payload throws and
	 * parseRDTRecvData rejects the frame.
	 */
	private static void fillAccessoryStructure(SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE r, byte[] p) {
		r.nTotalcount = p[0] & 0xFF;
		r.nCountIndex = p[1] & 0xFF;
		r.nParingStatus = p[2] & 0xFF;
		r.nAmount = p[3] & 0xFF;
		// The last chunk is the one whose index is total - 1 or beyond, for example index 2 of 3;
		// a total of 0 also counts as last.
		r.isLastCMD = r.nCountIndex + 1 >= r.nTotalcount;
		// Entries are kept raw; nAmount says how many there are.
		r.p_N_DataInfo = copyFrom(p, 4);
	}

	// ------------------------------------------------------------------ connection

	public void connect(final String uid, final int timeoutMs, final ConnectionObserver observer, final boolean withSessionCheck) {
		// A second connect to the same UID closes the old connection first, and the new entry then
		// replaces it in the map.
		SIOTCHACTRLINFO old = mConnectDict.get(uid);
		if (old != null) {
			closeConnection(old);
		}
		final SIOTCHACTRLINFO info = new SIOTCHACTRLINFO();
		info.devInfo = new SIOTCDEVINFO();
		info.devInfo.uid = uid;
		info.delegate = observer;
		info.bWithSessionChk = withSessionCheck;
		info.nConnt_Timeout = timeoutMs;
		info.nSessionID = -1;
		info.nChannelID = NO_CHANNEL;
		// Marked alive before the worker starts, so sendCmd accepts commands at once; they wait in
		// the FIFO until the writer runs.
		info.isConnectionAlive = 1;
		info.rdtFIFO = new ArrayList<byte[]>();
		info.rdtCmdFIFO = new ArrayList<SCMDFIFOITEM>();
		info.pSessionStatus = new St_SInfo();
		info.pChannelStatus = new St_RDT_Status();
		mConnectDict.put(uid, info);

		// Connecting blocks, so it runs on its own thread and connect returns immediately.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectWorker(uid, info);
			}
		}, "HAConnect-" + uid).start();
	}

	/**
	 * Runs on the connect thread; every exit either reports to the observer or, if the connection
	 * was closed meanwhile, quietly releases what it opened.
	 */
	private void connectWorker(final String uid, final SIOTCHACTRLINFO info) {
		ConnectionObserver observer = info.delegate;
		// The reserved session ID is kept in nSessionIDConnStop so closeConnection can stop the
		// connect while it is still blocking.
		int sid = IOTCAPIs.IOTC_Get_SessionID();
		if (sid >= 0) {
			info.nSessionIDConnStop = sid;
			sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
		}
		info.nConntTimes++;
		// closeConnection may have run while the connect was blocking; then the new session is
		// closed and nothing is reported.
		if (info.isConnectionAlive == 0) {
			if (sid >= 0) {
				IOTCAPIs.IOTC_Session_Close(sid);
			}
			return;
		}
		if (sid < 0) {
			Glog.E(TAG, "UID:" + uid + " IOTC connect failed:" + sid);
			mConnectDict.remove(uid);
			info.isConnectionAlive = 0;
			if (observer != null) {
				// A timeout calls timeoutIOTCConnect first; didFinishIOTCConnect then gets the
				// negative code in every failure case.
				if (sid == IOTCAPIs.IOTC_ER_TIMEOUT) {
					observer.timeoutIOTCConnect();
				}
				observer.didFinishIOTCConnect(uid, sid);
			}
			return;
		}
		info.nSessionID = sid;
		IOTCAPIs.IOTC_Session_Check(sid, info.pSessionStatus);
		info.nClientNAT = IOTCAPIs.IOTC_Get_Nat_Type();
		info.nDevNAT = info.pSessionStatus.NatType;
		info.nConntMode = info.pSessionStatus.Mode;
		if (observer != null) {
			observer.didFinishIOTCConnect(uid, sid);
		}

		int rdtId = RDTAPIs.RDT_Create(sid, info.nConnt_Timeout, 0);
		// A close during RDT_Create is handled like a failure, but only a connection that is still
		// alive is removed and reported as an RDT timeout; one already closed is released without
		// a report.
		if (rdtId < 0 || info.isConnectionAlive == 0) {
			Glog.E(TAG, "UID:" + uid + " RDT_Create failed:" + rdtId);
			if (rdtId >= 0) {
				RDTAPIs.RDT_Destroy(rdtId);
			}
			IOTCAPIs.IOTC_Session_Close(sid);
			if (info.isConnectionAlive != 0) {
				mConnectDict.remove(uid);
				info.isConnectionAlive = 0;
				if (observer != null) {
					observer.timeoutRDTConnect();
				}
			}
			return;
		}
		// Once the channel ID is set, disconnect acts on this entry.
		info.nChannelID = rdtId;

		new Thread(new Runnable() {
			@Override
			public void run() {
				readWorker(uid, info);
			}
		}, "HARead-" + uid).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				writeWorker(uid, info);
			}
		}, "HAWrite-" + uid).start();

		// The device version goes first: every later frame is built and decoded with it.
		addCmdToFIFO(info, makeCmdData(devVer, (short) CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION.getValue(),
				(byte) hAConntStage.conntST_NOTReady.getValue(), 0, null), 0);
		// Comes after the reader and writer are running, so commands sent from this callback queue
		// behind the CMD 29 query.
		if (observer != null) {
			observer.didFinishRDTConnect(uid, rdtId, sid);
		}
	}

	/**
	 * Loops until the connection is closed or a read fails; it never closes the connection itself.
	 */
	private void readWorker(String uid, SIOTCHACTRLINFO info) {
		byte[] buf = new byte[RDT_READ_BUFFER];
		// Holds bytes that do not yet make a whole frame, carried over to the next read.
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		while (info.isConnectionAlive != 0) {
			int n = RDTAPIs.RDT_Read(info.nChannelID, buf, buf.length, RDT_READ_TIMEOUT_MS);
			// A timeout only loops back to recheck isConnectionAlive; any other negative code ends
			// the reader without telling the observer.
			if (n == RDTAPIs.RDT_ER_TIMEOUT) {
				continue;
			}
			if (n < 0) {
				Glog.E(TAG, "UID:" + uid + " RDT_Read:" + n);
				break;
			}
			pending.write(buf, 0, n);
			// Each read is appended to the leftover, and the whole buffer is scanned again from
			// its start.
			byte[] all = pending.toByteArray();
			int[] lens = checkRDTRecvData(devVer, all.length, all);
			int whole = 0;
			for (int l : lens) {
				whole += l;
			}
			if (whole == 0) {
				// With no whole frame, the bytes are kept while they may still grow into one; once
				// a header's worth has arrived that does not begin with the magic, they are
				// dropped.
				if (all.length >= FRAME_HEADER_LENGTH && (all[0] != FRAME_MAGIC_0 || all[1] != FRAME_MAGIC_1)) {
					pending.reset();
				}
				continue;
			}
			byte[] frames = new byte[whole];
			System.arraycopy(all, 0, frames, 0, whole);
			pending.reset();
			// The incomplete tail stays for the next read: 30 buffered bytes holding frames of 10
			// and 15 pass 25 bytes on and keep 5.
			pending.write(all, whole, all.length - whole);
			// All whole frames of one read go to the observer in a single call, still packed back
			// to back.
			if (info.isConnectionAlive != 0 && info.delegate != null) {
				info.delegate.onReadFromRDTChannel(uid, info.nSessionID, info.nChannelID, frames);
			}
		}
	}

	private void writeWorker(String uid, SIOTCHACTRLINFO info) {
		long nextCheck = System.currentTimeMillis() + SESSION_CHECK_INTERVAL_MS;
		// One FIFO item per pass; the FIFO list is both the lock and the wake-up signal used by
		// addCmdToFIFO and closeConnection.
		while (info.isConnectionAlive != 0) {
			SCMDFIFOITEM item = null;
			synchronized (info.rdtCmdFIFO) {
				// Waits only while nothing is queued, and only until the next check is due, so
				// checks keep their interval with or without traffic.
				if (info.rdtCmdFIFO.isEmpty()) {
					long wait = nextCheck - System.currentTimeMillis();
					if (wait > 0) {
						try {
							info.rdtCmdFIFO.wait(wait);
						} catch (InterruptedException e) {
							// An interrupt ends the writer.
							return;
						}
					}
				}
				if (!info.rdtCmdFIFO.isEmpty()) {
					item = info.rdtCmdFIFO.remove(0);
				}
			}
			// A close during the wait makes the writer quit without writing the item it took.
			if (info.isConnectionAlive == 0) {
				break;
			}
			if (item != null) {
				// A failed write is not retried; it only skips the onWriteToRDTChannel notice,
				// which gets byte 6 of the frame, the command code.
				int ret = RDTAPIs.RDT_Write(info.nChannelID, item.data, item.data.length);
				if (ret >= 0 && info.delegate != null) {
					info.delegate.onWriteToRDTChannel(info.nChannelID, uid, item.data.length > 6 ? item.data[6] : 0,
							item.data.length, item.data);
				}
				// The per-command pause delays the next queued command by that many milliseconds.
				if (item.nSleepInMS > 0) {
					try {
						Thread.sleep(item.nSleepInMS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (System.currentTimeMillis() >= nextCheck) {
				nextCheck = System.currentTimeMillis() + SESSION_CHECK_INTERVAL_MS;
				// With session checks off, the timer still advances but nothing is checked.
				if (info.bWithSessionChk) {
					int iotcCheck = IOTCAPIs.IOTC_Session_Check(info.nSessionID, info.pSessionStatus);
					int rdtCheck = RDTAPIs.RDT_Status_Check(info.nChannelID, info.pChannelStatus);
					if (info.isConnectionAlive != 0 && info.delegate != null) {
						info.delegate.onUpdateSessionCheck(uid, info.nSessionID, iotcCheck, rdtCheck, info.pSessionStatus);
					}
					// After the first failed IOTC check, this connection runs no further checks.
					if (iotcCheck < 0) {
						// The observer decides what follows (SmartDevBase reconnects on -23).
						info.bWithSessionChk = false;
					}
				}
			}
		}
	}

	public void disconnect(String uid) {
		SIOTCHACTRLINFO info = mConnectDict.get(uid);
		// A connection still being made is a reconnect that overtook this late call (SmartDevBase
		// disconnects on a thread of its own): it is left to finish.
		if (info != null && info.nChannelID != NO_CHANNEL) {
			// Removed before closing, so sendCmd stops finding this UID at once.
			mConnectDict.remove(uid);
			closeConnection(info);
		}
	}

	/**
	 * Handles a connection in any phase: still connecting, half built or fully connected.
	 */
	private void closeConnection(SIOTCHACTRLINFO info) {
		// Cleared first, so the reader, the writer and the connect worker stop at their next test
		// of the flag.
		info.isConnectionAlive = 0;
		if (info.rdtCmdFIFO != null) {
			synchronized (info.rdtCmdFIFO) {
				// Queued commands are discarded, and a waiting writer is woken to see the closed
				// flag.
				info.rdtCmdFIFO.clear();
				info.rdtCmdFIFO.notifyAll();
			}
		}
		if (info.nChannelID >= 0) {
			// The channel is aborted and then destroyed, and its ID is marked as gone.
			RDTAPIs.RDT_Abort(info.nChannelID);
			RDTAPIs.RDT_Destroy(info.nChannelID);
			info.nChannelID = NO_CHANNEL;
		}
		// Without a session yet, the connect still blocking in connectWorker is stopped through
		// the reserved session ID instead.
		if (info.nSessionID >= 0) {
			IOTCAPIs.IOTC_Session_Close(info.nSessionID);
			info.nSessionID = -1;
		} else {
			IOTCAPIs.IOTC_Connect_Stop_BySID(info.nSessionIDConnStop);
		}
	}

	public void addCmdToFIFO(SIOTCHACTRLINFO info, byte[] frame, int sleepMs) {
		// A null info or FIFO drops the frame silently; the caller gets no error.
		if (info == null || info.rdtCmdFIFO == null) {
			return;
		}
		synchronized (info.rdtCmdFIFO) {
			// Appended at the end, so commands go out in the order they were queued; notifyAll
			// wakes the writer.
			info.rdtCmdFIFO.add(new SCMDFIFOITEM(frame, sleepMs));
			info.rdtCmdFIFO.notifyAll();
		}
	}

	/**
	 * Builds a frame for a connected (or connecting) UID and queues it; -1 when the UID has no
	 * connection.
	 */
	private int sendCmd(String uid, CMDType cmd, byte[] payload, int sleepMs) {
		SIOTCHACTRLINFO info = mConnectDict.get(uid);
		if (info == null || info.isConnectionAlive == 0) {
			Glog.E(TAG, "UID:" + uid + " not connected, " + cmd + " dropped");
			return -1;
		}
		// Frames built here always carry the ready stage, unlike the version query of
		// connectWorker and the requests of probe.
		byte[] frame = makeCmdData(devVer, (short) cmd.getValue(), (byte) hAConntStage.conntST_Ready.getValue(),
				payload == null ? 0 : payload.length, payload);
		addCmdToFIFO(info, frame, sleepMs);
		// 0 means queued, not that the device received or answered it.
		return 0;
	}

	// ------------------------------------------------------------------ numbered commands

	public int hacmd_Passive(String uid, short pid, boolean ack, int len, byte[] data, int sleepMs) {
		// len bytes of data follow the PID and the ACK byte, so data must hold at least len bytes.
		byte[] p = new byte[3 + len];
		putShort(p, 0, pid);
		p[2] = (byte) (ack ? 1 : 0);
		System.arraycopy(data, 0, p, 3, len);
		return sendCmd(uid, CMDType.TYPE_1_PASSIVE_MODE, p, sleepMs);
	}

	public int hacmd_ClientAuthentication(String uid, String pwd) {
		return sendCmd(uid, CMDType.TYPE_7_CLIENT_AUTHENTICATION, lengthPrefixed(pwd), 0);
	}

	public int hacmd_ChangePassword(String uid, String oldPwd, String newPwd) {
		return sendCmd(uid, CMDType.TYPE_8_CHANGE_PASSWORD, concat(lengthPrefixed(oldPwd), lengthPrefixed(newPwd)), 0);
	}

	public int hacmd_11GetWifiList(String uid, short sessionId) {
		byte[] p = new byte[2];
		putShort(p, 0, sessionId);
		return sendCmd(uid, CMDType.TYPE_11_GET_WIFI_LIST, p, 0);
	}

	public int hacmd_15NewSetWifi(String uid, String ssid, String pwd) {
		return sendCmd(uid, CMDType.TYPE_15_NEW_SET_WIFI_PARAMETER, concat(lengthPrefixed(ssid), lengthPrefixed(pwd)), 0);
	}

	public int hacmd_16GetWiFi(String uid) {
		return sendCmd(uid, CMDType.TYPE_16_GET_WIFI_PARAMETER, null, 0);
	}

	public int hacmd_17GetAllType(String uid) {
		return sendCmd(uid, CMDType.TYPE_17_GET_ALL_TYPE, null, 0);
	}

	public int hacmd_19AddAccessoryItems(String uid) {
		return sendCmd(uid, CMDType.TYPE_19_ADD_ACCESSORY_ITEMS, null, 0);
	}

	public int hacmd_20DeleteAccessoryItems(String uid, int amount, int[] aids) {
		// amount gives both the count byte and how many AIDs are read from aids; each AID is cut
		// to one byte.
		byte[] p = new byte[1 + amount];
		p[0] = (byte) amount;
		for (int i = 0; i < amount; i++) {
			p[1 + i] = (byte) aids[i];
		}
		return sendCmd(uid, CMDType.TYPE_20_DELETE_ACCESSORY_ITEMS, p, 0);
	}

	public int hacmd_24GetAccessoryItems(String uid, int accessoryTypeId) {
		byte[] p = new byte[4];
		putInt(p, 0, accessoryTypeId);
		return sendCmd(uid, CMDType.TYPE_24_GET_ACCESSORY_ITEMS, p, 0);
	}

	public int hacmd_25ChangeMessageRecording(String uid, int onOff) {
		// Only the low byte of onOff is sent.
		return sendCmd(uid, CMDType.TYPE_25_CHANGE_MESSAGE_RECORDING, new byte[]{(byte) onOff}, 0);
	}

	public int hacmd_26EditChangeMessageRecording(String uid, int duration, int modelNumber, int categoryItem,
			ArrayList<AccessoryDataInfo> items) {
		byte[] head = new byte[]{(byte) duration, (byte) modelNumber, (byte) categoryItem};
		return sendCmd(uid, CMDType.TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING, concat(head, dataInfoEntries(items)), 0);
	}

	public int hacmd_27QueryFunction(String uid, int conditionValue, int functionValueType, int functionValueAmount,
			ArrayList<AccessoryDataInfo> items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(conditionValue);
		out.write(functionValueType);
		// The count byte is the list size; each entry is the 27 form from _CMD_27_N_DataInfo, and
		// a missing accessory type is sent as 0.
		out.write(items == null ? 0 : items.size());
		if (items != null) {
			for (AccessoryDataInfo d : items) {
				byte[] e = new _CMD_27_N_DataInfo(d.nAID, d.nAccessoryType == null ? 0 : d.nAccessoryType.getTypeID(),
						d.nFunctionCode).toByteArray();
				out.write(e, 0, e.length);
			}
		}
		return sendCmd(uid, CMDType.TYPE_27_QUERY_FUNCTION, out.toByteArray(), 0);
	}

	public int hacmd_27QueryFunction(String uid, _CMD_27_N_DataInfo[] entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This form always sends condition 1 and function type 0.
		out.write(1);
		out.write(0);
		out.write(entries.length);
		for (_CMD_27_N_DataInfo d : entries) {
			byte[] e = d.toByteArray();
			out.write(e, 0, e.length);
		}
		return sendCmd(uid, CMDType.TYPE_27_QUERY_FUNCTION, out.toByteArray(), 0);
	}

	public int hacmd_28EditQueryFunction(String uid, int conditionValue, int functionCodeType, int functionCodeAmount,
			ArrayList<AccessoryDataInfo> items) {
		// The count byte is the list size; a null list sends only the 3-byte head.
		byte[] head = new byte[]{(byte) conditionValue, (byte) functionCodeType, (byte) (items == null ? 0 : items.size())};
		return sendCmd(uid, CMDType.TYPE_28_EDIT_QUERY_FUNCTION, concat(head, dataInfoEntries(items)), 0);
	}

	/** Sends each accessory's current function status list (the senders fill it just before). */
	public int hacmd_28EditQueryFunction(String uid, ArrayList<Accessory> accessories) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0;
		for (Accessory acc : accessories) {
			for (Function_Status fs : acc.getFunctionStatus()) {
				// Each function's value block holds nFunctionCodeAmount two-byte values, and
				// _V_FCI is copied in, truncated or zero-padded to that size: amount 3 with a
				// 4-byte _V_FCI gives 6 bytes ending in two zeros.
				byte[] values = new byte[fs.nFunctionCodeAmount * 2];
				if (fs._V_FCI != null) {
					System.arraycopy(fs._V_FCI, 0, values, 0, Math.min(values.length, fs._V_FCI.length));
				}
				writeEntry(out, acc.getAID(), acc.getType() == null ? 0 : acc.getType().getTypeID(),
						fs.nFunctionCode, fs.nFunctionCodeAmount, values);
				n++;
			}
		}
		// The count is the number of function entries over all accessories, cut to one byte, after
		// condition 1 and function type 0.
		byte[] head = new byte[]{1, 0, (byte) n};
		return sendCmd(uid, CMDType.TYPE_28_EDIT_QUERY_FUNCTION, concat(head, out.toByteArray()), 0);
	}

	public int hacmd_29QueryDevVersion(String uid) {
		return sendCmd(uid, CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION, null, 0);
	}

	public int hacmd_30DeviceReporttoClientFunction(String uid, int sid, int total, int index, int amount,
			ArrayList<AccessoryDataInfo> items) {
		// The four header bytes are sent as given; amount is not checked against the list.
		byte[] head = new byte[]{(byte) sid, (byte) total, (byte) index, (byte) amount};
		return sendCmd(uid, CMDType.TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION, concat(head, dataInfoEntries(items)), 0);
	}

	public int hacmd_31GetAllTypeandAccessoryItems(String uid) {
		return sendCmd(uid, CMDType.TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS, null, 0);
	}

	public int hacmd_32DevicePushToClientFunction(String uid, int sid, int total, int index, int amount,
			ArrayList<AccessoryDataInfo> items) {
		byte[] head = new byte[]{(byte) sid, (byte) total, (byte) index, (byte) amount};
		return sendCmd(uid, CMDType.TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION, concat(head, dataInfoEntries(items)), 0);
	}

	private static byte[] dataInfoEntries(ArrayList<AccessoryDataInfo> items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (items != null) {
			for (AccessoryDataInfo d : items) {
				// Each function value is written as a little-endian u16: values 1 and 300 become
				// 01 00 2C 01.
				int n = d.pFunctionCodeInfo.size();
				byte[] values = new byte[n * 2];
				for (int i = 0; i < n; i++) {
					putShort(values, 2 * i, d.pFunctionCodeInfo.get(i));
				}
				writeEntry(out, d.nAID, d.nAccessoryType == null ? 0 : d.nAccessoryType.getTypeID(), d.nFunctionCode, n, values);
			}
		}
		return out.toByteArray();
	}

	private static void writeEntry(ByteArrayOutputStream out, int aid, int type, int fc, int amount, byte[] values) {
		// The fixed 7-byte part is AID, u32 type, function code and value count; the values follow
		// it.
		byte[] e = new byte[7];
		e[0] = (byte) aid;
		putInt(e, 1, type);
		e[5] = (byte) fc;
		e[6] = (byte) amount;
		out.write(e, 0, e.length);
		out.write(values, 0, values.length);
	}

	// ------------------------------------------------------------------ device probe and LAN search

	/**
	 * Opens a short session to the device and asks for its version, class code, product name and
	 * whether the password is accepted. A device that answers IOTC but has no RDT channel is an IP
	 * camera. timeoutSec bounds each reply.
	 */
	public void queryDeviceClassCodeAndProdName(final String uid, final String password, final int timeoutSec,
			final QueryDeviceObserver observer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// timeoutSec becomes milliseconds for RDT_Create and for each reply wait.
				probe(uid, password, timeoutSec * 1000, observer, null);
			}
		}, "HAQuery-" + uid).start();
	}

	/**
	 * Fills devInfo (class code, product name) when it is given; otherwise reports to the observer.
	 * Returns false when the device could not be reached.
	 */
	private boolean probe(String uid, String password, int timeoutMs, QueryDeviceObserver observer, SIOTCDEVINFO devInfo) {
		int sid = IOTCAPIs.IOTC_Get_SessionID();
		if (sid >= 0) {
			sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
		}
		// On a failed connect a timeout and other errors go to different callbacks;
		// queryDeviceFailed gets the error code together with 1.
		if (sid < 0) {
			if (observer != null) {
				if (sid == IOTCAPIs.IOTC_ER_TIMEOUT) {
					observer.queryDeviceTimeOut();
				} else {
					observer.queryDeviceFailed(sid, 1);
				}
			}
			return false;
		}
		int rdtId = RDTAPIs.RDT_Create(sid, timeoutMs, 0);
		// An RDT timeout counts as failure, but any other RDT_Create error counts as success: the
		// device is reported as an IP camera with an empty name.
		if (rdtId < 0) {
			IOTCAPIs.IOTC_Session_Close(sid);
			if (rdtId == RDTAPIs.RDT_ER_TIMEOUT) {
				if (observer != null) {
					observer.queryDeviceTimeOut();
				}
				return false;
			}
			if (devInfo != null) {
				devInfo.dev_class_code = ClassCode.IP_Camera;
			}
			if (observer != null) {
				observer.queryDeviceCompleted("", ClassCode.IP_Camera);
			}
			return true;
		}
		boolean ok = false;
		// The version is asked first, so the frames of the following requests carry it.
		try {
			byte stage = (byte) hAConntStage.conntST_NOTReady.getValue();
			SHACMDRESULT r = request(rdtId, CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION, stage, null, timeoutMs);
			if (r == null) {
				return false;
			}
			// devVer is a single field of the controller, so this reply changes the header of
			// every frame built afterwards, for every UID.
			devVer = ((SHACMDRESULT_4_Cmd_29_DevVersion) r)._29_usDevVersion;

			r = request(rdtId, CMDType.TYPE_2_REPORT_DEVICE_CLASS, stage, new byte[]{(byte) 0xFF, 0x00}, timeoutMs);
			if (r == null) {
				return false;
			}
			ClassCode classCode = ((SHACMDRESULT_4_Cmd_2_DevClassCode) r)._2_usDevClassCode;
			r = request(rdtId, CMDType.TYPE_3_REPORT_DEVICE_PRODUCT_NAME, stage, new byte[]{(byte) 0xFF, 0x00}, timeoutMs);
			if (r == null) {
				return false;
			}
			// The product name bytes are decoded as UTF-8 and trimmed.
			String name = new String(((SHACMDRESULT_4_Cmd_3_ProdName) r)._3_prod_name.pName, Charset.forName("UTF-8")).trim();
			if (devInfo != null) {
				devInfo.dev_class_code = classCode;
				devInfo.dev_product_name = name;
			}
			if (observer != null) {
				observer.queryDeviceCompleted(name, classCode);
			}
			// Without a password, as in the LAN search, authentication is skipped and the probe
			// succeeds once the name has been read.
			if (password != null) {
				r = request(rdtId, CMDType.TYPE_7_CLIENT_AUTHENTICATION, stage, lengthPrefixed(password), timeoutMs);
				if (r == null) {
					return false;
				}
				short response = ((SHACMDRESULT_4_Cmd_7_Client_Authentication) r)._7_password.pResponse;
				if (devInfo != null) {
					devInfo.dev_password = password;
					devInfo.dev_pass_response = response;
				}
				if (observer != null) {
					observer.queryDevicePasswordCompleted(password, response);
				}
			}
			ok = true;
		} finally {
			// The channel and session always close here; any early false return also reports
			// queryDeviceTimeOut, even after queryDeviceCompleted has already been called.
			RDTAPIs.RDT_Destroy(rdtId);
			IOTCAPIs.IOTC_Session_Close(sid);
			if (!ok && observer != null) {
				observer.queryDeviceTimeOut();
			}
		}
		return ok;
	}

	/** Writes one command and waits for the reply with the same command code; null on timeout. */
	private SHACMDRESULT request(int rdtId, CMDType cmd, byte stage, byte[] payload, int timeoutMs) {
		byte[] frame = makeCmdData(devVer, (short) cmd.getValue(), stage, payload == null ? 0 : payload.length, payload);
		if (RDTAPIs.RDT_Write(rdtId, frame, frame.length) < 0) {
			return null;
		}
		// Waits at least one read timeout, even when timeoutMs is 0.
		long end = System.currentTimeMillis() + Math.max(timeoutMs, RDT_READ_TIMEOUT_MS);
		byte[] buf = new byte[RDT_READ_BUFFER];
		while (System.currentTimeMillis() < end) {
			// Only a frame with the same command code within a single read ends the wait; replies
			// to other commands and frames split across reads are dropped.
			int n = RDTAPIs.RDT_Read(rdtId, buf, buf.length, RDT_READ_TIMEOUT_MS);
			if (n == RDTAPIs.RDT_ER_TIMEOUT) {
				continue;
			}
			if (n < 0) {
				return null;
			}
			int off = 0;
			// Each whole frame is cut out by its offset and parsed on its own.
			for (int l : checkRDTRecvData(devVer, n, buf)) {
				byte[] one = new byte[l];
				System.arraycopy(buf, off, one, 0, l);
				off += l;
				SHACMDRESULTALL all = new SHACMDRESULTALL();
				if (parseRDTRecvData(devVer, l, one, all) && all.data.operation == cmd) {
					return all.data;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the LAN, asks each device found for its class code and product name, and reports
	 * those whose class code is in classCodes (all when null). Devices in knownDevices are flagged.
	 */
	public void beginLanSearch(final int timeoutMs, final LanSearchResultObserver observer, final int[] classCodes,
			final List<SmartDevBase> knownDevices) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] num = new int[1];
				// num[0] receives the count, and the loop stays within both it and the array
				// length.
				st_LanSearchInfo[] found = IOTCAPIs.IOTC_Lan_Search(num, timeoutMs);
				int hits = 0;
				for (int i = 0; found != null && i < num[0] && i < found.length; i++) {
					SIOTCDEVINFO dev = new SIOTCDEVINFO();
					dev.uid = new String(found[i].UID).trim();
					dev.ip = new String(found[i].IP).trim();
					dev.port = (short) found[i].port;
					// Devices are probed one after another on this thread, each with the full
					// timeout, so the search can take far longer than timeoutMs; with no observer
					// passed, the probe reports nothing itself.
					if (!probe(dev.uid, null, timeoutMs, null, dev)) {
						continue;
					}
					// Devices that could not be reached are skipped before the class filter; an IP
					// camera result passes only when its class is in the list.
					if (!containsClass(classCodes, dev.dev_class_code.getValue())) {
						continue;
					}
					if (knownDevices != null) {
						// The list is locked during the scan, and a UID match only sets the flag;
						// the device is still reported.
						synchronized (knownDevices) {
							for (SmartDevBase known : knownDevices) {
								if (dev.uid.equals(known.mstrUid)) {
									dev.bAlreadyInDevList = true;
								}
							}
						}
					}
					hits++;
					if (observer != null) {
						observer.lanSearchUpdate(dev);
					}
				}
				if (observer != null) {
					// When no device passes, the observer gets timeoutLanSearch instead of
					// lanSearchCompleted.
					if (hits == 0) {
						observer.timeoutLanSearch();
					} else {
						observer.lanSearchCompleted();
					}
				}
			}
		}, "HALanSearch").start();
	}

	private static boolean containsClass(int[] classCodes, int value) {
		// Null means no filter, while an empty array matches nothing.
		if (classCodes == null) {
			return true;
		}
		for (int c : classCodes) {
			if (c == value) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ byte helpers

	private static byte[] lengthPrefixed(String s) {
		// UTF-8 bytes behind a one-byte length, cut to 255 bytes: abc gives 03 61 62 63, and null
		// is sent as a length of 0.
		byte[] b = (s == null ? "" : s).getBytes(Charset.forName("UTF-8"));
		int n = Math.min(b.length, 255);
		byte[] out = new byte[1 + n];
		out[0] = (byte) n;
		System.arraycopy(b, 0, out, 1, n);
		return out;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	private static byte[] copyFrom(byte[] p, int from) {
		// A start past the end gives an empty array rather than an exception.
		byte[] out = new byte[Math.max(0, p.length - from)];
		System.arraycopy(p, from, out, 0, out.length);
		return out;
	}

	private static void putShort(byte[] b, int off, int v) {
		// Little-endian, low byte first: 0x1234 becomes 34 12; bits above 16 are dropped.
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static int getShort(byte[] b, int off) {
		// Unsigned result from 0 to 65535; the (short) casts at the call sites turn values over
		// 32767 negative.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
	}

	private static int getInt(byte[] b, int off) {
		// Little-endian; a set top bit gives a negative int.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}
}

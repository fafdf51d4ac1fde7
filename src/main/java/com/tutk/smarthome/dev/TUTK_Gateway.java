/*
 * Drives a home-automation gateway over an RDT channel. The cmd methods send requests through the
 * shared mIotcHACtrl controller, keyed by mstrUid. Replies come back in onReadFromRDTChannel,
 * which splits the buffer into frames, parses each one, switches on its operation code, decodes
 * the payload and notifies whichever of the three listener fields is set. Some state carries
 * across replies: wifilist collects scan results until the last part arrives, and
 * accessoryItemsTotal carries accessories between paged 19/24 replies. pAllType is refilled by
 * type-17 replies, and a version reply updates mIotcHACtrl.devVer, which later parsing uses.
 */
package com.tutk.smarthome.dev;

import android.text.TextUtils;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TUTK_Gateway extends SmartDevBase implements ConnectionObserver {

	public static final String TAG = "TUTK_Gateway";
	public static final String GGTAG = "Gianni_Get";
	/**
	 * Copied into mDevPID by both init and initWithDb.
	 */
	public static final int STT_UART_Protocol_PID = 0xF4;
	public short mDevPID;
	public boolean mbON;
	/**
	 * Cleared by cmd11GetWifiList and filled by type-11 replies. This list object itself, not a
	 * copy, is handed to receiveWiFilist, so the next scan clears the same list the listener was
	 * given.
	 */
	public List<_11_Wifilist> wifilist = new ArrayList<_11_Wifilist>();
	/**
	 * Sent with each scan request and then incremented; as a short it goes from 32767 to -32768 on
	 * overflow.
	 */
	public short cmd11SessionID = 1;
	/**
	 * Each listener is checked for null before every call, so a reply whose listener is unset is
	 * decoded and then dropped.
	 */
	public IRegisterGatewayWIFIListener delegate_Gateway_Wifi;
	public IRegisterGatewaySettingListener delegate_Gateway_Setting;
	public IRegisterGatewaySensorListener delegate_Gateway_Sensor;
	/**
	 * Decodes the bytes as UTF-8, which keeps embedded zero bytes; {0x41,0x42,0x00,0x00} gives
	 * "AB\0\0", and the caller's trim() removes the NULs. Only when decoding fails or yields an
	 * empty string does it fall back to copying bytes up to the first zero. An empty array gives
	 * "" either way.
	 */
	public static String byteToUtf8String(byte[] b) {
		String str = null;
		try {
			str = new String(b, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(str)) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < b.length && b[i] != 0x00; i++) {
				stringBuilder.append((char) b[i]);
			}
			str = stringBuilder.toString();
		}
		return str;
	}

	/**
	 * Copies bytes one by one up to the first zero or the end, with no charset. A byte is
	 * sign-extended by the char cast, so 0x41 gives 'A' but 0xE9 gives U+FFE9.
	 */
	public static String byteToString(byte[] b) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < b.length && b[i] != 0x00; i++) {
			stringBuilder.append((char) b[i]);
		}
		return stringBuilder.toString();
	}

	public boolean isredlight = false;
	/**
	 * Clearing first keeps results of this scan from merging with the previous one. The session ID
	 * sent is the value before the increment: the first call sends 1, the next sends 2.
	 */
	public void cmd11GetWifiList() {

		wifilist.clear();
		mIotcHACtrl.hacmd_11GetWifiList(mstrUid, cmd11SessionID);
		cmd11SessionID++;
	}

	/**
	 * The reply arrives as TYPE_15 and goes to receivesetWiFiResponse.
	 */
	public void cmd15NewSetWifi(String nSSID, String pPassword) {
		Glog.E(TAG, "RTD-----cmd15NewSetWifi--1");
		mIotcHACtrl.hacmd_15NewSetWifi(mstrUid, nSSID, pPassword);
	}

	/**
	 * The reply arrives as TYPE_16 and goes to receivesetGetWiFi.
	 */
	public void cmd16GetWiFi() {
		mIotcHACtrl.hacmd_16GetWiFi(mstrUid);
	}

	/**
	 * The reply arrives as TYPE_20 and goes to receiveDeleteAccessory.
	 */
	public void  cmd20DeleteAccessoryItems(int nAID, int pAccessoryInfo[]){
		Glog.E(TAG, "RTD-----cmd20DeleteAccessoryItems--1");
		mIotcHACtrl.hacmd_20DeleteAccessoryItems(mstrUid, nAID, pAccessoryInfo);
	}
	
	/**
	 * Sends the same command as cmdGetAccessoryItems; the reply may come in several TYPE_24 parts
	 * that share accessoryItemsTotal.
	 */
	public void cmd24GetAllAccessory(AccessoryType type) {
		Glog.E(TAG, "RTD-----cmd24GetAllAccessory--1");
		mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, type.getTypeID());
	}
	
	public void cmd25ChangeMessageRecording(int nSwitch_Of_Message){
		mIotcHACtrl.hacmd_25ChangeMessageRecording(mstrUid, nSwitch_Of_Message);
	}
	
	public void cmd26EditChangeMessageRecording( int nMessageDuration, int nMessageModelNumber,int nMessageCategoryItem,
			 ArrayList<AccessoryDataInfo> pMessageCategoryItem){
		mIotcHACtrl.hacmd_26EditChangeMessageRecording(mstrUid, nMessageDuration, nMessageModelNumber, nMessageCategoryItem, pMessageCategoryItem);
	}
	
	public void cmd27QueryFunction(int nConditionValue, int nFunctionValueType, int nFunctionValueAmount,
			ArrayList<AccessoryDataInfo> pAccessory){
		mIotcHACtrl.hacmd_27QueryFunction(mstrUid, nConditionValue, nFunctionValueType, nFunctionValueAmount, pAccessory);
	}
	
	public void cmd28EditQueryFunction(int nConditionValue,int nFunctionCodeType,int nFunctionCodeAmount,
			ArrayList<AccessoryDataInfo> pAccessory){
		mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, nConditionValue, nFunctionCodeType, nFunctionCodeAmount, pAccessory);
	}
	/**
	 * Builds a single entry with AID 0, type map(1), function code 0x04 and two values, arm then
	 * mode, each narrowed to short so 70000 would wrap to 4464. It sends the entry as an
	 * edit-query with condition 1, type 0 and amount 1, and the reply arrives as TYPE_28.
	 */
	public void  cmd28SetArmAndmode(int arm,int mode){
		AccessoryDataInfo accessoryDataInfo=new AccessoryDataInfo();
		accessoryDataInfo.nAID=0;
		accessoryDataInfo.nAccessoryType=AccessoryType.map(1);
		accessoryDataInfo.nFunctionCode=0x04;
		accessoryDataInfo.nFunctionCodeAmount=2;
		accessoryDataInfo.pFunctionCodeInfo.add((short)arm);
		accessoryDataInfo.pFunctionCodeInfo.add((short)mode);
		ArrayList<AccessoryDataInfo> pAccessory=new ArrayList<AccessoryDataInfo>();
		pAccessory.add(accessoryDataInfo);
		
		mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, 1, 0, 1, pAccessory);
	}
	
	public void cmd29QueryDeviceVersionFunction(){
		Glog.E(TAG, "RTD-----cmd29QueryDeviceVersionFunction--1");
		mIotcHACtrl.hacmd_29QueryDevVersion(mstrUid);
	}
	
	/**
	 * The TYPE_17 reply refills pAllType.
	 */
	public void cmdGetAllType(){
		mIotcHACtrl.hacmd_17GetAllType(mstrUid);
	}
	
	/**
	 * The reply arrives as TYPE_19, possibly paged.
	 */
	public void cmdAddAccessoryItems(){
		mIotcHACtrl.hacmd_19AddAccessoryItems(mstrUid);
	}
	public void cmdGetAccessoryItems(AccessoryType nType){
		mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, nType.getTypeID());
	}
	/**
	 * The reply arrives as TYPE_31 and is parsed without paging state.
	 */
	public void cmd31GetAllTypeandAccessoryItems(){
		Glog.E(TAG, "RTD-----cmd31GetAllTypeandAccessoryItems--1");
		mIotcHACtrl.hacmd_31GetAllTypeandAccessoryItems(mstrUid);
	}
	/**
	 * The controller takes sid ahead of the total count, so the first two parameters are forwarded
	 * in the opposite order to how this method receives them.
	 */
	public void cmd32DevicePushToClientFunction(int nTotalcount, int sid, int nCountIndex, int nAmount,
			 ArrayList<AccessoryDataInfo> pAccessory){
		mIotcHACtrl.hacmd_32DevicePushToClientFunction(mstrUid, sid, nTotalcount, nCountIndex, nAmount, pAccessory);
	}
	public int nType = -1;
	/**
	 * Reads data[1] and data[2] as two characters in the platform charset and parses them as a
	 * decimal into conbination[0]. For example, bytes '0','7' give "07" and then 7. Non-digits
	 * throw NumberFormatException, and data shorter than 3 bytes throws an index exception.
	 */
	public void getAddress(byte[] data, int[] conbination) {
		byte[] addr = { 0, 0 };
		addr[0] = data[1];
		addr[1] = data[2];
		String add = new String(addr);
		conbination[0] = Integer.valueOf(add);
	}

	/**
	 * add(index, ...) inserts, so entries already in the list shift right. A fresh list fed
	 * "?12X34" ends as ["12", "34"].
	 */
	public void getAddressAndChannel(byte[] data, ArrayList conbination) {
		byte[] addr = { 0, 0 };
		addr[0] = data[1];
		addr[1] = data[2];

		conbination.add(0, new String(addr));

		byte[] Channel = { 0, 0 };
		// The channel digits follow the command letter at index 3.
		Channel[0] = data[4];
		Channel[1] = data[5];
		conbination.add(1, new String(Channel));

	}

	/**
	 * mDevPID is set before the base init runs.
	 */
	@Override
	public void init() {
		Glog.D(TAG, "init"+mstrUid);
		mDevPID = STT_UART_Protocol_PID;
		super.init();
	}

	/**
	 * Base initialisation runs twice, once before and once after mDevPID is set.
	 */
	@Override
	public void initWithDb(String strUid, ClassCode LanRemoteTag,
			String strName, String strUser, String strPwd, int nSecurityMode) {
		super.initWithDb(strUid, LanRemoteTag, strName, strUser, strPwd,
				nSecurityMode);
		Glog.D(TAG, "initWithDb"+mstrUid);
		mDevPID = STT_UART_Protocol_PID;
		super.initWithDb(strUid, LanRemoteTag, strName, strUser, strPwd,
				nSecurityMode);

	}

	/**
	 * Only logs and releases nothing.
	 */
	public void dealloc() {
		Glog.D(TAG, "dealloc"+mstrUid);
	}

	/**
	 * Holds the accessories from page 0 of a paged 19 or 24 reply and feeds them to the factory's
	 * Add call for later pages. It resets to null on the page where nCountIndex equals
	 * nTotalcount-1. Types 19 and 24 both write this one field.
	 */
	public Accessory[] accessoryItemsTotal = null;
	/**
	 * The locals named pAccessory in the type-30, 32 and 33 branches shadow this field.
	 */
	public ArrayList<Accessory> pAccessory = null;
	/**
	 * Replaced only by a type-17 reply with a positive count.
	 */
	public ArrayList<AccessoryType> pAllType = null;
	
	public TUTK_Gateway(){
		pAccessory = new ArrayList<Accessory>();
		pAllType = new ArrayList<AccessoryType>();
	}
	
	protected static final String CHARSET = "UTF-16LE";
	
	/**
	 * This and the other connection callbacks below log and then defer to the base class.
	 */
	@Override
	public void connect(int nTimeoutSec) {
		Glog.D(TAG, "UID:" + mstrUid+ "connect" + " with TimeOut:"
				+ nTimeoutSec);
		super.connect(nTimeoutSec);
	}

	@Override
	public void disconnect() {
		Glog.D(TAG, "UID:" + mstrUid + ","+ "disconnect");
		super.disconnect();
	}

	@Override
	public void didFinishIOTCConnect(String strDID, int sessionId) {
		Glog.D(TAG, "UID:" + mstrUid + ","+ "didFinishIOTCConnect" + " SID:"
				+ sessionId);
		super.didFinishIOTCConnect(strDID, sessionId);
	}

	@Override
	public void didFinishRDTConnect(String strUID, int idRDT, int nSID) {
		Glog.D(TAG, "UID:" + mstrUid+ "," + "didFinishRDTConnect" + " idRDT:" + idRDT);
		super.didFinishRDTConnect(strUID, idRDT, nSID);
	}

	/**
	 * pPara is not passed on; the base overload takes no arguments.
	 */
	@Override
	public void timeoutIOTCConnect(Object pPara) {
		Glog.D(TAG, "UID:" + mstrUid + ","+ "timeoutIOTCConnect");
		super.timeoutIOTCConnect();
	}

	/**
	 * As with the IOTC timeout, pPara is dropped.
	 */
	@Override
	public void timeoutRDTConnect(Object pPara) {
		Glog.D(TAG, "UID:" + mstrUid + ","+ "timeoutRDTConnect");
		super.timeoutRDTConnect();
	}

	@Override
	public void onUpdateSessionCheck(String strUID, int nSessionID,
			int nInvoiceID, int nCheckType, Object pPara) {
		Glog.D(TAG, "UID:" + mstrUid + "onUpdateSessionCheck"
				+ "...,sessionID:" + nSessionID);
		super.onUpdateSessionCheck(strUID, nSessionID, nInvoiceID, nCheckType,
				pPara);
	}

	/**
	 * A buffer can hold several reply frames. Each frame is copied out, parsed into a fresh result
	 * and dispatched on its operation code. Once the loop ends, the whole original buffer also
	 * goes to the base class.
	 */
	@Override
	public void onReadFromRDTChannel(String strUID, int sessionId,
			int channelId, byte[] dataRead) {
		Glog.E(GGTAG, "TUTK_Gateway"+ "onReadFromRDTChannel:"+Glog.getGianni_byte10String(dataRead));
		IOTCHomeAutomationCtrl.SHACMDRESULTALL hacmdresultall;
		// da holds one length per frame, computed with the devVer that is current before any frame
		// in this buffer is handled.
		int[] da = IOTCHomeAutomationCtrl.checkRDTRecvData(mIotcHACtrl.devVer, dataRead.length, dataRead);
		int idx = 0;
		int loop = 0;
		byte tmp[];
		while (true) {
			if (loop >= da.length) {
				break;
			}
			
			// The check is against the whole buffer, not the bytes left after idx. A frame that
			// runs past the end makes arraycopy throw before it copies anything, and the all-zero
			// tmp is still parsed.
			if(dataRead.length >= da[loop]){
				tmp = new byte[da[loop]];
			}else {
				break;
			}
			
			try {
				System.arraycopy(dataRead, idx, tmp, 0, da[loop]);
			} catch (IndexOutOfBoundsException e) {
				Glog.E(GGTAG, "TUTK_Gateway"+"IndexOutOfBoundsException:"+e);
			}
			// The offset advances even after a failed copy. With da = {12, 20}, the frames are
			// bytes 0..11 and then 12..31.
			idx += da[loop];
			loop++;
			// A fresh result per frame keeps one frame's fields from leaking into the next.
			hacmdresultall = mIotcHACtrl.new SHACMDRESULTALL();
			boolean bRet = IOTCHomeAutomationCtrl.parseRDTRecvData(mIotcHACtrl.devVer, tmp.length, tmp, hacmdresultall);
			// An unparsable frame is skipped and the loop moves on to the next frame.
			if ((bRet == false) || (hacmdresultall.data == null)) {
				continue;
			}
			switch (hacmdresultall.data.operation) {
			case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
			{
				Glog.E(TAG, "return*-*-*-------TYPE_29_QUERY_DEVICE_VERSION_FUNCTION");
				SHACMDRESULT_4_Cmd_29_DevVersion Cmd29DevVersion = (SHACMDRESULT_4_Cmd_29_DevVersion) hacmdresultall.data;
				// Parsing of later frames, even those in this same buffer, uses the new version.
				mIotcHACtrl.devVer = Cmd29DevVersion._29_usDevVersion;
				
				if(delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receive_29_DevVer(mstrUid);
				
				// Builds a command with the updated version and logs its bytes as hex, so 0x0A is
				// printed as "0x0A ".
				byte[] cmdData = IOTCHomeAutomationCtrl.makeCmdData(mIotcHACtrl.devVer, (short)2, (byte)3, 2, new byte[]{(byte)0xFF, (byte)0x00});
				String output = "RDT write: ";
				for (byte b : cmdData) {
					output += String.format("0x%02X ", b);
				}
				Glog.D(TAG, output);
			}
			break;
			
			case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:{
				Glog.E(TAG, "return*-*-*-------TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION");
				SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function cmd = (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function) hacmdresultall.data;
				byte[] byte_N_DataInfo = null;
				// With nAmount of 0 or less the payload stays null; the merge gets null and the
				// decode loop below does not run.
				if(cmd.nAmount>0){
					byte_N_DataInfo = cmd.p_N_DataInfo;
				}
				// Merges into AllDeviceList.mAccessoryList before the local decode.
				AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid,AllDeviceList.mAccessoryList,
						cmd.nAmount, byte_N_DataInfo);
				
				// Each entry: AID (1 byte), type (4 bytes, little endian), function code (1 byte),
				// value count (1 byte), then the values (2 bytes each, little endian)
				ArrayList<AccessoryDataInfo> pAccessory = new ArrayList<AccessoryDataInfo>();
				// An entry takes 7 + 2n bytes; an entry with two values uses 11 bytes, so the next
				// entry starts at index 11.
				int index = 0;
				while (byte_N_DataInfo != null && index + 7 <= byte_N_DataInfo.length) {
					AccessoryDataInfo info = new AccessoryDataInfo();
					info.nAID = byte_N_DataInfo[index]&0x000000ff;
					byte[] b = new byte[4];
					index++;
					System.arraycopy(byte_N_DataInfo, index, b, 0, 4);
					info.nAccessoryType = AccessoryType.map(Packet.byteArrayToInt_Little(b));
					index = index + 4;
					info.nFunctionCode = byte_N_DataInfo[index]&0x00ff;
					index++;
					info.nFunctionCodeAmount = byte_N_DataInfo[index]&0x00ff;
					index++;
					// A value list cut short by the buffer end stops decoding, and the partial
					// entry is not added.
					if (index + info.nFunctionCodeAmount * 2 > byte_N_DataInfo.length) {
						break;
					}
					for (int i = 0; i < info.nFunctionCodeAmount; i++) {
						// Bytes 0x34, 0x12 give 0x1234 (4660). The short cast turns values above
						// 0x7FFF negative, so 0xFFFF becomes -1.
						int value = (byte_N_DataInfo[index+1]&0x00ff) << 8 | byte_N_DataInfo[index]&0x00ff;
						info.pFunctionCodeInfo.add((short)value);
						index = index + 2;
					}
					pAccessory.add(info);
				}
				
				if (delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receive_30_Device_Report();
				
				// Sends a type-30 command back carrying the report's sid and counters together
				// with the entries decoded here.
				mIotcHACtrl.hacmd_30DeviceReporttoClientFunction(mstrUid, cmd.sid, cmd.nTotalcount, cmd.nCountIndex, cmd.nAmount, pAccessory);
			}
			break;
			
			case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:{
				Glog.E(TAG, "return*-*-*-------TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION");
				SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function cmd = (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function) hacmdresultall.data;
				byte[] byte_N_DataInfo = null;
				if(cmd.nAmount<=0){}
				else{
					byte_N_DataInfo = cmd.p_N_DataInfo;
				}
				
				ArrayList<AccessoryDevicePushDataInfo> pAccessory = new ArrayList<AccessoryDevicePushDataInfo>();
				int index = 0;
				// Each entry is a fixed 7 bytes: AID, a 4-byte little-endian type, status, then
				// operation number. A 14-byte payload gives two entries, and a trailing 1 to 6
				// bytes are ignored.
				while (byte_N_DataInfo != null && index + 7 <= byte_N_DataInfo.length) {
					AccessoryDevicePushDataInfo info = new AccessoryDevicePushDataInfo();
					info.AID = byte_N_DataInfo[index]&0x000000ff;
					byte[] b = new byte[4];
					index++;
					System.arraycopy(byte_N_DataInfo, index, b, 0, 4);
					info.type = AccessoryType.map(Packet.byteArrayToInt_Little(b));
					index = index + 4;
					info.status = byte_N_DataInfo[index]&0x00ff;
					index++;
					info.operationNumber = byte_N_DataInfo[index]&0x00ff;
					index++;
					pAccessory.add(info);
				}
				if (delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receive_32_Device_Push_To_Client_Function(mstrUid, pAccessory);
			}
			break;
			
			case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:{
				Glog.E(TAG, "return*-*-*-------TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION");
				SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function cmd = (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function) hacmdresultall.data;
				byte[] byte_N_DataInfo = null;
				if(cmd.nAmount<=0){}
				else{
					byte_N_DataInfo = cmd.p_N_DataInfo;
				}
				
				ArrayList<AccessoryDevicePushDataInfo> pAccessory = new ArrayList<AccessoryDevicePushDataInfo>();
				int index = 0;
				// Each entry is only 2 bytes, status then operation number, so AID and type keep
				// their default values.
				while (byte_N_DataInfo != null && index + 2 <= byte_N_DataInfo.length) {
					AccessoryDevicePushDataInfo info = new AccessoryDevicePushDataInfo();
					
					info.status = byte_N_DataInfo[index]&0x00ff;
					index++;
					info.operationNumber = byte_N_DataInfo[index]&0x00ff;
					index++;
					pAccessory.add(info);
				}
				if (delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receive_33_Device_Push_To_Client_Function(mstrUid, pAccessory);
			}
			break;
			
			case TYPE_8_CHANGE_PASSWORD: {
				Glog.E(TAG, "return*-*-*-------TYPE_8_CHANGE_PASSWORD");
				SHACMDRESULT_4_Cmd_8_Change_Password cmd = (SHACMDRESULT_4_Cmd_8_Change_Password) hacmdresultall.data;
				// Success is reported only when the response byte equals 1.
				if (delegate_Gateway_Setting != null)
					delegate_Gateway_Setting.receiveGatewaySetting(mstrUid, hacmdresultall.data.operation,
							cmd._8_change_password.pChange_Password_Response == 1);
			}
			break;
			
			case TYPE_11_GET_WIFI_LIST: {
				Glog.E(TAG, "return*-*-*-------TYPE_11_GET_WIFI_LIST");
				SHACMDRESULT_4_Cmd_11_Get_Wifi_List cmd = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) hacmdresultall.data;
				if (cmd._11_get_wifi_list.nAmount > 0 && cmd._11_get_wifi_list.nAmount >= 0) {
					// Iterates over the parsed info list's size rather than nAmount.
					for (int i = 0; i < cmd._11_get_wifi_list.pCMD11WifiInfo.size(); i++) {
						_11_Wifilist wifi = new _11_Wifilist();
						wifi.mSSID = byteToUtf8String(cmd._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID).trim();
						wifi.mSecurity = byteToString(cmd._11_get_wifi_list.pCMD11WifiInfo.get(i).pSecurity);
						wifi.nSignal = cmd._11_get_wifi_list.pCMD11WifiInfo.get(i).nSignal;
						wifi.nWhich = 0;
						if (wifilist.size() == 0) {
							wifilist.add(wifi);
						} else {
							// Adds wifi at most once. After the first add, contains() finds that
							// same object, so further passes of j add nothing.
							for (int j = 0; j < wifilist.size(); j++) {
								if (!wifilist.contains(wifi)) {
									wifilist.add(wifi);
								}
							}
						}
					}
				}
				// Hand the list over once the last response part has arrived
				if (cmd._11_get_wifi_list.nRespTotal == cmd._11_get_wifi_list.nRespIndex + 1
						&& delegate_Gateway_Wifi != null && wifilist != null)
					delegate_Gateway_Wifi.receiveWiFilist(mstrUid, wifilist);
			}
			break;
			
			case TYPE_15_NEW_SET_WIFI_PARAMETER: {
				Glog.E(TAG, "return*-*-*-------TYPE_15_NEW_SET_WIFI_PARAMETER");
				SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter cmd = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) hacmdresultall.data;
				if (delegate_Gateway_Wifi != null)
					delegate_Gateway_Wifi.receivesetWiFiResponse(mstrUid, cmd._15_new_set_wifi_parameter.pResponse);
			}
			break;
			
			case TYPE_16_GET_WIFI_PARAMETER: {
				Glog.E(TAG, "return*-*-*-------TYPE_16_GET_WIFI_PARAMETER");
				SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter cmd = (SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter) hacmdresultall.data;
				if (delegate_Gateway_Wifi != null)
					delegate_Gateway_Wifi.receivesetGetWiFi(mstrUid, cmd._16_get_wifi_parameter);
			}
			break;
			
			case TYPE_17_GET_ALL_TYPE: {
				Glog.E(TAG, "return*-*-*-------TYPE_17_GET_ALL_TYPE");
				SHACMDRESULT_4_Cmd_17_GetAllType cmd = (SHACMDRESULT_4_Cmd_17_GetAllType) hacmdresultall.data;
				


				// A zero-count reply leaves the old pAllType in place. Unmapped IDs and types
				// outside these cases are skipped here, but the listener still receives the raw ID
				// list.
				if (cmd._17_get_all_type.nNumOfGetAllType>0) {
					pAllType.clear();
					for(int i=0;i<cmd._17_get_all_type.pGetAllType.size();i++){
						AccessoryType Type = AccessoryType.map(cmd._17_get_all_type.pGetAllType.get(i));
						if(Type != null){
							switch (Type) {
							case GATEWAY:
								pAllType.add(AccessoryType.GATEWAY);
								break;
							case LIGHT:
								pAllType.add(AccessoryType.LIGHT);
								break;
							case PLUG:
								pAllType.add(AccessoryType.PLUG);
								break;
							case DOOR_SENSOR:
								pAllType.add(AccessoryType.DOOR_SENSOR);
								break;
							case SMOKE_SENSOR:
								pAllType.add(AccessoryType.SMOKE_SENSOR);
								break;
							case WATERLEAK_SENSOR:
								pAllType.add(AccessoryType.WATERLEAK_SENSOR);
								break;
							case PIR_SENSOR:
								pAllType.add(AccessoryType.PIR_SENSOR);
								break;
							case GAS_SENSOR:
								pAllType.add(AccessoryType.GAS_SENSOR);
								break;
							case VIBRATE_SENSOR:
								pAllType.add(AccessoryType.VIBRATE_SENSOR);
								break;
							case Plug_1_Dayang:
								pAllType.add(AccessoryType.Plug_1_Dayang);
								break;
							case Plug_2_Dayang:
								pAllType.add(AccessoryType.Plug_2_Dayang);
								break;
							case Door_1_Dayang:
								pAllType.add(AccessoryType.Door_1_Dayang);
								break;
							case FAN:
								pAllType.add(AccessoryType.FAN);
								break;
		
							default:
								break;
							}
						}
					}
				}
				if (delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receiveSensorAllType(mstrUid, cmd._17_get_all_type.pGetAllType);
			}
				break;

			case TYPE_19_ADD_ACCESSORY_ITEMS: {
				Glog.E(TAG, "return*-*-*-------TYPE_19_ADD_ACCESSORY_ITEMS");
				SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE cmd = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) hacmdresultall.data;
				Glog.E(GGTAG, "Add Accessory Items : " + cmd.nAmount);
				Accessory[] accessoryItems = null;
				if(cmd.nAmount <= 0){
					
				}else{
					byte[] byte_N_DataInfo = cmd.p_N_DataInfo;
					try{
					// Paging: page 0 starts a new array and stores it, and later pages extend the
					// stored one. With nTotalcount 3, page 0 stores, page 1 adds, and page 2 adds
					// and then clears. With nTotalcount 1, page 0 takes this path and the field is
					// not cleared.
					if(cmd.nCountIndex == 0){
						accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(
								mstrUid, cmd.nAmount, byte_N_DataInfo);
						accessoryItemsTotal = accessoryItems;
					}else {
						accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(
								mstrUid, cmd.nAmount, byte_N_DataInfo, accessoryItemsTotal);
						
						if(cmd.nCountIndex == cmd.nTotalcount-1){
							accessoryItemsTotal = null;
						}
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, cmd.nParingStatus, cmd.nAmount, accessoryItems, cmd.isLastCMD);
			}
				break;

			case TYPE_20_DELETE_ACCESSORY_ITEMS: {
				Glog.E(TAG, "return*-*-*-------TYPE_20_DELETE_ACCESSORY_ITEMS");
				SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE cmd = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) hacmdresultall.data;
				int[] AIDArray = null;
				if(cmd.nAmount <= 0){}else{
					byte[] byte_N_DataInfo = cmd.p_N_DataInfo;
					// The array is sized by the payload length, not by nAmount. Each byte is
					// sign-extended, so 0xC8 arrives as -56.
					AIDArray = new int[byte_N_DataInfo.length];
					for(int i=0; i < byte_N_DataInfo.length; i++){
						AIDArray[i] = byte_N_DataInfo[i];
					}
				}
				if(delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receiveDeleteAccessory(mstrUid, cmd.nAmount, AIDArray);
			}
			break;

			case TYPE_24_GET_ACCESSORY_ITEMS: {
				Glog.E(TAG, "return*-*-*-------TYPE_24_GET_ACCESSORY_ITEMS");
				SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE cmd = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) hacmdresultall.data;
				Glog.E(TAG, "Get Accessory Items : " + cmd.nAmount);
				Glog.E(TAG, "Get Accessory nCountIndex : " + cmd.nCountIndex);
				Accessory[] accessoryItems = null;
				if(cmd.nAmount <= 0){}
				else{
					byte[] byte_N_DataInfo = cmd.p_N_DataInfo;
					try{
					// Same paging scheme as type 19, sharing accessoryItemsTotal.
					if(cmd.nCountIndex == 0){
						accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(
								mstrUid, cmd.nAmount, byte_N_DataInfo);
						accessoryItemsTotal = accessoryItems;
					}else {
						accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(
								mstrUid, cmd.nAmount, byte_N_DataInfo, accessoryItemsTotal);
						
						if(cmd.nCountIndex == cmd.nTotalcount-1){
							accessoryItemsTotal = null;
						}
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(accessoryItems != null)
					Glog.E(TAG, "return*-*-*TYPE_24_GET_ACCESSORY_ITEMS      accessoryItems!=null");
				else {
					Glog.E(TAG, "return*-*-*-------TYPE_24_GET_ACCESSORY_ITEMS     accessoryItems======null");
				}
				if(delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, 1, cmd.nAmount, accessoryItems, cmd.isLastCMD);
				
			}
			break;

			case TYPE_27_QUERY_FUNCTION: {
				Glog.E(TAG, "return*-*-*-------TYPE_27_QUERY_FUNCTION");
				SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE cmd = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) hacmdresultall.data;
				byte[] byte_N_DataInfo = null;
				Accessory[] accessory_N_DataInfos = null;
				if(cmd.nAmount <= 0){}
				else{
					byte_N_DataInfo = cmd.p_N_DataInfo;
					try{
						// A parse failure leaves the parsed array null while the raw bytes still
						// reach the listener.
						accessory_N_DataInfos = AccessoryFactory.parse_N_27_28_DataInfo(
								mstrUid, cmd.nAmount, byte_N_DataInfo);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(delegate_Gateway_Sensor != null){
					//广播 N*DataInfo 格式未解析
					delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(mstrUid, cmd.nAmount, byte_N_DataInfo,cmd.isLastCMD);
					//广播 N*DataInfo 格式解析
					delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(mstrUid, cmd.nAmount, accessory_N_DataInfos);
				}
				
			}
			break;

			case TYPE_28_EDIT_QUERY_FUNCTION: {
				Glog.E(TAG, "return*-*-*-------TYPE_28_EDIT_QUERY_FUNCTION");
				SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE cmd = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) hacmdresultall.data;
				byte[] byte_N_DataInfo = null;
				Accessory[] accessory_N_DataInfos = null;
				if(cmd.nAmount <= 0){}
				else{
					byte_N_DataInfo = cmd.p_N_DataInfo;
					try{
						accessory_N_DataInfos = AccessoryFactory.parse_N_27_28_DataInfo(
								mstrUid, cmd.nAmount, byte_N_DataInfo);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				if(delegate_Gateway_Sensor != null){
					//广播 N*DataInfo 格式未解析
					delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(mstrUid, cmd.nAmount, byte_N_DataInfo,cmd.isLastCMD);
					//广播 N*DataInfo 格式解析
					delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(mstrUid, cmd.nAmount, accessory_N_DataInfos);
				}
				
			}
			break;
			case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: {
				Glog.E(TAG, "return*-*-*-------TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS");
				SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE cmd = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) hacmdresultall.data;
				Glog.E(GGTAG, "Get Accessory Items : " + cmd.nAmount);
				Accessory[] accessoryItems = null;
				if(cmd.nAmount <= 0){}
				else{
					byte[] byte_N_DataInfo = cmd.p_N_DataInfo;
					try{
						// Every reply is parsed as a standalone first page; accessoryItemsTotal is
						// neither read nor written.
						accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(
								mstrUid, cmd.nAmount, byte_N_DataInfo);

					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(delegate_Gateway_Sensor != null)
					delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, 0, cmd.nAmount, accessoryItems, cmd.isLastCMD);
			}
			break;

			default:
				break;
			}
		}

		// Runs once per buffer, after every frame has been dispatched.
		super.onReadFromRDTChannel(strUID, sessionId, channelId, dataRead);
	}

	/**
	 * Logs and defers to the base class.
	 */
	@Override
	public void onWriteToRDTChannel(int st, String strUID, int sessionId,
			int channelId, byte[] dataWrite) {
		Glog.D(TAG, "UID:" + mstrUid + " onWriteToRDTChannel...");
		super.onWriteToRDTChannel(st, strUID, sessionId, channelId, dataWrite);

	}

}

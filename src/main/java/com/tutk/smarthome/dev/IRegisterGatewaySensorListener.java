/*
 * Callbacks through which a gateway reports accessory results, device reports, version data and
 * pushed device data. AllDeviceList.get17CMDInfo installs an implementation as a gateway's
 * delegate_Gateway_Sensor before asking it for accessories. Most methods are named after the
 * command number they answer.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;

import java.util.ArrayList;

public interface IRegisterGatewaySensorListener {
	public void receive_27_28_AccessoryUpdate(String uid, int delay_time, Accessory[]accessories);
	public void receive_30_Device_Report();
	public void receiveAccessoryAll(String uuid, int index, int count, Accessory[] accessories, boolean is_AccRet_ok);
	public void receive_29_DevVer(String data1);

	// c: class code of the reporting device
	public void receive_27_28_Only_N_DataInfo(String strUID, int c, byte[] n_array, boolean isGW);
	public void receiveDeleteAccessory(String strUID, int apos, int[] _aid_array);
	/**
	 * Integer codes in this list can be converted with ClassCode.map, which yields UNKNOWN for any
	 * value not listed.
	 */
	public void receiveSensorAllType(String strUID, ArrayList<Integer> arrayClassCode);

	// Device push data, command 32
	public void receive_32_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> AccessorysDeviceData);
	// Device push data, command 33
	public void receive_33_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> AccessorysDeviceData);

}

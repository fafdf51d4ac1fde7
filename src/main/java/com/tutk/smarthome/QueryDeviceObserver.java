/*
 * Callbacks for device queries: the class code, the password check with its response, and the
 * Wi-Fi list with its count. Failures come with an error code and site, and a timeout is reported
 * separately.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

public interface QueryDeviceObserver {
	public void queryDeviceCompleted	(String uid, ClassCode Class_Code);
	public void queryDevicePasswordCompleted (String password, short response);
	public void queryDeviceWiFiListAndSetWiFiCompleted	(ArrayList<CMD_11_WifiInfo> pCMD11WifiInfo, int nAmount);
	public void queryDeviceFailed (int errorCode, int site);
	public void queryDeviceTimeOut();
}

/*
 * Wi-Fi list result. The inner record holds the session id, the reported amount, the response
 * total and index, and the CMD_11_WifiInfo entries. Its list starts empty when the constructor
 * builds the record.
 */
package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_11_Get_Wifi_List extends SHACMDRESULT {
	public class SGetWifiList{
		public short nSessionId;
		public int nAmount;
		public int nRespTotal;
		public int nRespIndex;
		public ArrayList <CMD_11_WifiInfo> pCMD11WifiInfo;
		public SGetWifiList() {
			pCMD11WifiInfo = new ArrayList <CMD_11_WifiInfo> ();
		}
	}
	public SGetWifiList _11_get_wifi_list;
	public SHACMDRESULT_4_Cmd_11_Get_Wifi_List() {
		_11_get_wifi_list = new SGetWifiList();
	}
}

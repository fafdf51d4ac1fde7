/*
 * Result of setting Wi-Fi: an inner record holding one short response code, created by the
 * constructor.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter extends SHACMDRESULT {
	public class SSetWifi{
		public short pResponse;
	}
	public SSetWifi _15_new_set_wifi_parameter ;
	public SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter() {
		_15_new_set_wifi_parameter = new SSetWifi();
	}
}

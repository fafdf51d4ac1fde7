/*
 * Holds one Wi-Fi list entry. The constructor sizes the SSID and security buffers from
 * ProductFlavors.BUILD: 32 and 32 bytes for AMEBA, otherwise 128 and 64.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.ProductFlavors;

public class CMD_11_WifiInfo {
	public byte[] pSSID;
	public byte[]	pSecurity ;
	public int nSignal;
	public CMD_11_WifiInfo() {
		switch(ProductFlavors.BUILD) {
			case ProductFlavors.DEFAULT:
				pSSID = new byte[128];
				pSecurity = new byte[64];
				break;
			case ProductFlavors.AMEBA:
				pSSID = new byte[32];
				pSecurity = new byte[32];
				break;
			default:
				pSSID = new byte[128];
				pSecurity = new byte[64];
				break;
		}
	}
}

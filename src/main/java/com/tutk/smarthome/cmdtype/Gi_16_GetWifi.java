/*
 * Holds a device's Wi-Fi settings: SSID bytes, MAC bytes, security and encryption codes defaulting
 * to -1, and a passphrase. The SSID buffer is sized from ProductFlavors.BUILD, 32 bytes for AMEBA
 * and 128 otherwise.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.ProductFlavors;
import com.tutk.smarthome.dev.TUTK_Gateway;

public class Gi_16_GetWifi{

	public byte[] pSSID;
	/**
	 * Instance initializers run in source order, so these two lengths must stay above the arrays
	 * they size. Moved below, the arrays would be built with length 0.
	 */
	int macAddrLength = 18;
	int passPhraseLength = 32;
	public byte[] pMac_Addr = new byte[macAddrLength];
	public int pSecurity_Mode = -1;	//Wi-Fi: -1 (none), 0 (Open System), 1(Shared), 2 (WPA-PSK), 3 (WPA2-PSK), 6 (WPA-PSK)
	public int pEncryption_Type = -1;	//Wi-Fi: -1 (none), 0 (NONE), 1(WEP-64), 2 (WEP-128), 3 (TKIP), 5(AES)
	public byte[] pPass_Phrase = new byte[passPhraseLength];
	public Gi_16_GetWifi () {
		switch(ProductFlavors.BUILD) {
			case ProductFlavors.DEFAULT:
				pSSID = new byte[128];
				break;
			case ProductFlavors.AMEBA:
				pSSID = new byte[32];
				break;
			default:
				pSSID = new byte[128];
				break;
		}
	}
	public String getSSID() {

		return TUTK_Gateway.byteToString(pSSID);
	}
}

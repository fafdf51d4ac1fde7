/*
 * Holds one scanned network entry. equals counts two entries as equal when both SSID and security
 * match, and otherwise falls back to identity.
 */
package com.tutk.smarthome.cmdtype;

public class _11_Wifilist {
	public int nWhich;
	public String mSSID;
	public String mSecurity;
	public int nSignal;
	@Override
	public boolean equals(Object o) {

		if( o instanceof _11_Wifilist){
			_11_Wifilist mw = (_11_Wifilist)o;
			if(mSSID.equals(mw.mSSID) && mSecurity.equals(mw.mSecurity))
				return true;
		}

		return super.equals(o);
	}
}

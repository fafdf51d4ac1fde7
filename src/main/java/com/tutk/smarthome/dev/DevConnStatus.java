/*
 * Device connection states as integer codes: negative codes for errors, 0 disconnected, 1
 * connecting and 2 connected.
 */
package com.tutk.smarthome.dev;

public enum DevConnStatus {
	DevConntPwdError(-2),DevConntError(-1), DevDisconnected(0),DevConnecting(1),DevConnected(2);
	private int value =0;
	private DevConnStatus(int value) {
		this.value = value;
	}
	public int getValue(){
		return value;
	}
}

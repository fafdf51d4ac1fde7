/*
 * Accessory type whose password-change override sends no request.
 */
package com.tutk.smarthome.dev.Accessory;

public class IPCamAccessory extends AccessoryBase {
	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
	}
}

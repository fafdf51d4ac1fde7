/*
 * Accessory subclass for the BOX type, whose password change does nothing.
 */
package com.tutk.smarthome.dev.Accessory;

public class BoxAccessory extends AccessoryBase {

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd)
	{}
}

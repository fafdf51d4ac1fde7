package com.tutk.smarthome.dev.Accessory;

public class BoxAccessory extends AccessoryBase {

	@Override
	public void sendChangePassword(String username, String oldPwd, String newPwd)
	{}
}

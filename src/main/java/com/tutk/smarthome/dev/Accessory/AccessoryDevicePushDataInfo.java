/*
 * Plain holder for one pushed accessory event's four public fields.
 */
package com.tutk.smarthome.dev.Accessory;

public class AccessoryDevicePushDataInfo {
	public int AID;
	public AccessoryType type;
	public int status;
	public int operationNumber;
}

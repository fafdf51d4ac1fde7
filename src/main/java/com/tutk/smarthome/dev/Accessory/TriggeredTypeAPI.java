/*
 * Declares the triggered-type status operations: set and read the open status, and read trigger,
 * alarm, SOS and power. Each may throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory;

public interface TriggeredTypeAPI {
	public void setTriggeredTypeOpenStatus(int status) throws NoSuchMethodException;

	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException;

	public int getTrigger() throws NoSuchMethodException;

	public int getAlarm() throws NoSuchMethodException;

	public int getSOS() throws NoSuchMethodException;

	public int getPower() throws NoSuchMethodException;

}

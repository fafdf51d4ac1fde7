/*
 * Sensor link states, with codes reversed from DevConnStatus: 0 means connected and 1
 * disconnected.
 */
package com.tutk.smarthome.dev;

public enum DevSensorConnStatus {
	DevDisconnected(1),DevConnected(0);
	private int value =0;
	private DevSensorConnStatus(int value) {
		this.value = value;
	}
	public int getValue(){
		return value;
	}
}

/*
 * Two connection stages, each carrying a fixed int: not ready is 3 and ready is 5.
 */
package com.tutk.smarthome;

public enum hAConntStage {
	conntST_NOTReady (3),
	conntST_Ready (5);
	private int value;
	hAConntStage(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}

/*
 * Pairs one command's bytes with a delay in milliseconds, as queued in SIOTCHACTRLINFO.rdtCmdFIFO.
 */
package com.tutk.smarthome.cmdtype;

public class SCMDFIFOITEM {
	public byte[] data;
	public int nSleepInMS;

	public SCMDFIFOITEM(byte[] data, int nSleepInMS) {
		this.data = data;
		this.nSleepInMS = nSleepInMS;
	}
}

/*
 * Passive result: an inner record of PID, data bytes, data length and ACK flag; the data array
 * starts null.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_1_Passive extends SHACMDRESULT {
	public class SPASSIVESTORE{
		public short usPID;
		public byte[] pData;
		public int nDataLen;
		public boolean bACK;
	}
	public SPASSIVESTORE _1_passive ;
	public SHACMDRESULT_4_Cmd_1_Passive() {
		_1_passive = new SPASSIVESTORE();
	}
}

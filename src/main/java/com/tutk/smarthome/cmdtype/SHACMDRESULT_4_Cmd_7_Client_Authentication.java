/*
 * Authentication result: password length, password bytes and a short response, in a record the
 * constructor creates.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_7_Client_Authentication extends SHACMDRESULT {
	public class SPassword{
		public int nPasswordLen;
		public byte[] pPassword;
		public short pResponse;
	}
	public SPassword _7_password ;
	public SHACMDRESULT_4_Cmd_7_Client_Authentication() {
		_7_password = new SPassword();
	}
}

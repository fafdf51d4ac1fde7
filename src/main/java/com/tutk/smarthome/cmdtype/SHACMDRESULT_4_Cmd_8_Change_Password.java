/*
 * Password-change result: old and new password lengths and bytes plus a short response, all in one
 * record the constructor creates. Its byte arrays start null.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_8_Change_Password extends SHACMDRESULT {
	public class SChangePassword{
	 	public int nOldPasswordLen;
		public byte[] pOldPassword;
	 	public int nNewPasswordLen;
		public byte[] pNewPassword;
		public short pChange_Password_Response;
	}
	public SChangePassword _8_change_password ;
	public SHACMDRESULT_4_Cmd_8_Change_Password() {
		_8_change_password = new SChangePassword();
	}
}

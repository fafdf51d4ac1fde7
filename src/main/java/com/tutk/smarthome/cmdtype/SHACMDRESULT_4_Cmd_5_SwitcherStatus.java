/*
 * Single-switcher result: an index and an on flag, in a record the constructor creates.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_5_SwitcherStatus extends SHACMDRESULT {
	public class SSWTSTATUS{
		public int index;
		public boolean isON;
	}
	public SSWTSTATUS _5_switcher_status ;
	public SHACMDRESULT_4_Cmd_5_SwitcherStatus() {
		_5_switcher_status = new SSWTSTATUS();
	}
}

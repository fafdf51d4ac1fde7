/*
 * All-switcher result: a count and a boolean array of states, in a record the constructor creates.
 * The array stays null until assigned.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_6_AllSwitcherStatus extends SHACMDRESULT {
	public class STOTALSWTSTATUS{
		public int nNumOfTotalSwtStatus;
		public boolean pTotalSwtStatus[];
	}
	public STOTALSWTSTATUS _6_total_switcher_status ;
	public SHACMDRESULT_4_Cmd_6_AllSwitcherStatus() {
		_6_total_switcher_status = new STOTALSWTSTATUS();
	}
}

/*
 * Result holding the number of switchers as a short.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_4_NumOfSwitchers  extends SHACMDRESULT {
	public short _4_numOfSwitchers;
}

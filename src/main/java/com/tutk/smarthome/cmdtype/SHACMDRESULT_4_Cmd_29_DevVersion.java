/*
 * Result holding a device version as a char array, null until assigned.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_29_DevVersion extends SHACMDRESULT {

	public char[] _29_usDevVersion;
}

/*
 * Accessory result from a device push, adding sid to the shared accessory fields.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function extends SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE {
	// device 上報的group id
	public int sid;
	public SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function() {
	}
}

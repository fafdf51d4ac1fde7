/*
 * Base of the command results: stage, CMDType operation and command length, shared by every
 * command-specific result.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.CMDType;

public class SHACMDRESULT {
	public int stage;
	public CMDType operation;
	public int cmdLength;
}

/*
 * Packs one accessory function query entry into six bytes: AID, Type and FunctionCode.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;

public class _CMD_27_N_DataInfo {
	/**
	 * AID Accessory ID.
	 */
	public int AID;
	/**
	 * 	Type of accessory, such as lighting.
	 * */
	public int Type;
	/**
	 *FunctionCode Function code data.
	 * */
	public int FunctionCode;

	public _CMD_27_N_DataInfo() {
	}

	public _CMD_27_N_DataInfo(int AID, int Type, int FunctionCode) {
		this.AID = AID;
		this.Type = Type;
		this.FunctionCode = FunctionCode;
	}

	public byte[] toByteArray() {
		// Index 0 takes AID's low byte, so AID 300 becomes 0x2C. The bytes of
		// Packet.intToByteArray_Little(Type) are copied from index 1, and index 5 takes
		// FunctionCode's low byte.
		byte[] data = new byte[6];
		data[0] = (byte) (0xFF & AID);
		byte[] Type2Byte = Packet.intToByteArray_Little(Type);
		System.arraycopy(Type2Byte, 0, data, 1, Type2Byte.length);
		data[5] = (byte) (0xFF & FunctionCode);
		return data;
	}
}

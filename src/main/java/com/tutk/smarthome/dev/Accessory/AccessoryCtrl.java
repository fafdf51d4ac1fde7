/*
 * Builds "Edit Accessory" command 28 packets and queues them on the connection registered for a
 * UID. N_DataInfo serializes one accessory's entry, hacmd_28EditAccessory packs a header plus
 * every entry into a command frame and adds it to the send FIFO, and hacmd_ChangeName fills a
 * single entry with function code 8 to rename an accessory.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;

public class AccessoryCtrl extends IOTCHomeAutomationCtrl {
	
	public class N_DataInfo {
		public int AID;
		public byte[] Type;
		public int FunctionCode;
		public int FunctionCodeAmount;
		public byte[] Transfer_code;
		
		public byte[] toByteArray()
		{
			// Layout: AID at byte 0, type bytes from 1, function code at 4, code amount at 5,
			// transfer code from 6. With FunctionCodeAmount 2 the buffer is 11 bytes.
			// Transfer_code must be non-null and no longer than 1 + 2 × FunctionCodeAmount,
			// otherwise arraycopy throws.
			byte[] buf = new byte[7 + FunctionCodeAmount * 2];
			buf[0] = (byte) AID;
			// A null Type leaves bytes 1 to 3 as zero instead of failing.
			if (Type != null)
			{
				System.arraycopy(Type, 0, buf, 1, Type.length);
			}
			buf[4] = (byte)FunctionCode ;
			buf[5] = (byte)FunctionCodeAmount ;
			System.arraycopy(Transfer_code, 0, buf, 6, Transfer_code.length);
			return buf;
		}
		
		public byte[] toByteArray(int AID, byte[] t, int FC, int FCA, byte[] tc)
		{
			// Same layout as the field-based overload, but here the type array t must be non-null.
			byte[] buf = new byte[7 + FCA * 2];
			buf[0] = (byte) AID;
			System.arraycopy(t, 0, buf, 1, t.length);
			buf[4] = (byte)FC;
			buf[5] = (byte)FCA;
			System.arraycopy(tc, 0, buf, 6, tc.length);
			return buf;
		}
	}
	
	/**
	 * CMD 28 Edit_Accessory
	 */
	public int hacmd_28EditAccessory(String UID, int edit_type, int dev_type, int count, N_DataInfo[] infos)
	{
		int ret = 0;
		SIOTCHACTRLINFO ctrlInfo = null;
		ctrlInfo = mConnectDict.get(UID);
		if(ctrlInfo == null)
		{
			// -1 means no connection is registered for this UID; otherwise the method returns 0
			// whether or not the frame was queued.
			return -1;
		}
		
		//make cmd28 data form
		byte[] pCMD28data = new byte[3 + infos[0].toByteArray().length * count];
		pCMD28data[0] = (byte)edit_type;
		pCMD28data[1] = (byte)dev_type;
		pCMD28data[2] = (byte)count;
		for(int i=0;i<infos.length;i++)
		{
			System.arraycopy(infos[i].toByteArray(), 0, pCMD28data, 3 + infos[i].toByteArray().length * i, infos[i].toByteArray().length);
		}
		
		//Make CMD 28 frame
		byte[] pCmdBuff = makeCmdData(devVer, (short)28, (byte)5, pCMD28data.length, pCMD28data);
		
		//Add CMD 28 to send FIFO
		if(ctrlInfo.nChannelID >= 0)
		{
			// The frame is queued only when the channel ID is non-negative and not 5566; in any
			// other case nothing is sent.
			if(ctrlInfo.nChannelID != 5566)
			{
				addCmdToFIFO(ctrlInfo, pCmdBuff, 0);
			}
		}
		
		return ret;
	}
	
	/**
	 * CMD 28 Edit_Accessory
	 */
	public int hacmd_ChangeName(String UID, int AID, String name)
	{
		// getBytes() uses the platform default charset, unlike AccessoryBase, which encodes
		// UTF-16LE.
		byte[] name_array = name.getBytes();
		// N_DataInfo 填值建議: 一個Accessory一個N_DataInfo
		N_DataInfo[] datainfo = new N_DataInfo[1];
		datainfo[0] = new N_DataInfo();
		datainfo[0].AID = AID;
		datainfo[0].FunctionCode = 8;
		// Counts the name in two-byte units, with at least 1. A 5-byte name gives 2, an 11-byte
		// buffer, and room for all 5 bytes; an empty name gives 1 and sends no name bytes.
		datainfo[0].FunctionCodeAmount = Math.max(1, name_array.length / 2);
		datainfo[0].Transfer_code = name_array;
		return hacmd_28EditAccessory(UID, 1, 1, 1, datainfo);
	}
}

/*
 * Shared accessory-result fields: last-command flag, total and index counts, pairing status,
 * amount and a raw data byte array.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE extends SHACMDRESULT {
	public  boolean  isLastCMD;	
	public  int nTotalcount;	
	public  int nCountIndex;		//序號count
	public  int nParingStatus;		//pairing模式開關
	public  int nAmount;	//所回傳資料筆數
	public byte[] p_N_DataInfo;
}

/*
 * Plain record of one accessory as received for a UID: identity, function counts, time values, one
 * current status and message, and lists of accepted codes, statuses and messages. All fields are
 * public and mutable, and every object and list field starts non-null and empty.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;

/**
 * 該物件記錄一個Accessory的資料
 *
 */
public class AccessoryDataInfo {
	/** 這個Accessory在所屬UID的AID */
	public int nAID;
	
	/** 這個Accessory的類型 */
	public AccessoryType nAccessoryType;
	
	/** 這個Accesory所有的功能總數 */
	public int nFunctionAmount;
	
	/** 單一功能時，這個value代表這個是哪個功能 */
	public int nFunctionCode;
	
	/** 多個功能時，這個value代表的是該Accessory總共多少個功能 */
	public int nFunctionCodeAmount;
	
	public short sTime1;
	public short sTime2;
	/**
	 * Created with no-argument constructors, so readers get default objects rather than null
	 * before any data is filled in.
	 */
	public Function_Status _function_status = new Function_Status();
	public Function_Message _function_message = new Function_Message();
	
	/** 這個List會記錄這個Accessory可以被接受的function list */
	public ArrayList<Short> pFunctionCodeInfo = new ArrayList<Short>();
	
	/** 這個List會記錄這個Accessory所有的功能狀態 */
	public ArrayList<Function_Status> pFunction_Status = new ArrayList<Function_Status>();
	
	/** 這個List會記錄這個Accessory所有的功能訊息 */
	public ArrayList<Function_Message> pFunction_message = new ArrayList<Function_Message>();
}

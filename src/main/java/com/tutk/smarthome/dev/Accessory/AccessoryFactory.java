/*
 * Turns gateway byte payloads into Accessory objects, and folds later status payloads into
 * accessories already held. Each accessory record starts with a one-byte AID and a four-byte
 * little-endian type code, which AccessoryType.map turns into an enum. Function status blocks
 * follow, each made of a code byte, a record-count byte and two bytes per record. The parsers walk
 * the payload with a running offset, build objects through newAccessory, and finish each accessory
 * they touch with editAccessory, which hands its status list to the parser for its type.
 * parse_N_27_28_DataInfo creates one object per function block and relies on
 * parse_N_27_28_AccMerger to join neighbouring blocks of the same accessory.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting1Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting2Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlug1Accessory;
import com.tutk.smarthome.dev.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and no static fields are kept, so calls share no state; the lists and
 * arrays passed in are updated in place as well as returned.
 */
public class AccessoryFactory {
	/**
	 * Merges the received function status records into the list items that match (UID, AID, type).
	 * An existing record with the same function code is replaced, otherwise the record is added.
	 * */
	public static List<Accessory> _N_27_28_DataInfoMergerAcc(String sUID, List<Accessory> lightingAccessory, int nN_DataInfo, byte[] nN_DataInfo_nDataLength) {
		if(nN_DataInfo_nDataLength == null)
			return lightingAccessory;
		
		if(lightingAccessory == null)
			return lightingAccessory;
		
		int nNIdx = 0;
		int j = 0;
	
		// Each iteration reads one record: 5 header bytes, then one function block of 2 + 2 ×
		// count bytes. For a record at offset 0 with a count byte of 2 at offset 6, the values sit
		// at offsets 7 to 10 and the next record starts at 11.
		for (int i = 0; i < nN_DataInfo; i++) {
			// A header that would run past the buffer ends parsing, and merges already done are
			// kept.
			if(nNIdx + 5 > nN_DataInfo_nDataLength.length)
				break;
			
			int nAID = 0;
			int nAccessoryType = 0;
			
			//===============================
			/// AID: Accessory ID
			nAID = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;
					
			/// AccessoryType: Type of IOT devices
			byte[] buff_AccessoryType = new byte[4];
			System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_AccessoryType, 0, buff_AccessoryType.length);
			nAccessoryType = Packet.byteArrayToInt_Little(buff_AccessoryType);
			nNIdx += 4;
			
			// A header that ends exactly at the buffer end leaves no function block, so the list
			// is returned as it stands.
			if(nNIdx >= nN_DataInfo_nDataLength.length)
				return lightingAccessory;
			
			// Searches for the item with this UID, AID and mapped type. Each item that does not
			// match logs an error before the next one is tried, so a list of n items can log up to
			// n lines for one record.
			for (j = 0; j < lightingAccessory.size(); j++) {
				if( (lightingAccessory.get(j).getUID().equals(sUID)) && 
						(lightingAccessory.get(j).getAID() == nAID) &&
							(lightingAccessory.get(j).getType() == AccessoryType.map(nAccessoryType)) )
				{
					// it's his object; need to add to the list item.
				} else {
					Glog.E("parse_N_27_28_DataInfo", 
							String.format("parse_N_27_28_DataInfo: 'UID %s' not found this 'AID %d' and 'Type%d'",
									sUID, nAID, nAccessoryType) );
					continue;
				}
			
				//FunctionStatus array
				/// { Function, FunctionStatusRecordCount, FCI(Function Code infor): Function Transport Information }
				
				if(nNIdx + 2 > nN_DataInfo_nDataLength.length)
					return lightingAccessory;
				
				// The function block is read only after a matching item is found; the 2-byte check
				// above returns early when the code and count bytes are missing.
				Function_Status buff_functionStatus = new Function_Status();
				// Accessory's function code
				buff_functionStatus.nFunctionCode = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
				nNIdx += 1;
				
				/// FCRA(Function Code Record Amount)
				//  this struc_device_function_info is 2Bytes, so amoount is buff_V_FCI / 2.
				buff_functionStatus.nFunctionCodeAmount = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
				nNIdx += 1;

				// function code values design.
				// stDevicefunctionInfo: 2Bytes * buff_V_FCI.
				byte[] buff_V_FCI = new byte[buff_functionStatus.nFunctionCodeAmount*2];
				// If the values run past the buffer, arraycopy throws before writing anything, so
				// the record keeps a zero-filled buffer of the declared size. nNIdx still moves
				// past the buffer end, which makes the next header check stop the loop.
				try {
					System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_V_FCI, 0, buff_V_FCI.length);	
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				nNIdx += buff_V_FCI.length;
				buff_functionStatus._V_FCI = buff_V_FCI;
				
				// add functionStatus to accessory's list.
				boolean isFoundFunctionStatus = false;
				// Every stored record with the same function code is replaced, not only the first
				// one; the function amount grows only when the code is new.
				if(lightingAccessory.get(j).getFunctionStatus().size() > 0) {
					for (int k = 0; k < lightingAccessory.get(j).getFunctionStatus().size(); k++) {
						if(lightingAccessory.get(j).getFunctionStatus().get(k).nFunctionCode == buff_functionStatus.nFunctionCode) {
							lightingAccessory.get(j).getFunctionStatus().set(k, buff_functionStatus);
							isFoundFunctionStatus = true;
						}
					}
				}
				
				if(isFoundFunctionStatus == false ) {
					int tmpAmount = lightingAccessory.get(j).getFunctionAmount();
					lightingAccessory.get(j).setFunctionAmount(tmpAmount + 1);
					lightingAccessory.get(j).getFunctionStatus().add(buff_functionStatus);
				}
				// editAccessory re-derives the item's fields from its status list. The break stops
				// the search after the first matching item and leaves j below the list size.
				lightingAccessory.set(j, editAccessory(lightingAccessory.get(j)));
				break;
			}
			// When no item matched, j equals the size, and the record's function block is skipped:
			// 2 bytes for code and count, plus 2 bytes per value. With a count byte of 3, that
			// skips 8 bytes.
			if(j == lightingAccessory.size() && nNIdx + 2 <= nN_DataInfo_nDataLength.length)
				nNIdx += 2 + (nN_DataInfo_nDataLength[nNIdx + 1] & 0xFF) * 2;
		}
		
		return lightingAccessory;
	}
	
	/**
	 * Merges the received function status records into the array items that match (AID, type) at the same position.
	 * An existing record with the same function code is replaced, otherwise the record is added.
	 * */
	public static Accessory[] _N_27_28_DataInfoMergerAcc(Accessory[] accessory, int nN_DataInfo, byte[] nN_DataInfo_nDataLength) {
		
		int nNIdx = 0;
		int nVIdx = 0;
	
		// Record i is matched against accessory[i] only, so records and array items are paired by
		// position; the loop also ends at the array's end.
		for (int i = 0; i < nN_DataInfo; i++) {
			if(i >= accessory.length || nNIdx + 5 > nN_DataInfo_nDataLength.length)
				break;
			
			int nAID = 0;
			int nAccessoryType = 0;
			
			//===============================
			/// AID: Accessory ID
			nAID = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;
					
			/// AccessoryType: Type of IOT devices
			byte[] buff_AccessoryType = new byte[4];
			System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_AccessoryType, 0, buff_AccessoryType.length);
			nAccessoryType = Packet.byteArrayToInt_Little(buff_AccessoryType);
			nNIdx += 4;
			
			// A null slot, or an AID or type mismatch, is logged and nNIdx is rewound to nVIdx,
			// the end of the last merged record. The same bytes are then tried again against the
			// next array slot.
			if(accessory[i] != null && accessory[i].getAID() == nAID &&
					accessory[i].getType() == AccessoryType.map(nAccessoryType)) {
				// it's his object; need to add to the list item.
			} else {
				Glog.E("parse_N_27_28_DataInfo", 
						String.format("parse_N_27_28_DataInfo: not found this 'AID %d' and 'Type%d'",
								nAID, nAccessoryType) );
				nNIdx = nVIdx;
				continue;
			}
			
			//FunctionStatus array
			/// { Function, FunctionStatusRecordCount, FCI(Function Code infor): Function Transport Information }
			if(nNIdx + 2 > nN_DataInfo_nDataLength.length)
				break;
			Function_Status buff_functionStatus = new Function_Status();
			// Accessory's function code
			buff_functionStatus.nFunctionCode = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;
			
			/// FCRA(Function Code Record Amount)
			//  this struc_device_function_info is 2Bytes, so amoount is buff_V_FCI / 2.
			buff_functionStatus.nFunctionCodeAmount = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;

			// function code values design.
			// stDevicefunctionInfo: 2Bytes * buff_V_FCI.
			byte[] buff_V_FCI = new byte[buff_functionStatus.nFunctionCodeAmount*2];
			// On a short buffer, arraycopy throws before copying, which leaves zero-filled values.
			// The offset still advances past the buffer end, so the next header check ends the
			// loop.
			try {
				System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_V_FCI, 0, buff_V_FCI.length);	
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			nNIdx += buff_V_FCI.length;
			buff_functionStatus._V_FCI = buff_V_FCI;
			
			// add functionStatus to accessory's list.
			boolean isFoundFunctionStatus = false;
			// As in the list version, every record with the same code is replaced. A new code is
			// appended, and the function amount is raised by one.
			if(accessory[i].getFunctionStatus().size() > 0) {
				for (int k = 0; k < accessory[i].getFunctionStatus().size(); k++) {
					if(accessory[i].getFunctionStatus().get(k).nFunctionCode == 
									buff_functionStatus.nFunctionCode) {
						accessory[i].getFunctionStatus().set(k, buff_functionStatus);
						isFoundFunctionStatus = true;
					}
				}
			}
			
			if(isFoundFunctionStatus == false ) {
				int tmpAmount = accessory[i].getFunctionAmount();
				accessory[i].setFunctionAmount(tmpAmount + 1);
				accessory[i].getFunctionStatus().add(buff_functionStatus);
			}
			accessory[i] = editAccessory(accessory[i]);
			
			// Marks the end of this record as the rewind point for a later mismatch.
			nVIdx = nNIdx;
		}
		
		return accessory;
	}
	
	
	/**
	 * Creates the accessories described by the received data.
	 * @param uid device UID
	 * @param nN_DataInfo number of accessories
	 * @param nN_DataInfo_nDataLength accessory data
	 * @return the accessories, or null when there is no data
	 */
	public static Accessory[] byteTo_N_19_24_DataInfo(String uid, int nN_DataInfo, byte[] nN_DataInfo_nDataLength) {
		if(nN_DataInfo <= 0 || nN_DataInfo_nDataLength == null) {
			Glog.E("TUTK_Gateway", "byteTo_N_19_24_DataInfo-----nN_DataInfo == null:" + nN_DataInfo + "  nN_DataInfo == null ");
			return null;
		}

		Glog.E("TUTK_Gateway", "byteTo_N_19_24_DataInfo-----nN_DataInfo:" + BluetoothUtils.byteArray2HexStr(nN_DataInfo_nDataLength));
		
		// Slots that cannot be parsed stay null, so callers must check each element, not only the
		// returned array.
		Accessory[] nAccessory = new Accessory[nN_DataInfo];
		
		int nNIdx = 0;
		for (int i = 0; i < nN_DataInfo; i++) {
			nAccessory[i] = null;
			
			// Each accessory needs 6 header bytes: the AID, four type bytes and a function count.
			// A short header leaves the slot null without moving nNIdx, so every later slot also
			// stays null.
			if(nNIdx + 6 > nN_DataInfo_nDataLength.length) {
				Glog.E("TUTK_Gateway", "byteTo_N_19_24_DataInfo---Data length Error");
				continue;
			}
			
			int nAID = 0;
			int nAccessoryType = 0;
			int nFunctionAmount = 0;
			
			//===============================
			/// AID: Accessory ID
			nAID = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;
					
			/// AccessoryType: Type of IOT devices
			byte[] buff_AccessoryType = new byte[4];
			System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_AccessoryType, 0, buff_AccessoryType.length);
			nAccessoryType = Packet.byteArrayToInt_Little(buff_AccessoryType);
			nNIdx += 4;
			
			/// FunctionAmount
			nFunctionAmount = nN_DataInfo_nDataLength[nNIdx];	
			nNIdx += 1;
			
			// newAccessory yields null for a null type or for a type its switch does not list. The
			// loop then stops, and the remaining slots stay null.
			nAccessory[i] = newAccessory(uid, nAID, AccessoryType.map(nAccessoryType), nFunctionAmount);
			if(nAccessory[i] == null) {
				Glog.E("TUTK_Gateway", "byteTo_N_19_24_DataInfo---Accessory type Error");
				break;
			}
			
			//=================
			//FunctionStatus array
			/// { Function, FunctionStatusRecordCount, FCI(Function Code infor): Function Transport Information }
			for (int j = 0; j < nAccessory[i].getFunctionAmount(); j++) {
				if(nNIdx+2 > nN_DataInfo_nDataLength.length) {
					break;
				}
				// Checks that the whole value block, at 2 bytes per record, lies inside the buffer
				// before reading. A short block stops this accessory's records and leaves nNIdx at
				// that block, where the next accessory's header is then read.
				if(nNIdx+2 + (nN_DataInfo_nDataLength[nNIdx+1] & 0xFF)*2 > nN_DataInfo_nDataLength.length) {
					break;
				}
				
				Function_Status buff_functionStatus = new Function_Status();
				
				// Accessory's function code
				buff_functionStatus.nFunctionCode = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
				nNIdx += 1;
				
				/// FCRA(Function Code Record Amount)
				//  this struc_device_function_info is 2Bytes, so amoount is buff_V_FCI / 2.
				buff_functionStatus.nFunctionCodeAmount = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
				nNIdx += 1;
		
				// function code values design.
				// stDevicefunctionInfo: 2Bytes * buff_V_FCI.
				byte[] buff_V_FCI = new byte[buff_functionStatus.nFunctionCodeAmount*2];
				System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_V_FCI, 0, buff_V_FCI.length);
				nNIdx += buff_V_FCI.length;
				
				if(nNIdx > nN_DataInfo_nDataLength.length)
					break;
				
				buff_functionStatus._V_FCI = buff_V_FCI;
				// Record j goes to position j. It is inserted when the list has no entry there yet
				// and overwritten otherwise, so the list follows payload order.
				if(nAccessory[i].getFunctionStatus().size() <= j) 
				{
					/// Add new object
					nAccessory[i].getFunctionStatus().add(j, buff_functionStatus);
				} 
				else
				{
					/// edit exit object
					nAccessory[i].getFunctionStatus().set(j, buff_functionStatus);
				}
			}
			
			Glog.E("TUTK_Gateway", "byteTo_N_19_24_DataInfo-----nCount:" + i);
			// Runs even when the record loop stopped early, so the accessory is parsed from
			// whatever records were read.
			nAccessory[i] = editAccessory(nAccessory[i]);
		}
		return nAccessory;
	}
	
	/**
	 * Updates the function status records of existing accessories from the received data.
	 * @param sUID device UID
	 * @param nN_DataInfo number of accessories
	 * @param nN_DataInfo_nDataLength accessory data
	 * @param accInfo accessories to update
	 * @return the updated accessories, or null when there is no data
	 */
	public static Accessory[] byteTo_N_19_24_DataInfoAdd(String sUID, int nN_DataInfo, byte[] nN_DataInfo_nDataLength, Accessory[] accInfo) {
		// Unlike the creating parser, a null accInfo also yields null, and nothing is allocated.
		if(nN_DataInfo <= 0 || nN_DataInfo_nDataLength == null || accInfo == null) {
			return null;
		}

		int nNIdx = 0;
		for (int i = 0; i < nN_DataInfo; i++) {
			// Records are paired with accInfo by position. The first null slot, or the end of the
			// array, stops the whole update.
			if(i >= accInfo.length || accInfo[i] == null) {
				break;
			}
			
			// A short header skips this slot without advancing, so every later slot is skipped
			// too.
			if(nNIdx + 6 > nN_DataInfo_nDataLength.length) {
				Glog.E("byteTo_N_19_24_DataInfo", "Data length Error");
				continue;
			}
			
			int nAID = 0;
			int nAccessoryType = 0;
			int nFunctionAmount = 0;
			
			//===============================
			/// AID: Accessory ID
			nAID = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;
					
			/// AccessoryType: Type of IOT devices
			byte[] buff_AccessoryType = new byte[4];
			System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_AccessoryType, 0, buff_AccessoryType.length);
			nAccessoryType = Packet.byteArrayToInt_Little(buff_AccessoryType);
			nNIdx += 4;
			
			/// FunctionAmount
			nFunctionAmount = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
			nNIdx += 1;
			
			//=================
			//FunctionStatus array
			/// { Function, FunctionStatusRecordCount, FCI(Function Code infor): Function Transport Information }
			for (int j = 0; j < nFunctionAmount; j++) {
				if(nNIdx+2 > nN_DataInfo_nDataLength.length) {
					break;
				}
				if(nNIdx+2 + (nN_DataInfo_nDataLength[nNIdx+1] & 0xFF)*2 > nN_DataInfo_nDataLength.length) {
					break;
				}
				
				Function_Status buff_functionStatus = new Function_Status();
				
				// Accessory's function code
				buff_functionStatus.nFunctionCode = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
				nNIdx += 1;
				
				/// FCRA(Function Code Record Amount)
				//  this struc_device_function_info is 2Bytes, so amoount is buff_V_FCI / 2.
				buff_functionStatus.nFunctionCodeAmount = nN_DataInfo_nDataLength[nNIdx] & 0xFF;
				nNIdx += 1;
		
				// function code values design.
				// stDevicefunctionInfo: 2Bytes * buff_V_FCI.
				byte[] buff_V_FCI = new byte[buff_functionStatus.nFunctionCodeAmount*2];
				System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_V_FCI, 0, buff_V_FCI.length);
				nNIdx += buff_V_FCI.length;
				
				if(nNIdx > nN_DataInfo_nDataLength.length)
					break;
				
				buff_functionStatus._V_FCI = buff_V_FCI;
				
				// Only the first record with a matching code is replaced. A new code is inserted
				// at index j rather than appended, and the function amount is left as it was.
				boolean isCreateItem = true;
				int k = 0;
				for (k = 0; k < accInfo[i].getFunctionStatus().size(); k++) {
					/// edit exit object
					if(accInfo[i].getFunctionStatus().get(k).nFunctionCode == buff_functionStatus.nFunctionCode) {
						accInfo[i].getFunctionStatus().set(k, buff_functionStatus);
						isCreateItem = false;
						break;
					}
				}
				
				if(isCreateItem) {
					accInfo[i].getFunctionStatus().add(j, buff_functionStatus);
				}
			}
			
			// Re-parses the accessory's fields after all of its records have been merged.
			accInfo[i] = editAccessory(accInfo[i]);
		}
		return accInfo;
	}

	
	/**
	 * Converts the 2-byte function code records to one byte per record.
	 * @param functionStatus
	 * @return the values, or null when there are no records
	 */
	public static byte[] byteTo_V_FunctionCodeInfo(Function_Status functionStatus) {
		// Requires _V_FCI to hold at least 2 × nFunctionCodeAmount bytes.
		if(functionStatus.nFunctionCodeAmount == 0) {
			return null;
		}
		
		byte[] V_FunctionCodeInfo = null;
		
		V_FunctionCodeInfo = new byte[functionStatus.nFunctionCodeAmount];
		
		int nCurrent = 0;
		for (int i = 0; i < functionStatus.nFunctionCodeAmount; i++) {
			// Builds a little-endian 16-bit value from each pair, but the byte cast keeps only the
			// low 8 bits, so the result equals the first byte of each pair. For the pair 0x34,
			// 0x12, the value 0x1234 becomes 0x34.
			V_FunctionCodeInfo[i] = (byte) (( (functionStatus._V_FCI[nCurrent] & 0xff) | 
											( (functionStatus._V_FCI[nCurrent+1] << 8) & 0xff00) ) & 0xffff);		

			nCurrent += 2;
		}
		return V_FunctionCodeInfo;
	}
	
	/**
	 * Reads nFunctionCodeAmount unsigned little-endian 16-bit values from _V_FCI, two bytes each,
	 * and returns null when the count is zero. The pair 0x34, 0x12 gives 0x1234, which is 4660;
	 * _V_FCI must hold at least twice the count in bytes.
	 */
	public static int[] byteTo_V_FunctionCodeInfoParseConversion(Function_Status functionStatus) {
		if(functionStatus.nFunctionCodeAmount == 0) {
			return null;
		}
		
		int[] V_FunctionCodeInfo;
		
		V_FunctionCodeInfo = new int[functionStatus.nFunctionCodeAmount];
		
		int nCurrent = 0;
		for (int i = 0; i < functionStatus.nFunctionCodeAmount; i++) {
			V_FunctionCodeInfo[i] = ( (functionStatus._V_FCI[nCurrent] & 0xff) | 
											( (functionStatus._V_FCI[nCurrent+1] << 8) & 0xff00) ) & 0xffff;		

			nCurrent += 2;
		}
		return V_FunctionCodeInfo;
	}
	
	/**
	 * Passes the accessory to the parser for its type, which derives the type-specific fields from
	 * its function status list, and returns the same object. Each cast requires the concrete class
	 * that newAccessory builds for that type: PIR_1_Dayang and Door_1_Dayang are built as
	 * TriggeredTypeAccessory and Plug_2_Dayang as DayangPlug1Accessory, so they share branches
	 * here.
	 */
	public static Accessory editAccessory(Accessory accInfo) {
		if(accInfo.getFunctionStatus() == null) {
			return accInfo;
		}
		
		// getType() must not be null, because switching on a null enum throws
		// NullPointerException. IPCAM, and any type not listed here such as BOX, passes through
		// unchanged.
		switch (accInfo.getType()) {
		case GATEWAY:
			GatewayAccessory.parseFunctionStatus((GatewayAccessory) accInfo);
			break;
		case LIGHT:
			LightingAccessory.parseFunctionStatus((LightingAccessory) accInfo);
			break;
		case PLUG:
			SmartPlugAccessory.applyFunctionStatus((SmartPlugAccessory) accInfo);
			break;
		case DOOR_SENSOR:
		case SMOKE_SENSOR:
		case WATERLEAK_SENSOR:
		case PIR_SENSOR:
		case GAS_SENSOR:
		case VIBRATE_SENSOR:
		case LEAK_SENSOR:
		case SIREN_SENSOR:
			TriggeredTypeAccessory.applyFunctionStatus((TriggeredTypeAccessory) accInfo);
			break;
		case AIR_CONDITIONER:
			SampoAirConditionerAccessory.parseFunctionStatus((SampoAirConditionerAccessory) accInfo);
			break;
			
		case Light_1_Dayang:
			DayangLighting1Accessory.edit1Accessory((DayangLighting1Accessory) accInfo);
			break;
		case Light_2_Dayang:
			DayangLighting2Accessory.edit2Accessory((DayangLighting2Accessory) accInfo);
			break;
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			DayangPlug1Accessory.edit1Accessory((DayangPlug1Accessory) accInfo);
			break;
		case PIR_1_Dayang:
		case Door_1_Dayang:
			TriggeredTypeAccessory.applyFunctionStatus((TriggeredTypeAccessory) accInfo);
			break;
			
		case Fragrance_Lamp:
			FragranceLampAccessory.applyFunctionStatus((FragranceLampAccessory) accInfo);
			break;
			
		case FAN:
			FanAccessory.applyFunctionStatus((FanAccessory) accInfo);
			break;
		case IPCAM:
			break;
		default:
			break;
		}
		return accInfo;
	}
	

	/**
	 * Creates an accessory from stored values.
	 * @param idDB
	 * @param UID
	 * @param AID
	 * @param type
	 * @param avatorPath
	 * @param amount
	 * @return
	 */
	public static Accessory newAccessory(int idDB, String UID, int AID, AccessoryType type, String avatorPath, int amount) {
		// Each type maps to one concrete class, and several sensor types share
		// TriggeredTypeAccessory.
		AccessoryBase accessory = null;
		// A null type throws NullPointerException here. A type with no case leaves accessory null,
		// and that null is returned as it is.
		switch (type) {
		case GATEWAY:
			accessory = new GatewayAccessory();
			break;
		case LIGHT:
			accessory = new LightingAccessory();
			break;
		case PLUG:
			accessory = new SmartPlugAccessory();
			break;
		case IPCAM:
			accessory = new IPCamAccessory();
			break;
		case DOOR_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case SMOKE_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case WATERLEAK_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case PIR_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case GAS_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case VIBRATE_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case LEAK_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;	
		case AIR_CONDITIONER:
			accessory = new SampoAirConditionerAccessory();
			break;	
		case SIREN_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
			
		case Light_1_Dayang:
			accessory = new DayangLighting1Accessory();
			break;
		case Light_2_Dayang:
			accessory = new DayangLighting2Accessory();
			break;
		case Plug_1_Dayang:
			accessory = new DayangPlug1Accessory();
			break;
		case Plug_2_Dayang:
			accessory = new DayangPlug1Accessory();
			break;
		case PIR_1_Dayang:
			accessory = new TriggeredTypeAccessory();
			break;
		case Door_1_Dayang:
			accessory = new TriggeredTypeAccessory();
			break;
			
		case Fragrance_Lamp:
			accessory = new FragranceLampAccessory();
			break;	
		case FAN:
			accessory = new FanAccessory();
			break;	
			
		case BOX:
			accessory = new BoxAccessory();
			break;	
		}
		
		// Only a built accessory receives the stored values, including the database key and avatar
		// path that the 4-argument overload does not set.
		if(accessory != null)
		{
			accessory.setDatabasePrimaryKey(idDB);
			accessory.setUID(UID);
			accessory.setAID(AID);
			accessory.setType(type);
			accessory.setAvatorPath(avatorPath);
			accessory.setFunctionAmount(amount);
		}
		
		return accessory;
	}
	
	/**
	 * Builds an accessory from payload values, with no database key or avatar path. Unlike the
	 * other overload, it returns null for a null type. It has no IPCAM or BOX case, so those
	 * types, IPCAMERA_SENSOR and any other unlisted type also give null, and the byte parsers
	 * treat that null as a stop.
	 */
	public static Accessory newAccessory(String UID, int AID, AccessoryType type, int amount) {
		
		AccessoryBase accessory = null;
		if(type == null) {
			return accessory;
		}
		
		switch (type) {
		case GATEWAY:
			accessory = new GatewayAccessory();
			break;
		case LIGHT:
			accessory = new LightingAccessory();
			break;
		case PLUG:
			accessory = new SmartPlugAccessory();
			break;
		case DOOR_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case SMOKE_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case WATERLEAK_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case PIR_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case GAS_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case VIBRATE_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
		case IPCAMERA_SENSOR:
			break;
		case LEAK_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;	
		case AIR_CONDITIONER:
			accessory = new SampoAirConditionerAccessory();
			break;	
		case SIREN_SENSOR:
			accessory = new TriggeredTypeAccessory();
			break;
			
		case Light_1_Dayang:
			accessory = new DayangLighting1Accessory();
			break;
		case Light_2_Dayang:
			accessory = new DayangLighting2Accessory();
			break;
		case Plug_1_Dayang:
			accessory = new DayangPlug1Accessory();
			break;
		case Plug_2_Dayang:
			accessory = new DayangPlug1Accessory();
			break;
		case PIR_1_Dayang:
			accessory = new TriggeredTypeAccessory();
			break;
		case Door_1_Dayang:
			accessory = new TriggeredTypeAccessory();
			break;
			
		case Fragrance_Lamp:
			accessory = new FragranceLampAccessory();
			break;	
		case FAN:
			accessory = new FanAccessory();
			break;	
		}
		
		if(accessory != null)
		{	
			accessory.setUID(UID);
			accessory.setAID(AID);
			accessory.setType(type);
			accessory.setFunctionAmount(amount);
		}
		
		return accessory;
	}
	
	/**
	 * Joins runs of neighbouring entries that share a UID, AID and type into one accessory,
	 * because parse_N_27_28_DataInfo emits one object per function block.
	 */
	public static Accessory[] parse_N_27_28_AccMerger(Accessory[] accessory) {
		List<Accessory> list_acc = new ArrayList<Accessory>();
		for(int i=0; i<accessory.length; i++)
		{
			// Null slots from skipped or unbuilt records are dropped first, so the result can be
			// shorter than the input.
			if(accessory[i] != null)
				list_acc.add(accessory[i]);
		}
		
		for(int i=0; i<list_acc.size(); i++)
		{
			// Only adjacent entries are compared, so equal entries separated by another accessory
			// stay separate. getUID() must not be null for equals to be called.
			if( i+1 < list_acc.size() && 
					list_acc.get(i).getUID().equals(list_acc.get(i+1).getUID()) &&
						list_acc.get(i).getAID()==list_acc.get(i+1).getAID() &&
							list_acc.get(i).getType()==list_acc.get(i+1).getType())
			{
				// All records of the later entry are appended without a check for repeated
				// function codes, and the amount rises by one per record. For two entries with one
				// record each, the first ends with two records and an amount of 1 + 1 = 2.
				for(int j=0; j<list_acc.get(i+1).getFunctionStatus().size(); j++)
				{
					list_acc.get(i).getFunctionStatus().add(list_acc.get(i+1).getFunctionStatus().get(j));
					list_acc.get(i).setFunctionAmount(list_acc.get(i).getFunctionAmount()+1);
				}
				
				// After the merged neighbour is removed, i-- makes the loop check the same entry
				// against its new neighbour, so a run of three collapses into one.
				list_acc.remove(i+1);
				i--;
			}
		}
		
		// The result array's runtime type is AccessoryBase[], so storing any other Accessory in it
		// later throws ArrayStoreException.
		Accessory[] acc = new AccessoryBase[list_acc.size()];
		for(int i=0; i<acc.length; i++)
		{
			acc[i] = list_acc.get(i);
			// editAccessory runs once per merged accessory, after all of its records have been
			// collected.
			acc[i] = editAccessory(acc[i]);
		}
		return acc;
	}	
	
	public static Accessory[] parse_N_27_28_DataInfo(String UID, int nN_DataInfo, byte[] nN_DataInfo_nDataLength) {
		
		if(nN_DataInfo <= 0 || nN_DataInfo_nDataLength == null)
			return null;
		Accessory[] nAccessory = new AccessoryBase[nN_DataInfo];
					
		int nNIdx = 0;
		int nVIdx = 0;
		
		for(int i=0; i<nN_DataInfo; i++)
		{
			// A block needs at least 7 bytes: the AID, four type bytes, the function code and the
			// record count. A short block leaves its slot null without moving nNIdx, so every
			// later slot is null too, and the merger drops them.
			if (nNIdx + 7 <= nN_DataInfo_nDataLength.length) {
				int nAID = 0;
				int nAccessoryType = 0;
				
				nAID = nN_DataInfo_nDataLength[nNIdx++] & 0xFF;
				
				/// AccessoryType: Type of IOT devices
				byte[] buff_AccessoryType = new byte[4];
				System.arraycopy(nN_DataInfo_nDataLength, nNIdx, buff_AccessoryType, 0, buff_AccessoryType.length);
				nAccessoryType = Packet.byteArrayToInt_Little(buff_AccessoryType);
				nNIdx += 4;
				
				// Each block becomes its own accessory with a function amount of 1. A null from
				// newAccessory makes the whole parse return null, which discards the blocks
				// already read.
				nAccessory[i] = newAccessory(UID,nAID, AccessoryType.map(nAccessoryType),1);
				if(nAccessory[i]==null)
					return null;
				
				if(nAccessory[i].getAID() == nAID &&
						nAccessory[i].getType() == AccessoryType.map(nAccessoryType)) 
				{
					/// it's his object; need to add to the list item.
				} else {
					/// Error: 
					Glog.E("parse_N_27_28_DataInfo", 
							"Find by "+ i +":not found this 'AID':"+ nAID +" and 'Type':"+ nAccessoryType);
					nNIdx = nVIdx;
					continue;
				}
				
				Function_Status buff_functionStatus = new Function_Status();
				// Accessory's function code
				int buff_V_FCI_Idx = nNIdx;
				buff_functionStatus.nFunctionCode = nN_DataInfo_nDataLength[buff_V_FCI_Idx++] & 0xFF;
				
				/// FCRA(Function Code Record Amount)
				//  this struc_device_function_info is 2Bytes, so amount is buff_V_FCI / 2.
				int nFCRA =  nN_DataInfo_nDataLength[buff_V_FCI_Idx++] & 0xFF;
				buff_functionStatus.nFunctionCodeAmount = nFCRA;
				
				// function code values design.
				// stDevicefunctionInfo: 2Bytes * buff_V_FCI.
				Glog.E("", "");
				byte[] buff_V_FCI = new byte[nFCRA*2];
				
				Glog.E("", "---idx:"+buff_V_FCI_Idx);
				Glog.E("", "---buff_V_FCI.length:"+buff_V_FCI.length);
				Glog.E("", "---nN_DataInfo.length:"+nN_DataInfo_nDataLength.length);
				try {
					// When the block claims more than the buffer holds, only the remaining bytes
					// are copied, so trailing values stay zero. nNIdx still advances by the full
					// declared length, which fails the next 7-byte check.
					if((nN_DataInfo_nDataLength.length-buff_V_FCI_Idx) >= buff_V_FCI.length)
						System.arraycopy(nN_DataInfo_nDataLength, buff_V_FCI_Idx, buff_V_FCI, 0, buff_V_FCI.length);
					else
						System.arraycopy(nN_DataInfo_nDataLength, buff_V_FCI_Idx, buff_V_FCI, 0, nN_DataInfo_nDataLength.length-buff_V_FCI_Idx);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// Continues from just past the code and count bytes, so nNIdx lands on the first
				// byte after this block's values.
				nNIdx = buff_V_FCI_Idx;
				nNIdx += buff_V_FCI.length;
				
				buff_functionStatus._V_FCI = buff_V_FCI;
				nAccessory[i].getFunctionStatus().add(buff_functionStatus);
				
				nVIdx += nNIdx;
			} else {
				Glog.E("parse_N_27_28_DataInfo", 
						"Data length Error");
				continue;
			}
		}		
		
		// Neighbouring blocks of the same accessory are joined, and each result is parsed, before
		// the array is returned.
		return parse_N_27_28_AccMerger(nAccessory);	
	}	
}

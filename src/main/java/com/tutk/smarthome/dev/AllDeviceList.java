/*
 * Keeps the shared device and accessory lists as static synchronized lists, with lookup,
 * replacement and removal by UID, AID, type or class code. Most lookups scan the whole list and
 * keep the last match. Removing a gateway disconnects it and drops every accessory that carries
 * its UID. get17CMDInfo sets a listener on a gateway and asks it for accessories of each requested
 * type, pausing 150 ms between requests. Two switches translate between AccessoryType and
 * ClassCode, and getSDBlistByAccType uses them to filter devices.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllDeviceList {
	public static final boolean FLAG_IS_USE_PARSE_COM = false;
	public static List<SmartDevBase> mDeviceList = Collections.<SmartDevBase>synchronizedList(new ArrayList<SmartDevBase>());
	public static List<Accessory> mAccessoryList = Collections.<Accessory>synchronizedList(new ArrayList<Accessory>());

	public static final int MSG_RESEND_CMD27_FOR_3S = 1;
	public static final int MSG_RESEND_CMD27_FOR_3S_TIME = 3000;

	// Returns every accessory of the given type
	public static List<Accessory> getAcclist(AccessoryType input_type)
	{
		// Holds every accessory whose type matches, in the order of mAccessoryList.
		List<Accessory> output_accList = Collections.<Accessory>synchronizedList(new ArrayList<Accessory>());

		if(mAccessoryList != null)
		{
			for(Accessory acc : mAccessoryList)
			{
				if(acc.getType().equals(input_type))
				{
					output_accList.add(acc);
				}
			}
		}

		return output_accList;
	}

	/**
	 * Returns the accessories whose type is any of the given types. The break stops at the first
	 * matching type, so an accessory is added once even if the input repeats a type.
	 */
	public static List<Accessory> getAcclist(List<AccessoryType> inputList_type)
	{
		List<Accessory> output_accList = Collections.<Accessory>synchronizedList(new ArrayList<Accessory>());

		if(mAccessoryList != null)
		{
			for(Accessory acc : mAccessoryList)
			{
				for(AccessoryType type : inputList_type)
				{
					if(acc.getType().equals(type))
					{
						output_accList.add(acc);
						break;
					}
				}
			}
		}

		return output_accList;
	}

	/**
	 * The device whose UID matches, ignoring case, must be a TUTK_Gateway, or the cast throws
	 * ClassCastException. The result is the incoming sendCMDCount plus one for each request sent.
	 */
	public static int get17CMDInfo(IRegisterGatewaySensorListener delegate, String UID, List<Integer> accType, int sendCMDCount)
	{
		for(int i=0;i<mDeviceList.size();i++)
		{
			// With no types given, deleAccItemByUID runs once for every device in mDeviceList, and
			// each call removes at most one accessory with this UID.
			if (accType == null)
				deleAccItemByUID(UID);
			else if (accType.size() == 0)
				deleAccItemByUID(UID);
			else
			{
				for (int j = 0; j  < accType.size(); j++) {
					// Unlike the other lookups here, this UID match ignores case.
					if (UID.equalsIgnoreCase(mDeviceList.get(i).mstrUid))
					{
						TUTK_Gateway gwDev = (TUTK_Gateway)mDeviceList.get(i);
						gwDev.delegate_Gateway_Sensor = delegate;
						// pAccessory is cleared before every request, so with several types only
						// the replies that come after the last clear are kept there.
						gwDev.pAccessory.clear();
						sendCMDCount++;
						gwDev.cmd24GetAllAccessory(AccessoryType.map(accType.get(j)));

						try{
							// Spaces successive requests 150 ms apart. If interrupted, the stack
							// trace is printed and the loop goes on.
							Thread.sleep(150);
						}catch(InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		// Example: sendCMDCount 0, types [a, b] and one matching gateway give 2.
		return sendCMDCount;
	}

	public static void deleAccItem(Accessory acc)
	{
		if(acc == null)return ;
		if(mAccessoryList == null)return ;

		// List.remove(Object) removes only the first element equal to acc.
		mAccessoryList.remove(acc);
	}

	public static void deleAccItem(String uid, int aid)
	{
		Accessory acc = getAccByUIDAID(uid, aid);
		if(acc == null)return ;
		if(mAccessoryList == null)return ;

		mAccessoryList.remove(acc);
	}

	/**
	 * Scans the full list and returns the last accessory matching both UID and AID. A null uid or
	 * no match gives null.
	 */
	public static Accessory getAccByUIDAID(String uid, int aid)
	{
		Accessory acc_out = null;
		if(uid != null && mAccessoryList != null)
		{
			for(Accessory acc : mAccessoryList)
			{
				if(acc.getUID().equals(uid) && acc.getAID() == aid)
					acc_out = acc;
			}
		}
		return acc_out;
	}

	/**
	 * Returns true when any accessory matches both UID and AID. A null uid gives false.
	 */
	public static boolean haveAccessory(String uid, int aid)
	{
		boolean isContain = false;
		if(uid != null)
		{
			for(Accessory acc : mAccessoryList)
			{
				if(acc.getUID().equals(uid) && acc.getAID() == aid)
					isContain = true;
			}
		}
		return isContain;
	}

	/**
	 * Replaces every entry matching both UID and AID with acc_set. When nothing matches, nothing
	 * is added.
	 */
	public static void setAccByUIDAID(String uid, int aid, Accessory acc_set)
	{
		if(uid != null)
		{
			for(int i = 0; i < mAccessoryList.size(); i++)
			{
				if(mAccessoryList.get(i).getUID().equals(uid) && mAccessoryList.get(i).getAID() == aid )
					mAccessoryList.set(i, acc_set);
			}
		}
	}

	/**
	 * Returns the last accessory with this UID, whatever its AID, or null.
	 */
	public static Accessory getAccByUID(String uid)
	{
		Accessory acc_out = null;
		if(uid != null && mAccessoryList != null)
		{
			for(Accessory acc : mAccessoryList)
			{
				if(acc.getUID().equals(uid))
					acc_out = acc;
			}
		}
		return acc_out;
	}

	public static boolean haveSmartDevBase(String uid)
	{
		boolean isContain = false;
		if(uid != null)
		{
			for(SmartDevBase dev : mDeviceList)
			{
				if(dev.mstrUid.equals(uid))
					isContain = true;
			}
		}
		return isContain;
	}

	public static SmartDevBase getSmartDevBaseByUID(String uid)
	{
		SmartDevBase smartDev_out = null;

		if(uid != null)
		{
			for(SmartDevBase dev : mDeviceList)
			{
				if(dev.mstrUid.equals(uid))
					smartDev_out = dev;
			}
		}

		return smartDev_out;
	}

	/**
	 * Casts the last device with this UID, so that device must be a TUTK_Gateway or
	 * ClassCastException is thrown.
	 */
	public static TUTK_Gateway getGatewayByUID(String uid)
	{
		TUTK_Gateway gateway_out = null;

		if(uid != null)
		{
			for(SmartDevBase dev : mDeviceList)
			{
				if(dev.mstrUid.equals(uid))
					gateway_out = (TUTK_Gateway) dev;
			}
		}

		return gateway_out;
	}

	public static void deleAccItemByUID(String uid)
	{
		Accessory acc = getAccByUID(uid);
		if(acc == null)return ;
		if(mAccessoryList == null)return ;

		mAccessoryList.remove(acc);
	}

	/**
	 * Removes only the first device with this UID. Returning at once keeps the loop from running
	 * on shifted indices.
	 */
	public static void deleDeviceByUID(String uid)
	{
		if(mDeviceList == null)return ;

		for(int i = 0; i < mDeviceList.size(); i++)
		{
			if(uid.equals(mDeviceList.get(i).mstrUid))
			{
				mDeviceList.remove(i);
				return;
			}
		}
	}

	/**
	 * Nothing happens unless uid and both lists are non-null. The gateway is disconnected before
	 * it leaves the list.
	 */
	public static void deleGatewayByUID(String uid)
	{
		if(uid == null)return ;
		if(mDeviceList == null)return ;
		if(mAccessoryList == null)return ;

		TUTK_Gateway dev = getGatewayByUID(uid);
		if(dev != null)
		{
			dev.disconnect();
			mDeviceList.remove(dev);
		}

		for(int i = 0; i < mAccessoryList.size(); i++)
		{
			if(uid.equals(mAccessoryList.get(i).getUID()))
			{
				mAccessoryList.remove(i);
				// Steps back so the element that moved into slot i is checked too. Example: [A, B,
				// C], where A and B match, removes A, and i returns to 0, which is now B.
				i--;
			}
		}
	}

	// Maps an accessory type to the matching class code, UNKNOWN when there is none
	static ClassCode accessoryTypeToClassCode(AccessoryType accessoryType)
	{
		// IPCAMERA_SENSOR, AIR_CONDITIONER and BOX stay UNKNOWN. A null type makes the switch
		// throw NullPointerException.
		ClassCode classCode = ClassCode.UNKNOWN;
		switch (accessoryType)
		{
			case GATEWAY:
				classCode = ClassCode.TUTKGateway;
				break;
			case PLUG:
				classCode = ClassCode.TUTK_Plug;
				break;
			case LIGHT:
				classCode = ClassCode.TUTK_Light;
				break;
			case PIR_SENSOR:
				classCode = ClassCode.TUTK_PIR;
				break;
			case DOOR_SENSOR:
				classCode = ClassCode.TUTK_Door;
				break;
			case WATERLEAK_SENSOR:
				classCode = ClassCode.TUTK_Water;
				break;
			case SMOKE_SENSOR:
				classCode = ClassCode.TUTK_Smoke;
				break;
			case SIREN_SENSOR:
				classCode = ClassCode.TUTK_Siren;
				break;
			case GAS_SENSOR:
				classCode = ClassCode.TUTK_Gas;
				break;
			case VIBRATE_SENSOR:
				classCode = ClassCode.TUTK_Vibrate;
				break;
			case Plug_1_Dayang:
				classCode = ClassCode.Plug_1_Dayang;
				break;
			case Plug_2_Dayang:
				classCode = ClassCode.Plug_2_Dayang;
				break;
			case Light_1_Dayang:
				classCode = ClassCode.Light_1_Dayang;
				break;
			case Light_2_Dayang:
				classCode = ClassCode.Light_2_Dayang;
				break;
			case PIR_1_Dayang:
				classCode = ClassCode.PIR_1_Dayang;
				break;
			case Door_1_Dayang:
				classCode = ClassCode.Door_1_Dayang;
				break;
			case IPCAM:
				classCode = ClassCode.IP_Camera;
				break;
			case FAN:
				classCode = ClassCode.FAN;
				break;
			case Fragrance_Lamp:
				classCode = ClassCode.Fragrance_Lamp;
				break;
			case IPCAMERA_SENSOR:
				break;
			case AIR_CONDITIONER:
				break;
			// Both LEAK_SENSOR and WATERLEAK_SENSOR map to TUTK_Water, and classCodeToType maps
			// TUTK_Water back to WATERLEAK_SENSOR only.
			case LEAK_SENSOR:
				classCode = ClassCode.TUTK_Water;
				break;
			case BOX:
				break;
		}
		return classCode;
	}

	// Maps a class code to the matching accessory type, null when there is none
	public static AccessoryType classCodeToType(ClassCode classCode)
	{
		// Codes without an assignment give null. For example, FAN maps to ClassCode.FAN but
		// ClassCode.FAN maps back to null, while BOX maps only from the ClassCode side.
		AccessoryType accessoryType = null;
		switch (classCode)
		{
			case TUTKGateway:
				accessoryType = AccessoryType.GATEWAY;
				break;
			case Sampo_AIR_CONDITIONER:
				accessoryType = AccessoryType.AIR_CONDITIONER;
				break;
			case TUTK_Plug:
				accessoryType = AccessoryType.PLUG;
				break;
			case TUTK_Light:
				accessoryType = AccessoryType.LIGHT;
				break;
			case TUTK_PIR:
				accessoryType = AccessoryType.PIR_SENSOR;
				break;
			case TUTK_Door:
				accessoryType = AccessoryType.DOOR_SENSOR;
				break;
			case TUTK_Water:
				accessoryType = AccessoryType.WATERLEAK_SENSOR;
				break;
			case TUTK_Smoke:
				accessoryType = AccessoryType.SMOKE_SENSOR;
				break;
			case TUTK_Siren:
				accessoryType = AccessoryType.SIREN_SENSOR;
				break;
			case TUTK_Gas:
				accessoryType = AccessoryType.GAS_SENSOR;
				break;
			case TUTK_Vibrate:
				accessoryType = AccessoryType.VIBRATE_SENSOR;
				break;
			case Plug_1_Dayang:
				accessoryType = AccessoryType.Plug_1_Dayang;
				break;
			case Plug_2_Dayang:
				accessoryType = AccessoryType.Plug_2_Dayang;
				break;
			case Light_1_Dayang:
				accessoryType = AccessoryType.Light_1_Dayang;
				break;
			case Light_2_Dayang:
				accessoryType = AccessoryType.Light_2_Dayang;
				break;
			case PIR_1_Dayang:
				accessoryType = AccessoryType.PIR_1_Dayang;
				break;
			case Door_1_Dayang:
				accessoryType = AccessoryType.Door_1_Dayang;
				break;
			case IP_Camera:
				accessoryType = AccessoryType.IPCAM;
				break;
			case FAN:
				break;
			case Fragrance_Lamp:
				break;
			case IP_Camera_Trinity:
				break;
			case IP_Camera_PIR_OUT:
				break;
			case HomeGateway:
				break;
			case PhilipsLight:
				break;
			case IP_Camera_CEILING_LAMP:
				break;
			case BOX:
				accessoryType = AccessoryType.BOX;
				break;
		}
		return accessoryType;
	}

	/**
	 * A type that maps to UNKNOWN returns the devices whose class code is UNKNOWN.
	 */
	public static List<SmartDevBase> getSDBlistByAccType(AccessoryType accessoryType)
	{
		return getSDBlistByClassCode(accessoryTypeToClassCode(accessoryType));
	}

	public static List<SmartDevBase> getSDBlistByClassCode(ClassCode classCode)
	{
		List<SmartDevBase> sdbList = Collections.synchronizedList(new ArrayList<SmartDevBase>());
		for (SmartDevBase sdb : mDeviceList)
		{
			if (sdb.musClassCode == classCode)
			{
				sdbList.add(sdb);
			}
		}
		return sdbList;
	}

	/**
	 * Renames only the first matching device. uid must not be null.
	 */
	public static void updateDeviceNameByUID(String uid, String updateName)
	{
		for (SmartDevBase device : mDeviceList)
		{
			if (uid.equals(device.mstrUid))
			{
				device.mstrName = updateName;
				break;
			}
		}
	}
}

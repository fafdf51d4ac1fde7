/*
 * Lists the accessory kinds with the numeric type IDs carried in the four-byte little-endian type
 * field of gateway data.
 */
package com.tutk.smarthome.dev.Accessory;

public enum AccessoryType {
	
	GATEWAY 		(0x00000001),
	LIGHT			(0x00000002),
	PLUG			(0x00000003),
	IPCAM			(0x00000004),
	DOOR_SENSOR		(0x0000000B),
	SMOKE_SENSOR	(0x0000000C),
	WATERLEAK_SENSOR(0x0000000D),
	PIR_SENSOR		(0x0000000E),
	GAS_SENSOR		(0x0000000F),
	VIBRATE_SENSOR	(0x00000010),
	IPCAMERA_SENSOR	(0x00000011),
	LEAK_SENSOR		(0x00000012),
	AIR_CONDITIONER	(0x00000013),
	SIREN_SENSOR	(0x00000014),
	/// Dayang
	Plug_1_Dayang	(0x00000015),
	Plug_2_Dayang 	(0x00000016),
	Light_1_Dayang	(0x00000017),
	Light_2_Dayang	(0x00000018),
	PIR_1_Dayang	(0x00000019),
	Door_1_Dayang 		(0x0000001A),
	Siren_1_Dayang	(0x00000021),
	Gateway_1_Dayang 	(0x00000022),
	BOX(0x00000023),
	FAN(0x00000028),
	Fragrance_Lamp	(0x0000002B);
	
	private int typeID;
	
	private AccessoryType(int typeID) {
		this.typeID = typeID;
	}

	/**
	 * Searches all constants in order. An ID with no constant yields null, which
	 * newAccessory(String, int, AccessoryType, int) turns into a null accessory.
	 */
	public static AccessoryType map(int typeID) {
        for (AccessoryType type : values()) {
            if (type.getTypeID() == typeID) {
                return type;
            }
        }
        return null;
    }

	public int getTypeID() {
		return typeID;
	}

	public void setType(int typeID) {
		this.typeID = typeID;
	}
}

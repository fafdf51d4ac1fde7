/*
 * Names the device class codes exchanged as integers. Each constant stores its code, and getValue
 * returns it. map converts an integer back to its constant.
 */
package com.tutk.smarthome.dev;

public enum ClassCode {
	UNKNOWN(0x0000),
	IP_Camera(0x03ff),
	SmartPowerStrip(0x00ff),
	SmartOutlet(0x00fe),
	SmartOutlet_STT_TypeA(0x00fd),
	SmartOutlet_STT_TypeB(0x00fc),
	SmartIRRemote(0x00fb),
	AbocomOutlet(0x00fa),
	Bilink4channelowerstrip(0x00f9),
	HomeGateway(0x00f8),
	PhilipsLight(0x00f7),
	Bosch(0x00f6),
	EuropeanZhitong(0x00f5),
	TUTKGateway(0x00F4),
	Sampo_AIR_CONDITIONER(0x00F3),
	TUTK_Plug(0x00F2),
	TUTK_Light(0x00F1),
	TUTK_PIR(0x00EF),
	TUTK_Door(0x00EE),
	TUTK_Water(0x00ED),
	TUTK_Smoke(0x00EC),
	TUTK_Siren(0x00EB),
	TUTK_Gas(0x00EA),
	TUTK_Vibrate(0x00E9),
	Plug_1_Dayang(0x00E8),
	Plug_2_Dayang(0x00E7),
	Light_1_Dayang(0x00E6),
	Light_2_Dayang(0x00E5),
	PIR_1_Dayang(0x00E4),
	Door_1_Dayang(0x00E3),
	BOX(0x03e5),
	FAN(0x0AA1),
	IP_Camera_Trinity(0x0AA3),
	Fragrance_Lamp(0x0AA4),
	IP_Camera_PIR_OUT(0x0AA5),
	IP_Camera_CEILING_LAMP(0x0AA6);

	private int value = 0;

	private ClassCode(int value) {
		this.value = value;
	}


	/**
	 * Scans values() in declaration order and returns the first match. For example, map(0x00F2)
	 * gives TUTK_Plug, while map(0x1234) and map(0) both give UNKNOWN.
	 */
	public static ClassCode map(int value) {
		for (ClassCode c : ClassCode.values()) {
			if (c.getValue() == value) {
				return c;
			}
		}
		return UNKNOWN;
	}


	public int getValue() {
		return value;
	}
}

package com.tutk.smarthome;

/**
 * State of one accessory. Field ranges follow the comments beside each field.
 */
public class DataInfo {
	
	/**
	 * 0xFF addresses every device in the group.
	 */
	public int nAID; // FF for all device in group or 0~F for PCB device accessory ID
	public int nType; // 0: Unknown, 1: Switcher, 2: RGB, 3: Group,  4: AC controller, 5: dimmer, -1: Not SUPPORT
	public int nOnOrOff; // 0~1, for switcher
	public int nR; //0~255, for rgb
	public int nG; //0~255, for rgb
	public int nB; //0~255, for rgb
	public int nBrightness; // 50~100, for dimmer

}

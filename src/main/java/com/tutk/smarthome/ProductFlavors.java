/*
 * Build selector read by CMD_11_WifiInfo and Gi_16_GetWifi to size their byte buffers.
 */
package com.tutk.smarthome;

public class ProductFlavors {

	// 請把你新增的產品放在這邊
	public static final int DEFAULT   = 1;
	public static final int AMEBA = 2;

	public static int BUILD = AMEBA;
}

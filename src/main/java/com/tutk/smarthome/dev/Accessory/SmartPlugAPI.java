/*
 * Declares an outlet accessory's on/off operations (store, send and read) plus voltage, power and
 * current readings returned as strings; every method may throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory;

public interface SmartPlugAPI {
	/**
	 * 设定外部插座开关状态。
	 */
	void setSmartPlugOpenStatus(int sampoAirConditionerOpenStatus)
			throws NoSuchMethodException;

	/**
	 * 传送改变外部插座开关状态。
	 */
	void sendChangeSmartPlugOpenStatus(int sampoAirConditionerOpenStatus)
			throws NoSuchMethodException;

	/**
	 * 取得外部插座开关状态。
	 */
	int getSmartPlugOpenStatus() throws NoSuchMethodException;

	/**
	 * 獲得電壓
	 * @throws NoSuchMethodException 
	 */
	String getVolt() throws NoSuchMethodException;

	/**
	 * 获得功率
	 * @throws NoSuchMethodException 
	 */
	String getWatt() throws NoSuchMethodException;

	/**
	 * 獲得電流
	 * @throws NoSuchMethodException 
	 */
	String getAmpere() throws NoSuchMethodException;
}

/*
 * Declares the schedule and auto color operations of a Dayang lighting accessory: set and get a
 * stored value, or send it. Every method may throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

public interface DayangLightingAPI {

	public void setDayangLightingSchedule(int num1, int num2, int num3, int num4, int num5) throws NoSuchMethodException;
	public int[] getDayangLightingSchedule() throws NoSuchMethodException;
	public void sendDayangLightingSchedule(int num1, int num2, int num3, int num4, int num5) throws NoSuchMethodException;

	// Auto color
	public void setDayangLightingAutoColor(int autoColor) throws NoSuchMethodException;
	public int getDayangLightingAutoColor() throws NoSuchMethodException;
	public void sendDayangLightingAutoColor(int autoColor) throws NoSuchMethodException;
}

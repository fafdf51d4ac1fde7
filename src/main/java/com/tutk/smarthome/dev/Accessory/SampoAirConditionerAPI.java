package com.tutk.smarthome.dev.Accessory;

public interface SampoAirConditionerAPI {
	/**
	 * 设定冷氣開關狀態
	 * @param sampoAirConditionerOpenStatus 冷氣開關狀態
	 * @throws NoSuchMethodException
	 */
	void setSampoAirConditionerOpenStatus(
			int sampoAirConditionerOpenStatus) throws NoSuchMethodException;
}

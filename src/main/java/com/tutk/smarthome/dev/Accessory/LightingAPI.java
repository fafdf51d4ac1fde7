package com.tutk.smarthome.dev.Accessory;

public interface LightingAPI {
	/**
	 * 设定燈泡开关状态
	 * @param openStatus 燈泡开关状态
	 * @throws NoSuchMethodException
	 */
	void setLightingOpenStatus(int openStatus) throws NoSuchMethodException;
	
	/**
	 * 传送改变燈泡开关状态
	 * @param openStatus 燈泡开关状态
	 */
	void sendChangeLightingOpenStatus(int openStatus) throws NoSuchMethodException;
	
	/**
	 * 取得燈泡开关状态
	 * @return 燈泡开关状态
	 * @throws NoSuchMethodException
	 */
	int getLightingOpenStatus() throws NoSuchMethodException;

	/**
	 * 设定亮度
	 * @param brightness 亮度
	 * @throws NoSuchMethodException
	 */
	void setBrightness(int brightness) throws NoSuchMethodException;
	
	/**
	 * 传送改变亮度
	 * @param brightness 亮度
	 */
	void sendChangeBrightness(int brightness) throws NoSuchMethodException;
	
	/**
	 * 取得亮度
	 * @return 亮度
	 * @throws NoSuchMethodException
	 */
	int getBrightness() throws NoSuchMethodException;
	
	/**
	 * 传送编辑色相
	 * @param hue 色相
	 */
	int sendEditColorHue(int hue) throws NoSuchMethodException;
	
	/**
	 * 取得色相
	 * @return 色相
	 * @throws NoSuchMethodException
	 */
	int getHue() throws NoSuchMethodException;

	/**
	 * 取得色相角度
	 * @return 色相角度
	 * @throws NoSuchMethodException
	 */
	int getHueAngle() throws NoSuchMethodException;
	
	/**
	 * 传送改变饱和度
	 * @param saturation 饱和度
	 */
	void sendChangeColorSaturation(int saturation) throws NoSuchMethodException;
	
	/**
	 * 取得饱和度
	 * @return 饱和度
	 * @throws NoSuchMethodException
	 */
	int getSaturation() throws NoSuchMethodException;
	
	/**
	 * 设定色温
	 * @param colorTemperature 色温
	 * @throws NoSuchMethodException
	 */
	void setColorTemperature(int colorTemperature) throws NoSuchMethodException;
	
	/**
	 * 传送改变色温
	 * @param colorTemperature 色温
	 */
	void sendChangeColorTemperature(int colorTemperature) throws NoSuchMethodException;
	
	/**
	 * 取得色温
	 * @return 色温
	 * @throws NoSuchMethodException
	 */
	int getColorTemperature() throws NoSuchMethodException;
	
	/**
	 * 设定颜色
	 * @param color 颜色
	 * @throws NoSuchMethodException
	 */
	void setColor(int color) throws NoSuchMethodException;
	
	/**
	 * 编辑颜色
	 */
	int sendEditColor() throws NoSuchMethodException;
	
	/**
	 * 取得颜色
	 * @return 颜色
	 * @throws NoSuchMethodException
	 */
	int getColor() throws NoSuchMethodException;
	
	/**
	 * Only value is sent by the lighting implementation, as brightness under code 4; color,
	 * antiFlicker and groundFloor have no effect there.
	 */
	void setLight(int value, int color, int antiFlicker, int groundFloor)
			throws NoSuchMethodException ;
	
	/**
	 * The value is cast to short when queued, so it must fit in 16 bits.
	 */
	void sendAutomaticColorLighting(int AutomaticColorLighting) throws NoSuchMethodException;
	
	/**
	 * Returns the last value parsed from code 15, and zero until one arrives.
	 */
	int getAutomaticColorLighting() throws NoSuchMethodException;
}

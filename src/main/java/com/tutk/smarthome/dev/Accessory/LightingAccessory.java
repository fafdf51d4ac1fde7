/*
 * Models a lighting accessory: on/off status, brightness, RGB color, hue, saturation, color
 * temperature and automatic color mode. parseFunctionStatus fills these fields from the decoded
 * function status list, and the getters read them back, with getColor packing the three channels
 * through android.graphics.Color. Most send methods build one AccessoryDataInfo carrying a single
 * short value under an even function code and pass it to iotcHACtrl.hacmd_28EditQueryFunction.
 * sendEditColor and sendEditColorHue instead replace this accessory's functionStatus with one
 * entry and send the accessory itself. Apart from sendEditColorHue storing the hue, the send
 * methods leave the fields alone, so they reflect a change only after a parse or a setter call.
 */
package com.tutk.smarthome.dev.Accessory;

import android.graphics.Color;

import com.tutk.Logger.Glog;

import java.util.ArrayList;

public class LightingAccessory extends AccessoryBase {
	/**
	 * Odd codes queried by sendCMD27QueryFunction; each one is a first-pass case in
	 * parseFunctionStatus.
	 */
	private static final int functionCodes[] = {
	1, 3, 5, 9, 11, 13, 253, 15 };

	/**
	 * Runs two passes over every entry of functionStatus and returns the accessory it was given.
	 * In the first pass, each odd/even pair shares a setter: 1/2 on-off, 3/4 brightness, 5/6
	 * color, 9/10 hue, 11/12 saturation, 13/14 color temperature and 253/254 name. Code 15 sets
	 * the automatic color mode. Entries that decode to null are skipped, and any exception is
	 * printed per entry.
	 */
	static LightingAccessory parseFunctionStatus(LightingAccessory accessory) {
		for (int i = 0; i < accessory.functionStatus.size(); i++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
			if (parse_V_FCI == null)
				continue;
			try {
				switch (accessory.functionStatus.get(i).nFunctionCode) {
				case 1: // 开关状态
				case 2: {
					accessory.setLightingOpenStatus(parse_V_FCI[0]);
					break;
				}
				case 3: // 明度
				case 4: {
					accessory.setBrightness(parse_V_FCI[0]);
					break;
				}
				case 5: // 色彩
				case 6: {
					if (parse_V_FCI.length == 3) {
						// Color needs exactly three decoded bytes, otherwise the channels stay as
						// they were. Each signed byte is made unsigned by adding 256 when
						// negative, so -56 becomes 200 and 100 stays 100.
						accessory.setColorRED((parse_V_FCI[0] < 0) ? (parse_V_FCI[0] + 256)
								: parse_V_FCI[0]);
						accessory.setColorGREEN((parse_V_FCI[1] < 0) ? (parse_V_FCI[1] + 256)
								: parse_V_FCI[1]);
						accessory.setColorBLUE((parse_V_FCI[2] < 0) ? (parse_V_FCI[2] + 256)
								: parse_V_FCI[2]);
					}
					break;
				}
				case 9: // 色相
				case 10: {
					accessory.setHue(parse_V_FCI[0]);
					break;
				}
				case 11: // 飽和
				case 12: {
					accessory.setSaturation(parse_V_FCI[0]);
					break;
				}
				case 13: // 色溫
				case 14: {
					accessory.setColorTemperature(parse_V_FCI[0]);
					break;
				}
				case 15: { // 自動改變顏色
					Glog.E("----", "----------- *************--*******-----------parse_V_FCI[0]:"+parse_V_FCI[0]);
					accessory.setAutomaticColorLighting(parse_V_FCI[0]);
					break;
				}
				case 253: // 名称
				case 254: {
					// The name gets the entry's raw _V_FCI, not the decoded bytes.
					accessory.setName(accessory.functionStatus.get(i)._V_FCI);
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The second pass re-applies only the even codes (15 has no partner), so an even-code
		// value wins over its odd partner whatever the list order.
		for (int i = 0; i < accessory.functionStatus.size(); i++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
			if (parse_V_FCI == null)
				continue;
			try {
				switch (accessory.functionStatus.get(i).nFunctionCode) {
				case 2: {
					try {
						accessory.setLightingOpenStatus(parse_V_FCI[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 4: {
					accessory.setBrightness(parse_V_FCI[0]);
					break;
				}
				case 6: {
					if (parse_V_FCI.length == 3) {
						accessory.setColorRED((parse_V_FCI[0] < 0) ? (parse_V_FCI[0] + 256)
								: parse_V_FCI[0]);
						accessory.setColorGREEN((parse_V_FCI[1] < 0) ? (parse_V_FCI[1] + 256)
								: parse_V_FCI[1]);
						accessory.setColorBLUE((parse_V_FCI[2] < 0) ? (parse_V_FCI[2] + 256)
								: parse_V_FCI[2]);
					}
					break;
				}
				case 10: {
					accessory.setHue(parse_V_FCI[0]);
					break;
				}
				case 12: {
					accessory.setSaturation(parse_V_FCI[0]);
					break;
				}
				case 14: {
					accessory.setColorTemperature(parse_V_FCI[0]);
					break;
				}
				case 254: { // 名称
					accessory.setName(accessory.functionStatus.get(i)._V_FCI);
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accessory;
	}

	private int lightingOpenStatus;
	private int brightness;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	private int hueAngle;
	private int hue;
	private int saturation;
	private int colorTemperature;
	private int automaticColorLighting;

	@Override
	public int getAutomaticColorLighting() {
		return automaticColorLighting;
	}

	@Override
	public int getBrightness() {
		return brightness;
	}

	/**
	 * Packs the stored red, green and blue into one opaque ARGB int, the form setColor splits
	 * apart.
	 */
	@Override
	public int getColor() {
		return Color.rgb(colorRed, colorGreen, colorBlue);
	}

	@Override
	public int getColorTemperature() {
		return colorTemperature;
	}

	@Override
	public int getHue() {
		return hue;
	}

	@Override
	public int getHueAngle() {
		return hueAngle;
	}

	@Override
	public int getLightingOpenStatus() {
		return lightingOpenStatus;
	}

	@Override
	public int getSaturation() {
		return saturation;
	}

	@Override
	public void sendAutomaticColorLighting(
			int AutomaticColorLighting) {
		// Sends one AccessoryDataInfo under code 16 carrying the value cast to short.
		// sendChangeBrightness, sendChangeColorSaturation, sendChangeColorTemperature and
		// sendChangeLightingOpenStatus follow the same shape with codes 4, 12, 14 and 2. None of
		// them stores the value locally or returns the command's result.
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 16;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) AutomaticColorLighting);
		ArrayList<AccessoryDataInfo> accessoryDataList = new ArrayList<AccessoryDataInfo>();
		accessoryDataList.add(accessoryDataInfo);

		iotcHACtrl.hacmd_28EditQueryFunction(uid,
				1, (byte) 0, 1,
				accessoryDataList);
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functionCodes);
	}

	@Override
	public void sendChangeBrightness(int brightness) {
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 4;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) brightness);
		ArrayList<AccessoryDataInfo> accessoryDataList = new ArrayList<AccessoryDataInfo>();
		accessoryDataList.add(accessoryDataInfo);

		iotcHACtrl.hacmd_28EditQueryFunction(uid,
				1, (byte) 0, 1,
				accessoryDataList);
	}

	@Override
	public void sendChangeColorSaturation(int saturation) {
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 12;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) saturation);
		ArrayList<AccessoryDataInfo> accessoryDataList = new ArrayList<AccessoryDataInfo>();
		accessoryDataList.add(accessoryDataInfo);

		iotcHACtrl.hacmd_28EditQueryFunction(uid,
				1, (byte) 0, 1,
				accessoryDataList);
	}

	@Override
	public void sendChangeColorTemperature(int colorTemperature) {
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 14;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) colorTemperature);
		ArrayList<AccessoryDataInfo> accessoryDataList = new ArrayList<AccessoryDataInfo>();
		accessoryDataList.add(accessoryDataInfo);

		iotcHACtrl.hacmd_28EditQueryFunction(uid,
				1, (byte) 0, 1,
				accessoryDataList);
	}

	@Override
	public void sendChangeLightingOpenStatus(int lightingOpenStatus) {
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 2;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) lightingOpenStatus);
		ArrayList<AccessoryDataInfo> accessoryDataList = new ArrayList<AccessoryDataInfo>();
		accessoryDataList.add(accessoryDataInfo);

		iotcHACtrl.hacmd_28EditQueryFunction(uid,
				1, (byte) 0, 1,
				accessoryDataList);
	}

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	/**
	 * Builds a six-byte value with red, green and blue at indexes 0, 2 and 4 and zeros between.
	 * The byte cast keeps the low 8 bits, so a channel of 200 is stored as -56 with the same bit
	 * pattern.
	 */
	@Override
	public int sendEditColor() {
		byte[] color_V_FCI = new byte[6];
		color_V_FCI[0] = (byte) colorRed;
		color_V_FCI[2] = (byte) colorGreen;
		color_V_FCI[4] = (byte) colorBlue;

		ArrayList<Accessory> list = new ArrayList<Accessory>();
		// Clearing first makes the sent accessory carry only this code-6 entry with amount 3. The
		// shared functionStatus list keeps just that entry afterwards, so anything relying on its
		// earlier contents must refill it.
		getFunctionStatus().clear();
		getFunctionStatus().add(
				new Function_Status(6, 3,
						color_V_FCI));
		list.add(this);
		// Returns the int result of hacmd_28EditQueryFunction for the one-accessory list.
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, list);
	}

	@Override
	public int sendEditColorHue(int hue) {
		// Stores the raw hue but leaves hueAngle as it was, unlike setHue.
		this.hue = hue;
		byte[] hue_V_FCI = new byte[2];
		// Hue sits in byte 0 of a two-byte value whose second byte stays zero, sent as code 10
		// with amount 1.
		hue_V_FCI[0] = (byte) hue;

		ArrayList<Accessory> list = new ArrayList<Accessory>();
		getFunctionStatus().clear();
		getFunctionStatus().add(
				new Function_Status(10, 1,
						hue_V_FCI));
		list.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, list);
	}

	public void setAutomaticColorLighting(int automaticColorLighting) {
		this.automaticColorLighting = automaticColorLighting;
	}

	@Override
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	@Override
	public void setColor(int color) {
		colorRed = Color.red(color);
		colorGreen = Color.green(color);
		colorBlue = Color.blue(color);
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);
		// Stores the HSV hue as a 0–100 share of the circle, e.g. 180° gives 180 / 360 * 100 = 50;
		// setHue puts degrees into this same field.
		hueAngle = (int) (hsv[0] / 360 * 100);
	}

	public void setColorBLUE(int colorBlue) {
		this.colorBlue = colorBlue;
	}

	public void setColorGREEN(int colorGreen) {
		this.colorGreen = colorGreen;
	}

	public void setColorRED(int colorRed) {
		this.colorRed = colorRed;
	}

	@Override
	public void setColorTemperature(int colorTemperature) {
		this.colorTemperature = colorTemperature;
	}

	public void setHue(int hue) {
		// 色相(0~100)换算为角度(0~360), 超出范围时为0
		int tmp = (int) (hue * 360.0F / 100.0F);
		// For example, hue 50 gives 180, and hue 120 gives 432, which is out of range, so the
		// angle becomes 0.
		hueAngle = (tmp < 0 || tmp > 360) ? 0 : tmp;
		this.hue = hue;
	}

	/**
	 * Sends value under code 4, the same request sendChangeBrightness builds.
	 */
	@Override
	public void setLight(int value, int color, int antiFlicker, int groundFloor) {
		ArrayList<AccessoryDataInfo> accessorydata = new ArrayList<AccessoryDataInfo>();
		AccessoryDataInfo accessoryData = new AccessoryDataInfo();

		accessoryData.nAID = aid;
		accessoryData.nAccessoryType = type;
		accessoryData.nFunctionCode = 4;
		accessoryData.nFunctionCodeAmount = 1;
		accessoryData.pFunctionCodeInfo.add((short) value);

		accessorydata.add(accessoryData);

		iotcHACtrl.hacmd_28EditQueryFunction(uid,
				1, (byte) 0, 1, accessorydata);
	}

	@Override
	public void setLightingOpenStatus(int lightingOpenStatus) {
		this.lightingOpenStatus = lightingOpenStatus;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
}

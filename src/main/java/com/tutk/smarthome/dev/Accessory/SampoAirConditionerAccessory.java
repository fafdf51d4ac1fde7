/*
 * Keeps an air conditioner accessory's state as one int per feature, plus three two-value arrays
 * for set temperature, timer switch time and outside temperature. parseFunctionStatus fills them
 * through the setters from the decoded function status list, and a password change goes straight
 * to iotcHACtrl.
 */
package com.tutk.smarthome.dev.Accessory;

public class SampoAirConditionerAccessory extends AccessoryBase {

	/**
	 * Makes a single pass over the first functionAmount entries and returns the accessory it was
	 * given. Each odd/even code pair from 1/2 through 27/28, plus 31/32 and 253/254, shares one
	 * setter, so when both codes of a pair appear, the later entry in the list wins.
	 */
	static SampoAirConditionerAccessory parseFunctionStatus(
			SampoAirConditionerAccessory accessory) {
		for (int i = 0; i < accessory.functionAmount; i++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
			if (parse_V_FCI == null)
				continue;
			// There is no try here, so a decoded array with no bytes, or with fewer than two for
			// the array cases, throws out of the whole method and leaves the remaining entries
			// unparsed.
			switch (accessory.functionStatus.get(i).nFunctionCode) {
			case 1: 	// 开关状态
			case 2: {
				accessory.setSampoAirConditionerOpenStatus(parse_V_FCI[0]);
				break;
			}
			case 3: 		// Sleep功能
			case 4: {
				accessory.setSleep(parse_V_FCI[0]);
				break;
			}
			case 5: 		// PICO功能
			case 6: {
				accessory.setPico(parse_V_FCI[0]);
				break;
			}
			case 7: 		// 双网功能
			case 8: {
				accessory.setDoublenet(parse_V_FCI[0]);
				break;
			}
			case 9: 	// 提示音功能
			case 10: {
				accessory.setStatusTone(parse_V_FCI[0]);
				break;
			}
			case 11: 	// Error功能
			case 12: {
				accessory.setError(parse_V_FCI[0]);
				break;
			}
			case 13: 	// Timing功能
			case 14: {
				accessory.setTiming(parse_V_FCI[0]);
				break;
			}
			case 15: 		// Mode功能
			case 16: {
				accessory.setModeChoose(parse_V_FCI[0]);
				break;
			}
			case 17: 		// 风量大小功能
			case 18: {
				accessory.setAirVolume(parse_V_FCI[0]);
				break;
			}
			case 19: 		// 摇头功能
			case 20: {
				accessory.setWand(parse_V_FCI[0]);
				break;
			}
			case 21: 	// 设备模式
			case 22: {
				accessory.setDeviceMode(parse_V_FCI[0]);
				break;
			}
			case 23: 	// 其他操作模式
			case 24: {
				accessory.setOtherOperateMode(parse_V_FCI[0]);
				break;
			}
			case 25: 	// 设定温度
			case 26: {
				// Each pair keeps both bytes as signed values in a new array, so a byte above 127
				// arrives negative; the same holds for the two arrays below.
				accessory.setTemperature(new int[] { parse_V_FCI[0],
						parse_V_FCI[1] });
				break;
			}
			case 27: 		// Timing开关机时间功能
			case 28: {
				accessory.setTimingSwitchTime(new int[] { parse_V_FCI[0],
						parse_V_FCI[1] });
				break;
			}
			case 31: 	// 室外温度
			case 32: {
				accessory.setOutsideTemperature(new int[] { parse_V_FCI[0],
						parse_V_FCI[1] });
				break;
			}
			case 253: // 名称
			case 254: {
				// The name gets the entry's raw _V_FCI, not the decoded bytes.
				accessory.setName(accessory.functionStatus.get(i)._V_FCI);
				break;
			}
			}
		}
		return accessory;
	}

	private int sampoAirConditionerOpenStatus; // 冷气開關狀態
	private int sleep;
	private int pico;
	private int doublenet;
	private int statusTone;
	private int error;
	private int timing;
	private int modeChoose;
	private int airVolume;
	private int wand;
	private int deviceMode;
	private int otherOperateMode;
	private int temperature[];
	private int timingSwitchTime[];
	private int outsideTemperature[];
	
	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	public void setAirVolume(int airVolume) {
		this.airVolume = airVolume;
	}

	public void setDeviceMode(int deviceMode) {
		this.deviceMode = deviceMode;
	}

	public void setDoublenet(int doublenet) {
		this.doublenet = doublenet;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setModeChoose(int modeChoose) {
		this.modeChoose = modeChoose;
	}

	public void setOtherOperateMode(int otherOperateMode) {
		this.otherOperateMode = otherOperateMode;
	}

	public void setOutsideTemperature(int[] outsideTemperature) {
		this.outsideTemperature = outsideTemperature;
	}

	public void setPico(int pico) {
		this.pico = pico;
	}

	@Override
	public void setSampoAirConditionerOpenStatus(
			int sampoAirConditionerOpenStatus) {
		this.sampoAirConditionerOpenStatus = sampoAirConditionerOpenStatus;

	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public void setStatusTone(int statusTone) {
		this.statusTone = statusTone;
	}

	public void setTemperature(int[] temperature) {
		this.temperature = temperature;
	}

	public void setTiming(int timing) {
		this.timing = timing;
	}

	public void setTimingSwitchTime(int[] timingSwitchTime) {
		this.timingSwitchTime = timingSwitchTime;
	}

	public void setWand(int wand) {
		this.wand = wand;
	}

}

/*
 * Keeps a gateway accessory's arm, last-mode and alarm-light values and fills them from the
 * function status entries held by AccessoryBase. parseFunctionStatus decodes each entry through
 * AccessoryFactory and routes it by function code to a setter. sendCMD27QueryFunction hands the
 * base class the codes 3, 5, 253 and 249 to query. The getters return whatever the last parse or
 * setter stored, and a password change goes straight to iotcHACtrl.
 */
package com.tutk.smarthome.dev.Accessory;

public class GatewayAccessory extends AccessoryBase {
	// CMD27查询用的Function Code项目
	private static final int functionCodes[] = { 3, 5, 253, 249 };

	/**
	 * Walks the first functionAmount entries of functionStatus and returns the accessory it was
	 * given. Each code pair shares one setter: 3/4 arm, 5/6 alarm light, 253/254 name, 249/250
	 * firmware version and 251/252 upgrade status. Entries that decode to null are skipped.
	 */
	static GatewayAccessory parseFunctionStatus(GatewayAccessory accessory) {
		for (int i = 0; i < accessory.functionAmount; i++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
			if (parse_V_FCI == null)
				continue;
			// A failure on one entry, such as an empty decoded array read at [0], is printed, and
			// the loop goes on to the next entry.
			try {
				switch (accessory.functionStatus.get(i).nFunctionCode) {
					case 3:	// 开关状态
					case 4: {
						accessory.setArm(parse_V_FCI[0]);
						// Last mode is set only when the decoded value has a second byte.
						if (parse_V_FCI.length > 1)
							accessory.setLast_mode(parse_V_FCI[1]);
						break;
					}
					case 5:	// 警报灯状态
					case 6: {
						accessory.setAlarming_Status(parse_V_FCI[0]);
						break;
					}
					case 253:	// 名称
					case 254: {
						accessory.setName(accessory.functionStatus.get(i)._V_FCI);
						break;
					}
					case 249: 	// 现在本机固件版本
					case 250: {
						accessory.setFWVersion(accessory.functionStatus.get(i)._V_FCI);
						break;
					}
					case 252: // 本机更新固件Status
					case 251: {
						accessory.setFWUpgradeStatus(parse_V_FCI[0]);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Re-applies only the even codes, so if the list holds both 3 and 4, the value from 4 is
		// the one kept whatever their order.
		for (int i = 0; i < accessory.functionAmount; i++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
			try {
				if (parse_V_FCI == null)
					continue;

				switch (accessory.functionStatus.get(i).nFunctionCode) {
					case 4:	// 开关状态
						accessory.setArm(parse_V_FCI[0]);
						if (parse_V_FCI.length > 1)
							accessory.setLast_mode(parse_V_FCI[1]);
						break;
					case 6: // 警报灯状态
						accessory.setAlarming_Status(parse_V_FCI[0]);
						break;
					case 254: // 名称
						accessory.setName(accessory.functionStatus.get(i)._V_FCI);
						break;
					case 250:	// 现在本机固件版本
						accessory.setFWVersion(accessory.functionStatus.get(i)._V_FCI);
						break;
					case 252: 	// 本机更新固件Status
						accessory.setFWUpgradeStatus(parse_V_FCI[0]);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accessory;
	}

	private int arm;
	private int last_mode;
	private int alarming_Status; // 警報燈狀態

	@Override
	public int getAlarming_Status() {
		return alarming_Status;
	}

	@Override
	public int getArm() {
		return arm;
	}

	@Override
	public int getLast_mode() {
		return last_mode;
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functionCodes);
	}

	@Override
	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}
	
	@Override
	public void setAlarming_Status(int alarming_Status) {
		this.alarming_Status = alarming_Status;
	}

	@Override
	public void setArm(int arm) {
		this.arm = arm;
	}

	@Override
	public void setLast_mode(int last_mode) {
		this.last_mode = last_mode;
	}

}

/*
 * Holds the state of a triggered-type accessory: open status, trigger, alarm, SOS, power and last
 * triggered time. applyFunctionStatus fills these from function status entries, mapping each odd
 * and even code pair to the same field and rerunning the even codes last. sendCMD27QueryFunction
 * asks for the odd codes listed in queryFunctionCodes.
 */
package com.tutk.smarthome.dev.Accessory;

import java.nio.charset.Charset;

public class TriggeredTypeAccessory extends AccessoryBase {

	private static final int[] queryFunctionCodes = {1, 3, 5, 7, 9, 11, 13, 0xFD};

	//Triggered value
	private int triggeredTypeOpenStatus, trigger, alarm, sos, power;
	/**
	 * Starts empty rather than null, so callers get "" until a code 13 or 14 entry is applied.
	 */
	private String lastTriggeredTime= "";

	public String getLastTriggeredTime() {
		return lastTriggeredTime;
	}

	@Override public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(queryFunctionCodes);
	}


	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setLastTriggeredTime(byte[] _V_FCI) {
		// Decodes the bytes as UTF-16LE, two per character, so 0x31 0x00 gives "1".
		this.lastTriggeredTime = new String(_V_FCI, Charset.forName("UTF-16LE"));
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setSOS(int sos) {
		this.sos = sos;
	}

	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}

	@Override public void setTriggeredTypeOpenStatus(int openStatus) {
		this.triggeredTypeOpenStatus = openStatus;
	}

	@Override public int getTriggeredTypeOpenStatus() {
		return triggeredTypeOpenStatus;
	}

	@Override public int getTrigger() {
		return trigger;
	}

	@Override public int getAlarm() {
		return alarm;
	}

	@Override public int getSOS() {
		return sos;
	}

	@Override public int getPower() {
		return power;
	}

	static TriggeredTypeAccessory applyFunctionStatus(TriggeredTypeAccessory triggered) {
		// There is no try here, unlike the plug and lighting versions. An empty value array makes
		// value[0] throw out of the method, and functionAmount must not exceed the list size.
		for (int idx = 0; idx < triggered.functionAmount; idx++) {
			byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo(triggered.functionStatus.get(idx));
			if (value != null) {
				switch (triggered.functionStatus.get(idx).nFunctionCode) {
					case 1:
					case 2:
						triggered.setTriggeredTypeOpenStatus (value[0]);
						break;
					case 3:
					case 4:
						// Codes 3 and 4 write the inherited status field directly instead of going
						// through a setter.
						triggered.status = value[0];
						break;
					case 5:
					case 6:
						triggered.setTrigger (value[0]);
						break;
					case 7:
					case 8:
						triggered.setAlarm (value[0]);
						break;
					case 9:
					case 10:
						triggered.setSOS (value[0]);
						break;
					case 11:
					case 12:
						triggered.setPower (value[0]);
						break;
					case 13:
					case 14:
						// Uses the raw payload bytes, not the converted value, to decode the time
						// text.
						triggered.setLastTriggeredTime (triggered.functionStatus.get(idx)._V_FCI);
						break;
					case 253:
					case 254:
						triggered.setName(triggered.functionStatus.get(idx)._V_FCI);
						break;
				}
			}
		}
		// second pass: values from the even function codes are applied last
		for (int idx = 0; idx < triggered.functionAmount; idx++) {
			// Reapplies only even codes so they win over odd entries for the same field, whatever
			// their order.
			byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo(triggered.functionStatus.get(idx));
			if (value != null) {
				switch (triggered.functionStatus.get(idx).nFunctionCode) {
					case 2:
						triggered.setTriggeredTypeOpenStatus(value[0]);
						break;
					case 4:
						triggered.status = value[0];
						break;
					case 6:
						triggered.setTrigger(value[0]);
						break;
					case 8:
						triggered.setAlarm(value[0]);
						break;
					case 10:
						triggered.setSOS(value[0]);
						break;
					case 12:
						triggered.setPower(value[0]);
						break;
					case 14:
						triggered.setLastTriggeredTime (triggered.functionStatus.get(idx)._V_FCI);
						break;
					case 254:
						triggered.setName(triggered.functionStatus.get(idx)._V_FCI);
						break;
				}
			}
		}
		return triggered;
	}
}

/*
 * Implements a Dayang lighting accessory on top of LightingAccessory, adding a five-value schedule
 * that can be stored, read back and sent. sendDayangLightingSchedule replaces the function status
 * list with one entry under code 0x98 and hands the accessory to the edit command. edit2Accessory
 * rebuilds on/off, brightness, color, hue, saturation, color temperature, schedule and name from
 * the status list. It works in two passes so that even function codes take precedence over odd
 * ones. DayangLighting1Accessory extends this class and inherits sendDayangLightingSchedule.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory.LightingAccessory;

import java.util.ArrayList;

public class DayangLighting2Accessory extends LightingAccessory {

	/**
	 * Odd function codes asked for by sendCMD27QueryFunction. 0x97 (151) and 0xFD (253) match the
	 * schedule and name cases in edit2Accessory.
	 */
	private static final int[] queryFunctionCodes = {1, 3, 5, 9, 11, 13, 0x97, 0xFD};

	/**
	 * Schedule values exactly as last set, without masking; only sending cuts them to one byte.
	 */
	private int scheduleValue1, scheduleValue2, scheduleValue3, scheduleValue4, scheduleValue5;

	@Override public void setDayangLightingSchedule(int num1, int num2,
			int num3, int num4, int num5) {
		this.scheduleValue1 = num1;
		this.scheduleValue2 = num2;
		this.scheduleValue3 = num3;
		this.scheduleValue4 = num4;
		this.scheduleValue5 = num5;
	}

	@Override public int[] getDayangLightingSchedule() {
		// Builds a new array on each call, so changing it does not touch the stored values.
		return new int[] {scheduleValue1, scheduleValue2, 
				scheduleValue3, scheduleValue4, 
				scheduleValue5};
	}

	@Override public void sendDayangLightingSchedule(int num1, int num2,
			int num3, int num4, int num5) {
		// Each value becomes two bytes, its low byte followed by 0x00, giving ten bytes in all.
		// For example, 300 is sent as 0x2C, 0x00.
		byte[] fci = new byte[] { (byte) (0xFF & num1),(byte)0x00,
								  (byte) (0xFF & num2),(byte)0x00,
								  (byte) (0xFF & num3),(byte)0x00,
								  (byte) (0xFF & num4),(byte)0x00,
								  (byte) (0xFF & num5),(byte)0x00,};

		ArrayList<Accessory> deviceNew = new ArrayList<Accessory>();
		// The second argument is 5, one per value, against a ten-byte payload.
		Function_Status scheduleStatus = new Function_Status(0x98, 5, fci);

		Function_Status autoColorStatus = scheduleStatus;
		// Clearing drops every status held before, so a later edit2Accessory over this list would
		// see only the schedule entry. The stored schedule fields are not updated here.
		getFunctionStatus().clear();
		getFunctionStatus().add(autoColorStatus);
		setFunctionAmount(getFunctionStatus().size());

		deviceNew.add(this);
		// The accessory itself, now carrying only the schedule entry, is the single item sent.
		iotcHACtrl.hacmd_28EditQueryFunction(uid, deviceNew);	
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(queryFunctionCodes);
	}

  public static DayangLighting2Accessory edit2Accessory(DayangLighting2Accessory LiAccessory){


      // Iterates up to the list size. The try sits inside the loop, so a failure on one entry is
      // printed and the loop moves on.
      for (int idx = 0; idx< LiAccessory.functionStatus.size(); idx++) {
          byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo(LiAccessory.functionStatus.get(idx));
          try {
          if (value != null) {
              switch (LiAccessory.functionStatus.get(idx).nFunctionCode)
                  {
                    case 1:
                    case 2:
                        // These setters get the signed byte, so values above 127 arrive negative.
                        // Only the RGB bytes are shifted into 0 to 255.
                        LiAccessory.setLightingOpenStatus(value[0]);
                        break;
                    case 3:
                    case 4:
                        LiAccessory.setBrightness(value[0]);
                        break;
                    case 5:
                    case 6:
                        // RGB is applied only for a three-byte value; a byte of -56 becomes 200.
                        if (value.length == 3) {
                            LiAccessory.setColorRED(value[0] < 0 ? value[0] + 256 : value[0]);
                            LiAccessory.setColorGREEN(value[1] < 0 ? value[1] + 256 : value[1]);
                            LiAccessory.setColorBLUE(value[2] < 0 ? value[2] + 256 : value[2]);
                        }
                        break;

                    case 9:
                    case 10:
                        LiAccessory.setHue(value[0]);
                        break;
                    case 11:
                    case 12:
                        LiAccessory.setSaturation(value[0]);
                        break;

                    case 13:
                    case 14:
                        LiAccessory.setColorTemperature(value[0]);
                        break;

                    case 151:
                    case 152:
                        // A value shorter than five bytes throws here and is caught below.
                        LiAccessory.setDayangLightingSchedule(value[0], value[1], value[2], value[3], value[4]);
                        break;

                    case 253:
                    case 254:
                        LiAccessory.setName(LiAccessory.functionStatus.get(idx)._V_FCI);
                        break;
                }
            }
        }catch(Exception e)
                {
                     e.printStackTrace();
                }
      }
      // second pass: values from the even function codes are applied last
      for (int idx = 0; idx< LiAccessory.functionStatus.size(); idx++)
      {
          // Repeats only the even codes, so they override any odd entry for the same field that
          // came later in the list. Unlike DayangLighting1Accessory, there is no auto color case.
          byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo (LiAccessory.functionStatus.get(idx));
          if (value != null) {
              try {
                  switch (LiAccessory.functionStatus.get(idx).nFunctionCode) {
                      case 2:
                          try {
                              LiAccessory.setLightingOpenStatus (value[0]);
                          } catch (Exception e) {
                              e.printStackTrace ();
                              break;
                          }
                          break;
                      case 4:
                          LiAccessory.setBrightness (value[0]);
                          break;
                      case 6:
                          if (value.length == 3) {
                              LiAccessory.setColorRED (value[0] < 0 ? value[0] + 256 : value[0]);
                              LiAccessory.setColorGREEN (value[1] < 0 ? value[1] + 256 : value[1]);
                              LiAccessory.setColorBLUE (value[2] < 0 ? value[2] + 256 : value[2]);
                          }
                          break;

                      case 10:
                          LiAccessory.setHue (value[0]);
                          break;
                      case 12:
                          LiAccessory.setSaturation (value[0]);
                          break;

                      case 14:
                          LiAccessory.setColorTemperature (value[0]);
                          break;

                      case 152:

                          LiAccessory.setDayangLightingSchedule (value[0], value[1], value[2], value[3], value[4]);
                          break;
                      case 254:
                          LiAccessory.setName (LiAccessory.functionStatus.get(idx)._V_FCI);
                          break;
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        }
      // Returns the same instance as the argument, updated in place.
      return LiAccessory;
  }
}

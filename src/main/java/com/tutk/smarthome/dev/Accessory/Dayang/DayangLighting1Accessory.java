/*
 * Extends the second Dayang lighting accessory with an auto color value. It queries one more
 * function code, stores and sends auto color, and rebuilds all lighting fields from the function
 * status list. edit1Accessory reads each status entry through AccessoryFactory and maps each odd
 * and even code pair onto the same setter. It then reruns only the even codes so those values win.
 * sendDayangLightingAutoColor sends under code 0x9A, the same even code that edit1Accessory reads
 * back as auto color in case 154.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;

import java.util.ArrayList;

public class DayangLighting1Accessory extends DayangLighting2Accessory {

	/**
	 * The parent's query list plus 0x99 (153), the odd code that edit1Accessory reads as auto
	 * color; sendCMD27QueryFunction passes this list instead of the parent's.
	 */
	private static final int[] queryFunctionCodes2 = {1, 3, 5, 9, 11, 13, 0x97, 0x99, 0xFD};

	/**
	 * Holds the value last given to setDayangLightingAutoColor, either from a status reply in
	 * edit1Accessory or from a caller; sendDayangLightingAutoColor does not update it.
	 */
	int autoColor;

	@Override public void setDayangLightingAutoColor(int autoColor) {
		this.autoColor = autoColor;
	}

	@Override public int getDayangLightingAutoColor() {
		return autoColor;
	}

	/**
	 * Replaces the whole function status list with one auto color entry under code 0x9A, then
	 * sends this accessory as an edit. Any statuses held before the call are lost.
	 */
	@Override public void sendDayangLightingAutoColor(int autoColor) {
		// Only the low byte is kept, so 300 is sent as 44 (0x2C).
		byte[] fci = { (byte)(0xFF & autoColor) };

		ArrayList<Accessory> deviceNew = new ArrayList<Accessory>();
		Function_Status autoColorFunction = new Function_Status(0x9A, 1, fci);

		Function_Status autoColorStatus = autoColorFunction;
		getFunctionStatus().clear();
		getFunctionStatus().add(autoColorStatus);
		// Keeps the function count in step with the list, here 1, before the accessory is handed
		// to the edit command.
		setFunctionAmount(getFunctionStatus().size());

		deviceNew.add(this);
		// The accessory itself, now carrying the one-entry list, is the only item passed to the
		// edit command.
		iotcHACtrl.hacmd_28EditQueryFunction(uid, deviceNew);
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(queryFunctionCodes2);
	}

    public static DayangLighting1Accessory edit1Accessory(DayangLighting1Accessory LiAccessory){
        // Walks the full list size rather than functionAmount. The try sits inside the loop, so a
        // failing entry is printed and skipped while the rest still apply.
        for(int idx = 0; idx < LiAccessory.functionStatus.size(); idx++) {
            byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo(LiAccessory.functionStatus.get(idx));
            try{
            if (value !=null) {
                switch (LiAccessory.functionStatus.get(idx).nFunctionCode) {
                    case 1:
                    case 2:
                        // Open status, brightness, hue, saturation and color temperature take the
                        // signed byte as is, so a byte of 0xC8 arrives as -56. Only the color
                        // components below are shifted into 0 to 255.
                        LiAccessory.setLightingOpenStatus(value[0]);
                        break;
                    case 3:
                    case 4:
                        LiAccessory.setBrightness(value[0]);
                        break;
                    case 5:
                    case 6:
                        // Colors are set only when exactly three bytes arrive. Each negative byte
                        // gets 256 added, so -1 becomes 255.
                        if (value.length == 3) {
                            LiAccessory.setColorRED (value[0] < 0 ? value[0] + 256 : value[0]);
                            LiAccessory.setColorGREEN (value[1] < 0 ? value[1] + 256 : value[1]);
                            LiAccessory.setColorBLUE (value[2] < 0 ? value[2] + 256 : value[2]);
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
                        // Needs at least five bytes. A shorter array throws
                        // ArrayIndexOutOfBoundsException, which the catch below prints before
                        // moving on to the next entry.
                        LiAccessory.setDayangLightingSchedule(value[0],value[1],value[2],value[3],value[4]);
                        break;
                    case 153:
                    case 154:
                        LiAccessory.setDayangLightingAutoColor(value[0]);
                        break;
                    case 253:
                    case 254:
                        // The name gets the raw payload bytes, not the converted value.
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
            for (int idx = 0; idx < LiAccessory.functionStatus.size(); idx++)
            {
                // Only even codes act in this pass, so an even entry overrides an odd one whatever
                // the list order. For [code 4 = 50, code 3 = 20] the first pass ends at 20 and
                // this pass restores 50.
                byte[] value = AccessoryFactory.byteTo_V_FunctionCodeInfo (LiAccessory.functionStatus.get(idx));
                if (value != null) {
                    try {
                        switch (LiAccessory.functionStatus.get(idx).nFunctionCode) {
                            case 2:
                                try {
                                    LiAccessory.setLightingOpenStatus(value[0]);
                                }catch(Exception e)
                                {
                                    e.printStackTrace();
                                    break;
                                }
                                break;
                            case 4:
                                LiAccessory.setBrightness(value[0]);
                                break;
                            case 6:
                                if (value.length == 3) {
                                    LiAccessory.setColorRED (value[0] < 0 ? value[0] + 256 : value[0]);
                                    LiAccessory.setColorGREEN (value[1] < 0 ? value[1] + 256 : value[1]);
                                    LiAccessory.setColorBLUE (value[2] < 0 ? value[2] + 256 : value[2]);
                                }
                                break;

                            case 10:
                                LiAccessory.setHue(value[0]);
                                break;
                            case 12:
                                LiAccessory.setSaturation(value[0]);
                                break;

                            case 14:
                                LiAccessory.setColorTemperature(value[0]);
                                break;

                            case 152:

                                LiAccessory.setDayangLightingSchedule(value[0],value[1],value[2],value[3],value[4]);
                                break;
                            case 154:
                                LiAccessory.setDayangLightingAutoColor(value[0]);
                                break;

                            case 254:
                                LiAccessory.setName(LiAccessory.functionStatus.get(idx)._V_FCI);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        // Returns the same instance it was given, updated in place.
        return LiAccessory;

    }
}

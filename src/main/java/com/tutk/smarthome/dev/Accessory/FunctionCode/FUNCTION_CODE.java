/*
 * Holds the integer function codes that name each readable or writable feature of an accessory,
 * grouped by device type, plus an enum copy of the PIR group. Every pair pairs an odd GET or QUERY
 * code with the next even EDIT code. Numbers repeat across groups, so a code identifies a feature
 * only together with its device type. For example, 1 is PLUG_GET_ISONOFF, FAN_GET_ISONOFF,
 * PIR_GET_ISONOFF and LIGHT_GET_ISONOFF at once. Because constants with equal values cannot both
 * be case labels in one switch, each switch should use a single group.
 */
package com.tutk.smarthome.dev.Accessory.FunctionCode;

public class FUNCTION_CODE {
    // IOTC-Gateway
    public static final int GATEWAY_GET_ALARM_MODE = 3;//0:not alarm;1:alarm
    public static final int GATEWAY_EDIT_ALARM_MODE = 4;//0:not alarm;1:alarm
    public static final int GATEWAY_GET_QUERYALERT = 5;
    public static final int GATEWAY_EDIT_MODIFYALERT = 6;

    // 实有定义
    public static final int FAN_GET_ISONOFF = 1;            // 开关定时获取
    public static final int FAN_EDIT_ISONOFF = 2;           // 开关定时编辑(搜索数据用）
    public static final int FAN_GET_WIRED_STATUS = 3;
    public static final int FAN_EDIT_WIRED_STATUS = 4;
    public static final int FAN_GET_AIR_VOLUME = 5;
    public static final int FAN_EDIT_AIR_VOLUME = 6;
    public static final int FAN_GET_COUNTDOWN_TIME = 7;
    public static final int FAN_EDIT_COUNTDOWN_TIME = 8;
    public static final int FAN_GET_SCHEDULE_SYNC = 9;
    public static final int FAN_EDIT_SCHEDULE_SYNC = 10;
    public static final int FAN_GET_COUNTDOWN_STATUS = 11;
    public static final int FAN_EDIT_COUNTDOWN_STATUS = 12;
    public static final int FAN_GET_SCHEDULE_ISONOFF = 19;// 定时器开关获取
    public static final int FAN_EDIT_SCHEDULE_ISONOFF = 20; // 定时器开关编辑(搜索数据用）

    // 精油
    public static final int Fragrance_GET_ISONOFF = 1;            // 开关定时获取
    public static final int Fragrance_EDIT_ISONOFF = 2;           // 开关定时编辑(搜索数据用）
    public static final int Fragrance_GET_WIRED_STATUS = 3;
    public static final int Fragrance_EDIT_WIRED_STATUS = 4;
    public static final int Fragrance_GET_AIR_VOLUME = 5;
    public static final int Fragrance_EDIT_AIR_VOLUME = 6;
    public static final int Fragrance_GET_COUNTDOWN_TIME = 7;
    public static final int Fragrance_EDIT_COUNTDOWN_TIME = 8;
    public static final int Fragrance_GET_SCHEDULE_SYNC = 9;
    public static final int Fragrance_EDIT_SCHEDULE_SYNC = 10;
    public static final int Fragrance_GET_COUNTDOWN_STATUS = 11;
    public static final int Fragrance_EDIT_COUNTDOWN_STATUS = 12;
    public static final int Fragrance_GET_SCHEDULE_ISONOFF = 19;// 定时器开关获取
    public static final int Fragrance_EDIT_SCHEDULE_ISONOFF = 20; // 定时器开关编辑(搜索数据用）


    // 实有定义
    public static final int PIR_GET_ISONOFF = 1;            // 开关定时获取
    public static final int PIR_EDIT_ISONOFF = 2;           // 开关定时编辑(搜索数据用）
    public static final int PIR_GET_STATUS = 3;
    public static final int PIR_EDIT_STATUS = 4;
    public static final int PIR_GET_Trigger = 5;
    public static final int PIR_EDIT_Trigger = 6;
    public static final int PIR_GET_Alarm = 7;
    public static final int PIR_EDIT_Alarm = 8;
    public static final int PIR_GET_SOS = 9;
    public static final int PIR_EDIT_SOS = 10;
    public static final int PIR_GET_Power = 11;
    public static final int PIR_EDIT_Power = 12;
    public static final int PIR_GET_TRIGGERED_TIME = 13;
    public static final int PIR_EDIT_TRIGGERED_TIME = 14;

    // 插座
    public static final int PLUG_GET_ISONOFF = 1;
    public static final int PLUG_EDIT_ISONOFF = 2;
    public static final int PLUG_GET_Watt = 3;
    public static final int PLUG_EDIT_Watt = 4;
    public static final int PLUG_GET_Ampere = 5;
    public static final int PLUG_EDIT_Ampere = 6;
    public static final int PLUG_GET_Volt = 7;
    public static final int PLUG_EDIT_Volt = 8;

    // 精油与五彩灯

    public static final int Fragrance_AND_LIGHT_GET_ISONOFF = 17;
    public static final int Fragrance_AND_LIGHT_EDIT_ISONOFF = 18;
    public static final int Fragrance_AND_LIGHT_GET_Brightness = 13;
    public static final int Fragrance_AND_LIGHT_EDIT_Brightness = 14;

    // 新五彩灯
    public static final int Fragrance_AND_COLOUR_LIGHT_GET_ISONOFF = 15;
    public static final int Fragrance_AND_COLOUR_LIGHT_EDIT_ISONOFF = 16;

    // 新带扇
    public static final int FAN_AND_LIGHT_GET_Brightness = 17;
    public static final int FAN_AND_LIGHT_EDIT_Brightness = 18;
    // 五彩灯 灯亮灯灭
    public static final int LIGHT_GET_ISONOFF = 1;
    public static final int LIGHT_EDIT_ISONOFF = 2;

    //#### 五彩灯与表情灯相关
    public static final int LIGHT_GET_Brightness = 3;
    public static final int LIGHT_EDIT_Brightness = 4;
    public static final int LIGHT_GET_Color = 5;
    public static final int LIGHT_EDIT_Color = 6;
    public static final int LIGHT_GET_HUE = 9;
    public static final int LIGHT_EDIT_HUE = 10;
    public static final int LIGHT_GET_Saturation = 11;
    public static final int LIGHT_EDIT_Saturation = 12;
    public static final int LIGHT_GET_Color_Temperature = 13;   // 色温 亮度
    public static final int LIGHT_EDIT_Color_Temperature = 14;  // 色温 灯光

    public static final int LIGHT_Get_AutomaticColor = 15;
    public static final int LIGHT_EDIT_AutomaticColor = 16;
    // 五彩灯结束




    // 空调伴侣
    // 1.开关空调
    public static final int AIRCONDITIONING_SWITCH_STATUS_QUERY = 1;
    public static final int AIRCONDITIONING_SWITCH_STATUS_EDIT = 2;
    // 2.睡眠模式
    public static final int SLEEPING_SWITCH_STATUS_QUERY = 3;
    public static final int SLEEPING_SWITCH_STATUS_EDIT = 4;
    // 3.按钮开关
    public static final int PICO_SWITCH_STATUS_QUERY = 5;
    public static final int PICO_SWITCH_STATUS_EDIT = 6;
    // 4.双联网开关
    public static final int DOUBLENET_SWITCH_STATUS_QUERY = 7;
    public static final int DOUBLENET_SWITCH_STATUS_EDIT = 8;
    // 5.档位显示开关
    public static final int STATUSTONE_SWITCH_STATUS_QUERY = 9;
    public static final int STATUSTONE_SWITCH_STATUS_EDIT = 10;
    // 6.错误码获取开关
    public static final int ERROR_STATUS_QUERY = 11;
    public static final int ERROR_STATUS_EDIT = 12;
    // 7.定时获取开关
    public static final int TIMING_STATUS_QUERY = 13;
    public static final int TIMING_STATUS_EDIT = 14;
    // 8.模式选择获取开关
    public static final int MODE_CHOOSE_STATUS_QUERY = 15;
    public static final int MODE_CHOOSE_STATUS_EDIT = 16;
    // 9.风量模式获取开关
    public static final int AIRVOLUME_MODE_STATUS_QUERY = 17;
    public static final int AIRVOLUME_MODE_STATUS_EDIT = 18;
    // 10.Wand模式状态获取
    public static final int WAND_MODE_STATUS_QUERY = 19;
    public static final int WAND_MODE_STATUS_EDIT = 20;
    // 11.设备模式获取
    public static final int DEVICE_MODE_STATUS_QUERY = 21;
    public static final int DEVICE_MODE_STATUS_EDIT = 22;
    // 12.其余操作模式状态获取
    public static final int OTHER_OPERATE_MODE_STATUS_QUERY = 23;
    public static final int OTHER_OPERATE_STATUS_EDIT = 24;
    // 13.制冷温度获取开关
    public static final int AIRCONDITIONING_SET_TEMPERATURE_QUERY = 25;
    public static final int AIRCONDITIONING_SET_TEMPERATURE_EDIT = 26;
    // 14.定时开关时间获取开关
    public static final int TIMING_SWITCH_TIME_QUERY = 27;
    public static final int TIMING_SWITCH_TIME_EDIT = 28;
    // 15.室外温度获取开关
    public static final int OUTSIDE_TEMPERATURE_QUERY = 31;
    public static final int OUTSIDE_TEMPERATURE_EDIT = 32;
    // 大洋的五彩灯  -- read_schedule
    public static final int Dayang_CMD_GET_Schedule = 151;
    public static final int Dayang_CMD_EDIT_Schedule = 152;


    public static final int Dayang_CMD_GET_AutoLightColor = 153;
    public static final int Dayang_CMD_EDIT_AutoLightColor = 154;
    /**
     * DayangPlug1Accessory uses these Ameba names for its schedule.
     */
    public static final int Ameba_CMD_GET_Schedule = 151;
    public static final int Ameba_CMD_EDIT_Schedule = 152;

    /**
     * These codes sit at 249 to 254, above every device group. The plug uses the last pair to read
     * and write its name.
     */
    public static final int TUTK_CMD_GET_FW_VERSION = 249;
    public static final int TUTK_CMD_EDIT_FW_VERSION = 250;
    public static final int TUTK_CMD_GET_FW_UPGRADE = 251;
    public static final int TUTK_CMD_EDIT_FW_UPGRADE = 252;
    public static final int TUTK_CMD_GET_Name = 253;
    public static final int TUTK_CMD_EDIT_Name = 254;


	/**
	 * PIR功能码
	 */
	public enum PIR {
		/**
		 * Each constant wraps the same number as the matching PIR_ constant above.
		 */
		GET_ISONOFF(1),
		EDIT_ISONOFF(2),
		GET_STATUS(3),
		EDIT_STATUS(4),
		GET_Trigger(5),
		EDIT_Trigger(6),
		GET_Alarm(7),
		EDIT_Alarm(8),
		GET_SOS(9),
		EDIT_SOS(10),
		GET_Power(11),
		EDIT_Power(12),
		GET_TRIGGERED_TIME(13),
		EDIT_TRIGGERED_TIME(14);
		/**
		 * The field is not final, and each enum constant is a single shared instance. A call to
		 * setFunctionCode therefore changes the code for every user of that constant.
		 */
		private int functionCode;

		PIR(int functionCode) {
			this.functionCode = functionCode;
		}

		/**
		 * Returns the wrapped code, which is 1 for GET_ISONOFF unless setFunctionCode has changed
		 * it.
		 */
		public int getInt() {
			return functionCode;
		}

		/**
		 * Overwrites the code for every holder of this constant, with no check for clashes with
		 * other codes.
		 */
		public void setFunctionCode(int functionCode) {
			this.functionCode = functionCode;
		}
	}

}

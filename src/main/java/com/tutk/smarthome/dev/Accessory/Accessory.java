/*
 * Declares the single contract every smart-home accessory must fulfil, by combining the lighting,
 * air-conditioner, triggered, fan, plug, lamp and gateway API interfaces with shared members.
 * These shared members cover identity and database key, the controller link, name and avatar,
 * function count and status, and firmware upgrade and password change.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLightingAPI;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlugAPI;

import java.util.ArrayList;

public interface Accessory  extends LightingAPI,
                                    SampoAirConditionerAPI,
                                    TriggeredTypeAPI,
                                    FanAPI, SmartPlugAPI,
                                    DayangLightingAPI,
                                    DayangPlugAPI,
                                    Fragrance_LampAPI,
                                    GatewayAPI {

    /* 基本屬性 */
    public long getDatabasePrimaryKey();
    public void setDatabasePrimaryKey(long lPrimaryKey);
    public int getAID();
    public String getUID();
    public String getName();
    public AccessoryType getType();
    public int getStatus();
    public abstract IOTCHomeAutomationCtrl getIotcHACtrl();
    public abstract void setIotcHACtrl(IOTCHomeAutomationCtrl iotcHACtrl);
    public String getAvatorPath();
    public void setAvatorPath(String strAvatorPath);
    public int getFunctionAmount();
    public void setFunctionAmount(int nFunctionAmout);
    /**
     * This overloads rather than overrides Object.equals, so collections and other callers using
     * equals(Object) will not reach it.
     */
    public boolean equals(Accessory anotherAccessory);

    /* 基本函式 */
    public int setAccessoryName(String strNewName);
    /**
     * Implementations may throw NoSuchMethodException, so callers must catch or declare it.
     */
    public int sendCMD27QueryFunction() throws NoSuchMethodException;
    public ArrayList<Function_Status> getFunctionStatus();

    // smart_device
    public String getFWVersion();
    public int startFWUpgrade();
    public int getFWUpgradeStatus();
    public void sendChangePassword(String uid, String oldPwd, String newPwd);
}

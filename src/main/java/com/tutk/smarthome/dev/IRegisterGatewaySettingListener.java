/*
 * Single callback for a gateway setting result, given the device UID, the CMDType and an isGW
 * flag.
 */
package com.tutk.smarthome.dev;

public interface IRegisterGatewaySettingListener {
    public void receiveGatewaySetting(final String strUID, final CMDType type, final boolean isGW) ;
}

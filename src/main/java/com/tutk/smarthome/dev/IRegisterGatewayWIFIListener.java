/*
 * Callbacks for gateway Wi-Fi work: the result of setting Wi-Fi, the scanned networks as
 * _11_Wifilist entries, and the current settings as Gi_16_GetWifi.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;

import java.util.List;

public interface IRegisterGatewayWIFIListener {
    public void receivesetWiFiResponse(String strUID, int pings) ;
    public void receiveWiFilist(String strUID, List<_11_Wifilist> _11_List);
    public void receivesetGetWiFi(String strUID, Gi_16_GetWifi param);
}

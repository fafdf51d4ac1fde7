/*
 * Builds a WifiConfiguration from an SSID, password and security type, registers it with the
 * WifiManager and asks the system to join it. connect drives the flow: createWifiInfo fills the
 * configuration, addNetwork returns its id and enableNetwork starts the join.
 */
package calvotra.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network by SSID and password, with the security the network advertises.
 */
public class WifiConnect {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    private WifiManager wifiManager;

    public WifiConnect(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Adds the network and asks the system to join it. True when the request was accepted; the
     * link itself comes up later (CONNECTIVITY_ACTION).
     */
    public boolean connect(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = createWifiInfo(ssid, password, type);
        int netId = wifiManager.addNetwork(config);
        // addNetwork reports -1 when the system rejects the configuration; nothing is enabled
        // then.
        if (netId == -1) {
            return false;
        }
        // Passing true asks the system to disable the other saved networks so that this one is
        // picked.
        return wifiManager.enableNetwork(netId, true);
    }

    private WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes SSIDs and text keys in double quotes; unquoted values are read
        // as hex.
        config.SSID = "\"" + ssid + "\"";
        // A null type throws NullPointerException here, as a Java switch on an enum does.
        switch (type) {
            case WIFICIPHER_WEP:
                // The WEP key goes into slot 0, which wepTxKeyIndex selects. Open and shared
                // authentication and both 40- and 104-bit ciphers are allowed, so either key
                // length works.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                // Allowing the WPA and RSN protocols with TKIP and CCMP accepts both WPA and WPA2
                // access points.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                break;
            case WIFICIPHER_NOPASS:
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }
}

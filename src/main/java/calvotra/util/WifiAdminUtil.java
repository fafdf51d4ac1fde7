/*
 * Wraps the system WifiManager, fetched once from the application context, to switch Wi-Fi on,
 * scan, read saved networks, join one and check the current link. Lists come back as fresh copies,
 * so callers never see null. SSID checks allow for the quoted form the system uses. Adding a new
 * network is handed to WifiConnect with the same manager.
 */
package calvotra.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: switch it on, scan, list saved networks, join a network and tell which one
 * is joined.
 */
public class WifiAdminUtil {

    private WifiManager mWifiManager;

    public WifiAdminUtil(Context context) {
        // getApplicationContext() ties the manager to the application rather than to the context
        // passed in.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Switches Wi-Fi on if it is off. False when it is off and could not be switched on.
     */
    public boolean openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(true);
        }
        return true;
    }

    public void startScan() {
        // Only requests a scan; getWifiList later returns whatever the last finished scan left.
        mWifiManager.startScan();
    }

    /**
     * The results of the latest scan, as a list the caller may change.
     */
    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // A null from the system becomes an empty list, so callers can iterate without a check.
        return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
    }

    /**
     * The networks saved on the phone (their SSIDs are quoted).
     */
    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        return configs == null ? new ArrayList<WifiConfiguration>() : new ArrayList<WifiConfiguration>(configs);
    }

    /**
     * The saved network of that SSID, or null.
     */
    public WifiConfiguration isExsits(String ssid) {
        for (WifiConfiguration config : getConfiguration()) {
            // Saved SSIDs carry quotes, so the plain name is wrapped before comparing: ssid Home
            // matches a config whose SSID is "Home" in quotes, and the first match wins.
            if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    /**
     * Joins a saved network. True when the request was accepted.
     */
    public boolean connetionConfigurationByNetworkId(int networkId) {
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * Adds a network and joins it. True when the request was accepted.
     */
    public boolean connect(String ssid, String password, WifiConnect.WifiCipherType type) {
        return new WifiConnect(mWifiManager).connect(ssid, password, type);
    }

    /**
     * The SSID of the joined network as the system reports it (usually in quotes), "" if none.
     */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID();
    }

    /**
     * True when the phone is joined to the network of that scan result.
     */
    public boolean isConnect(ScanResult result) {
        if (result == null || result.SSID == null) {
            return false;
        }
        // Quotes are stripped from both sides, so a reported "Home" in quotes and a scan result
        // Home both reduce to Home and match. With no connection getSSID is empty and matches only
        // an empty scan SSID.
        String ssid = getSSID().replaceAll("\"", "").trim();
        return ssid.equals(result.SSID.replaceAll("\"", "").trim());
    }
}

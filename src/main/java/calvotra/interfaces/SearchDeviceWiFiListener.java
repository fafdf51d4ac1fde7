/*
 * Callbacks for the scan: the matching network on success, or failure and timeout without a
 * result.
 */
package calvotra.interfaces;

import android.net.wifi.ScanResult;

/**
 * Result of SearchDeviceWiFi's scan for a device's access point.
 */
public interface SearchDeviceWiFiListener {

    void searchSucceed(ScanResult result);

    void searchFailure();

    void searchTimeOut();
}

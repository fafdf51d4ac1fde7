/*
 * One callback carrying the scan result the user picked.
 */
package calvotra.interfaces;

import android.net.wifi.ScanResult;

/**
 * A network chosen in WifiListViewDialog.
 */
public interface WifiListListener {

    void dialogconnet(ScanResult result);
}

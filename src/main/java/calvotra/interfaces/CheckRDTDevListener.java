package calvotra.interfaces;

import com.tutk.smarthome.dev.ClassCode;

/**
 * Result of CheckDeviceAlive's smart-home (RDT) device check.
 */
public interface CheckRDTDevListener {

    /** (5566, 7788, 0): device not found; (1, 1, 1): timeout. */
    void getRDTCheckingErr(int confirmCode, int errorCode, int errorSubCode);

    /**
     * The device answered: its product name and class code, the password response (0 wrong, 1 ok),
     * the Wi-Fi setting result and the device version.
     */
    void getRDTDeviceCompleted(String prodName, ClassCode classCode, short passwordResponse, int wifiSetResult,
                               char[] devVer);
}

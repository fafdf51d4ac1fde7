/*
 * Callbacks for each step of ConnetDeviceControl: joining the access point, its failure or
 * timeout, then the UID lookup that follows.
 */
package calvotra.interfaces;

/**
 * Progress of ConnetDeviceControl: joining a device's access point and finding its UID.
 */
public interface ConnetDeviceListener {

    void connetWiFiSucceed();

    void connetFailure();

    void connetTimeOut();

    void getUidFailure();

    /** A device UID was found on the device's network; its password is wanted next. */
    void toEnterDevicePassword(String uid);
}

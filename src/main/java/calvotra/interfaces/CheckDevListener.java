/*
 * Callbacks for CheckDeviceAlive's camera check: one error path and two success paths, with or
 * without the reported type.
 */
package calvotra.interfaces;

import calvotra.base.MyCamera;

/**
 * Result of CheckDeviceAlive's camera check.
 */
public interface CheckDevListener {

    /** The check failed; result is a negative error code. */
    void getCheckingErr(int result);

    /** The camera answered; type is the device type it reported (1, 44, 45). */
    void getConnected(MyCamera camera, int type);

    /**
     * Success without a device type.
     */
    void getConnected(MyCamera camera);
}

/*
 * Callbacks through which an Outlet_Abocom reports its AV channel state and the IO control
 * messages it receives.
 */
package calvotra.interfaces;

import calvotra.data.device.Outlet_Abocom;

/**
 * Observer of an Outlet_Abocom's AV channel.
 */
public interface Abocom_OutletDelegate {

    /** state is one of Outlet_Abocom.CONNECTION_STATE_* or a DevConnStatus value. */
    void didChangeAvChannelStatus(int channelId, int state, Outlet_Abocom outlet);

    /**
     * Gets the raw IO control payload together with its type and the channel it came on.
     */
    void didReceiveIOCtrlWithType(int channelId, int ioCtrlType, byte[] data, Outlet_Abocom outlet);
}

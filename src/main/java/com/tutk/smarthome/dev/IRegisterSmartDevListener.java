/*
 * Callbacks for a smart device: connection changes as DevConnStatus, completed reads and writes
 * tagged by UID, sub-index, command and source id, and a password query reply.
 */
package com.tutk.smarthome.dev;

public interface IRegisterSmartDevListener {
	public void connectionStatusChanged(String strUID, DevConnStatus devStatus, int line);
    public void didCompleteReadData(String uid, int subIndex, int cmd, int sourceid,Object object);
    public void didCompleteWriteData(int sequenceID,String uid, int subIndex, int cmd, int sourceid, Object object) ;
    public void didResponse_queryDevicePassword(String uid, short pwd);
}

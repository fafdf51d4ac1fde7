/*
 * Callbacks for connection progress: session and channel connects each report success with their
 * IDs or a timeout. Session checks deliver resend counts with a status object, and channel writes
 * and reads report header, Pid, length and bytes.
 */
package com.tutk.smarthome;

public interface ConnectionObserver {
	public void didFinishIOTCConnect(String uid, int SessionID);
	public void timeoutIOTCConnect();
	public void didFinishRDTConnect(String uid, int SessionID, int ChannelID);
	public void timeoutRDTConnect();
	public void onUpdateSessionCheck(String uid, int sessionID, int nIOTCResend, int nRDTResend, Object pSStatus);
	public void onWriteToRDTChannel( int headerType,
									 String uid,
									 int Pid, 
								     int nCMDLength,
								     byte[] writeData);
	
	public void onReadFromRDTChannel(String uid,
			int Pid,
			int nCMDLength,
			byte[] pData);
}

/*
 * Groups one device connection's state with no behaviour of its own: the device record, session
 * and channel IDs, and the connect timeout, mode and attempt count. It also holds a FIFO of raw
 * RDT bytes and a FIFO of timed commands, a worker mask, the ConnectionObserver, status objects
 * and two NAT values. Both lists stay null until assigned.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.smarthome.ConnectionObserver;

import java.util.ArrayList;

public class SIOTCHACTRLINFO {
	public SIOTCDEVINFO devInfo;
	public Integer nWorkerCount = new Integer(0);
	public boolean bWithSessionChk;
	public Integer isConnectionAlive = new Integer(0);
	public int nSessionID;
	public int nSessionIDConnStop;
	public int nConnt_Timeout;
	public int nConntMode;
	public int nConntTimes;
	public ArrayList<byte[]>rdtFIFO;
	public ArrayList<SCMDFIFOITEM>rdtCmdFIFO;
	public int nChannelID;
	public byte byteWorkerIdentifyMsk;
	public ConnectionObserver delegate;
	public St_SInfo pSessionStatus;
	public St_RDT_Status pChannelStatus;
	public int nClientNAT;
	public int nDevNAT;
}

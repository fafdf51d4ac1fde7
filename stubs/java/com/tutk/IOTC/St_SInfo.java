/*
 * Stand-in (not the project's code): the device SDK's session-info out-struct filled by
 * IOTCAPIs.IOTC_Session_Check (the simulated session's UID, NAT type and mode).
 */
package com.tutk.IOTC;

/**
 * Fields only; UID and RemoteIP come preallocated, numbers start at zero.
 */
public class St_SInfo {
    /** 0 = P2P, 1 = relay, 2 = LAN. */
    public byte Mode;
    /** 0 = client, 1 = device. */
    public byte CorD;
    public byte[] UID = new byte[21];
    public byte[] RemoteIP = new byte[17];
    public short RemotePort;
    public int TX_Packetcnt;
    public int RX_Packetcnt;
    public int IOTCVersion;
    public short VID;
    public short PID;
    public short GID;
    public byte NatType;
    public byte isSecure;
}

/*
 * Stand-in (not the project's code): one LAN search hit of the device SDK (IOTCAPIs.IOTC_Lan_Search):
 * the device UID and IP as zero-padded bytes, and its port.
 */
package com.tutk.IOTC;

/**
 * Fields only, no behaviour.
 */
public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] IP = new byte[16];
    public int port;
}

/*
 * Stand-in (not the project's code): the device SDK's RDT channel status out-struct
 * (filled by RDTAPIs.RDT_Status_Check).
 */
package com.tutk.IOTC;

/**
 * Plain fields, no behaviour; all start at zero.
 */
public class St_RDT_Status {
    public short Timeout;
    public short TimeoutThreshold;
    public int BufSizeInSendQueue;
    public int BufSizeInRecvQueue;
}

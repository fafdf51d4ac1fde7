/*
 * Plain holder of a function code, an int message and a long time value.
 */
package com.tutk.smarthome.dev.Accessory;

public class Function_Message {
    public int nFunctionCode;
    public int nMessage;
    public long pLast_AlterTime;
}

package com.tutk.smarthome.dev.Accessory;

/**
 * 功能状态结构，分为功能码与功能状态两个部分
 *
 */
public class Function_Status {
    /**
     * Odd codes appear in device reports and the even partner in edits, as used by
     * FragranceLampAccessory.
     */
    public int nFunctionCode;
    /**
     * This counts values, not bytes. The senders use two bytes per value, so 3 values take 6
     * bytes.
     */
    public int nFunctionCodeAmount;
    public byte[] _V_FCI;

    public Function_Status() {

    }

    /**
     * 带参构造方法
     *
     * @param nFunctionCode       功能码
     * @param nFunctionCodeAmount 功能码信息的个数
     * @param functionCodeInfo    Function Code Info
     */
    public Function_Status(int nFunctionCode, int nFunctionCodeAmount,
                           byte[] functionCodeInfo) {
        this.nFunctionCode = nFunctionCode;
        this.nFunctionCodeAmount = nFunctionCodeAmount;
        // The array is stored by reference, not copied.
        this._V_FCI = functionCodeInfo;
    }
}

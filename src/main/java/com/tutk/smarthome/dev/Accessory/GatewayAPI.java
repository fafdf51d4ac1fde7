package com.tutk.smarthome.dev.Accessory;

/**
 * 网关接口类
 *
 */
public interface GatewayAPI {
    /**
     * 获取总控状态
     *
     * @throws NoSuchMethodException
     */
    public int getArm() throws NoSuchMethodException;

    /**
     * 设置总控状态
     *
     * @throws NoSuchMethodException
     */
    public void setArm(int nArm) throws NoSuchMethodException;

    /**
     * 获取警报状态
     *
     * @throws NoSuchMethodException
     */
    public int getAlarming_Status() throws NoSuchMethodException;

    /**
     * 设置警报状态
     *
     * @param bAlarming_Status
     * @throws NoSuchMethodException
     */
    public void setAlarming_Status(int bAlarming_Status) throws NoSuchMethodException;

    /**
     * 获取最后模式
     *
     * @throws NoSuchMethodException
     */
    public int getLast_mode() throws NoSuchMethodException;

    /**
     * 设置最后模式
     *
     * @throws NoSuchMethodException
     */
    public void setLast_mode(int eHomeAwayMode) throws NoSuchMethodException;

}

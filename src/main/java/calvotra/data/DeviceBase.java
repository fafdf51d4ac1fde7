/*
 * Maps one paired device to a table row through xUtils Column annotations; the no-argument
 * constructor serves the database layer when it rebuilds rows, and the seven-argument one fills
 * the pairing fields of a new device. Fields not set there keep their declared defaults until a
 * setter changes them: accessoryAid and accessoryType -1, ask_format_sdcard 1, booleans false,
 * numbers 0 and strings null. Getters and setters only read and write fields, so a change reaches
 * the table only when the caller saves the object.
 */
package calvotra.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One paired device (camera or smart-home device) as stored in the "DeviceBase" table of
 * gartevan_db. Rows are looked up by "devUID" (and "devSSID" for devices reached through their
 * own access point); SmartDevFactory.onStart_NewSmartDev rebuilds the runtime device from it.
 */
@Table(name = "DeviceBase")
public class DeviceBase {

    /**
     * Primary key assigned by the database on insert, so it stays 0 on an object that was never
     * saved or read back.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    /**
     * The user's name for the device; unlike the product name it can be changed through
     * setNickName.
     */
    @Column(name = "nickName")
    private String nickName;

    @Column(name = "strProdName")
    private String strProdName;

    /**
     * Has no setter, so a row's UID is fixed once the object is built; another UID means another
     * row.
     */
    @Column(name = "devUID")
    private String devUID;

    /**
     * Stored as given; setDevPassword replaces it.
     */
    @Column(name = "devPassword")
    private String devPassword;

    /** ClassCode value of the device. */
    @Column(name = "devClassCode")
    private int devClassCode;

    /** Group type code (4 camera, 41 PIR and camera, 44, 45, 2 light, 40 fan, ...). */
    @Column(name = "deviceType")
    private int deviceType;

    /** Index handed to SmartDevFactory.onStart_NewSmartDev. */
    @Column(name = "mnSmartLoc")
    private int mnSmartLoc;

    /** SSID of the device's own access point, when it was added through it. */
    @Column(name = "devSSID")
    private String devSSID;

    /**
     * Written through setDevSSIDPassword and saved with the row; toString leaves it out.
     */
    @Column(name = "devSSIDPassword")
    private String devSSIDPassword;

    /** true once the device has been set onto the home router. */
    @Column(name = "mIsNetwork")
    private boolean mIsNetwork;

    /**
     * Set through setmIsHaveAccessory and shown by toString.
     */
    @Column(name = "mIsHaveAccessory")
    private boolean mIsHaveAccessory;

    /** Accessory id on the gateway, -1 for none. */
    @Column(name = "accessoryAid")
    private int accessoryAid = -1;

    /** AccessoryType id, -1 for none. */
    @Column(name = "accessoryType")
    private int accessoryType = -1;

    /**
     * File path of the accessory's picture, kept exactly as passed to the setter; null until set.
     */
    @Column(name = "accessory_pic_filepath")
    private String accessory_pic_filepath;

    /**
     * File path of the device's own picture, null until set.
     */
    @Column(name = "pic_filepath")
    private String pic_filepath;

    /**
     * Stays 0, the first channel, when never set.
     */
    @Column(name = "camera_channel")
    private int camera_channel;

    /** 0 lights, 1 sound, 2 vibrate, any other value all. */
    @Column(name = "eventNotification")
    private int eventNotification;

    /** Last snapshot, JPEG/PNG bytes. */
    @Column(name = "snapshot")
    private byte[] snapshot;

    /** 1 = ask again to format the SD card, 0 = don't. */
    @Column(name = "ask_format_sdcard")
    private int ask_format_sdcard = 1;

    /**
     * Firmware version text as the setter got it; null until set.
     */
    @Column(name = "dev_fw_version")
    private String dev_fw_version;

    /**
     * Needed by the database layer, which builds empty objects and then fills their columns.
     */
    public DeviceBase() {
    }

    /**
     * Fills only the pairing fields; id stays 0 until the row is saved and every other column
     * keeps its default.
     */
    public DeviceBase(String nickName, String strProdName, String devUID, String devPassword,
                      int devClassCode, int deviceType, int mnSmartLoc) {
        this.nickName = nickName;
        this.strProdName = strProdName;
        this.devUID = devUID;
        this.devPassword = devPassword;
        this.devClassCode = devClassCode;
        this.deviceType = deviceType;
        this.mnSmartLoc = mnSmartLoc;
    }

    /**
     * 0 until the database has assigned the key.
     */
    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getStrProdName() {
        return strProdName;
    }

    public String getDevUID() {
        return devUID;
    }

    public String getDevPassword() {
        return devPassword;
    }

    public void setDevPassword(String devPassword) {
        this.devPassword = devPassword;
    }

    public int getDevClassCode() {
        return devClassCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getMnSmartLoc() {
        return mnSmartLoc;
    }

    public String getDevSSID() {
        return devSSID;
    }

    public void setDevSSID(String devSSID) {
        this.devSSID = devSSID;
    }

    public void setDevSSIDPassword(String devSSIDPassword) {
        this.devSSIDPassword = devSSIDPassword;
    }

    public boolean ismIsNetwork() {
        return mIsNetwork;
    }

    public void setmIsNetwork(boolean mIsNetwork) {
        this.mIsNetwork = mIsNetwork;
    }

    public void setmIsHaveAccessory(boolean mIsHaveAccessory) {
        this.mIsHaveAccessory = mIsHaveAccessory;
    }

    public void setAccessoryAid(int accessoryAid) {
        this.accessoryAid = accessoryAid;
    }

    public void setAccessoryType(int accessoryType) {
        this.accessoryType = accessoryType;
    }

    public String getAccessory_pic_filepath() {
        return accessory_pic_filepath;
    }

    public void setAccessory_pic_filepath(String accessory_pic_filepath) {
        this.accessory_pic_filepath = accessory_pic_filepath;
    }

    public String getPic_filepath() {
        return pic_filepath;
    }

    public void setPic_filepath(String pic_filepath) {
        this.pic_filepath = pic_filepath;
    }

    public int getCamera_channel() {
        return camera_channel;
    }

    public void setCamera_channel(int camera_channel) {
        this.camera_channel = camera_channel;
    }

    public int getEventNotification() {
        return eventNotification;
    }

    public void setEventNotification(int eventNotification) {
        this.eventNotification = eventNotification;
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this object.
     */
    public byte[] getSnapshot() {
        return snapshot;
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public void setSnapshot(byte[] snapshot) {
        this.snapshot = snapshot;
    }

    public void setAsk_format_sdcard(int ask_format_sdcard) {
        this.ask_format_sdcard = ask_format_sdcard;
    }

    public String getDev_fw_version() {
        return dev_fw_version;
    }

    public void setDev_fw_version(String dev_fw_version) {
        this.dev_fw_version = dev_fw_version;
    }

    /**
     * Prints the snapshot as its length, for example "2048 bytes", or as null, instead of the raw
     * bytes; both passwords are left out.
     */
    @Override
    public String toString() {
        return "DeviceBase{" +
                "id=" + id +
                ", nickName='" + nickName + '\'' +
                ", strProdName='" + strProdName + '\'' +
                ", devUID='" + devUID + '\'' +
                ", devClassCode=" + devClassCode +
                ", deviceType=" + deviceType +
                ", mnSmartLoc=" + mnSmartLoc +
                ", devSSID='" + devSSID + '\'' +
                ", mIsNetwork=" + mIsNetwork +
                ", mIsHaveAccessory=" + mIsHaveAccessory +
                ", accessoryAid=" + accessoryAid +
                ", accessoryType=" + accessoryType +
                ", accessory_pic_filepath='" + accessory_pic_filepath + '\'' +
                ", pic_filepath='" + pic_filepath + '\'' +
                ", camera_channel=" + camera_channel +
                ", eventNotification=" + eventNotification +
                ", snapshot=" + (snapshot == null ? "null" : snapshot.length + " bytes") +
                ", ask_format_sdcard=" + ask_format_sdcard +
                ", dev_fw_version='" + dev_fw_version + '\'' +
                '}';
    }
}

/*
 * Base class for home-automation accessories. It holds an accessory's identity (UID, accessory ID,
 * type, database key), its avatar path, and a display name and firmware version decoded from
 * UTF-16LE bytes. It gives the device-specific methods of Accessory default bodies: most throw
 * NoSuchMethodException, and a group of silent ones return 0 or null, so subclasses override only
 * what their device supports. The two write paths, startFWUpgrade and setAccessoryName, share the
 * functionStatus list: each clears it, adds one Function_Status, sets functionAmount to match, and
 * passes this accessory to the IOTCHomeAutomationCtrl. That controller must be set through
 * setIotcHACtrl before either call.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AccessoryBase implements Accessory {
    /**
     * Charset used both to decode names and firmware versions received as bytes and to encode the
     * name sent by setAccessoryName, so each character in the basic range takes two bytes, low
     * byte first.
     */
    protected static final String CHARSET = "UTF-16LE";
	/**
	 * Single data byte that startFWUpgrade places in its 0xFC function status.
	 */
	public static final int FW_UPGRADE_STATUS_START = 1;
	
	/** 資料庫的Primary key */
	private long databasePrimaryKey;
	
	/** 裝置所在的UID */
	protected String uid;
	
	/** 裝置在UID下的Accessory ID */
	protected int aid;
	
	/** Accessory 類型 */
	protected AccessoryType type;
	
	/** IOTCHomeAutomationCtrl 物件 */
	protected IOTCHomeAutomationCtrl iotcHACtrl;
	
	/** 這個裝置功能總和 */
	protected int functionAmount;
	
	/** 這個裝置狀態 */
	protected int status;
	
	/** 這個裝置名稱 */
	private String name;
	
	/** 韌體更新狀態 */
	private int fwUpgradeStatus;
	
	/** 韌體版本 */
	private String fwVersion = "";

	/** 頭貼路徑 */
	private String avatorPath;

	private int lastRequestedValue = -1;

	private int lastReportedValue = -1;

	/** 裝置功能狀態查詢資料 */
	private HashMap<Integer, Function_Status> functionStatusMap = new HashMap<Integer, Function_Status>();
	
	/**
	 * Shared, reused request buffer: startFWUpgrade and setAccessoryName clear it and leave
	 * exactly one entry, and getFunctionStatus hands out this same list rather than a copy.
	 */
	protected ArrayList<Function_Status> functionStatus = new ArrayList<Function_Status>();
	
	private ArrayList<Function_Message> functionMessages = new ArrayList<Function_Message>();
	
	/**
	 * Decodes two bytes per character, low byte first, so bytes 0x41 0x00 give "A". The
	 * Charset-based String constructor replaces malformed input, such as an odd trailing byte,
	 * with a replacement character instead of throwing.
	 */
	protected void setName(byte[] bytes) {
		name = new String(bytes, Charset.forName(CHARSET));
	}
	
	/**
	 * Decoded the same way as setName; until this is called the version is the empty string, not
	 * null.
	 */
	protected void setFWVersion(byte[] bytes) {
		fwVersion = new String(bytes, Charset.forName(CHARSET));
	}
	
	/**
	 * Set AID
	 * @param aid Accessory ID
	 */
	public void setAID(int aid) {
		this.aid = aid;
	}
	
	/**
	 * Set Accessory type for this object
	 * @param type Accessory type
	 */
	public void setType(AccessoryType type) {
		this.type = type;
	}
	
	/**
	 * Set IOTCHomeAutomationCtrl instance
	 * @param iotchaCtrl IOTCHomeAutomationCtrl instance
	 */
	@Override
	public void setIotcHACtrl(IOTCHomeAutomationCtrl iotchaCtrl) {
		this.iotcHACtrl = iotchaCtrl;
	}
	
	@Override
	public IOTCHomeAutomationCtrl getIotcHACtrl() {
		return this.iotcHACtrl;
	}
	
	/**
	 * Get AID
	 */
	@Override
	public int getAID() {
		return this.aid;
	}
	
	/**
	 * Get Accessory type
	 */
	@Override
	public AccessoryType getType() {
		return this.type;
	}
	
	/**
	 * Get UID
	 */
	@Override
	public String getUID() {
		return this.uid;
	}
	
	@Override
	public void setDatabasePrimaryKey(long primaryKey) {
		this.databasePrimaryKey = primaryKey;
	}
	
	@Override
	public long getDatabasePrimaryKey() {
		return this.databasePrimaryKey;
	}

	@Override
	public String getAvatorPath() {
		return this.avatorPath;
	}

	@Override
	public void setAvatorPath(String path) {
		this.avatorPath = path;
	}

	/**
	 * 判斷兩物件是否相等
	 * @param accessory 欲判斷的物件
	 * @return True表示相等，false反之
	 */
	@Override
	public boolean equals(Accessory accessory) {
		// Delegates so that both overloads apply the same identity rule.
		return this.equals((Object)accessory);
	}
	
	/**
	 * 複寫超類別的equals方法
	 */
	@Override
	public boolean equals(Object obj) {
		// Two accessories are equal when they share UID, accessory ID and type. The database key,
		// name and avatar path play no part, so a reloaded copy with a new primary key still
		// matches. Type is compared by reference, and this object's uid must be non-null,
		// otherwise uid.equals throws NullPointerException.
		boolean equal = false;
		
		if(obj instanceof AccessoryBase) {
			AccessoryBase dev = (AccessoryBase) obj;
			if(this.uid.equals(dev.getUID()) && this.aid == dev.getAID() && this.getType() == dev.getType()) {
				equal = true;
			}
		}
		
		return equal;
	}
	
	/**
	 * Leaves uid and type null and aid 0; callers must fill them in through the setters before
	 * equals or any send method is used.
	 */
	public AccessoryBase() {
	}

	/**
	 * Constructor
	 * @param type Accessory type
	 * @param aid Accessory ID
	 * @param uid Device UID
	 */
	public AccessoryBase(String uid, int aid, AccessoryType type) {
	    this();
		this.uid = uid;
		this.aid = aid;
		this.type = type;
	}

	/**
	 * Constructor
	 * @param primaryKey		Database primary key
	 * @param uid 				Device UID
	 * @param aid				Accessory ID
	 * @param type				Accessory type
	 * @param avatorPath		Avatar path
	 */
	public AccessoryBase(int primaryKey, String uid, int aid, AccessoryType type, String avatorPath) {
		this();
		// The int key is widened to the long field, so keys above Integer.MAX_VALUE cannot come in
		// through this constructor.
		this.databasePrimaryKey = primaryKey;
		this.uid = uid;
		this.aid = aid;
		this.type = type;
		this.avatorPath = avatorPath;
	}
	
	/**
	 * Package-private, so only code in this package can move an accessory to another UID.
	 */
	void setUID(String uid) {
		this.uid = uid;
	}

	/**========================================================================
	 *  Light functions
	 *  ========================================================================
	 */ 
	@SuppressWarnings("deprecation")
	@Override
	public int getLightOpenStatus() {
		// NoSuchMethodException is checked, but getLightOpenStatus declares no throws clause.
		// sneakyThrow lets the exception escape anyway, so callers get it at runtime without the
		// compiler requiring a catch.
		throw sneakyThrow(new NoSuchMethodException("No getLightOpenStatus() implementation"));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setLightOpenStatus(int openStatus) {
		throw sneakyThrow(new NoSuchMethodException("No setLightOpenStatus() implementation"));
	}

	/**========================================================================
	 *  Smart Plug Functions
	 *  ========================================================================
	 */
	@Override
	public void sendChangePassword(String uid, String oldPwd,
			String newPwd) {
	}

	/**
	 * From here on, unsupported operations throw the checked NoSuchMethodException directly; a
	 * subclass overrides only the methods its device actually has.
	 */
	@Override
	public void sendChangeSmartPlugOpenStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeSmartPlugOpenStatus(int) implementation");
	}

	@Override
	public int getSmartPlugOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSmartPlugOpenStatus() implementation");
	}

	@Override
	public void setSmartPlugOpenStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setSmartPlugOpenStatus(int) implementation");
	}

	/**========================================================================
	 *  Lamp Functions
	 *  ========================================================================
	 */
	@Override
	public void sendChangeLightingOpenStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeLightingOpenStatus(int) implementation");
	}

	@Override
	public int getLightingOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLightingOpenStatus() implementation");
	}

	@Override
	public void setLightingOpenStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLightingOpenStatus(int) implementation");
	}


	/**========================================================================
	 *  Fan Functions
	 *  ========================================================================
	 */
	@Override
	public void sendChangeFanCountDownStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanCountDownStatus() implementation");
	}

	@Override
	public void setFanCountDownStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanCountDownStatus() implementation");
	}

	@Override
	public int getFanCountDownStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCountDownStatus() implementation");
	}

	@Override
	public void sendChangeFanCountDownTime(int hr, int min, int sec) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanCountDownTime() implementation");
	}

	@Override
	public void setFanCountDownTime(int hr, int min, int sec) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanCountDownTime() implementation");
	}

	@Override
	public int getFanCoutDownTimeHour() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCoutDownTimeHour() implementation");
	}

	@Override
	public int getFanCoutDownTimeMinute() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCoutDownTimeMinute() implementation");
	}

	@Override
	public int getFanCoutDownTimeSecond() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCoutDownTimeSecond() implementation");
	}

	@Override
	public void sendChangeFanOpenStatus(int nOpenStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanOpenStatus() implementation");

	}

	@Override
	public void setFanOpenStatus(int nOpenStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanOpenStatus() implementation");

	}

	@Override
	public int getFanOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanOpenStatus() implementation");
	}

	@Override
	public void sendChangeFanAirVolume(int nFanAirVolume) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanAirVolume() implementation");

	}

	@Override
	public void setFanAirVolume(int nFanAirVolume) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanAirVolume() implementation");

	}

	@Override
	public int getFanAirVolume() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanAirVolume() implementation");
	}

	@Override
	public void sendChangeFanWiredStatus(int nWiredStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanWiredStatus() implementation");
	}

	@Override
	public void setFanWiredStatus(int nWiredStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanWiredStatus() implementation");
	}

	@Override
	public int getFanWiredStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanWiredStatus() implementation");
	}

	@Override
	public int sendFanSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendFanSchedule() implementation");
	}

	@Override
	public void sendFanScheduleOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendFanScheduleOpenStatus() implementation");
	}

	@Override
	public void sendFanScheduleSync(int nStatus, int nSentNo, int nTotalNo) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendFanScheduleSync() implementation");
	}

	@Override
	public void setFanScheduleData(List<int[]> FanScheduleDatas) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanScheduleData() implementation");
	}

	@Override
	public List<int[]> getFanScheduleData() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanScheduleData() implementation");
	}

	@Override
	public void setFanScheduleOpenStatus(List<int[]> FanScheduleOpenStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanScheduleOpenStatus() implementation");
	}

	@Override
	public List<int[]> getFanScheduleOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanScheduleOpenStatus() implementation");
	}

	/**========================================================================
	 *  Fragrance Functions
	 *  ========================================================================
	 */

	@Override
	public int getStatus() {
		// Returns the protected status field, which nothing in this class writes; it stays 0
		// unless a subclass sets it.
		return status;
	}

	/**
	 * Unlike the fan group, the fragrance defaults fail silently: setters and senders do nothing
	 * and getters return 0. A caller therefore cannot tell an unsupported device from a real zero
	 * reading.
	 */
	@Override
	public void sendChangeFragranceCountDownStatus(int nIndex) {
	}

	@Override
	public void setFragranceCountDownStatus(int nIndex) {
	}

	@Override
	public int getFragranceCountDownStatus() {
		return 0;
	}

	@Override
	public void sendChangeFragranceCountDownTime(int hr, int min, int sec) {
	}


	@Override
	public void setFragranceCountDownTime(int hr, int min, int sec) {
	}

	@Override
	public int getFragranceCoutDownTimeHour() {
		return 0;
	}

	@Override
	public int getFragranceCoutDownTimeMinute() {
		return 0;
	}

	@Override
	public int getFragranceCoutDownTimeSecond() {
		return 0;
	}

	@Override
	public void sendChangeFragranceRank(int rank) {
	}

	@Override
	public void setFragranceRank(int rank) {
	}

	@Override
	public int getFragranceRank() {
		return 0;
	}

	@Override
	public void sendChangeFragranceOpenStatus(int nOpenStatus) {
	}

	@Override
	public void setFragranceOpenStatus(int nOpenStatus) {
	}

	@Override
	public int getFragranceOpenStatus() {
		return 0;
	}

	@Override
	public void sendChangeFragranceWiredStatus(int nWiredStatus) {
	}

	@Override
	public void setFragranceWiredStatus(int nWiredStatus) {
	}

	@Override
	public int getFragranceWiredStatus() {
		return 0;
	}

	@Override
	public int sendFragranceSchedule() {
		return 0;
	}

	@Override
	public void sendFragranceScheduleOpenStatus() {
	}

	@Override
	public void sendFragranceScheduleSync(int nStatus, int nSentNo, int nTotalNo) {
	}

	@Override
	public void setFragranceScheduleData(List<int[]> FragranceScheduleDatas) {
	}

	@Override
	public List<int[]> getFragranceScheduleData() {
		// The schedule getters in this group return null instead of an empty list, so callers must
		// check for null before iterating.
		return null;
	}

	@Override
	public void setFragranceScheduleOpenStatus(List<int[]> FragranceScheduleOpenStatus) {
	}

	@Override
	public List<int[]> getFragranceScheduleOpenStatus() {
		return null;
	}

	@Override
	public void sendChangeLightOpenStatus(int nOpenStatus) {
		// Uses sneakyThrow because this override declares no checked exception.
		throw sneakyThrow(new NoSuchMethodException("No sendChangeLightOpenStatus() implementation"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getLightColours() {
		// The light-colour defaults are silent, like the fragrance group: 0 from getters and no
		// effect from setters and senders.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendChangeLightColours(int nIndex) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setLightColours(int nIndex) {
	}

	@Override
	public int getLightColoursOpenStatus() {
		return 0;
	}

	@Override
	public void sendChangeLightColoursOpenStatus(int nOpenStatus) {
	}

	@Override
	public void setLightColoursOpenStatus(int nOpenStatus) {
	}

	@Override
	public int startFWUpgrade() {
		// The request carries one byte, FW_UPGRADE_STATUS_START (1), under function code 0xFC with
		// length 1.
		byte[] data = new byte[]{ FW_UPGRADE_STATUS_START };
		ArrayList<Accessory> acces = new ArrayList<Accessory>();
		
		Function_Status function_status = new Function_Status(0xFC, 1, data);
		// Clearing first ensures that only this one status goes out, even if an earlier request
		// left entries in the shared list.
		getFunctionStatus().clear();
		getFunctionStatus().add(function_status);
		// Keeps functionAmount equal to the list size, which is 1 here. The list and amount are
		// set before the send, so the accessory passed to the controller already carries them.
		setFunctionAmount(getFunctionStatus().size());
		
		acces.add(this);
		
		// Returns the controller's result unchanged. It throws NullPointerException if
		// setIotcHACtrl was never called.
		return iotcHACtrl.hacmd_28EditQueryFunction(this.uid, acces);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int setAccessoryName(String name) {
		// UTF-16LE gives two bytes per basic character, so "Lamp" yields 8 data bytes. The length
		// argument is name.length(), the character count, which is 4 for that example.
		byte[] data = name.getBytes(Charset.forName(CHARSET));
		ArrayList<Accessory> acces = new ArrayList<Accessory>();
		
		Function_Status function_status = new Function_Status(0xFE, name.length(), data);
		// Same sequence as startFWUpgrade: clear the shared list, add the single 0xFE status, set
		// the amount to 1, then send this accessory alone.
		getFunctionStatus().clear();
		getFunctionStatus().add(function_status);
		setFunctionAmount(getFunctionStatus().size());
		
		acces.add(this);
		
		return iotcHACtrl.hacmd_28EditQueryFunction(this.uid, acces);
	}

	@Override
	public int getFWUpgradeStatus() {
		return this.fwUpgradeStatus;
	}
	
	/**
	 * Protected so that only subclasses, which parse device replies, can record upgrade progress.
	 */
	protected void setFWUpgradeStatus(int status) {
		this.fwUpgradeStatus = status;
	}

	@Override
	public String getFWVersion() {
		return this.fwVersion;
	}

	/**
	 * 取得功能狀態資料
	 * @return 功能狀態資料
	 */
	@Override
	public ArrayList<Function_Status> getFunctionStatus() {
		// Returns the live list. Anything the caller adds or removes changes what the next write
		// request sends, and the next startFWUpgrade or setAccessoryName discards it.
		return functionStatus;
	}

	/**
	 * 設定功能總和數量
	 * @param amount 功能總和數量
	 */
	@Override
	public void setFunctionAmount(int amount) {
		this.functionAmount = amount;
	}

	/**
	 * 取得功能總和數量
	 * @return 功能總和數量
	 */
	@Override
	public int getFunctionAmount() {
		return functionAmount;
	}

	@Override
	public int sendEditColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendEditColor() implementation");
	}

	@Override
	public int sendEditColorHue(int hue) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendEditColor() implementation");
	}

	/**
	 * 執行query命令
	 * 
	 * @param functionStatuses	欲query的function status
	 */
	protected int sendCMD27QueryFunction(int[] functionStatuses) {
	
		// Builds one query entry per function code, each tagged with this accessory's aid and the
		// type's ID. For codes {1, 2}, that gives entries (aid, typeId, 1) and (aid, typeId, 2).
		// An empty array sends a zero-length query. Both type and iotcHACtrl must be non-null.
		_CMD_27_N_DataInfo[] dataInfo = new _CMD_27_N_DataInfo[functionStatuses.length];
	
		for (int index = 0 ; index < functionStatuses.length ; index++) {
			// This local shadows the status field only inside the loop; the field itself is not
			// changed.
			final int status = functionStatuses[index];
			dataInfo[index] = new _CMD_27_N_DataInfo(this.aid, this.type.getTypeID(), status);
		}
	
		return this.iotcHACtrl.hacmd_27QueryFunction(this.uid, dataInfo);
	}

	/**
	 * The no-argument form is what outside callers use. Subclasses override it to pick their own
	 * function codes and then call the protected array overload.
	 */
	@Override
	public int sendCMD27QueryFunction() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendCMD27QueryFunction() implementation");
	}

	@Override
	public int getLast_mode() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLast_mode() implementation");
	}

	@Override
	public void setLast_mode(int last_mode) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLast_mode() implementation");
	}

	@Override
	public int getLightBrightness() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLightBrightness() implementation");
	}

	@Override
	public void sendChangeLightBrightness(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeLightBrightness() implementation");
	}

	@Override
	public void setLightBrightness(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLightBrightness() implementation");
	}

	@Override
	public String getWatt() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getWatt() implementation");
	}

	@Override
	public String getVolt() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getVolt() implementation");
	}

	@Override
	public String getAmpere() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAmpere() implementation");
	}

	@Override
	public int getBrightness() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getBrightness() implementation");
	}

	@Override
	public int getColorTemperature() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getColorTemperature() implementation");
	}

	@Override
	public int getHue() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHue() implementation");
	}

	@Override
	public int getHueAngle() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHueValue() implementation");
	}

	@Override
	public int getSaturation() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSaturation() implementation");
	}

	@Override
	public int getColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getColor() implementation");
	}

	@Override
	public void sendChangeBrightness(int brightness) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeBrightness(int) implementation");
	}

	@Override
	public void sendChangeColorTemperature(int colorTemperature) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeColorTemperature(int) implementation");
	}

	@Override
	public void sendChangeColorSaturation(int colorSaturation) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeColorSaturation(int) implementation");
	}

	@Override
	public void setBrightness(int brightness) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setBrightness(int) implementation");
	}

	@Override
	public void setColorTemperature(int colorTemperature) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setColorTemperature(int) implementation");
	}

	@Override
	public void setColor(int color) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setColor(int) implementation");
	}

	@Override
	public void sendAutomaticColorLighting(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendAutomaticColorLighting(int) implementation");
	}

	@Override
	public int getAutomaticColorLighting() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAutomaticColorLighting(int) implementation");
	}

	@Override
	public int getAlarm() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAlarm() implementation");
	}

	@Override
	public int getAlarming_Status() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAlarming_Status() implementation");
	}

	@Override
	public void setAlarming_Status(int nAlarming_Status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setAlarming_Status() implementation");
	}

	@Override
	public int getArm() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getArm() implementation");
	}

	@Override
	public void setArm(int arm) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setArm() implementation");
	}

	@Override
	public int getSOS() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSOS() implementation");
	}

	@Override
	public void sendDayangLightingAutoColor(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangLightingAutoColor() implementation");
	}

	@Override
	public void sendDayangLightingSchedule(int index, int on_off, int color, 
			int weekday, int minutes) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangLightingSchedule() implementation");
	}

	@Override
	public void sendDayangPlugSchedule(int index, int on_off, int color, 
			int weekday, int minutes) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangPlugSchedule() implementation");
	}

	@Override
	public int getDayangLightingAutoColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangLightingAutoColor() implementation");
	}

	@Override
	public int[] getDayangLightingSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangLightingSchedule() implementation");
	}

	@Override
	public int[] getDayangPlugSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangPlugSchedule() implementation");
	}

	@Override
	public void setDayangLightingAutoColor(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangLightingAutoColor() implementation");
	}

	@Override
	public void setDayangLightingSchedule(int index, int on_off, int color, 
			int weekday, int minutes) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangLightingSchedule() implementation");
	}
	
	@Override
	public void setDayangPlugSchedule(int index, int on_off, int color, 
			int weekday, int minutes) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangPlugSchedule() implementation");
	}

	@Override
	public void setLight(int power, int brightness, int color, int function) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLight(int, int, int, int) implementation");
	}

	@Override
	public int getPower() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getPower() implementation");
	}

	@Override
	public void setSampoAirConditionerOpenStatus(int nIndex) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setSampoAirConditionerOpenStatus(int) implementation");
	}

	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTriggeredTypeOpenStatus() implementation");
	}

	@Override
	public void setTriggeredTypeOpenStatus(int nTriggeredTypeOpenStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setTriggeredTypeOpenStatus(int) implementation");
	}

	@Override
	public int getTrigger() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTrigger() implementation");
	}

	/**
	 * 在未宣告 throws 的方法中拋出 checked exception
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

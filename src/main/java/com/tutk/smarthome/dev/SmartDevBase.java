/*
 * Keeps one device's identity, password and connection state, and drives its connection through an
 * IOTCHomeAutomationCtrl. It passes itself as the ConnectionObserver and turns the controller's
 * callbacks into mConnStatus changes that it reports to the optional listener. init or initWithDb
 * must run before connect, disconnect or the command methods, because they create the controller
 * and set mConnStatus. Firmware versions use DEFAULT_VERSION as an "unknown" marker.
 */
package com.tutk.smarthome.dev;

import android.os.Handler;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;

public class SmartDevBase implements ConnectionObserver {
	public static final String TAG = "SmartDevBase";
	public static final String SMARTDEV_BUILD_DATE = "0.17.7.15";
	public static final String DEFAULT_VERSION = "0.0.0";
	public static final boolean bEnableOutSourcingLimitionMechanism = false;
	private Handler mHandler = new Handler();
	public static final String getSmartDeviceFrameworkVersion(){
		return SMARTDEV_BUILD_DATE;
	}
	public String mstrUid;

	public ClassCode musClassCode;
	public String mstrProdName;
	public String mstrName;
	public String mstrPwd;
	public String mstrChangeNewPwd;
	public String mstrChangeOldPwd;
	public int mnSmartLoc;
	public boolean mIsOnline;
	public DevConnStatus mConnStatus;
	public int mLastIotcErrCode;

	public IOTCHomeAutomationCtrl mIotcHACtrl;

	public IRegisterSmartDevListener listener;
	private String logTag = "Lorenzo";

	// smart_device
	protected String mFWVersion = DEFAULT_VERSION;
	protected String mLatestFWVersion = DEFAULT_VERSION;
	/**
	 * True only when both versions are known and differ as strings. For example, "1.2" against
	 * "1.3" gives true, and so does "1.3" against "1.2", since no ordering is checked.
	 */
	public boolean checkNewFWVersion()
	{
		return ( hasFWVersionData() && hasLatestFWVersionData() &&
				! getFWVersion().equals(getLatestFWVersion()) );
	}

	public void cmd7ClientAuthentication(String strPwd) {
		mIotcHACtrl.hacmd_ClientAuthentication(mstrUid, strPwd);
	}

	public void cmd8ChangePassword(String oldPWD, String newPWD) {
		mIotcHACtrl.hacmd_ChangePassword(mstrUid, oldPWD, newPWD);

	}

	/**
	 * Does nothing while connected or connecting, so repeated calls start only one attempt.
	 * Otherwise it reports DevConnecting with the error code cleared, then connects with this
	 * object as observer. iRetry is passed to the controller unchanged.
	 */
	public void connect(int iRetry) {
		Glog.E(TAG, "UID:" + mstrUid + "connect with TimeOut:" + iRetry);
		if (mConnStatus.equals(DevConnStatus.DevConnected)) {
			Glog.E(TAG, "UID:" + mstrUid + "connect------>is connected");
		} else if (mConnStatus.equals(DevConnStatus.DevConnecting)) {
			Glog.E(TAG, "UID:" + mstrUid + "connect------>is connecting");
		} else {
			mConnStatus = DevConnStatus.DevConnecting;
			mLastIotcErrCode = 0;
			if (listener != null) {
				listener.connectionStatusChanged(mstrUid,
						mConnStatus, mLastIotcErrCode);
			}
			mIotcHACtrl.connect(mstrUid, iRetry, this, true);
		}

	}

	@Override
	public void didFinishIOTCConnect(String strUid, int iIOTCSessionID) {
		Glog.D(TAG, "UID:" + mstrUid + ",didFinishIOTCConnect SID:"
				+ iIOTCSessionID);
		Glog.D(logTag, "UID:" + mstrUid + ",didFinishIOTCConnect SID:"
				+ iIOTCSessionID);
		// A negative session id is a failure and is kept as the error code. On success the state
		// stays DevConnecting until didFinishRDTConnect.
		if (iIOTCSessionID < 0) {
			mConnStatus = DevConnStatus.DevConntError;
			mLastIotcErrCode = iIOTCSessionID;
			if (listener != null) {
				listener.connectionStatusChanged(mstrUid,
						mConnStatus, mLastIotcErrCode);
			}
		}
	}

	@Override
	public void didFinishRDTConnect(String strUid, int iIDRDT, int iResend) {
		Glog.D(TAG, "UID:" + mstrUid + "didFinishRDTConnect idRDT:" + iIDRDT);
		// Only here does the device become online and connected. The listener gets the callback's
		// UID and the last error code unchanged.
		mIsOnline = true;
		mConnStatus = DevConnStatus.DevConnected;
		if (listener != null) {
			listener.connectionStatusChanged(strUid,
					mConnStatus, mLastIotcErrCode);
		}
	}

	public void disconnect() {
		Glog.D(TAG, "UID:" + mstrUid + "disconnect");
		// Acts only from DevConnected. State and listener are updated at once, while the
		// controller disconnect runs on a new thread.
		if (mConnStatus != DevConnStatus.DevConnected) {
			Glog.D(TAG, "UID:" + mstrUid + "disconnect----->is disconnected");
		} else {
			mIsOnline = false;
			mConnStatus = DevConnStatus.DevDisconnected;
			if (listener != null) {
				listener.connectionStatusChanged(mstrUid,
						mConnStatus, mLastIotcErrCode);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					mIotcHACtrl.disconnect(mstrUid);
				}
			}).start();
		}
	}

	/**
	 * Unlike disconnect, this calls the controller synchronously whatever the current state, then
	 * reports DevConntPwdError.
	 */
	public void disconnect_pwd_err() {
		Glog.D(TAG, "UID:" + mstrUid + "disconnect_pwd_err");
		mIotcHACtrl.disconnect(mstrUid);
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevConntPwdError;
		if (listener != null) {
			listener.connectionStatusChanged(mstrUid,
					mConnStatus, mLastIotcErrCode);
		}
	}

	public String getFWVersion() {
		return mFWVersion;
	}

	public String getLatestFWVersion() {
		return mLatestFWVersion;
	}

	public boolean hasFWVersionData() {
		return (!getFWVersion().equals(DEFAULT_VERSION));
	}
	public boolean hasLatestFWVersionData() {
		return (!getLatestFWVersion().equals(DEFAULT_VERSION));
	}

	/**
	 * initWithDb already resets the connection state, so the three lines after it repeat that
	 * reset.
	 */
	public void init() {
		initWithDb("", ClassCode.UNKNOWN, "", "", "888888", -1);
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;
	}

	/**
	 * The parameters shadow the fields, hence the this. prefixes. Each call replaces mIotcHACtrl
	 * with a new controller.
	 */
	public void initWithDb(String mstrUid, ClassCode musClassCode,
			String mstrProdName, String mstrName, String mstrPwd, int mnSmartLoc) {
		this.mstrUid = mstrUid;
		this.musClassCode = musClassCode;
		this.mstrProdName = mstrProdName;
		this.mstrName = mstrName;
		this.mstrPwd = mstrPwd;
		this.mnSmartLoc = mnSmartLoc;

		this.mIsOnline = false;
		this.mConnStatus = DevConnStatus.DevDisconnected;
		this.mLastIotcErrCode = 0;
		mIotcHACtrl = new IOTCHomeAutomationCtrl();
		Glog.D(TAG, "---SmartDevBase initWithDb - SmartDevice.framework version: "
				+ IOTCHomeAutomationCtrl.getSmartDeviceFrameworkVersion());
	}

	@Override
	public void onReadFromRDTChannel(String strUid, int iIDRDT, int iResend,
			byte[] abtData) {
		Glog.D(TAG, "UID:" + mstrUid + " ,onReadFromRDTChannel...");
		// abtData must hold at least seven bytes, or this index throws before the listener is
		// called.
		if(abtData[6] == 0x1d)
            Glog.E(logTag, "UID:" + mstrUid + " ,GetDeviceVersion,onReadFromRDTChannel...read_buff:" + Glog.getGianni_byteString(abtData));
		if (listener != null) {
			listener.didCompleteReadData(strUid, iIDRDT,
					iResend, abtData.length, abtData);
		}
	}

	@Override
	public void onUpdateSessionCheck(String strUid, int iSID,
			int iIOTCSessionCheck, int iRDTSessionCheck, Object nUserData) {

		// Acts only when the session id is valid and a check is negative, and only for IOTC code
		// -23. From DevConnected, disconnect sets DevDisconnected, so connect(12000) then starts a
		// fresh attempt.
		if (iSID >= 0) {
			if (iIOTCSessionCheck < 0 || iRDTSessionCheck < 0) {
				Glog.D(TAG, "IOTCSessionCheck-->" + iIOTCSessionCheck
						+ ", RDTSessionCheck-->" + iRDTSessionCheck);
				Glog.D(logTag, "IOTCSessionCheck-->" + iIOTCSessionCheck
						+ ", RDTSessionCheck-->" + iRDTSessionCheck);
				switch (iIOTCSessionCheck) {
				case -23:
					disconnect();
					connect(12000);
					break;
				default:
					break;

				}
			}
		}
	}

	@Override
	public void onWriteToRDTChannel(int iIDRDT, String strUid, int iResend,
			int iDataLength, byte[] abtData) {
		Glog.D(TAG, "UID:" + mstrUid + "onWriteToRDTChannel...");
		if (listener != null) {
			// Forwards both the reported length and the array's actual length.
			listener.didCompleteWriteData(iIDRDT, strUid,
					iResend, iDataLength, abtData.length, abtData);
		}
	}
	
	
	/**
	 * Disconnects, then removes any further posts of itself from mHandler. mHandler is bound to
	 * the looper of the thread that built this object.
	 */
	private Runnable forceDisconnectTask = new Runnable() {
		@Override
		public void run() {
			Glog.D(TAG,
					"==== onForceDisconnect_OutSourcing ==== UID:"
							+ mstrUid);
			SmartDevBase.this.disconnect();
			
				mHandler.removeCallbacks(this);

		}
	};
	
	public void setFWVersion(String strVersion)
	{
		// Null or empty maps to DEFAULT_VERSION, so hasFWVersionData then returns false.
		mFWVersion = (strVersion==null || strVersion.isEmpty() ? DEFAULT_VERSION : strVersion);
	}
	public void setLatestFWVersion(String strVersion)
	{
		mLatestFWVersion = (strVersion==null || strVersion.isEmpty() ? DEFAULT_VERSION : strVersion);
	}

	/**
	 * The no-argument timeouts do nothing; the Object overloads below do the work.
	 */
	@Override
	public void timeoutIOTCConnect() {
	}

	/**
	 * Sets DevDisconnected and notifies the listener but leaves mIsOnline unchanged.
	 */
	public void timeoutIOTCConnect(Object nUserData) {
		Glog.D(TAG, "UID:" + mstrUid + "timeoutIOTCConnect");
		mConnStatus = DevConnStatus.DevDisconnected;
		if (listener != null) {
			listener.connectionStatusChanged(mstrUid,
					mConnStatus, mLastIotcErrCode);
		}
	}

	@Override
	public void timeoutRDTConnect() {
	}

	public void timeoutRDTConnect(Object nUserData) {
		Glog.D(TAG, "UID:" + mstrUid + "timeoutRDTConnect");
		mConnStatus = DevConnStatus.DevDisconnected;
		if (listener != null) {
			listener.connectionStatusChanged(mstrUid,
					mConnStatus, mLastIotcErrCode);
		}
	}

}

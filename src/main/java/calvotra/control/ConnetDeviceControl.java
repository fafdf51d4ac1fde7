/*
 * Joins a device's Wi-Fi access point, then searches the LAN for the device's UID, and reports
 * each outcome to a listener. straConnet stores the target scan result and starts a worker thread
 * that runs ConnectWifiTask. That task arms a 15-second timeout timer, makes up to four connection
 * attempts and, on success, registers NetworkStateReceiver for connectivity broadcasts. When a
 * broadcast shows the target SSID connected, startUidConnect cancels the timer, starts
 * SearchUidTask on another thread and unregisters the receiver. Worker, timer and receiver code
 * only post message codes to mHandler, which makes the listener calls.
 */
package calvotra.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import calvotra.data.SearchResult;
import calvotra.interfaces.ConnetDeviceListener;
import calvotra.util.WifiAdminUtil;
import calvotra.util.WifiConnect;

public class ConnetDeviceControl {

	private final String logTag = "ConnetDeviceControl";
	private Context mContext = null;
	private WifiAdminUtil mWiFiAdmin = null;
	private ScanResult mScanResult = null;
	private ConnetDeviceListener mListener = null;
	private NetworkStateReceiver mNetworkStateReceiver = null;
	private Thread mThreadConnect_WiFi_Worker = null;
	private Thread mThreadFind_UID = null;
	/**
	 * Used as the passphrase only when no saved configuration exists for the target SSID.
	 */
	public final String DEVICE_PASSWORD = "12345678";

	private Timer testTimer = null;
	/**
	 * Delay before the timeout message is posted: 15 * 1000 = 15000 ms.
	 */
	private final int connectTimeout = 15 * 1000;
	/**
	 * Lets UnregisterReceiver skip the unregister call when the receiver was never registered or
	 * is already gone.
	 */
	private boolean ifRegisterNetworkStateReceiver = false;

	/**
	 * Message codes understood by mHandler; each code maps to exactly one listener callback.
	 */
	public final int MSG_IOTCCconnetTimeOut = 1900;
	public final int MSG_IOTCCconnetFailure = 1901;
	public final int MSG_IOTCGetUidFailure = 1902;
	public final int MSG_IOTCtoEnterDevicePassword = 1903;
	public final int MSG_IOTCCconnetWiFiSucceed = 1904;

	public ConnetDeviceControl(Context context, ConnetDeviceListener listener) {
		this.mContext = context;
		this.mListener = listener;
		// mWiFiAdmin is still null inside the constructor, so Wi-Fi is opened every time an
		// instance is built.
		if (this.mWiFiAdmin == null) {
			this.mWiFiAdmin = new WifiAdminUtil(context);
			this.mWiFiAdmin.openWifi();
		}
		this.mWiFiAdmin.startScan();
	}

	/**
	 * Bound to the looper of the thread that builds this object, so listener callbacks run there
	 * and not on the worker, timer or search threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_IOTCCconnetTimeOut:
				ConnetDeviceControl.this.mListener.connetTimeOut();
				break;
			case MSG_IOTCCconnetFailure:
				ConnetDeviceControl.this.mListener.connetFailure();
				break;
			case MSG_IOTCGetUidFailure:
				ConnetDeviceControl.this.mListener.getUidFailure();
				break;
			case MSG_IOTCtoEnterDevicePassword:
				String uid = (String) msg.obj;
				ConnetDeviceControl.this.mListener
						.toEnterDevicePassword(uid);
				break;
			case MSG_IOTCCconnetWiFiSucceed:
				ConnetDeviceControl.this.mListener.connetWiFiSucceed();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Compares each saved SSID, after trimming and removing double quotes, with SSID exactly. For
	 * example, a saved "\"Cam01\"" matches Cam01. The argument itself is not trimmed or unquoted.
	 * Returns null when nothing matches.
	 */
	private WifiConfiguration getConfigurationBySSID(String SSID) {
		List<WifiConfiguration> existingConfigs = this.mWiFiAdmin
				.getConfiguration();
		for (WifiConfiguration existingConfig : existingConfigs) {
			String saveSSID = existingConfig.SSID.trim();
			if (saveSSID.contains("\"")) {
				saveSSID = saveSSID.replaceAll("\"", "");
			}
			if (saveSSID.equals(SSID)) {
				return existingConfig;
			}
		}
		return null;
	}

	private class ConnectWifiTask implements Runnable {

		private ScanResult mScanResult;
		private ConnetDeviceControl mConnetDeviceControl;

		/**
		 * Pause in milliseconds after each failed connection attempt.
		 */
		private int t = 500;

		/**
		 * The timeout timer starts here, when the task is built, and not when run begins. It
		 * cancels an earlier pending timer before replacing testTimer.
		 */
		public ConnectWifiTask(ConnetDeviceControl connetDeviceControl,
				ScanResult Result) {
			this.mScanResult = Result;
			this.mConnetDeviceControl = connetDeviceControl;
			if (ConnetDeviceControl.this.testTimer != null) {
				ConnetDeviceControl.this.testTimer.cancel();
			}
			ConnetDeviceControl.this.testTimer = new Timer();
			ConnetDeviceControl.this.testTimer
					.schedule(new TimerTask() {
						@Override
						public void run() {
							ConnetDeviceControl.this.mHandler
									.obtainMessage(
											ConnetDeviceControl.this.MSG_IOTCCconnetTimeOut)
									.sendToTarget();
						}
					}, ConnetDeviceControl.this.connectTimeout);
		}

		@Override
		public void run() {
			// 判断WIFI加密类型
			WifiConnect.WifiCipherType type;
			// WPA is checked before WEP, so "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" alone
			// gives NOPASS. The type is only used when no saved configuration exists.
			if (this.mScanResult.capabilities.toUpperCase().contains("WPA")) {
				type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
			} else if (this.mScanResult.capabilities.toUpperCase().contains(
					"WEP")) {
				type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
			} else {
				type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
			}
			boolean result = false;
			WifiConfiguration existingConfig = getConfigurationBySSID(this.mScanResult.SSID);
			Glog.E(logTag, "开始连接WIFI---SSID:"
					+ this.mScanResult.SSID);
			// Makes up to four attempts, with a 500 ms sleep after each failure, so at most 2000
			// ms of pauses. A saved configuration is reused by network id; otherwise a new
			// connection is made with the fixed password and the cipher type.
			for (int i = 0; i < 4; i++) {
				Glog.E(logTag, "开始连接WIFI---i:" + i);
				if (existingConfig != null) {
					if (ConnetDeviceControl.this.mWiFiAdmin
							.connetionConfigurationByNetworkId(existingConfig.networkId)) {
						Glog.E(logTag,
								"开始连接WIFI---connetionConfigurationByNetworkId");
						result = true;
						break;
					}
				} else {
					if (ConnetDeviceControl.this.mWiFiAdmin.connect(
							this.mScanResult.SSID,
							ConnetDeviceControl.this.DEVICE_PASSWORD, type)) {
						Glog.E(logTag, "开始连接WIFI---connect");
						result = true;
						break;
					}
				}
				try {
					Thread.sleep(this.t);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Success is not reported here; the listener hears of it only after a connectivity
			// broadcast confirms the target network.
			if (result) {
				Glog.E(logTag, "开始接收---mNetworkStateReceiver");
				ConnetDeviceControl.this.mNetworkStateReceiver = new NetworkStateReceiver();
				IntentFilter networkFilter = new IntentFilter();
				networkFilter
						.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				ConnetDeviceControl.this.mContext.registerReceiver(
						ConnetDeviceControl.this.mNetworkStateReceiver, networkFilter);
				ConnetDeviceControl.this.ifRegisterNetworkStateReceiver = true;
			} else {
				ConnetDeviceControl.this.mHandler
						.sendEmptyMessage(ConnetDeviceControl.this.MSG_IOTCCconnetFailure);
			}
			// Clearing this field lets straConnet start a new worker; until then later calls are
			// ignored.
			this.mConnetDeviceControl.mThreadConnect_WiFi_Worker = null;
		}
	};

	private class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String connectedSSID = ConnetDeviceControl.this.mWiFiAdmin.getSSID();
			Glog.E(logTag, "---onReceive--SSID:" + connectedSSID);
			// Quotes are stripped from both names so a quoted connected SSID and an unquoted
			// target compare equal.
			if (connectedSSID.contains("\"")) {
				connectedSSID = connectedSSID.replaceAll("\"", "");
			}
			// Reads the outer mScanResult, which straConnet may have replaced after this task
			// started.
			String SSID = ConnetDeviceControl.this.mScanResult.SSID.trim();

			if (SSID.contains("\"")) {
				SSID = SSID.replaceAll("\"", "");
			}

			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			// Only a CONNECTED network-info extra is acted on; other broadcasts are ignored and
			// the receiver stays registered until a matching one arrives.
			if (null != parcelableExtra
					&& ((NetworkInfo) parcelableExtra).getState() == NetworkInfo.State.CONNECTED) {
				boolean isConnected = true;
				// Requires both the name match and isConnect on the scan result before success is
				// reported and the UID search starts.
				if (isConnected && connectedSSID.equals(SSID)
						&& ConnetDeviceControl.this.mWiFiAdmin
								.isConnect(ConnetDeviceControl.this.mScanResult)) {
					ConnetDeviceControl.this.mHandler
							.sendEmptyMessage(ConnetDeviceControl.this.MSG_IOTCCconnetWiFiSucceed);
					Glog.E(logTag, "开始连接UID---SSID:" + connectedSSID);
					startUidConnect();
				}
			}
		}
	}

	/**
	 * The timer is cancelled first so no timeout message follows a success. Unregistering the
	 * receiver keeps later broadcasts from starting a second search.
	 */
	private void startUidConnect() {
		if (this.testTimer != null) {
			this.testTimer.cancel();
			this.testTimer = null;
		}
		this.mThreadFind_UID = new Thread(this.new SearchUidTask());
		this.mThreadFind_UID.start();
		Glog.E(logTag, "开始连接UID");
		UnregisterReceiver();
	}

	/**
	 * Does nothing unless the receiver is registered, so repeated calls are harmless.
	 */
	public void UnregisterReceiver() {
		if (this.ifRegisterNetworkStateReceiver) {
			this.mContext.unregisterReceiver(this.mNetworkStateReceiver);
			this.ifRegisterNetworkStateReceiver = false;
		}
	}

	private class SearchUidTask implements Runnable {
		private List<SearchResult> mUidList = new ArrayList<SearchResult>();
		private int t = 2000;

		public SearchUidTask() {
		}

		public void run() {
			// Runs up to four LAN searches, 2000 ms apart. The list is cleared at the start of
			// each round, so only the latest search counts, and the loop stops at the first
			// non-empty round.
			for (int i = 0; i < 4; ++i) {
				this.mUidList.clear();
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				if (arrResp == null) {
					Glog.E(logTag, "arrResp === null---");
				} else {
					Glog.E(logTag, "arrResp != null---length:"+arrResp.length);
				}
				if (arrResp != null && arrResp.length > 0) {
					Glog.E(logTag, "arrResp != null---length:"+arrResp.length);
					for (st_LanSearchInfo resp : arrResp) {
						Glog.E(logTag, "arrResp != null---resp.UID:"+new String(resp.UID).trim());
						Glog.E(logTag, "arrResp != null---resp.IP:"+new String(resp.IP).trim());
						Glog.E(logTag, "arrResp != null---resp.port:"+resp.port);
						// The UID and IP byte arrays become trimmed strings.
						mUidList.add(new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port));
					}
				}
				if (!this.mUidList.isEmpty()){
					Glog.E(logTag, "--!!!mUidList.isEmpty()");
					break;
				}
				try {
					Thread.sleep(this.t);
				} catch (InterruptedException e) {
									e.printStackTrace();
				}
			}
			// Only the first UID found is passed on; the other results are dropped.
			if (this.mUidList.isEmpty()) {
				Glog.E(logTag, "---mUidList.isEmpty()");
				ConnetDeviceControl.this.mHandler
				.sendEmptyMessage(ConnetDeviceControl.this.MSG_IOTCGetUidFailure);
			} else {
				ConnetDeviceControl.this.mHandler
						.obtainMessage(
								ConnetDeviceControl.this.MSG_IOTCtoEnterDevicePassword,
								this.mUidList.get(0).UID).sendToTarget();
			}
		}
	}

	public void straConnet(ScanResult result) {
		// Updated even when a worker is already running, so the receiver then compares against
		// this newer target.
		this.mScanResult = result;
		if (this.mThreadConnect_WiFi_Worker == null) {
			this.mThreadConnect_WiFi_Worker = new Thread(new ConnectWifiTask(
					this, result));
			this.mThreadConnect_WiFi_Worker.start();
		} else {
			Glog.E(logTag, "!!!!!---mThreadConnect_WiFi_Worker----already existed!");
		}
	}

}

/*
 * Lets the user choose a WiFi network for a gateway, sends its credentials to the gateway, and
 * then waits for the device to come back online. onCreate loads the gateway and calls scanWifi,
 * which asks the gateway for its WiFi list and also scans from the phone. The gateway answers
 * through gatewayWifiListener: receiveWiFilist fills the list, and receivesetGetWiFi marks the
 * network it is using now. Tapping a row opens a password prompt and sends cmd15NewSetWifi; after
 * a success reply, ConnectRunnable joins the phone to the same network and WifiBroadcastReceiver
 * waits for that connection. Once connected, searchRunnable retries connetIOTC until
 * connectionStatusChanged reports the device or the retries run out; handler, searching and
 * searchCount drive the sequence.
 */
package calvotra.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.interfaces.PwdDialogListener;
import calvotra.util.EasyPermissions;
import calvotra.util.WifiAdminUtil;
import calvotra.util.WifiConnect;
import calvotra.widget.dialog.Custom_Pwd_Dialog;

public class Activity_Device_WifiList extends BaseActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * The scan entry whose SSID matched wifiSsid in ConnectRunnable; its capabilities choose the
	 * cipher type.
	 */
	private ScanResult targetResult;
	private WifiBroadcastReceiver wifiReceiver;
	/**
	 * SSID of the tapped row; quotes are removed from it before it is compared with scan results
	 * and the phone's current SSID.
	 */
	private String wifiSsid;
	/**
	 * Password typed in the prompt; ConnectRunnable reuses it when the phone has no saved
	 * configuration for the network.
	 */
	private String wifiPassword;
	private String devUid;
	private int deviceType;
	private WiFiListAdapter adapter;
	// tag
	public final String TAG = "Activity_Device_WifiList";
	private ListView listView = null;
	/**
	 * Synchronized because gateway callbacks change it off the UI thread while the adapter reads
	 * it on the UI thread.
	 */
	private List<_11_Wifilist> wifiList = Collections.synchronizedList(new ArrayList<_11_Wifilist>());
	private TUTK_Gateway gateway = null;
	/**
	 * Read from the "bing" extra; it selects how initGateway gets the gateway.
	 */
	private boolean bindMode = false;
	// 接收设备消息
	private IRegisterSmartDevListener smartDevListener = new IRegisterSmartDevListener() {
		@Override
		public void connectionStatusChanged(String s, DevConnStatus devConnStatus, int i) {
			Glog.E("---", "----connectionStatusChanged---strUid:" + s);
			Glog.E("---", "----connectionStatusChanged---devConnStatus:" + devConnStatus.getValue());
			Glog.E("---", "----connectionStatusChanged---nIotcErrCode:" + i);
			// Only acts on a connect while a post-connect search runs; it stops the retry loop, marks the
			// device as online in the database, and closes the screen.
			if (searching && devConnStatus == DevConnStatus.DevConnected) {
				handler.removeCallbacks(searchRunnable);
				DeviceBase db = null;
				try {
					db = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
					if (db != null) {
						db.setmIsNetwork(true);
						BaseApplication.getDbManager().saveOrUpdate(db);
					}
					setResult(RESULT_OK, getIntent());
					handler.sendEmptyMessage(msgFinish);
				} catch (DbException e) {
					e.printStackTrace();
				}
				searching = false;
			}
		}

		@Override
		public void didResponse_queryDevicePassword(String s, short i) {
		}

		@Override
		public void didCompleteReadData(String s, int i, int i1, int i2, Object o) {
		}

		@Override
		public void didCompleteWriteData(int i, String s, int i1, int i2, int i3, Object o) {
		}
	};
	private IRegisterGatewayWIFIListener gatewayWifiListener = new IRegisterGatewayWIFIListener() {
		private Thread connectThread = null;

		@Override
		public void receiveWiFilist(String contactId, final List<_11_Wifilist> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			Glog.E("GianniSchicchi", "1.wifilist.size():" + list.size() + ",list.size():" + wifiList.size());
			// Adds each reported network that the list does not already contain by equals, so
			// repeated replies do not duplicate rows; an empty list takes the whole first reply.
			for (int i = 0; i < list.size(); i++) {
				if (wifiList.size() == 0) {
					wifiList.add(list.get(i));
				} else {
					for (int j = 0; j < wifiList.size(); j++) {
						if (!wifiList.contains(list.get(i))) {
							wifiList.add(list.get(i));
						}
					}
				}
			}
			Glog.E("GianniSchicchi", "5.wifilist.size():" + list.size() + ",list.size():" + wifiList.size());
			adapter.notifyDataSetChanged();
			// Asks which network the gateway is on; the reply reaches receivesetGetWiFi, which
			// closes the progress dialog.
			if (gateway != null) gateway.cmd16GetWiFi();
				}
			});
			// 访问后台获取当前连接的WiFi信息
		}

		@Override
		public void receivesetGetWiFi(String contactId, Gi_16_GetWifi wifiInfo) {
			// Flags every row whose SSID equals the gateway's current SSID, so getView shows the
			// check icon for it. The rows are changed on the callback thread, and only the refresh
			// is posted to the UI thread.
			for (int k = 0; k < wifiList.size(); k++) {
				if (wifiList.get(k).mSSID.equals(wifiInfo.getSSID())) {
					Glog.E("receivesetGetWiFi", "00000wifiInfo.getSSID():" + wifiInfo.getSSID());
					wifiList.get(k).nWhich = 1;
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			adapter.notifyDataSetChanged();
			dismissDialog();
				}
			});
		}

		@Override
		public void receivesetWiFiResponse(String contactId, int iRet) {
			// Kept in a field so the delayed step and showResultDialog can read it; 1 counts as
			// success and any other value as failure.
			setWifiResult = iRet;
			// 访问后台，连接网关所配置的WiFi
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (setWifiResult == 1) {
						// Only one ConnectRunnable runs at a time per listener, even if the
						// gateway reports success more than once.
						if (connectThread == null || !connectThread.isAlive()) {
							connectThread = new Thread(new ConnectRunnable());
							connectThread.start();
						}
					} else {
						showResultDialog();
					}
				}
			}, 2000);
		}
	};
	private IOTCHomeAutomationCtrl iotcCtrl;
	/**
	 * Starts at -1, so the result dialog reports failure until the gateway has sent a reply.
	 */
	private int setWifiResult = -1;
	private WifiConnect.WifiCipherType cipherType = null;
	private WifiAdminUtil wifiAdmin = null;
	/**
	 * Filled by scanWifi from WifiAdminUtil and searched by ConnectRunnable for the chosen SSID.
	 */
	private List<ScanResult> scanResults = new ArrayList<>();
	private List<WifiConfiguration> configurations = new ArrayList<>();
	private final int requestCode = 1010;
	/**
	 * Guards against registering wifiReceiver twice and lets onDestroy unregister it only when it
	 * is registered.
	 */
	private boolean receiverRegistered = false;
	private Timer timeoutTimer = null;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the SSID is stored here; nothing is sent to the gateway until the password
			// prompt is confirmed.
			wifiSsid = wifiList.get(position).mSSID;
			Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(Activity_Device_WifiList.this, getText(R.string.txt_pls_enter_pwd).toString());
			dialog.SetDialogListener(pwdDialogListener);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};
	PwdDialogListener pwdDialogListener = new PwdDialogListener() {
		@Override
		public void ok(String values) {
			// Without a gateway the confirmed password is dropped and no progress dialog appears.
			if (gateway != null) {
				handler.sendEmptyMessage(msgShowDialog);
				wifiPassword = values;
				gateway.cmd15NewSetWifi(wifiSsid, values);
			}
		}
	};
	/**
	 * Message codes for handler; what 0 has no constant and opens the result dialog.
	 */
	private final int msgFinish = 3;
	private final int msgTimeoutSearch = 1;
	private final int msgDismissDialog = 2;
	private final int msgShowDialog = 4;
	private final int msgWifiConnected = 304;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showResultDialog();
			} else if (msg.what == msgTimeoutSearch) {
				// Keeps the progress dialog up and starts a one-shot timer of 15000 ms that closes
				// the screen unless WifiBroadcastReceiver cancels it after the phone joins the
				// network.
				showDialog();
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Glog.E(TAG, "timeoutLanSearch  Time Out (in 10000ms)...");
						handler.sendEmptyMessage(msgFinish);
					}
				}, 15000);
			} else if (msg.what == msgDismissDialog) {
				dismissDialog();
			} else if (msg.what == msgShowDialog) {
				showDialog();
			} else if (msg.what == msgFinish) {
				dismissDialog();
				finish();
			} else if (msg.what == msgWifiConnected) {
				// Resetting the counter gives every successful join a full round of device
				// connection attempts.
				searchCount = 0;
				searching = true;
				handler.post(searchRunnable);
			}
		}
	};
	/**
	 * True only between the phone joining the network and the device reporting a connection, so
	 * connectionStatusChanged ignores connect events outside that window.
	 */
	private boolean searching = false;
	private int searchCount = 0;
	/**
	 * Delay between device connection attempts, in milliseconds.
	 */
	private final int searchTimeout = 15000;
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// searchCount goes from 0 to 4 with one connetIOTC call each, which makes five
			// attempts 15000 ms apart; the sixth run sees 5 and closes the screen about 75 s after
			// the first attempt.
			if (searchCount > 4) {
				Glog.E("--", "----searchDevice----EXIT---" + searchCount);
				handler.sendEmptyMessage(msgFinish);
			} else {
				Glog.E("--", "----searchDevice----2---" + searchCount);

				// 执行搜索
				connetIOTC();
				handler.postDelayed(this, searchTimeout);
				searchCount++;
			}
		}
	};

	/**
	 * In bind mode the gateway is rebuilt from the stored DeviceBase row with smartDevListener
	 * attached; otherwise the already known gateway for devUid is used. In bind mode a missing row
	 * or a DbException leaves gateway null.
	 */
	private void initGateway() {
		if (bindMode) {
			DeviceBase deviceBase = null;
			try {
				deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
				if (deviceBase != null) Glog.E(TAG, deviceBase.toString());
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (deviceBase != null) {
			ClassCode classCode = ClassCode.map((short) deviceBase.getDevClassCode());
			gateway = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(devUid, classCode, deviceBase.getDevPassword(), deviceBase.getStrProdName(), deviceBase.getNickName(), deviceBase.getMnSmartLoc(), smartDevListener);
			}
		} else {
			gateway = AllDeviceList.getGatewayByUID(devUid);
		}
	}

	private void initListView() {
		adapter = new WiFiListAdapter(this);
		listView = (ListView) findViewById(R.id.lstEventList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");//设置主标题
		setSupportActionBar(toolbar);//用Toolbar来代替ActionBar
		//给左上角图标的左边加上一个返回的图标
		toolbar.setNavigationIcon(R.drawable.btn_back_selector);
		//设置返回监听
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getString(R.string.add_divice));

		ImageButton imagebtn_right = (ImageButton) findViewById(R.id.imagebtn_right);
		imagebtn_right.setVisibility(View.VISIBLE);
		imagebtn_right.setImageResource(R.drawable.btn_refresh_switch);
		imagebtn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanWifi();
			}
		});
	}

	/**
	 * OK closes the screen through msgFinish; Cancel only closes the dialog and leaves the screen
	 * open.
	 */
	private void showResultDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.txtTitlewifisetting)).setMessage(
				setWifiResult == 1 ? getString(R.string.tips_edit_dev_ok) : getString(R.string.txtwifisettingFailure)).setPositiveButton(
				getString(R.string.btn_Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(msgFinish);
					}
				}).setNegativeButton(getString(R.string.btn_Cancel), null).show();
	}

	private void scanWifi() {
		if (gateway != null) {
			// The list the adapter shows and the dialog are only touched on the UI thread, also
			// when ConnectRunnable rescans from its worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			// The listener is set before cmd11GetWifiList so the list reply reaches
			// receiveWiFilist.
			gateway.delegate_Gateway_Wifi = gatewayWifiListener;
			showDialog();
			// Clearing before the request makes a refresh show only networks from the new reply.
			wifiList.clear();
			adapter.notifyDataSetChanged();
			gateway.cmd11GetWifiList();
				}
			});
		}
		// The phone-side scan runs on the calling thread, which is the worker thread when
		// ConnectRunnable retries.
		if (wifiAdmin == null) wifiAdmin = new WifiAdminUtil(this);
		wifiAdmin.openWifi();
		scanResults.clear();
		wifiAdmin.startScan();
		// scanResults is replaced by whatever getWifiList returns right after startScan is called.
		scanResults = wifiAdmin.getWifiList();
		configurations = wifiAdmin.getConfiguration();
	}

	public void connetIOTC() {
		if (gateway != null) {
			gateway.connect(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Request 0 passes a successful child result back to the caller; returning from the
		// settings screen without fine location permission closes this screen.
		switch (requestCode) {
			case 0:
				switch (resultCode) {
					case RESULT_OK:
						Glog.E(TAG, "resultCode == RESULT_OK");
						setResult(RESULT_OK, getIntent());
						finish();
						break;
					default:
						break;
				}

				break;
			case EasyPermissions.SETTINGS_REQ_CODE: {
				calvotra.util.Glog.D(TAG, "从应用程序设置Activity回来");
				if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					finish();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_devices_wifi_list);
		initToolbar();
		initListView();
		// Without extras devUid stays null and bindMode false, so initGateway looks the gateway up
		// with a null UID.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			devUid = bun.getString("dev_uid");
			deviceType = bun.getInt("deviceType");
			bindMode = bun.getBoolean("bing");
		}
		initGateway();
		scanWifi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(wifiReceiver);
			receiverRegistered = false;
		}
		// The search, its retries and a pending timeout end with the screen.
		searching = false;
		// Passing null removes every pending message and runnable, including queued msgFinish and
		// searchRunnable posts.
		handler.removeCallbacksAndMessages(null);
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Sends the user toward the app settings when a denied permission can no longer be
		// requested.
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_text_7), R.string.action_settings, R.string.btn_Cancel, null, perms);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	public class WiFiListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WiFiListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.event);
				holder.flagView = (ImageView) convertView.findViewById(R.id.img_whichOne);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon appears only on rows that receivesetGetWiFi flagged as the gateway's
			// current network.
			holder.flagView.setVisibility(wifiList.get(position).nWhich == 1 ? View.VISIBLE : View.GONE);
			holder.titleView.setText(wifiList.get(position).mSSID);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be tapped while the list is empty.
			return !(wifiList.size() == 0) && super.isEnabled(position);
		}

		private final class ViewHolder {
			public TextView titleView;
			public ImageView flagView;
		}
	}

	/**
	 * Runs on its own thread because it sleeps between scans; it joins the phone to the network
	 * just configured on the gateway.
	 */
	private class ConnectRunnable implements Runnable {
		final int delay = 2000;

		@Override
		public void run() {
			if (!TextUtils.isEmpty(wifiSsid)) {
				// Quotes are removed so a quoted SSID can match the bare SSID in scan results.
				if (wifiSsid.contains("\"")) wifiSsid = wifiSsid.replaceAll("\"", "");
			}
			boolean hasTarget = false;
			// Up to four scans with a 2000 ms pause after each miss, so a network that never
			// appears costs about 8 s before the failure dialog.
			for (int i = 0; i < 4; i++) {
				scanWifi();
				for (ScanResult result : scanResults) {
					Glog.E(TAG, "搜索到的WiFi名称--" + result.SSID.trim());
					if (result.SSID.trim().equals(wifiSsid.trim())) {
						Glog.D(TAG, "搜索到要连接的WiFi--" + result.SSID.trim());
						targetResult = result;
						hasTarget = true;
					}
					if (hasTarget) break;
				}
				if (hasTarget) {
					break;
				} else {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (hasTarget) {
				// Matching is by substring on the upper-cased capabilities, for example
				// "[WPA2-PSK-CCMP][ESS]" contains "WPA" and selects WPA; a string with neither WPA
				// nor WEP is treated as open.
				if (targetResult.capabilities.toUpperCase().contains("WPA")) {
					cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
				} else if (targetResult.capabilities.toUpperCase().contains("WEP")) {
					cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
				} else {
					cipherType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
				}
				WifiConfiguration tempConfig = wifiAdmin.isExsits(targetResult.SSID);
				// The receiver is registered before the connection starts, so the connectivity
				// broadcast for this join is not missed.
				if (!receiverRegistered) {
					wifiReceiver = new WifiBroadcastReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					registerReceiver(wifiReceiver, filter);
					receiverRegistered = true;
				}
				// The timeout starts before the connection attempt; it closes the screen if no
				// matching connection is seen within 15000 ms.
				handler.sendEmptyMessage(msgTimeoutSearch);
				// A network the phone already knows is joined by its saved networkId; otherwise a
				// new connection uses the typed password and the chosen cipher.
				if (tempConfig != null) {
					Glog.D(TAG, "开始连接WiFi--connetionConfigurationByNetworkId--:" + targetResult.SSID.trim());
					if (wifiAdmin.connetionConfigurationByNetworkId(tempConfig.networkId)) {

					}
				} else {
					Glog.D(TAG, "开始连接WiFi--connect--:" + targetResult.SSID.trim());
					wifiAdmin.connect(targetResult.SSID, wifiPassword, cipherType);
				}
			} else {
				// No matching network: the progress dialog closes and message 0 shows the failure
				// result.
				handler.sendEmptyMessage(msgDismissDialog);
				handler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * Waits for the phone to report a connection to wifiSsid, then ends the join phase and starts
	 * the device search.
	 */
	private class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.isEmpty(wifiSsid)) {
				if (wifiSsid.contains("\"")) wifiSsid = wifiSsid.replaceAll("\"", "");
			}
			Glog.E(TAG, "收到WiFi广播");
			boolean isConnected = false;
			String tmp = wifiAdmin.getSSID();
			// Quotes are removed on both sides, so a current SSID of "\"Home\"" matches a chosen
			// SSID of Home.
			if (tmp.contains("\"")) tmp = tmp.replaceAll("\"", "");
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// A broadcast without NetworkInfo is ignored, and so is any state other than CONNECTED
			// or a different SSID.
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				isConnected = state == NetworkInfo.State.CONNECTED;// 当然，这边可以更精确的确定状态
				Glog.E(TAG, "广播----isConnected:" + isConnected);
				Glog.E(TAG, "广播----tmp:" + tmp);
				Glog.E(TAG, "广播----mWifiSSID:" + wifiSsid);
				if (isConnected && tmp.trim().equals(wifiSsid.trim())) {
					Glog.E(TAG, "连接Wifi成功----");
					try {
						if (receiverRegistered) {
							// The flag is cleared before unregistering, so onDestroy will not try
							// again; an IllegalArgumentException is caught and only printed.
							receiverRegistered = false;
							unregisterReceiver(wifiReceiver);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					// Cancelling the timer stops the timeout from closing the screen during the
					// device search.
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer = null;
					}
					handler.sendEmptyMessage(msgWifiConnected);
				}
			}
		}
	}
}

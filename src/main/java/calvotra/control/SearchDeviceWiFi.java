/*
 * Searches for an access point by SSID through repeated Wi-Fi scans, showing a loading dialog
 * while it works. It reports success with the matching ScanResult, or failure, or timeout, to a
 * listener. startSearch resets the state and posts searchRunnable to handler. Each run scans once
 * and either posts a result or reposts itself 500 ms later, so the search, the dialog and the
 * listener calls all run on handler's thread.
 */
package calvotra.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;

import com.tutk.Logger.Glog;

import java.util.List;

import calvotra.interfaces.SearchDeviceWiFiListener;
import calvotra.util.WifiAdminUtil;
import calvotra.widget.dialog.LoadingOldDialog;

public class SearchDeviceWiFi {
	private Context context = null;
	private SearchDeviceWiFiListener listener = null;
	private WifiAdminUtil wifiAdmin = null;
	private String searchSsid;
	private LoadingOldDialog progressDialog = null;
	private final int MSG_SEARCH_SUCCEED = 1010;
	private final int MSG_SEARCH_FAILURE = 1011;
	private final int MSG_SEARCH_TIMEOUT = 1012;
	private List<ScanResult> scanResults = null;
	/**
	 * Number of times searchRunnable has reposted itself since startSearch.
	 */
	private int retryCount = 0;

	public SearchDeviceWiFi(Context context, SearchDeviceWiFiListener listener) {
		this.context = context;
		this.listener = listener;
		if (this.wifiAdmin == null) {
			this.wifiAdmin = new WifiAdminUtil(context);
			this.wifiAdmin.openWifi();
		}
	}

	/**
	 * Exceptions from the dialog are swallowed so a result still reaches the listener.
	 */
	public void dismissDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The dialog is created once and reused for later searches.
	 */
	public void showDialog() {
		try {
			if (progressDialog == null) {
				progressDialog = new LoadingOldDialog(context);
			}
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEARCH_SUCCEED:
				dismissDialog();
				if (listener != null) {
					ScanResult mScanResult = (ScanResult) msg.obj;
					listener.searchSucceed(mScanResult);
				}
				break;
			case MSG_SEARCH_TIMEOUT:
				dismissDialog();
				if (listener != null) {
					listener.searchTimeOut();
				}
				break;
			case MSG_SEARCH_FAILURE:
				dismissDialog();
				if (listener != null) {
					listener.searchFailure();
				}
				break;
			default:
				break;
			}
		}

	};

	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			Glog.E("WiFi", "WiFi----------------searchSSID:" + searchSsid);
			// The results are read right after the scan request, so a pass may see results from an
			// earlier scan.
			wifiAdmin.startScan();
			scanResults = null;
			scanResults = wifiAdmin.getWifiList();
			// An empty or null list ends the search at once as a failure, with no retry.
			if (scanResults == null || scanResults.size() == 0) {
				handler.sendEmptyMessage(MSG_SEARCH_FAILURE);
				return;
			}
			for (ScanResult scanResult : scanResults) {
				// Matching is exact and case-sensitive, and the first match wins.
				if (scanResult.SSID.equals(searchSsid)) {
					Glog.E("WiFi",
							"WiFi----------------mHandler.obtainMessage(SEARCH_SUCCEED,mScanResult:"
									+ scanResult.SSID);
					handler.obtainMessage(MSG_SEARCH_SUCCEED, scanResult)
							.sendToTarget();
					return;
				}
			}
			// Passes with retryCount 0 to 3 repost; the fifth pass, with retryCount 4, times out,
			// about 100 + 4 × 500 = 2100 ms after the start, not counting scan time.
			if (retryCount > 3) {
				retryCount = 0;
				handler.sendEmptyMessage(MSG_SEARCH_TIMEOUT);
				return;
			}
			retryCount++;
			handler.postDelayed(this, 500L);
		}
	};

	public void startSearch(String ssid) {
		showDialog();
		searchSsid = ssid;

		// Removing any pending run first keeps a restarted search from running two loops at once.
		handler.removeCallbacks(searchRunnable);
		retryCount = 0;
		handler.postDelayed(searchRunnable, 100L);
	}
}

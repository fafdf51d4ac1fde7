/*
 * Shows a dialog listing nearby Wi-Fi scan results, filtered by SSID prefix, and passes the tapped
 * network to a WifiListListener before closing. The constructor builds the view, sizes the window
 * against the display, turns Wi-Fi on and runs a first scan; the refresh button repeats that scan.
 * The adapter reads the wifiList field directly, so refreshWifiList must notify it after replacing
 * and filtering that list. The context must be an Activity, because initView casts it to read the
 * display.
 */
package calvotra.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gartevan.com.insraHome.R;

import calvotra.data.SearchResult;
import calvotra.interfaces.WifiListListener;
import calvotra.util.WifiAdminUtil;

/**
 * 局域网内的wifi列表窗口
 */
@SuppressWarnings("deprecation")
public class WifiListViewDialog {

	private Context context;
	private Dialog dialog;
	AdapterView.OnItemClickListener itemClickListener;
	private SearchResultListAdapter adapter = null;
	
	/**
	 * Device prefixes are matched with contains, not startsWith, so an SSID like "MyAP_1" also
	 * counts as a device.
	 */
	public final String DEVICE_LIGHT_SSID = "AP_";
	public final String DEVICE_Fan_SSID = "Fan_";
	public final String DEVICE_SSID_F = "Fragrance_";
	public final String DEVICE_SSID = "warahome-";
	public final String DEVICE_SSID_OLD = "wuucam-";
	public final String DEVICE_PASSWORD = "12345678";
	public final String LIGHT_DEVICE_PASSWORD = "1234567890";
	private ListView listView;
	private TextView noDeviceText;
	private View contentView;

	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	private List<SearchResult> searchResults = new ArrayList<SearchResult>();
	private List<WifiConfiguration> configurations = new ArrayList<WifiConfiguration>();

	private WifiAdminUtil wifiAdmin;
	/**
	 * When true, only SSIDs containing a device prefix are kept; when false, only SSIDs without
	 * one are kept.
	 */
	private boolean filterDevices = true; // 对已连接搜索状态下搜索结果筛选结果
	private WifiListListener listener;
	private ScanResult selectedResult;

	public WifiListViewDialog(Context context,boolean flag,WifiListListener listener) {
		this.context = context;
		filterDevices = flag;
		this.listener = listener;
		initView();
	}

	
	
	private void initView(){
		dialog = new Dialog(context, R.style.wifilistDialog);
		contentView = LayoutInflater.from(context).inflate(R.layout.search_wifi, null);
		listView = (ListView) contentView.findViewById(R.id.lstSearchResult);
		// 刷新按钮
		Button btnRefresh = (Button) contentView.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshWifiList();
			}
		});

		// 取消按钮
		ImageButton btnCancel = (ImageButton) contentView.findViewById(R.id.btn_cancel);
		noDeviceText = (TextView) contentView.findViewById(R.id.no_divice);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The item comes from wifiList through the adapter's getItem, so it reflects the
				// last refresh.
				selectedResult = (ScanResult) arg0.getItemAtPosition(arg2);
				if (selectedResult != null) {
					connectWifi(selectedResult);
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
		adapter = new SearchResultListAdapter(dialog.getLayoutInflater());
		listView.setAdapter(this.adapter);
		wifiAdmin = new WifiAdminUtil(context);
		dialog.setContentView(contentView);


		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		// Casting fails with ClassCastException if the dialog was built from a non-Activity
		// context.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = win.getAttributes();
		// For a 1920x1080 display this gives a height of 1344 and a width of 864.
		lp.height = (int) (display.getHeight() * 0.7); // 高度设置为屏幕的0.7
		lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		win.setAttributes(lp);
		wifiAdmin.openWifi();
		refreshWifiList();
	}
	
	/**
	 * 连接wifi
	 */
	private void connectWifi(ScanResult result) {
		// The listener is called first, so it receives the network while the dialog is still
		// showing.
		listener.dialogconnet(result);
		this.dismiss();
	}

	/**
	 * 刷新wifi列表
	 */
	private void refreshWifiList() {
		wifiList.clear();
		configurations.clear();
		wifiAdmin.startScan();
		// From here wifiList refers to whatever list getWifiList returns, and the removals below
		// act on that list.
		wifiList = wifiAdmin.getWifiList();
		configurations = wifiAdmin.getConfiguration();
		// Iterating over a copy lets entries be removed from wifiList inside the loop without a
		// ConcurrentModificationException.
		List<ScanResult> mWifiList2 = new ArrayList<ScanResult>();
		mWifiList2.addAll(wifiList);
		Log.e("refreshWifiList", "mWifiList:" + wifiList.size());
		Log.e("refreshWifiList", "mWifiList2:" + mWifiList2.size());
		if (wifiList != null) {
			for (ScanResult result : mWifiList2) {

				// With filterDevices true, "warahome-01" is kept and "HomeNet" is removed; with it
				// false, the reverse.
				if (result.SSID.contains(DEVICE_SSID_F)
						|| result.SSID.contains(DEVICE_SSID)
						|| result.SSID.contains(DEVICE_SSID_OLD)
						|| result.SSID.contains(DEVICE_LIGHT_SSID)
						|| result.SSID.contains(DEVICE_Fan_SSID)) {
					if (!filterDevices) {
						wifiList.remove(result);
					}
				}else {
					if (filterDevices) {
						wifiList.remove(result);
					}
				}
			}
			// Needed because the adapter has no copy of its own; it reads wifiList on every call.
			adapter.notifyDataSetChanged();
			// An empty result hides the list and shows the no-device text instead.
			if (wifiList.size() > 0) {
				noDeviceText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				noDeviceText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	public void dismiss() {
		// The check makes repeated dismiss calls, such as after connectWifi, harmless.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public Dialog getDialog(){
		return this.dialog;
	}
	
	public void setBackground(int color){
		// Assumes the inflated layout's background is a GradientDrawable; any other drawable
		// throws ClassCastException.
		GradientDrawable bgshap = (GradientDrawable) contentView.getBackground();
		bgshap.setColor(color);
	}
	
	public void setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
	}
	
	/**
	 * 显示
	 */
	public void show(){
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public SearchResultListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		@Override
		public int getCount() {
			// Reads the outer class's current wifiList, so the count follows each refresh once
			// notified.
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is refiltered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScanResult item = (ScanResult) getItem(position);
			ViewHolder holder = null;
			// New rows store their holder in the tag; recycled rows reuse it and skip
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_wifi, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The SSID is trimmed before display, so leading or trailing spaces are not shown.
			holder.nameText.setText(item.SSID.toString().trim());
			return convertView;
		}
		
		public final class ViewHolder {
			TextView nameText;
		}
		
	}
	
		
}

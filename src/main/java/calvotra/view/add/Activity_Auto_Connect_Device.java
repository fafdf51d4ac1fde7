/*
 * Adds a new smart-home device in two stages. First, a background thread scans Wi-Fi for a device
 * access point, recognised by its SSID prefix, or failing that for the phone's current home
 * network. It joins the device network and waits for a connectivity broadcast before starting a
 * LAN search for device UIDs; if only the home network was seen, it searches over that instead.
 * The first UID not already in the database is checked with CheckDeviceAlive, and its callbacks
 * save the device, ask about changing the password and open the next page. UID, password, SSID,
 * deviceType and direct_connected_device are shared fields that each stage fills in for the next,
 * and a 20-second timer cancels the attempt if no step clears it.
 */
package calvotra.view.add;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.LanSearchResultObserver;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.control.CheckDeviceAlive;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceType;
import calvotra.data.GroupType;
import calvotra.data.SearchResult;
import calvotra.interfaces.CheckDevListener;
import calvotra.interfaces.CheckRDTDevListener;
import calvotra.util.EasyPermissions;
import calvotra.util.GToast;
import calvotra.util.WifiAdminUtil;
import calvotra.util.WifiConnect;
import calvotra.view.camera.setting.SecurityPasswordActivity;
import calvotra.view.light.Activity_Lighting_Change_Password;
import calvotra.widget.ThreadTPNS;
import calvotra.widget.dialog.Custom_Dialog_Edit;

/**
 * Implements EasyPermissions.PermissionCallbacks so that grant and deny results for the
 * fine-location request come back to onPermissionsGranted and onPermissionsDenied.
 */
public class Activity_Auto_Connect_Device extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * 日志标签
     */
    private final String logTag = Activity_Auto_Connect_Device.class.getSimpleName();
    /**
     * 获取灯的设备SSID前缀
     */
    public final String DEVICE_LIGHT_SSID = "AP_";
    /**
     * 获取Fragrance的设备SSID前缀
     */
    public final String DEVICE_Fragrance_SSID = "Fragrance_";
    /**
     * 获取IP摄像头的设备SSID前缀
     */
    public final String DEVICE_SSID = "warahome-";
    /**
     * 获取设备SSID前缀
     */
    public final String DEVICE_SSID_F = "warahome-";
    /**
     * 获取旧版摄像头的设备SSID前缀
     */
    public final String DEVICE_SSID_OLD = "wuucam-";
    /**
     * 获取设备SSID密码
     */
    public final String DEVICE_SSID_PASSWORD = "12345678";
    /**
     * 设备UID默认密码
     */
    public final String DEVICE_UID_PASSWORD = "888888";
    /**
     * 最大Wifi扫描次数
     */
    public final int MAX_LAN_SEARCH_COUNT = 3;
    /**
     * Derived from the chosen network's capabilities string in WifiScanTask and passed to
     * wifiAdmin.connect when no saved configuration exists.
     */
    private WifiConnect.WifiCipherType cipherType = null;
    private WifiAdminUtil wifiAdmin = null;
    /**
     * Replaced by wifiAdmin.getWifiList() on every scan round. Entries whose SSID contains a saved
     * device's SSID are removed from it before classification.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Networks already configured on the phone, refreshed each scan round. findConfigurationBySsid
     * reads this list to reuse an existing networkId.
     */
    private List<WifiConfiguration> wifiConfigurations = new ArrayList<>();
    /**
     * The SSID the phone was on when the scan began, with quotes removed. It is matched exactly
     * against scan results to find the home network and is prefix-tested in startLanSearch.
     */
    private String homeSsid = null;
    /**
     * The chosen device access point, or null until one is found. The broadcast receiver compares
     * the current SSID with it and passes it to wifiAdmin.isConnect.
     */
    private ScanResult targetScanResult;
    /**
     * Set when a scan result's SSID equals homeSsid. It drives the LAN-search fallback and is
     * checked by the receiver to decide whether to unregister.
     */
    private ScanResult homeScanResult;
    private Button autoButton,noAutoButton;
    /**
     * useTargetScan selects whether the receiver compares against the device network (true) or the
     * home network. receiverRegistered guards unregisterReceiver so that it runs at most once per
     * registration.
     */
    private boolean useTargetScan = true,receiverRegistered = false;
    /**
     * Loaded once in onCreate before any scan starts. It is read to hide SSIDs of devices already
     * added and to flag a LAN search run on a known device's network; it stays null if the query
     * throws.
     */
    private List<DeviceBase> savedDevices = null;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Not assigned anywhere in this class, so openNextPage always sends the default 0 as db_id.
     */
    private long dbId;
    private final int defaultMode = 0;
    /**
     * Class codes passed to every beginLanSearch call to restrict which devices the search
     * reports.
     */
    private final int[] lanSearchClasses = new int[]{
            1023, 254, 244, 242, 241, 239, 238, 237, 236, 235, 234, 233, 232, 231, 230, 229, 228, 227, 2721, 2724
    };
    /**
     * Gate that lets lanSearchUpdate accept only the first new UID of a search. It is cleared on
     * that hit and set again in onCreate and lanSearchCompleted.
     */
    boolean lanSearchEnabled = true;
    /**
     * Non-null while a scan thread is pending or running, so startWifiConnect never starts a
     * second one. It is cleared at the end of WifiScanTask.run and in onConnectTimeout.
     */
    private Thread scanThread = null;
    /**
     * 按钮点击事件监听器
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // One Intent field shared by every click; it is reassigned each time the manual button is
        // pressed.
        Intent intent = null;
        @Override
        public void onClick(View v) {
            if (EasyPermissions.hasPermissions(Activity_Auto_Connect_Device.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                switch (v.getId()) {
                    case R.id.btn_auto:
                        startWifiConnect();
                        break;
                    case R.id.btn_no_auto:
                        intent = new Intent();
                        intent.setClass(Activity_Auto_Connect_Device.this, Activity_Bing_Select.class);
                        // Request code 0 makes onActivityResult forward any non-cancel result of
                        // the manual flow as this activity's own result.
                        startActivityForResult(intent, 0);
                        break;
                }
            } else {
                EasyPermissions.requestPermissions(Activity_Auto_Connect_Device.this, Activity_Auto_Connect_Device.this.getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    };
    /**
     * Wifi扫描任务
     */
    private class WifiScanTask implements Runnable {
        final int scanIntervalMs = 2000;
        /**
         * The constructor runs on the thread that creates the task, which is the UI thread in
         * startWifiConnect. The 20000 ms timeout therefore starts at the tap and covers scanning,
         * joining and LAN search until the receiver or a LAN-search hit cancels it.
         */
        public WifiScanTask() {
            waitingWifiConnect = true;
            // A timer is only created when none exists, so repeated attempts never run two
            // timeouts at once.
            if (timeoutTimer == null) {
                Glog.E(logTag,"开始启动连接wifi超时任务--");
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onConnectTimeout();
                    }
                }, connectTimeoutMs);
            }
        }
        @Override
        public void run() {
            wifiAdmin.openWifi();
            String targetSSID = null;
            targetScanResult = null;
            // Quotes are removed so that homeSsid can be compared with ScanResult.SSID, which
            // carries none. The trailing trim is called on the getSSID() result before the
            // emptiness check, so that result must not be null.
            homeSsid = wifiAdmin.getSSID().trim();
            if (!TextUtils.isEmpty(homeSsid) && homeSsid.contains("\"")) {
                homeSsid = homeSsid.replaceAll("\"", "");
            }
            isScanDeviceWifiExist = false;
            isScanHomeWifiExist = false;
            // Each round rescans, refreshes the configured-network list, filters out known devices
            // and classifies what remains. The loop stops at the first round that finds a device
            // network.
            for (int i = 0; i < MAX_LAN_SEARCH_COUNT; i++) {
                isScanDeviceWifiExist = false;
                scanResults.clear();
                wifiAdmin.startScan();
                scanResults = wifiAdmin.getWifiList();
                wifiConfigurations = wifiAdmin.getConfiguration();
                // The filter walks a copy (tempresult) so that removing from scanResults does not
                // disturb the iteration. Matching uses contains: a saved SSID "AP_12" also hides a
                // scan result named "AP_123".
                if (savedDevices != null) {
                    List<ScanResult> tempresult = new ArrayList<>();
                    tempresult.addAll(scanResults);
                    for (DeviceBase dev : savedDevices) {
                        //删除已经存在表格里的WiFi名称
                        for (ScanResult result : tempresult) {
                            if (dev.getDevSSID() != null && result.SSID.trim() != null && result.SSID.trim().contains(dev.getDevSSID())) {
                                Glog.E(logTag,"已经添加的WiFi名称--"+result.SSID.trim());
                                scanResults.remove(result);
                            }
                        }
                    }
                }
                // Camera prefixes are tested first, then light and fragrance prefixes, then an
                // exact match with the home SSID. The first device hit breaks the loop, so the
                // earliest device SSID in the list wins. A home network listed after that hit is
                // not recorded in that round.
                for (ScanResult result : scanResults) {
                    Glog.E(logTag,"搜索到的WiFi名称--"+result.SSID.trim());
                    // contains is used rather than startsWith, so a prefix anywhere in the name
                    // counts as a match.
                    if ((result.SSID.contains(DEVICE_SSID) || result.SSID.contains(DEVICE_SSID_OLD))) {
                        Glog.D(logTag,"搜索到camera的WiFi--");
                        direct_connected_device = true;
                        targetScanResult = result;
                        // The camera branch stores the SSID untrimmed while the light branch below
                        // trims it. devSsid is later saved with the device and compared in
                        // startLanSearch.
                        devSsid = targetScanResult.SSID;
                        isScanDeviceWifiExist = true;
                    } else
                        if (result.SSID.contains(DEVICE_LIGHT_SSID)||result.SSID.contains(DEVICE_Fragrance_SSID)) {
                        Glog.D(logTag,"搜索到light的WiFi--");
                        direct_connected_device = true;
                        targetScanResult = result;
                        devSsid = targetScanResult.SSID.trim();
                        isScanDeviceWifiExist = true;
                    } else if (result.SSID.trim().equals(homeSsid.trim())) {
                        Glog.D(logTag,"搜索到本来的WiFi--"+result.SSID.trim());
                        homeScanResult = result;
                        isScanHomeWifiExist = true;
                    }
                    if (isScanDeviceWifiExist){
                        break;
                    }
                }
                // WPA is tested before WEP, so a capabilities string such as
                // "[WPA2-PSK-CCMP][ESS]" selects WIFICIPHER_WPA. A string containing neither
                // selects WIFICIPHER_NOPASS.
                if (isScanDeviceWifiExist) {
                    if (targetScanResult.capabilities.toUpperCase().contains("WPA")) {
                        cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                    } else if (targetScanResult.capabilities.toUpperCase().contains("WEP")) {
                        cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                    } else {
                        cipherType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                    }
                    Glog.E(logTag,"*****----direct_connected_device:" + direct_connected_device);
                    useTargetScan = true;
                    targetSSID = targetScanResult.SSID;
                    // The flag is set before registering, so any later unregister path knows a
                    // receiver exists.
                    receiverRegistered = true;
                    wifiReceiver = new WifiBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    Activity_Auto_Connect_Device.this.registerReceiver(wifiReceiver, intentFilter);
                    // An existing configuration is joined by its networkId. Otherwise connect
                    // creates one from the SSID, the fixed password and the derived cipher.
                    WifiConfiguration wifiPassPointConfig = findConfigurationBySsid(targetSSID);
                    if (wifiPassPointConfig != null) {
                        Glog.E(logTag,"开始连接WiFi--connetionConfigurationByNetworkId--:"+ targetScanResult.SSID.trim());
                        wifiAdmin.connetionConfigurationByNetworkId(wifiPassPointConfig.networkId);
                    } else {
                        Glog.E(logTag,"开始连接WiFi--connect--:"+ targetScanResult.SSID.trim());
                        wifiAdmin.connect(targetSSID, "12345678", cipherType);
                    }
                    // Leaves the scan loop once joining has started. Completion is detected by the
                    // broadcast receiver rather than here.
                    break;
                } else {
                    try {
                        // An interrupt only prints its stack trace, and the next round still runs.
                        Thread.sleep(scanIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Glog.E(logTag,"开始连接WiFi--connect--isScanDeviceWifiExist:"+isScanDeviceWifiExist);
            // With no device network found, the home network leads to a LAN search through the
            // router (WIFI_CONNECT_NATWORK). With neither found, a failure toast is shown. Both
            // are handed to messageHandler so they run on the main thread.
            if (!isScanDeviceWifiExist) {
                if (!isScanDeviceWifiExist && isScanHomeWifiExist) {
                    Glog.E(logTag,"开始s扫描本地uid--WiFi--WIFI_CONNECT_NATWORK--isScanDeviceWifiExist:"+isScanDeviceWifiExist);
                    messageHandler.sendEmptyMessage(WIFI_CONNECT_NATWORK);
                } else {
                    Glog.E(logTag,"没有--WIFI_CONNECT_FAIL--isScanDeviceWifiExist:"+isScanDeviceWifiExist);
                    messageHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
                }
            }
            // Written from the worker thread at its end, so a later tap can start a fresh scan.
            scanThread = null;
        }
    }
    /**
     * 根据SSID名获取WifiConfiguration对象
     */
    private WifiConfiguration findConfigurationBySsid(String ssid) {
        WifiConfiguration result = null;
        for (WifiConfiguration configuration : wifiConfigurations) {
            String validConfigureSsid = configuration.SSID.trim();
            if (validConfigureSsid.contains("\"")) {
                validConfigureSsid = validConfigureSsid.replaceAll("\"", "");
            }
            if (validConfigureSsid.equals(ssid)) {
                result = configuration;
                break;
            }
        }
        return result;
    }
    /**
     * 根据设备型号设置设备类型并更新分组
     */
    @SuppressWarnings("deprecation")
    private void applyDeviceType(ClassCode deviceModel) {

        switch (deviceModel) {
            case IP_Camera_CEILING_LAMP:
                deviceType = 45;
                break;

            case IP_Camera_Trinity:
                deviceType = 41;
                break;

            case IP_Camera:
                deviceType = 4;
                break;

            case IP_Camera_PIR_OUT:
                deviceType = 44;
                break;

            case TUTKGateway:
                deviceType = 1;
                break;

            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
                deviceType = 2;
                break;

            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
                deviceType = 3;
                break;

            case TUTK_PIR:
            case PIR_1_Dayang:
                deviceType = 14;
                break;

            case TUTK_Door:
            case Door_1_Dayang:
                deviceType = 11;
                break;

            case TUTK_Water:
                deviceType = 13;
                break;
            case TUTK_Smoke:

                deviceType = 12;
                break;
            case TUTK_Siren:
                deviceType = 20;
                break;
            case TUTK_Gas:
                deviceType = 15;
                break;
            case TUTK_Vibrate:
                deviceType = 16;
                break;
            case FAN:
                deviceType = 40;
                break;
            case  Fragrance_Lamp:
                deviceType = 43;
                break;
            // An unlisted model leaves deviceType at its previous value (0 on first use), and that
            // value is then used for the group lookup and saved with the device.
            default:
                break;
        }
        Glog.E(logTag,"---deviceType:"+deviceType);
        try {
            // Looks up the first group whose deviceType column equals the value just chosen.
            GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", Integer.valueOf(deviceType)).findFirst();
            if (mGroupType == null) {
                mGroupType = new GroupType(DeviceType.TypeUtil.getTypeStr(Activity_Auto_Connect_Device.this, deviceType), deviceType);
                mGroupType.setGroupName(DeviceType.TypeUtil.getTypeStr(Activity_Auto_Connect_Device.this, deviceType));
                Glog.E(logTag,"---mGroupType==null--");
                BaseApplication.getDbManager().save(mGroupType);
            } else {
                Glog.E(logTag,"---mGroupType!=null--");
                mGroupType.addDevNumber();
                BaseApplication.getDbManager().update(mGroupType);
            }
            Glog.E(logTag,mGroupType.toString());
        } catch (DbException e) {
            e.printStackTrace();

        }
    }
    /**
     * 保存设备
     */
    private boolean saveDevice(String prodName, ClassCode deviceModel) {
        Glog.E("Orsino", "2s dismiss by jumpToAddDeviceSuccess");
        boolean saveResult = false;
        try {
            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceUid).findFirst();
            if (deviceBase == null) {
                applyDeviceType(deviceModel);
                DeviceBase newDeviceBase = new DeviceBase("", prodName, deviceUid, devicePassword, deviceModel.getValue(), deviceType, 0);
                // devSsid is non-null only when a device access point was found or the home SSID
                // carried a device prefix. Devices found purely through the router are saved
                // without SSID data.
                if (devSsid != null) {
                    newDeviceBase.setDevSSID(devSsid);
                    newDeviceBase.setDevSSIDPassword(DEVICE_SSID_PASSWORD);
                }
                if (deviceModel==ClassCode.IP_Camera||deviceModel==ClassCode.IP_Camera_Trinity||deviceModel==ClassCode.IP_Camera_PIR_OUT||deviceModel==ClassCode.IP_Camera_CEILING_LAMP){
                    newDeviceBase.setNickName(getText(R.string.txt_camera).toString());
                    newDeviceBase.setAccessory_pic_filepath(null);
                    newDeviceBase.setAccessoryAid(0);
                    newDeviceBase.setAccessoryType(AccessoryType.map(4).getTypeID());
                }
                // A device reached through the home router is marked as a network device; one
                // reached on its own access point is not.
                newDeviceBase.setmIsNetwork(!direct_connected_device);
                BaseApplication.getDbManager().save(newDeviceBase);
                // Marks the application as having just added a camera; jumpToAddDeviceSuccess
                // clears this for other device types.
                BaseApplication.isBingCamera = true;
                saveResult = true;
                Glog.E(logTag,newDeviceBase.toString());
                showToast(getString(R.string.adddev_ok));
                saveResult = true;
            } else {
                showAlert(this,
                        getText(R.string.adddev_tips_warning).toString(),
                        getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                        getText(R.string.adddev_btn_ok).toString());
                saveResult = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            showAlert(this,
                    getText(R.string.adddev_tips_warning).toString(),
                    getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                    getText(R.string.adddev_btn_ok).toString());
        }
        return saveResult;
    }
    /**
     * 开始WIFI扫描
     */
    private void startWifiConnect() {
        showDialog();
        if (wifiAdmin == null)
            wifiAdmin = new WifiAdminUtil(Activity_Auto_Connect_Device.this);
        if (wifiAdmin.openWifi()) {
            String ssid = wifiAdmin.getSSID();
            Glog.E(logTag,"本来就连接的WIFI--**----ssid:" + ssid);
            if (scanThread == null) {
                scanThread = new Thread(new WifiScanTask());
                scanThread.start();
            }
        }
    }
    /**
     * deviceType here is the type given by CheckDeviceAlive, and it is only used to choose the
     * name and ClassCode. The ClassCode-based field of the same name is set later in
     * applyDeviceType. Values 1, 44 and 45 choose specific models. Any other value keeps the
     * default name "IPCamera" with IP_Camera.
     */
    private void addDeviceByType(int deviceType) {
        // Posted 1500 ms after the camera connects; a screen the user has left shows no dialog.
        if (isFinishing()) return;
        // Starting values that the type tests below override.
        String mDeviceName = "IPCamera";
        ClassCode mDeviceModel = ClassCode.IP_Camera;
        if (deviceType == 1) {
            mDeviceName = "IPCamera & Light";
            mDeviceModel = ClassCode.IP_Camera_Trinity;
            Glog.E("Pello","----strProdName:" + mDeviceName);
            Glog.E("Pello","----usDevClassCode:" + mDeviceModel);
        } else if (deviceType == 44) {
            mDeviceName = getString(R.string.pir_camera);
            mDeviceModel = ClassCode.IP_Camera_PIR_OUT;
            Glog.E("Pello","----strProdName:" + mDeviceName);
            Glog.E("Pello","----usDevClassCode:" + mDeviceModel);
        } else if(deviceType == 45){
            mDeviceName = getString(R.string.ceiling_camera);
            mDeviceModel = ClassCode.IP_Camera_CEILING_LAMP;
            Glog.E("Pello","----strProdName:"+mDeviceName);
            Glog.E("Pello","----usDevClassCode:"+mDeviceModel);
        }
        (new ThreadTPNS(Activity_Auto_Connect_Device.this, deviceUid, 2, 2)).start();
        // On success, the change-password dialog leads on to openNextPage. When saveDevice returns
        // false, having already shown its own alert, the progress dialog is closed and a second
        // alert is shown.
        if ( saveDevice(mDeviceName, mDeviceModel) ){
            showChangePasswordDialog();
        }else{
            dismissDialog();
            showAlert(this, getText(R.string.adddev_tips_warning), "The IP camera list was already reached the maximum.", getText(R.string.adddev_ok));
        }

    }
    /**
     * @describe 打开保存设备页面
     */
    private void openSaveDevice(String uid) {
        Intent intent = new Intent(this, Activity_SaveDevice.class);
        Bundle bundle = new Bundle();
        bundle.putString("SCAN_RESULT", uid);
        bundle.putString("SSID", devSsid);
        bundle.putString("SSID_PWD", DEVICE_SSID_PASSWORD);
        bundle.putBoolean("direct_connected_device", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }
    /**
     * 初始化按钮视图
     */
    private void initButtons() {

        autoButton=(Button)findViewById(R.id.btn_auto);
        noAutoButton=(Button)findViewById(R.id.btn_no_auto);

        autoButton.setText(getString(R.string.btn_text_6));
        noAutoButton.setText(getString(R.string.btn_text_3));

        autoButton.setOnClickListener(buttonClickListener);
        noAutoButton.setOnClickListener(buttonClickListener);
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
            }
    }
    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView)findViewById(R.id.text_title);
        titleText.setText(getString(R.string.add_divice));
    }
    /**
     * 连接WIFI超时处理
     */
    private void onConnectTimeout() {
        waitingWifiConnect = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        Glog.E(logTag,"连接wifi超时--------");
        dismissDialog();
        // Lets the next tap start a new scan.
        scanThread = null;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                GToast.show(Activity_Auto_Connect_Device.this, getString(R.string.txt_bing_1));
            }
        });
    }
    /**
     * Wifi广播接收器
     */
    private class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Glog.D(logTag,"收到WiFi广播");
            String ssid = wifiAdmin.getSSID();
            String target = null;
            if (ssid.contains("\""))
                ssid = ssid.replaceAll("\"", "");
            if (useTargetScan) {
                // Broadcasts that arrive before a device network was chosen are ignored.
                if (targetScanResult == null)
                    return;
                target = targetScanResult.SSID.trim();
                if (target.contains("\""))
                    target = target.replaceAll("\"", "");
            } else {
                target = homeScanResult.SSID.trim();
                if (target.contains("\""))
                    target = target.replaceAll("\"", "");
            }
            // The NetworkInfo extra gives the connection state; a broadcast without it, or with a
            // null state, is ignored.
            Parcelable parcelableExtra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (parcelableExtra != null) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                if (state == null) {
                    return;
                }
                boolean isWifiConnected = state == NetworkInfo.State.CONNECTED;
                //网络状况稳定的时候开始更新UI
                if (isWifiConnected&&ssid.equals(target)) {
                    Glog.D(logTag,"收到WiFi广播-----已经连上:" + ssid);
                    // Confirms through wifiAdmin that the device network itself is up before the
                    // timeout is cancelled.
                    if (wifiAdmin.isConnect(targetScanResult)) {
                        if (timeoutTimer != null) {
                            Glog.E(logTag,"开始取消连接wifi超时任务--");
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        // waitingWifiConnect is true from task creation until a timeout.
                        // startLanSearch unregisters this receiver, so later broadcasts cannot
                        // start a second search.
                        if (waitingWifiConnect) {
                            direct_connected_device = true;
                            startLanSearch();
                        }
                    } else {
                        dismissDialog();
                        // When the phone reports the home network instead, the receiver is
                        // removed. The IllegalArgumentException from an unregistered receiver is
                        // only printed.
                        if (wifiAdmin.isConnect(homeScanResult)) {
                            try {
                                if (receiverRegistered) {
                                    unregisterReceiver(wifiReceiver);
                                    receiverRegistered = false;
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 消息处理
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case WIFI_CONNECT_SUC:
                    dismissDialog();
                    messageHandler.removeMessages(WIFI_CONNECT_FAIL);
                    break;
                case WIFI_CONNECT_FAIL:
                    messageHandler.removeMessages(WIFI_CONNECT_FAIL);
                    dismissDialog();
                    GToast.show(Activity_Auto_Connect_Device.this, getString(R.string.txt_bing_1));
                    break;
                case WIFI_CONNECT_NATWORK:
                    messageHandler.removeMessages(WIFI_CONNECT_FAIL);
                    direct_connected_device = false;
                    Glog.E(logTag,"*****----连接本地路由搜索设备--direct_connected_device:" + direct_connected_device);
                    startLanSearch();
                    break;
                // Sent by rdtListener when the password is accepted. The class code travels as a
                // short and ClassCode.map turns it back into the enum.
                case msgAddSuccess:
                    jumpToAddDeviceSuccess(bundle.getString(prodNameKey), ClassCode.map(bundle.getShort(classCodeKey)));
                    break;
                default:
                    break;
            }
        }
    };
    public final int WIFI_CONNECT_SUC = 101, WIFI_CONNECT_FAIL = 102, WIFI_CONNECT_NATWORK = 103;
    /**
     * The numeric type written by applyDeviceType. openNextPage uses it to choose between camera
     * and lighting password pages, and it is also passed on to that page.
     */
    private int deviceType = 0;
    /**
     * direct_connected_device is true when the phone talks to the device on its own access point
     * and false when the device is reached through the home router. It is saved inverted as
     * mIsNetwork and decides whether openNextPage starts a child page or finishes with a result.
     */
    private boolean direct_connected_device = false,isScanDeviceWifiExist = false,isScanHomeWifiExist = false;
    private Timer timeoutTimer = null;
    private boolean waitingWifiConnect = false;
    private final int connectTimeoutMs = 20000;
    /**
     * SSID of the device's access point. It is saved with the device and compared with saved SSIDs
     * in startLanSearch.
     */
    private String devSsid = null;
    private IOTCHomeAutomationCtrl automationCtrl = null;
    private final int lanSearchTimeoutMs = 5000;
    //Lan 搜索回调监听器
    private LanSearchResultObserver lanSearchObserver = new LanSearchResultObserver() {
        @Override
        public void lanSearchUpdate(SIOTCDEVINFO lanNewSearchDevice) {
            if ( lanSearchEnabled ){
                //判断是否已经存在设备列表中
                boolean mIsExsit = false;

                // On a DbException mIsExsit stays false, so the UID is treated as new.
                try {
                    DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", lanNewSearchDevice.uid).findFirst();
                    if(deviceBase==null){
                        mIsExsit=false;
                    } else{
                        mIsExsit=true;
                        Glog.D(logTag,"已经添加过的设备");
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (!mIsExsit){
                    // The first new UID wins: the timeout is cancelled, further updates are
                    // ignored through lanSearchEnabled and the default password is set. The alive
                    // check is then posted to the main thread.
                    deviceUid = null;
                    deviceUid = lanNewSearchDevice.uid;
                    Glog.E(logTag, "mDeviceUID:" + deviceUid);
                    if (deviceUid!=null){
                        Glog.E(logTag, "mDeviceUID!=null----mDeviceUID:" + deviceUid);
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        lanSearchEnabled = false;
                        devicePassword = DEVICE_UID_PASSWORD;

                        messageHandler.removeMessages(WIFI_CONNECT_FAIL);
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        startDeviceCheck();
                            }
                        });
                    }
                }
            }
        }
        @Override
        public void lanSearchCompleted() {
            lanSearchEnabled = true;
            if (deviceUid == null) {
                dismissDialog();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //未搜索到设备UID
                        GToast.show(Activity_Auto_Connect_Device.this, getString(R.string.txt_bing_1));
                    }
                });
            }
        }
        @Override
        public void timeoutLanSearch() {
            //超时
            dismissDialog();
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    GToast.show(Activity_Auto_Connect_Device.this, getString(R.string.lansearch_no_devices));
                }
            });
        }
    };

    /**
     * 开始LAN搜索
     */
    private void startLanSearch() {
        if (isScanDeviceWifiExist == false && isScanHomeWifiExist == true) {
            if (homeSsid.trim().contains("warahome-") || homeSsid.trim().contains("wuucam-") || homeSsid.trim().contains("AP_")) {
                devSsid = homeSsid.trim();
                direct_connected_device = true;
            } else {
                direct_connected_device = false;
            }
        }
        Glog.E(logTag, "Connect_UID----mDevSSID:" + devSsid);
        // Sends WIFI_CONNECT_FAIL once per saved device whose SSID is contained in devSsid, but
        // does not return, so the LAN search below still starts.
        if (savedDevices != null) {
            for (DeviceBase dev : savedDevices) {
                if (dev.getDevSSID() != null && devSsid!=null &&  devSsid.contains(dev.getDevSSID())) {
                    messageHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
                }
            }
        }
        //开始UID扫描
        if (automationCtrl == null) {
            automationCtrl = new IOTCHomeAutomationCtrl();
        }
        showDialog();
        try {
            //在搜索时关闭广播接收
            if (receiverRegistered) {
                unregisterReceiver(wifiReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        //开始UID搜索
        Glog.D(logTag, "开始连接UID");
        // Cleared so that lanSearchCompleted can tell whether this search accepted a UID.
        deviceUid = null;
        // The known device list is passed only when it has entries; otherwise null is passed.
        if (AllDeviceList.mDeviceList.size() > 0) {
            automationCtrl.beginLanSearch(lanSearchTimeoutMs, lanSearchObserver, lanSearchClasses, AllDeviceList.mDeviceList);
        } else {
            automationCtrl.beginLanSearch(lanSearchTimeoutMs, lanSearchObserver, lanSearchClasses, null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            case 0:
                if (resultCode != 0) {
                    intent = getIntent();
                    if (data != null && data.getExtras() != null)
                        intent.putExtras(data.getExtras());
                    setResult(resultCode, intent);
                    finish();
                }
                break;
            case EasyPermissions.SETTINGS_REQ_CODE:
                Glog.D(logTag,"从应用程序设置Activity回来");
                if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startWifiConnect();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_bing_select);
        initToolbar();
        initButtons();
        lanSearchEnabled = true;
        try {
            savedDevices = BaseApplication.getDbManager().findAll(DeviceBase.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startWifiConnect();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.Permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
            }

    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                 getString(R.string.permission_text_7),
                R.string.action_settings, R.string.btn_Cancel, null, perms);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }
    /**
     * Like showAlert, but centres the message text. Its OK button closes the progress dialog, and
     * nothing is shown once the activity is finishing.
     */
    protected void showAddDeviceFailDialog(Context context, CharSequence title, CharSequence message, CharSequence okButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                Glog.E("Orsino", "2s dismiss by " + "showAddDeviceFailDialog" + ",setPositiveButton");
            }
        });
        if (!isFinishing()) {
            AlertDialog alertDialog = builder.show();
            TextView receiveMsgView = (TextView) alertDialog.findViewById(android.R.id.message);
            if (receiveMsgView != null) {
                receiveMsgView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * A single-button alert whose OK also closes the progress dialog. It is skipped once the
     * activity is finishing.
     */
    protected void showAlert(Context context, CharSequence title, CharSequence message, CharSequence okButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                Glog.E("Orsino", "2s dismiss by " + "showAlert" + ",setPositiveButton");
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }
    /**
     * msgAddSuccess is the message code that messageHandler routes to jumpToAddDeviceSuccess;
     * msgPlaceholder has no case in the handler.
     */
    private final int msgPlaceholder = 12, msgAddSuccess = 13;
    public final int REQUESTCODE_TAKEPICTURES = 10;
    public final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 11;
    /**
     * deviceUid and devicePassword are set by the LAN-search observer and read by the check, save
     * and navigation steps. deviceNickname is never assigned here, so the next page receives null.
     */
    private String deviceUid = null, devicePassword = null, deviceNickname = null;
    private final String prodNameKey = "Prod_Name", classCodeKey = "ClassCode";

    /**
     * Handles the RDT check result. passwordResponse 0 shows the wrong-password alert on the UI
     * thread, 1 hands the product name and class code to messageHandler, and any other value is
     * ignored.
     */
    private CheckRDTDevListener rdtListener = new CheckRDTDevListener() {
        @Override
        public void getRDTDeviceCompleted(String szDevName, ClassCode classCode, short passwordResponse, int wifiSetResult, char devVer[]) {
            switch (passwordResponse) {
                case 0:
                    //密码错误
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    showAlert(Activity_Auto_Connect_Device.this,
                            getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_failed_pwd_error).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                        }
                    });
                    break;
                case 1:
                    Bundle params = new Bundle();
                    params.putString(prodNameKey, szDevName);
                    params.putShort(classCodeKey, (short) classCode.getValue());
                    Message msgAddSuccessMsg = messageHandler.obtainMessage(msgAddSuccess);
                    msgAddSuccessMsg.setData(params);
                    msgAddSuccessMsg.sendToTarget();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void getRDTCheckingErr(int i, int j, int what) {
            Glog.E("Orsino", "Activity_Auto_Connect_Device,getRDTCheckingErr!!!");
            if (i == 5566 && j == 7788) {
                switch (what) {
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        showAddDeviceFailDialog(Activity_Auto_Connect_Device.this,
                                getText(R.string.adddev_tips_failed_title).toString(),
                                getText(R.string.adddev_tips_failed_not_fund).toString(),
                                getText(R.string.btn_Ok));
                            }
                        });
                        break;

                    default:
                        break;
                }

            } else if (i == 1 && j == 1 && what == 1) {

                dismissDialog();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GToast.show(Activity_Auto_Connect_Device.this, getString(R.string.txt_bing_1));
                    }
                });

            }

        }
    };

    /**
     * Handles camera check results. getCheckingErr maps each negative code to an alert, -3 opens
     * the save-device page instead, and codes not listed show nothing after the progress dialog
     * closes.
     */
    private CheckDevListener checkListener = new CheckDevListener() {
        @Override
        public void getCheckingErr(final int mResult) {

            Glog.E("Orsino", "Activity_Auto_Connect_Device--" + "getCheckingErr!!!" + "result:" + mResult);
            dismissDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (mResult) {
                        case -9:
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_network_unreachable).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -8:
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_get_wifilist).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -7:
                            //通道创建失败
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_create_channel).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -6:
                            //不能连接AP
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_cant_connect_AP).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -5:
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_create_session).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -4:
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_set_wifi).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -3:
                            openSaveDevice(deviceUid);

                            break;
                        case -2:
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_check_failed).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -1:
                            showAlert(Activity_Auto_Connect_Device.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_check_unknown).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        default:
                            break;
                    }
                }
            });

        }

        @Override
        public void getConnected(final MyCamera camera, final int type) {
            Glog.E(logTag, "--------------------------------------------" + "type:" + type);
            Glog.E("Orsino", "Activity_Auto_Connect_Device,MyCamera---" +
                    "getUUID:" + camera.getUUID() +
                    ",getUID:" + camera.getUID() +
                    ",getName:" + camera.getName()
            );
            Glog.E(logTag, "--------------------------------------------");
            Glog.D("Orsino", "Activity_Auto_Connect_Device," + "getConnected!!!");
            if (devicePassword != null) {

                // The test accepts 8 to 20 characters made of letters then digits, or digits then
                // letters. "abc12345" matches, while "a1b2c3d4" does not.
                if(devicePassword.length()>=8&&devicePassword.length()<=20&&(devicePassword.matches("[a-zA-Z]+[0-9]+")||devicePassword.matches("[0-9]+[a-zA-Z]+"))){
                    camera.disconnect();
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addDeviceByType(type);
                        }
                    }, 1500);
                }else{
                    camera.disconnect();
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addDeviceByType(type);
                        }
                    }, 1500);
                }
            }
        }
        @Override
        public void getConnected(final MyCamera camera) {
            Glog.D("Orsino", "Activity_Auto_Connect_Device," + "MyCamera--" + "getConnected!!!");

            if (devicePassword != null) {
                if(devicePassword.length()>=8&&devicePassword.length()<=20&&(devicePassword.matches("[a-zA-Z]+[0-9]+")||devicePassword.matches("[0-9]+[a-zA-Z]+"))){
                    camera.disconnect();
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addDeviceByType(0);
                        }
                    }, 1500);
                }else{
                    camera.disconnect();
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addDeviceByType(0);
                        }
                    }, 1500);
                }
            }
        }
    };

    private CheckDeviceAlive deviceAliveChecker = null;

    //检查设备是否在线
    private void startDeviceCheck() {
        deviceAliveChecker = new CheckDeviceAlive(this, rdtListener, checkListener, "", deviceUid, devicePassword);
        deviceAliveChecker.startCheck();
    }


    //密码更改弹框
    private boolean changePasswordFirst = false;

    /**
     * The entered text passed to right_click is not read. Both buttons only dismiss the dialog,
     * record the choice and call openNextPage.
     */
    private void showChangePasswordDialog() {
        Custom_Dialog_Edit changePasswordDialog = new Custom_Dialog_Edit(this, null, getString(R.string.text_chang_password), null,
                getString(R.string.btn_Cancel), getString(R.string.btn_Ok), false, false, 20);
        changePasswordDialog.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {

            @Override
            public void left_click(DialogInterface dialog) {
                //直接点击状态
                dialog.dismiss();
                changePasswordFirst = true;
                openNextPage();
            }

            @Override
            public void right_click(DialogInterface dialog, String input) {
                //输入密码点击状态
                dialog.dismiss();
                changePasswordFirst = false;
                openNextPage();
            }
        });
        changePasswordDialog.show();
    }

    /**
     * For example, a check that did not skip the password change goes to SecurityPasswordActivity
     * for deviceType 41 and to Activity_Lighting_Change_Password for deviceType 2. A directly
     * connected device opens the page with request code 0, whose result onActivityResult forwards.
     * A device found through the router finishes this activity with RESULT_OK and the same extras.
     */
    private void openNextPage() {
        dismissDialog();
        Intent intent = new Intent();
        if ( changePasswordFirst ){
            intent.setClass(Activity_Auto_Connect_Device.this,  Activity_Model_Select.class);
        }else{
            switch (deviceType) {
                case 4:
                case 41:
                case 44:
                case 45:
                    intent.setClass(Activity_Auto_Connect_Device.this, SecurityPasswordActivity.class);
                    break;
                default:
                    intent.setClass(Activity_Auto_Connect_Device.this, Activity_Lighting_Change_Password.class);
                    break;
            }
        }
        Bundle bundle = new Bundle();
        // The device password is taken from BaseApplication's DEVICE_PWD rather than from this
        // class's DEVICE_UID_PASSWORD.
        bundle.putString("dev_password", BaseApplication.getInstance().DEVICE_PWD);
        bundle.putBoolean("bing", true);
        bundle.putLong("db_id", dbId);
        bundle.putString("dev_nickname", deviceNickname);
        bundle.putString("dev_uid", deviceUid);
        bundle.putInt("deviceType", deviceType);
        bundle.putString("view_acc", "admin");
        bundle.putString("view_pwd", devicePassword);
        bundle.putInt("camera_channel", 0);

        intent.putExtras(bundle);
        if (direct_connected_device) {
            startActivityForResult(intent, 0);
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Runs on the main thread through messageHandler. The three camera models listed are saved
     * later in checkListener.getConnected; IP_Camera_PIR_OUT is not among them, so it takes the
     * default path. For other models, a new UID is saved with isBingCamera false and the
     * change-password dialog is shown, while a duplicate UID or a database error shows the
     * duplicate alert.
     */
    public void jumpToAddDeviceSuccess(String mProdName, ClassCode classCode) {
        Glog.D("Orsino", "jumpToAddDeviceSuccess = " + classCode);
        switch (classCode) {
            case IP_Camera:
            case IP_Camera_Trinity:
            case IP_Camera_CEILING_LAMP:
                //后面的内容在先add摄像头在回调中的getConnected中
                break;
            default:
                dismissDialog();
                Glog.E("Orsino", "2s dismiss by " + "jumpToAddDeviceSuccess");
                try {
                    DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceUid).findFirst();
                    if (deviceBase == null) {

                        applyDeviceType(classCode);
                        DeviceBase deviceD = new DeviceBase("", mProdName, deviceUid, devicePassword, classCode.getValue(), deviceType, 0);
                        if (devSsid != null) {
                            deviceD.setDevSSID(devSsid);
                            deviceD.setDevSSIDPassword(DEVICE_SSID_PASSWORD);
                        }
                        // As in saveDevice, router-found devices are flagged as network devices.
                        deviceD.setmIsNetwork(!direct_connected_device);
                        BaseApplication.getDbManager().save(deviceD);
                        BaseApplication.isBingCamera = false;
                        Glog.E(logTag, deviceD.toString());
                        showChangePasswordDialog();
                        break;
                    } else {
                        showAlert(Activity_Auto_Connect_Device.this,
                                getText(R.string.adddev_tips_warning).toString(),
                                getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                                getText(R.string.adddev_btn_ok).toString());
                        break;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    showAlert(Activity_Auto_Connect_Device.this,
                            getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                }
        }
    }
}

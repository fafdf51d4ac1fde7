/*
 * Moves a camera onto a Wi-Fi network picked from the camera's own access-point scan, then waits
 * until the phone can reach the camera on that network. onCreate loads the device record named by
 * the dev_uid extra, builds its camera session and asks the camera for its access-point list, and
 * the reply fills the list view. Picking a row opens a password dialog, whose ok callback sends
 * the set-Wi-Fi request; the camera's reply starts WifiConnectTask, which moves the phone onto the
 * same SSID. WifiReceiver then starts a search that reconnects to the camera up to five times, 15
 * seconds apart, and finishes with RESULT_OK either way, deleting the device record when every
 * attempt fails. The session, channel and IO-control callbacks and the receiver post to one
 * main-thread handler keyed by message what, while Timer timeouts close the progress dialog (5 s
 * for list and set) or finish the screen (15 s for the phone's connect).
 */
package calvotra.view.add;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTimeZone;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.ex.DbException;

import pushservice.TutkIntentService;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.interfaces.PwdDialogListener;
import calvotra.util.BluetoothUtils;
import calvotra.util.EasyPermissions;
import calvotra.util.WifiAdminUtil;
import calvotra.util.WifiConnect;
import calvotra.view.camera.MultiViewActivity;
import calvotra.widget.dialog.Custom_Pwd_Dialog;
import calvotra.widget.serve.CommonTUTKPush;

/**
 * Acts as its own IOTC listener, password-dialog listener and permission callback target, so
 * camera events, the entered password and permission results all land in this instance.
 */
public class CameraWiFiActivity extends BaseActivity implements IRegisterIOTCListener, PwdDialogListener, EasyPermissions.PermissionCallbacks {
    private final String tag = CameraWiFiActivity.class.getSimpleName();
    /**
     * SSID strings shown in the list, one per entry of m_wifiList at the same index; null until
     * the first list reply, and the adapter is only created after it is set.
     */
    private String[] wifiNames = null;

    /**
     * Row the user last tapped, used by ok() to pick the SWifiAp; stays -1 until a row is clicked.
     */
    private int selectedIndex = -1;
    private ListView listView;
    private NicnameAdapter wifiAdapter;
    private MyCamera camera;
    /**
     * Access points parsed from the camera's latest list reply; cleared and rebuilt on each reply,
     * so wifiNames and the clicked index both refer to this list.
     */
    public List<SWifiAp> m_wifiList = new ArrayList<>();
    private String devUid;
    /**
     * AV channel read from the device record; receiveChannelInfo forwards only events for this
     * channel, while requests go out on Camera.DEFAULT_AV_CHANNEL.
     */
    private int channel = 0;
    /**
     * Local message codes posted to the same handler that receives IOTC message types and
     * connection result codes as msg.what, so any new local code has to differ from every value
     * those callbacks forward.
     */
    private static final int msgFinish = 303, msgSearchDevice = 304;
    private HomeAutomationCamera homeCamera;
    /**
     * A null timer means no timeout of that kind is armed; each is cleared when its reply or
     * broadcast arrives, and the list and set timers also clear themselves when they fire.
     */
    private Timer listTimeoutTimer = null, setWifiTimer = null, connectTimer = null;
    private final int permissionRequestCode = 1010;
    private WifiReceiver wifiReceiver;
    /**
     * Tracks whether wifiReceiver is registered, so it is registered at most once and unregistered
     * only when present.
     */
    private boolean receiverRegistered = false;
    /**
     * Created on the main thread, so every message runs there; camera callbacks, the receiver and
     * the search loop post here instead of touching views from their own threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Session and channel messages carry no "data" entry, so data is null for them; only
            // the list case reads it, behind its own length checks.
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");

            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
                    if (listTimeoutTimer != null) {
                        listTimeoutTimer.cancel();
                        listTimeoutTimer = null;
                    }
                    m_wifiList.clear();
                    int enumIndex = 0;
                    // The reply starts with a little-endian int count of entries; a null payload
                    // or one shorter than 4 bytes yields 0 and leaves the list empty.
                    int count = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, enumIndex) : 0;
                    // Entries sit every cellSize bytes after the 4-byte count, but only the first
                    // 36 bytes of each are read: a 32-byte SSID, then mode, enctype, signal and
                    // status.
                    int cellSize = SWifiAp.getTotalSize();
                    if (count > 0 && data.length >= 4 + 36) {
                        for (int i = 0; i < count; ++i) {
                            // The offset is computed as a long and checked before copying, so a
                            // count larger than the payload stops at the last whole entry. With a
                            // cell size of 36 and 76 bytes of data, a count of 3 reads cells at 4
                            // and 40 and stops at 76, since 76 + 36 > 76.
                            long cellStart = ((long) i * cellSize) + 4;
                            if (cellStart + 36 > data.length) {
                                break;
                            }
                            enumIndex = 0;
                            byte[] bySsid = new byte[32];
                            System.arraycopy(data, (i * cellSize) + 4, bySsid, enumIndex, 32);
                            byte byMode = data[(i * cellSize) + 4 + 32];
                            byte byEnctype = data[(i * cellSize) + 4 + 33];
                            byte bySignal = data[(i * cellSize) + 4 + 34];
                            byte byStatus = data[(i * cellSize) + 4 + 35];
                            SWifiAp ap = new SWifiAp(bySsid, byMode, byEnctype,
                                    bySignal, byStatus);
                            m_wifiList.add(ap);
                        }
                    }
                    // Dismissal and refresh happen even when no entry was parsed, which shows an
                    // empty list.
                    dismissDialog();
                    updateWifiList();
                    Glog.E("--", "get-----AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP----");
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
                    Glog.E("--", "get-----AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP----");
                    Glog.E("--", "已发送密码给设备----");
                    // The camera is switching to the new network, so this session is dropped
                    // before the phone changes Wi-Fi.
                    camera.disconnect();
                    if (setWifiTimer != null) {
                        setWifiTimer.cancel();
                        setWifiTimer = null;
                    }
                    // WifiConnectTask's constructor arms the 15-second connect timer here on the
                    // main thread, while its scanning and connecting run on the new thread because
                    // they sleep and block.
                    new Thread(new WifiConnectTask()).start();
                    break;
                // Result code 2 can come from receiveSessionInfo or receiveChannelInfo; it ends
                // the flow only while a search is running, so connections made while loading the
                // list are ignored here.
                case 2://CONNECTION_STATE_CONNECTED
                    Glog.E("--", "--Camera----CONNECTION_STATE_CONNECTED----");
                    if (searching) {
                        Glog.E("--", "----searchDevice----3");
                        dismissDialog();
                        // Removes the pending retry so neither another reconnect nor the give-up
                        // branch runs after success.
                        handler.removeCallbacks(searchRunnable);
                        try {
                            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                                    .where("devUID", "=", devUid).findFirst();
                            if (deviceBase != null) {
                                // Marks the stored device as reachable over the network before
                                // finishing.
                                deviceBase.setmIsNetwork(true);
                                BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        searching = false;
                        handler.sendEmptyMessage(msgFinish);
                    }
                    break;
                // Returns the launching intent unchanged with RESULT_OK; reached after success,
                // after the last failed search attempt and on the connect timeout.
                case msgFinish:
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                // Posted one second after the phone joins the target SSID.
                case msgSearchDevice:
                    startSearchDevice();
                    break;
                default:
                    break;
            }
        }
    };

    //开始搜索设备，每15秒重试一次，超过5次后放弃
    private boolean searching;
    private int searchCount;
    private static final int searchRetryDelay = 15000;
    /**
     * Each run makes one reconnect attempt and reposts itself 15 s later; once searching is false
     * it does nothing, which is how success and onDestroy stop it. From startSearchDevice, counts
     * 0 to 4 each call connetCamrea, so attempts go out at 0, 15, 30, 45 and 60 s, and the run at
     * 75 s sees 5 > 4 and gives up.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            if (searching) {
                // Give-up path: deletes the device record, lowers its group's device count, starts
                // TutkIntentService with the remove-mapping URL for this UID, then finishes. It
                // does not repost, so the loop ends here.
                if (searchCount > 4) {
                    Glog.E("--", "----searchDevice----EXIT---" + searchCount);
                    showToast(getString(R.string.connstus_connection_failed));
                    try {
                        DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                                .where("devUID", "=", devUid).findFirst();
                        if (deviceBase != null) {
                            GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
                                    .where("deviceType", "=", deviceBase.getDeviceType()).findFirst();
                            if (mGroupType != null) {
                                Glog.E("CameraWiFiActivity", mGroupType + "");
                                mGroupType.subtractDevNumber();
                                Glog.E("CameraWiFiActivity", "---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():" + mGroupType.getDevNumber());
                                // A count of zero or less means no devices of that type remain, so
                                // the group row is deleted instead of saved.
                                if (mGroupType.getDevNumber() <= 0) {
                                    BaseApplication.getDbManager().delete(mGroupType);
                                } else {
                                    BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                }
                            }
                            // deviceBase is still read here for its UID, so the record is deleted
                            // only after the push request is built.
                            boolean pushMode = SharedPreUtils.getInstance(CameraWiFiActivity.this).getPushMode();
                            Intent intent = new Intent(CameraWiFiActivity.this, TutkIntentService.class);
                            intent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(CameraWiFiActivity.this, pushMode, deviceBase.getDevUID()));
                            startService(intent);
                            BaseApplication.getDbManager().delete(deviceBase);

                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(msgFinish);

                } else {
                    Glog.E("--", "----searchDevice----2---" + searchCount);
                    // connetCamrea does nothing if the session is already up; success is reported
                    // through case 2 of the handler, not by this call.
                    connetCamrea();
                    handler.postDelayed(this, searchRetryDelay);
                    searchCount++;
                }
            }
        }
    };

    /**
     * Resets the attempt counter and runs the first attempt on the next handler turn rather than
     * inline.
     */
    private void startSearchDevice() {
        Glog.E("--", "----searchDevice----1");
        searching = true;
        searchCount = 0;
        handler.post(searchRunnable);
    }

    /**
     * Runs on the Timer's own thread 5 seconds after a list request with no reply; the list on
     * screen stays as it was.
     */
    private void onWifiListTimeout() {
        listTimeoutTimer = null;
        dismissDialog();
    }

    /**
     * Same for the set-Wi-Fi request: only the dialog closes, and the phone-side connect never
     * starts because it waits for the camera's reply.
     */
    private void onSetWifiTimeout() {
        setWifiTimer = null;
        dismissDialog();
    }

    /**
     * Fires 15 seconds after WifiConnectTask is built unless WifiReceiver cancelled connectTimer;
     * it finishes through the handler because this runs on the Timer thread.
     */
    private void onConnectTimeout() {
        dismissDialog();
        handler.sendEmptyMessage(msgFinish);
    }

    /**
     * Reads a zero-terminated fixed-size buffer: stops at the first zero byte or the array end,
     * mapping each byte to one char with no charset decoding. For {'a','b',0,'c'} it returns "ab".
     */
    private static String bytesToString(byte[] bytes) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
            builder.append((char) bytes[i]);
        }
        return builder.toString();
    }

    /**
     * Opens the session first if it is down and homeCamera exists, then sends the list request
     * without waiting for the connection; with no camera nothing is sent and no dialog shows.
     */
    private void loadWifiList() {
        if (camera != null) {
            if (!camera.isSessionConnected()) {
                if(homeCamera != null){
                    camera.connect(homeCamera.getCamera_uid());
                    Glog.E("", "--------camera.connect()---");
                    camera.start(Camera.DEFAULT_AV_CHANNEL,
                            homeCamera.getCamera_acc(), homeCamera.getCamera_pwd());
                }
            }
            showDialog();
            Glog.E("--", "----sendIOCtrl----");
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
                    SMsgAVIoctrlListWifiApReq.parseContent());
            // Only one timeout is armed at a time. A reply cancels it and clears the field, as
            // the timeout itself does, so the next request can arm a new one.
            if (listTimeoutTimer == null) {
                listTimeoutTimer = new Timer();
                listTimeoutTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        onWifiListTimeout();
                    }

                }, 5000);
            }
        }
    }

    /**
     * Refresh repeats the list request only when CAMERA is granted; otherwise it asks again, and
     * the answer comes back through onRequestPermissionsResult.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        TextView textView = (TextView) findViewById(R.id.text_title);
        textView.setText(getString(R.string.add_divice));

        ImageButton btnRefresh = (ImageButton) findViewById(R.id.imagebtn_right);
        btnRefresh.setImageResource(R.drawable.btn_refresh_switch);
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EasyPermissions.hasPermissions(CameraWiFiActivity.this, Manifest.permission.CAMERA)) {
                    loadWifiList();
                } else {
                    EasyPermissions.requestPermissions(CameraWiFiActivity.this, getString(R.string.Permission_text_11),
                            permissionRequestCode, Manifest.permission.CAMERA);
                }

            }
        });

    }

    /**
     * Runs only from the handler after a list reply, so listView has already been set by onCreate.
     */
    private void updateWifiList() {
        // The names are rebuilt from the current list. The adapter reads wifiNames directly, so it
        // is created once and then told of the new names.
        wifiNames = new String[m_wifiList.size()];
        for (int i = 0; i < m_wifiList.size(); i++) {
            wifiNames[i] = bytesToString(m_wifiList.get(i).ssid);
        }
        if (wifiAdapter == null) {
            wifiAdapter = new NicnameAdapter(this);
            listView.setAdapter(wifiAdapter);
        } else {
            wifiAdapter.notifyDataSetChanged();
        }
        // Each camera list also refreshes the phone's own scan, and this is where wifiAdmin is
        // first created, before any row can be picked and WifiConnectTask or WifiReceiver can use
        // it.
        scanWifi();
    }

    //扫描手机周围的WiFi
    private void scanWifi() {
        if (wifiAdmin == null) {
            wifiAdmin = new WifiAdminUtil(this);
        }
        // scanResults is replaced, not filled, by the getWifiList result; the clear only empties
        // the previous list.
        scanResults.clear();
        wifiAdmin.startScan();
        scanResults = wifiAdmin.getWifiList();
        wifiConfigs = wifiAdmin.getConfiguration();
    }

    /**
     * Forwards the channel result code as msg.what only for this camera on the stored channel, so
     * handler case 2 can fire from here as well as from the session callback.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Glog.E("--", "----receiveChannelInfo----resultCode:" + resultCode);
        Glog.E("--", "----receiveChannelInfo----avChannel:" + avChannel);
        if (this.camera == camera && (avChannel == channel)) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            android.os.Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * No channel filter here, and the bundle is empty, so the handler sees no data for these
     * messages.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Glog.E("--", "2----receiveSessionInfo----resultCode:" + resultCode);
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            android.os.Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Frame callbacks are only logged; no video is handled here.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        Glog.E("--", "----receiveFrameInfo----");
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        Glog.E("--", "----receiveFrameData----");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
        Glog.E("--", "----receiveFrameDataForMediaCodec----");
    }

    /**
     * Each IO-control reply for this camera is posted with its type as msg.what and the raw
     * payload under "data"; types the handler does not list fall to default and are dropped.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Glog.E("--", "----receiveIOCtrlData----");
        Glog.E("--", "----receiveIOCtrlData----sessionChannel:" + avChannel);
        Glog.E("--", "----receiveIOCtrlData----data::" + BluetoothUtils.byteArray2HexStr(data));
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            android.os.Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Called by Custom_Pwd_Dialog with the typed password as title, relying on selectedIndex from
     * the row click that opened the dialog. The password is kept in wifiPassword for the
     * phone-side connect and encoded with the platform default charset for the camera.
     */
    @Override
    public void ok(String title) {
        final SWifiAp ap = m_wifiList.get(selectedIndex);
        MultiViewActivity.noResetWiFi = false;
        wifiPassword = title;
        //发送设置WiFi密码命令，等待摄像机回应后再连接WiFi
        if (camera != null) {
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                    SMsgAVIoctrlSetWifiReq.parseContent(ap.ssid,
                            title.getBytes(), ap.mode, ap.enctype));
        }

        // Arms one 5-second guard; the set reply cancels it before starting the phone-side
        // connect.
        if (setWifiTimer == null) {
            setWifiTimer = new Timer();
            setWifiTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    onSetWifiTimeout();
                }

            }, 5000);
        }

        showDialog();
    }

    /**
     * Reads the outer wifiNames array directly, so wifiNames must be assigned before the list asks
     * this adapter for rows.
     */
    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NicnameAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return wifiNames.length;
        }

        @Override
        public Object getItem(int position) {
            return wifiNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row has the same id; the click listener works from the position instead.
            return -1;
        }

        /**
         * Recycles rows through a ViewHolder stored in the view tag, so the text view is looked up
         * once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_nickname, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.Nickname.setText(wifiNames[position]);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView Nickname;
        }
    }

    /**
     * Request code 0 passes a success from a started screen straight up and closes this one;
     * returning from settings closes the screen unless fine location is now granted.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent();
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Glog.E(tag, "resultCode == RESULT_OK");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                break;
            case EasyPermissions.SETTINGS_REQ_CODE:
                //从应用程序设置Activity回来
                calvotra.util.Glog.D(tag, "从应用程序设置Activity回来");
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_zone_settings);
        initToolbar();
        receiverRegistered = false;

        Intent intent = getIntent();
        String devUuid = intent.getStringExtra("dev_uuid");
        // The dev_uid extra keys the device lookup; with no matching record, camera and homeCamera
        // stay null, loadWifiList sends nothing and no IOTC listener is registered.
        devUid = intent.getStringExtra("dev_uid");
        try {
            deviceList = BaseApplication.getDbManager().findAll(DeviceBase.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        try {
            deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                    .where("devUID", "=", devUid).findFirst();
            if (deviceBase != null) {
                // The stored camera channel decides which channel events receiveChannelInfo
                // forwards.
                channel = deviceBase.getCamera_channel();
                Glog.E("CameraWiFiActivity", deviceBase + "");
                ClassCode classCode = ClassCode.map((short) deviceBase.getDevClassCode());
                // The smart-device listener's methods are all empty; camera events arrive only
                // through the IOTC listener registered below.
                homeCamera = (HomeAutomationCamera) SmartDevFactory.onStart_NewSmartDev(devUid, classCode, deviceBase.getDevPassword(),
                        deviceBase.getStrProdName(), deviceBase.getNickName(), deviceBase.getMnSmartLoc(), new IRegisterSmartDevListener() {
                            @Override
                            public void didCompleteWriteData(int parentDevIndex, String devUID, int avIndex, int wStreamType, int channelIndex, Object user) {
                            }

                            @Override
                            public void didCompleteReadData(String devUID, int channelIndex, int sourceIndex, int streamType, Object response) {

                            }

                            @Override
                            public void didResponse_queryDevicePassword(String devUID, short tryTimes) {
                            }

                            @Override
                            public void connectionStatusChanged(String devUID, DevConnStatus connectType, int eventCode) {
                            }
                        });

                camera = homeCamera.getCamera();
                if (camera != null) {
                    // Registering this activity routes session, channel and IO-control events to
                    // the handler until onDestroy unregisters it.
                    camera.registerIOTCListener(this);
                }
            } else {
                Glog.E("CameraWiFiActivity", "----mDeviceBase====null------");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The list request goes out before listView is assigned, which works because the reply
        // only reaches updateWifiList through a handler message processed after onCreate returns.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            loadWifiList();
        } else {
            //第一次请求权限
            EasyPermissions.requestPermissions(this, getString(R.string.Permission_text_11),
                    permissionRequestCode, Manifest.permission.CAMERA);
        }
        listView = (ListView) findViewById(R.id.lvTimeZone);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Remembers the row for ok() and its SSID for WifiConnectTask and WifiReceiver,
                // then asks for the password; the flow continues in ok().
                selectedIndex = position;
                targetSsid = wifiNames[selectedIndex];
                Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(CameraWiFiActivity.this,
                        getText(R.string.txt_pls_enter_pwd).toString());
                dialog.SetDialogListener(CameraWiFiActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                dialog.show();
            }
        });
    }

    private List<DeviceBase> deviceList = null;
    /**
     * Record loaded in onCreate; the success and give-up paths query the database again by devUid
     * instead of reusing it.
     */
    private DeviceBase deviceBase = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further IOTC callbacks from posting into the handler that is cleared
        // below.
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
        // The search, its retries and a pending connect timeout end with the screen.
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(wifiReceiver);
        }
        searching = false;
        // Removes pending searchRunnable posts, the delayed msgSearchDevice and queued camera
        // messages in one call.
        handler.removeCallbacksAndMessages(null);
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        dismissDialog();
    }

    /*===========================================WiFi操作============================================*/
    private WifiAdminUtil wifiAdmin;
    /**
     * 扫描出的网络连接列表
     */
    private List<ScanResult> scanResults = new ArrayList<ScanResult>();
    /**
     * Phone-side scan results and saved configurations, refreshed by scanWifi and by each
     * WifiConnectTask attempt.
     */
    private List<WifiConfiguration> wifiConfigs = new ArrayList<WifiConfiguration>();
    /*===========================================WiFi操作-----END====================================*/

    private String targetSsid = null;
    /**
     * Scan entry whose trimmed SSID matched targetSsid; its capabilities decide cipherType.
     */
    private ScanResult targetScanResult;
    private WifiConnect.WifiCipherType cipherType;
    /**
     * Password from the dialog; used only when no saved configuration exists for the SSID.
     */
    private String wifiPassword = null;
    private static final int connectTimeout = 15000;

    //连接WiFi，15秒超时
    private class WifiConnectTask implements Runnable {
        /**
         * Built on the main thread inside the handler, where it arms the 15-second connectTimer
         * once; run() then does the blocking scan and connect on its own thread.
         */
        public WifiConnectTask() {
            if (connectTimer == null) {
                connectTimer = new Timer();
                connectTimer.schedule(new TimerTask() {
                                          @Override
                                          public void run() {
                                              onConnectTimeout();
                                          }
                                      },
                        connectTimeout);
            }
        }

        @Override
        public void run() {
            // Quotes are removed so the name compares equal to scan SSIDs and to the
            // quote-stripped SSID WifiReceiver reads.
            if (!TextUtils.isEmpty(targetSsid)) {
                if (targetSsid.contains("\"")) {
                    targetSsid = targetSsid.replaceAll("\"", "");
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            }
            wifiAdmin.openWifi();
            //尝试多次查找到要连接的WiFi
            boolean scanSuccess = false;
            // Up to four scans, sleeping 2 seconds after each miss, so a network that never
            // appears costs about 8 seconds; the first trimmed SSID match ends both loops.
            for (int i = 0; i < 4; i++) {
                scanResults.clear();
                wifiAdmin.startScan();
                scanResults = wifiAdmin.getWifiList();
                wifiConfigs = wifiAdmin.getConfiguration();
                for (ScanResult result : scanResults) {
                    Glog.E(tag, "搜索到的WiFi名称--" + result.SSID.trim());
                    if (result.SSID.trim().equals(targetSsid.trim())) {
                        Glog.D(tag, "搜索到本来的WiFi--" + result.SSID.trim());
                        scanSuccess = true;
                        targetScanResult = result;
                    }
                    if (scanSuccess) {
                        break;
                    }
                }
                if (scanSuccess) {
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If no scan matched, nothing further happens here and connectTimer later finishes the
            // screen.
            if (scanSuccess) {
                // WPA is checked before WEP, so a capabilities string such as [WPA2-PSK-CCMP][ESS]
                // gives WIFICIPHER_WPA; anything with neither is treated as open.
                if (targetScanResult.capabilities.toUpperCase().contains("WPA")) {
                    cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                } else if (targetScanResult.capabilities.toUpperCase().contains("WEP")) {
                    cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                } else {
                    cipherType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                }
                WifiConfiguration exsits = wifiAdmin.isExsits(targetScanResult.SSID);
                // The receiver is registered before the connect call so a connectivity broadcast
                // caused by it is not missed.
                registerWifiReceiver();
                // A saved configuration is reused by network id alone, without the new password;
                // otherwise a new connection is made from the password and cipher.
                if (exsits != null) {
                    Glog.D(tag, "开始连接WiFi--connetionConfigurationByNetworkId--:" + targetScanResult.SSID.trim());
                    boolean result = wifiAdmin.connetionConfigurationByNetworkId(exsits.networkId);
                    if(!result){
                        Glog.D(tag, "开始连接WiFi--connetionConfigurationByNetworkId失败 ");
                    }
                } else {
                    Glog.D(tag, "开始连接WiFi--connect--:" + targetScanResult.SSID.trim());
                    boolean result = wifiAdmin.connect(targetScanResult.SSID, wifiPassword, cipherType);
                    if(!result){
                        Glog.D(tag, "开始连接WiFi--connect失败 ");
                    }
                }
            }
        }
    }

    //注册WiFi广播
    private void registerWifiReceiver() {
        // The flag keeps a second task from registering a second receiver; WifiReceiver and
        // onDestroy reset it when they unregister.
        if (!receiverRegistered) {
            wifiReceiver = new WifiReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiReceiver, intentFilter);
            receiverRegistered = true;
        }
    }


    /**
     * Reconnects only when the session is down: it disconnects, then 50 ms later on a new handler
     * for the calling thread reconnects, starts the default AV channel and sends device info,
     * supported stream, audio format and time zone requests. Called from searchRunnable on the
     * main thread; success shows up later as result code 2 in the handler.
     */
    public void connetCamrea() {
        if (camera != null) {
            if (camera.isSessionConnected()) {
                Glog.E("--", "----mCamera.isSessionConnected()****----***---" + camera.isSessionConnected());
            } else {
                Glog.E("--", "----mCamera.connect--------connetNum:" + searchCount);
                Glog.E("--", deviceBase.getDevUID() + "----mCamera.connect--------getCamera_uid:" + homeCamera.getCamera_uid());
                Glog.E("--", "----mCamera.connect--------getCamera_acc:" + homeCamera.getCamera_acc());
                Glog.E("--", "----mCamera.connect--------getCamera_pwd:******");
                if (homeCamera == null) {
                    Glog.E("--", "----mHomeAutomationCamera==null--------" + searchCount);
                }
                // Any existing session is dropped before the delayed reconnect.
                camera.disconnect();
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                camera.connect(homeCamera.getCamera_uid());
                                camera.start(Camera.DEFAULT_AV_CHANNEL,
                                        homeCamera.getCamera_acc(), homeCamera.getCamera_pwd());
                                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                                        SMsgAVIoctrlDeviceInfoReq.parseContent());
                                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                                        SMsgAVIoctrlGetSupportStreamReq.parseContent());
                                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ,
                                        SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                                //同步时区发送获取时区请求
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                                        SMsgAVIoctrlTimeZone.parseContent());
                                camera.LastAudioMode = 1;
                            }
                        }
                        , 50);
            }
        }
    }

    /**
     * Listens for connectivity changes after the phone tries to join targetSsid; matching is by
     * SSID alone once the broadcast carries NetworkInfo.
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Glog.D(tag, "收到WiFi广播");
            String ssid = wifiAdmin.getSSID();
            // Quotes around the SSID are removed so it compares equal to the already stripped
            // targetSsid, so "Home" in quotes becomes Home.
            ssid = ssid.contains("\"") ? ssid.replaceAll("\"", "") : ssid;
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && ssid.equals(targetSsid)) {
                try {
                    // Unregisters itself so later broadcasts are ignored; the catch covers the
                    // case where it is no longer registered.
                    receiverRegistered = false;
                    unregisterReceiver(wifiReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Cancelling connectTimer keeps the timeout from finishing the screen while the
                // search runs.
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
                // The search starts one second after the match, through msgSearchDevice on the
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(msgSearchDevice);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Granting does nothing here; the list is next requested through the toolbar refresh button.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A return from the settings screen, if any, arrives in onActivityResult under
        // EasyPermissions.SETTINGS_REQ_CODE.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(CameraWiFiActivity.this, getString(R.string.permission_text_7),
                R.string.action_settings, R.string.btn_Cancel, null, perms);
    }

    //判断按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns false for that key; other keys get the default
        // handling and its result.
        boolean mBoolean = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                mBoolean = super.onKeyDown(keyCode, event);
                break;
        }
        return mBoolean;
    }

}

/*
 * Lets the user move a camera to another Wi-Fi network. It lists network names, rescans on
 * request, asks for a password when a row is tapped, and sends the new network settings to the
 * camera. Camera responses arrive through the IOTC listener. They are passed to the main-thread
 * handler, which rebuilds the list or finishes with the chosen SSID. Two five-second timers close
 * the progress dialog when no response comes back. The list and its names live in `m_wifiList` and
 * `ssidNames`, and the adapter reads the names.
 */
package calvotra.view.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.ex.DbException;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceBase;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.interfaces.PwdDialogListener;
import calvotra.view.camera.pir_camera.EditDeviceActivity;
import calvotra.view.camera.MultiViewActivity;
import calvotra.widget.dialog.Custom_Pwd_Dialog;

public class SetWiFiActivity extends BaseActivity implements IRegisterIOTCListener, PwdDialogListener {

    private ListView wifiListView;

    /**
     * Names shown by the adapter; `updateSsidList` replaces this array rather than resizing it.
     */
    private String[] ssidNames = null;
    /**
     * Row tapped most recently; `ok` and the `wifiSetMsg` case both read it as an index.
     */
    private int selectedIndex = -1;
    private boolean hasWifiSetting = false;
    private MyCamera camera;
    /**
     * Chooses which application camera list `onCreate` searches; 4 is used when the intent has no
     * value.
     */
    private int deviceType = 4;
    private NicnameAdapter wifiAdapter = null;
    /**
     * Non-null only while a scan request is waiting for its reply, so repeated refresh taps do not
     * stack timers.
     */
    private Timer scanTimer = null;
    private ImageButton refreshButton;
    // Reads a NUL-terminated byte string
    private static String bytesToString(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // Each byte becomes one char with no charset decoding, and reading stops at the first zero
        // or at the end of the array.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != '\0') {
                s.append((char) bytes[i]);
            } else {
                break;
            }
        }
        return s.toString();
    }
    /**
     * Access points parsed from the latest scan reply; it stays empty until a rescan answers.
     */
    public List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(gartevan.com.insraHome.R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(gartevan.com.insraHome.R.id.text_title);
        txtTitle.setText(getString(gartevan.com.insraHome.R.string.txtWiFiSetting));
        refreshButton=(ImageButton) findViewById(gartevan.com.insraHome.R.id.imagebtn_right);
        refreshButton.setImageResource(gartevan.com.insraHome.R.drawable.btn_refresh_switch_back_t);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent, and no dialog is shown, when `onCreate` found no matching
                // camera.
                if(camera != null){
                    showDialog();
                    Glog.E("--","----sendIOCtrl----");
                    // The reply comes back through `receiveIOCtrlData` as
                    // `IOTYPE_USER_IPCAM_LISTWIFIAP_REQ`'s response type and is handled in the
                    // handler.
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
                            SMsgAVIoctrlListWifiApReq.parseContent());
                    // 开启定时
                    if (scanTimer == null) {
                        // If no scan reply cancels this timer within 5000 ms, the task closes the
                        // progress dialog.
                        scanTimer = new Timer();
                        scanTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // The field is cleared before cancelling, so the next refresh tap
                                // can start a fresh timer.
                                Timer fired = scanTimer;
                                scanTimer = null;
                                if (fired != null) {
                                    fired.cancel();
                                }
                                hideScanDialog();
                            }
                        }, 5000);
                    }
                }
            }
        });
        refreshButton.setVisibility(View.VISIBLE);

    }

    private void hideScanDialog() {
        dismissDialog();
    }
    /**
     * Rebuilds every name from `m_wifiList`, then tells the adapter to redraw with the new array
     * length.
     */
    private void updateSsidList(){
        //更新wifi列表
        ssidNames = new String[m_wifiList.size()];
        for(int i=0;i < m_wifiList.size();i++){
            ssidNames[i]=bytesToString(m_wifiList.get(i).ssid);
        }
        if(wifiAdapter != null){
            wifiAdapter.notifyDataSetChanged();
        }
    }
    private void hideSetWifiDialog() {
        dismissDialog();
    }
    /**
     * Private message code that the handler posts to itself after a successful Wi-Fi change.
     */
    private final int wifiSetMsg=303;
    /**
     * Created on the activity's thread, so every case here runs on the UI thread even though
     * replies arrive on camera callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Raw payload packed by `receiveIOCtrlData`; it is null for the self-posted
            // `wifiSetMsg`.
            byte[] data = msg.getData().getByteArray("data");

            switch (msg.what) {
            case wifiSetMsg: {
                // Returns the chosen SSID to the caller through the launching intent with
                // `RESULT_OK`, then closes the screen.
                getIntent().putExtra("ssid", ssidNames[selectedIndex]);
                setResult(RESULT_OK, getIntent());
                finish();
            }
            break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:// 更改wifi成功
            {

                Glog.E("--","get-----"+"AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP"+"----");
                // Stops the five-second timeout so it cannot dismiss a dialog later.
                if (setWifiTimer != null) {
                    setWifiTimer.cancel();
                    setWifiTimer = null;
                }
                try {
                    // Marks the stored device record with this UID as networked; a database error
                    // is only printed, and the flow still finishes.
                    DeviceBase base = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceUid).findFirst();
                    if(base != null){
                        base.setmIsNetwork(true);
                        BaseApplication.getDbManager().saveOrUpdate(base);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Finishing is queued as a separate message rather than done inline.
                handler.sendEmptyMessage(wifiSetMsg);

            }
            break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
                // A reply arrived, so the scan timeout is no longer needed; the old list is then
                // discarded.
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer = null;
                }
                m_wifiList.clear();

                // Little-endian access-point count read from the first 4 bytes; payloads shorter
                // than that count as zero networks.
                int number = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
                int size = SWifiAp.getTotalSize();

                // The 40-byte minimum is 4 count bytes, 32 SSID bytes and 4 status bytes, which is
                // exactly one first record.
                if (number > 0 && data.length >= 40) {
                    // Record i starts at i*size+4, where size is `SWifiAp.getTotalSize()`. For
                    // example, the second record's SSID begins at size+4, and its mode byte sits
                    // 32 bytes later. The loop stops early if the buffer cannot hold a whole
                    // record.
                    for (int i = 0; (i < number) && ((i * size + 4 + 32 + 4) <= data.length); i++) {
                        byte[] ssid = new byte[32];
                        System.arraycopy(data, i * size + 4, ssid, 0, ssid.length);
                        byte mode = data[i * size + 4 + 32];
                        byte enctype = data[i * size + 4 + 32 + 1];
                        byte signal = data[i * size + 4 + 32 + 1 + 1];
                        byte status = data[i * size + 4 + 32 + 1 + 1 + 1];

                        m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
                    }
                }
                // The dialog is dismissed and the names refreshed even when the reply held no
                // networks.
                dismissDialog();
                updateSsidList();
            }
                break;
            default:
                break;
            }

        }
    };
    private final int timeoutMillis=5000;
    private Timer setWifiTimer = null;
    @Override
    public void ok(String pwd) {
        // The network details come from the tapped row of the rescan held in m_wifiList, or of
        // EditDeviceActivity's list when there was no rescan.
        SWifiAp dummy=(m_wifiList.isEmpty() ? EditDeviceActivity.m_wifiList : m_wifiList).get(selectedIndex);
        // Cleared before the request is sent.
        MultiViewActivity.noResetWiFi = false;
        if(camera != null){
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(dummy.ssid,pwd.getBytes(),dummy.mode,dummy.enctype));
        }
        // If no `IOTYPE_USER_IPCAM_SETWIFI_RESP` cancels this timer within 5000 ms, the task only
        // hides the dialog, and the screen stays open.
        if(setWifiTimer == null){
            setWifiTimer = new Timer();
            setWifiTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // 消除dialog
                    Timer fired = setWifiTimer;
                    setWifiTimer = null;
                    if (fired != null) {
                        fired.cancel();
                    }
                    hideSetWifiDialog();
                }
            }, 5000);
        }
        // The progress dialog is shown whether or not a camera was found to send to.
        showDialog();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(gartevan.com.insraHome.R.layout.time_zone_settings);
        initToolbar();
        Intent intent = getIntent();
        String uuid = intent.getStringExtra("dev_uuid");
        // Kept for the database lookup when the set-Wi-Fi reply arrives.
        deviceUid = intent.getStringExtra("dev_uid");
        deviceType = intent.getIntExtra("deviceType", 4);
        // Each device type has its own application camera list, and the first entry whose UUID and
        // UID match case-insensitively is used. Types other than 41, 44 and 45 fall back to the
        // general list.
        switch (deviceType) {
            case 41:
                for (HomeAutomationCamera cameraTmp : BaseApplication.getInstance().getmCameraList_Trunity()) {
                    if (uuid.equalsIgnoreCase(cameraTmp.getCamera().getUUID()) && deviceUid.equalsIgnoreCase(cameraTmp.getCamera().getUID())) {
                        camera = cameraTmp.getCamera();
                        break;
                    }
                }
                break;
            case 44:
                for (HomeAutomationCamera cameraTmp : BaseApplication.getInstance().getmCameraPirList()) {
                    if (uuid.equalsIgnoreCase(cameraTmp.getCamera().getUUID()) && deviceUid.equalsIgnoreCase(cameraTmp.getCamera().getUID())) {
                        camera = cameraTmp.getCamera();
                        break;
                    }
                }
                break;
            case 45:
                for (HomeAutomationCamera cameraTmp : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
                    if (uuid.equalsIgnoreCase(cameraTmp.getCamera().getUUID()) && deviceUid.equalsIgnoreCase(cameraTmp.getCamera().getUID())) {
                        camera = cameraTmp.getCamera();
                        break;
                    }
                }
                break;
            default:
                for (HomeAutomationCamera cameraTmp : BaseApplication.getInstance().getmCameraList()) {
                    if (uuid.equalsIgnoreCase(cameraTmp.getCamera().getUUID()) && deviceUid.equalsIgnoreCase(cameraTmp.getCamera().getUID())) {
                        camera = cameraTmp.getCamera();
                        break;
                    }
                }
                break;
        }
        // Registration lets `receiveIOCtrlData` see this camera's replies; `onDestroy` undoes it.
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
        // The first list comes from the networks already held by `EditDeviceActivity`, so no scan
        // is needed to open the screen.
        ssidNames = new String[EditDeviceActivity.m_wifiList.size()];
        for (int i = 0; i < EditDeviceActivity.m_wifiList.size(); i++) {
            ssidNames[i] = bytesToString(EditDeviceActivity.m_wifiList.get(i).ssid);
        }
        wifiListView = (ListView) findViewById(gartevan.com.insraHome.R.id.lvTimeZone);
        wifiAdapter = new NicnameAdapter(this);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `ok` reads this position once the password dialog confirms.
                selectedIndex = position;
                final Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(SetWiFiActivity.this,
                        getText(gartevan.com.insraHome.R.string.txt_pls_enter_pwd).toString());
                dialog.SetDialogListener(SetWiFiActivity.this);
                dialog.setCanceledOnTouchOutside(true);// 允许点击外部消失
                dialog.getWindow().setWindowAnimations(gartevan.com.insraHome.R.style.setting_dailog_animstyle); // 弹出动画
                dialog.show();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks from reaching this finished activity.
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns false. Every other key goes to the default handling.
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
    private String deviceUid;
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Hand the response over to the UI thread
        if (this.camera == camera) {
            // The channel and payload travel in a Bundle, and the message type becomes `what`, so
            // the handler can switch on it.
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);

            // Replies from other cameras sharing the listener are ignored by the identity check
            // above.
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {

    }

    /**
     * Shows one text row per entry of `ssidNames`. It reads the field on each call, so a replaced
     * array is picked up after `notifyDataSetChanged`.
     */
    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NicnameAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows the current name array, which may come from either network source.
            return ssidNames.length;
        }

        @Override
        public Object getItem(int arg0) {
            return ssidNames[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            // Rows have no stable ids.
            return -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their `ViewHolder` in the view tag, so the text view is looked up
            // only once, when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(gartevan.com.insraHome.R.layout.item_nickname, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(gartevan.com.insraHome.R.id.txtName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.Nickname.setText(ssidNames[position]);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView Nickname;
        }

    }

}

/*
 * Runs the app's home screen. On creation it starts a connection object for every device row in
 * the database, registers the phone with the chosen push provider and lists the device groups. It
 * may also jump straight to a group's screen named by a push or notification intent. startDevice
 * is static and fills the shared device and camera lists, so it can run again after the add wizard
 * without duplicates. The groups list reloads on a broadcast and whenever a started screen
 * returns, keeping the adapter in step with the database.
 */
package calvotra.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

import gartevan.com.insraHome.R;

import pushservice.TutkIntentService;
import util.SharedPreUtils;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.GroupType;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.view.add.Activity_Auto_Connect_Device;
import calvotra.view.camera.MultiViewActivity;
import calvotra.view.fan.Activity_Fan_List;
import calvotra.view.fragranceLamp.Activity_FragranceLamp_List;
import calvotra.view.light.Activity_Lighting_List;
import calvotra.widget.DatabaseManager;
import calvotra.widget.IOTC_GCM_IntentService;
import calvotra.widget.ThreadTPNS;
import calvotra.widget.serve.CommonTUTKPush;
import calvotra.util.Baidu_Push_Utils;
import calvotra.widget.serve.RefreshDataServer;

/**
 * Home screen and launcher. Starts every saved device (the shared lists in BaseApplication and
 * AllDeviceList are filled only here), registers the phone for push, shows the device groups and
 * opens a group's screen, the add-device wizard, Info and the push setting.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which screen returned; NEXT_PAGE is the wizard page this
     * activity starts from the add-device result.
     */
    public static final int REQUEST_CODE_ADD_DEVICE = 1;
    public static final int REQUEST_CODE_PUSH_SETTINGS = 2;
    public static final int REQUEST_CODE_GROUP = 3;
    public static final int REQUEST_CODE_NEXT_PAGE = 4;

    private ListView groupList;
    private GroupAdapter groupAdapter;
    /**
     * Backing list of the adapter. Only loadGroups changes it, in place, and the adapter must be
     * notified after each change.
     */
    private final List<GroupType> groups = new ArrayList<>();
    private RefreshUiReceiver refreshUiReceiver;

    /**
     * Static so that the static startDevice can hand the same listener to every device; it only
     * logs status changes and ignores data callbacks.
     */
    private static final IRegisterSmartDevListener smartDevListener = new IRegisterSmartDevListener() {
        @Override
        public void connectionStatusChanged(String strUID, DevConnStatus devStatus, int line) {
            Glog.E("MainActivity", "connectionStatusChanged:" + strUID + " " + devStatus);
        }

        @Override
        public void didCompleteReadData(String uid, int subIndex, int cmd, int sourceid, Object object) {
        }

        @Override
        public void didCompleteWriteData(int sequenceID, String uid, int subIndex, int cmd, int sourceid, Object object) {
        }

        @Override
        public void didResponse_queryDevicePassword(String uid, short pwd) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        groupList = (ListView) findViewById(R.id.main_group_list);
        // The empty view shows while the adapter has no groups, such as before loadGroups or when
        // the table is empty.
        groupList.setEmptyView(findViewById(R.id.main_empty));
        groupAdapter = new GroupAdapter();
        groupList.setAdapter(groupAdapter);

        findViewById(R.id.main_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, Activity_Auto_Connect_Device.class), REQUEST_CODE_ADD_DEVICE);
            }
        });
        findViewById(R.id.main_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InfoActy.class));
            }
        });
        findViewById(R.id.main_push_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, PushSettingActy.class), REQUEST_CODE_PUSH_SETTINGS);
            }
        });

        refreshUiReceiver = new RefreshUiReceiver();
        // Registered here and unregistered in onDestroy, so the group list refreshes on
        // ACTION_REFRESH_UI only while this activity exists.
        registerReceiver(refreshUiReceiver, new IntentFilter(BaseApplication.ACTION_REFRESH_UI));

        // Devices start before the groups load and before any launch intent is handled, so a
        // screen opened from a push finds its device in AllDeviceList.
        startSavedDevices();
        BaseApplication.getInstance().setOnline(true);
        loadGroups();

        registerPush();
        DatabaseManager.check_mapping_list(this);
        // the service refreshes the gateways' accessories as it starts
        startService(new Intent(this, RefreshDataServer.class));

        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent, not the one that first
        // created the activity.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshUiReceiver);
        super.onDestroy();
    }

    //region devices
    /** Starts every DeviceBase row that is not running yet; the camera list does so for a camera it added. */
    public static void startSavedDevices() {
        // If the query throws, list stays null and no device is started. Calling again is harmless
        // because startDevice skips UIDs already in AllDeviceList.
        List<DeviceBase> list = null;
        try {
            list = BaseApplication.getDbManager().findAll(DeviceBase.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (DeviceBase deviceBase : list) {
                startDevice(deviceBase);
            }
        }
    }

    /**
     * Creates the device through the factory (which connects every kind but the plain IP camera, connected
     * here) and
     * adds it to AllDeviceList; a camera also joins the camera list of its type with its
     * DeviceCameraInfo, as SecurityPasswordActivity does for one bound camera.
     */
    private static void startDevice(DeviceBase deviceBase) {
        // A UID already in AllDeviceList returns early, which keeps repeated calls from adding a
        // second object or a second camera entry.
        if (AllDeviceList.haveSmartDevBase(deviceBase.getDevUID())) {
            return;
        }
        ClassCode classCode = ClassCode.map((short) deviceBase.getDevClassCode());
        SmartDevBase device = SmartDevFactory.onStart_NewSmartDev(deviceBase.getDevUID(),
                classCode,
                deviceBase.getDevPassword(),
                deviceBase.getStrProdName(),
                deviceBase.getNickName(),
                deviceBase.getMnSmartLoc(),
                smartDevListener);
        // The factory returns null for a class code it has no model for; such a row is logged and
        // left unstarted.
        if (device == null) {
            Glog.E("MainActivity", "no device model for " + deviceBase.getDevUID() + " class " + classCode);
            return;
        }
        AllDeviceList.mDeviceList.add(device);
        // Only cameras need the extra lists below; every other kind is done once it is in
        // AllDeviceList.
        if (!(device instanceof HomeAutomationCamera)) {
            return;
        }
        HomeAutomationCamera camera = (HomeAutomationCamera) device;
        Bitmap bmp = null;
        // An empty or missing snapshot leaves bmp null instead of decoding zero bytes.
        if (deviceBase.getSnapshot() != null && deviceBase.getSnapshot().length > 0)
            bmp = DatabaseManager.getBitmapFromByteArray(deviceBase.getSnapshot());
        // The view account is the fixed "admin"; the password is the device's stored one.
        DeviceCameraInfo cameraInfo = new DeviceCameraInfo(deviceBase.getId(), camera.getCamera().getUUID(),
                deviceBase.getNickName(), deviceBase.getDevUID(), "admin", deviceBase.getDevPassword(),
                "", deviceBase.getEventNotification(), deviceBase.getCamera_channel(), bmp);
        cameraInfo.setmMyCamera(camera.getCamera());
        BaseApplication app = BaseApplication.getInstance();
        // The device type picks the pair of lists: 41, 44 and 45 each have their own, and any
        // other type goes to the general one. Camera and info are added together, so both lists of
        // a pair grow in the same order.
        switch (deviceBase.getDeviceType()) {
            case 41:
                app.getmCameraList_Trunity().add(camera);
                app.getDeviceListTrinity().add(cameraInfo);
                break;
            case 44:
                app.getmCameraPirList().add(camera);
                app.getDevicePirList().add(cameraInfo);
                break;
            case 45:
                app.getmCameraListCeilingLamp().add(camera);
                app.getDeviceListCeilingLamp().add(cameraInfo);
                break;
            default:
                app.getmCameraList().add(camera);
                app.getDeviceList().add(cameraInfo);
                // the factory starts no plain IP camera: its session is opened here
                camera.connect(15000);
                break;
        }
    }
    //endregion

    //region groups
    private void loadGroups() {
        // Cleared first so that a reload never duplicates rows. If the query throws, the list
        // stays empty and the adapter still refreshes to show the empty view.
        groups.clear();
        try {
            List<GroupType> list = BaseApplication.getDbManager().findAll(GroupType.class);
            if (list != null)
                groups.addAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
        groupAdapter.notifyDataSetChanged();
    }

    /** Same routing as NotificationActy.openTargetActivity; types without a screen open nothing. */
    private void openTargetActivity(int deviceType, String pushUid) {
        Intent mIntent = new Intent();
        Bundle bnd = new Bundle();
        // Example: type 44 opens MultiViewActivity with DeviceType 44. Type 40 opens the fan list
        // with the FAN class code as dev_classcode. Type 3 returns without starting anything.
        switch (deviceType) {
            case 2:
                mIntent.setClass(MainActivity.this, Activity_Lighting_List.class);
                break;
            case 4:
            case 41:
            case 44:
            case 45:
                mIntent.setClass(MainActivity.this, MultiViewActivity.class);
                mIntent.putExtra("DeviceType", deviceType);
                break;
            case 40:
                bnd.putShort("dev_classcode", (short) ClassCode.FAN.getValue());
                mIntent.putExtras(bnd);
                mIntent.setClass(MainActivity.this, Activity_Fan_List.class);
                break;
            case 43:
                bnd.putShort("dev_classcode", (short) ClassCode.Fragrance_Lamp.getValue());
                mIntent.putExtras(bnd);
                mIntent.setClass(MainActivity.this, Activity_FragranceLamp_List.class);
                break;
            default:
                return;
        }
        // PushUid is only added for launches from a push or notification; a tap on a group passes
        // null.
        if (pushUid != null)
            mIntent.putExtra("PushUid", pushUid);
        // Started for a result so that the group list reloads when the screen closes.
        startActivityForResult(mIntent, REQUEST_CODE_GROUP);
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the texts and the click listener are set again on every bind,
            // making a reused row act for its new group.
            if (convertView == null)
                convertView = LayoutInflater.from(MainActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            final GroupType group = groups.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.getGroupName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    getString(R.string.main_group_count, group.getDevNumber()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTargetActivity(group.getDeviceType(), null);
                }
            });
            return convertView;
        }
    }

    private class RefreshUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_REFRESH_UI broadcast reloads the whole group table; the intent's extras
            // are not read.
            loadGroups();
        }
    }
    //endregion

    //region push
    /**
     * PushMode true (the default): FCM, whose token service only fires on a refresh, so the current
     * token is registered here. False: Baidu, which registers from BaiduPushMessageReceiver.onBind.
     */
    private void registerPush() {
        // pushMode comes from the stored setting; both push threads learn which provider is in use
        // before anything is registered.
        boolean pushMode = SharedPreUtils.getInstance(this).getPushMode();
        IOTC_GCM_IntentService.mSupportBaidu = !pushMode;
        ThreadTPNS.mSupportBaidu = !pushMode;
        if (pushMode) {
            // getToken can still be null on a first start; it is handed to getClientUrl as it is.
            String token = FirebaseInstanceId.getInstance().getToken();
            Intent iTutk = new Intent(this, TutkIntentService.class);
            iTutk.putExtra("url", CommonTUTKPush.getClientUrl(this, true, token));
            startService(iTutk);
        } else {
            PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Baidu_Push_Utils.API_KEY);
        }
    }

    /**
     * "content" is a push JSON (NotificationUtils, NotificationActy) or a Baidu log line
     * (BaiduPushMessageReceiver.appendLog); only a JSON with a known "uid" opens a screen. The camera
     * event notification of MultiViewActivity brings "dev_uid" instead.
     */
    private void handleLaunchIntent(Intent intent) {
        // Example: content {"uid":"X"} sets uid to X. Content that is not JSON, or JSON without
        // uid, is logged and leaves uid null, since getString throws JSONException for a missing
        // key.
        String content = intent.getStringExtra("content");
        String uid = null;
        if (content != null && !content.isEmpty()) {
            // The extra is blanked so that when the activity is recreated with the same intent,
            // the push is not handled twice.
            intent.putExtra("content", "");
            try {
                uid = new JSONObject(content).getString("uid");
            } catch (JSONException e) {
                Log.e("FCM", "MainActivity--content is no push:" + content);
            }
        } else {
            uid = intent.getStringExtra("dev_uid");
            // Removed for the same reason, so the notification's target opens only once.
            intent.removeExtra("dev_uid");
        }
        if (uid == null)
            return;
        try {
            // Only a UID with a saved row opens anything; its stored device type picks the screen
            // and the UID goes along as PushUid.
            DeviceBase db = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", uid).findFirst();
            if (db != null)
                openTargetActivity(db.getDeviceType(), uid);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_DEVICE:
                // Not every path of the wizard hands back the new device's UID: start whatever
                // it saved, and have the gateways' accessories (the lists' rows) asked again.
                if (resultCode == RESULT_OK) {
                    startSavedDevices();
                    startService(new Intent(this, RefreshDataServer.class));
                    // In router mode the result names the wizard's next page; other paths hand
                    // back the wizard's own intent.
                    if (data != null && data.getComponent() != null
                            && !Activity_Auto_Connect_Device.class.getName().equals(data.getComponent().getClassName()))
                        startActivityForResult(data, REQUEST_CODE_NEXT_PAGE);
                }
                // Groups reload whatever the result code, so a cancelled wizard still leaves the
                // list current.
                loadGroups();
                break;
            case REQUEST_CODE_PUSH_SETTINGS:
                // The provider changed: register with the one now chosen.
                if (resultCode == RESULT_OK)
                    registerPush();
                break;
            case REQUEST_CODE_NEXT_PAGE:
            // When the wizard's next page or a group screen closes, the list is reloaded from the
            // database.
            case REQUEST_CODE_GROUP:
                loadGroups();
                break;
        }
    }
}

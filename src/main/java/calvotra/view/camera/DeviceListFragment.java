/*
 * Shows one device type's cameras in a list. From this list the user can open live view, settings,
 * the gallery or events for a row, add a camera through the footer row, mark rows for removal, and
 * reconnect offline cameras. The type given to newInstance picks a pair of BaseApplication lists:
 * device entries that the adapter renders, and camera holders read at the same index, so the two
 * lists must stay aligned. Remove mode, the adapter, the list, the remove bar and the context are
 * static. A reconnect tap restarts the camera directly, or first searches for the device's Wi-Fi
 * and restarts it in connectListener.
 */
package calvotra.view.camera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import pushservice.TutkIntentService;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.control.ConnetDeviceControl;
import calvotra.control.SearchDeviceWiFi;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.GroupType;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.interfaces.ConnetDeviceListener;
import calvotra.interfaces.SearchDeviceWiFiListener;
import calvotra.util.WifiAdminUtil;
import calvotra.view.MainActivity;
import calvotra.view.add.Activity_QR_Code;
import calvotra.view.camera.pir_camera.EditDeviceActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity_Ceiling;
import calvotra.view.camera.pir_camera.LiveViewActivity_Pir;
import calvotra.widget.ThreadTPNS;
import calvotra.widget.dialog.LoadingOldDialog;
import calvotra.widget.dialog.Multi_Setting_custom_Dialog;
import calvotra.widget.serve.CommonTUTKPush;

/**
 * Implements the settings dialog's button listener, so each row's dialog reports the chosen action
 * and that row's index back to the btn_*_click methods below.
 */
public class DeviceListFragment extends Fragment implements Multi_Setting_custom_Dialog.On_Dialog_button_click_Listener {
    /**
     * Selects the device family. 4, 41, 44 and 45 each map to their own BaseApplication lists and
     * live-view screen. The value comes from the "type" argument in onCreate, and any other value
     * falls back to getDeviceList only in the switches that have a default branch.
     */
    private int deviceType = 0;
    /**
     * Cap on cameras per list, checked before a footer tap opens the add screen.
     */
    public static final int CAMERA_MAX_LIMITS = 10;
    /**
     * Static so the static helpers can load animations. It is reassigned to the host activity on
     * every onCreateView.
     */
    private static Context activityContext;
    /**
     * Bottom bar that holds the remove button, slid in and out by showHideDelelteLayout.
     */
    private static RelativeLayout removeLayout;
    private ImageButton removeButton ;
    private static ListView cameraListView;
    /**
     * Static adapter used by notifyData, doDelete and showHideDelelteLayout. It stays null until
     * onCreateView runs, which is why notifyData checks it.
     */
    private static DeviceListAdapter deviceAdapter;
    /**
     * True while rows act as checkboxes. In that mode taps toggle removeItem instead of opening
     * live view, and getView draws checkbox backgrounds and disables the settings button.
     */
    private static boolean isRemovable = false;
    private static ArrayList<Boolean> selectedItems = new ArrayList<>();
    /**
     * The list the adapter renders, taken from BaseApplication in onCreate for the current
     * deviceType. Its items carry the removeItem flag used in remove mode.
     */
    private static List<DeviceCameraInfo> deviceInfoList = null;
    /**
     * Row index of the last reconnect tap. connectListener reads it later to pick which camera to
     * restart after a Wi-Fi connect succeeds.
     */
    private int selectedPosition;
    private WifiAdminUtil wifiAdminUtil = null;
    private SearchDeviceWiFi wifiSearcher = null;
    private ConnetDeviceControl connectControl = null;
    private Intent intent = null;
    /**
     * Overwritten on every getView call, so after a layout pass it holds the last bound row, not
     * any selected device.
     */
    private DeviceCameraInfo currentDevice = null;
    /**
     * Device of the last reconnect tap. connectListener uses its UID and view credentials when
     * restarting the camera.
     */
    private DeviceCameraInfo selectedDevice = null;
    /**
     * Connection-in-progress flag shared by all instances. It is set when a reconnect or Wi-Fi
     * search starts, and cleared by notifyData and by most connect and search failure callbacks.
     */
    private static boolean isConnecting = true;
    /**
     * When nonzero, getView appends the camera's gettempAvIndex() value to each row's status text.
     * It is public and static, so it can be set from outside this class.
     */
    public static int nShowMessageCount = 0;
    /**
     * Created on the first showDialog call and reused after that; dismissDialog accepts it still
     * being null.
     */
    private  LoadingOldDialog loadingDialog;
    /**
     * Push UID passed through newInstance and read back from the arguments in onCreate.
     */
    String pushUid=null ;
    /**
     * Row tap handler. A row whose device is Online opens that type's live-view screen with the
     * device's identity and credentials. A tap past the last device, which is the footer, opens
     * the QR add screen.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Glog.E("DeviceListFragment", "OnItemClickListener---mIsRemovable:" + isRemovable);
            // Remove mode takes priority over navigation; the adapter refresh redraws the checkbox
            // of the toggled row.
            if (isRemovable) {
                // the add row (the footer) is no device to mark
                if (position < deviceInfoList.size())
                    deviceInfoList.get(position).removeItem = !deviceInfoList.get(position).removeItem;
                deviceAdapter.notifyDataSetChanged();
            } else {
                Glog.E("DeviceListFragment","OnItemClickListener---deviceType:"+deviceType);
                // Each case reads its own BaseApplication device list, and a deviceType other than
                // 4, 41, 44 or 45 matches no case, so the tap does nothing. Example: with 3
                // devices, positions 0 to 2 are device rows and position 3 is the footer, which
                // takes the else branch.
                switch (deviceType){
                    case 4 :
                        if (position < BaseApplication.getInstance().getDeviceList().size()){
                            if (BaseApplication.getInstance().getDeviceList().get(position)!=null){
                                // Taps on offline rows are ignored here; those rows are
                                // reconnected with their status button instead.
                                if (BaseApplication.getInstance().getDeviceList().get(position).Online){
                                    Bundle bundle = new Bundle() ;

                                    bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceList().get(position).UID) ;
                                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceList().get(position).UUID) ;
                                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceList().get(position).NickName) ;
                                    bundle.putString("conn_status", BaseApplication.getInstance().getDeviceList().get(position).Status) ;
                                    bundle.putString("view_acc", BaseApplication.getInstance().getDeviceList().get(position).View_Account) ;
                                    bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceList().get(position).View_Password) ;
                                    // Live view opens on channel 0 with MonitorIndex -1. The UID
                                    // and channel 0 are passed a second time under the Originally
                                    // keys.
                                    bundle.putInt("camera_channel", 0) ;
                                    bundle.putInt("MonitorIndex",-1);
                                    bundle.putString("OriginallyUID", BaseApplication.getInstance().getDeviceList().get(position).UID);
                                    bundle.putInt("OriginallyChannelIndex", 0);

                                    Intent intent = new Intent() ;
                                    intent.putExtras(bundle) ;
                                    intent.setClass(getActivity(), LiveViewActivity.class);
                                    // Launched through the host activity, so the result for
                                    // request code 1 goes to the activity's onActivityResult, not
                                    // to this fragment's.
                                    getActivity().startActivityForResult(intent, 1);
                                }
                            }
                        }else {
                            // The add screen opens only while the counted camera list holds fewer
                            // than CAMERA_MAX_LIMITS entries; at 10 entries the footer tap is
                            // ignored.
                            if (BaseApplication.getInstance().getmCameraList().size() < CAMERA_MAX_LIMITS) {
                                Intent intent = new Intent() ;
                                intent.setClass(activityContext, Activity_QR_Code.class);
                                // Started from the fragment with request code 0, so the result
                                // comes back to this fragment's onActivityResult, which handles
                                // RESULT_DEVICE_ADDED.
                                startActivityForResult(intent, 0);
                            }
                        }
                        break ;
                    // Same flow as type 4, but DeviceType is also passed to the live-view screen.
                    case 41 :
                        if (position < BaseApplication.getInstance().getDeviceListTrinity().size()){
                            if (BaseApplication.getInstance().getDeviceListTrinity().get(position)!=null){
                                if (BaseApplication.getInstance().getDeviceListTrinity().get(position).Online){
                                    Bundle bundle = new Bundle() ;

                                    bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceListTrinity().get(position).UID) ;
                                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceListTrinity().get(position).UUID) ;
                                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceListTrinity().get(position).NickName) ;
                                    bundle.putString("conn_status", BaseApplication.getInstance().getDeviceListTrinity().get(position).Status) ;
                                    bundle.putString("view_acc", BaseApplication.getInstance().getDeviceListTrinity().get(position).View_Account) ;
                                    bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceListTrinity().get(position).View_Password) ;
                                    bundle.putInt("camera_channel", 0) ;
                                    bundle.putInt("MonitorIndex",-1);
                                    bundle.putInt("DeviceType",deviceType);
                                    bundle.putString("OriginallyUID", BaseApplication.getInstance().getDeviceListTrinity().get(position).UID);
                                    bundle.putInt("OriginallyChannelIndex", 0);

                                    Intent intent = new Intent() ;
                                    intent.putExtras(bundle) ;
                                    intent.setClass(getActivity(), calvotra.view.camera.pir_camera.LiveViewActivity.class);

                                    getActivity().startActivityForResult(intent, 1);
                                }
                            }
                        }else {
                            if (BaseApplication.getInstance().getmCameraList_Trunity().size() < CAMERA_MAX_LIMITS) {
                                Intent intent = new Intent() ;
                                intent.setClass(activityContext, Activity_QR_Code.class);
                                startActivityForResult(intent, 0);
                            }
                        }
                        break ;
                    // Same flow as type 41, opening LiveViewActivity_Pir for an online device.
                    case 44: //pir camera
                        if (position < BaseApplication.getInstance().getDevicePirList().size()){
                            if (BaseApplication.getInstance().getDevicePirList().get(position)!=null){
                                if (BaseApplication.getInstance().getDevicePirList().get(position).Online){
                                    Bundle bundle = new Bundle() ;
                                    bundle.putString("dev_uid", BaseApplication.getInstance().getDevicePirList().get(position).UID) ;
                                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDevicePirList().get(position).UUID) ;
                                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDevicePirList().get(position).NickName) ;
                                    bundle.putString("conn_status", BaseApplication.getInstance().getDevicePirList().get(position).Status) ;
                                    bundle.putString("view_acc", BaseApplication.getInstance().getDevicePirList().get(position).View_Account) ;
                                    bundle.putString("view_pwd", BaseApplication.getInstance().getDevicePirList().get(position).View_Password) ;
                                    bundle.putInt("camera_channel", 0) ;
                                    bundle.putInt("MonitorIndex",-1);
                                    bundle.putInt("DeviceType",deviceType);
                                    bundle.putString("OriginallyUID", BaseApplication.getInstance().getDevicePirList().get(position).UID);
                                    bundle.putInt("OriginallyChannelIndex", 0);

                                    Intent intent = new Intent() ;
                                    intent.putExtras(bundle) ;
                                    intent.setClass(getActivity(), LiveViewActivity_Pir.class);

                                    getActivity().startActivityForResult(intent, 1);
                                }
                            }
                        }else {
                            if (BaseApplication.getInstance().getmCameraList_Trunity().size() < CAMERA_MAX_LIMITS) {
                                Intent intent = new Intent() ;
                                intent.setClass(activityContext, Activity_QR_Code.class);
                                startActivityForResult(intent, 0);
                            }
                        }
                        break ;
                    // Same flow again, opening LiveViewActivity_Ceiling for an online device.
                    case 45: //Ceiling Camera
                        if (position < BaseApplication.getInstance().getDeviceListCeilingLamp().size()){
                            if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(position)!=null){
                                if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).Online){
                                    Bundle bundle = new Bundle() ;
                                    bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).UID) ;
                                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).UUID) ;
                                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).NickName) ;
                                    bundle.putString("conn_status", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).Status) ;
                                    bundle.putString("view_acc", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).View_Account) ;
                                    bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).View_Password) ;
                                    bundle.putInt("camera_channel", 0) ;
                                    bundle.putInt("MonitorIndex",-1);
                                    bundle.putInt("DeviceType",deviceType);
                                    bundle.putString("OriginallyUID", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).UID);
                                    bundle.putInt("OriginallyChannelIndex", 0);
                                    Intent intent = new Intent() ;
                                    intent.putExtras(bundle) ;
                                    intent.setClass(getActivity(), LiveViewActivity_Ceiling.class);
                                    getActivity().startActivityForResult(intent, 1);
                                }
                            }
                        }else {
                            if (BaseApplication.getInstance().getmCameraList_Trunity().size() < CAMERA_MAX_LIMITS) {
                                Intent intent = new Intent() ;
                                intent.setClass(activityContext, Activity_QR_Code.class);
                                startActivityForResult(intent, 0);
                            }
                        }
                        break ;
                }
            }
        }

    };
    /**
     * Handles no messages. Its only use is the delayed dialog dismissal in connetWiFiSucceed,
     * which it posts to the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Receives the outcome of wifiSearcher.startSearch. ReconnectClickListener starts that search
     * for a direct-connect device whose Wi-Fi network is not the current one.
     */
    private SearchDeviceWiFiListener searchListener = new SearchDeviceWiFiListener() {

        @Override
        public void searchSucceed(ScanResult scanRltWifi) {
            Glog.E("myCamera", "**searchSucceed----");
            // The loading dialog stays up until connectListener reports success (then it is
            // dismissed 3 s later), failure, timeout or a UID failure.
            showDialog();
            Glog.E("DeviceListFragment","WiFi----Succeed-------------searchSucceed");
            // Hands the found access point to the connect control; the outcome arrives in
            // connectListener.
            connectControl.straConnet(scanRltWifi);
        }

        @Override
        public void searchFailure() {
            // A search failure clears isConnecting. The timeout path below only shows the toast
            // and leaves the flag as it was.
            showToast(getString(R.string.text_no_device));
            isConnecting = false;

        }

        @Override
        public void searchTimeOut() {


            showToast(getString(R.string.text_no_device));
        }
    };

    /**
     * Receives the result of connectControl.straConnet. On success it restarts the camera chosen
     * by the last reconnect tap. Each failure path closes the loading dialog and shows the generic
     * error text.
     */
    private ConnetDeviceListener connectListener = new ConnetDeviceListener() {

        @Override
        public void connetWiFiSucceed() {
            // Picks the device list for deviceType, with getDeviceList as the fallback for other
            // values.
            List<DeviceCameraInfo> deviceCameraInfos = null;
            switch(deviceType){
                case 4 :
                    deviceCameraInfos = BaseApplication.getInstance().getDeviceList();
                    break ;
                case 41 :
                    deviceCameraInfos = BaseApplication.getInstance().getDeviceListTrinity();
                    break ;
                case 44 :
                    deviceCameraInfos = BaseApplication.getInstance().getDevicePirList();
                    break ;
                case 45:
                    deviceCameraInfos = BaseApplication.getInstance().getDeviceListCeilingLamp() ;
                    break ;
                default:
                    deviceCameraInfos = BaseApplication.getInstance().getDeviceList();
                    break ;
            }
            // Every device of this type is shown disconnected and offline before the restart, so
            // no row keeps a stale connected state; null entries are skipped.
            for (DeviceCameraInfo dev : deviceCameraInfos) {
                if (dev!=null) {
                    dev.Status = getText(R.string.connstus_disconnect).toString();
                    dev.Online = false;
                }
            }
            notifyData();
            isConnecting = false;

            Glog.E("myCamera", "**connetWiFiSucceed----mPposition:" + selectedPosition);
            // Dismissal is delayed by 3000 ms, so the dialog stays visible while the camera
            // restart below runs.
            handler.postDelayed(new Runnable() {
                public void run() {
                    dismissDialog();
                }
            }, 3000);

            // The camera comes from the type's camera list at selectedPosition, so that list must
            // be aligned with the device list the tap came from. This switch has no default case,
            // so any other type leaves camera null.
            MyCamera camera = null;
            switch(deviceType){

                case 4 :
                    camera = BaseApplication.getInstance().getmCameraList().get(selectedPosition).getCamera();
                    break ;
                case 41 :
                    camera = BaseApplication.getInstance().getmCameraList_Trunity().get(selectedPosition).getCamera();
                    break ;
                case 44 :
                    camera = BaseApplication.getInstance().getmCameraPirList().get(selectedPosition).getCamera();
                    break ;
                case 45:
                    camera = BaseApplication.getInstance().getmCameraListCeilingLamp().get(selectedPosition).getCamera();
                    break ;
            }
            Glog.E("myCamera", "--------camera.disconnect()---camera.getUID():" + camera.getUID());
            // The old session is torn down before connecting to selectedDevice's UID. Channel 0 is
            // then started with that device's view account and password.
            camera.disconnect();
            camera.connect(selectedDevice.UID);
            Glog.E("myCamera", "**connetWiFiSucceed----camera.connect(dev.UID):" + selectedDevice.UID);
            Glog.E("", "--------camera.connect()");
            camera.start(0, selectedDevice.View_Account, selectedDevice.View_Password);

            // After start, four requests go out on channel 0: device info, supported streams,
            // audio output format and time zone. ReconnectClickListener sends the same sequence.
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
                    .parseContent());

            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
                    .parseContent());
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
                    .parseContent());

            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
                    .parseContent());

            Glog.E("DeviceListFragment","WiFi----Succeed-------------connetWiFiSucceed");
        }

        @Override
        public void connetFailure() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));
            isConnecting = false;
        }

        @Override
        public void connetTimeOut() {
            // The dialog and toast calls are wrapped, so an exception from them, such as getString
            // on a detached fragment, still lets isConnecting be cleared below.
            try {
                dismissDialog();
                showToast(getString(R.string.error_text_1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            isConnecting = false;

        }

        @Override
        public void getUidFailure() {
            // Unlike the other failure callbacks, this one leaves isConnecting unchanged.
            dismissDialog();
            showToast(getString(R.string.error_text_1));

        }

        // A request to enter the device password gets no response in this list.
        @Override
        public void toEnterDevicePassword(String qrnumber) {

        }
    };

    /**
     * Has no body; it is called after list refreshes, removals and view creation.
     */
    private static void clearState() {
    }

    /**
     * Checks only the active network. It returns true when that network exists, reports connected
     * and is in state CONNECTED, and false when the service or the active network is missing.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()
                    && activeInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Factory that stores the type and push UID as arguments, so a recreated fragment gets them
     * back and onCreate can read them.
     */
    public static DeviceListFragment newInstance(int type,String pushUid) {
        DeviceListFragment fragment = new DeviceListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("PushUid",pushUid);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the QR add screen started from the footer, is handled. Codes 1 and
        // 2 are started through the host activity and are not delivered here.
        switch(requestCode) {
            case 0:

                switch(resultCode) {
                    // The extras are read without a null check, so a RESULT_DEVICE_ADDED result
                    // must carry them; the UID is what locates the new camera below.
                    case Activity_QR_Code.RESULT_DEVICE_ADDED:

                        Bundle bundle = data.getExtras() ;
                        long id = bundle.getLong("db_id") ;

                        String nickname = bundle.getString("dev_nickname") ;
                        String uid = bundle.getString("dev_uid") ;
                        String acc = bundle.getString("view_acc") ;
                        String pwd = bundle.getString("view_pwd") ;
                        int channel = bundle.getInt("camera_channel") ;

                        MyCamera camera = null ;
                        // the camera just added is started (joins its type's list) as the home screen does
                        MainActivity.startSavedDevices();
                        // Searches this deviceType's camera list for the new UID. With no match,
                        // or with another type, camera stays null and nothing is refreshed.
                        switch (deviceType){
                            case 4 :
                                for (HomeAutomationCamera device : BaseApplication.getInstance().getmCameraList()) {
                                    if (device.getCamera().getUID().equals(uid)) {
                                        camera = device.getCamera();
                                        break;
                                    }
                                }
                                break ;
                            case 41 :
                                for (HomeAutomationCamera device : BaseApplication.getInstance().getmCameraList_Trunity()) {
                                    if (device.getCamera().getUID().equals(uid)) {
                                        camera = device.getCamera();
                                        break;
                                    }
                                }
                                break ;
                            case 44 :
                                for (HomeAutomationCamera device : BaseApplication.getInstance().getmCameraPirList()) {
                                    if (device.getCamera().getUID().equals(uid)) {
                                        camera = device.getCamera();
                                        break;
                                    }
                                }
                                break ;
                            case 45:
                                for (HomeAutomationCamera device : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
                                    if (device.getCamera().getUID().equals(uid)) {
                                        camera = device.getCamera();
                                        break;
                                    }
                                }
                                break ;
                        }
                        // The host activity is cast to InitCamActivity, so this fragment must be
                        // hosted by one. Its initCameraList(true) runs before the rows are
                        // refreshed.
                        if (camera != null){
                            ((InitCamActivity)getActivity()).initCameraList(true);
                            notifyData();
                        }

                        break ;

                    default:
                        break ;
                }
        }
    }

    /**
     * Static toggle for remove mode. It uses the shared adapter, bar and context, so onCreateView
     * must have run first.
     */
    public static void showHideDelelteLayout(int type) {
        Animation actionBarAnimation;

        // Leaving remove mode redraws the rows without checkboxes, then slides the bar out and
        // hides it.
        if (isRemovable) {
            isRemovable = !isRemovable;
            deviceAdapter.notifyDataSetChanged();

            actionBarAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.bottombar_slide_hide);
            removeLayout.startAnimation(actionBarAnimation);
            removeLayout.setVisibility(View.GONE);
        } else {
            isRemovable = !isRemovable;
            // Entering remove mode clears every removeItem flag first, so marks from an earlier
            // session never carry into a delete.
            for (DeviceCameraInfo device : deviceInfoList) {
                device.removeItem = false;
            }
            deviceAdapter.notifyDataSetChanged();

            actionBarAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.bottombar_slide_show);
            removeLayout.startAnimation(actionBarAnimation);
            removeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes every marked row of the shared list through the adapter, and does nothing outside
     * remove mode.
     */
    public static void doDelete(int type) {
        if (!isRemovable) return;

        List<DeviceCameraInfo> devList = deviceInfoList ;

        for (int j = 0; j < devList.size(); j++) {
            if (devList.get(j).removeItem) {
                deviceAdapter.removeDevice(j);
                // removeDevice drops the entry at j from the type's device list, and this loop
                // relies on that being the same list as devList. j-- re-checks the index that the
                // next entry shifts into. Example with flags [true, true, false]: j=0 removes one,
                // leaving [true, false]; j returns to 0 and removes again, leaving [false]; at j=0
                // the flag is false and the loop ends.
                j-- ;
            }
        }
    }

    /**
     * Reads the arguments, builds the Wi-Fi helpers wired to this fragment's listeners, and binds
     * deviceInfoList to the list for deviceType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // getInt returns 0 when the key is missing; 0 matches no case below and selects
            // getDeviceList through the default.
            deviceType = bundle.getInt("type");
            pushUid = bundle.getString("PushUid");
        }

        wifiAdminUtil = new WifiAdminUtil(getActivity());

        // The search and connect helpers report through searchListener and connectListener. Those
        // are field initialisers, which have already run by the time onCreate is called.
        wifiSearcher = new SearchDeviceWiFi(getActivity(), searchListener);

        connectControl = new ConnetDeviceControl(getActivity(), connectListener);

        switch(deviceType){
            case 4 :
                deviceInfoList = BaseApplication.getInstance().getDeviceList();
                break ;
            case 41 :
                deviceInfoList = BaseApplication.getInstance().getDeviceListTrinity();
                break ;
            case 44 :
                deviceInfoList = BaseApplication.getInstance().getDevicePirList();
                break ;
            case 45:
                deviceInfoList = BaseApplication.getInstance().getDeviceListCeilingLamp() ;
                break ;
            default:
                deviceInfoList = BaseApplication.getInstance().getDeviceList();
                break ;
        }
    }

    /**
     * Inflates the list, stores its views in the static fields, attaches the adapter, tap handler
     * and footer, and wires the remove button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static context, list, bar and adapter are replaced on each call, so the static
        // helpers act on the views of the instance created last.
        activityContext = getActivity();

        View view = inflater.inflate(R.layout.device_list_fragment, container, false);

        cameraListView = (ListView) view.findViewById(R.id.lstCameraList);
        removeLayout = (RelativeLayout) view.findViewById(R.id.layoutRemove);
        removeButton = (ImageButton) view.findViewById(R.id.btnRemove);

        // The adapter reads deviceInfoList, which must already have been set in onCreate.
        deviceAdapter = new DeviceListAdapter(activityContext);
        cameraListView.setAdapter(deviceAdapter);
        cameraListView.setOnItemClickListener(itemClickListener);

        // The footer is selectable, so tapping it reaches itemClickListener with a position equal
        // to the number of devices, which is the add-camera case.
        cameraListView.addFooterView(inflater.inflate(R.layout.device_list_footer, cameraListView, false), null, true);

        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With at least one row marked, the user is asked for confirmation; with none, the
                // tap just leaves remove mode through the host.
                if (checkDelete()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    TextView message = new TextView(getActivity());
                    // Padding is 10 dp left and right and 20 dp top and bottom, converted to
                    // pixels. At density 2.0, 10 dp becomes 20 px and 20 dp becomes 40 px.
                    message.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
                            , (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
                            , (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
                            , (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                    message.setTextSize(20);
                    message.setText(getString(R.string.listView_Device_MENU_Remove));
                    builder.setView(message);
                    // Cancel only toggles remove mode through the host, which must be a
                    // MultiViewActivity; marked rows are not deleted.
                    builder.setNegativeButton(getText(R.string.btn_Cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MultiViewActivity)getActivity()).showHideDelelteLayout();
                                }
                            });
                    builder.setPositiveButton(getText(R.string.btn_Ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion runs before the toggle because doDelete returns at
                                    // once when isRemovable is false.
                                    doDelete(deviceType);
                                    ((MultiViewActivity)getActivity()).showHideDelelteLayout();
                                }
                            }).show();
                } else {
                    ((MultiViewActivity)getActivity()).showHideDelelteLayout();
                }
            }
        });
        clearState();
        return view;
    }

    /**
     * Static refresh called by callbacks and other code. The null check lets it run before
     * onCreateView has created the adapter.
     */
    public static void notifyData() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        // Every refresh also clears the in-progress flag.
        isConnecting = false;
        clearState();
    }

    /**
     * Returns true as soon as one device in the shared list has removeItem set; an empty list
     * gives false.
     */
    public boolean checkDelete() {
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).removeItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the static overload, this returns true if any network from getAllNetworkInfo is
     * CONNECTED, not only the active one. The reconnect path uses it for devices whose record says
     * they reached the network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs an attached activity, because getActivity() is used as the toast context.
     */
    public void showToast(final String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Exceptions from dismiss are swallowed, and a dialog that was never created is skipped.
     */
    public void dismissDialog() {
        // Waiting Dialog hidden
        try {
            if (loadingDialog!=null)
                loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the loading dialog once against the current activity and reuses it; exceptions from
     * creating or showing it are swallowed.
     */
    public void showDialog(){
        try {
            if (loadingDialog==null)
                loadingDialog = new LoadingOldDialog(getActivity()) ;
            loadingDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    public final class ViewHolder {
        public ImageView img;
        public ImageView imgMaskLeft;
        public ImageView imgMaskRight;
        public TextView title;
        public TextView info;
        public ImageView imgStatus;
        public TextView status;
        public ImageView more ;
        public ImageButton btnStatus ;
        public ImageButton btnSettings ;
        public TextView GCM_Prompt;
        public FrameLayout eventLayout ;
    }

    /**
     * Renders deviceInfoList. The footer row is added by the ListView and is not counted here.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater ;

        public DeviceListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count is the device list size, which a removal shrinks before
            // notifyDataSetChanged is called.
            return deviceInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when a row above is removed.
            return position;
        }

        /**
         * Removes the device at position for the current deviceType: its local records, its push
         * mapping, its entry in both parallel BaseApplication lists and its live session. The four
         * cases differ only in which lists they use.
         */
        private void removeDevice(final int position){
            switch (deviceType) {
                case 4:
                    // The UID is read before the entry is removed; ThreadTPNS is started with it
                    // and the arguments 1, 1.
                    final ThreadTPNS tpnsThread4 = new ThreadTPNS(activityContext, BaseApplication.getInstance().getDeviceList().get(position).UID,
                            1, 1);
                    tpnsThread4.start();
                    try {
                        // Looks up the local record for the UID. A missing record skips every
                        // database and push step, but the in-memory removal below still runs.
                        DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                                .where("devUID","=", BaseApplication.getInstance().getDeviceList().get(position).UID)
                                .findFirst() ;
                        if (mDeviceBase != null){
                            Glog.E("DeviceListFragment",mDeviceBase.toString());
                            // The accessory fields are reset on the loaded record, which is then
                            // deleted further down.
                            mDeviceBase.setAccessoryAid(-1);
                            mDeviceBase.setAccessoryType(-1);
                            mDeviceBase.setmIsHaveAccessory(false);

                            // Loads the group row for the record's device type and lowers its
                            // device count. The row is deleted at 0 or below, otherwise saved.
                            // Example: a count of 1 becomes 0 and the group row is deleted; a
                            // count of 3 becomes 2 and the row is updated.
                            GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
                                    .where("deviceType","=",mDeviceBase.getDeviceType())
                                    .findFirst();
                            if (mGroupType!=null) {
                                Glog.E("DeviceListFragment",mGroupType.toString());
                                mGroupType.subtractDevNumber();
                                Glog.E("DeviceListFragment","---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"+mGroupType.getDevNumber());
                                if (mGroupType.getDevNumber() <= 0) {
                                    BaseApplication.getDbManager().delete(mGroupType);
                                } else {
                                    BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                }
                            }

                            // The push mode from shared preferences selects the removal URL, which
                            // TutkIntentService receives as its "url" extra.
                            boolean pushMode = SharedPreUtils.getInstance(getActivity()).getPushMode();
                            Intent intent = new Intent(getActivity(),TutkIntentService.class);
                            intent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(getActivity(),pushMode, mDeviceBase.getDevUID()));
                            getActivity().startService(intent);

                            Glog.E("DeviceListFragment","syncAccessorys-----delete"+ mDeviceBase.getDevUID());
                            // The device record is deleted last, after its group count and push
                            // mapping have been handled.
                            BaseApplication.getDbManager().delete(mDeviceBase);
                        }

                    } catch (DbException e) {
                        // A database error is only logged; the device still leaves the in-memory
                        // lists below.
                        e.printStackTrace();
                    }

                    // The camera is captured before the removals, because get(position) would then
                    // return the next device's camera. Both lists lose the same index, so they
                    // stay aligned.
                    MyCamera mMyCamera4 = BaseApplication.getInstance().getmCameraList().get(position).getCamera() ;
                    BaseApplication.getInstance().getDeviceList().remove(position);
                    BaseApplication.getInstance().getmCameraList().remove(position);
                    // Channel 0 is stopped before the session is disconnected.
                    mMyCamera4.stop(0);
                    mMyCamera4.disconnect();
                    notifyDataSetChanged() ;
                    clearState();
                    // Removing the last camera of this type closes the host activity.
                    if (BaseApplication.getInstance().getmCameraList().size() == 0)//Finish if all devices are removed
                        getActivity().finish();

                    break ;
                // Type 41 repeats the same steps against getDeviceListTrinity and
                // getmCameraList_Trunity.
                case 41:
                    final ThreadTPNS tpnsThread41 = new ThreadTPNS(activityContext, BaseApplication.getInstance().getDeviceListTrinity().get(position).UID,
                            1, 1);
                    tpnsThread41.start();
                    try {
                        DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                                .where("devUID","=", BaseApplication.getInstance().getDeviceListTrinity().get(position).UID)
                                .findFirst() ;
                        if (mDeviceBase != null){
                            Glog.E("DeviceListFragment",mDeviceBase.toString());
                            mDeviceBase.setAccessoryAid(-1);
                            mDeviceBase.setAccessoryType(-1);
                            mDeviceBase.setmIsHaveAccessory(false);
                            GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
                                    .where("deviceType","=",mDeviceBase.getDeviceType())
                                    .findFirst();
                            if (mGroupType!=null) {
                                Glog.E("DeviceListFragment",mGroupType.toString());
                                mGroupType.subtractDevNumber();
                                Glog.E("DeviceListFragment","---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"+mGroupType.getDevNumber());
                                if (mGroupType.getDevNumber() <= 0) {
                                    BaseApplication.getDbManager().delete(mGroupType);
                                } else {
                                    BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                }
                            }

                            boolean pushMode = SharedPreUtils.getInstance(getActivity()).getPushMode();
                            Intent intent = new Intent(getActivity(),TutkIntentService.class);
                            intent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(getActivity(),pushMode, mDeviceBase.getDevUID()));
                            getActivity().startService(intent);
                            Glog.E("DeviceListFragment","syncAccessorys-----delete"+ mDeviceBase.getDevUID());
                            BaseApplication.getDbManager().delete(mDeviceBase);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    MyCamera mMyCamera41 = BaseApplication.getInstance().getmCameraList_Trunity().get(position).getCamera() ;
                    BaseApplication.getInstance().getDeviceListTrinity().remove(position);
                    BaseApplication.getInstance().getmCameraList_Trunity().remove(position);
                    mMyCamera41.stop(0);
                    mMyCamera41.disconnect();
                    notifyDataSetChanged() ;
                    clearState();
                    if (BaseApplication.getInstance().getmCameraList_Trunity().size() == 0)//Finish if all devices are removed
                        getActivity().finish();
                    break ;
                // Type 44 repeats them against getDevicePirList and getmCameraPirList.
                case 44:
                    final ThreadTPNS tpnsThread44 = new ThreadTPNS(activityContext, BaseApplication.getInstance().getDevicePirList().get(position).UID,
                            1, 1);
                    tpnsThread44.start();
                    try {
                        DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                                .where("devUID","=", BaseApplication.getInstance().getDevicePirList().get(position).UID)
                                .findFirst() ;
                        if (mDeviceBase != null){
                            Glog.E("DeviceListFragment",mDeviceBase.toString());
                            mDeviceBase.setAccessoryAid(-1);
                            mDeviceBase.setAccessoryType(-1);
                            mDeviceBase.setmIsHaveAccessory(false);
                            GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
                                    .where("deviceType","=",mDeviceBase.getDeviceType())
                                    .findFirst();
                            if (mGroupType!=null) {
                                Glog.E("DeviceListFragment",mGroupType.toString());
                                mGroupType.subtractDevNumber();
                                Glog.E("DeviceListFragment","---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"+mGroupType.getDevNumber());
                                if (mGroupType.getDevNumber() <= 0) {
                                    BaseApplication.getDbManager().delete(mGroupType);
                                } else {
                                    BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                }
                            }

                            boolean pushMode = SharedPreUtils.getInstance(getActivity()).getPushMode();
                            Intent intent = new Intent(getActivity(),TutkIntentService.class);
                            intent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(getActivity(),pushMode, mDeviceBase.getDevUID()));
                            getActivity().startService(intent);
                            Glog.E("DeviceListFragment","syncAccessorys-----delete"+ mDeviceBase.getDevUID());
                            BaseApplication.getDbManager().delete(mDeviceBase);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    MyCamera mMyCamera44 = BaseApplication.getInstance().getmCameraPirList().get(position).getCamera() ;
                    BaseApplication.getInstance().getDevicePirList().remove(position);
                    BaseApplication.getInstance().getmCameraPirList().remove(position);
                    mMyCamera44.stop(0);
                    mMyCamera44.disconnect();
                    notifyDataSetChanged() ;
                    clearState();
                    if (BaseApplication.getInstance().getmCameraPirList().size() == 0)//Finish if all devices are removed
                        getActivity().finish();
                    break ;
                // Type 45 repeats them against getDeviceListCeilingLamp and
                // getmCameraListCeilingLamp.
                case 45:
                    final ThreadTPNS tpnsThread45 = new ThreadTPNS(activityContext, BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).UID,
                            1, 1);
                    tpnsThread45.start();
                    try {
                        DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                                .where("devUID","=", BaseApplication.getInstance().getDeviceListCeilingLamp().get(position).UID)
                                .findFirst() ;
                        if (mDeviceBase != null){
                            Glog.E("DeviceListFragment",mDeviceBase.toString());
                            mDeviceBase.setAccessoryAid(-1);
                            mDeviceBase.setAccessoryType(-1);
                            mDeviceBase.setmIsHaveAccessory(false);
                            GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
                                    .where("deviceType","=",mDeviceBase.getDeviceType())
                                    .findFirst();
                            if (mGroupType!=null) {
                                Glog.E("DeviceListFragment",mGroupType.toString());
                                mGroupType.subtractDevNumber();
                                Glog.E("DeviceListFragment","---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"+mGroupType.getDevNumber());
                                if (mGroupType.getDevNumber() <= 0) {
                                    BaseApplication.getDbManager().delete(mGroupType);
                                } else {
                                    BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                }
                            }

                            boolean pushMode = SharedPreUtils.getInstance(getActivity()).getPushMode();
                            Intent intent = new Intent(getActivity(),TutkIntentService.class);
                            intent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(getActivity(),pushMode, mDeviceBase.getDevUID()));
                            getActivity().startService(intent);
                            Glog.E("DeviceListFragment","syncAccessorys-----delete"+ mDeviceBase.getDevUID());
                            BaseApplication.getDbManager().delete(mDeviceBase);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    MyCamera mMyCamera45 = BaseApplication.getInstance().getmCameraListCeilingLamp().get(position).getCamera() ;
                    BaseApplication.getInstance().getDeviceListCeilingLamp().remove(position);
                    BaseApplication.getInstance().getmCameraListCeilingLamp().remove(position);
                    mMyCamera45.stop(0);
                    mMyCamera45.disconnect();
                    notifyDataSetChanged() ;
                    clearState();
                    if (BaseApplication.getInstance().getmCameraListCeilingLamp().size() == 0)//Finish if all devices are removed
                        getActivity().finish();
                    break ;
            }
        }

        /**
         * Builds one device row. Each call also sets currentDevice, which the rest of the method
         * reads. A row is drawn only when the device and its camera are both present.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final DeviceCameraInfo dev = deviceInfoList.get(position);
            currentDevice = dev;
            ViewHolder holder ;
            View rowView = null;
            final MyCamera camera = dev.getmMyCamera() ;

            if (dev != null && camera != null) {
                // New rows are inflated and their views cached in a ViewHolder tag; recycled rows
                // reuse that holder.
                if (convertView == null) {
                    rowView = inflater.inflate(R.layout.cam_device_list, null);
                    holder = new ViewHolder();
                    holder.img = (ImageView) rowView.findViewById(R.id.img);
                    holder.imgMaskLeft = (ImageView) rowView.findViewById(R.id.imgMaskLeft);
                    holder.imgMaskRight = (ImageView) rowView.findViewById(R.id.imgMaskRight);
                    holder.title = (TextView) rowView.findViewById(android.support.design.R.id.title);
                    holder.info = (TextView) rowView.findViewById(android.support.design.R.id.info);
                    holder.status = (TextView) rowView.findViewById(R.id.status);
                    holder.eventLayout = (FrameLayout)rowView.findViewById(R.id.eventLayout);
                    holder.GCM_Prompt = (TextView)rowView.findViewById(R.id.GCM_Prompt);
                    holder.more = (ImageView) rowView.findViewById(R.id.more);

                    holder.imgStatus = (ImageView) rowView.findViewById(R.id.imgStatus);

                    holder.btnStatus = (ImageButton) rowView.findViewById(R.id.btnStatus);

                    holder.btnSettings = (ImageButton) rowView.findViewById(R.id.btnSettings);

                    rowView.setTag(holder);
                } else {
                    rowView = convertView;
                    holder = (ViewHolder) rowView.getTag();
                }

                if (holder != null) {
                    // The tag is set each time the row is bound; ReconnectClickListener reads it
                    // as the list position.
                    holder.btnStatus.setTag(position);
                    // A new listener on each bind captures this row's position and Online state.
                    // The dialog reports its button choice to the btn_*_click methods with that
                    // position as the index.
                    holder.btnSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Multi_Setting_custom_Dialog dialog = new Multi_Setting_custom_Dialog(getActivity(), position,dev.Online);
                            dialog.set_button_click_Listener(DeviceListFragment.this);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();
                        }
                    });
                    holder.eventLayout.setVisibility(View.VISIBLE);
                    // Remove mode hides the masks and status button, disables settings, and shows
                    // a checkbox that follows removeItem.
                    if (isRemovable) {
                        holder.imgMaskLeft.setVisibility(View.GONE);
                        holder.imgMaskRight.setVisibility(View.GONE);
                        holder.btnStatus.setVisibility(View.GONE);
                        holder.btnSettings.setEnabled(false);

                        if (deviceInfoList.get(position).removeItem)
                            holder.more.setBackgroundResource(R.drawable.btn_checkbox_h);
                        else
                            holder.more.setBackgroundResource(R.drawable.btn_checkbox_n);
                    } else {
                        holder.btnSettings.setEnabled(true);
                        // The status text is compared with the localised resource strings, so
                        // status values must come from those same strings. Connected rows get the
                        // green icon and no masks or status button.
                        if (currentDevice.Status.equals(getText(R.string.connstus_connected).toString())) {
                            Glog.E("Toco", "1---dev.Status.equals(getText(R.string.connstus_connected).toString():");
                            holder.more.setBackgroundResource(R.drawable.btn_list_next_switch);
                            holder.imgMaskLeft.setVisibility(View.GONE);
                            holder.imgMaskRight.setVisibility(View.GONE);
                            holder.btnStatus.setVisibility(View.GONE);
                            holder.imgStatus.setBackgroundResource(R.drawable.ic_name_g);
                        } else if (currentDevice.Status.equals(getText(R.string.connstus_unknown_device).toString()) || currentDevice.Status.equals(getText(R.string.connstus_wrong_password).toString())) {
                            // An unknown device or wrong password gives a masked row with the
                            // error button and the red icon.
                            Glog.E("Toco", "1----dev.Status.equals(getText(R.string.connstus_unknown_device):");
                            holder.more.setBackgroundResource(R.drawable.btn_next_d);

                            holder.imgMaskLeft.setVisibility(View.VISIBLE);
                            holder.imgMaskRight.setVisibility(View.VISIBLE);
                            holder.btnStatus.setBackgroundResource(R.drawable.btn_error);
                            holder.btnStatus.setVisibility(View.VISIBLE);
                            holder.imgStatus.setBackgroundResource(R.drawable.ic_name_r);

                        } else {
                            // Any other status, including disconnected or empty, gets the refresh
                            // button wired to reconnect this device and camera, plus the grey
                            // icon.
                            Glog.E("Toco", "1----dev.Status==else--:" + currentDevice.Status);
                            holder.more.setBackgroundResource(R.drawable.btn_next_d);

                            holder.imgMaskLeft.setVisibility(View.VISIBLE);
                            holder.imgMaskRight.setVisibility(View.VISIBLE);
                            holder.btnStatus.setBackgroundResource(R.drawable.btn_refresh_switch);
                            holder.btnStatus.setVisibility(View.VISIBLE);
                            holder.btnStatus.setOnClickListener(new ReconnectClickListener(currentDevice,camera));
                            holder.imgStatus.setBackgroundResource(R.drawable.ic_name_gr);
                        }
                    }
                    // The last snapshot is fitted to the image view; without one, a placeholder is
                    // centred.
                    if (currentDevice.Snapshot != null) {
                        Glog.E("DeviceListFragment", "DeviceListAdapter====dev.Snapshot != null====");
                        holder.img.setImageBitmap(currentDevice.Snapshot);
                        holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        Glog.E("DeviceListFragment", "DeviceListAdapter====dev.Snapshot == null====");
                        holder.img.setImageResource(R.drawable.ic_videoimage);
                        holder.img.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    holder.title.setText(currentDevice.NickName);
                    holder.info.setText(currentDevice.UID);
                    // The badge shows n_gcm_count and is hidden at 0.
                    if(currentDevice.n_gcm_count == 0)
                    {
                        holder.GCM_Prompt.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.GCM_Prompt.setVisibility(View.VISIBLE);
                        holder.GCM_Prompt.setText(Integer.toString(currentDevice.n_gcm_count));
                    }

                    // An empty status is shown as the connecting text. When nShowMessageCount is
                    // nonzero, a space and gettempAvIndex() are appended; a status S with value 2
                    // shows "S 2".
                    if (nShowMessageCount == 0) {
                        if (!currentDevice.Status.equals("")) {
                            holder.status.setText(currentDevice.Status);
                        } else {
                            holder.status.setText(getText(R.string.connstus_connecting).toString());
                        }
                    } else {
                        if (!currentDevice.Status.equals("")) {
                            holder.status.setText(currentDevice.Status + " " + camera.gettempAvIndex());
                        } else {
                            holder.status.setText(getText(R.string.connstus_connecting).toString() + " " + camera.gettempAvIndex());
                        }
                    }
                }
            }

            // rowView stays null when the device or its camera is missing.
            return rowView;
        }
    }

    /**
     * Settings button of the row dialog. It copies the device at index into extras and opens
     * EditDeviceActivity through the host activity with request code 2. A null entry returns
     * without opening anything.
     */
    @Override
    public void btn_set_click(DialogInterface dialog, int index) {
        Bundle bundle = new Bundle() ;
        Log.e("aapp", "index:"+index);
        switch (deviceType){
            case 4 :
                if (index <= BaseApplication.getInstance().getDeviceList().size()){
                    if (BaseApplication.getInstance().getDeviceList().get(index)!=null){
                        bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceList().get(index).UID) ;
                        bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceList().get(index).UUID) ;
                        bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceList().get(index).NickName) ;
                        bundle.putString("conn_status", BaseApplication.getInstance().getDeviceList().get(index).Status) ;
                        bundle.putString("view_acc", BaseApplication.getInstance().getDeviceList().get(index).View_Account) ;
                        bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceList().get(index).View_Password) ;
                        bundle.putInt("camera_channel", 0) ;
                    }else {
                        return;
                    }
                }else {
                    return;
                }

                break;
            case 41 :
                if (index <= BaseApplication.getInstance().getDeviceListTrinity().size()){
                    if (BaseApplication.getInstance().getDeviceListTrinity().get(index)!=null){
                        bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceListTrinity().get(index).UID) ;
                        bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceListTrinity().get(index).UUID) ;
                        bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceListTrinity().get(index).NickName) ;
                        bundle.putString("conn_status", BaseApplication.getInstance().getDeviceListTrinity().get(index).Status) ;
                        bundle.putString("view_acc", BaseApplication.getInstance().getDeviceListTrinity().get(index).View_Account) ;
                        bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceListTrinity().get(index).View_Password) ;
                        bundle.putInt("camera_channel", 0) ;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

                break;
            case 44:
                if (index <= BaseApplication.getInstance().getDevicePirList().size()){
                    if (BaseApplication.getInstance().getDevicePirList().get(index)!=null){
                        bundle.putString("dev_uid", BaseApplication.getInstance().getDevicePirList().get(index).UID) ;
                        bundle.putString("dev_uuid", BaseApplication.getInstance().getDevicePirList().get(index).UUID) ;
                        bundle.putString("dev_nickname", BaseApplication.getInstance().getDevicePirList().get(index).NickName) ;
                        bundle.putString("conn_status", BaseApplication.getInstance().getDevicePirList().get(index).Status) ;
                        bundle.putString("view_acc", BaseApplication.getInstance().getDevicePirList().get(index).View_Account) ;
                        bundle.putString("view_pwd", BaseApplication.getInstance().getDevicePirList().get(index).View_Password) ;
                        bundle.putInt("camera_channel", 0) ;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

                break;
            case 45 :
                if (index <= BaseApplication.getInstance().getDeviceListCeilingLamp().size()){
                    if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(index)!=null){
                        bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UID) ;
                        bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UUID) ;
                        bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).NickName) ;
                        bundle.putString("conn_status", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).Status) ;
                        bundle.putString("view_acc", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).View_Account) ;
                        bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).View_Password) ;
                        bundle.putInt("camera_channel", 0) ;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

                break;
        }
        Log.e("aapp", "dev_uid:"+bundle.getString("dev_uid"));
        // deviceType is added for every type. With a type outside the four cases, no device fields
        // are set and the screen opens with this extra alone.
        bundle.putInt("deviceType", deviceType);

        Intent intent = new Intent() ;
        intent.putExtras(bundle);
        intent.setClass(getActivity(), EditDeviceActivity.class);
        getActivity().startActivityForResult(intent, 2);
    }

    /**
     * Gallery button. It opens GridViewGalleryActivity with the device's snapshot and recording
     * folders on external storage.
     */
    @Override
    public void btn_photo_click(DialogInterface dialog, int index) {
        switch (deviceType){
            case 4 :
                if (index <= BaseApplication.getInstance().getDeviceList().size()){
                    if (BaseApplication.getInstance().getDeviceList().get(index)!=null){
                        // The folders are per UID. With external storage at /storage/emulated/0
                        // and UID X1, images come from /storage/emulated/0/Snapshot/X1 and videos
                        // from /storage/emulated/0/Record/X1.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + BaseApplication.getInstance().getDeviceList().get(index).UID);
                        File file2  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + BaseApplication.getInstance().getDeviceList().get(index).UID);

                        Intent intent = new Intent(getActivity(), GridViewGalleryActivity.class);
                        intent.putExtra("snap", BaseApplication.getInstance().getDeviceList().get(index).UID);
                        intent.putExtra("images_path", file.getAbsolutePath());
                        intent.putExtra("videos_path", file2.getAbsolutePath());
                        intent.putExtra("deviceType",deviceType);
                        startActivity(intent);
                        // Every branch of the four cases returns, so the code after the switch
                        // runs only for other device types.
                        return;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

            case 41 :
                if (index <= BaseApplication.getInstance().getDeviceListTrinity().size()){
                    if (BaseApplication.getInstance().getDeviceListTrinity().get(index)!=null){
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + BaseApplication.getInstance().getDeviceListTrinity().get(index).UID);
                        File file2  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + BaseApplication.getInstance().getDeviceListTrinity().get(index).UID);

                        Intent intent = new Intent(getActivity(), GridViewGalleryActivity.class);
                        intent.putExtra("snap", BaseApplication.getInstance().getDeviceListTrinity().get(index).UID);
                        intent.putExtra("images_path", file.getAbsolutePath());
                        intent.putExtra("videos_path", file2.getAbsolutePath());
                        intent.putExtra("deviceType",deviceType);
                        startActivity(intent);
                        return;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

            case 44 :
                if (index <= BaseApplication.getInstance().getDevicePirList().size()){
                    if (BaseApplication.getInstance().getDevicePirList().get(index)!=null){
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + BaseApplication.getInstance().getDevicePirList().get(index).UID);
                        File file2  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + BaseApplication.getInstance().getDevicePirList().get(index).UID);

                        Intent intent = new Intent(getActivity(), GridViewGalleryActivity.class);
                        intent.putExtra("snap", BaseApplication.getInstance().getDevicePirList().get(index).UID);
                        intent.putExtra("images_path", file.getAbsolutePath());
                        intent.putExtra("videos_path", file2.getAbsolutePath());
                        intent.putExtra("deviceType",deviceType);
                        startActivity(intent);
                        return;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

            case 45 :
                if (index <= BaseApplication.getInstance().getDeviceListCeilingLamp().size()){
                    if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(index)!=null){
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UID);
                        File file2  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UID);

                        Intent intent = new Intent(getActivity(), GridViewGalleryActivity.class);
                        intent.putExtra("snap", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UID);
                        intent.putExtra("images_path", file.getAbsolutePath());
                        intent.putExtra("videos_path", file2.getAbsolutePath());
                        intent.putExtra("deviceType",deviceType);
                        startActivity(intent);
                        return;
                    }else {
                        return;
                    }

                }else {
                    return;
                }

        }
        // Any other device type opens the system images view.
        startActivity(new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

    }

    /**
     * Events button. It copies the device at index into extras, including deviceType, and opens
     * EventListActivity without asking for a result. There is no bound check, so index must be a
     * valid position in the type's list.
     */
    @Override
    public void btn_event_click(DialogInterface dialog, int index) {
        Glog.E("--", "*-------------btn_event_click");
        Intent intent = new Intent() ;
        Bundle bundle = new Bundle() ;
        switch (deviceType){
            case 4 :
                if (BaseApplication.getInstance().getDeviceList().get(index)!=null){
                    bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceList().get(index).UID) ;
                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceList().get(index).UUID) ;
                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceList().get(index).NickName) ;
                    bundle.putString("conn_status", BaseApplication.getInstance().getDeviceList().get(index).Status) ;
                    bundle.putString("view_acc", BaseApplication.getInstance().getDeviceList().get(index).View_Account) ;
                    bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceList().get(index).View_Password) ;
                    bundle.putInt("camera_channel", 0) ;
                    bundle.putInt("deviceType", deviceType) ;
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), EventListActivity.class);
                    Glog.E("--", "IPCAM---*********startActivity:--EventListActivity");
                    getActivity().startActivity(intent);
                }
                break;
            case 41 :
                if (BaseApplication.getInstance().getDeviceListTrinity().get(index)!=null){
                    bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceListTrinity().get(index).UID) ;
                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceListTrinity().get(index).UUID) ;
                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceListTrinity().get(index).NickName) ;
                    bundle.putString("conn_status", BaseApplication.getInstance().getDeviceListTrinity().get(index).Status) ;
                    bundle.putString("view_acc", BaseApplication.getInstance().getDeviceListTrinity().get(index).View_Account) ;
                    bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceListTrinity().get(index).View_Password) ;
                    bundle.putInt("camera_channel", 0) ;
                    bundle.putInt("deviceType", deviceType) ;
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), EventListActivity.class);
                    Glog.E("--", "IPCAM_TRUNITY---*********startActivity:--EventListActivity");
                    getActivity().startActivity(intent);
                }
                break;
            case 44 :
                if (BaseApplication.getInstance().getDevicePirList().get(index)!=null){
                    bundle.putString("dev_uid", BaseApplication.getInstance().getDevicePirList().get(index).UID) ;
                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDevicePirList().get(index).UUID) ;
                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDevicePirList().get(index).NickName) ;
                    bundle.putString("conn_status", BaseApplication.getInstance().getDevicePirList().get(index).Status) ;
                    bundle.putString("view_acc", BaseApplication.getInstance().getDevicePirList().get(index).View_Account) ;
                    bundle.putString("view_pwd", BaseApplication.getInstance().getDevicePirList().get(index).View_Password) ;
                    bundle.putInt("camera_channel", 0) ;
                    bundle.putInt("deviceType", deviceType) ;
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), EventListActivity.class);
                    Glog.E("--", "IPCAM_TRUNITY---*********startActivity:--EventListActivity");
                    getActivity().startActivity(intent);
                }
                break;
            case 45 :
                if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(index)!=null){
                    bundle.putString("dev_uid", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UID) ;
                    bundle.putString("dev_uuid", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).UUID) ;
                    bundle.putString("dev_nickname", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).NickName) ;
                    bundle.putString("conn_status", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).Status) ;
                    bundle.putString("view_acc", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).View_Account) ;
                    bundle.putString("view_pwd", BaseApplication.getInstance().getDeviceListCeilingLamp().get(index).View_Password) ;
                    bundle.putInt("camera_channel", 0) ;
                    bundle.putInt("deviceType", deviceType) ;
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), EventListActivity.class);
                    Glog.E("--", "IPCAM_TRUNITY---*********startActivity:--EventListActivity");
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    /**
     * The channel, delete and cancel dialog buttons take no action in this fragment.
     */
    @Override
    public void btn_changech_click(DialogInterface dialog, int index) {

    }

    @Override
    public void btn_delete_click(DialogInterface dialog, int index) {

    }

    @Override
    public void cancel_click(DialogInterface dialog) {

    }

    /**
     * Status-button handler for rows that are neither connected nor in an error state. Depending
     * on the device's stored record, it restarts the camera directly or over the device's own
     * Wi-Fi.
     */
    class ReconnectClickListener implements View.OnClickListener {

        DeviceCameraInfo device = null;

        /**
         * Only the device is kept; the camera is looked up again from the list on each click.
         */
        public ReconnectClickListener(DeviceCameraInfo deviceInfo,MyCamera camera) {
            device = deviceInfo;
        }

        @Override
        public void onClick(View v) {
            Glog.E("myCamera", "************mPposition:" + selectedPosition);
            // The tag is set as an Integer each time the row is bound, so the cast assumes the
            // view is that status button.
            selectedPosition = (Integer) v.getTag();
            // The position and device are saved in fragment fields because a Wi-Fi search started
            // below finishes in connectListener, which reads them to restart the right camera.
            selectedDevice = device;
            Glog.E("myCamera", "v.getTag():" + selectedPosition);
            MyCamera camera = null ;
            // The camera is looked up by row position in the type's camera list. There is no
            // default case, so another type leaves camera null.
            switch(deviceType){
                case 4 :
                    camera = BaseApplication.getInstance().getmCameraList().get(selectedPosition).getCamera();
                    break ;
                case 41 :
                    camera = BaseApplication.getInstance().getmCameraList_Trunity().get(selectedPosition).getCamera();
                    break ;
                case 44 :
                    camera = BaseApplication.getInstance().getmCameraPirList().get(selectedPosition).getCamera();
                    break ;
                case 45:
                    camera = BaseApplication.getInstance().getmCameraListCeilingLamp().get(selectedPosition).getCamera();
                    break ;
            }
            Glog.E("myCamera", "************camera.isConnet():" + camera.isConnet());

            // A camera that reports connected is left alone, and the click then does nothing.
            if (!camera.isConnet()) {
                Glog.E("myCamera", "********MyClick****camera!=null:" + camera.getUID());
                DeviceBase mDeviceBase = null ;
                Glog.E("myCamera", "mDev.UID:" + device.UID);
                try {
                    // The stored record decides the path. A missing record, or a DbException, ends
                    // the click with nothing beyond logging.
                    mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID","=",device.UID).findFirst();
                    if (mDeviceBase != null) {
                        // A device marked as having reached the network is restarted over the
                        // current connection when any network is up; otherwise a network-error
                        // toast is shown.
                        if (mDeviceBase.ismIsNetwork()) {
                            Glog.E("DeviceListFragment", "设备已连接过外网");
                            if (isNetworkAvailable()) {
                                Glog.E("DeviceListFragment", "设备已连接过外网，正在重新连接--mDeviceBase.ismIsNetwork()");

                                Glog.E("", "--------camera.disconnect()");
                                // Restart sequence: disconnect, connect by UID, start channel 0
                                // with the view credentials, then send the four info requests.
                                // isConnecting is set before start.
                                if (camera!=null) {
                                    camera.disconnect();
                                    camera.connect(device.UID);
                                    isConnecting = true;
                                    Glog.E("", "--------camera.connect()");
                                    camera.start(0, device.View_Account, device.View_Password);

                                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
                                            .parseContent());

                                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
                                            .parseContent());
                                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
                                            .parseContent());

                                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
                                            .parseContent());
                                }else{
                                    Glog.E("myCamera", "********MyClick****camera====null:");
                                }
                            } else {
                                Glog.E("DeviceListFragment", "设备已连接过外网，但是当前网络不行啊");
                                showToast("network errors");
                            }

                        } else {
                            // 直连
                            Glog.E("DeviceListFragment", "直连设备--deviceUid:" + device.UID);
                            Glog.E("myCamera", "直连设备--deviceUid:" + device.UID);
                            Glog.E("myCamera", "直连设备--UUID:" + device.UUID);
                            // The direct path needs a stored SSID; with an empty one, the click
                            // does nothing.
                            if (!TextUtils.isEmpty(mDeviceBase.getDevSSID())){
                                Glog.E("myCamera", "**mWifiAdminUtil.getSSID()----"+wifiAdminUtil.getSSID().trim());
                                Glog.E("myCamera", "**mDeviceBase.getSSID()----"+mDeviceBase.getDevSSID().trim());
                                // Uses contains, so the current SSID may carry extra characters
                                // around the stored one. For example, a current SSID of
                                // "\"CamNet\"" in quotes still matches a stored CamNet.
                                if ( wifiAdminUtil.getSSID().trim().contains(mDeviceBase.getDevSSID().trim())) {
                                    List<DeviceCameraInfo> deviceCameraInfos = null;
                                    switch(deviceType){
                                        case 4 :
                                            deviceCameraInfos = BaseApplication.getInstance().getDeviceList();
                                            break ;
                                        case 41 :
                                            deviceCameraInfos = BaseApplication.getInstance().getDeviceListTrinity();
                                            break ;
                                        case 44 :
                                            deviceCameraInfos = BaseApplication.getInstance().getDevicePirList();
                                            break ;
                                        case 45:
                                            deviceCameraInfos = BaseApplication.getInstance().getDeviceListCeilingLamp() ;
                                            break ;
                                        default:
                                            deviceCameraInfos = BaseApplication.getInstance().getDeviceList();
                                            break ;
                                    }
                                    // On the device's own Wi-Fi, every device of the type is first
                                    // shown disconnected and offline, as in connetWiFiSucceed.
                                    for (DeviceCameraInfo dev : deviceCameraInfos) {
                                        if (dev!=null) {
                                            dev.Status = getText(R.string.connstus_disconnect).toString();
                                            dev.Online = false;
                                        }
                                    }
                                    notifyData();

                                    Glog.E("", "--------camera.disconnect()");
                                    if (camera!=null) {
                                        camera.disconnect();
                                        camera.connect(device.UID);
                                        // This path clears isConnecting right after connect, while
                                        // the network path above sets it.
                                        isConnecting = false;
                                        Glog.E("", "--------camera.connect()");
                                        camera.start(0, device.View_Account, device.View_Password);

                                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
                                                .parseContent());

                                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
                                                .parseContent());
                                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
                                                .parseContent());

                                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
                                                .parseContent());
                                    }else{
                                        Glog.E("myCamera", "********MyClick****camera====null:");
                                    }

                                } else {
                                    Glog.E("myCamera", "**mWifiAdminUtil.getSSID()!!!!!!equals(mDeviceBase.getDevSSID()----");
                                    Glog.E("myCamera", "mDeviceBase.getDevSSID():"+mDeviceBase.getDevSSID());
                                    Glog.E("myCamera", "mDeviceBase.getDevUID():"+mDeviceBase.getDevUID());
                                    Glog.E("myCamera", "mDeviceBase.getDevPassword():***");
                                    // When not on the device's Wi-Fi, a search for its SSID
                                    // starts. searchListener then shows the dialog and passes the
                                    // found access point to connectControl, whose success restarts
                                    // the camera in connetWiFiSucceed.
                                    wifiSearcher.startSearch(mDeviceBase.getDevSSID());
                                    isConnecting = true;

                                }
                            }
                        }

                    }
                }catch (DbException e){
                    e.printStackTrace();
                }
            }


        }
    }
}

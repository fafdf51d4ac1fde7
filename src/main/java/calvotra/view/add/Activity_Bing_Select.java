/*
 * Runs the add-device screen, which binds a new device by one of two routes: a Wi-Fi pick from a
 * scan list, or a QR-code screen. On the Wi-Fi route, ConnetDeviceControl connects to the chosen
 * network and reports a device UID through connetListener. The handler passes that UID to
 * startDeviceCheck, and CheckDeviceAlive then reports back through rdtCheckListener or
 * checkListener. Those results either open Activity_SaveDevice, or save a DeviceBase row and its
 * GroupType count in the local database and then offer a password change or model selection.
 * deviceUid, wifiSsid, ssidPassword and deviceType are the shared state this chain fills in and
 * later screens receive.
 */
package calvotra.view.add;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import java.util.List;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.control.CheckDeviceAlive;
import calvotra.control.ConnetDeviceControl;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceType;
import calvotra.data.GroupType;
import calvotra.interfaces.CheckDevListener;
import calvotra.interfaces.CheckRDTDevListener;
import calvotra.interfaces.ConnetDeviceListener;
import calvotra.interfaces.WifiListListener;
import calvotra.util.EasyPermissions;
import calvotra.util.Glog;
import calvotra.view.camera.setting.SecurityPasswordActivity;
import calvotra.view.light.Activity_Lighting_Change_Password;
import calvotra.widget.ThreadTPNS;
import calvotra.widget.dialog.Custom_Dialog_Edit;
import calvotra.widget.dialog.WifiListViewDialog;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the fine-location outcome back to
 * onPermissionsGranted and onPermissionsDenied.
 */
public class Activity_Bing_Select extends BaseActivity implements
        EasyPermissions.PermissionCallbacks {
    private CheckDeviceAlive checkDeviceAlive;
    private Button autoButton;
    private Button manualButton;
    /**
     * One request code, 0, is used for the permission requests and for every
     * startActivityForResult call here. Because it is a compile-time constant it can serve as a
     * case label in onActivityResult, where a RESULT_OK under it finishes this screen too.
     */
    private final int requestCode = 0;
    private final String TAG = "Activity_Bing_Select";
    /**
     * Built in initViews, null-checked in dialogconnet, and unregistered in onDestroy, so
     * onDestroy relies on onCreate having run initViews.
     */
    private ConnetDeviceControl connetControl = null;

    /**
     * 设备UID
     */
    private String deviceUid;

    /**
     * Both buttons are gated on fine location. Without it, a click only starts the permission
     * request, and the user has to tap again once it is granted.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Shared by all clicks of this listener; each manual click replaces it with a fresh
        // Intent.
        Intent intent = null;

        @Override
        public void onClick(View v) {
            if (EasyPermissions.hasPermissions(Activity_Bing_Select.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                switch (v.getId()) {
                    case R.id.btn_auto:
                        showWifiList();
                        break;
                    case R.id.btn_no_auto:
                        intent = new Intent();
                        intent.setClass(Activity_Bing_Select.this,
                                Activity_QR_Code.class);
                        // The QR screen returns under requestCode; onActivityResult finishes this
                        // screen when it reports RESULT_OK.
                        startActivityForResult(intent, requestCode);
                        break;
                }
            } else {
                EasyPermissions.requestPermissions(Activity_Bing_Select.this,
                        getString(R.string.permission_text_2),
                        requestCode, Manifest.permission.ACCESS_FINE_LOCATION);
            }

        }
    };
    /**
     * 选择连接wifi列表
     */
    private WifiListViewDialog wifiListDialog = null;

    /**
     * 连接向导当前名
     */
    private String wifiSsid = null;
    /**
     * 连接向导当前名密码
     */
    private String ssidPassword = "12345678";

    /**
     * 连接设备监听
     */
    private ConnetDeviceListener connetListener = new ConnetDeviceListener() {

        // Receives the UID found on the Wi-Fi route. A UID already stored in DeviceBase stops the
        // flow with a toast. Otherwise the UID is posted to the handler so startDeviceCheck runs
        // on the handler's thread. A DbException is only printed, and no message is sent.
        @Override
        public void toEnterDevicePassword(String uid) {
            Glog.E(TAG, "!!!!!---toEnterDevicePassword----uid:" + uid);

            DeviceBase deviceBase;
            try {
                deviceBase = BaseApplication.getDbManager().
                        selector(DeviceBase.class).where("devUID", "=", uid).findFirst();
                if (deviceBase != null) {
                    dismissDialog();
                    showToast(getString(R.string.text_device_exists));
                } else {
                    handler.obtainMessage(MSG_IOTCtoEnterDevicePassword, uid).sendToTarget();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void getUidFailure() {
            Glog.E(TAG, "!!!!!---getUidFailure----");

            // The literal text "null" tells the DISMISS_DIALOG case to dismiss without showing a
            // toast.
            handler.obtainMessage(DISMISS_DIALOG, "null").sendToTarget();
        }

        @Override
        public void connetTimeOut() {
            Glog.E(TAG, "!!!!!---connetTimeOut----");
            // Timeout and connect failure share the same error_text_1 toast.
            handler.obtainMessage(DISMISS_DIALOG, getString(R.string.error_text_1)).sendToTarget();
        }

        @Override
        public void connetFailure() {
            Glog.E(TAG, "!!!!!---connetFailure----");
            handler.obtainMessage(DISMISS_DIALOG, getString(R.string.error_text_1)).sendToTarget();
        }


        @Override
        public void connetWiFiSucceed() {
        }
    };

    /**
     * Handler消息类型
     */
    private final int MSG_JumpToAddDeviceSuccess = 1313;
    /**
     * Handler message codes; each case in handleMessage needs a distinct value.
     */
    public final int SHOW_DIALOG = 1900;
    public final int DISMISS_DIALOG = 1901;
    public final int MSG_IOTCGetUidFailure = 1902;
    public final int MSG_IOTCtoEnterDevicePassword = 1903;

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the thread that built the activity. Listener callbacks send messages here instead
     * of touching the UI directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_IOTCtoEnterDevicePassword:
                    handlePasswordPrompt((String) msg.obj);
                    break;
                case SHOW_DIALOG:
                    showDialog();
                    break;
                case DISMISS_DIALOG:
                    dismissDialog();
                    // msg.obj must be a non-null String here, since equals is called on it;
                    // senders use the text "null" to mean no toast.
                    String msg_ = (String) msg.obj;
                    if (!msg_.equals("null"))
                        showToast(msg_);
                    break;
                case MSG_JumpToAddDeviceSuccess:
                    Bundle bundle = msg.getData();
                    // The class code arrives as a short in the bundle and is turned back into a
                    // ClassCode with ClassCode.map before the save.
                    jumpToAddDeviceSuccess(bundle.getString(PROD_NAME_KEY), ClassCode.map(bundle.getShort(CLASS_CODE_KEY)));
                    break;
            }

        }

    };

    private final String PROD_NAME_KEY = "Prod_Name";
    private final String CLASS_CODE_KEY = "ClassCode";
    /**
     * Listener for the RDT stage of CheckDeviceAlive: one callback for failures and one for a
     * completed check carrying the product name, class code and password response.
     */
    private CheckRDTDevListener rdtCheckListener = new CheckRDTDevListener() {
        @Override
        public void getRDTCheckingErr(int confirmCode_, int errorCode, int errorSubCode) {
            com.tutk.Logger.Glog.E("Gianni", "Activity_Bing_Select,getRDTCheckingErr!!!");
            dismissDialog();
            // Only this exact confirm/error pair with sub-code 0 produces a dialog; every other
            // failure just dismisses and stops.
            if ((confirmCode_ == 5566) && (errorCode == 7788)) {
                switch (errorSubCode) {
                    case 0x00:
                        // The failure dialog is built inside runOnUiThread so it is created on the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        showAddDeviceFailDialog(
                                Activity_Bing_Select.this, getText(R.string.adddev_tips_failed_title).toString(),
                                getText(R.string.adddev_tips_failed_not_fund).toString(),
                                getText(R.string.btn_Ok)
                        );
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void getRDTDeviceCompleted(String strProdName, ClassCode usDevClassCode, short passwordResponse, int wifiSetResult, char[] devVer) {
            com.tutk.Logger.Glog.E("Gianni", "Activity_Bing_Select,getRDTDeviceCompleted!!!");
            // Password response 0 opens the save-device screen for deviceUid. 1 goes through the
            // handler to jumpToAddDeviceSuccess. Other values do nothing, and the progress
            // dialog stays up.
            switch (passwordResponse) {
                case 0x00:

                    //Start device setting
                    dismissDialog();
                    openSaveDevice(deviceUid);

                    break;
                case 0x01:

                    // Name and class code travel in the message bundle under PROD_NAME_KEY and
                    // CLASS_CODE_KEY, to be read back in handleMessage.
                    Bundle bundle = new Bundle();
                    bundle.putString(PROD_NAME_KEY, strProdName);
                    bundle.putShort(CLASS_CODE_KEY, (short) usDevClassCode.getValue());
                    Message msg = handler.obtainMessage(MSG_JumpToAddDeviceSuccess);
                    msg.setData(bundle);
                    msg.sendToTarget();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listener for the session stage of CheckDeviceAlive: getCheckingErr carries a negative result
     * code, and the two getConnected variants deliver a connected MyCamera.
     */
    private CheckDevListener checkListener = new CheckDevListener() {
        @Override
        public void getCheckingErr(final int result) {
            dismissDialog();
            com.tutk.Logger.Glog.D("Gianni", "Activity_Bing_Select,getCheckingErr!!!result:" + result);
            com.tutk.Logger.Glog.E("Gianni", "2s dismiss by getCheckingErr");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Each negative code picks its own warning text, except -3, which opens
                    // Activity_SaveDevice for deviceUid instead. Codes not listed, including zero
                    // and positive values, show nothing after the dismiss.
                    switch (result) {
                        case -9:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_network_unreachable).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -8:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_get_wifilist).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -7:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_create_channel).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -6:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_cant_connect_AP).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -5:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_create_session).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -4:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_set_wifi).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -3:
                            openSaveDevice(deviceUid);
                            break;
                        case -2:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_check_failed).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -1:
                            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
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
        public void getConnected(MyCamera camera) {
            com.tutk.Logger.Glog.E(TAG, "--------------------------------------------");
            com.tutk.Logger.Glog.E("Gianni", "Activity_Bing_Select,getUUID:" + camera.getUUID() + ",getUID:" + camera.getUID() + ",getName:" + camera.getName());
            com.tutk.Logger.Glog.E(TAG, "--------------------------------------------");
            // The camera is disconnected before the save, which starts 1500 ms later. The
            // isFinishing check skips the save if the screen is closing, and onDestroy removes the
            // pending runnable.
            camera.disconnect();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    // Type 0 falls through every branch in addDeviceByType, so it saves a plain
                    // IP_Camera named "IPCamera".
                    addDeviceByType(0);
                }
            }, 1500);
        }

        @Override
        public void getConnected(MyCamera camera, final int deviceType) {
            com.tutk.Logger.Glog.E(TAG, "--------------------------------------------");
            com.tutk.Logger.Glog.E("Gianni", "Activity_Bing_Select,getUUID:" + camera.getUUID() + ",getUID:" + camera.getUID() + ",getName:" + camera.getName());
            com.tutk.Logger.Glog.E(TAG, "--------------------------------------------");
            camera.disconnect();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    addDeviceByType(deviceType);
                }
            }, 1500);
        }
    };
    /**
     * Group type code of the device being added. saveGroupType sets it, and DeviceBase,
     * openModelSelect and openChangePassword read it. It starts at 0.
     */
    private int deviceType = 0;

    /**
     * Maps a class code to a group type code in the deviceType field, then creates or increments
     * the matching GroupType row. Must run before a DeviceBase is built, because the row takes
     * deviceType.
     */
    private void saveGroupType(ClassCode classCode) {

        // For example, Light_2_Dayang sets 2 and TUTK_Door sets 11, while IP_Camera_PIR_OUT sets
        // 44, which openChangePassword routes to SecurityPasswordActivity.
        switch (classCode) {
            case IP_Camera_PIR_OUT:
                deviceType = 44;
                break;
            case IP_Camera_CEILING_LAMP:
                deviceType = 45;
                break;
            case IP_Camera_Trinity:
                deviceType = 41;
                break;
            case IP_Camera:
                deviceType = 4;
                break;
            case TUTKGateway:
                deviceType = 1;
                break;
            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
                deviceType = 2;
                break;
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case TUTK_Plug:
                deviceType = 3;
                break;
            case TUTK_Door:
            case Door_1_Dayang:
                deviceType = 11;
                break;
            case PIR_1_Dayang:
            case TUTK_PIR:
                deviceType = 14;
                break;
            case TUTK_Water:
                deviceType = 13;
                break;
            case TUTK_Smoke:
                deviceType = 12;
                break;
            case TUTK_Gas:
                deviceType = 15;
                break;
            case TUTK_Vibrate:
                deviceType = 16;
                break;
            case TUTK_Siren:
                deviceType = 20;
                break;
            case FAN:
                deviceType = 40;
                break;
            case Fragrance_Lamp:
                deviceType = 43;
                break;
            // An unlisted class code leaves deviceType unchanged from the last assignment, or 0 if
            // nothing has set it yet.
            default:
                break;
        }
        com.tutk.Logger.Glog.E(TAG, "---deviceType:" + deviceType);
        GroupType mGroupType = null;
        try {
            // Groups are keyed by deviceType. The first device of a type creates the group, named
            // by DeviceType.TypeUtil.getTypeStr. Each later device calls addDevNumber and updates
            // the row in place.
            mGroupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", deviceType).findFirst();
            if (mGroupType == null) {
                mGroupType = new GroupType(DeviceType.TypeUtil.getTypeStr(this, deviceType), deviceType);
                mGroupType.setGroupName(DeviceType.TypeUtil.getTypeStr(this, deviceType));
                com.tutk.Logger.Glog.E(TAG, "---mGroupType==null--");
                // 保存到本地数据库
                BaseApplication.getDbManager().save(mGroupType);
            } else {
                com.tutk.Logger.Glog.E(TAG, "---mGroupType!=null--");
                mGroupType.addDevNumber();
                BaseApplication.getDbManager().update(mGroupType);

            }
            com.tutk.Logger.Glog.E(TAG, mGroupType.toString());
        } catch (DbException e) {
            // A database failure is only printed; the caller still goes on to build and save the
            // DeviceBase.
            e.printStackTrace();
        }


    }

    /**
     * Only starts the alive check for the UID; nothing here asks the user for a password.
     */
    private void handlePasswordPrompt(String uid) {
        startDeviceCheck(uid);
    }

    /**
     * Saves a camera-route device under deviceUid and returns true on success. It returns false
     * when the UID is already stored or the database throws; both cases show the duplicated-camera
     * alert.
     */
    private boolean saveDevice(String strProdName, ClassCode usDevClassCode) {
        boolean result = false;
        com.tutk.Logger.Glog.E("Gianni", "2s dismiss by jumpToAddDeviceSuccess");
        DeviceBase deviceBase;
        try {
            deviceBase = BaseApplication.getDbManager().
                    selector(DeviceBase.class).where("devUID", "=", deviceUid).findFirst();
            if (deviceBase == null) {
                saveGroupType(usDevClassCode);
                // "888888" is the same device password passed to CheckDeviceAlive and to the
                // change-password screen.
                deviceBase = new DeviceBase("", strProdName, deviceUid, "888888",
                        usDevClassCode.getValue(), deviceType, 0);
                // wifiSsid is set only in dialogconnet, so only Wi-Fi-route devices store an SSID
                // and ssidPassword.
                if (wifiSsid != null) {
                    deviceBase.setDevSSID(wifiSsid);
                    deviceBase.setDevSSIDPassword(ssidPassword);
                }

                String nickName = "";
                // All four camera class codes get the camera nickname and accessory type 4. Any
                // other class code keeps the empty nickname and is named "Sensor" below.
                if (usDevClassCode == ClassCode.IP_Camera
                        || usDevClassCode == ClassCode.IP_Camera_Trinity
                        || usDevClassCode == ClassCode.IP_Camera_PIR_OUT
                        || usDevClassCode == ClassCode.IP_Camera_CEILING_LAMP) {
                    if (nickName.length() == 0) {
                        nickName = getText(R.string.txt_camera).toString();
                    }
                    deviceBase.setNickName(nickName);
                    deviceBase.setAccessory_pic_filepath(null);
                    deviceBase.setAccessoryAid(0);
                    deviceBase.setAccessoryType(AccessoryType.map(4).getTypeID());
                }
                if (nickName.length() == 0) {
                    deviceBase.setNickName("Sensor");
                }
                deviceBase.setmIsNetwork(false);
                // 保存到本地数据库
                BaseApplication.getDbManager().save(deviceBase);

                // Marks that a camera was bound; jumpToAddDeviceSuccess sets the same flag to
                // false for non-camera devices.
                BaseApplication.isBingCamera = true;
                result = true;

                com.tutk.Logger.Glog.E(TAG, deviceBase.toString());
                showToast(getString(R.string.adddev_ok));
                result = true;
            } else {
                // A duplicate UID shows the alert and returns false without touching GroupType,
                // since saveGroupType only runs when no row exists.
                showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                        getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                        getText(R.string.adddev_btn_ok).toString());
                result = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                    getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                    getText(R.string.adddev_btn_ok).toString());
        }
        return result;
    }


    /**
     * 选择连接设备监听
     */
    private WifiListListener wifiListListener = new WifiListListener() {
        // Called with the network picked from the Wi-Fi list. It records the SSID first, because a
        // later save stores wifiSsid with the device.
        @Override
        public void dialogconnet(ScanResult scanResult) {
            wifiSsid = scanResult.SSID;

            DeviceBase deviceBase;
            try {
                deviceBase = BaseApplication.getDbManager().
                        selector(DeviceBase.class).where("devSSID", "=", wifiSsid).findFirst();
                if (deviceBase != null) {
                    dismissDialog();
                    showToast(getString(R.string.text_device_exists));
                } else {
                    // The progress dialog is requested through the handler before straConnet
                    // starts; the connect listener later dismisses it through DISMISS_DIALOG.
                    handler.sendEmptyMessage(SHOW_DIALOG);
                    if (connetControl != null) {
                        connetControl.straConnet(scanResult);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Wires both buttons to one listener and creates the connect control. It asks for fine
     * location up front, so the first click usually finds the permission settled.
     */
    private void initViews() {
        autoButton = (Button) findViewById(R.id.btn_auto);
        manualButton = (Button) findViewById(R.id.btn_no_auto);
        autoButton.setText(getString(R.string.btn_text_1));
        manualButton.setText(getString(R.string.btn_text_2));
        autoButton.setOnClickListener(clickListener);
        manualButton.setOnClickListener(clickListener);
        connetControl = new ConnetDeviceControl(Activity_Bing_Select.this, connetListener);
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_text_2),
                    requestCode, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Turns a getConnected type into a product name and class code. 1 gives IP_Camera_Trinity, 44
     * gives IP_Camera_PIR_OUT, 45 gives IP_Camera_CEILING_LAMP, and any other value gives
     * IP_Camera. For example, type 45 gives the ceiling_camera string and, through saveGroupType,
     * deviceType 45.
     */
    private void addDeviceByType(int type) {

        String strProdName = "IPCamera";
        ClassCode usDevClassCode = ClassCode.IP_Camera;
        if (type == 1) {
            usDevClassCode = ClassCode.IP_Camera_Trinity;
            strProdName = "IPCamera" + " & " + "Light";
            com.tutk.Logger.Glog.E("Toco", "----strProdName:" + strProdName);
            com.tutk.Logger.Glog.E("Toco", "----usDevClassCode:" + usDevClassCode);
        } else if (type == 44) {
            strProdName = getString(R.string.pir_camera);
            usDevClassCode = ClassCode.IP_Camera_PIR_OUT;
            com.tutk.Logger.Glog.E("Toco", "----strProdName:" + strProdName);
            com.tutk.Logger.Glog.E("Toco", "----usDevClassCode:" + usDevClassCode);
        } else if (type == 45) {
            strProdName = getString(R.string.ceiling_camera);
            usDevClassCode = ClassCode.IP_Camera_CEILING_LAMP;
            com.tutk.Logger.Glog.E("Toco", "----strProdName:" + strProdName);
            com.tutk.Logger.Glog.E("Toco", "----usDevClassCode:" + usDevClassCode);
        }

        // Starts ThreadTPNS for deviceUid before the save.
        new ThreadTPNS(Activity_Bing_Select.this,deviceUid,2,2).start();//启动TPNS线程
        saveDevice(strProdName, usDevClassCode);

        // Once the save has run, the user is offered a password change through onDeviceSaved.
        onDeviceSaved();
    }

    /**
     * Hands the UID, the chosen SSID and its password to Activity_SaveDevice, flagged as a
     * direct-connected device. wifiSsid is null on any route that did not go through the Wi-Fi
     * list.
     */
    private void openSaveDevice(String uid) {
        // 打开保存设备界面
        Intent openCameraIntent = new Intent(this, Activity_SaveDevice.class);
        Bundle bundle = new Bundle();
        bundle.putString("SCAN_RESULT", uid);
        bundle.putString("SSID", wifiSsid);
        bundle.putString("SSID_PWD", ssidPassword);
        bundle.putBoolean("direct_connected_device", true);
        openCameraIntent.putExtras(bundle);
        // Started with requestCode, so a RESULT_OK from the save screen also finishes this screen.
        startActivityForResult(openCameraIntent, requestCode);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is blanked; the screen title is shown in the text_title view set
        // below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // 设置返回键
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView right_textview = (TextView) findViewById(R.id.text_title);
        right_textview.setText(getString(R.string.add_divice));
    }

    /**
     * Stores the UID before starting, because later listener callbacks read deviceUid to save the
     * device or open the save screen.
     */
    private void startDeviceCheck(String devId) {
        deviceUid = devId;
        checkDeviceAlive = new CheckDeviceAlive(this, rdtCheckListener, checkListener, "", devId, "888888");
        checkDeviceAlive.startCheck();

    }

    private void showWifiList() {
        // The dialog is built once and reused on later auto clicks.
        if (wifiListDialog == null) {
            wifiListDialog = new WifiListViewDialog(
                    Activity_Bing_Select.this, true, wifiListListener);
        }
        wifiListDialog.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Passes the settings and cancel labels to EasyPermissions for a permission that was denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_text_7),
                R.string.action_settings, R.string.btn_Cancel, null, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to EasyPermissions, with this activity as the callback receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode_, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode_, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode_) {

            // On return from the settings screen, the activity finishes unless fine location is
            // now granted; the granted branch calls the empty onLocationGranted.
            case EasyPermissions.SETTINGS_REQ_CODE:
                Glog.D(TAG, "从应用程序设置Activity回来");
                if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    onLocationGranted();
                } else {
                    finish();
                }
                break;
            // RESULT_OK from any child started with requestCode is passed up with this screen's
            // own launch intent, and this screen closes. Any other result leaves it open.
            case requestCode:
                if (resultCode == RESULT_OK) {
                    com.tutk.Logger.Glog.E(TAG, "resultCode == RESULT_OK");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                break;

            default:
                break;
        }
    }
    private void onLocationGranted() {
    }
    /**
     * 设备添加完成后触发
     */
    private void onDeviceSaved(){
        // Every device save in this class that reaches here is followed by the password prompt.
        showChangePasswordDialog();
    }



    /**
     * Opens model selection with the UID, the group type code and the bing flag; its RESULT_OK
     * also closes this screen.
     */
    private void openModelSelect() {
        Intent intent = new Intent();
        intent.setClass(this,Activity_Model_Select.class);
        Bundle bundle =  new Bundle();
        bundle.putString("dev_uid", deviceUid);
        bundle.putInt("deviceType", deviceType);
        bundle.putBoolean("bing", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
    private void openChangePassword(){
        Intent intent = new Intent();
        // Group codes 4, 41, 44 and 45 are the camera types set by saveGroupType and go to
        // SecurityPasswordActivity; every other code, such as 2 for a light, goes to
        // Activity_Lighting_Change_Password.
        switch (deviceType){
            case 4:
            case 41:
            case 44:
            case 45:
                intent.setClass(this,SecurityPasswordActivity.class);
                break;
            default:
                intent.setClass(this,Activity_Lighting_Change_Password.class);
                break;
        }
        Bundle bundle =  new Bundle();
        bundle.putString("dev_uid", deviceUid);
        bundle.putInt("deviceType", deviceType);
        // Passes the same "888888" password that the device was saved with.
        bundle.putString("dev_password", "888888");
        bundle.putBoolean("bing", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
    private void showChangePasswordDialog(){
        // The refresh broadcast is sent before the dialog, so listeners update whatever the user
        // chooses.
        onSendBroadcast("com.calvotra.base.actton.refresh.data");
        Custom_Dialog_Edit edit = new Custom_Dialog_Edit(this,null,getString(R.string.text_chang_password),
                null,getString(R.string.btn_Cancel),getString(R.string.btn_Ok),false,false,20);
        // The left (cancel) button skips the password change and goes to model selection; the
        // right (OK) button opens the change-password screen. The token from the edit field is not
        // used.
        edit.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
            @Override
            public void left_click(DialogInterface dialog) {
                dialog.dismiss();
                openModelSelect();
            }

            @Override
            public void right_click(DialogInterface dialog, String token) {
                dialog.dismiss();
                openChangePassword();
            }
        });
        edit.show();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Saves a non-camera device that the RDT check reported with password response 1, then offers
     * the password prompt.
     */
    public void jumpToAddDeviceSuccess(String strProdName, ClassCode usDevClassCode) {
        com.tutk.Logger.Glog.D("Gianni", "jumpToAddDeviceSuccess = " + usDevClassCode);
        // The four camera class codes do nothing here, and the progress dialog stays up; the
        // camera save in this class is addDeviceByType, reached from getConnected.
        switch (usDevClassCode) {
            case IP_Camera_PIR_OUT:
            case IP_Camera_CEILING_LAMP:
            case IP_Camera_Trinity:
            case IP_Camera:
                break;
            default:
                dismissDialog();
                com.tutk.Logger.Glog.E("Gianni", "2s dismiss by jumpToAddDeviceSuccess");
                DeviceBase deviceBase;
                try {
                    deviceBase = BaseApplication.getDbManager().
                            selector(DeviceBase.class).where("devUID", "=", deviceUid).findFirst();
                    // Same save path as saveDevice, except there is no nickname or accessory
                    // setup, and isBingCamera is cleared rather than set.
                    if (deviceBase == null) {
                        saveGroupType(usDevClassCode);
                        deviceBase = new DeviceBase("", strProdName, deviceUid, "888888",
                                usDevClassCode.getValue(), deviceType, 0);
                        if (this.wifiSsid != null) {
                            deviceBase.setDevSSID(wifiSsid);
                            deviceBase.setDevSSIDPassword(ssidPassword);
                        }

                        deviceBase.setmIsNetwork(false);
                        // 保存到本地数据库
                        BaseApplication.getDbManager().save(deviceBase);

                        BaseApplication.isBingCamera = false;

                        com.tutk.Logger.Glog.E(TAG, deviceBase.toString());
                        onDeviceSaved();
                    } else {
                        showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                                getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                                getText(R.string.adddev_btn_ok).toString());
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    showAlert(Activity_Bing_Select.this, getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                }

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar and view setup both look up views, so they run after setContentView.
        setContentView(R.layout.acty_bing_select);
        initToolbar();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages and the delayed addDeviceByType runnables, so nothing
        // saves or opens dialogs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        connetControl.UnregisterReceiver();
    }

    /**
     * Shows the device-not-found failure dialog with its message centred. The OK button calls
     * dismissDialog, and nothing is shown once the activity is finishing.
     */
    protected void showAddDeviceFailDialog(Context context, CharSequence title,
                                           CharSequence message, CharSequence positiveButtonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        com.tutk.Logger.Glog.E("Gianni", "2s dismiss by showAddDeviceFailDialog,setPositiveButton");
                    }
                });

        if (!isFinishing()) {
            AlertDialog dlg = builder.show();
            final TextView messageText = (TextView) dlg
                    .findViewById(android.R.id.message);
            // findViewById on the built dialog may not find the message view, so centring is
            // skipped in that case.
            if (messageText != null) {
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * Plain warning dialog used for check errors and duplicate saves. The OK button calls
     * dismissDialog, and the dialog is skipped while the activity is finishing.
     */
    protected void showAlert(Context context, CharSequence title,
                             CharSequence message, CharSequence positiveButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        com.tutk.Logger.Glog.E("Gianni", "2s dismiss by showAlert,setPositiveButton");
                    }
                });


        if (!isFinishing()) {
            builder.show();
        }
    }

}

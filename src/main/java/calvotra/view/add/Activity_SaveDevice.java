/*
 * Registers a smart-home device by UID: the screen takes a UID, nickname and password, checks that
 * the device answers, then stores it in the local database and moves on to model selection or back
 * to the caller. onCreate can prefill and lock the UID from intent extras, and the toolbar's OK
 * button runs startDeviceCheck, which hands both listeners to CheckDeviceAlive. Camera results
 * come through checkListener.getConnected, which disconnects the camera and, 1.5 s later, runs
 * addCameraByType, then saveDevice, then goToModelSelect. Other devices come through
 * rdtListener.getRDTDeviceCompleted, which posts a message to messageHandler so that
 * jumpToAddDeviceSuccess saves the device. The shared deviceType field is set by updateGroupType
 * and then read by the DeviceBase constructor and goToModelSelect, so updateGroupType has to run
 * before both.
 */
package calvotra.view.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import java.io.File;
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
import calvotra.interfaces.CheckDevListener;
import calvotra.interfaces.CheckRDTDevListener;
import calvotra.util.EasyPermissions;
import calvotra.widget.ThreadTPNS;

public class Activity_SaveDevice extends BaseActivity {
    /**
     * Picture path stored with camera entries in saveDevice; when this is null, a null path is
     * stored.
     */
    private File accessoryPicFile;
    /**
     * Handler for the 1.5 s delayed add after a camera connects; the no-argument constructor binds
     * it to the thread that builds the activity.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set from the scanned intent extra or read from uidInput in startDeviceCheck. It is also used
     * as the lookup key in jumpToAddDeviceSuccess and sent on in goToModelSelect.
     */
    private String devUid = null;
    /**
     * Wi-Fi name and password saved on new DeviceBase rows only when devSsid is non-null; they
     * come from the scan result or from the direct-connect extras.
     */
    private String devSsid = null;
    private String devSsidPassword = null;
    /**
     * Captured in startDeviceCheck; the getConnected callbacks add the device only when this is
     * non-null.
     */
    private String devPassword = null;
    private EditText uidInput;
    private EditText nickNameInput;
    private EditText passwordInput;
    private ImageButton rightButton;
    /**
     * Stays true when the activity starts with no extras at all; otherwise it is taken from the
     * direct_connected_device extra. Stored inverted as the device's network flag, and it chooses
     * how goToModelSelect leaves this screen.
     */
    private boolean directConnected = true;
    // Timer
    private Timer dismissTimer = null;
    /**
     * Snapshot of the nickname taken at check time; jumpToAddDeviceSuccess saves this value, not
     * the current text of the field.
     */
    private String nickName = null;
    private CheckDeviceAlive deviceChecker;
    /**
     * 15000 ms, so the progress dialog closes at most 15 seconds after the check starts.
     */
    private int timeoutMillis = 15000;
    private final String prodNameKey = "Prod_Name";
    private final String classCodeKey = "ClassCode";
    /**
     * Message code that links getRDTDeviceCompleted to messageHandler; both sides must use the
     * same value.
     */
    private final int successMessageWhat = 13;
    /**
     * Receives the result of the check for non-camera devices. Dialogs are wrapped in
     * runOnUiThread so they open on the main thread, whichever thread calls the listener.
     */
    private CheckRDTDevListener rdtListener = new CheckRDTDevListener() {
        @Override
        public void getRDTCheckingErr(int id, int err, int result) {
            Glog.E("Gianni", TAG+ ",getRDTCheckingErr!!!");
            // The progress dialog is closed for every error, but a failure dialog appears only for
            // the one exact id and err pair below with result 0.
            dismissDialog();
            if(id == 5566 && err == 7788) {
                switch (result) {
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        showAddDeviceFailDialog(Activity_SaveDevice.this,
                                getText(R.string.adddev_tips_failed_title).toString(),
                                getText(R.string.adddev_tips_failed_not_fund).toString(),
                                getText(R.string.btn_Ok));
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
            Glog.E("Gianni", TAG+ ",getRDTDeviceCompleted!!!");
            // In the RDT result, password response 0 means a wrong password and 1 means the device
            // was found. Other values are ignored, and the progress dialog stays open.
            switch (passwordResponse) {
                case 0: // Password error
                    dismissDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    showAlert(Activity_SaveDevice.this,
                            getText(R.string.adddev_tips_warning).toString(),
                            getText(R.string.adddev_tips_failed_pwd_error).toString(),
                            getText(R.string.adddev_btn_ok).toString());
                        }
                    });
                    break;
                case 1:
                    // Product name and class code (as a short) travel in the Message bundle, so
                    // the save runs in messageHandler rather than in this callback.
                    Bundle bundle = new Bundle();
                    bundle.putString(prodNameKey, strProdName);
                    bundle.putShort(classCodeKey, (short) (usDevClassCode.getValue()));
                    Message msg = messageHandler.obtainMessage(successMessageWhat);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the result of the check for cameras, and error codes -1 to -9 for any device. Each
     * error code picks its own warning text, and any other code only closes the progress dialog.
     */
    private CheckDevListener checkListener = new CheckDevListener() {

        @Override
        public void getCheckingErr(final int result) {
            // Called before runOnUiThread, so the progress dialog closes even when the result code
            // has no matching alert.
            dismissDialog();
            Glog.D("Gianni", TAG+ ",getCheckingErr!!!result:" + result);
            Glog.E("Gianni", "2s dismiss by getCheckingErr");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (result) {

                        case -9:
                            // Network unreachable
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_network_unreachable).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -8:
                            // Failed to get the wifi list
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_get_wifilist).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -7:
                            // Failed to create the channel
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_create_channel).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -6:
                            // Can't connect the AP
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_cant_connect_AP).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -5:
                            // Failed to create the session
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_create_session).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -4:
                            // Failed to set wifi
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_failed_set_wifi).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -3:
                            // Password wrong
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_pws_not_correct).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -2:
                            // Check failed
                            showAlert(Activity_SaveDevice.this,
                                    getText(R.string.adddev_tips_warning).toString(),
                                    getText(R.string.adddev_tips_check_failed).toString(),
                                    getText(R.string.adddev_btn_ok).toString());
                            break;
                        case -1:
                            // Unknown error
                            showAlert(Activity_SaveDevice.this,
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
        public void getConnected(final MyCamera camera) {
            Glog.E(TAG, "--------------------------------------------");
            Glog.E("Gianni", TAG + ",getUUID:" + camera.getUUID() + ",getUID:" + camera.getUID() +
                    ",getName:" + camera.getName() + "--getPassword:***");
            Glog.E(TAG, "--------------------------------------------");
            Glog.D("Gianni", TAG+ ",getConnected!!!,mDevPwd:" + (devPassword != null ? "***" : null));
            if (devPassword != null) {
                if(devPassword.length() >= 8 && devPassword.length() <= 20) {
                    if(devPassword.matches("[a-zA-Z]+[0-9]+") || devPassword.matches("[0-9]+[a-zA-Z]+")) {
                        camera.disconnect();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addCameraByType(0);
                            }
                        }, 1500);
                    } else {
                        camera.disconnect();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addCameraByType(0);
                            }
                        }, 1500);
                    }
                } else {
                    camera.disconnect();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addCameraByType(0);
                        }
                    }, 1500);
                }
            }
        }

        @Override
        public void getConnected(final MyCamera camera, final int type) {
            Glog.E(TAG, "--------------------------------------------");
            Glog.E("Gianni", TAG+ ",getUUID:" + camera.getUUID() + ",getUID:" + camera.getUID() +
                    ",getName:" + camera.getName() + "--getPassword:***");
            Glog.E(TAG, "--------------------------------------------");
            Glog.D("Gianni", TAG+ ",getConnected!!!,mDevicePWD:" + (devPassword != null ? "***" : null));
            if (devPassword != null) {
                camera.disconnect();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addCameraByType(type);
                    }
                }, 1500);
            }
        }
    };

    /**
     * Sets the shared deviceType from the class code, then records one more device of that type in
     * its GroupType row. For example, IP_Camera_PIR_OUT sets deviceType to 44; if no group with 44
     * exists, a new one named by DeviceType.TypeUtil is saved, otherwise its device count goes up
     * by one.
     */
    private void updateGroupType(ClassCode usDevClassCode) {
        GroupType mGroupType = null;
        switch (usDevClassCode) {
            case IP_Camera_Trinity:
                deviceType = 41;
                break;
            case IP_Camera_PIR_OUT:
                deviceType = 44;
                break;
            case IP_Camera_CEILING_LAMP:
                deviceType = 45;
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

            case Fragrance_Lamp:
                deviceType = 43;
                break;

            // An unlisted class code leaves deviceType as it was: 0 on a fresh screen, or the
            // value from an earlier save.
            default:
                break;
        }
        Glog.E(TAG, "---deviceType:" + deviceType);
        try {
            mGroupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", deviceType)
                    .findFirst();
            // The first device of a type creates the group; each later device only increments the
            // stored count.
            if (mGroupType == null) {
                mGroupType = new GroupType(DeviceType.TypeUtil.getTypeStr(Activity_SaveDevice.this, deviceType), deviceType);
                mGroupType.setGroupName(DeviceType.TypeUtil.getTypeStr(Activity_SaveDevice.this, deviceType));
                Glog.E(TAG, "---mGroupType==null--");
                BaseApplication.getDbManager().save(mGroupType);
            } else {
                Glog.E(TAG, "---mGroupType!=null--");
                mGroupType.addDevNumber();
                BaseApplication.getDbManager().update(mGroupType);
            }
            Glog.E(TAG, mGroupType.toString());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a new camera row built from the current text of the input fields, not the values
     * captured in startDeviceCheck. It returns true only when a new row was written; an existing
     * UID or a database error shows the duplicate warning and returns false.
     */
    private boolean saveDevice(String prodName, ClassCode usDevClassCode) {
        String strNickName = nickNameInput.getText().toString();
        String mdevUid = uidInput.getText().toString().trim();
        String mdevPassword = passwordInput.getText().toString().trim();
        DeviceBase mDevice = null;
        Glog.E("Gianni", "2s dismiss by jumpToAddDeviceSuccess");
        boolean flag = false;
        try {
            // The UID is the uniqueness key; a row with the same devUID blocks the save.
            mDevice = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", mdevUid).findFirst();
            if (mDevice == null) {
                // Must come before the DeviceBase constructor, because the constructor takes the
                // deviceType that this call sets.
                updateGroupType(usDevClassCode);
                mDevice = new DeviceBase(strNickName, prodName, mdevUid, mdevPassword,
                        usDevClassCode.getValue(), deviceType, 0);
                if (devSsid != null) {
                    mDevice.setDevSSID(devSsid);
                    mDevice.setDevSSIDPassword(devSsidPassword);
                }

                if (usDevClassCode == ClassCode.IP_Camera_CEILING_LAMP || usDevClassCode == ClassCode.IP_Camera
                    || usDevClassCode == ClassCode.IP_Camera_Trinity || usDevClassCode == ClassCode.IP_Camera_PIR_OUT) {

                    // An empty camera nickname is replaced by the camera label, which also keeps
                    // the Sensor fallback below from applying to cameras.
                    if(strNickName.length() == 0) {
                        strNickName = getText(R.string.txt_camera).toString();
                    }
                    mDevice.setNickName(strNickName);

                    mDevice.setAccessory_pic_filepath(accessoryPicFile != null ? accessoryPicFile.getAbsolutePath() : null);
                    mDevice.setAccessoryAid(0);
                    // Camera rows get accessory id 0 and the accessory type that AccessoryType.map
                    // returns for 4.
                    AccessoryType accessoryType = AccessoryType.map(4);
                    mDevice.setAccessoryType(Integer.valueOf(accessoryType.getTypeID()));
                }
                // Only non-camera rows can still have an empty nickname here, and they get
                // "Sensor".
                if(strNickName.length() == 0) {
                    mDevice.setNickName("Sensor");
                }
                // A directly connected device is stored with the network flag false, and any other
                // device with true.
                mDevice.setmIsNetwork(!directConnected);
                BaseApplication.getDbManager().save(mDevice);
                // Marks that a camera was added; jumpToAddDeviceSuccess sets the same flag to
                // false for other devices.
                BaseApplication.isBingCamera = true;
                flag = true;
                Glog.E(TAG, mDevice.toString());
                showToast(getString(R.string.adddev_ok));
            } else {
                showAlert(this, getText(R.string.adddev_tips_warning).toString(),
                        getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                        getText(R.string.adddev_btn_ok).toString());
                flag = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            showAlert(this, getText(R.string.adddev_tips_warning).toString(),
                    getText(R.string.adddev_tips_add_camera_duplicated).toString(),
                    getText(R.string.adddev_btn_ok).toString());
        }
        return flag;

    }

    private void bindViews() {
        uidInput = (EditText) findViewById(R.id.edtUID);
        nickNameInput = (EditText) findViewById(R.id.edtNickName);
        passwordInput = (EditText) findViewById(R.id.edtDevicePassword);
    }

    /**
     * Maps the reported camera type to a product name and class code: 1 is the Trinity model, 44
     * the outdoor PIR model and 45 the ceiling-lamp model, matching the deviceType values of
     * updateGroupType. Any other type stays a plain IP camera.
     */
    private void addCameraByType(int type) {
        String prodName = "IPCamera";
        ClassCode usDevClassCode = ClassCode.IP_Camera;
        // Type 0 (a camera of no model of its own) and any unlisted type are a plain IP camera.
        if (type == 1) {
            prodName = "IPCamera & Light";
            usDevClassCode = ClassCode.IP_Camera_Trinity;
            Glog.E("Toco", "----strProdName:" + "IPCamera & Light");
            Glog.E("Toco", "----usDevClassCode:" + usDevClassCode);
        } else if(type == 44){
            prodName = getString(R.string.pir_camera);
            usDevClassCode = ClassCode.IP_Camera_PIR_OUT;
            Glog.E("Toco", "----strProdName:" + prodName);
            Glog.E("Toco", "----usDevClassCode:" + usDevClassCode);
        } else if(type == 45){
            prodName = getString(R.string.ceiling_camera);
            usDevClassCode = ClassCode.IP_Camera_CEILING_LAMP;
            Glog.E("Toco", "----strProdName:" + prodName);
            Glog.E("Toco", "----usDevClassCode:" + usDevClassCode);
        }
        String nickName = nickNameInput.getText().toString().trim();
        String devUID = uidInput.getText().toString().trim();
        String devPassword = passwordInput.getText().toString().trim();
        // At most 8 cameras: with 8 or more already in the application's camera list, a warning is
        // shown and nothing is saved.
        if (BaseApplication.getInstance().mCameraList.size() < 8) {
            // Starts a ThreadTPNS for this UID with arguments 2 and 2 before the row is written.
            new ThreadTPNS(Activity_SaveDevice.this, devUID, 2, 2).start();
            saveDevice(prodName, usDevClassCode);

            // Runs regardless of what saveDevice returned.
            goToModelSelect();
        } else {
            showAlert(this, getText(R.string.adddev_tips_warning),
                    "The IP camera list was already reached the maximum.",
                    getText(R.string.adddev_ok));
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        // Back navigation only closes this screen; no result is set here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.add_divice));
        rightButton = (ImageButton) findViewById(R.id.imagebtn_right);
        // The OK button in the title bar is the single entry point of the add flow.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDeviceCheck();
            }
        });
        rightButton.setImageResource(R.drawable.btn_title_ok_switch);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the UID, opens the progress dialog with its timeout, snapshots the nickname, UID
     * and password, and starts CheckDeviceAlive, whose listeners continue the flow.
     */
    private void startDeviceCheck() {
        // Empty or whitespace-only UIDs stop here, before any dialog or timer is created.
        if(TextUtils.isEmpty(uidInput.getText().toString().trim())) {
            showToast(getString(R.string.please_input_uid));
            return;
        }
        showDialogVi();
        // Set timer
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, timeoutMillis);
        nickName = nickNameInput.getText().toString();
        // A UID prefilled in onCreate locks the field, so the value from the intent is kept. Typed
        // UIDs are reread on every press.
        if (devUid == null || uidInput.isEnabled()) {
            devUid = uidInput.getText().toString().trim();
        }
        // UIDs shorter than 20 characters are rejected after the progress dialog and timer are
        // already running, so only the timer closes that dialog.
        if(devUid.length() < 20) {
            showToast(getString(R.string.tips_dev_uid_character));
            return;
        }

        devPassword = passwordInput.getText().toString().trim();

        // A new checker is created on every press, with both listeners and the current snapshot
        // values.
        deviceChecker = new CheckDeviceAlive(Activity_SaveDevice.this, rdtListener, checkListener, nickName, devUid, devPassword);
        deviceChecker.startCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_device);
        initToolbar();
        bindViews();

        // Extras are optional; without them the UID field stays editable and directConnected keeps
        // its default of true.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("SCAN_RESULT")) {
                // The scan result is split on "/": "UID/SSID/PWD" sets all three values,
                // "UID/SSID" sets only the SSID, and a bare "UID" sets only the UID.
                String[] uid_ssid = (bundle.getString("SCAN_RESULT")).split("/");
                devUid = uid_ssid[0];
                if (uid_ssid.length > 2) {
                    devSsid = uid_ssid[1];
                    devSsidPassword = uid_ssid[2];
                } else if (uid_ssid.length > 1) {
                    devSsid = uid_ssid[1];
                }
            }

            // Bundle.getBoolean returns false when the key is missing, so any extras bundle
            // without this key makes the device count as not directly connected.
            directConnected = bundle.getBoolean("direct_connected_device");
            Glog.E(TAG, "***direct_connected_device:" + directConnected);
            if (directConnected) {
                // For direct connections, these extras replace any SSID and password taken from
                // the scan result, even with null when they are missing.
                devSsid = bundle.getString("SSID");
                devSsidPassword = bundle.getString("SSID_PWD");
            }
        }

        Glog.E(
                TAG,
                "  addDevice              ***mUID:"
                        + devUid);

        if (devUid != null) {
            // Keep only upper-case letters and digits of an over-long UID
            String tempUID = "";
            // Only UIDs longer than 20 characters are filtered, keeping one character at a time if
            // it is an upper-case letter or a digit. For example, a 22-character
            // "ABCDEFGHIJ-KLMNOPQRST-" loses both hyphens and becomes 20 characters. Lower-case
            // letters are dropped as well.
            if(devUid.length() > 20) {
                for (int i = 0; i <devUid.length(); i++) {
                    if(devUid.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
                        tempUID = tempUID + devUid.substring(i, i + 1);
                    }
                }
                devUid = tempUID;
            }

            uidInput.setText(devUid);
            // Locking the field is what makes startDeviceCheck keep the prefilled devUid.
            uidInput.setEnabled(false);
        }
    }

    /**
     * Created during field initialization, so it delivers messages on the thread that constructs
     * the activity. Only successMessageWhat is handled, and it turns the bundle back into a name
     * and a ClassCode for jumpToAddDeviceSuccess.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (msg.what == successMessageWhat) {
                jumpToAddDeviceSuccess(bundle.getString(prodNameKey),
                        ClassCode.map(bundle.getShort(classCodeKey)));

            }

        }
    };

    /**
     * Shared between updateGroupType, the DeviceBase constructors and goToModelSelect. It starts
     * at 0 and keeps the last value set.
     */
    private int deviceType = 0;
    /**
     * Saves a non-camera device found by the RDT check, using the UID, nickname and password
     * captured in startDeviceCheck. The four camera class codes fall through without action, since
     * cameras are saved by addCameraByType instead.
     */
    public void jumpToAddDeviceSuccess(String prodName, ClassCode usDevClassCode) {
        Glog.D("Gianni", "jumpToAddDeviceSuccess = " + usDevClassCode);
        DeviceBase mDevice = null;
        switch (usDevClassCode) {
            case IP_Camera_Trinity:
            case IP_Camera_PIR_OUT:
            case IP_Camera_CEILING_LAMP:
            case IP_Camera:
                break;

            default:
                dismissDialog();
                Glog.E("Gianni", "2s dismiss by jumpToAddDeviceSuccess");
                try {
                    mDevice = BaseApplication.getDbManager().selector(DeviceBase.class)
                            .where("devUID", "=", devUid).findFirst();
                    // Same duplicate rule as saveDevice: an existing devUID row shows the
                    // duplicate warning and nothing is written or navigated.
                    if (mDevice == null) {
                        updateGroupType(usDevClassCode);
                        mDevice = new DeviceBase(nickName, prodName, devUid, devPassword,
                                usDevClassCode.getValue(), deviceType, 0);
                        if (devSsid != null) {
                            mDevice.setDevSSID(devSsid);
                            mDevice.setDevSSIDPassword(devSsidPassword);
                        }
                        mDevice.setmIsNetwork(!directConnected);
                        BaseApplication.getDbManager().save(mDevice);
                        BaseApplication.isBingCamera = false;
                        Glog.E(TAG, mDevice.toString());
                        // Moves on only after a successful save; on errors the user stays on this
                        // screen.
                        goToModelSelect();
                    } else {
                        showAlert(
                                this,
                                getText(R.string.adddev_tips_warning)
                                        .toString(),
                                getText(
                                        R.string.adddev_tips_add_camera_duplicated)
                                        .toString(),
                                getText(R.string.adddev_btn_ok).toString());
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    showAlert(
                            this,
                            getText(R.string.adddev_tips_warning).toString(),
                            getText(
                                    R.string.adddev_tips_add_camera_duplicated)
                                    .toString(),
                            getText(R.string.adddev_btn_ok).toString());
                }
                break;
        }
    }

    /**
     * Passes the UID and deviceType to the model selection screen when directly connected, and
     * otherwise returns RESULT_OK to the caller at once. Request code 0 ties the first branch to
     * onActivityResult.
     */
    private void goToModelSelect() {
        Intent intent = new Intent();
        intent.setClass(this, Activity_Model_Select.class);
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", devUid);
        bundle.putInt("deviceType", deviceType);
        intent.putExtras(bundle);

        if (directConnected) {
            startActivityForResult(intent, 0);
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();

        switch (requestCode) {
            case 0:

                // When model selection succeeds, this screen also finishes with RESULT_OK, so the
                // result reaches the screen that opened it. Any other result keeps the user here.
                if (resultCode == RESULT_OK) {
                    Glog.E(TAG, "resultCode == RESULT_OK");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }

                break;

            // Returned from the app settings screen
            case EasyPermissions.SETTINGS_REQ_CODE:
                calvotra.util.Glog.D(TAG, "从应用程序设置Activity回来");
                // Without fine location permission after returning from settings, the screen
                // closes.
                if(!EasyPermissions.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    this.finish();
                }
                break;
        }
    }

    /**
     * Like showAlert, but also centers the message text. The message view is looked up after
     * show(), and the null check covers a dialog layout without android.R.id.message.
     */
    protected void showAddDeviceFailDialog(Context mContext, CharSequence title, CharSequence message, CharSequence positiveButtonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK also closes the progress dialog, in case it is still showing.
                dismissDialog();
                Glog.E("Gianni", "2s dismiss by showAddDeviceFailDialog,setPositiveButton");
            }
        });

        // Skips showing the dialog when the activity is already finishing, since a dialog cannot
        // be shown on a finishing activity.
        if (!(isFinishing())) {
            // show dialog
            AlertDialog alertDialog = builder.show();
            TextView messageText = (TextView) alertDialog
                    .findViewById(android.R.id.message);

            if (messageText != null) {
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * Shared warning dialog for errors and duplicates. Its OK button also closes the progress
     * dialog, and nothing is shown once the activity is finishing.
     */
    protected void showAlert(Context mContext, CharSequence title, CharSequence message, CharSequence positiveButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                Glog.E("Gianni", "2s dismiss by showAlert,setPositiveButton");
            }
        });

        if (!(isFinishing())) {
            builder.show();
        }
    }
}

/*
 * Runs the settings screen for a gateway, a sub-device or an accessory of a gateway, with the mode
 * chosen from the intent extras in onCreate. onCreate looks up the gateway and accessory in
 * AllDeviceList and closes the screen if either is missing. It then builds the toolbar, which
 * creates the save button, before initViews, which needs that button. Save either writes the
 * nickname and picture to the local DeviceBase row and finishes at once, or sends a query and
 * waits for receive_27_28_Only_N_DataInfo to store the picture and close. Delete confirms, removes
 * the device from AllDeviceList and the database, and returns a "delete" result.
 */
package calvotra.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import pushservice.TutkIntentService;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.util.EasyPermissions;
import calvotra.view.light.Activity_Lighting_Change_Password;
import calvotra.widget.dialog.PicturePickerDialog;
import calvotra.widget.serve.CommonTUTKPush;

/**
 * Handles its own save button through onClick and the result of the permission request through
 * EasyPermissions. The flags isGateway and isSubDevice choose which fields are shown, validated
 * and saved.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Activity_Gateway_Sensor_Setting extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * onCreate reads the same key text as literals ("dev_uid", "dev_classcode"), so changing these
     * values alone does not change what is read.
     */
    public final String BUNDLE_KEY_DEVICE_UID = "dev_uid";
    public final String BUNDLE_KEY_DEVICE_CLASSCODE = "dev_classcode";
    /**
     * Codes 1 and 2 are handed to PicturePickerDialog.show, and onActivityResult only acts on
     * these two. Results for codes 3 and 4 fall to its default branch and are ignored.
     */
    public final int REQUESTCODE_TAKEPICTURES = 1;
    public final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;
    private final int requestCodeChangePassword = 3;
    private final int requestCodeWifiList = 4;
    /**
     * Request code for the ACCESS_FINE_LOCATION request made from the picture section.
     */
    private final int requestCodeLocationPermission = 0;
    private TextView deviceUidView;
    private EditText nameEdit, passwordEdit;
    private ImageButton  deleteButton;
    private Button saveButton;

    /**
     * Read from the extras in onCreate. It is only passed on to the Wi-Fi list screen.
     */
    private short classCode = 0;
    /**
     * Stays 0 in gateway mode, so loadGatewayInfo then looks up the accessory with AID 0 under
     * devUid.
     */
    private int accessoryAid = 0;
    private String devUid = null;
    private TUTK_Gateway gateway = null;
    private Accessory accessory = null;
    /**
     * Set in loadGatewayInfo when the gateway's class code is not ClassCode.TUTKGateway. In
     * gateway mode both this and isGateway can be true.
     */
    private boolean isSubDevice = false;
    private boolean isGateway = false;
    /**
     * Set by save just before the query and cleared by the first reply that carries data. While it
     * is false, replies only refresh the name field.
     */
    private boolean waitingSettingReply = false;

    private File picFile = null;
    private DeviceBase deviceBase = null;
    private AccessoryType accessoryType;
    private RelativeLayout passwordSection;
    private RelativeLayout changePasswordSection;
    private RelativeLayout wifiNetworkSection;
    private ImageView devicePicView;

    /**
     * Wires the picture, delete, change-password and Wi-Fi sections, fills the fields from the
     * gateway, accessory and DeviceBase row, and sets the first save-button colour. It
     * dereferences accessory and saveButton, so it relies on onCreate having checked accessory and
     * having run initToolbar first.
     */
    private void initViews() {
        ((RelativeLayout) findViewById(R.id.picSection)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                // The picker opens only while ACCESS_FINE_LOCATION is granted. Otherwise the
                // permission is requested, and a later tap is needed, because onPermissionsGranted
                // does nothing.
                if (EasyPermissions.hasPermissions(Activity_Gateway_Sensor_Setting.this, perms)) {
                    try {
                        // A new image file is made on each tap and becomes picFile before the
                        // picker opens. onActivityResult then keeps it or deletes it depending on
                        // the result.
                        picFile = PicturePickerDialog.createImageFile();
                        if (picFile == null) {
                            picFile = PicturePickerDialog.createImageFile1(Activity_Gateway_Sensor_Setting.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (picFile == null) {
                        Glog.E("", "8899---devicePicFile == null");
                    } else {
                        Glog.E("", "8899---devicePicFile != null");
                    }
                    PicturePickerDialog.show(Activity_Gateway_Sensor_Setting.this, REQUESTCODE_TAKEPICTURES, picFile, REQUESTCODE_CHOOSEEXISTINGPHOTO);
                } else {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(Activity_Gateway_Sensor_Setting.this, "",
                            requestCodeLocationPermission, perms);
                }
            }
        });
        try {
            // The row for devUid, or null if there is none or the query throws. The picture,
            // password and delete steps all check it for null.
            deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        devicePicView = (ImageView) findViewById(R.id.devicePic);

        // The default icon comes from the accessory type unless this is the gateway. The stored
        // picture below replaces it when its file exists.
        devicePicView.setImageResource(isGateway ? R.drawable.icon_gateway:SmartDevFactory.getIconResIdByAccessoryType(accessory.getType()));


        if (deviceBase != null) {
            if(deviceBase.getPic_filepath() != null) {
                String picFilePath = null;
                // The gateway path is used for the gateway or for AID 0, and the accessory path
                // otherwise. The accessory path is only read when getPic_filepath is also set.
                if (isGateway || accessoryAid == 0) {
                    picFilePath = deviceBase.getPic_filepath();
                } else {
                    picFilePath = deviceBase.getAccessory_pic_filepath();
                }
                if (picFilePath != null) {
                    File file = new File(picFilePath);
                    if (file != null && file.isFile() == true && file.exists()==true) {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), devicePicView);
                    }
                }
            }
        }
        deviceUidView = ((TextView)findViewById(R.id.deviceUID));
        nameEdit = ((EditText)findViewById(R.id.editTextName));
        passwordSection = (RelativeLayout) findViewById(R.id.passwordSection);
        passwordEdit = (EditText) findViewById(R.id.editTextPassword);
        changePasswordSection = (RelativeLayout) findViewById(R.id.changePasswordSection);
        wifiNetworkSection = (RelativeLayout) findViewById(R.id.wifiNetworkSection);
        deleteButton = ((ImageButton)findViewById(R.id.btnDeleteDevice));

        // The gateway and sub-device layout shows the UID and the password, change-password and
        // Wi-Fi sections. An accessory of a gateway gets the else branch, which hides all of
        // these.
        if (isGateway || isSubDevice) {
            deviceUidView.setVisibility(View.VISIBLE);
            // Falls back to an empty string when the gateway or its UID is null.
            String uid = (gateway != null ? (gateway.mstrUid != null ? gateway.mstrUid : "") : "");
            deviceUidView.setText(uid);
            // Prefers the accessory's own name and falls back to the gateway name when the
            // accessory or its name is null.
            String nickName = (accessory != null ? (accessory.getName() != null ? accessory.getName() : gateway.mstrName) : gateway.mstrName);
            nameEdit.setText(nickName);
            // shownName records what the code last put in the field, so a later reply can tell
            // whether the user has edited it.
            shownName = nickName;
            nameEdit.setSelection(nameEdit.getText().length());
            nameEdit.addTextChangedListener(nameWatcher);
            if (deviceBase != null) {
                passwordEdit.setText(deviceBase.getDevPassword());
            }
            passwordEdit.setSelection(passwordEdit.getText().length());
            // Password edits use the same watcher, so the save-button colour follows both fields.
            passwordEdit.addTextChangedListener(nameWatcher);

            changePasswordSection.setVisibility(View.VISIBLE);
            changePasswordSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    Bundle b = new Bundle();
                    // Opens the password screen with the gateway's UID and password and this
                    // screen's AID. Its result (code 3) is not handled here.
                    b.putString("dev_uid", gateway.mstrUid);
                    b.putString("dev_password", gateway.mstrPwd);
                    b.putInt("accessoryAID", accessoryAid);
                    it.putExtras(b);
                    it.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Lighting_Change_Password.class);
                    Activity_Gateway_Sensor_Setting.this.startActivityForResult(it, requestCodeChangePassword);
                }
            });

            wifiNetworkSection.setVisibility(View.VISIBLE);
            wifiNetworkSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    Bundle b = new Bundle();
                    // Opens the Wi-Fi list with the UID and class code read from the extras. Its
                    // result (code 4) is not handled here.
                    b.putString("dev_uid", devUid);
                    b.putShort("dev_classcode", classCode);
                    it.putExtras(b);
                    it.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Device_WifiList.class);
                    Activity_Gateway_Sensor_Setting.this.startActivityForResult(it, requestCodeWifiList);
                }
            });
        } else {
            deviceUidView.setVisibility(View.INVISIBLE);
            // In accessory mode the name field still starts from the gateway name. A later reply
            // can also overwrite it with the gateway name.
            nameEdit.setText(gateway.mstrName);
            shownName = gateway.mstrName;
            nameEdit.setSelection(nameEdit.getText().length());
            nameEdit.addTextChangedListener(nameWatcher);
            passwordSection.setVisibility(View.GONE);
            changePasswordSection.setVisibility(View.GONE);
            wifiNetworkSection.setVisibility(View.GONE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_Setting.this, R.style.HoloAlertDialog));
                TextView textView = new TextView(Activity_Gateway_Sensor_Setting.this);
                // The padding is converted from dp to pixels with the screen density and truncated
                // to int. At density 2.0, 10dp gives 20px and 20dp gives 40px.
                int leftPadding  =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics());
                int topPadding=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics());
                int rightPadding  =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics());
                int bottomPadding =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics());
                textView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                textView.setTextSize(20f);
                textView.setText(getString(R.string.listView_Device_MENU_Remove));
                builder.setView(textView);
                builder.setPositiveButton(getString(R.string.btn_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An accessory or sub-device is removed from AllDeviceList here. The
                        // database cleanup below is the same in both branches.
                        if (isGateway == false) {
                            if (isSubDevice) {
                                // A sub-device is disconnected only if it is connected or
                                // connecting. Both its accessory item and its gateway entry are
                                // then removed, the latter by the accessory's UID.
                                if (gateway.mConnStatus == DevConnStatus.DevConnected ||
                                        gateway.mConnStatus == DevConnStatus.DevConnecting) {
                                    gateway.disconnect();
                                }
                                AllDeviceList.deleAccItem(accessory);
                                AllDeviceList.deleGatewayByUID(accessory.getUID());
                            } else {
                                // A plain accessory is deleted on the gateway with command 20,
                                // passing a count of 1 and a one-element AID array, and is then
                                // dropped from the local list.
                                int[] _accessoryAIDList = {accessory.getAID()};
                                gateway.cmd20DeleteAccessoryItems(1, _accessoryAIDList);
                                AllDeviceList.deleAccItem(accessory);
                            }

                            try {
                                if (deviceBase != null) {
                                    // For a non-TUTK gateway, the group count is reduced and the
                                    // device row is deleted along with its push mapping. For a
                                    // TUTK gateway, the row is only saved again and stays in the
                                    // database.
                                    if (gateway.musClassCode != ClassCode.TUTKGateway) {
                                        GroupType groupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", deviceBase.getDeviceType()).findFirst();
                                        if (groupType != null) {
                                            groupType.subtractDevNumber();
                                            Glog.E(TAG, "---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():" + groupType.getDevNumber());
                                            // The group row is deleted once its count after
                                            // subtraction is 0 or less, and saved otherwise. A
                                            // database error stops the remaining steps of this
                                            // block, but the screen still returns its result.
                                            if (groupType.getDevNumber() <= 0) {
                                                BaseApplication.getDbManager().delete(groupType);
                                            } else {
                                                BaseApplication.getDbManager().saveOrUpdate(groupType);
                                            }
                                        }
                                        // The stored push mode is passed with the UID to build the
                                        // removal URL. TutkIntentService receives that URL under
                                        // the "url" extra.
                                        boolean pushMode = SharedPreUtils.getInstance(Activity_Gateway_Sensor_Setting.this).getPushMode();
                                        Intent serviceIntent = new Intent(Activity_Gateway_Sensor_Setting.this, TutkIntentService.class);
                                        serviceIntent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(Activity_Gateway_Sensor_Setting.this, pushMode, deviceBase.getDevUID()));
                                        startService(serviceIntent);
                                        BaseApplication.getDbManager().delete(deviceBase);
                                    } else {
                                        BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The gateway branch disconnects the same way and then removes the
                            // gateway by its own UID.
                            if (gateway.mConnStatus == DevConnStatus.DevConnected ||
                                    gateway.mConnStatus == DevConnStatus.DevConnecting) {
                                gateway.disconnect();
                            }
                            AllDeviceList.deleGatewayByUID(gateway.mstrUid);

                            try {
                                if (deviceBase != null) {
                                    if (gateway.musClassCode != ClassCode.TUTKGateway) {
                                        GroupType groupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", deviceBase.getDeviceType()).findFirst();
                                        if (groupType != null) {
                                            groupType.subtractDevNumber();
                                            Glog.E(TAG,"---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"+groupType.getDevNumber());
                                            if(groupType.getDevNumber()<=0) {
                                                BaseApplication.getDbManager().delete(groupType);
                                            } else {
                                                BaseApplication.getDbManager().saveOrUpdate(groupType);
                                            }
                                        }
                                        boolean pushMode = SharedPreUtils.getInstance(Activity_Gateway_Sensor_Setting.this).getPushMode();
                                        Intent serviceIntent = new Intent(Activity_Gateway_Sensor_Setting.this, TutkIntentService.class);
                                        serviceIntent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(Activity_Gateway_Sensor_Setting.this, pushMode, deviceBase.getDevUID()));
                                        startService(serviceIntent);
                                        BaseApplication.getDbManager().delete(deviceBase);
                                    } else {
                                        BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                                    }
                                }
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The "delete" flag tells the calling screen to drop the device, whether
                        // or not the database steps succeeded.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("delete", true);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.btn_Cancel), null);
                builder.setNegativeButton(getString(R.string.btn_Cancel), null);
                builder.show();
            }
        });
        updateSaveButtonState();
    }

    /**
     * Only afterTextChanged has a body. Both the name and the password field share this watcher.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButtonState();//edittext内容改变的响应函数
        }
    };

    /**
     * Gives the save button a green tint when a required field is empty and white otherwise. For a
     * sub-device, both name and password are required; for any other device, only the name is.
     * onClick checks the password for a gateway as well.
     */
    private void updateSaveButtonState() {
        if (isSubDevice) {
            if (nameEdit.length() == 0 || passwordEdit.length() == 0) {
                saveButton.setTextColor(Color.argb(255, 80, 187, 135));
            } else {
                saveButton.setTextColor(this.getResources().getColor(android.R.color.white));
            }
        } else {
            if (nameEdit.length() == 0) {
                saveButton.setTextColor(Color.argb(255, 80, 187, 135));
            } else {
                saveButton.setTextColor(this.getResources().getColor(android.R.color.white));
            }
        }
    }

    private void loadGatewayInfo() {
        // If no gateway matches devUid, this returns early and leaves gateway, accessory and
        // isSubDevice unset. onCreate then closes the screen before initViews runs.
        gateway = AllDeviceList.getGatewayByUID(devUid);
        if (gateway == null) {
            return;
        }
        accessory = AllDeviceList.getAccByUIDAID(devUid, accessoryAid);
        if (accessory == null) {
            return;
        }
        // Points the gateway's sensor callbacks at this screen. Save assigns it again before
        // waiting, so the reply reaches this listener.
        gateway.delegate_Gateway_Sensor = gatewayListener;
        // The accessory gets the gateway's control object when there is one, so its commands go
        // through the same link.
        if (gateway.mIotcHACtrl != null) {
            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
        }
        isSubDevice = (gateway.musClassCode != ClassCode.TUTKGateway);

        try {
            // A NoSuchMethodException here is only printed, and the screen still opens.
            accessory.sendCMD27QueryFunction();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Of the nine callbacks, only receive_27_28_Only_N_DataInfo has a body.
     */
    private IRegisterGatewaySensorListener gatewayListener = new IRegisterGatewaySensorListener() {
        @Override
        public void receiveAccessoryAll(String uID, int totalCount, int count, Accessory[] mAccArray, boolean allType) {

        }

        @Override
        public void receive_30_Device_Report() {

        }

        @Override
        public void receive_29_DevVer(String uid) {

        }

        @Override
        public void receiveSensorAllType(String uID, ArrayList<Integer> typeList) {

        }

        @Override
        public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataList) {

        }

        @Override
        public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataList) {

        }

        @Override
        public void receive_27_28_AccessoryUpdate(String uID, int totalCount, Accessory[] mAccArray) {

        }

        @Override
        public void receive_27_28_Only_N_DataInfo(String uID, int totalCount, byte[] btData, boolean allType) {
            // The merge result replaces the shared AllDeviceList.mAccessoryList, which other code
            // reading that list will see.
            AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uID,AllDeviceList.mAccessoryList,totalCount,btData);
            final List<Accessory> accessoryArrayList = AllDeviceList.mAccessoryList;
            if (accessoryArrayList != null) {
                for (Accessory a : accessoryArrayList) {
                    // The field is pointed at the merged object with the same UID and AID, so
                    // later renames and queries use the fresh data. If there is no match, the old
                    // reference is kept.
                    if (a.getUID().equals(devUid) && a.getAID() == accessoryAid) {
                        accessory = a;

                        break;
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on the UI thread because the callback may arrive on another
                    // thread. It refreshes the name field unless the user has edited it.
                    if (nameEdit.getText().toString().equals(shownName)) {
                        // The field is refreshed with the gateway name, even when this screen
                        // edits an accessory.
                        shownName = gateway.mstrName;
                        nameEdit.setText(shownName);
                        nameEdit.setSelection(nameEdit.getText().toString().length());
                    }
                }
            });

            // Only a reply with a positive count and data ends the wait. For example, totalCount 0
            // or null btData leaves waitingSettingReply set and the screen open.
            if (totalCount > 0 && btData != null && waitingSettingReply == true) {
                waitingSettingReply = false;
                if (pickedPicFile != null) {
                    Glog.E(TAG, "--receiveGatewaySetting");
                    try {
                        DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase
                                .class)
                                .where("devUID", "=", devUid)
                                .findFirst();
                        if (mDeviceBase != null) {
                            // The picked picture is stored as the accessory picture path of the
                            // row for devUid. Without a picked picture, only the screen closes.
                            mDeviceBase.setAccessory_pic_filepath(pickedPicFile.getAbsolutePath());
                            BaseApplication.getDbManager().saveOrUpdate(mDeviceBase);
                            Glog.E(TAG, mDeviceBase.toString());
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                closeActivity();
            }
        }

        @Override
        public void receiveDeleteAccessory(String uID, int totalCount, int[] mAccessoryAID) {

        }
    };

    /**
     * All four callbacks are empty.
     */
    private IRegisterSmartDevListener smartDevListener = new IRegisterSmartDevListener() {

        @Override
        public void connectionStatusChanged(String uid, DevConnStatus connStatus, int mConnCount) {

        }

        @Override
        public void didResponse_queryDevicePassword(String uid, short pushMode) {

        }

        @Override
        public void didCompleteReadData(String uid, int clientId, int index, int value, Object userData) {

        }

        @Override
        public void didCompleteWriteData(int clientId, String uid, int cmd, int resultCode, int subCmd, Object data) {

        }
    };

    /**
     * Creates saveButton, so it must run before initViews, whose last step sets the button's
     * colour. The back arrow finishes without saving.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.btn_back_selector);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getString(R.string.action_settings));

        saveButton = (Button) findViewById(R.id.btn_right);
        saveButton.setText(getString(R.string.btn_save));
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
    }
    private final int msgClearCache = 0;
    private final int msgFinish = 1;
    private boolean diskCacheCleared = false;
    private boolean memoryCacheCleared = false;
    /**
     * A msgClearCache message clears both image-loader caches and closes the screen only when both
     * flags are true. Otherwise it does nothing. msgFinish always closes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgClearCache) {
                if (diskCacheCleared == true && memoryCacheCleared == true) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                    closeActivity();
                }
            } else if (msg.what == msgFinish) {
                closeActivity();
            }
        }
    };
    /**
     * Dismisses the progress dialog that save opens with showDialog before finishing.
     */
    private void closeActivity() {
        dismissDialog();
        Activity_Gateway_Sensor_Setting.this.finish();
    }

    /**
     * The single button just closes the dialog. The method is static, so any context can use it.
     */
    public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence button) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(title);  //设置警告对话框标题
        alert.setMessage(message);  //设置显示的内容
        alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker results share one Intent that is never used. Unknown request codes do
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        Intent mIntent = new Intent();
        switch (requestCode) {
            case REQUESTCODE_TAKEPICTURES:
                if (resultCode == RESULT_OK) {
                    // The preview updates only if the camera file exists, but an OK result still
                    // marks it as picked.
                    if (picFile != null && picFile.exists()) {
                        PicturePickerDialog.setPicIntoImageView(devicePicView, picFile);
                    }
                    // picChanged keeps an earlier picture when a later pick is cancelled. A
                    // cancel deletes its own temporary file and restores any earlier picture.
                    picChanged = true;
                    // pickedPicFile is what save and the reply write to the database.
                    pickedPicFile = picFile;
                } else {
                    // Trace: a first pick of file A is accepted, so pickedPicFile is A. The next
                    // tap creates B and is cancelled, so B is deleted and picFile goes back to A.
                    if(picChanged == false) {
                        if(picFile != null) {
                            picFile.delete();
                            picFile = null;
                        }
                    } else if (picFile != pickedPicFile) {
                        if (picFile != null) {
                            picFile.delete();
                        }
                        picFile = pickedPicFile;
                    }
                }
                break;
            case REQUESTCODE_CHOOSEEXISTINGPHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    Uri mUri = data.getData();
                    Glog.E(TAG, "8899---getPath:" + mUri.getPath());
                    try {
                        // The gallery image is resolved to a file and passed with picFile to
                        // copyFileContent, so the file shown and kept afterward is picFile, not
                        // the gallery file. An IOException is printed, and the pick is still
                        // marked as changed.
                        File file1 = PicturePickerDialog.getFileFromGalley(this, mUri);
                        PicturePickerDialog.copyFileContent(file1, picFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (picFile != null) {
                        PicturePickerDialog.setPicIntoImageView(devicePicView, picFile);
                    }
                    picChanged = true;
                    pickedPicFile = picFile;
                } else {
                    if(picChanged == false) {
                        if(picFile != null) {
                            picFile.delete();
                            picFile = null;
                        }
                    } else if (picFile != pickedPicFile) {
                        if (picFile != null) {
                            picFile.delete();
                        }
                        picFile = pickedPicFile;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button is routed here. The toolbar's back arrow and the sections have
        // their own listeners.
        switch (v.getId()) {
            case R.id.btn_right: {
                // A gateway or sub-device needs both a name and a password. An accessory needs
                // only a name.
                if (isGateway || isSubDevice) {
                    if (nameEdit.length() == 0 || passwordEdit.length() == 0) {
                        showAlert(this, getText(R.string.tips_warning),
                                getText(R.string.tips_camera_name), getText(R.string.btn_Ok));
                        return;
                    }
                } else {
                    if (nameEdit.length() == 0) {
                        showAlert(this, getText(R.string.tips_warning),
                                getText(R.string.tips_camera_name), getText(R.string.btn_Ok));
                        return;
                    }
                }
                // The limit counts characters: 22 are accepted and 23 show the too-long alert.
                if (nameEdit.length() > 22) {
                    showAlert(this, getText(R.string.tips_warning),
                            getText(R.string.tips_name_to_long), getText(R.string.btn_Ok));
                    return;
                }
                showDialog();
                // A sub-device whose gateway is in error or disconnected is reconnected with a
                // timeout of 1000 * 15, that is 15000, before the query. Other states are left as
                // they are.
                if (isSubDevice && (gateway.mConnStatus == DevConnStatus.DevConntError ||
                        gateway.mConnStatus == DevConnStatus.DevDisconnected)) {
                    gateway.connect(1000 * 15);
                }
                gateway.delegate_Gateway_Sensor = gatewayListener;
                // The flag is set before the lookup. In the path that saves locally the screen
                // finishes at once, so only the query path waits for the reply.
                waitingSettingReply = true;
                Glog.E(TAG, "--receiveGatewaySetting");
                try {
                    // The lookup uses the gateway UID, so only a gateway or sub-device writes its
                    // nickname and picture to that row. An accessory of a gateway is renamed on
                    // the device, and the reply stores its picture.
                    DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase
                            .class)
                            .where("devUID", "=", this.gateway.mstrUid)
                            .findFirst();
                    if (mDeviceBase != null && (isGateway || isSubDevice)) {
                        mDeviceBase.setNickName(nameEdit.getText().toString());
                        if (pickedPicFile != null) {
                            mDeviceBase.setPic_filepath(pickedPicFile.getAbsolutePath());
                        }
                        BaseApplication.getDbManager().saveOrUpdate(mDeviceBase);
                        Glog.E(TAG, mDeviceBase.toString());
                        // The in-memory list and the caller's result both carry the new name, so
                        // the previous screen can show it without reloading.
                        AllDeviceList.updateDeviceNameByUID(gateway.mstrUid, nameEdit.getText().toString());
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("updateDeviceName", nameEdit.getText().toString());
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else {
                        // Without a stored row, or for an accessory of a gateway, nothing is saved
                        // locally. A fresh query goes out, and the screen stays open until the reply arrives.
                        if (!isGateway && !isSubDevice) {
                            // Only an accessory of a gateway is renamed on the device. For a
                            // gateway or sub-device without a row, the name goes nowhere and only
                            // the query is sent.
                            accessory.setAccessoryName(nameEdit.getText().toString());
                        }
                        try {
                            accessory.sendCMD27QueryFunction();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * picChanged becomes true once any pick is accepted, and pickedPicFile holds that accepted
     * file.
     */
    private boolean picChanged = false;
    private File pickedPicFile = null;
    /**
     * The name this code last put in the field. The reply refreshes the field only while its text
     * still equals this value.
     */
    private String shownName = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_sensor_set_devices);
        Bundle b = this.getIntent().getExtras();
        // Bundle.getShort and getInt return 0 for absent keys. For example, extras with only
        // "accessoryAID" still enter accessory mode, with the type read as 0.
        classCode = b.getShort("dev_classcode");
        devUid = b.getString("dev_uid");

        // Either accessory key switches to accessory mode. Without both, the screen edits the
        // gateway itself.
        if (b.containsKey("accessoryType") || b.containsKey("accessoryAID")) {
            isGateway = false;
            accessoryType = AccessoryType.map(b.getInt("accessoryType"));
            accessoryAid = b.getInt("accessoryAID");
        } else {
            isGateway = true;
        }
        loadGatewayInfo();
        // Both lookups must succeed. This holds in gateway mode too, where the accessory with AID
        // 0 must exist.
        if (gateway == null || accessory == null) {
            finish();
            return;
        }
        initToolbar();
        initViews();
    }

    /**
     * Passes the denied permissions with the explanation text and the settings and cancel labels
     * to EasyPermissions. No further action is taken here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.permission_text_1),
                R.string.action_settings, R.string.btn_Cancel, null, perms);

    }

    /**
     * Granting does not open the picker, so the user has to tap the picture section again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Forwards the system result to EasyPermissions, with this activity as the callbacks receiver.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }


}

/*
 * Edits one camera's stored settings and shows the remote settings that the camera reports it
 * supports. onCreate finds the device record and its MyCamera through BaseApplication and
 * registers this activity as the camera's listener. Camera callbacks are wrapped into Messages for
 * the handler, which updates the views on the UI thread from connection states and IOCtrl replies.
 * Settings rows open sub-activities whose results can set needReconnect. OK, Cancel and Back all
 * go through saveAndExit, which checks the fields, updates the DeviceBase row, reconnects when
 * needed and returns a result. Removal goes through a confirm dialog whose ok() deletes the stored
 * row.
 */
package calvotra.view.camera.pir_camera;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.GroupType;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.view.camera.setting.DeviceInfoActivity;
import calvotra.view.camera.setting.EventSettingsActivity;
import calvotra.view.camera.setting.FormatSDActivity;
import calvotra.view.camera.setting.SecurityPasswordActivity;
import calvotra.view.camera.setting.SetWiFiActivity;
import calvotra.view.camera.setting.TimeZoneActivity;
import calvotra.widget.DatabaseManager;
import calvotra.widget.ThreadTPNS;
import calvotra.widget.dialog.Custom_OkCancle_Dialog;
import calvotra.widget.dialog.Custom_Ok_Dialog;

/**
 * Implements IRegisterIOTCListener so the camera's session, channel and IOCtrl callbacks arrive
 * here. Implements OkCancelDialogListener so the remove confirmation can call back into ok() or
 * cancel().
 */
public class EditDeviceActivity extends BaseActivity implements IRegisterIOTCListener,
        Custom_OkCancle_Dialog.OkCancelDialogListener {
    /**
     * Consecutive int codes 0 to 6 for the interval choices, running from no limit (0) to off (6).
     */
    public static final int INTERVAL_NO_LIMIT = 0;
    public static final int INTERVAL_1_MIN = 1;
    public static final int INTERVAL_3_MIN = 2;
    public static final int INTERVAL_5_MIN = 3;
    public static final int INTERVAL_10_MIN = 4;
    public static final int INTERVAL_30_MIN = 5;
    public static final int INTERVAL_OFF = 6;
    /**
     * Static, so it is shared by every instance and readable from other classes. The
     * LISTWIFIAP_RESP case clears it and refills it on each reply, so it holds only the latest
     * scan.
     */
    public static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<>();
    /**
     * Self reference used by the touchLayout listener to reach getSystemService.
     */
    private EditDeviceActivity activity;
    private Button btnOk;
    private Button btnCancel;
    private Button btnRemove;
    private Button btnReconnect;
    private ImageView imgUid;
    private EditText edtUid;
    private EditText edtNickName;
    private EditText edtSecurityCode;
    private LinearLayout touchLayout;
    private LinearLayout layoutWiFi;
    private LinearLayout layoutRecording;
    private LinearLayout layoutTimeZone;
    private LinearLayout layoutPwd;
    private LinearLayout layoutSd;
    private LinearLayout layoutInfo;
    private LinearLayout layoutVersionInfo;
    private ImageButton btnPwd;
    private ImageButton btnWiFi;
    private ImageButton btnTimeZone;
    private ImageButton btnSd;
    private ImageButton btnInfo;
    private TextView txtWiFi;
    private TextView txtTimeZone;
    private TextView txtUpgradeFirmware;
    /**
     * Indexed by the count of sections already revealed during one CONNECTED pass, so each later
     * section can get the next variant in this list.
     */
    private final int topbarSlideAnims[] = {
            R.anim.topbar_slide_show,
            R.anim.topbar_slide_show_double,
            R.anim.topbar_slide_show_triple,
            R.anim.topbar_slide_show_fourfold,
            R.anim.topbar_slide_show_fivefold,
            R.anim.topbar_slide_show_sixfold,
            R.anim.topbar_slide_show_sevenfold,
    };
    /**
     * Stays null when BaseApplication has no camera for this type, uuid and uid. The null checks
     * on camera below guard against that case.
     */
    private MyCamera camera = null;
    /**
     * A reference to the matching entry in BaseApplication's device list, not a copy. Edits made
     * in saveAndExit therefore change that shared entry. It stays null when no entry matches both
     * UUID and UID.
     */
    private DeviceCameraInfo deviceInfo = null;
    /**
     * Set to true by the sub-activity results in onActivityResult. Together with the changed
     * argument, it picks which of the four saveAndExit branches runs.
     */
    private boolean needReconnect = false;
    private String deviceUuid;
    private String deviceUid;
    /**
     * Comes from the "view_pwd" extra. It is the baseline that isPasswordChanged compares the
     * edited security code against.
     */
    private String viewPassword;
    /**
     * Defaults to 4 when the extra is absent. It picks which BaseApplication list to search, and
     * it is passed on to each settings sub-activity.
     */
    private int deviceType = 4;
    /**
     * Set only by GETRECORD_RESP, and only to a value from 0 to 2. It stays -1 until such a reply
     * arrives.
     */
    private int wifiState = -1;
    /**
     * Stays -1 until DEVINFO_RESP supplies a size. A value of 0 or more lets that reply show the
     * SD row.
     */
    private int sdTotalSize = -1;
    /**
     * Each *Inited flag guards one block of the CONNECTED handler, so repeated CONNECTED messages
     * do not resend requests or replay animations. hideLayouts clears every one of them so the
     * next connection runs each block again.
     */
    private boolean recordInited = false;
    private boolean timeZoneInited = false;
    private boolean pwdInited = false;
    private boolean wifiInited = false;
    private boolean eventInited = false;
    private boolean motionInited = false;
    private boolean deviceInfoInited = false;
    /**
     * Set by hideLayouts and cleared by CONNECTED. The reconnect button and the timeout case check
     * it, so the sections are hidden only once per lost connection.
     */
    private boolean disconnected = false;

    /**
     * Stays true until a GETGUARD_RESP arrives and sets it to false. It is passed to
     * EventSettingsActivity as "major", and hideLayouts resets it to true.
     */
    private boolean isMajor = true;
    private boolean ssidFound = false;
    /**
     * These event flags stay -1 until GETGUARD_RESP fills them from its payload. The event
     * settings listener forwards them as-is, so a -1 there means the reply never arrived.
     */
    private byte mainEventFlag = -1;
    private byte gSensFlag = -1;
    private byte presetFlag = -1;
    private byte mailFlag = -1;
    private int ftpFlag = -1;
    private int sensitivity = -1;
    /**
     * Only opens the confirmation. The answer reaches ok() or cancel() because onResume registers
     * this activity as the dialog listener.
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        public void onClick(View v) {
            Custom_OkCancle_Dialog c = new Custom_OkCancle_Dialog(EditDeviceActivity.this, getText(R.string.tips_remove_camera_confirm).toString());

            c.setCanceledOnTouchOutside(true);
            c.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            c.show();
        }
    };

    /**
     * Forces a new session with the stored UID, account and code, then asks again for device info,
     * streams, audio format and time zone.
     */
    private View.OnClickListener reconnectListener = new View.OnClickListener() {
        public void onClick(View v) {
            // If the sections are still showing, they fade out and the init flags are reset. The
            // next CONNECTED message then rebuilds the sections from scratch.
            if (disconnected == false)
                hideLayouts();
            btnReconnect.setText(R.string.connstus_connecting);

            // The teardown and reconnect run 550 ms later on the handler's thread. Replies to the
            // DEVINFO and GET_TIMEZONE requests come back through receiveIOCtrlData into the
            // handler cases below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    camera.disconnect();
                    camera.connect(deviceInfo.UID);
                    camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                }
            }, 550);
        }
    };
    /**
     * Saving with changed=true runs the validation and database update branches of saveAndExit.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick(View v) {
            saveAndExit(true);
        }
    };
    /**
     * Cancel skips validation. If a sub-activity has set needReconnect, it still triggers a
     * reconnect.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            saveAndExit(false);
        }
    };
    /**
     * Request code 1. When the result is RESULT_OK, onActivityResult puts the returned "new" code
     * into the field and sets needReconnect.
     */
    private View.OnClickListener passwordListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, SecurityPasswordActivity.class);
            intent.putExtra("dev_uuid", deviceInfo.UUID);
            intent.putExtra("dev_uid", deviceInfo.UID);
            intent.putExtra("deviceType", deviceType);
            startActivityForResult(intent, 1);
        }
    };
    /**
     * Request code 3. When the result is RESULT_OK, the returned ssid is shown and needReconnect
     * is set.
     */
    private View.OnClickListener wifiListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, SetWiFiActivity.class);
            intent.putExtra("dev_uuid", deviceInfo.UUID);
            intent.putExtra("dev_uid", deviceInfo.UID);
            intent.putExtra("deviceType", deviceType);
            startActivityForResult(intent, 3);

        }
    };
    /**
     * Started without a result, so formatting the card never changes needReconnect.
     */
    private View.OnClickListener formatSdListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, FormatSDActivity.class);
            intent.putExtra("dev_uuid", deviceInfo.UUID);
            intent.putExtra("dev_uid", deviceInfo.UID);
            intent.putExtra("deviceType", deviceType);
            startActivity(intent);
        }
    };

    /**
     * Packs the event values currently held, including -1 for any reply that has not arrived yet.
     * Request code 4 makes onActivityResult fetch the motion and guard values again afterwards.
     */
    private View.OnClickListener eventSettingsListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, EventSettingsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", deviceInfo.UUID);
            bundle.putString("dev_uid", deviceInfo.UID);
            bundle.putBoolean("major", isMajor);
            bundle.putInt("sens", sensitivity);
            bundle.putByte("main", mainEventFlag);
            bundle.putByte("g_sens", gSensFlag);
            bundle.putByte("preset", presetFlag);
            bundle.putByte("mail", mailFlag);
            bundle.putInt("ftp", ftpFlag);
            bundle.putInt("deviceType", deviceType);
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        }
    };
    /**
     * Started without a result. Viewing device info does not affect reconnection.
     */
    private View.OnClickListener deviceInfoListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, DeviceInfoActivity.class);
            intent.putExtra("dev_uuid", deviceInfo.UUID);
            intent.putExtra("dev_uid", deviceInfo.UID);
            intent.putExtra("deviceType", deviceType);
            startActivity(intent);
        }
    };
    /**
     * Request code 2. When the result is RESULT_OK, the returned zone name is shown and
     * needReconnect is set.
     */
    private View.OnClickListener timeZoneListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, TimeZoneActivity.class);
            intent.putExtra("dev_uuid", deviceInfo.UUID);
            intent.putExtra("dev_uid", deviceInfo.UID);
            intent.putExtra("deviceType", deviceType);
            startActivityForResult(intent, 2);
        }
    };
    /**
     * Created on the UI thread, so all view updates from camera callbacks happen here. msg.what is
     * either a Camera connection-state code or an IOCtrl reply type. Only IOCtrl messages carry
     * "data", so data is null for connection-state messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            switch (msg.what) {
                case Camera.CONNECTION_STATE_CONNECTING: {
                    btnReconnect.setText(R.string.connstus_connecting);
                }
                break;

                case Camera.CONNECTION_STATE_CONNECTED: {
                    // Counts the sections revealed in this pass and picks the slide-in animation.
                    // The password row always uses index 0, and the Wi-Fi row uses index 1 when it
                    // is the first section after it.
                    int iPresent = 0;
                    disconnected = false;
                    if (!pwdInited) {
                        pwdInited = true;
                        layoutPwd.clearAnimation();
                        layoutPwd.setVisibility(View.VISIBLE);
                        layoutPwd.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, topbarSlideAnims[iPresent]));
                    }

                    // Asks for the AP list once per connection. The reply re-enables btnWiFi and
                    // fills txtWiFi.
                    if (camera.getWiFiSettingSupported(0) == true) {
                        if (wifiInited == false) {
                            requestWifiList();
                            wifiInited = true;
                            iPresent++;
                            layoutWiFi.clearAnimation();
                            layoutWiFi.setVisibility(View.VISIBLE);
                            layoutWiFi.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, topbarSlideAnims[iPresent]));
                        }
                    }
                    // Runs once per connection and only moves iPresent. No row is shown for it
                    // here.
                    if (camera.getEventSettingSupported(0) == true) {
                        if (eventInited == false) {
                            setupEventInterval();
                            eventInited = true;
                            iPresent++;
                        }
                    }
                    // Sends GETRECORD_REQ once and shows the recording row without an animation.
                    // The reply sets wifiState.
                    if (camera.getRecordSettingSupported(0) == true) {
                        if (recordInited == false) {
                            setupRecordingMode();
                            recordInited = true;
                            iPresent++;
                            layoutRecording.clearAnimation();
                            layoutRecording.setVisibility(View.VISIBLE);
                        }
                    }
                    // Shows the zone string the camera already holds, decoded as UTF-8. A later
                    // GET_TIMEZONE_RESP can overwrite the text.
                    if (camera.getTimeZone(0) == true) {
                        if (timeZoneInited == false) {
                            try {
                                String str = new String(camera.getTimeZoneString(), 0, camera.getTimeZoneString().length, "utf-8");
                                Log.i("Dana", "连接上的timezone = " + str);
                                txtTimeZone.setText(str);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            iPresent++;
                            timeZoneInited = true;
                        }
                    }
                    // Requests motion sensitivity once per connection, so the event settings
                    // screen gets a value instead of -1.
                    if (camera.getEventSettingSupported(0) == true) {
                        if (!motionInited) {
                            requestMotionDetect();
                            iPresent++;
                            motionInited = true;
                        }
                    }
                    // Only marks the info as seen and advances iPresent. Nothing is requested or
                    // shown.
                    if (camera.getDeviceInfoSupport(0) == true) {
                        if (false == deviceInfoInited) {
                            iPresent++;
                            deviceInfoInited = true;
                        }
                    }

                    Log.d("TAG", "layoutSD  getSDCardFormatSupported" + camera.getSDCardFormatSupported(0));
                    // Not guarded by a flag, so every CONNECTED message makes the SD row visible
                    // again when the card format is supported.
                    if (camera.getSDCardFormatSupported(0) == true) {
                        layoutSd.clearAnimation();
                        layoutSd.setVisibility(View.VISIBLE);
                    }

                    // The connected text is set one second later, after the section animations
                    // have started.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            btnReconnect.setText(R.string.connstus_connected);
                        }
                    }, 1000);
                }
                break;

                case Camera.CONNECTION_STATE_DISCONNECTED:
                    btnReconnect.setText(R.string.connstus_disconnect);
                    break;

                case Camera.CONNECTION_STATE_CONNECT_FAILED:
                    btnReconnect.setText(R.string.connstus_connection_failed);
                    break;

                // A timeout hides the sections and resets the init flags in the same way the
                // reconnect button does.
                case Camera.CONNECTION_STATE_TIMEOUT:
                    if (disconnected == false)
                        hideLayouts();
                    btnReconnect.setText(R.string.connection_timeout);
                    break;

                case Camera.CONNECTION_STATE_WRONG_PASSWORD:
                    btnReconnect.setText(R.string.connstus_wrong_password);
                    break;

                case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
                    btnReconnect.setText(R.string.connstus_unknown_device);
                    break;

                // The payload needs 44 bytes because the last read takes 4 bytes at offset 40. The
                // int at offset 32 is stored as a decimal string. For example, a value of 16 is
                // saved as "16", and onCreate later shows it in txtUpgradeFirmware. A value of
                // zero leaves the stored version unchanged.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP: {
                    if (data == null || data.length < 44) break;
                    int parseResult = Packet.byteArrayToInt_Little(data, 32);
                    new DatabaseManager(EditDeviceActivity.this);
                    if (parseResult != 0) {

                        try {
                            // The lookup uses the camera's UID. If no row matches, nothing is
                            // saved, and a DbException is only printed.
                            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", camera.getUID()).findFirst();
                            //新的值
                            if (deviceBase != null) {
                                deviceBase.setDev_fw_version(String.valueOf(parseResult));
                                //保存到数据库
                                BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reads the card size from offset 40. Any value of 0 or more shows the SD row
                    // if the camera supports formatting and the row is not already visible.
                    sdTotalSize = Packet.byteArrayToInt_Little(data, 40);
                    Log.d("TAG", "layoutSD  mTotalSize  " + sdTotalSize);
                    if (sdTotalSize >= 0) {
                        if (camera != null && camera.getSDCardFormatSupported(0)) {
                            if (layoutSd.getVisibility() != View.VISIBLE) {
                                layoutSd.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;

                // Needs at least 8 bytes. The int at offset 4 is accepted only when it is 0, 1 or
                // 2. Any other value leaves wifiState as it was.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP: {
                    if (data == null || data.length < 8) break;
                    int wifiIndex = Packet.byteArrayToInt_Little(data, 4);
                    if (0 <= wifiIndex && wifiIndex <= 2) {
                        wifiState = wifiIndex;
                    }
                }
                break;

                // Reads the sensitivity as the int at offset 4. It is forwarded unchanged to
                // EventSettingsActivity as "sens".
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP: {
                    if (data == null || data.length < 8) break;
                    sensitivity = Packet.byteArrayToInt_Little(data, 4);
                }
                break;
                // Needs 12 bytes. Bytes 4 to 7 are four single-byte flags, and bytes 8 to 11 are
                // copied into a temporary array and read as one int. Receiving this reply switches
                // isMajor to false.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETGUARD_RESP: {
                    if (data == null || data.length < 12) break;
                    byte FtpTemp[] = new byte[4];
                    mainEventFlag = data[4];
                    gSensFlag = data[5];
                    presetFlag = data[6];
                    mailFlag = data[7];
                    System.arraycopy(data, 8, FtpTemp, 0, 4);
                    ftpFlag = Packet.byteArrayToInt_Little(FtpTemp, 0);
                    isMajor = false;
                }
                break;
                // For this message type, the handler shows the toast saying the security code was
                // changed.
                case 819:
                    Toast.makeText(EditDeviceActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
                    break;

                // A payload shorter than 4 bytes counts as zero APs. The list is still cleared and
                // the button re-enabled, so an empty reply leaves the list empty.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
                    int ApCount = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
                    int apStruct_size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    m_wifiList.clear();

                    if (ApCount > 0 && data.length >= 40) {
                        int i = 0;
                        // Entry i starts at apStruct_size*i+4 and needs 36 bytes: a 32-byte SSID,
                        // then flag, mode, encryption type and signal. Suppose getTotalSize()
                        // returned 36 and data.length were 76. Entry 0 needs 40 <= 76 and entry 1
                        // needs 76 <= 76, so both are read, and a third entry would be skipped.
                        while ((i < ApCount) && (apStruct_size * i + 4 + 36 <= data.length)) {
                            byte[] ssid = new byte[32];
                            System.arraycopy(data, apStruct_size * i + 4, ssid, 0, 32);
                            byte flag = data[apStruct_size * i + 4 + 32];
                            byte mode = data[apStruct_size * i + 4 + 33];
                            byte enctype = data[apStruct_size * i + 4 + 34];
                            byte signal = data[apStruct_size * i + 4 + 35];

                            m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, flag, mode, enctype, signal));
                            // this is the AP we're currently connected to
                            if ((signal >= 1) && (signal <= 4)) {
                                txtWiFi.setText(bytesToString(ssid));
                                txtWiFi.setTextColor(Color.BLACK);
                                ssidFound = true;
                            }
                            i++;
                        }
                        // The "none" text is written only if no entry matched in the current reply
                        // and ssidFound has not been set before.
                        if (ssidFound == false) {
                            txtWiFi.setText(getText(R.string.none));
                            txtWiFi.setTextColor(Color.BLACK);
                        }
                    }
                    // Undoes the disable from requestWifiList once any reply arrives, even an
                    // empty or short one.
                    btnWiFi.setEnabled(true);
                }
                break;
                // The payload needs 268 bytes: three 4-byte ints (size, GMT offset, support flag)
                // followed by a 256-byte name field. The name is cut at its first zero byte by
                // getTimeZoneString.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP: {
                    if (data == null || data.length < 268) break;
                    byte primitiveName[] = new byte[256];
                    byte iAll[] = new byte[4];
                    byte iBase[] = new byte[4];
                    byte iTimeZone[] = new byte[4];
                    String timeZoneStr = null;
                    System.arraycopy(data, 0, iAll, 0, 4);
                    int cbSize = Packet.byteArrayToInt_Little(iAll);
                    System.arraycopy(data, 4, iBase, 0, 4);
                    int gmt_diff = Packet.byteArrayToInt_Little(iBase);
                    System.arraycopy(data, 8, iTimeZone, 0, 4);
                    int isSupportTimeZone = Packet.byteArrayToInt_Little(iTimeZone);
                    System.arraycopy(data, 12, primitiveName, 0, 256);
                    try {
                        Log.i("DANA", "回来命令IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP第一个：" + cbSize + "第二个：" + gmt_diff +
                                "第三个：" + isSupportTimeZone + "第四个：" + new String(getTimeZoneString(primitiveName), 0, getTimeZoneString(primitiveName).length, "utf-8") + "第五个：" + camera.getTimeZone(0));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Only a support flag of exactly 1 updates the label and enables the time-zone
                    // button. Any other value leaves the text from the CONNECTED pass in place.
                    if (isSupportTimeZone == 1) {
                        try {
                            timeZoneStr = new String(getTimeZoneString(primitiveName), 0, getTimeZoneString(primitiveName).length, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.i("DANA", "-------------------------str = " + timeZoneStr);
                        txtTimeZone.setText(timeZoneStr);
                        txtTimeZone.setTextColor(Color.BLACK);
                        btnTimeZone.setEnabled(true);
                    }
                }
                break;
                default:
                    break;
            }

        }

    };

    /**
     * Builds a string from bytes up to the first zero, one char per byte. For example, the bytes
     * 'A', 'B', 0, 'C' give "AB". A zero first byte gives "".
     */
    private static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0)
                break;

            sb.append((char) bytes[i]);
        }
        return sb.toString();
    }

    /**
     * Fades out the six sections and resets all per-connection state, so a later CONNECTED message
     * rebuilds everything.
     */
    private void hideLayouts() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.list_fade_out);
        // One Animation instance is shared by all six views. Its end callback hides all of them
        // together.
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                layoutWiFi.setVisibility(View.GONE);
                layoutRecording.setVisibility(View.GONE);
                layoutTimeZone.setVisibility(View.GONE);
                layoutPwd.setVisibility(View.GONE);
                layoutSd.setVisibility(View.GONE);
                layoutInfo.setVisibility(View.GONE);

            }
        });
        layoutPwd.startAnimation(animation);
        layoutWiFi.startAnimation(animation);
        layoutRecording.startAnimation(animation);
        layoutTimeZone.startAnimation(animation);
        layoutSd.startAnimation(animation);
        layoutInfo.startAnimation(animation);

        // Clearing these flags lets each block in the CONNECTED case run again on the next
        // connection.
        recordInited = false;
        timeZoneInited = false;
        pwdInited = false;
        wifiInited = false;
        eventInited = false;
        motionInited = false;
        deviceInfoInited = false;
        disconnected = true;
        isMajor = true;
    }

    /**
     * Chooses one of four paths from the changed argument and needReconnect. A plain exit returns
     * result 0. The other three paths return result 5, and the changed paths first validate and
     * save the fields. Validation failures show a dialog and return without finishing, so the user
     * can correct the input.
     */
    private void saveAndExit(boolean changed) {
        // Computed before any field is changed, from the "view_pwd" extra and the current text.
        Boolean isPasswordChanged = isPasswordChanged();
        if ((changed == false) && (needReconnect == false)) {
            // Stops callbacks from reaching this activity before it finishes. onDestroy
            // unregisters again as well.
            if (null != camera) camera.unregisterIOTCListener(this);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", deviceUuid);
            bundle.putString("dev_uid", deviceUid);
            bundle.putBoolean("PWDChange", isPasswordChanged);
            intent.putExtras(bundle);
            setResult(0, intent);
            finish();
        }
        else if ((changed == false) && (needReconnect == true)) {
            final String device_uid = deviceUid;
            final String device_uuid = deviceUuid;

            final Boolean mIsPasswordChanged = isPasswordChanged;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        // The camera gets the stored code before stop/connect/start, so the new
                        // session uses the current password.
                        camera.setPassword(deviceInfo.View_Password);
                        camera.stop(0);
                        camera.disconnect();
                        camera.connect(deviceInfo.UID);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                    }
                }
            }, 500);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", device_uuid);
            bundle.putString("dev_uid", device_uid);
            bundle.putString("devUID", device_uid);
            bundle.putBoolean("PWDChange", mIsPasswordChanged);
            intent.putExtras(bundle);
            // "devUID" repeats dev_uid, so the caller can read the uid under either key.
            setResult(5, intent);
            finish();
        }
        else if ((changed == true) && (needReconnect == true)) {
            // The account is not editable here and is always taken from deviceInfo.
            String name = edtNickName.getText().toString();
            String uid = edtUid.getText().toString();
            String account = deviceInfo.View_Account;
            String securityCode = edtSecurityCode.getText().toString();

            //如果设备名称为空
            if (name.length() == 0) {
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_camera_name).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            }

            //如果设备UID为空
            if (uid.length() == 0) {
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_dev_uid).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            } if(uid.length()!=20){
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_dev_uid_character).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            }
            //设备连接密码为0
            if (securityCode.length() <= 0) {
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_dev_security_code).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            } else {
                //设置了名字 但是名字和原名字相同 UID，账号和密码也和原来相同
                if (name.equalsIgnoreCase(deviceInfo.NickName) && uid.equalsIgnoreCase(deviceInfo.UID) &&
                        account.equalsIgnoreCase(deviceInfo.View_Account) && securityCode.equalsIgnoreCase(deviceInfo.View_Password)) {

                } else {
                    // These assignments change the shared list entry directly. The database lookup
                    // that follows uses the UID just assigned.
                    deviceInfo.NickName = name;
                    deviceInfo.UID = uid;
                    deviceInfo.View_Account = account;
                    deviceInfo.View_Password = securityCode;
                    try {
                        DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceInfo.UID).findFirst();
                        //新的值
                        if (deviceBase != null) {
                            deviceBase.setDevPassword(deviceInfo.View_Password);
                            deviceBase.setCamera_channel(deviceInfo.ChannelIndex);
                            deviceBase.setNickName(name);
                            deviceBase.setEventNotification(deviceInfo.EventNotification);
                            //保存到数据库
                            BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i("AAAA", "mCamera.getEventSettingSupported(0) = " + (camera != null && camera.getEventSettingSupported(0)));
            // ThreadTPNS is started only when event settings are supported, with the arguments as
            // given. The preferences handle and mark value are not passed to it.
            if (camera != null && camera.getEventSettingSupported(0)) {
                SharedPreferences shp = getSharedPreferences("Interval", 0);
                int mark = 1;
                ThreadTPNS thread = new ThreadTPNS(this, deviceInfo.UID, 2, mark);
                thread.start();

            }
            final String device_uid = deviceUid;
            final String device_uuid = deviceUuid;
            // The reconnect is delayed by 500 ms and reads deviceInfo when it runs, so it uses the
            // values saved just above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        camera.setPassword(deviceInfo.View_Password);
                        camera.stop(0);
                        camera.disconnect();
                        camera.connect(deviceInfo.UID);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                    }
                }
            }, 500);
            Toast.makeText(EditDeviceActivity.this, getText(R.string.tips_edit_camera_ok).toString(), Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", device_uuid);
            bundle.putString("dev_uid", device_uid);
            bundle.putString("devUID", device_uid);
            bundle.putBoolean("PWDChange", isPasswordChanged);
            intent.putExtras(bundle);
            setResult(5, intent);
            finish();
        }
        else if ((changed == true) && (needReconnect == false)) {
            String name = edtNickName.getText().toString();
            String uid = edtUid.getText().toString();
            String account = deviceInfo.View_Account;
            String securityCode = edtSecurityCode.getText().toString();

            //如果设备名称为空
            if (name.length() == 0) {
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_camera_name).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            }

            //如果设备UID为空
            if (uid.length() == 0) {
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_dev_uid).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            } if(uid.length()!=20){
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_dev_uid_character).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            }
            //设备连接密码为0
            if (securityCode.length() <= 0) {
                Custom_Ok_Dialog d = new Custom_Ok_Dialog(this, getText(R.string.tips_dev_security_code).toString(), getText(R.string.ok).toString());

                d.setCanceledOnTouchOutside(true);
                d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                d.show();
                return;
            }

            if (camera != null) {
                //修改UID 或者 修改账号 或者修改密码判断
                if ((uid.equalsIgnoreCase(deviceInfo.UID)) == false ||
                        (account.equalsIgnoreCase(deviceInfo.View_Account)) == false ||
                        (securityCode.equalsIgnoreCase(deviceInfo.View_Password)) == false) {
                    camera.setPassword(securityCode);
                    // Unregistering first stops the new session's callbacks from reaching this
                    // finishing activity.
                    camera.unregisterIOTCListener(this);
                    camera.stop(0);
                    camera.disconnect();
                    camera.connect(uid);
                    camera.start(0, account, securityCode);
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                }
            }
            //设置了名字 但是名字和原名字相同 UID，账号和密码也和原来相同
            if (name.equalsIgnoreCase(deviceInfo.NickName) && uid.equalsIgnoreCase(deviceInfo.UID) &&
                    account.equalsIgnoreCase(deviceInfo.View_Account) && securityCode.equalsIgnoreCase(deviceInfo.View_Password)) {

            } else {
                // ChangePassword is set only when the code differs, ignoring case. A rename alone
                // leaves it untouched.
                if (securityCode.equalsIgnoreCase(deviceInfo.View_Password) == false) {
                    deviceInfo.ChangePassword = true;
                }
                deviceInfo.NickName = name;
                deviceInfo.UID = uid;
                deviceInfo.View_Account = account;
                deviceInfo.View_Password = securityCode;
                try {
                    DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceInfo.UID).findFirst();
                    //新的值
                    if (deviceBase != null) {
                        deviceBase.setDevPassword(deviceInfo.View_Password);
                        deviceBase.setCamera_channel(deviceInfo.ChannelIndex);
                        deviceBase.setNickName(name);
                        deviceBase.setEventNotification(deviceInfo.EventNotification);
                        //保存到数据库
                        BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            Log.i("AAAA", "mCamera.getEventSettingSupported(0) = " + (camera != null && camera.getEventSettingSupported(0)));
            if (camera != null && camera.getEventSettingSupported(0)) {
                SharedPreferences shp = getSharedPreferences("Interval", 0);
                int mark = 1;
                ThreadTPNS thread = new ThreadTPNS(this, deviceInfo.UID, 2, mark);
                thread.start();

            }

            // The result carries the original ids from the intent, not the edited uid.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("PWDChange", isPasswordChanged);
            bundle.putString("dev_uuid", deviceUuid);
            bundle.putString("dev_uid", deviceUid);
            bundle.putString("devUID", deviceUid);
            intent.putExtras(bundle);
            setResult(5, intent);
            finish();
        }
        // Reached only after one of the branches has finished the activity, because every
        // validation failure returns before this line.
        System.gc();
    }

    /**
     * Uses a case-sensitive comparison against the "view_pwd" extra. For example, "abc" edited to
     * "ABC" counts as changed here, while saveAndExit's own comparisons treat the two as equal.
     */
    private Boolean isPasswordChanged() {
        if (viewPassword.equals(edtSecurityCode.getText().toString())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the retrieving text in gray and disables the button. LISTWIFIAP_RESP enables the
     * button again when the list arrives.
     */
    private void requestWifiList() {
        txtWiFi.setText(getText(R.string.tips_wifi_retrieving));
        txtWiFi.setTextColor(this.getResources().getColor(R.color.main_gray));
        btnWiFi.setEnabled(false);

        if (camera != null) camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
    }

    /**
     * Reads the interval stored under the device UID in the "Interval" preferences. It defaults to
     * 0 when the key is absent or when deviceInfo is null.
     */
    private void setupEventInterval() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.event_interval, R.layout.myspinner_title);
        adapter.setDropDownViewResource(R.layout.myspinner);
        SharedPreferences shp = this.getSharedPreferences("Interval", 0);
        int mark = 0;
        if (deviceInfo != null) {
            mark = shp.getInt(deviceInfo.UID, 0);
        }
    }

    /**
     * Sends GETRECORD_REQ for the device's channel. The reply is handled in the GETRECORD_RESP
     * case, which may set wifiState.
     */
    private void setupRecordingMode() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.recording_mode, R.layout.myspinner_title);
        adapter.setDropDownViewResource(R.layout.myspinner);

        if (camera != null)
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
    }

    /**
     * The reply lands in the GETMOTIONDETECT_RESP case and sets sensitivity.
     */
    private void requestMotionDetect() {
        if (camera != null)
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
    }

    /**
     * Declining the removal needs no action. The activity stays open unchanged.
     */
    @Override
    public void cancel() {
    }

    //=====================================TimeZone====================================
    public byte[] getTimeZoneString(byte[] bytes) {
        int i = 0;
        for (i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) break;
        }
        // no terminating zero: the result is empty
        if (i >= bytes.length) {
            i = 0;
        }
        byte[] result = new byte[i];
        System.arraycopy(bytes, 0, result, 0, i);
        return result;
    }

    /**
     * Called by the confirm dialog through the listener registered in onResume. It finishes with
     * result 1 and the UUID and UID.
     */
    @Override
    public void ok() {
        // The host only drops the camera from its lists; the stored row and the push mapping go here.
        new ThreadTPNS(this, deviceInfo.UID, 1, 1).start();
        try {
            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceInfo.UID).findFirst();
            if (deviceBase != null) {
                // Decrements the device count of the group for this device type. The group is
                // deleted once its count is 0 or less, and saved otherwise.
                GroupType groupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", deviceBase.getDeviceType()).findFirst();
                if (groupType != null) {
                    groupType.subtractDevNumber();
                    if (groupType.getDevNumber() <= 0) {
                        BaseApplication.getDbManager().delete(groupType);
                    } else {
                        BaseApplication.getDbManager().saveOrUpdate(groupType);
                    }
                }
                // The device row is deleted even when no group row matches. A DbException skips
                // the remaining deletes but still finishes with result 1.
                BaseApplication.getDbManager().delete(deviceBase);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", deviceInfo.UUID);
        bundle.putString("dev_uid", deviceInfo.UID);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads "need_reconnect", "change_password" and "new_password" from the result extras. The
        // returned code replaces the field only when change_password is true.
        if (requestCode == 0) {
            Bundle bundle = data.getExtras();

            switch (resultCode) {
                case RESULT_OK:
                    needReconnect = bundle.getBoolean("need_reconnect");

                    boolean changePassword = bundle.getBoolean("change_password");
                    String newPassword = bundle.getString("new_password");

                    if (changePassword) {
                        edtSecurityCode.setText(newPassword);
                    }
                    break;

                default:
                    break;
            }
        } else if (requestCode == 1) {
            // The password screen returns the new code under "new". It replaces the field, so
            // saveAndExit sees it as changed.
            switch (resultCode) {
                case RESULT_OK:
                    String newPassword = data.getStringExtra("new");
                    edtSecurityCode.setText(newPassword);
                    needReconnect = true;
                    break;

                default:
                    break;
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String timezoneName = data.getStringExtra("name");
                txtTimeZone.setText(timezoneName);
                needReconnect = true;
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String ssid = data.getStringExtra("ssid");
                txtWiFi.setText(ssid);
                needReconnect = true;
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                needReconnect = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMotionDetect();
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETGUARD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetGuardReq.parseContent(deviceInfo.ChannelIndex));
                    }
                }, 500);
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                needReconnect = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        } else if (requestCode == 6){
            if (resultCode == RESULT_OK){
                needReconnect = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.txtDeviceSetting));

        setContentView(R.layout.edit_device_pir);

        Bundle bundle = getIntent().getExtras();
        deviceUuid = bundle.getString("dev_uuid");
        deviceUid = bundle.getString("dev_uid");
        viewPassword = bundle.getString("view_pwd");
        // The type picks the list to search: 41, 44 and 45 each select a dedicated list, and any
        // other value uses the general device list.
        deviceType = bundle.getInt("deviceType", 4);
        List<DeviceCameraInfo> deviceList = BaseApplication.getInstance().getDeviceList();
        if (deviceType == 41) {
            deviceList = BaseApplication.getInstance().getDeviceListTrinity();
        } else if (deviceType == 44) {
            deviceList = BaseApplication.getInstance().getDevicePirList();
        } else if (deviceType == 45) {
            deviceList = BaseApplication.getInstance().getDeviceListCeilingLamp();
        }
        // The first entry whose UUID and UID both match, ignoring case, becomes deviceInfo. If
        // nothing matches, deviceInfo stays null.
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceCameraInfo dv = deviceList.get(i);
            if (deviceUuid.equalsIgnoreCase(dv.UUID) &&
                    deviceUid.equalsIgnoreCase(dv.UID)) {
                deviceInfo = dv;
                break;
            }
        }
        camera = BaseApplication.getInstance().getCamera(deviceType, deviceUuid, deviceUid);
        if (camera != null) {
            // Registering here is what routes this camera's callbacks into the handler; onDestroy
            // unregisters it.
            camera.registerIOTCListener(this);
        }

        imgUid = (ImageView) findViewById(R.id.imgUID);
        edtUid = (EditText) findViewById(R.id.edtUID);
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
        edtNickName = (EditText) findViewById(R.id.edtNickName);
        btnOk = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnRemove = (Button) findViewById(R.id.btnRemove);
        btnReconnect = (Button) findViewById(R.id.btnReconnect);
        touchLayout = (LinearLayout) findViewById(R.id.touch_layout);
        layoutWiFi = (LinearLayout) findViewById(R.id.layoutWiFi);
        layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
        layoutTimeZone = (LinearLayout) findViewById(R.id.layoutTimeZone);
        layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
        layoutSd = (LinearLayout) findViewById(R.id.layoutSD);
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
        layoutVersionInfo = (LinearLayout) findViewById(R.id.layoutVersionInfo);

        btnPwd = (ImageButton) findViewById(R.id.btnPwd);
        btnWiFi = (ImageButton) findViewById(R.id.btnWiFi);
        btnTimeZone = (ImageButton) findViewById(R.id.btnTimeZone);
        btnSd = (ImageButton) findViewById(R.id.btnSD);
        btnInfo = (ImageButton) findViewById(R.id.btnInfo);

        txtWiFi = (TextView) findViewById(R.id.txtWiFi);
        txtWiFi = (TextView) findViewById(R.id.txtWiFi);
        txtTimeZone = (TextView) findViewById(R.id.txtTimeZone);
        txtUpgradeFirmware = (TextView) findViewById(R.id.txtUpgradeFirmware);

        if (deviceInfo != null) {
            // The thumbnail is read from a file named after the UID in the app's files directory,
            // scaled to 256 by 256. Nothing is shown when the file is absent.
            File file = new File(getFilesDir().toString() + "/" + deviceUid);
            String path = file.getPath();
            if (file.exists()) {
                Bitmap bt = BitmapUtil.getLoacalBitmapNoCircular(path, 256, 256);
                imgUid.setBackground(new BitmapDrawable(bt));
            }

            edtUid.setText(deviceUid);
            // The UID field is read-only, so the uid that saveAndExit reads normally equals the
            // original.
            edtUid.setEnabled(false);
            edtSecurityCode.setText(deviceInfo.View_Password);
            edtNickName.setText(deviceInfo.NickName);
        }
        // The channel is already connected, so no CONNECTED message may arrive for this session.
        // The version, password, Wi-Fi and recording sections are therefore shown and requested
        // directly here.
        if (camera != null && camera.isChannelConnected(0) == true) {
            layoutVersionInfo.setVisibility(View.VISIBLE);
            new DatabaseManager(this);
            String fw_version = null;
            try {
                DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceInfo.UID).findFirst();
                if (deviceBase != null) {
                    fw_version = deviceBase.getDev_fw_version();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fw_version)) {
                fw_version = "1.0.0.1";
            }
            txtUpgradeFirmware.setText(fw_version);
            btnReconnect.setText(R.string.connstus_connected);
            layoutPwd.setVisibility(View.VISIBLE);
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

            if (camera.getWiFiSettingSupported(0) == true) {
                requestWifiList();
                layoutWiFi.setVisibility(View.VISIBLE);
            }

            if (camera.getRecordSettingSupported(0) == true) {
                setupRecordingMode();
                layoutRecording.setVisibility(View.VISIBLE);
            }

        } else {
            btnReconnect.setText(R.string.connstus_disconnect);
        }

        btnOk.setOnClickListener(okListener);
        btnCancel.setOnClickListener(cancelListener);
        btnRemove.setOnClickListener(removeListener);
        btnReconnect.setOnClickListener(reconnectListener);
        // Tapping the background layout hides the soft keyboard.
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(EditDeviceActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(touchLayout.getWindowToken(), 0);
            }
        });

        btnPwd.setOnClickListener(passwordListener);
        btnWiFi.setOnClickListener(wifiListener);
        btnSd.setOnClickListener(formatSdListener);
        btnInfo.setOnClickListener(deviceInfoListener);
        btnTimeZone.setOnClickListener(timeZoneListener);
        layoutRecording.setOnClickListener(eventSettingsListener);
        // Keeps the keyboard hidden when the screen opens, even though the edit fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed activity gets no further
        // callbacks.
        if (camera != null) camera.unregisterIOTCListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveAndExit(false);
                break;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog listener is static, so it is set again each time this activity comes to the
        // front. The remove dialog's answer then reaches the visible instance.
        Custom_OkCancle_Dialog.SetDialogListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (this.camera != camera) return;

        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);

        Message message = handler.obtainMessage();
        message.what = resultCode;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }


    public void receiveFrameData(Camera camera, int sessionChannel, byte[] buf) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel,
                                              byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
                                              boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNum, int frameCount,
                                 int incompleteFrameCount) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
                                  byte[] data) {
        if (this.camera != camera) return;

        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);

        Message message = handler.obtainMessage();
        message.what = avIOCtrlMsgType;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

        Message message = handler.obtainMessage();
        message.what = resultCode;
        message.setData(bundle);
        handler.sendMessage(message);
    }
}

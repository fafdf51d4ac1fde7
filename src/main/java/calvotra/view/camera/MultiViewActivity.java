/*
 * Shows the devices of one family in a list fragment and reacts to camera callbacks, notifications
 * and the results of the screens it opens. onCreate reads the DeviceType, PushUid and URI extras,
 * then builds the window and the DeviceListFragment. Connection-state callbacks from
 * InitCamActivity only ask that fragment to redraw, except that the first connect whose UID
 * matches the push UID opens live view. Results from live view and edit screens update or remove
 * entries in the per-family device and camera lists held by BaseApplication. Those two lists must
 * be changed together, since each device is looked up in both by UUID and UID. Delete mode is
 * switched through the bar text, the back key and the shared OK/Cancel dialog listener.
 */
package calvotra.view.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;

import java.util.Calendar;
import java.util.TimeZone;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.view.MainActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity_Ceiling;
import calvotra.view.camera.pir_camera.LiveViewActivity_Pir;
import calvotra.widget.DatabaseManager;
import calvotra.widget.dialog.Custom_OkCancle_Dialog;
import calvotra.widget.dialog.Custom_OkCancle_Dialog.OkCancelDialogListener;

/**
 * Every branch on deviceType below handles the values 4, 41, 44 and 45, and each value picks one
 * pair of BaseApplication lists: getDeviceList/getmCameraList for 4,
 * getDeviceListTrinity/getmCameraList_Trunity for 41, getDevicePirList/getmCameraPirList for 44
 * and getDeviceListCeilingLamp/getmCameraListCeilingLamp for 45. Any other value falls to the
 * default branches, which use the type 4 device list; where a switch has no default, such a value
 * does nothing.
 */
public class MultiViewActivity extends InitCamActivity implements OnClickListener, IRegisterIOTCListener, OkCancelDialogListener {
    public static int nShowMessageCount = 0;

    public static final boolean SupportOnDropbox = true;
    public static final boolean SupportEasyWiFiSetting = true;
    public static final boolean SupportDeviceOnCloud = false;
    public static final boolean SupportMultiPage = true;

    public static final int CAMERA_MAX_LIMITS = 4;

    public static final int MODE_EVENT = 0;
    public static final int MODE_GALLERY = 1;

    public static final int REQUEST_CODE_CAMERA_ADD = 0;
    public static final int REQUEST_CODE_CAMERA_VIEW = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT = 2;
    public static final int REQUEST_CODE_CAMERA_HISTORY = 3;
    public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;
    /**
     * This is a result code, not a request code. Its value 1 equals REQUEST_CODE_CAMERA_VIEW, but
     * it is only compared against resultCode inside the REQUEST_CODE_CAMERA_EDIT branch, so the
     * two do not clash.
     */
    public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
    public static final int REQUEST_CODE_LOGIN = 7;
    public static final int REQUEST_CODE_LOGIN_QUIT = 8;
    public static final int REQUEST_CODE_PUSH_SETTINGS = 9;

    /**
     * finishWithResult passes this value to setResult, so a caller that started this activity for
     * a result gets -1 as the result code.
     */
    public static final int CLEAR_ALL = -1;

    public static boolean mNeedToRebuild = false;
    public static boolean isFirstLaunch = true;

    /**
     * This holds the most recently created instance. onCreate sets it, and nothing in this class
     * clears it, so the static getter below keeps returning that instance after it is destroyed.
     */
    private static IRegisterIOTCListener activeInstance;

    private boolean deleteLayoutShown = false;
    private TextView barText;
    private TextView titleText;

    /**
     * -1 means there is no deep-link action. onCreate sets 7000 for an addDev: link and 7001 for a
     * liveView: link. Any value other than -1 makes the return from live view finish this activity
     * instead of updating the list.
     */
    private int pendingAction;
    private String pendingUid;
    /**
     * Set in onCreate from the PushUid extra. CONNECTION_STATE_CONNECTED compares it with the UID
     * of each camera as it connects, and it is also passed to DeviceListFragment.newInstance.
     */
    String push_Uid=null;
    private boolean pendingFlag = false;
    /**
     * Stays null until unregisterCameraObservers adds the fragment, and refreshList checks it so
     * that no redraw is requested before the fragment exists.
     */
    private Fragment deviceListFragment;

    /**
     * handleMessage does nothing; the handler is used only for the postDelayed call in onCreate,
     * which runs its Runnable on the thread that created the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static IRegisterIOTCListener getMultiViewActivityIRegisterIOTCListener() {
        return activeInstance;
    }

    /**
     * The button's listener is empty because an AlertDialog button already dismisses the dialog.
     * The method is static and takes a Context so that other screens can call it.
     */
    public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }
        ).show();
    }

    /**
     * Unlike showAlert, the caller supplies both button listeners, and either may be null so that
     * the button only closes the dialog.
     */
    public static void showSelectDialog(Context context, CharSequence title, CharSequence message, CharSequence positive,
                                        CharSequence negative, DialogInterface.OnClickListener positively,
                                        DialogInterface.OnClickListener negatively) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, positively);
        builder.setNegativeButton(negative, negatively);
        builder.show();
    }

    /**
     * Makes the push launch happen only once. It starts true and is cleared by the first connect
     * whose UID matches push_Uid, so later reconnects of the same camera do not reopen live view.
     */
    boolean PushPending = true;

    @Override
    protected void CONNECTION_STATE_CONNECTED(boolean needRefreshList, String UID) {
        // Runs before the push check on every connect, so the list shows the new state even when
        // no push is pending.
        refreshList();

        if (PushPending == true) {
            if (push_Uid != null) {
                // This is a substring test, but startA then needs exact equality. For example,
                // push_Uid "ABC123" and UID "ABC123" match here, and startA finds the device and
                // opens it. If push_Uid is "ABC123X", this test still passes and PushPending is
                // cleared, but startA finds no device whose UID equals "ABC123X" and opens
                // nothing.
                if (push_Uid.contains(UID)) {
                    Log.e("FCM", "push_Uid.contains(UID):" + push_Uid);
                    PushPending = false;
                    // Closes the dialog that onCreate opened with showDialog when the PushUid
                    // extra was present, so it stays up until the pushed camera connects.
                    dismissDialog();
                    startA(push_Uid);
                } else {
                    Log.e("FCM", "push_Uid.contains(UID)*****=null:" + push_Uid);
                }
            } else {
                Log.e("FCM", "push_Uid===null:" + push_Uid);
            }
        }

    }

    /**
     * This and the other connection-state overrides below ignore needRefreshList and always redraw
     * the list through refreshList.
     */
    @Override
    protected void CONNECTION_STATE_CONNECTING(boolean needRefreshList) {
        refreshList();
    }

    @Override
    protected void CONNECTION_STATE_CONNECT_FAILED(boolean needRefreshList) {
        refreshList();
    }

    @Override
    protected void CONNECTION_STATE_DISCONNECTED(boolean needRefreshList) {
        refreshList();
    }

    @Override
    protected void CONNECTION_STATE_TIMEOUT(boolean needRefreshList) {
        refreshList();
    }

    @Override
    protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean needRefreshList) {
        refreshList();
    }

    @Override
    protected void CONNECTION_STATE_WRONG_PASSWORD(boolean needRefreshList) {
        refreshList();
    }

    @Override
    protected void INIT_CAMERA_LIST_OK() {
        // The text is built from the size of the camera list for the current deviceType: the
        // app-running string when that list is empty, otherwise the camera-running string with the
        // count. The method then redraws the list.
        String showText = "";
        Glog.E("Toco", "@@@@@@@@@@@@@@@@-----INIT_CAMERA_LIST_OK");
        switch (deviceType) {//call the camera array depend on device type.
            case 4: // IP camera
                if (BaseApplication.getInstance().getmCameraList().size() == 0) {
                    showText = String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString());
                } else {
                    showText = String.format(getText(R.string.ntfCameraRunning).toString(), BaseApplication.getInstance().getmCameraList().size());
                }
                break;

            case 41: // PIR and camera
                if (BaseApplication.getInstance().getmCameraList_Trunity().size() == 0) {
                    showText = String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString());
                } else {
                    showText = String.format(getText(R.string.ntfCameraRunning).toString(), BaseApplication.getInstance().getmCameraList_Trunity().size());
                }
                break;

            case 44: // diffuser
                if (BaseApplication.getInstance().getmCameraPirList().size() == 0) {
                    showText = String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString());
                } else {
                    showText = String.format(getText(R.string.ntfCameraRunning).toString(), BaseApplication.getInstance().getmCameraList_Trunity().size());
                }
                break;

            case 45: // ceiling camera
                if (BaseApplication.getInstance().getmCameraListCeilingLamp().size() == 0) {

                    showText = String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString());
                } else {

                    showText = String.format(getText(R.string.ntfCameraRunning).toString(), BaseApplication.getInstance().getmCameraList_Trunity().size());
                }

                break;
        }
        refreshList();
    }

    /**
     * The dialog offers to format the camera's external storage. Both buttons save the "show this
     * tip" checkbox into the in-memory DeviceCameraInfo and into the stored DeviceBase row, so
     * IOTYPE_USER_IPCAM_DEVINFO_RESP stops opening the dialog once the box is unchecked.
     */
    private void showFormatSdCardDialog(final Camera myCamera, final DeviceCameraInfo deviceCameraInfo) {
        AlertDialog dlg = new AlertDialog.Builder(MultiViewActivity.this).create();
        final AlertDialog diaShare = dlg;
        dlg.setTitle(R.string.dialog_FormatSDCard);
        dlg.setIcon(android.R.drawable.ic_menu_more);
        LayoutInflater inflater = diaShare.getLayoutInflater();
        View view = inflater.inflate(R.layout.format_sdcard, null);
        diaShare.setView(view);
        final CheckBox chbShowTipsFormatSDCard = (CheckBox) view.findViewById(R.id.chbShowTipsFormatSDCard);
        final Button btnFormatSDCard = (Button) view.findViewById(R.id.btnFormatSDCard);
        final Button btnClose = (Button) view.findViewById(R.id.btnClose);

        btnFormatSDCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the format request on the default AV channel with storage index 0. The
                // outcome arrives later as a separate callback,
                // IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP, which shows the toast; this click does
                // not wait for it.
                myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
                deviceCameraInfo.ShowTipsForFormatSDCard = chbShowTipsFormatSDCard.isChecked();
                DeviceBase deviceBase;

                try {
                    // Looks up the first stored device row whose devUID equals the camera's UID.
                    // If there is none, only the in-memory flag changes. A DbException is printed
                    // and the dialog still closes.
                    if ((deviceBase = DeviceBase.class.cast(BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceCameraInfo.UID).findFirst())) != null) {
                        // Stored as 1 for checked and 0 for unchecked, the same way the format
                        // button's handler stores it.
                        deviceBase.setAsk_format_sdcard(deviceCameraInfo.ShowTipsForFormatSDCard ? 1 : 0);

                        BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                diaShare.dismiss();
            }
        });

        // Same preference save as the format button, but no request is sent to the camera.
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceCameraInfo.ShowTipsForFormatSDCard = chbShowTipsFormatSDCard.isChecked();
                DeviceBase deviceBase;

                try {
                    if ((deviceBase = DeviceBase.class.cast(BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", deviceCameraInfo.UID).findFirst())) != null) {
                        deviceBase.setAsk_format_sdcard(deviceCameraInfo.ShowTipsForFormatSDCard ? 1 : 0);

                        BaseApplication.getDbManager().saveOrUpdate(deviceBase);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                diaShare.dismiss();
            }
        });
        diaShare.show();
    }

    @Override
    protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, DeviceCameraInfo deviceCameraInfo, byte[] data) {
        // Reads a little-endian int at byte offset 40 of the device-info reply. The dialog is
        // considered only when that value is -1, the camera reports format support for index 0,
        // and the tip flag is still set.
        if (Packet.byteArrayToInt_Little(data, 40) == (-1)) {
            if (camera != null && camera.getSDCardFormatSupported(0)) {
                if (deviceCameraInfo != null) {
                    if (deviceCameraInfo.ShowTipsForFormatSDCard) {
                        showFormatSdCardDialog(camera, deviceCameraInfo);
                    }
                }
            }
        }

        // The list is redrawn whether or not the dialog is shown.
        refreshList();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showEventNotification(DeviceCameraInfo deviceCameraInfo, int channel, int event, long timestamp) {
        try {
            NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            Notification notification;

            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", deviceCameraInfo.UUID);
            bundle.putString("dev_uid", deviceCameraInfo.UID);
            bundle.putString("dev_nickname", deviceCameraInfo.NickName);
            bundle.putInt("camera_channel", channel);
            bundle.putString("view_acc", deviceCameraInfo.View_Account);
            bundle.putString("view_pwd", deviceCameraInfo.View_Password);

            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TOP brings MainActivity to the front and removes the
            // activities above it, rather than stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT means each new event replaces the extras of
            // the earlier pending intent, so the notification always opens the device of the
            // latest event.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Converts the event's milliseconds into the time shown on the notification, using the
            // device's default time zone.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            c.setTimeInMillis(timestamp);
            c.add(Calendar.MONTH, 0);

            notification = new Notification.Builder(this).setContentIntent(pIntent).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setTicker(String.format(getText(R.string.ntfIncomingEvent).toString(), deviceCameraInfo.NickName)).setAutoCancel(true).setContentTitle(String.format(getText(R.string.ntfIncomingEvent).toString(), deviceCameraInfo.NickName))
                    .setContentText(String.format(getText(R.string.ntfLastEventIs).toString(), getEventType(this, event, false))).setWhen(c.getTimeInMillis()).build();

            // FLAG_NO_CLEAR keeps the notification from being removed by clear-all. It goes away
            // when tapped, through setAutoCancel, or when initCameras cancels id 1.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Picks the alert style from the device's stored EventNotification setting: 0 gives
            // lights only, 1 sound, 2 vibration, and any other value all defaults.
            if (deviceCameraInfo.EventNotification == 0) {
                notification.defaults = Notification.DEFAULT_LIGHTS;
            } else if (deviceCameraInfo.EventNotification == 1) {
                notification.defaults = Notification.DEFAULT_SOUND;
            } else if (deviceCameraInfo.EventNotification == 2) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            } else {
                notification.defaults = Notification.DEFAULT_ALL;
            }

            // Every event uses the fixed id 1, so a new event replaces the previous notification
            // instead of adding another one. initCameras cancels this same id.
            nm.notify(1, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void IOTYPE_USER_IPCAM_EVENT_REPORT(DeviceCameraInfo deviceCameraInfo, byte[] data) {
        // Payload layout as read here: bytes 0 to 7 hold the event time in STimeDay form, then
        // little-endian ints give the channel at offset 12 and the event type at offset 16.
        byte[] szTime = new byte[8];
        System.arraycopy(data, 0, szTime, 0, 8);
        AVIOCTRLDEFs.STimeDay stime = new AVIOCTRLDEFs.STimeDay(szTime);
        int channel = Packet.byteArrayToInt_Little(data, 12);
        int evtType = Packet.byteArrayToInt_Little(data, 16);

        // Reads a per-device int from the "Interval" preferences, keyed by UID, defaulting to -1.
        // A stored value of 6 turns off the notification for that device.
        SharedPreferences preferences = getSharedPreferences("Interval", MODE_PRIVATE);
        int interval = preferences.getInt(deviceCameraInfo.UID, -1);
        if (interval != 6) {
            // Event types 4 and 6 never produce a notification, whatever the interval setting.
            if (evtType != 4 && evtType != 6) {
                showEventNotification(deviceCameraInfo, channel, evtType, stime.getTimeInMillis());
            }
        }

    }

    @Override
    protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {
        // Byte 4 of the reply is the status: 0 shows the success toast, any other value the
        // failure toast.
        if (data[4] == (byte) 0x00) {
            Toast.makeText(MultiViewActivity.this, getText(R.string.tips_format_sdcard_success).toString(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MultiViewActivity.this, getText(R.string.tips_format_sdcard_failed).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Cancels any pending event notifications.
    private void initCameras() {
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
        nm.cancel(1);
    }

    /**
     * Clears both notification ids through initCameras, sets the CLEAR_ALL result and finishes.
     * onDestroy also calls it, so the notifications are cleared however the activity ends.
     */
    private void finishWithResult() {
        Glog.D("MultiViewActivity", "issue activity result code:" + CLEAR_ALL + "L ...");
        initCameras();
        setResult(CLEAR_ALL);
        finish();
    }

    /**
     * notifyData is a static call on DeviceListFragment. The null check only makes sure this
     * activity has already added its fragment.
     */
    private void refreshList() {

        if (deviceListFragment != null)

            //Update FragmentList
            DeviceListFragment.notifyData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes without work here (camera add, history) are listed only so they are
        // handled as no-ops.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_ADD:
                break;

            case REQUEST_CODE_CAMERA_VIEW: {
                // A deep link set pendingAction, so this activity was opened just to start that
                // action. It closes when the live view returns, without touching the list.
                if (pendingAction != -1) {
                    finish();
                } else {
                    switch (resultCode) {
                        case Activity.RESULT_OK: {
                            // On RESULT_OK the live view returns the device identity, the last
                            // channel and an optional JPEG-style snapshot as a byte array. An
                            // empty or missing array leaves the stored snapshot unchanged.
                            Bundle bundle = data.getExtras();
                            String dev_uuid = bundle.getString("dev_uuid");
                            String dev_uid = bundle.getString("dev_uid");
                            byte[] snapshot = bundle.getByteArray("snapshot");
                            int channel = bundle.getInt("camera_channel");

                            Bitmap bmp = null;
                            if (snapshot != null && snapshot.length > 0) {
                                bmp = DatabaseManager.getBitmapFromByteArray(snapshot);
                            }

                            //TODO: if add new device type, please edit here.
                            switch (deviceType) {
                                case 41:
                                    for (int i = 0; i < BaseApplication.getInstance().getDeviceListTrinity().size(); i++) {
                                        // A device matches only if both UUID and UID are equal
                                        // ignoring case. Only the first match is updated, because
                                        // of the break.
                                        if (dev_uuid.equalsIgnoreCase(BaseApplication.getInstance().getDeviceListTrinity().get(i).UUID) && dev_uid.equalsIgnoreCase(BaseApplication.getInstance().getDeviceListTrinity().get(i).UID)) {
                                            BaseApplication.getInstance().getDeviceListTrinity().get(i).ChannelIndex = channel;
                                            if (bmp != null) {
                                                BaseApplication.getInstance().getDeviceListTrinity().get(i).Snapshot = bmp;
                                            }
                                            break;
                                        }
                                    }
                                    break;

                                case 44:
                                    for (int i = 0; i < BaseApplication.getInstance().getDevicePirList().size(); i++) {
                                        if (dev_uuid.equalsIgnoreCase(BaseApplication.getInstance().getDevicePirList().get(i).UUID) && dev_uid.equalsIgnoreCase(BaseApplication.getInstance().getDevicePirList().get(i).UID)) {
                                            BaseApplication.getInstance().getDevicePirList().get(i).ChannelIndex = channel;
                                            if (bmp != null) {
                                                BaseApplication.getInstance().getDevicePirList().get(i).Snapshot = bmp;
                                            }
                                            break;
                                        }
                                    }
                                    break;

                                case 45:
                                    for (int i = 0; i < BaseApplication.getInstance().getDeviceListCeilingLamp().size(); i++) {
                                        if (dev_uuid.equalsIgnoreCase(BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).UUID) && dev_uid.equalsIgnoreCase(BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).UID)) {
                                            BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).ChannelIndex = channel;
                                            if (bmp != null) {
                                                BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).Snapshot = bmp;
                                            }
                                            break;
                                        }
                                    }
                                    break;

                                default:
                                    for (int i = 0; i < BaseApplication.getInstance().getDeviceList().size(); i++) {
                                        if (dev_uuid.equalsIgnoreCase(BaseApplication.getInstance().getDeviceList().get(i).UUID) && dev_uid.equalsIgnoreCase(BaseApplication.getInstance().getDeviceList().get(i).UID)) {
                                            BaseApplication.getInstance().getDeviceList().get(i).ChannelIndex = channel;
                                            if (bmp != null) {
                                                BaseApplication.getInstance().getDeviceList().get(i).Snapshot = bmp;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                            }
                            DeviceListFragment.notifyData();
                        }

                        break;
                    }
                }

            }
            break;

            case REQUEST_CODE_CAMERA_EDIT: {
                DeviceCameraInfo deviceCameraInfo = null;
                HomeAutomationCamera homeAutomationCamera = null;
                // The label lets the edit-data branch leave the whole resultCode switch, skipping
                // the list redraw, when no device info matches the returned UID.
                editResult:
                switch (resultCode) {
                    case REQUEST_CODE_CAMERA_EDIT_DELETE_OK: {
                        // Delete result: the device is found in both the info list and the camera
                        // list by UUID and UID. Nothing is removed unless both lookups succeed, so
                        // the two lists stay paired.
                        Bundle bundle = data.getExtras();
                        String dev_uuid = bundle.getString("dev_uuid");
                        String dev_uid = bundle.getString("dev_uid");

                        //TODO: if add new device type, please edit here.
                        switch (deviceType) {
                            case 4:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDeviceList()) {
                                    if (dev_uuid.equalsIgnoreCase(localDeviceCameraInfo.UUID) && dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList()) {
                                    if (dev_uuid.equalsIgnoreCase(camera.getCamera().getUUID()) && dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        break;
                                    }
                                }
                                break;
                            case 41:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDeviceListTrinity()) {
                                    if (dev_uuid.equalsIgnoreCase(localDeviceCameraInfo.UUID) && dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList_Trunity()) {
                                    if (dev_uuid.equalsIgnoreCase(camera.getCamera().getUUID()) && dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        break;
                                    }
                                }
                                break;

                            case 44:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDevicePirList()) {
                                    if (dev_uuid.equalsIgnoreCase(localDeviceCameraInfo.UUID) && dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraPirList()) {
                                    if (dev_uuid.equalsIgnoreCase(camera.getCamera().getUUID()) && dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        break;
                                    }
                                }
                                break;
                            case 45:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDeviceListCeilingLamp()) {
                                    if (dev_uuid.equalsIgnoreCase(localDeviceCameraInfo.UUID) && dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
                                    if (dev_uuid.equalsIgnoreCase(camera.getCamera().getUUID()) && dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        break;
                                    }
                                }
                                break;
                        }

                        if (deviceCameraInfo != null && homeAutomationCamera != null) {
                            // Order matters: stop channel 0 and disconnect before unregistering
                            // this listener and dropping the camera from the list. The connection
                            // is closed before the object stops being reachable from the app.
                            homeAutomationCamera.getCamera().stop(0);
                            homeAutomationCamera.disconnect();
                            homeAutomationCamera.getCamera().unregisterIOTCListener(this);

                            //TODO: if add new device type, please edit here.
                            switch (deviceType) {
                                case 4:
                                    BaseApplication.getInstance().getmCameraList().remove(homeAutomationCamera);
                                    break;
                                case 41:
                                    BaseApplication.getInstance().getmCameraList_Trunity().remove(homeAutomationCamera);
                                    break;

                                case 44:
                                    BaseApplication.getInstance().getmCameraPirList().remove(homeAutomationCamera);
                                    break;
                                case 45:
                                    BaseApplication.getInstance().getmCameraListCeilingLamp().remove(homeAutomationCamera);
                                    break;
                            }

                            //TODO: if add new device type, please edit here.
                            switch (deviceType) {
                                case 41:
                                    BaseApplication.getInstance().getDeviceListTrinity().remove(deviceCameraInfo);
                                    break;
                                case 44:
                                    BaseApplication.getInstance().getDevicePirList().remove(deviceCameraInfo);
                                    break;
                                case 45:
                                    BaseApplication.getInstance().getDeviceListCeilingLamp().remove(deviceCameraInfo);
                                    break;
                                default:
                                    BaseApplication.getInstance().getDeviceList().remove(deviceCameraInfo);

                            }

                            // Confirms the removal to the user and then redraws the list so the
                            // deleted device disappears.
                            MultiViewActivity.showAlert(this, getText(R.string.tips_warning_1), getText(R.string.tips_remove_camera_ok), getText(R.string.btn_ok_2));
                            DeviceListFragment.notifyData();
                        }
                    }
                    break;

                    case REQUEST_CODE_CAMERA_EDIT_DATA_OK: {
                        // Edit-data result: only the UID is returned, so devices are matched by
                        // UID alone, ignoring case.
                        String dev_uid = data.getExtras().getString("devUID");

                        //TODO: if add new device type, please edit here.
                        switch (deviceType) {
                            case 4:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDeviceList()) {
                                    if (dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                // The camera loop has no break, so every camera whose UID matches
                                // is disconnected, reconnected by UID and restarted on the default
                                // channel. The restart uses the credentials from the edited info,
                                // so a changed password takes effect at once.
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList()) {
                                    if (dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        // deviceCameraInfo is null when the info loop found no
                                        // device with this UID. In that case the labeled break
                                        // leaves the result switch before any reconnect or redraw.
                                        if (deviceCameraInfo == null || homeAutomationCamera == null) {
                                            break editResult;
                                        }
                                        homeAutomationCamera.getCamera().disconnect();
                                        homeAutomationCamera.getCamera().connect(deviceCameraInfo.UID);
                                        homeAutomationCamera.getCamera().start(Camera.DEFAULT_AV_CHANNEL, deviceCameraInfo.View_Account, deviceCameraInfo.View_Password);
                                    }
                                }
                                break;

                            case 41:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDeviceListTrinity()) {
                                    if (dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList_Trunity()) {
                                    if (dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        if (deviceCameraInfo == null || homeAutomationCamera == null) {
                                            break editResult;
                                        }
                                        homeAutomationCamera.getCamera().disconnect();
                                        homeAutomationCamera.getCamera().connect(deviceCameraInfo.UID);
                                        homeAutomationCamera.getCamera().start(Camera.DEFAULT_AV_CHANNEL, deviceCameraInfo.View_Account, deviceCameraInfo.View_Password);
                                    }
                                }
                                break;

                            case 44:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDevicePirList()) {
                                    if (dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraPirList()) {
                                    if (dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        if (deviceCameraInfo == null || homeAutomationCamera == null) {
                                            break editResult;
                                        }
                                        homeAutomationCamera.getCamera().disconnect();
                                        homeAutomationCamera.getCamera().connect(deviceCameraInfo.UID);
                                        homeAutomationCamera.getCamera().start(Camera.DEFAULT_AV_CHANNEL, deviceCameraInfo.View_Account, deviceCameraInfo.View_Password);
                                    }
                                }
                                break;
                            case 45:
                                for (DeviceCameraInfo localDeviceCameraInfo : BaseApplication.getInstance().getDeviceListCeilingLamp()) {
                                    if (dev_uid.equalsIgnoreCase(localDeviceCameraInfo.UID)) {
                                        deviceCameraInfo = localDeviceCameraInfo;
                                        break;
                                    }
                                }
                                for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
                                    if (dev_uid.equalsIgnoreCase(camera.getCamera().getUID())) {
                                        homeAutomationCamera = camera;
                                        if (deviceCameraInfo == null || homeAutomationCamera == null) {
                                            break editResult;
                                        }
                                        homeAutomationCamera.getCamera().disconnect();
                                        homeAutomationCamera.getCamera().connect(deviceCameraInfo.UID);
                                        homeAutomationCamera.getCamera().start(Camera.DEFAULT_AV_CHANNEL, deviceCameraInfo.View_Account, deviceCameraInfo.View_Password);
                                    }
                                }
                                break;
                        }
                        DeviceListFragment.notifyData();
                    }
                    break;
                }
            }
            break;

            case REQUEST_CODE_CAMERA_HISTORY:
                break;

            case REQUEST_CODE_LOGIN: {
                switch (resultCode) {
                    // Only the login quit result is acted on: it clears notifications and closes
                    // this screen with CLEAR_ALL.
                    case REQUEST_CODE_LOGIN_QUIT:
                        finishWithResult();
                        break;
                }
            }
            break;
        }
    }

    /**
     * Frames are not shown on this screen, so the callback is left empty.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bar text both enters and leaves delete mode; showHideDelelteLayout changes its
            // label between Select and Cancel.
            case R.id.bar_txt:
                toggleDeleteLayout();
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        // Back leaves delete mode first, if it is on, instead of closing the screen. Either way it
        // returns false after doing its own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!deleteLayoutShown) {
                finish();
            } else {
                showHideDelelteLayout();
            }
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so that notifications are cleared and the CLEAR_ALL result
        // is set on every teardown, not only on a login quit.
        finishWithResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog keeps one static listener. Setting it on each resume sends ok and cancel to
        // whichever activity is in the foreground.
        Custom_OkCancle_Dialog.SetDialogListener(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the screen appear over the lock screen and dismiss it. They are added
        // before the content view and before the base onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.multi_view_activity);

        super.onCreate(savedInstanceState);

        // Reset before the URI is parsed, so an intent without a deep link leaves onActivityResult
        // on its normal path.
        pendingAction = -1;

        Intent i_get = getIntent();
        String tSchema = i_get.getScheme();
        // deviceType defaults to 4 when the extra is missing. It must be set before
        // unregisterCameraObservers runs, because the fragment and the title are chosen from it.
        deviceType = i_get.getIntExtra("DeviceType", 4);
        push_Uid = i_get.getStringExtra("PushUid");


        if(push_Uid != null){
            Log.e("FCM", "MultiViewActivity---onCreate:" + push_Uid);
            // A pending push keeps a dialog on screen until CONNECTION_STATE_CONNECTED sees the
            // matching camera and dismisses it.
            showDialog();
        }


        Glog.E("Toco", "1----deviceType:" + deviceType);
        Glog.I("p2pcamlive", "MainActivity.onCreate... tSchema:\"" + ((tSchema == null) ? "(null)" : tSchema) + "\"");
        if (tSchema != null && tSchema.equals("p2pcamlive")) {
            Uri uri = i_get.getData();
            if (uri != null) {
                Glog.I("p2pcamlive", "MainActivity.onCreate... myURI:\"" + uri.toString() + "\"");
                if (uri != null) {
                    String uriS = uri.toString();
                    // Only the text after the marker is parsed. For example, a URI ending in
                    // "...p2pcamlive?liveView:UID1" gives params "liveView:UID1", so pendingUid is
                    // "UID1" and pendingAction is 7001.
                    int headPos = uriS.indexOf("com.tutk.p2pcamlive?");
                    if (headPos >= 0) {
                        String params = uriS.substring(headPos + "com.tutk.p2pcamlive?".length());
                        int tabIdxPos = params.indexOf("tabIdx:");
                        if (tabIdxPos >= 0) {
                            String tabIdxS = params.substring(tabIdxPos + "tabIdx:".length());
                        }
                        int addDevPos = params.indexOf("addDev:");
                        if (addDevPos >= 0) {
                            // The UID runs to the end of params, not to the next key. If params
                            // also contains liveView:, the liveView branch below runs afterwards
                            // and overrides both pendingAction and pendingUid.
                            String addDevS = params.substring(addDevPos + "addDev:".length());
                            pendingAction = 7000;
                            pendingUid = addDevS;
                        }
                        int liveViewPos = params.indexOf("liveView:");
                        if (liveViewPos >= 0) {
                            String liveViewS = params.substring(liveViewPos + "liveView:".length());
                            pendingAction = 7001;
                            pendingUid = liveViewS;
                            // Live view opens one second later, giving the device lists time to
                            // fill before startA searches them. If no device's UID equals
                            // pendingUid by then, nothing opens.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startA(pendingUid);
                                }
                            }, 1000);
                        }

                    }
                }
            }
        }
        // Called after deviceType and push_Uid are set, since it passes both to
        // DeviceListFragment.newInstance.
        unregisterCameraObservers();

        // Published last, so the static getter never returns an instance whose onCreate has not
        // finished.
        activeInstance = this;
    }

    // Sets up the window flags, the device list fragment and the title bar.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void unregisterCameraObservers() {
        //TODO: WAKE LOCK SCREEN
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The fragment gets the device type and the push UID; from then on refreshList, delete
        // mode and doDelete talk to it through static calls.
        deviceListFragment = DeviceListFragment.newInstance(deviceType, push_Uid);
        getFragmentManager().beginTransaction()
                .add(R.id.layout_container, deviceListFragment)
                .commit();

        barText = (TextView) findViewById(R.id.bar_txt);
        // The title view is looked up with the support design library's resource id. The switch
        // below leaves the title unchanged for device types other than 4, 41, 44 and 45.
        titleText = (TextView) findViewById(android.support.design.R.id.title);

        //TODO: if add new device type, please edit here.
        switch (deviceType) {
            case 4:
                titleText.setText(getString(R.string.title_activity_ipcamera));
                break;
            case 41:
                titleText.setText(getString(R.string.pir_and_camera));
                break;

            case 44:
                titleText.setText(getString(R.string.device_diffuser));
                break;
            case 45:
                titleText.setText(getString(R.string.ceiling_camera));
                break;
        }
        barText.setOnClickListener(this);
    }


    /**
     * Both branches make the same call, so each call switches delete mode once.
     */
    private void toggleDeleteLayout() {

        if (!deleteLayoutShown) {
            showHideDelelteLayout();
        } else showHideDelelteLayout();

    }


    /**
     * Flips deleteLayoutShown and sets the bar label to Cancel while delete mode is on and to
     * Select when it is off. Each call also asks the fragment to switch its delete layout for this
     * deviceType, so the label and the fragment change together.
     */
    public void showHideDelelteLayout() {

        if (!deleteLayoutShown) {
            deleteLayoutShown = deleteLayoutShown ? false : true;

            barText.setText(getString(R.string.btn_Cancel));
            DeviceListFragment.showHideDelelteLayout(deviceType);
        } else {
            deleteLayoutShown = deleteLayoutShown ? false : true;

            barText.setText(getString(R.string.select));
            DeviceListFragment.showHideDelelteLayout(deviceType);
        }
    }


    @Override
    public void cancel() {
        showHideDelelteLayout();
    }

    @Override
    public void ok() {
        // The fragment deletes the selected entries for this deviceType, and then delete mode is
        // turned off.
        DeviceListFragment.doDelete(deviceType);
        showHideDelelteLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        // Re-inflates the layout on each configuration change handled by this activity. No
        // fragment is added again here.
        setContentView(R.layout.multi_view_activity);

    }

    /**
     * Looks up the device in the list for the current deviceType by exact, case-sensitive UID and
     * opens the matching live view screen with its identity, status, view credentials, last
     * channel and type. The result comes back to onActivityResult under REQUEST_CODE_CAMERA_VIEW.
     */
    protected void startA(String uid) {
        //TODO: if add new device type, please edit here.
        switch (deviceType) {
            // Types 41 and the default both open LiveViewActivity, while 44 and 45 have their own
            // screens. Only the first matching device is opened, because of the break, and an
            // unknown UID opens nothing.
            case 41:
                for (DeviceCameraInfo Info : BaseApplication.getInstance().getDeviceListTrinity()) {
                    if (Info.UID.equals(uid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", Info.UID);
                        bundle.putString("dev_uuid", Info.UUID);
                        bundle.putString("dev_nickname", Info.NickName);
                        bundle.putString("conn_status", Info.Status);
                        bundle.putString("view_acc", Info.View_Account);
                        bundle.putString("view_pwd", Info.View_Password);
                        bundle.putInt("camera_channel", Info.ChannelIndex);
                        // The type is passed on so the live view screen can pick the same device
                        // list when it sends its result back.
                        bundle.putInt("DeviceType", deviceType);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MultiViewActivity.this, LiveViewActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
                        break;
                    }
                }
                break;

            case 44:
                for (DeviceCameraInfo Info : BaseApplication.getInstance().getDevicePirList()) {
                    if (Info.UID.equals(uid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", Info.UID);
                        bundle.putString("dev_uuid", Info.UUID);
                        bundle.putString("dev_nickname", Info.NickName);
                        bundle.putString("conn_status", Info.Status);
                        bundle.putString("view_acc", Info.View_Account);
                        bundle.putString("view_pwd", Info.View_Password);
                        bundle.putInt("camera_channel", Info.ChannelIndex);
                        bundle.putInt("DeviceType", deviceType);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MultiViewActivity.this, LiveViewActivity_Pir.class);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
                        break;
                    }
                }
                break;
            case 45:
                for (DeviceCameraInfo Info : BaseApplication.getInstance().getDeviceListCeilingLamp()) {
                    if (Info.UID.equals(uid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", Info.UID);
                        bundle.putString("dev_uuid", Info.UUID);
                        bundle.putString("dev_nickname", Info.NickName);
                        bundle.putString("conn_status", Info.Status);
                        bundle.putString("view_acc", Info.View_Account);
                        bundle.putString("view_pwd", Info.View_Password);
                        bundle.putInt("camera_channel", Info.ChannelIndex);
                        bundle.putInt("DeviceType", deviceType);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MultiViewActivity.this, LiveViewActivity_Ceiling.class);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
                        break;
                    }
                }
                break;
            default:
                // The default branch covers type 4 and any other type value, using the type 4
                // device list.
                for (DeviceCameraInfo Info : BaseApplication.getInstance().getDeviceList()) {
                    if (Info.UID.equals(uid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", Info.UID);
                        bundle.putString("dev_uuid", Info.UUID);
                        bundle.putString("dev_nickname", Info.NickName);
                        bundle.putString("conn_status", Info.Status);
                        bundle.putString("view_acc", Info.View_Account);
                        bundle.putString("view_pwd", Info.View_Password);
                        bundle.putInt("camera_channel", Info.ChannelIndex);
                        bundle.putInt("DeviceType", deviceType);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MultiViewActivity.this, LiveViewActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
                        break;
                    }
                }
                break;
        }

    }

}

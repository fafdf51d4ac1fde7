/*
 * Loads the camera's motion sensitivity, alarm flags and recording mode into a form, first from
 * the extras and then from fresh GET replies. On OK it writes back the sensitivity and, when they
 * are known, the flags. Camera replies come through the IOTC listener, which posts them to a
 * main-thread Handler that either fills the form or ends the save. The major flag gates the alarm
 * part: it starts from the extra, is cleared as soon as flag values are shown, and only then does
 * save send the flags. The recording mode and interval rows open sub-screens whose results only
 * update the rows here.
 */
package calvotra.view.camera.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;


import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;

/**
 * Motion-detection and alarm settings of a camera, opened from the edit screen (request 4) with
 * the values it last read: "sens" (reply 807), "main", "g_sens", "preset", "mail", "ftp" (reply
 * 1057) and "major" (true while no 1057 reply has come, so the alarm flags are unknown). The
 * values are asked for again here; OK sends 0x324 (and 0x422 when the flags are known) and returns
 * RESULT_OK once the camera accepted them. The recording mode and notification interval rows open
 * SetRecModeActivity and SetIntervalActivity.
 */
public class EventSettingsActivity extends BaseActivity implements IRegisterIOTCListener {

    /**
     * Request codes for the two sub-screens, which onActivityResult tells apart.
     */
    private static final int REQUEST_REC_MODE = 1;
    private static final int REQUEST_INTERVAL = 2;

    private MyCamera camera;
    private String devUuid;
    private String devUid;
    private int deviceType = 4;
    /**
     * While true the alarm flags are unknown, so the guard section stays hidden and save sends
     * only the sensitivity.
     */
    private boolean major;
    /**
     * Stays -1 until the mode comes from the GET reply or the sub-screen; while it is unknown, 0
     * is passed to SetRecModeActivity.
     */
    private int recordMode = -1;
    /**
     * Index into R.array.event_interval, read from the Interval preferences under devUid, with 0
     * as the default.
     */
    private int interval;

    private Spinner sensitivitySpinner;
    private LinearLayout guardLayout;
    private CheckBox mainCheck, gSensCheck, presetCheck, mailCheck, ftpCheck;
    private TextView recModeText;
    private TextView intervalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_settings);
        initToolbar();

        Bundle bundle = getIntent().getExtras();
        devUuid = bundle.getString("dev_uuid");
        devUid = bundle.getString("dev_uid");
        deviceType = bundle.getInt("deviceType", 4);
        major = bundle.getBoolean("major", true);
        camera = BaseApplication.getInstance().getCamera(deviceType, devUuid, devUid);

        sensitivitySpinner = (Spinner) findViewById(R.id.spinnerSensitivity);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.motion_sensitivity, R.layout.myspinner_title);
        adapter.setDropDownViewResource(R.layout.myspinner);
        sensitivitySpinner.setAdapter(adapter);
        guardLayout = (LinearLayout) findViewById(R.id.layoutGuard);
        mainCheck = (CheckBox) findViewById(R.id.chkMain);
        gSensCheck = (CheckBox) findViewById(R.id.chkGSens);
        presetCheck = (CheckBox) findViewById(R.id.chkPreset);
        mailCheck = (CheckBox) findViewById(R.id.chkMail);
        ftpCheck = (CheckBox) findViewById(R.id.chkFtp);
        recModeText = (TextView) findViewById(R.id.txtRecMode);
        intervalText = (TextView) findViewById(R.id.txtInterval);

        // A missing extra gives -1, which leaves the spinner on its first entry.
        showSensitivity(bundle.getInt("sens", -1));
        // The flags from the extras are shown only when the opener had them; otherwise the section
        // stays hidden until the GETGUARD reply.
        if (!major) {
            showGuard(bundle.getByte("main"), bundle.getByte("g_sens"), bundle.getByte("preset"), bundle.getByte("mail"), bundle.getInt("ftp"));
        }
        interval = getSharedPreferences("Interval", 0).getInt(devUid, 0);
        intervalText.setText(getResources().getStringArray(R.array.event_interval)[interval]);

        findViewById(R.id.layoutRecMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventSettingsActivity.this, SetRecModeActivity.class);
                intent.putExtra("dev_uuid", devUuid);
                intent.putExtra("dev_uid", devUid);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("mode", recordMode < 0 ? 0 : recordMode);
                startActivityForResult(intent, REQUEST_REC_MODE);
            }
        });
        findViewById(R.id.layoutInterval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventSettingsActivity.this, SetIntervalActivity.class);
                intent.putExtra("dev_uid", devUid);
                intent.putExtra("interval", interval);
                startActivityForResult(intent, REQUEST_INTERVAL);
            }
        });

        // The three GET requests refresh what the extras supplied; each reply is handled on its
        // own in the handler.
        if (camera != null) {
            camera.registerIOTCListener(this);
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETGUARD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetGuardReq.parseContent(0));
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
        }
    }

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
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.txtEventSetting));
        Button okButton = (Button) findViewById(R.id.btn_right);
        okButton.setText(getString(R.string.btn_ok_1));
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Sensitivity 0..100 shown as the nearest of Off/Low/Medium/High/Max (steps of 25). */
    private void showSensitivity(int sensitivity) {
        if (sensitivity >= 0) {
            // Adding 12 before dividing by 25 rounds to the nearest step: 60 gives 72 / 25 = 2
            // (Medium) and 90 gives 102 / 25 = 4. Values above 112 are capped at index 4.
            sensitivitySpinner.setSelection(Math.min(4, (sensitivity + 12) / 25));
        }
    }

    /**
     * Shows the section and clears major, so from then on save also sends the flags.
     */
    private void showGuard(byte main, byte gSens, byte preset, byte mail, int ftp) {
        mainCheck.setChecked(main != 0);
        gSensCheck.setChecked(gSens != 0);
        presetCheck.setChecked(preset != 0);
        mailCheck.setChecked(mail != 0);
        ftpCheck.setChecked(ftp != 0);
        guardLayout.setVisibility(View.VISIBLE);
        major = false;
    }

    /**
     * Does nothing without a camera. The progress dialog stays up until the SETMOTIONDETECT reply,
     * and that reply alone decides success.
     */
    private void save() {
        if (camera == null) {
            return;
        }
        showDialog();
        // The spinner index maps back in steps of 25: index 2 sends 50, so a camera value of 60
        // that was read earlier goes back as 50 if the spinner is left untouched.
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, sensitivitySpinner.getSelectedItemPosition() * 25));
        if (!major) {
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETGUARD_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetGuardReq.parseContent(0, flag(mainCheck), flag(gSensCheck), flag(presetCheck), flag(mailCheck), ftpCheck.isChecked() ? 1 : 0));
        }
    }

    /**
     * A checked box becomes 1 and an unchecked one 0, the byte form the guard request takes.
     */
    private static byte flag(CheckBox box) {
        return (byte) (box.isChecked() ? 1 : 0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // data may be null, so each case checks the length it needs before reading.
            byte[] data = msg.getData().getByteArray("data");
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP:
                    // The sensitivity is the little-endian int at offset 4.
                    if (data != null && data.length >= 8) showSensitivity(Packet.byteArrayToInt_Little(data, 4));
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETGUARD_RESP:
                    // Flag bytes sit at offsets 4 to 7 and the ftp int at offset 8, so the reply
                    // needs at least 12 bytes.
                    if (data != null && data.length >= 12) showGuard(data[4], data[5], data[6], data[7], Packet.byteArrayToInt_Little(data, 8));
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP:
                    if (data != null && data.length >= 8) {
                        int mode = Packet.byteArrayToInt_Little(data, 4);
                        String[] modes = getResources().getStringArray(R.array.recording_mode);
                        // A mode outside the recording_mode array is ignored, and recordMode keeps
                        // its previous value.
                        if (mode >= 0 && mode < modes.length) {
                            recordMode = mode;
                            recModeText.setText(modes[mode]);
                        }
                    }
                    break;
                // The result of the guard write is not checked; only the motion-detection reply
                // ends the save.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETGUARD_RESP:
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP:
                    dismissDialog();
                    // A result int of 0 at offset 0 means accepted: the opener gets RESULT_OK and
                    // this screen closes. Any other value, or a short reply, keeps the form open.
                    if (data != null && data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 0) {
                        Toast.makeText(EventSettingsActivity.this, getText(R.string.tips_event_setting_ok), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(EventSettingsActivity.this, getText(R.string.tips_event_setting_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the rows unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_REC_MODE) {
            // The chosen mode only updates recordMode and its label; no request is sent to the
            // camera from here.
            recordMode = data.getIntExtra("mode", 0);
            recModeText.setText(getResources().getStringArray(R.array.recording_mode)[recordMode]);
        } else if (requestCode == REQUEST_INTERVAL) {
            interval = data.getIntExtra("interval", 0);
            intervalText.setText(getResources().getStringArray(R.array.event_interval)[interval]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // After this, camera replies are no longer routed to this screen's handler.
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Replies for other cameras are dropped; the rest are posted to the handler so the form
        // changes on the main thread.
        if (this.camera != camera) return;
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }
}

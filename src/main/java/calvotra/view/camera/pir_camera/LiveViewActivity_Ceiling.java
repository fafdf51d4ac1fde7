package calvotra.view.camera.pir_camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import org.xutils.ex.DbException;

import galmevel.com.tw.skwi_rendererlib.SKWI_GLViewListener;
import galmevel.com.tw.skwi_rendererlib.dewarp.Dewarp;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.util.EasyPermissions;
import calvotra.view.camera.Custom_popupWindow;
import calvotra.view.camera.MultiViewActivity;
import calvotra.view.camera.ui.MyHorizontalScrollView;
import calvotra.widget.dialog.PopuControlLightpWindow;
import calvotra.widget.dialog.PopuControlPirWindow;

public class LiveViewActivity_Ceiling extends BaseActivity implements View.OnTouchListener, ViewSwitcher.ViewFactory, CameraListener, IRegisterIOTCListener,
        MediaCodecListener, MonitorClickListener, EasyPermissions.PermissionCallbacks, Custom_popupWindow.On_PopupWindow_click_Listener {
    /**
     * Lamp states sent in the set-light request and mirrored by lightIconMap and by the radio
     * buttons in updateLightPopup: 0 off, 1 on, and 2 a third state that shares the "on" icon.
     */
    public static final int LINGT_OFF = 0x00;
    public static final int LINGT_ON = 0x01;
    public static final int LINGT_B = 0x02;
    /**
     * PIR states, used the same way as the lamp states: 0 off, 1 on, 2 test; state 2 also shows
     * the "on" icon.
     */
    public static final int PIR_OFF = 0x00;
    public static final int PIR_ON = 0x01;
    public static final int PIR_TEST = 0x02;
    /**
     * Same 0 and 1 values that key pirHintVisibilityMap, which decides whether the record hint is
     * shown.
     */
    public final static int PIR_RECORD_OFF = 0x00;
    public final static int PIR_RECORD_ON = 0x01;

    private static final String TAG = LiveViewActivity_Ceiling.class.getSimpleName();
    private final boolean dewarpEnabled = true;
    private final boolean mediaCodecEnabled = false;
    /**
     * 720 is compared with videoHeight, not the width, to choose between the 720p and 480p dewarp
     * center fields; 1280 is matched against the frame width in the frame-info message.
     */
    private final int lowResolution = 720;
    private final int highResolution = 1280;
    private Context context;
    private String devUid;
    private String devUuid;
    private IMonitor softMonitor = null;
    /**
     * Decoder view used only when dewarp mode is off; every layout rebuild finds it again, and it
     * is detached before the stream stops or the layout is replaced.
     */
    private IMonitor hardMonitor = null;
    /**
     * Shared camera object picked in onCreate by UID and UUID; every listener callback compares
     * the incoming Camera with this one by identity and ignores events from any other instance.
     */
    private MyCamera camera = null;
    /**
     * Supplies the nickname, the view account and password used by start, and the ChannelIndex
     * that the environment and stream-quality requests use instead of channel.
     */
    private DeviceCameraInfo deviceInfo = null;
    /**
     * Latest values from receiveFrameInfo, copied here on the camera's thread so that message 99
     * can show them on the UI thread.
     */
    private int frameRate;
    private long bitRate;
    private int onlineNumber;
    private int frameCount;
    private int incompleteFrameCount;

    /**
     * Statistics views; the landscape layout sets all of them to null so the null checks in
     * message 99 skip them.
     */
    private TextView connectionStatusText;
    private TextView connectionModeText;
    private TextView codecText;
    private TextView resolutionText;
    private TextView frameRateText;
    private TextView bitRateText;
    private TextView showOnlineNumberText;
    private TextView onlineNumberText;
    private TextView frameCountText;
    private TextView incompleteFrameCountText;
    private TextView recvFrmSlashText;
    private TextView recvFrmPreSecText;
    private TextView dispFrmPreSecText;
    private TextView performanceText;

    /**
     * Layout references below are all replaced on each rebuild by setContentView, so a reference
     * taken before a rotation points at a detached view.
     */
    private RelativeLayout toolbarLayout;
    private RelativeLayout speakerLayout;
    private RelativeLayout titleBarLayout;
    private ImageButton btnPresetFirst;
    private ImageButton btnPresetSecond;
    private ImageButton btnPresetThird;
    private ImageButton btnPresetFourth;
    private ImageButton btnCruisePan;
    private ImageButton btnCruiseTilt;
    private ImageButton btnCruiseStop;
    private ImageButton btnBrightnessLowest;
    private ImageButton btnBrightnessLow;
    private ImageButton btnBrightnessMedium;
    private ImageButton btnBrightnessHigh;
    private ImageButton btnBrightnessHighest;
    private ImageButton btnContrastLowest;
    private ImageButton btnContrastLow;
    private ImageButton btnContrastMedium;
    private ImageButton btnContrastHigh;
    private ImageButton btnContrastHighest;
    private LinearLayout recordingLayout;
    private LinearLayout presetLayout;
    private LinearLayout cruiseLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout contrastLayout;
    private RelativeLayout softMonitorLayout;
    private RelativeLayout hardMonitorLayout;
    private LinearLayout cameraInfoLayout;
    private LinearLayout nullLayout;
    private HorizontalScrollView toolbarScroll;
    private ImageButton btnSpeaker;
    private ImageButton btnRecording;
    private ImageButton btnSnapshot;
    private ImageButton btnLight;
    private ImageButton btnPir;
    private ImageButton btnQvga;
    private ImageButton btnCorrection;
    private ImageButton btnSpeakerHold;

    private BitmapDrawable bgDrawable;
    private BitmapDrawable splitBgDrawable;

    private ProgressBar progressBar;

    /**
     * Text of the last connection state; a rebuilt portrait layout shows it again and picks its
     * background by comparing it with the connecting and connected strings.
     */
    private String connectionStatus = "";
    /**
     * Path of the latest snapshot, read by OnSnapshotComplete to scan the new file into the media
     * store.
     */
    private String snapshotPath = "";
    /**
     * Path of the current recording; the RecordTimer thread broadcasts a media scan for it after
     * its loop ends.
     */
    private String recordingPath = "";
    /**
     * Position of the last single-finger ACTION_DOWN on the dewarp view, used to tell a tap from a
     * drag.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Most recent decoded bitmap, owned by this activity: receiveFrameData recycles the one it
     * replaces, and finishWithResult compresses it into the stored snapshot; both touch it only
     * inside frameLock.
     */
    private Bitmap lastFrame;
    private final Object frameLock = new Object();
    private SharedPreferences prefs;
    private RecordTimer recordTimer;
    private float zoomScale;
    /**
     * Set from the frame-info message to 3 when the width contains 640 and to 1 when it contains
     * 1280, and set directly by btn_change_quality.
     */
    private int streamQuality = 3;
    /**
     * Both indexes come from the starting intent and are handed back unchanged in
     * finishWithResult.
     */
    private int monitorIndex = -1;
    private int originalChannelIndex = -1;
    /**
     * Current picture level from 1 (highest) to 5 (lowest), or -1 before any value is known.
     */
    private int brightnessLevel = -1;
    private int contrastLevel = -1;
    private int channel;
    private int screenWidth;
    private int screenHeight;
    private int paddingX;
    private int paddingY;
    private int videoWidth;
    private int videoHeight;
    /**
     * Whether the tool bar and title bar are shown; taps on the video toggle it, and the landscape
     * layout starts with it false.
     */
    private boolean controlsVisible = true;
    /**
     * Each flag is true while its slide-up panel is open; OnClick and the back key close the first
     * open panel in the order contrast, brightness, cruise, preset instead of toggling the bars or
     * leaving.
     */
    private boolean presetPanelOpen = false;
    private boolean cruisePanelOpen = false;
    private boolean contrastPanelOpen = false;
    private boolean brightnessPanelOpen = false;
    /**
     * Set only once the device has replied with a level, so restoreSelectedIcons redraws a
     * selected dot only after at least one device reply.
     */
    private boolean contrastReceived = false;
    private boolean brightnessReceived = false;
    /**
     * True while listening mode is on from the speaker button; push-to-talk stops listening for a
     * moment but leaves this flag set. While it is true, OnClick ignores taps on the video and
     * recording stays disabled.
     */
    private boolean speaking = false;
    private boolean talking = false;
    /**
     * True between starting and stopping a recording; layout rebuilds read it to show the stop
     * icon and disable the other tool buttons.
     */
    private boolean recording = false;
    /**
     * Chooses the GL dewarp view over the hard monitor; onCreate and onConfigurationChanged both
     * set it to true.
     */
    private boolean dewarpMode = false;
    private boolean landscape = false;
    /**
     * How updateSurfaceSize fitted the hard monitor; zoomSurface reads it to decide whether to
     * center the zoomed surface vertically or horizontally.
     */
    private DisplayMode displayMode = DisplayMode.PORTRAIT;
    private boolean firstLoad = false;
    /**
     * Set by session code 6; the next connected message (code 2) clears it and restarts the
     * connection, video and status queries.
     */
    private boolean reconnecting = false;
    private HashMap<Integer, Integer> resolutionMap = new HashMap<Integer, Integer>();
    /**
     * Storage and microphone permissions checked before the snapshot, speaker and recording
     * actions run.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Gate for uiHandler: true only between onResume and onPause.
     */
    private boolean resumed = false;
    private Timer timeoutTimer = null;
    private final int connectTimeout = 20000;
    private Button btnOk;
    private TextView offsetText;
    private TextView titleView;
    private TextView connectionSlashText;
    private TextView resolutionSlashText;
    private TextView fpsText;
    private TextView fpsSlashText;
    private TextView bpsText;
    private TextView onlineNumberSlashText;
    private TextView frameRatioText;
    private TextView frameCountSlashText;
    private TextView qualityText;
    private TextView recordingTimeText;
    private TextView presetTipsText;
    private TextView speakerText;
    private TextView scaleText;
    private TextView pirRecordHintText;
    private ImageButton arrowUpButton;
    private ImageButton arrowDownButton;
    private ImageButton arrowLeftButton;
    private ImageButton arrowRightButton;
    private RelativeLayout arrowLayout;

    private MyHorizontalScrollView horizontalScroll;
    /**
     * Created anew on each tap of the lamp button; replies refresh it through updateLightPopup
     * only while it is non-null.
     */
    private PopuControlLightpWindow lightPopup = null; //灯光设置框对象
    private PopuControlPirWindow pirPopup = null; //pir设置框对象

    private int lightStatus = 0; //灯光初始化状态，默认为关闭
    /**
     * State requested from the lamp; it is copied to lightStatus only when the set reply returns
     * result 0, so a failed request leaves the icon as it was.
     */
    private int pendingLightStatus = 0;
    private int lightColor = 0x0000; //灯光的色温值，默认为0x0000
    private int lightIntensity = 0x0000;
    private int lightHighBrightness = 0x0000;
    private int lightLowBrightness = 0x0000;
    private int pirStatus = 0; //开启关闭pir初始状态，默认关闭
    /**
     * PIR state requested in the pop-up, committed to pirStatus only on a set reply with result 0.
     */
    private int pendingPirStatus = 0;
    private int recordStatus = 0; //开启关闭录像初始状态，默认关闭
    private int pirDelayTime = 0x0000; //pir检测延迟时间默认值
    private int pirDistance = 0x0000; //pir 检测距离默认值

    /**
     * Filled by initIconMaps: status to drawable id. A status missing from a map makes get return
     * null; unboxing that throws a NullPointerException, which the update methods catch, so the
     * icon stays unchanged.
     */
    private HashMap<Integer, Integer> lightIconMap = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> pirIconMap = new HashMap<Integer, Integer>();
    /**
     * Record status to a View visibility value: 1 maps to 0 (VISIBLE), 0 maps to 8 (GONE).
     */
    private HashMap<Integer, Integer> pirHintVisibilityMap = new HashMap<Integer, Integer>();

    /**
     * GL dewarp renderer created in onCreate for this UID; it receives every touch, every bitmap
     * while mUseDwop is set, and the center values from manual correction.
     */
    private Dewarp dewarp = null;
    /**
     * False once a finger has moved more than 10 pixels from its down point, so that release
     * counts as a drag rather than a tap.
     */
    private boolean touchEnabled = true;
    /**
     * viewOffsetX accumulates horizontal finger travel and is written to dewarp.mSetViewX after
     * each handled touch event.
     */
    private float scrollDeltaX = 0, viewOffsetX = 0;

    /**
     * Handler code that closes the dialog and leaves through finishWithResult.
     */
    public final int MSG_IOTCCconnetTimeOut = 1900;

    /**
     * Handles the tool bar buttons; snapshot, speaker and recording first check the storage and
     * microphone permissions and, when these are missing, only ask for them.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_snapshot:
                    if (EasyPermissions.hasPermissions(LiveViewActivity_Ceiling.this, permissions)) {
                        if (camera != null && camera.isChannelConnected(channel)) {
                            // Nothing is captured unless the channel is connected and external
                            // storage is mounted; both checks fail silently.
                            if (isSdCardMounted()) {
                                // DCIM and DCIM/Camera are created one level at a time with mkdir,
                                // the per-device Snapshot/<uid> folder with mkdirs; a
                                // SecurityException is swallowed and the capture is still
                                // attempted.
                                File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");
                                File sdCardDir2 = new File(sdCardDir.getAbsolutePath() + "/Camera");
                                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + devUid);
                                if (!sdCardDir.exists()) {
                                    try {
                                        sdCardDir.mkdir();
                                    } catch (SecurityException ex) {
                                    }
                                }

                                if (!sdCardDir2.exists()) {
                                    try {
                                        sdCardDir2.mkdir();
                                    } catch (SecurityException ex) {
                                    }
                                }

                                if (!dir.exists()) {
                                    try {
                                        dir.mkdirs();
                                    } catch (SecurityException ex) {
                                    }
                                }

                                // The name has one-second resolution, so two captures within the
                                // same second get the same name.
                                String fileName = snapshotFileName();
                                // Kept in the field rather than a local because OnSnapshotComplete
                                // scans this path when the camera reports that the capture is
                                // done.
                                snapshotPath = dir.getAbsoluteFile() + "/" + fileName;

                                if (camera != null)
                                    camera.setSnapshot(context, channel, snapshotPath);
                            }
                        }
                    } else {
                        EasyPermissions.requestPermissions(LiveViewActivity_Ceiling.this, getString(R.string.Permission_text_5), 0, permissions);
                    }
                    break;
                case R.id.button_speaker:
                    if (EasyPermissions.hasPermissions(LiveViewActivity_Ceiling.this, permissions)) {
                        // resetSpeakerButtons runs in both branches, re-enabling recording and
                        // hiding the talk panel; the switch-on branch then overrides those
                        // settings.
                        resetSpeakerButtons();
                        // Switching listening off also stops any talk in progress and clears both
                        // audio flags, so finishWithResult later reports audio mode 0.
                        if (speaking) {
                            btnRecording.setEnabled(true);
                            btnSpeaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                            speakerLayout.setVisibility(View.GONE);
                            camera.stopSpeaking(channel);
                            camera.stopListening(channel);
                            speaking = false;
                            talking = false;
                        } else {
                            // While listening, recording is disabled; the hold-to-talk panel
                            // appears and the empty placeholder layout is hidden.
                            btnRecording.setEnabled(false);
                            speaking = true;
                            camera.startListening(channel, speaking);
                            btnSpeaker.setBackgroundResource(R.drawable.btn_tb_sound_h);
                            speakerLayout.setVisibility(View.VISIBLE);
                            nullLayout.setVisibility(View.GONE);
                        }
                    } else {
                        EasyPermissions.requestPermissions(LiveViewActivity_Ceiling.this, getString(R.string.Permission_text_5), 0, permissions);
                    }

                    break;
                case R.id.button_QVGA:
                    btnQvga.setBackgroundResource(R.drawable.btn_tb_qvga_h);

                    // The quality pop-up offers only HD and SD; the third button is hidden.
                    LinearLayout popupView = (LinearLayout) LayoutInflater.from(LiveViewActivity_Ceiling.this).inflate(R.layout.popup_liveview_quality, null);
                    Button btnMAX = (Button) popupView.findViewById(R.id.btnMAX);
                    Button btnMID = (Button) popupView.findViewById(R.id.btnMID);
                    Button btnMIN = (Button) popupView.findViewById(R.id.btnMIN);
                    btnMAX.setText(getString(R.string.text_hd));
                    btnMID.setText(getString(R.string.text_sd));
                    btnMIN.setVisibility(View.GONE);
                    // The activity is passed as the pop-up's On_PopupWindow_click_Listener.
                    final PopupWindow popup = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewActivity_Ceiling.this, popupView, LiveViewActivity_Ceiling.this, 1, 0);
                    // Offsets place the bubble up and to the left of the button: the pop-up's size
                    // plus the bubble dimensions.
                    int v_offset_w = popup.getWidth() + getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
                    int v_offset_h = popup.getHeight() + getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
                    int pos[] = new int[2];
                    v.getLocationInWindow(pos);
                    // If the pop-up would start left of the window, the tool bar scrolls by that
                    // negative amount; a button at x 50 with a 200-pixel offset scrolls the bar by
                    // -150.
                    int width = pos[0] - v_offset_w;
                    if (width < 0) {
                        toolbarScroll.smoothScrollBy(width, 0);
                    }
                    // Closing the pop-up restores the normal quality icon.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            btnQvga.setBackgroundResource(R.drawable.btn_qvga_switch);
                        }
                    });
                    popup.showAsDropDown(v, -v_offset_w, -v_offset_h);

                    break;
                case R.id.button_recording:
                    if (EasyPermissions.hasPermissions(LiveViewActivity_Ceiling.this, permissions)) {
                        // Stopping re-enables speaker and quality, stops both audio directions and
                        // hands stopRecording to a worker thread; stopTimer ends the timer's loop,
                        // after which the timer broadcasts the media scan.
                        if (recording) {
                            Toast.makeText(context, R.string.live_record_end, Toast.LENGTH_SHORT).show();
                            btnSpeaker.setClickable(true);
                            btnSpeaker.setEnabled(true);
                            btnQvga.setEnabled(true);
                            recordingLayout.setVisibility(View.GONE);
                            camera.stopListening(channel);
                            camera.stopSpeaking(channel);
                            btnRecording.setBackgroundResource(R.drawable.btn_recording_switch_start);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    camera.stopRecording();
                                }
                            }).start();
                            recordTimer.stopTimer();
                            recording = false;
                        } else {
                            btnSpeaker.setClickable(false);
                            // Free space of 300 MB or less only warns; the codec check below still
                            // decides whether recording starts.
                            long freeSpaceMb = getFreeSpaceMb();

                            if (freeSpaceMb <= 300) {
                                Toast toast = Toast.makeText(context, R.string.recording_tips_size, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            Toast toast2 = Toast.makeText(context, R.string.live_record_start, Toast.LENGTH_SHORT);
                            toast2.show();
                            Log.i("AAAA", "mCamera.codec_ID_for_recording = " + camera.codec_ID_for_recording);
                            // Recording starts only when the camera's recording codec id equals
                            // 78; any other id shows the format tip and makes the speaker button
                            // clickable again.
                            if (camera.codec_ID_for_recording == 78) {
                                btnSpeaker.setEnabled(false);
                                btnQvga.setEnabled(false);
                                recordingLayout.setVisibility(View.VISIBLE);
                                recording = true;
                                // Listening starts with the speaking flag as its second argument,
                                // and talk is stopped before recording begins.
                                camera.startListening(channel, speaking);
                                camera.stopSpeaking(channel);
                                btnRecording.setBackgroundResource(R.drawable.btn_tb_stop_h);
                                File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");

                                File sdCardDir2 = new File(sdCardDir.getAbsolutePath() + "/Camera");

                                // Files go to Record/<uid> on external storage, with the same
                                // folder-creation rules as snapshots.
                                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + devUid);
                                if (!sdCardDir.exists()) {
                                    try {
                                        sdCardDir.mkdir();
                                    } catch (SecurityException ex) {
                                    }
                                }

                                if (!sdCardDir2.exists()) {
                                    try {
                                        sdCardDir2.mkdir();
                                    } catch (SecurityException ex) {
                                    }
                                }

                                if (!dir.exists()) {
                                    try {
                                        dir.mkdirs();
                                    } catch (SecurityException ex) {
                                    }
                                }

                                String fileName = recordingFileName();
                                // The final local lets the worker thread read the path; the field
                                // copy is what RecordTimer scans after it stops.
                                final String recordingPath = dir.getAbsoluteFile() + "/" + fileName;
                                LiveViewActivity_Ceiling.this.recordingPath = recordingPath;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        camera.startRecording(recordingPath);
                                    }
                                }).start();
                                // A new timer thread is made for each recording because a Thread
                                // object can be started only once.
                                recordTimer = new RecordTimer();
                                recordTimer.start();
                            } else {
                                Toast tips = Toast.makeText(context, R.string.recording_tips_format, Toast.LENGTH_SHORT);
                                tips.show();
                                btnSpeaker.setClickable(true);
                            }
                        }
                    } else {
                        EasyPermissions.requestPermissions(LiveViewActivity_Ceiling.this, getString(R.string.Permission_text_5), 0, permissions);
                    }

                    break;
                case R.id.button_light: {
                    showLightPopup(v);
                    break;
                }
                case R.id.button_pir: {
                    showPirPopup(v);
                    break;
                }
            }
        }
    };

    /**
     * A long press on a preset button sends the set-preset request for slot 1 to 4 of the current
     * channel; returning true stops the short click from firing as well.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.btn_preset_first:
                    camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(channel, 1));
                    break;
                case R.id.btn_preset_second:
                    camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(channel, 2));
                    break;
                case R.id.btn_preset_third:
                    camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(channel, 3));
                    break;
                case R.id.btn_preset_fourth:
                    camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(channel, 4));
                    break;
            }
            return true;
        }
    };

    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A short press sends the get-preset request for the chosen slot, then slides the
            // preset panel away and the tool bar back in.
            switch (v.getId()) {
                case R.id.btn_preset_first:
                    presetPanelOpen = false;
                    camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 1));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    presetLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_preset_second:
                    presetPanelOpen = false;
                    camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 2));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    presetLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_preset_third:
                    presetPanelOpen = false;
                    camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 3));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    presetLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_preset_fourth:
                    presetPanelOpen = false;
                    camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 4));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    presetLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnClickListener cruiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pan start sends mode byte 1 and tilt start byte 0; stop sends the stop request. Each
            // case then closes the cruise panel.
            switch (v.getId()) {
                case R.id.btn_cruise_pan:
                    cruisePanelOpen = false;
                    camera.sendIOCtrl(0, 1536, AVIOCTRLDEFs.SMsgAVIoctrlCruiseStart.parseContent(channel, (byte) 0x01));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    cruiseLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_cruise_tilt:
                    cruisePanelOpen = false;
                    camera.sendIOCtrl(0, 1536, AVIOCTRLDEFs.SMsgAVIoctrlCruiseStart.parseContent(channel, (byte) 0x00));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    cruiseLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_cruise_stop:
                    cruisePanelOpen = false;
                    camera.sendIOCtrl(0, 1537, AVIOCTRLDEFs.SMsgAVIoctrlCruiseStop.parseContent(channel));
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    cruiseLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnClickListener contrastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Level numbers run opposite to the labels: lowest is 5 and highest is 1. The dot
            // moves before the request is sent, so the screen shows the choice whatever the device
            // answers.
            switch (v.getId()) {
                case R.id.btn_contrst_lowest:
                    contrastLevel = 5;
                    resetContrastIcons();
                    btnContrastLowest.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
                    contrastPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_contrst_low:
                    contrastLevel = 4;
                    resetContrastIcons();
                    btnContrastLow.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
                    contrastPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_contrst_medium:
                    contrastLevel = 3;
                    resetContrastIcons();
                    btnContrastMedium.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
                    contrastPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_contrst_high:
                    contrastLevel = 2;
                    resetContrastIcons();
                    btnContrastHigh.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
                    contrastPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_contrst_highest:
                    contrastLevel = 1;
                    resetContrastIcons();
                    btnContrastHighest.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
                    contrastPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private View.OnClickListener brightnessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same scheme as contrast: lowest sends 5 and highest sends 1, and the dot moves
            // before the request goes out.
            switch (v.getId()) {
                case R.id.btn_brightness_lowest:
                    brightnessLevel = 5;
                    resetBrightnessIcons();
                    btnBrightnessLowest.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
                    brightnessPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_brightness_low:
                    brightnessLevel = 4;
                    resetBrightnessIcons();
                    btnBrightnessLow.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
                    brightnessPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_brightness_medium:
                    brightnessLevel = 3;
                    resetBrightnessIcons();
                    btnBrightnessMedium.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
                    brightnessPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_brightness_high:
                    brightnessLevel = 2;
                    resetBrightnessIcons();
                    btnBrightnessHigh.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
                    brightnessPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_brightness_highest:
                    brightnessLevel = 1;
                    resetBrightnessIcons();
                    btnBrightnessHighest.setImageResource(R.drawable.large_dot);
                    camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
                    brightnessPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Asks for lamp state, low and high brightness, colour temperature, and the PIR state,
     * distance and delay; uiHandler handles each reply separately, and each reply refreshes
     * whichever pop-up is open. Posted by startStream, by both reconnect paths and whenever either
     * pop-up opens.
     */
    private Runnable queryLightTask = new Runnable() {
        @Override
        public void run() {

            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_REQ, //向摄像机请求灯光的开关状态
                    CustomCommand.SMsgAVIoctrlGetLightStatusReq.parseContent());
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_LOW_BRIGHTNESS_REQ, //向摄像机请求灯光的低亮度值
                    CustomCommand.SMsgAVIoctrlGetLightStatusReq.parseContent());
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_HIGH_BRIGHTNESS_REQ, //向摄像机请求灯光的高亮度值状态
                    CustomCommand.SMsgAVIoctrlGetLightStatusReq.parseContent());
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_REQ, //向摄像机请求灯光的色温状态
                    CustomCommand.SMsgAVIoctrlGetLightStatusReq.parseContent());

            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_REQ, //向摄像机请求Pir的 开关状态
                    CustomCommand.SMsgAVIoctrlGetPIRStatusReq.parseContent());
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_REQ, //向摄像机请求Pir的检测距离
                    CustomCommand.SMsgAVIoctrlGetPIRStatusReq.parseContent());
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_REQ, //向摄像机请求Pir的动作检测延迟时间
                    CustomCommand.SMsgAVIoctrlGetPIRStatusReq.parseContent());
        }
    };

    /**
     * Sends one record-status request; its reply posts this task again after 10 seconds, which
     * makes a polling loop until stopStream removes the callbacks or the handler drops a reply
     * while paused.
     */
    private Runnable queryRecordTask = new Runnable() {
        @Override
        public void run() {
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_REQ, //向摄像机请求录像的开关状态
                    CustomCommand.SMsgAVIoctrlGetRecordStatusReq.parseContent());
        }
    };

    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * UI thread's looper and messages sent from camera threads run on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While paused every message is dropped, including record-status replies, which also
            // ends the 10-second poll.
            if (!resumed) {
                return;
            }

            Bundle bundle = msg.getData();
            // Session messages carry no avChannel, so getInt returns 0; data is null for
            // everything except IO-control replies, and only the IO-control cases read it.
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");

            // The session check fills st, whose NatType only message 99 displays.
            St_SInfo st = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(camera.getMSID(), st);

            Log.d(TAG, "showNotification mHandler " + msg.what);
            switch (msg.what) {
                // connecting
                case 1:
                    // The connecting text is shown only if session and channel are not both up
                    // already, so a late connecting event cannot overwrite the connected text.
                    if (!(camera.isSessionConnected() && camera.isChannelConnected(channel))) {
                        connectionStatus = getText(R.string.connstus_connecting).toString();
                        if (connectionStatusText != null) {
                            connectionStatusText.setText(connectionStatus);
                            connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
                        }
                    }
                    break;
                // connected
                case 2:
                    // The text turns to connected only for the active channel and only when both
                    // session and channel report connected.
                    if (camera.isSessionConnected() && avChannel == channel && camera.isChannelConnected(channel)) {
                        connectionStatus = getText(R.string.connstus_connected).toString();
                        if (connectionStatusText != null) {
                            connectionStatusText.setText(connectionStatus);
                            connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                        }
                    }
                    // After a code 6 reconnect, the first connected message reconnects, restarts
                    // the video and the status queries, and rebuilds the layout for the current
                    // orientation.
                    if (reconnecting) {
                        reconnecting = false;
                        camera.connect(devUid);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        camera.startShow(channel, false, dewarpMode);
                        //请求灯光状态
                        uiHandler.postDelayed(queryLightTask, 50);
                        //请求录像状态
                        uiHandler.postDelayed(queryRecordTask, 150);
                        // The layout is rebuilt so that the new connection gets fresh monitor
                        // wiring; only portrait and landscape orientations are handled.
                        Configuration conf = getResources().getConfiguration();
                        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // 竖屏
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPortraitLayout(dewarpMode);
                                }
                            });
                        } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // 横屏
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLandscapeLayout(dewarpMode);
                                }
                            });
                        }
                    }
                    break;
                // Codes 3 and 4 show the same disconnected text and offline background.
                case 3:
                    connectionStatus = getText(R.string.connstus_disconnect).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    break;
                case 4:
                    connectionStatus = getText(R.string.connstus_disconnect).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    break;
                case 5:
                    // Code 5 reports a wrong password; the connection is not retried here.
                    connectionStatus = getText(R.string.connstus_wrong_password).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    break;
                // reconnect after the session was lost
                case 6:
                    // The camera is disconnected and the monitor detached at once; after 2 seconds
                    // on this same handler the camera disconnects again, reconnects, restarts and
                    // asks again for device info, audio format, time zone and contrast, then the
                    // status queries. The next code 2 sees reconnecting and restarts the video.
                    reconnecting = true;
                    if (camera != null) {
                        camera.disconnect();
                        if (hardMonitor != null) {
                            hardMonitor.deattachCamera();
                        }
                        // Unqualified postDelayed inside the Handler subclass is this handler's
                        // own method, so the retry runs on the UI thread.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                camera.disconnect();
                                camera.connect(devUid);
                                camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                                        AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                                camera.sendIOCtrl(0, 1542,
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(channel));
                                //请求灯光状态
                                uiHandler.postDelayed(queryLightTask, 100);
                                uiHandler.postDelayed(queryRecordTask, 150);

                            }
                        }, 2000L);
                    }
                    break;
                case 8:
                    // Code 8 shows connection failed; as with codes 3 to 5, nothing here retries.
                    connectionStatus = getText(R.string.connstus_connection_failed).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    break;

                // snapshot saved
                case 98: {
                    // Sent by OnSnapshotComplete once the media scan of the new file has finished.
                    Toast.makeText(LiveViewActivity_Ceiling.this, getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
                }
                break;
                // frame info updated
                case 99: {

                    if (resolutionText != null) {
                        resolutionText.setText(String.valueOf(videoWidth) + "x" + String.valueOf(videoHeight) + "   ");
                        // The width is matched as a substring: 640 gives quality 3 and 1280 gives
                        // 1; any other width leaves the last value.
                        if (String.valueOf(videoWidth).toString().contains("640")) {
                            streamQuality = 3;
                        } else if (String.valueOf(videoWidth).toString().contains(highResolution + "")) {
                            streamQuality = 1;
                        }
                    }

                    if (frameRateText != null)
                        frameRateText.setText(String.valueOf(frameRate) + "   ");

                    if (bitRateText != null)
                        bitRateText.setText(String.valueOf(bitRate) + "Kbps   ");

                    if (onlineNumberText != null)
                        onlineNumberText.setText(String.valueOf(onlineNumber) + "   ");

                    if (frameCountText != null)
                        frameCountText.setText(String.valueOf(frameCount) + "   ");

                    if (incompleteFrameCountText != null)
                        incompleteFrameCountText.setText(String.valueOf(incompleteFrameCount) + "   ");

                    // Shows the session mode, the local and device NAT types and the resend flag.
                    if (connectionModeText != null)
                        connectionModeText.setText(getConnectionModeText(camera != null ? camera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + st.NatType + "," + "R" + camera.getbResend() + "   ");

                    if (recvFrmPreSecText != null)
                        recvFrmPreSecText.setText(String.valueOf(camera.getRecvFrmPreSec()) + "   ");

                    if (dispFrmPreSecText != null)
                        dispFrmPreSecText.setText(String.valueOf(camera.getDispFrmPreSec()) + "   ");

                    if (performanceText != null) {
                        // Displayed frames over received frames per second, as a percentage; below
                        // 30 reads as bad. Example: 9 of 30 gives 30, good; 8 of 30 gives 26, bad.
                        // With a zero received rate the float division gives NaN for 0/0, which
                        // casts to 0 (bad), or infinity, which casts to Integer.MAX_VALUE (good).
                        performanceText.setText(getQualityText((int) ((float) camera.getDispFrmPreSec() / camera.getRecvFrmPreSec() * 100f)));
                    }

                }
                break;

                // preset saved
                case 1089: {
                    // The first little-endian int of the reply is the result: 0 shows the success
                    // tip, anything else the failure tip, and either reverts to the plain tip
                    // after 2 seconds.
                    if (Packet.byteArrayToInt_Little(data, 0) == 0) {
                        presetTipsText.setText(getText(R.string.tips_preset_successful));
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                presetTipsText.setText(getText(R.string.tips_preset));
                            }
                        }, 2 * 1000L);
                    } else {
                        presetTipsText.setText(getText(R.string.tips_preset_failed));
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                presetTipsText.setText(getText(R.string.tips_preset));

                            }
                        }, 2 * 1000L);
                    }
                }
                break;

                // preset recalled
                case 1091: {
                    int presetIndex = Packet.byteArrayToInt_Little(data, 0);
                    int presetStatus = Packet.byteArrayToInt_Little(data, 4);
                }
                break;

                // brightness reply
                case 1539: {
                    // The level byte sits at offset 4; only 1 to 5 is accepted, otherwise the
                    // reply is ignored and brightnessReceived keeps its value.
                    if (data[4] > 0 && data[4] < 6) {
                        brightnessReceived = true;
                        brightnessLevel = data[4];
                        switch (brightnessLevel) {
                            case 1:
                                resetBrightnessIcons();
                                btnBrightnessHighest.setImageResource(R.drawable.large_dot);
                                break;
                            case 2:
                                resetBrightnessIcons();
                                btnBrightnessHigh.setImageResource(R.drawable.large_dot);
                                break;
                            case 3:
                                resetBrightnessIcons();
                                btnBrightnessMedium.setImageResource(R.drawable.large_dot);
                                break;
                            case 4:
                                resetBrightnessIcons();
                                btnBrightnessLow.setImageResource(R.drawable.large_dot);
                                break;
                            case 5:
                                resetBrightnessIcons();
                                btnBrightnessLowest.setImageResource(R.drawable.large_dot);
                                break;
                        }
                    }
                }
                break;

                // contrast reply
                case 1543: {
                    // Contrast has no range check: any byte sets the received flag and the level,
                    // but only 1 to 5 moves a dot.
                    contrastReceived = true;
                    contrastLevel = data[4];
                    switch (contrastLevel) {
                        case 1:
                            resetContrastIcons();
                            btnContrastHighest.setImageResource(R.drawable.large_dot);
                            break;
                        case 2:
                            resetContrastIcons();
                            btnContrastHigh.setImageResource(R.drawable.large_dot);
                            break;
                        case 3:
                            resetContrastIcons();
                            btnContrastMedium.setImageResource(R.drawable.large_dot);
                            break;
                        case 4:
                            resetContrastIcons();
                            btnContrastLow.setImageResource(R.drawable.large_dot);
                            break;
                        case 5:
                            resetContrastIcons();
                            btnContrastLowest.setImageResource(R.drawable.large_dot);
                            break;
                    }
                }
                break;

                case MSG_IOTCCconnetTimeOut: {
                    // A connect timeout closes the dialog and leaves the screen with the usual
                    // result bundle.
                    dismissDialog();
                    Log.e("MSG_IOTCCconnetTimeOut", "MSG_IOTCCconnetTimeOut mHandler " + msg.what);
                    finishWithResult();
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP://获取摄像机灯光开关的状态
                {
                    // The reply's first little-endian int is the lamp state; the icon map and the
                    // pop-up's radio buttons both read it.
                    lightStatus = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP  mLightStatus  " + lightStatus);
                    updateLightIcon(lightStatus);
                    updateLightPopup();
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP://设置摄像机灯光开关的状态回复
                {
                    // Result 0 commits the state stored when the request was sent; any other
                    // result leaves lightStatus and the icon unchanged.
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP  result  " + result);
                    if (result == 0) {
                        lightStatus = pendingLightStatus;
                        updateLightIcon(lightStatus);
                    }
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_RESP://获取摄像机灯光颜色值的状态
                {
                    // Only the lamp pop-up shows colour temperature, so nothing else is refreshed
                    // here.
                    lightColor = Packet.byteArrayToInt_Little(data, 0);
                    updateLightPopup();
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP://获取pir开关的状态
                {
                    // Both the PIR pop-up and the PIR icon follow this state.
                    pirStatus = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP  mPirStatus  " + pirStatus);
                    updatePirPopup();
                    updatePirIcon(pirStatus);
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP://设置pir开关的状态回复
                {
                    // As with the lamp, only result 0 copies pendingPirStatus into pirStatus.
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP  result  " + result);
                    if (result == 0) {
                        pirStatus = pendingPirStatus;
                        updatePirIcon(pirStatus);
                    }
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_RESP://录像开关的状态
                {
                    // The next query is posted before the payload is parsed, so the 10-second poll
                    // continues whatever the reply contains.
                    uiHandler.postDelayed(queryRecordTask, 10 * 1000L);
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    recordStatus = result;
                    Log.e(TAG, "GET_RECORD_STATUS  result  " + result);
                    updateRecordHint();
                }
                break;
                case CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_RESP: {
                    //获取pir检测的延迟时间参数
                    pirDelayTime = Packet.byteArrayToInt_Little(data, 0);
                    // The delay value goes straight to the motion slider of the PIR pop-up if one
                    // is open.
                    Log.e(TAG, "CustomCommand--IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_RESP  mPirDelayTime：  " + pirDelayTime);
                    updatePirPopup();
                }
                break;
                case CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_RESP: {
                    //获取pir检测距离
                    pirDistance = Packet.byteArrayToInt_Little(data, 0);
                    // The distance value goes straight to the detection slider of the PIR pop-up
                    // if one is open.
                    Log.e(TAG, "CustomCommand--IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_RESP  mPirDistance：  " + pirDistance);
                    updatePirPopup();
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_HIGH_BRIGHTNESS_RESP://获取摄像机灯光高亮度的状态
                {
                    // Feeds both the high and the general brightness sliders in updateLightPopup.
                    lightHighBrightness = Packet.byteArrayToInt_Little(data, 0);
                    updateLightPopup();
                }
                break;
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_LOW_BRIGHTNESS_RESP://获取摄像机灯光低亮度的状态
                {
                    // Feeds the low-brightness slider.
                    lightLowBrightness = Packet.byteArrayToInt_Little(data, 0);
                    updateLightPopup();
                }
                break;
            }
        }
    };

    /**
     * A tap on the GL dewarp view toggles both bars; hiding leaves the tool bar INVISIBLE, keeping
     * its space, and the title bar GONE.
     */
    private SKWI_GLViewListener glViewListener = new SKWI_GLViewListener() {
        @Override
        public void OnClick() {
            if (controlsVisible) {
                controlsVisible = false;

                if (toolbarLayout != null) {
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                    toolbarLayout.setVisibility(View.INVISIBLE);
                }

                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_hide));
                    titleBarLayout.setVisibility(View.GONE);
                }
            } else {
                controlsVisible = true;

                if (toolbarLayout != null) {
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                }

                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_show));
                    titleBarLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float upX = 0;
            // Every event reaches the dewarp renderer first, multi-finger ones included, before
            // this listener does its own tracking.
            dewarp.setOnTouchEvent(event);
            float x;
            if (event.getPointerCount() == 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        x = event.getX();
                        float y = event.getY();
                        Log.d("devtrace", "ACTION_DOWN:" + x);
                        touchDownX = x;
                        touchDownY = y;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        Log.d("devtrace", "ACTION_UP: " + upX);
                        if (touchEnabled) {
                            if (controlsVisible) {
                                controlsVisible = false;
                                // Only in landscape does the tap hide or show the tool bar; in
                                // portrait only the flag flips.
                                if (isLandscape() && toolbarLayout != null) {
                                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                                    toolbarLayout.setVisibility(View.GONE);
                                }
                            } else {
                                controlsVisible = true;
                                if (isLandscape() && toolbarLayout != null) {
                                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                                    toolbarLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        x = 0;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float moveX = event.getX();
                        float moveY = event.getY();

                        int valueX = Math.abs(Math.round(touchDownX - moveX));
                        int valueY = Math.abs(Math.round(touchDownY - moveY));
                        Log.d("devtrace", "x: " + valueX + ", y: " + valueY);
                        // Only the latest move counts: after a down at (100,100), a move to
                        // (105,108) gives 5 and 8 and keeps tap mode, a move to (115,100) gives 15
                        // and turns it off.
                        if (valueX <= 10 && valueY <= 10) {
                            touchEnabled = true;
                        } else {
                            touchEnabled = false;
                        }
                        x = 0;
                        break;
                    }
                    // Other single-finger actions, such as cancel, return false without touching
                    // the view offset.
                    default:
                        return false;
                }
            } else {
                x = 0;
            }
            // Down at x 100 gives delta 100 and offset -100; up at x 150 gives delta -150 and
            // offset +50, so the offset moves by the net finger travel. Moves and multi-finger
            // events give delta 0.
            scrollDeltaX = x - upX;
            viewOffsetX = viewOffsetX - scrollDeltaX;
            Log.d("devtrace", "mViewfinshX: " + scrollDeltaX + ", msetViewX: " + viewOffsetX);
            dewarp.mSetViewX = viewOffsetX;
            return true;
        }
    };

    private boolean isLandscape() {
        // Read from the current resources, so it reflects the orientation at the moment of the
        // call.
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Shows either the GL view or the hard monitor according to camera.mUseDwop, switching on the
     * UI thread because callers may be on other threads.
     */
    private void refreshViewMode() {
        if (camera != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (camera.mUseDwop) {
                        if (hardMonitor != null) {
                            ((View) hardMonitor).setVisibility(View.GONE);
                        }
                        dewarp.setVisibilityGLView(true);
                    } else {
                        if (hardMonitor != null)
                            ((View) hardMonitor).setVisibility(View.VISIBLE);
                        dewarp.setVisibilityGLView(false);
                    }
                }
            });
        }
    }

    /**
     * 开启灯光设置框
     */
    private void showLightPopup(View v) {
        // Callback codes: 3 colour temperature, 4 on, 5 off, 6 the third lamp state, 7 high
        // brightness. Slider values are stored and sent at once, while state changes go through
        // pendingLightStatus and wait for the reply.
        lightPopup = new PopuControlLightpWindow(this, new PopuControlLightpWindow.KkOnClicklistener() {

            @Override
            public void onItemClick(int progressbarId,
                                    int recordSetValue) {
                switch (recordSetValue) {
                    case 3: {
                        //色温
                        lightColor = progressbarId;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_COLOR_TEMPERATURE_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(progressbarId));
                        break;
                    }
                    case 4: {
                        //打开灯光
                        pendingLightStatus = LINGT_ON;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(LINGT_ON));
                        break;
                    }
                    case 5: {
                        //关闭灯光
                        pendingLightStatus = LINGT_OFF;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(LINGT_OFF));
                        break;
                    }
                    case 6: {
                        pendingLightStatus = LINGT_B;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(LINGT_B));
                        break;
                    }
                    case 7:
                        //高亮度
                        lightHighBrightness = progressbarId;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_HIGH_BRIGHTNESS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(progressbarId));
                        break;
                }
            }
        }, true);

        // The offsets come from the content view's measured size plus a margin; these offsets
        // drive both the tool bar scroll and the vertical position.
        int v_offset_w = lightPopup.getContentView().getMeasuredWidth() +
                getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
        int v_offset_h = lightPopup.getContentView().getMeasuredHeight() + 5;
        int pos[] = new int[2];
        v.getLocationInWindow(pos);
        int width = pos[0] - v_offset_w;
        if (width < 0) {
            toolbarScroll.smoothScrollBy(width, 0);
        }
        lightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                btnQvga.setBackgroundResource(R.drawable.btn_qvga_switch);
            }
        });
        // Shown above the button: x is the button's left edge in the window and y its top minus
        // the pop-up height and 5 pixels.
        lightPopup.showAtLocation(v, Gravity.TOP, pos[0], pos[1] - v_offset_h);
        //初始化灯光值本地值
        updateLightPopup();
        //向摄像头请求灯光相关命令
        uiHandler.post(queryLightTask);
    }

    /**
     * 0 P2P, 1 relay, 2 LAN; anything else, including the -1 used when there is no camera, shows
     * none.
     */
    private String getConnectionModeText(int sessionmode) {
        if (sessionmode == 0) {
            return getText(R.string.connmode_p2p).toString();
        } else if (sessionmode == 1) {
            return getText(R.string.connmode_relay).toString();
        } else if (sessionmode == 2) {
            return getText(R.string.connmode_lan).toString();
        } else {
            return getText(R.string.none).toString();
        }
    }

    /**
     * 开启Pir设置框
     */
    private void showPirPopup(View v) {
        // Callback codes: 1 motion delay, 2 detection distance, 4 on, 5 off, 6 test. All values
        // are encoded with the set-light payload builder and sent under the PIR request types.
        pirPopup = new PopuControlPirWindow(this, new PopuControlPirWindow.KkOnClicklistener() {
            @Override
            public void onItemClick(int progressbarId,
                                    int recordSetValue) {
                Glog.E("--toco", "progress:" + progressbarId);

                switch (recordSetValue) {
                    case 1: {
                        //动作检测延迟时间
                        pirDelayTime = progressbarId;
                        Glog.E(TAG, "CustomCommand--MOTION_LEVELE---progress:" + progressbarId);
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_PIR_MOTION_DELAY_TIME_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(progressbarId));
                        break;
                    }
                    case 2: {
                        //检测距离
                        pirDistance = progressbarId;
                        Glog.E(TAG, "CustomCommand--MOTION_LEVELE---progress:" + progressbarId);
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_PIR_DETECTION_DISTANCE_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(progressbarId));
                        break;
                    }
                    case 4: {
                        pendingPirStatus = PIR_ON;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(PIR_ON));

                        break;
                    }
                    case 5: {
                        pendingPirStatus = PIR_OFF;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(PIR_OFF));

                        break;
                    }
                    case 6: {
                        pendingPirStatus = PIR_TEST;
                        camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(PIR_TEST));

                        break;
                    }
                }
            }
        }, false);
        //间距处理
        pirPopup.getContentView().measure(0, 0);
        // The content view was measured with unspecified specs just above, so these measured sizes
        // are valid before the pop-up is shown.
        int v_offset_w = pirPopup.getContentView().getMeasuredWidth() +
                getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
        int v_offset_h = pirPopup.getContentView().getMeasuredHeight() + 5;
        int pos[] = new int[2];
        v.getLocationInWindow(pos);
        int width = pos[0] - v_offset_w;
        if (width < 0) {
            toolbarScroll.smoothScrollBy(width, 0);
        }

        pirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                btnQvga.setBackgroundResource(R.drawable.btn_qvga_switch);
            }
        });
        Glog.E(TAG, "8899---v_pos[0]:" + pos[0] + "--v_pos[1]:" + pos[1]);
        Glog.E(TAG, "8899---height:" + v_offset_h);
        Glog.E(TAG, "8899---v.getHeight():" + v.getHeight());
        // Lamp and PIR share one query task, so opening this pop-up also refreshes the lamp
        // values.
        pirPopup.showAtLocation(v, Gravity.TOP, pos[0], pos[1] - v_offset_h);
        //初始化PIR值
        updatePirPopup();
        //向摄像头请求PIR相关命令
        uiHandler.post(queryLightTask);
    }

    /**
     * Replaces the whole content view with the landscape layout, so every widget reference and
     * listener set up earlier is bound again here; callers run it on the UI thread.
     */
    private void showLandscapeLayout(boolean useDewarp) {
        setContentView(R.layout.live_view_landscape_pir_dewarp);
        //找到当前录像提示的控件
        pirRecordHintText = (TextView) findViewById(R.id.tvHintPirRecord);
        toolbarScroll = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
        toolbarScroll.setHorizontalFadingEdgeEnabled(false);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        titleBarLayout = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        // Landscape has no title bar; only the tool bar can be toggled.
        titleBarLayout.setVisibility(View.GONE);

        softMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        hardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);
        nullLayout = (LinearLayout) findViewById(R.id.null_layout);
        cameraInfoLayout = (LinearLayout) findViewById(R.id.pnlCameraInfo);
        recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        speakerLayout = (RelativeLayout) findViewById(R.id.speaker_layout);
        speakerLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(deviceInfo.NickName);
        scaleText = (TextView) findViewById(R.id.tvScale);
        scaleText.setVisibility(View.GONE);
        scaleText.setText("1.0X");
        btnSpeaker = (ImageButton) findViewById(R.id.button_speaker);
        btnRecording = (ImageButton) findViewById(R.id.button_recording);
        btnSnapshot = (ImageButton) findViewById(R.id.button_snapshot);
        btnLight = (ImageButton) findViewById(R.id.button_light);
        btnPir = (ImageButton) findViewById(R.id.button_pir);
        btnQvga = (ImageButton) findViewById(R.id.button_QVGA);
        presetLayout = (LinearLayout) findViewById(R.id.layoutPreset);
        cruiseLayout = (LinearLayout) findViewById(R.id.layoutCruise);
        brightnessLayout = (LinearLayout) findViewById(R.id.layoutBrightness);
        contrastLayout = (LinearLayout) findViewById(R.id.layoutContrast);
        recordingTimeText = (TextView) findViewById(R.id.tvRecording);
        presetTipsText = (TextView) findViewById(R.id.tvPresetTips);

        btnSpeakerHold = (ImageButton) findViewById(R.id.btn_speaker);
        // The hold-to-talk button is driven by the activity's own onTouch.
        btnSpeakerHold.setOnTouchListener(this);

        speakerText = (TextView) findViewById(R.id.speaker_text);


        btnSpeaker.setOnClickListener(toolbarClickListener);
        btnRecording.setOnClickListener(toolbarClickListener);
        btnSnapshot.setOnClickListener(toolbarClickListener);

        btnLight.setOnClickListener(toolbarClickListener);
        btnPir.setOnClickListener(toolbarClickListener);
        btnQvga.setOnClickListener(toolbarClickListener);

        btnPresetFirst = (ImageButton) findViewById(R.id.btn_preset_first);
        btnPresetSecond = (ImageButton) findViewById(R.id.btn_preset_second);
        btnPresetThird = (ImageButton) findViewById(R.id.btn_preset_third);
        btnPresetFourth = (ImageButton) findViewById(R.id.btn_preset_fourth);

        btnCruisePan = (ImageButton) findViewById(R.id.btn_cruise_pan);
        btnCruiseTilt = (ImageButton) findViewById(R.id.btn_cruise_tilt);
        btnCruiseStop = (ImageButton) findViewById(R.id.btn_cruise_stop);

        btnContrastLowest = (ImageButton) findViewById(R.id.btn_contrst_lowest);
        btnContrastLow = (ImageButton) findViewById(R.id.btn_contrst_low);
        btnContrastMedium = (ImageButton) findViewById(R.id.btn_contrst_medium);
        btnContrastHigh = (ImageButton) findViewById(R.id.btn_contrst_high);
        btnContrastHighest = (ImageButton) findViewById(R.id.btn_contrst_highest);

        btnBrightnessLowest = (ImageButton) findViewById(R.id.btn_brightness_lowest);
        btnBrightnessLow = (ImageButton) findViewById(R.id.btn_brightness_low);
        btnBrightnessMedium = (ImageButton) findViewById(R.id.btn_brightness_medium);
        btnBrightnessHigh = (ImageButton) findViewById(R.id.btn_brightness_high);
        btnBrightnessHighest = (ImageButton) findViewById(R.id.btn_brightness_highest);

        btnPresetFirst.setOnClickListener(presetClickListener);
        btnPresetSecond.setOnClickListener(presetClickListener);
        btnPresetThird.setOnClickListener(presetClickListener);
        btnPresetFourth.setOnClickListener(presetClickListener);

        btnPresetFirst.setOnLongClickListener(longClickListener);
        btnPresetSecond.setOnLongClickListener(longClickListener);
        btnPresetThird.setOnLongClickListener(longClickListener);
        btnPresetFourth.setOnLongClickListener(longClickListener);

        btnCruisePan.setOnClickListener(cruiseClickListener);
        btnCruiseTilt.setOnClickListener(cruiseClickListener);
        btnCruiseStop.setOnClickListener(cruiseClickListener);

        btnContrastLowest.setOnClickListener(contrastClickListener);
        btnContrastLow.setOnClickListener(contrastClickListener);
        btnContrastMedium.setOnClickListener(contrastClickListener);
        btnContrastHigh.setOnClickListener(contrastClickListener);
        btnContrastHighest.setOnClickListener(contrastClickListener);

        btnBrightnessLowest.setOnClickListener(brightnessClickListener);
        btnBrightnessLow.setOnClickListener(brightnessClickListener);
        btnBrightnessMedium.setOnClickListener(brightnessClickListener);
        btnBrightnessHigh.setOnClickListener(brightnessClickListener);
        btnBrightnessHighest.setOnClickListener(brightnessClickListener);

        // Puts back the brightness and contrast dots lost when the layout was replaced.
        restoreSelectedIcons();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Landscape starts with the tool bar hidden; a tap on the video brings it back.
        toolbarLayout.setVisibility(View.GONE);
        controlsVisible = false;
        // An ongoing recording survives the rebuild: the stop icon and timer panel are shown and
        // the other tool buttons are disabled.
        if (recording) {
            btnRecording.setBackgroundResource(R.drawable.btn_tb_stop_h);
            recordingLayout.setVisibility(View.VISIBLE);
            btnSpeaker.setEnabled(false);
            btnSnapshot.setEnabled(false);
            btnLight.setEnabled(false);
            btnPir.setEnabled(false);
            btnQvga.setEnabled(false);
        }
        // Listening mode survives the rebuild: talk is stopped, listening restarted, and the tool
        // bar kept visible so the talk panel stays reachable.
        if (speaking) {
            if (camera != null) {
                camera.stopSpeaking(channel);
                camera.startListening(channel, speaking);
            }
            btnSpeaker.setBackgroundResource(R.drawable.btn_tb_sound_h);
            speakerLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
            btnRecording.setEnabled(false);
        }
        updateRecordHint();
        // Below API 14 the striped backgrounds are tiled across the action bar and its split bar.
        if (Build.VERSION.SDK_INT < 14) {
            bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(bgDrawable);
            splitBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            getSupportActionBar().setSplitBackgroundDrawable(splitBgDrawable);
        }
        // Landscape has no statistics panel, so these references are cleared so that message 99
        // and other null checks skip them.
        connectionStatusText = null;
        connectionModeText = null;
        codecText = null;
        resolutionText = null;
        frameRateText = null;
        bitRateText = null;
        showOnlineNumberText = null;
        onlineNumberText = null;
        frameCountText = null;
        incompleteFrameCountText = null;
        recvFrmPreSecText = null;
        dispFrmPreSecText = null;
        performanceText = null;
        // Both branches end with updateSurfaceSize and a video-mode request; only the non-dewarp
        // branch attaches the hard monitor here.
        if (!useDewarp) {
            hardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            hardMonitor.SetOnMonitorClickListener(LiveViewActivity_Ceiling.this);
            hardMonitor.setMaxZoom(10.0f);
            hardMonitor.enableDither(camera.mEnableDither);
            hardMonitor.attachCamera(camera, channel);
            softMonitorLayout.setVisibility(View.GONE);
            hardMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitor.SetOnMonitorClickListener(this);
            hardMonitor.cleanFrameQueue();
            hardMonitor.setMediaCodecListener(this);

            // The surface first takes the full display size; updateSurfaceSize reshapes it once
            // the video size is known.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int displayWidth = size.x;
            int displayHeight = size.y;
            final SurfaceView surfaceView = (SurfaceView) hardMonitor;
            surfaceView.getLayoutParams().width = displayWidth;
            surfaceView.getLayoutParams().height = displayHeight;
            surfaceView.setLayoutParams(surfaceView.getLayoutParams());

        } else {
            // The GL view gets the tap listener and the touch tracker, then refreshViewMode
            // decides which view is visible.
            dewarp.initGLView();
            dewarp.setSKWI_GLViewListener(glViewListener);
            dewarp.setTouchClick(touchListener);
            refreshViewMode();
            softMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitorLayout.setVisibility(View.GONE);
        }
        updateSurfaceSize();
        requestVideoMode();
    }

    /**
     * The threshold is 30: 29 gives the bad text, 30 the good text.
     */
    private String getQualityText(int amount) {
        if (amount < 30)
            return getText(R.string.txtBad).toString();
        else
            return getText(R.string.txtGood).toString();
    }

    /**
     * Replaces the content view with the portrait layout, which also has the title tool bar, the
     * statistics panel and the correction arrows; like the landscape version it binds every
     * reference and listener again.
     */
    private void showPortraitLayout(boolean useDewarp) {
        setContentView(R.layout.live_view_portrait_pir_dewarp);
        setupToolbar();
        pirRecordHintText = (TextView) findViewById(R.id.tvHintPirRecord);
        arrowLayout = (RelativeLayout) findViewById(R.id.movearrow_layout);
        arrowUpButton = (ImageButton) findViewById(R.id.ibtn_movearrow_up);
        arrowDownButton = (ImageButton) findViewById(R.id.ibtn_movearrow_down);
        arrowLeftButton = (ImageButton) findViewById(R.id.ibtn_movearrow_left);
        arrowRightButton = (ImageButton) findViewById(R.id.ibtn_movearrow_right);
        offsetText = (TextView) findViewById(R.id.tv_offsetView);
        horizontalScroll = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        toolbarScroll = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
        toolbarScroll.setHorizontalFadingEdgeEnabled(false);
        nullLayout = (LinearLayout) findViewById(R.id.null_layout);
        toolbarLayout = (RelativeLayout) findViewById(R.id.layoutToolBar);
        cameraInfoLayout = (LinearLayout) findViewById(R.id.pnlCameraInfo);
        recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        softMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        hardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);

        speakerLayout = (RelativeLayout) findViewById(R.id.speaker_layout);
        speakerLayout.setVisibility(View.GONE);

        btnSpeaker = (ImageButton) findViewById(R.id.button_speaker);
        btnRecording = (ImageButton) findViewById(R.id.button_recording);

        btnSnapshot = (ImageButton) findViewById(R.id.button_snapshot);

        btnLight = (ImageButton) findViewById(R.id.button_light);
        btnPir = (ImageButton) findViewById(R.id.button_pir);
        btnQvga = (ImageButton) findViewById(R.id.button_QVGA);

        presetLayout = (LinearLayout) findViewById(R.id.layoutPreset);
        cruiseLayout = (LinearLayout) findViewById(R.id.layoutCruise);
        brightnessLayout = (LinearLayout) findViewById(R.id.layoutBrightness);
        contrastLayout = (LinearLayout) findViewById(R.id.layoutContrast);

        btnSpeaker.setOnClickListener(toolbarClickListener);
        btnRecording.setOnClickListener(toolbarClickListener);

        btnSnapshot.setOnClickListener(toolbarClickListener);

        btnLight.setOnClickListener(toolbarClickListener);
        btnPir.setOnClickListener(toolbarClickListener);
        btnQvga.setOnClickListener(toolbarClickListener);

        connectionSlashText = (TextView) findViewById(R.id.txtConnectionSlash);
        resolutionSlashText = (TextView) findViewById(R.id.txtResolutionSlash);
        fpsText = (TextView) findViewById(R.id.txtShowFPS);
        fpsSlashText = (TextView) findViewById(R.id.txtFPSSlash);
        bpsText = (TextView) findViewById(R.id.txtShowBPS);
        onlineNumberSlashText = (TextView) findViewById(R.id.txtOnlineNumberSlash);
        frameRatioText = (TextView) findViewById(R.id.txtShowFrameRatio);
        frameCountSlashText = (TextView) findViewById(R.id.txtFrameCountSlash);
        qualityText = (TextView) findViewById(R.id.txtQuality);
        dispFrmPreSecText = (TextView) findViewById(R.id.txtDispFrmPreSeco);
        recvFrmSlashText = (TextView) findViewById(R.id.txtRecvFrmSlash);
        recvFrmPreSecText = (TextView) findViewById(R.id.txtRecvFrmPreSec);
        performanceText = (TextView) findViewById(R.id.txtPerformance);
        connectionStatusText = (TextView) findViewById(R.id.txtConnectionStatus);
        connectionModeText = (TextView) findViewById(R.id.txtConnectionMode);
        codecText = (TextView) findViewById(R.id.txtCodec);
        resolutionText = (TextView) findViewById(R.id.txtResolution);
        frameRateText = (TextView) findViewById(R.id.txtFrameRate);
        bitRateText = (TextView) findViewById(R.id.txtBitRate);
        showOnlineNumberText = (TextView) findViewById(R.id.txtShowOnlineNumber);
        onlineNumberText = (TextView) findViewById(R.id.txtOnlineNumber);
        frameCountText = (TextView) findViewById(R.id.txtFrameCount);
        incompleteFrameCountText = (TextView) findViewById(R.id.txtIncompleteFrameCount);
        recordingTimeText = (TextView) findViewById(R.id.tvRecording);
        presetTipsText = (TextView) findViewById(R.id.tvPresetTips);
        scaleText = (TextView) findViewById(R.id.tvScale);
        scaleText.setVisibility(View.GONE);
        scaleText.setText("1.0X");
        btnSpeakerHold = (ImageButton) findViewById(R.id.btn_speaker);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnPresetFirst = (ImageButton) findViewById(R.id.btn_preset_first);
        btnPresetSecond = (ImageButton) findViewById(R.id.btn_preset_second);
        btnPresetThird = (ImageButton) findViewById(R.id.btn_preset_third);
        btnPresetFourth = (ImageButton) findViewById(R.id.btn_preset_fourth);

        btnCruisePan = (ImageButton) findViewById(R.id.btn_cruise_pan);
        btnCruiseTilt = (ImageButton) findViewById(R.id.btn_cruise_tilt);
        btnCruiseStop = (ImageButton) findViewById(R.id.btn_cruise_stop);

        btnContrastLowest = (ImageButton) findViewById(R.id.btn_contrst_lowest);
        btnContrastLow = (ImageButton) findViewById(R.id.btn_contrst_low);
        btnContrastMedium = (ImageButton) findViewById(R.id.btn_contrst_medium);
        btnContrastHigh = (ImageButton) findViewById(R.id.btn_contrst_high);
        btnContrastHighest = (ImageButton) findViewById(R.id.btn_contrst_highest);

        btnBrightnessLowest = (ImageButton) findViewById(R.id.btn_brightness_lowest);
        btnBrightnessLow = (ImageButton) findViewById(R.id.btn_brightness_low);
        btnBrightnessMedium = (ImageButton) findViewById(R.id.btn_brightness_medium);
        btnBrightnessHigh = (ImageButton) findViewById(R.id.btn_brightness_high);
        btnBrightnessHighest = (ImageButton) findViewById(R.id.btn_brightness_highest);

        speakerText = (TextView) findViewById(R.id.speaker_text);

        btnSpeakerHold.setOnTouchListener(this);

        btnPresetFirst.setOnClickListener(presetClickListener);
        btnPresetSecond.setOnClickListener(presetClickListener);
        btnPresetThird.setOnClickListener(presetClickListener);
        btnPresetFourth.setOnClickListener(presetClickListener);

        btnPresetFirst.setOnLongClickListener(longClickListener);
        btnPresetSecond.setOnLongClickListener(longClickListener);
        btnPresetThird.setOnLongClickListener(longClickListener);
        btnPresetFourth.setOnLongClickListener(longClickListener);

        btnCruisePan.setOnClickListener(cruiseClickListener);
        btnCruiseTilt.setOnClickListener(cruiseClickListener);
        btnCruiseStop.setOnClickListener(cruiseClickListener);

        btnBrightnessLowest.setOnClickListener(brightnessClickListener);
        btnBrightnessLow.setOnClickListener(brightnessClickListener);
        btnBrightnessMedium.setOnClickListener(brightnessClickListener);
        btnBrightnessHigh.setOnClickListener(brightnessClickListener);
        btnBrightnessHighest.setOnClickListener(brightnessClickListener);

        btnContrastLowest.setOnClickListener(contrastClickListener);
        btnContrastLow.setOnClickListener(contrastClickListener);
        btnContrastMedium.setOnClickListener(contrastClickListener);
        btnContrastHigh.setOnClickListener(contrastClickListener);
        btnContrastHighest.setOnClickListener(contrastClickListener);

        if (recording) {
            btnRecording.setBackgroundResource(R.drawable.btn_tb_stop_h);
            recordingLayout.setVisibility(View.VISIBLE);
            btnSpeaker.setEnabled(false);
            btnSnapshot.setEnabled(false);
            btnLight.setEnabled(false);
            btnPir.setEnabled(false);
            btnQvga.setEnabled(false);
        }
        if (speaking) {
            if (camera != null) {
                camera.stopSpeaking(channel);
                camera.startListening(channel, speaking);
            }
            btnSpeaker.setBackgroundResource(R.drawable.btn_tb_sound_h);
            speakerLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            btnRecording.setEnabled(false);
        }
        updateRecordHint();
        // The background is chosen by comparing the saved status text with the connecting and
        // connected strings; any other text shows offline.
        if (connectionStatusText != null) {
            if (getText(R.string.connstus_connecting).toString().equals(connectionStatus)) {
                connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
            } else if (getText(R.string.connstus_connected).toString().equals(connectionStatus)) {
                connectionStatusText.setBackgroundResource(R.drawable.bg_online);
            } else
                connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
        }

        restoreSelectedIcons();
        connectionStatusText.setText(connectionStatus);
        // Separators and labels start empty and are filled only when updateStatsDisplay reveals
        // the details.
        connectionSlashText.setText("");
        resolutionSlashText.setText("");
        fpsText.setText("");
        fpsSlashText.setText("");
        bpsText.setText("");
        onlineNumberSlashText.setText("");
        frameRatioText.setText("");
        frameCountSlashText.setText("");
        recvFrmSlashText.setText("");
        // Same displayed-over-received percentage as message 99, including its handling of a zero
        // received rate.
        performanceText.setText(getQualityText((int) ((float) camera.getDispFrmPreSec() / camera.getRecvFrmPreSec() * 100f)));

        // The detailed figures stay hidden until the information panel has been tapped enough
        // times.
        connectionModeText.setVisibility(View.GONE);
        codecText.setVisibility(View.GONE);
        frameRateText.setVisibility(View.GONE);
        bitRateText.setVisibility(View.GONE);
        frameCountText.setVisibility(View.GONE);
        incompleteFrameCountText.setVisibility(View.GONE);
        recvFrmPreSecText.setVisibility(View.GONE);
        dispFrmPreSecText.setVisibility(View.GONE);

        // Each tap raises the counter shared with MultiViewActivity; updateStatsDisplay reveals
        // the details once it reaches 10.
        cameraInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiViewActivity.nShowMessageCount++;
                updateStatsDisplay();
            }
        });
        if (!useDewarp) {
            hardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            hardMonitor.SetOnMonitorClickListener(LiveViewActivity_Ceiling.this);
            hardMonitor.setMaxZoom(10.0f);
            hardMonitor.enableDither(camera.mEnableDither);
            hardMonitor.attachCamera(camera, channel);
            softMonitorLayout.setVisibility(View.GONE);
            hardMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitor.cleanFrameQueue();
            hardMonitor.setMediaCodecListener(this);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int displayWidth = size.x;
            int displayHeight = size.y;
            final SurfaceView surfaceView = (SurfaceView) hardMonitor;
            // The height is set later, because hardMonitorLayout has no measured height until the
            // layout pass has run.
            surfaceView.getLayoutParams().width = displayWidth;
            // wait until the monitor layout has been measured
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Polls every 200 ms until the layout pass has given the monitor container a
                    // height, then copies that height to the surface.
                    if (hardMonitorLayout.getMeasuredHeight() == 0) {
                        uiHandler.postDelayed(this, 200L);
                    } else {
                        surfaceView.getLayoutParams().height = hardMonitorLayout.getMeasuredHeight();
                        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                    }
                }
            });
        } else {
            dewarp.initGLView();
            dewarp.setSKWI_GLViewListener(glViewListener);
            dewarp.setTouchClick(touchListener);
            refreshViewMode();
            softMonitorLayout.setVisibility(View.VISIBLE);
            hardMonitorLayout.setVisibility(View.GONE);
        }
        // Touches on the scroll container are copied to the dewarp renderer; returning false lets
        // the scroll view handle them as usual.
        if (horizontalScroll != null) {
            horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dewarp.setOnTouchEvent(motionEvent);
                    return false;
                }
            });
        }
        updateSurfaceSize();
        requestVideoMode();
    }

    private void updateLightIcon(int currentLigthStatus) {
        try {
            // See lightIconMap for what happens with a status that has no icon.
            btnLight.setBackgroundResource(lightIconMap.get(currentLigthStatus));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void updatePirIcon(int currentPirStatus) {
        try {
            btnPir.setBackgroundResource(pirIconMap.get(currentPirStatus));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreate, before any reply can reach the handler, so the icon and hint lookups
     * find their entries.
     */
    private void initIconMaps() {
        lightIconMap.put(0, R.drawable.btn_light_n); //默认关闭
        lightIconMap.put(1, R.drawable.btn_light_h); //开启
        lightIconMap.put(2, R.drawable.btn_light_h);

        pirIconMap.put(0, R.drawable.btn_pir_n); //pir默认关闭的图标
        pirIconMap.put(1, R.drawable.btn_pir_h); //pir开启的图标
        pirIconMap.put(2, R.drawable.btn_pir_h);

        pirHintVisibilityMap.put(1, 0); //开启录像的是否可见
        pirHintVisibilityMap.put(0, 8); //关闭录像的是否可见

        // Keyed like streamQuality: 1 to 720 and 3 to 480.
        resolutionMap.put(1, 720);
        resolutionMap.put(3, 480);
    }

    /**
     * Registers this activity for camera state callbacks, opens the session if needed and syncs
     * the device clock with the phone.
     */
    private void connectCamera() {
        if (camera != null) {
            camera.SetCameraListener(this);
            // Connect, start and the one-time queries go out only when no session exists; the
            // audio-format request and the time sync go out on every call.
            if (!camera.isSessionConnected()) {
                camera.connect(devUid);
                camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
            }
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            // getRawOffset excludes daylight saving. Example: UTC+8 gives 480 minutes, so num =
            // 0 / 60 + 480 / 60 = 8. For UTC+5:30, 330 minutes gives 30 / 60 + 5 = 5.5.
            int mTimeZone = TimeZone.getDefault().getRawOffset() / 60000;
            float num = mTimeZone % 60 / 60f + mTimeZone / 60;
            // Seconds since the epoch, cast to int for the request.
            long tt = System.currentTimeMillis() / 1000;
            // sync the device clock with the phone
            camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SETDEVICETIME_REQ, CustomCommand.SMsgAVIoctrlSetDeviceTimeReq.parseContent((int) tt, num));
        }
    }

    /**
     * Begins the video for the current channel and the status queries; paired with stopStream
     * through onResume and onPause.
     */
    private void startStream() {
        if (camera != null) {
            // Registration comes first so that replies to the requests below reach
            // receiveIOCtrlData.
            camera.registerIOTCListener(this);
            camera.startShow(channel, false, dewarpMode);
            showDialog();
            //请求灯光状态
            uiHandler.post(queryLightTask);
            //请求录像状态
            uiHandler.post(queryRecordTask);

            // Both requests use the GetContrastReq payload for the current channel.
            camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(channel));
            camera.sendIOCtrl(0, 1538, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(channel));
            // Listening mode that was on before a pause is restarted.
            if (speaking) {
                camera.startListening(channel, speaking);
            }
        }

        // Only in non-dewarp mode is the hard monitor attached here; the dewarp path gets bitmaps
        // through receiveFrameData.
        if (!dewarpMode) {
            hardMonitor.attachCamera(camera, channel);
        }
    }

    /**
     * Undoes startStream: stops the polling tasks, unregisters, stops both audio directions and
     * the video, ends any recording and detaches the hard monitor.
     */
    private void stopStream() {
        dismissDialog();
        if (camera != null) {
            // Removing the posted tasks ends the 10-second record poll.
            uiHandler.removeCallbacks(queryLightTask);
            uiHandler.removeCallbacks(queryRecordTask);

            camera.unregisterIOTCListener(this);

            camera.stopSpeaking(channel);
            camera.stopListening(channel);
            camera.stopShow(channel);
        }

        // Here stopRecording runs on the calling thread, and the timer, icon, panel and flag are
        // reset the same way as by the button.
        if (recording) {
            camera.stopRecording();
            recordTimer.stopTimer();
            btnRecording.setBackgroundResource(R.drawable.btn_recording_switch_start);
            recordingLayout.setVisibility(View.GONE);
            recording = false;
        }

        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
    }

    /**
     * Sets up the portrait title bar: back leaves with a result, and the correction button and its
     * OK button drive manual dewarp correction.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        //设置标题
        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(deviceInfo.NickName);
        btnOk = (Button) findViewById(R.id.btn_right);
        btnOk.setVisibility(View.GONE);
        btnOk.setText(getString(R.string.btn_Ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK ends manual correction and saves the adjusted center under keys that depend
                // on the stream: height 720 saves the 720p pair, any other height the 480p pair.
                dewarp.mSnapView = false;
                dewarp.mUpdateView = false;
                dewarp.mManualCorring = false;
                if (videoHeight == lowResolution) {
                    dewarp.setSpCenter("Center720pViewX", dewarp.mSnapView720pX);
                    dewarp.setSpCenter("Center720pViewY", dewarp.mSnapView720pY);
                } else {
                    dewarp.setSpCenter("Center480pViewX", dewarp.mSnapView480pX);
                    dewarp.setSpCenter("Center480pViewY", dewarp.mSnapView480pY);
                }
                // The buttons swap back: correction visible, arrows and OK hidden.
                btnCorrection.setVisibility(View.VISIBLE);
                arrowLayout.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
            }
        });
        // The correction button is visible from the start; OK and the arrows appear only during
        // manual correction.
        btnCorrection = (ImageButton) findViewById(R.id.imagebtn_right);
        btnCorrection.setImageResource(R.drawable.btn_corr_switch);
        btnCorrection.setVisibility(View.VISIBLE);
        btnCorrection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCorrectionDialog();
            }
        });
    }

    /**
     * Offers automatic or manual dewarp correction; manual mode copies the current center into the
     * snap fields that the arrows and OK then work on.
     */
    private void showCorrectionDialog() {
        View view = View.inflate(this, R.layout.correction_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Button btnAuto = (Button) view.findViewById(R.id.btnAuto);
        Button btnManual = (Button) view.findViewById(R.id.btnManual);
        ImageButton Ibtn_cancel = (ImageButton) view.findViewById(R.id.ibtn_cancel);

        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Automatic mode only sets flags on the renderer and closes the dialog.
                dewarp.mUpdateView = true;
                dewarp.mAutoCorr = true;
                Log.d("devtrace", "btnAuto");
            }
        });
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Manual mode disables the quality button so the stream size cannot change while
                // the center is being adjusted.
                btnQvga.setEnabled(false);
                dewarp.mManualCorring = true;
                dewarp.mSnapView = true;
                dewarp.mUpdateView = true;
                // A 720-pixel-high stream snapshots the 720p center; any other height the 480p
                // center.
                if (videoHeight == lowResolution) {
                    dewarp.mSnapView720pX = dewarp.mView720pX;
                    dewarp.mSnapView720pY = dewarp.mView720pY;
                    Log.d("devtrace", String.format("(%d,%d)", dewarp.mSnapView720pX, dewarp.mSnapView720pY));
                } else {
                    dewarp.mSnapView480pX = dewarp.mView480pX;
                    dewarp.mSnapView480pY = dewarp.mView480pY;
                    Log.d("devtrace", String.format("(%d,%d)", dewarp.mSnapView480pX, dewarp.mSnapView480pY));
                }
                // OK and the arrows replace the correction button until OK is pressed.
                btnCorrection.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
                arrowLayout.setVisibility(View.VISIBLE);
            }
        });
        Ibtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reveals the full statistics once the tap counter reaches 10; below that it only runs the
     * session check.
     */
    private void updateStatsDisplay() {
        St_SInfo st = new St_SInfo();
        IOTCAPIs.IOTC_Session_Check(camera.getMSID(), st);
        // From the tenth tap on, every tap sets the texts and visibility again; nothing here hides
        // them.
        if (MultiViewActivity.nShowMessageCount >= 10) {
            //左
            connectionStatusText.setText(connectionStatus);
            connectionModeText.setText(getConnectionModeText(camera != null ? camera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + st.NatType + "," + "R" + camera.getbResend());
            //右
            codecText.setText(dewarpMode ? " SW" : " HW");
            connectionSlashText.setText(" / ");
            resolutionSlashText.setText(" / ");
            fpsText.setText(getText(R.string.txtFPS));
            fpsSlashText.setText(" / ");
            bpsText.setText(getText(R.string.txtBPS));
            onlineNumberSlashText.setText(" / ");
            frameRatioText.setText(getText(R.string.txtFrameRatio));
            frameCountSlashText.setText(" / ");
            qualityText.setText(getText(R.string.txtQuality));
            recvFrmSlashText.setText(" / ");

            connectionModeText.setVisibility(View.VISIBLE);
            codecText.setVisibility(View.VISIBLE);
            frameRateText.setVisibility(View.VISIBLE);
            bitRateText.setVisibility(View.VISIBLE);
            showOnlineNumberText.setVisibility(View.VISIBLE);
            onlineNumberText.setVisibility(View.VISIBLE);
            frameCountText.setVisibility(View.VISIBLE);
            incompleteFrameCountText.setVisibility(View.VISIBLE);
            recvFrmPreSecText.setVisibility(View.VISIBLE);
            dispFrmPreSecText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the speaker, recording and quality buttons and the talk panel to their idle look.
     */
    private void resetSpeakerButtons() {
        btnRecording.setEnabled(true);
        btnSpeaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
        btnQvga.setBackgroundResource(R.drawable.btn_qvga_switch);
        speakerLayout.setVisibility(View.GONE);
    }

    /**
     * Builds IMG_ followed by year, month and day, an underscore and hour, minute and second,
     * padding each part after the year to two digits, e.g. month 3 becomes 03; milliseconds are
     * not part of the name.
     */
    private static String snapshotFileName() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int milliSecond = cal.get(Calendar.MILLISECOND);

        StringBuffer time_stamp = new StringBuffer();
        time_stamp.append("IMG_");
        time_stamp.append(year);

        if (month < 10)
            time_stamp.append('0');

        time_stamp.append(month);
        if (day < 10)
            time_stamp.append('0');

        time_stamp.append(day);
        time_stamp.append('_');

        if (hour < 10)
            time_stamp.append('0');

        time_stamp.append(hour);
        if (minute < 10)
            time_stamp.append('0');

        time_stamp.append(minute);
        if (second < 10)
            time_stamp.append('0');

        time_stamp.append(second);
        time_stamp.append(".jpg");

        return time_stamp.toString();
    }

    /**
     * Same pattern as snapshotFileName without the IMG_ prefix and with an .mp4 extension.
     */
    private static String recordingFileName() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int milliSecond = cal.get(Calendar.MILLISECOND);

        StringBuffer time_stamp = new StringBuffer();

        time_stamp.append(year);

        if (month < 10)
            time_stamp.append('0');

        time_stamp.append(month);
        if (day < 10)
            time_stamp.append('0');

        time_stamp.append(day);
        time_stamp.append('_');

        if (hour < 10)
            time_stamp.append('0');

        time_stamp.append(hour);
        if (minute < 10)
            time_stamp.append('0');

        time_stamp.append(minute);
        if (second < 10)
            time_stamp.append('0');

        time_stamp.append(second);
        time_stamp.append(".mp4");

        return time_stamp.toString();
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
     */
    private static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * 更新最新从摄像机读取到的PIR Popup值
     * 包括，动作检测延迟时间值，检测距离值，开关机
     * 及界面显示
     */
    private void updatePirPopup() {
        if (pirPopup != null) {
            //动作检测延迟时间
            pirPopup.setSeekBar_motion(pirDelayTime);
            //Pir检测距离
            pirPopup.setSeekBar_detection(pirDistance);
            Glog.E("--toco", "mPirDelayTime:" + pirDelayTime);
            Glog.E("--toco", "mPirDistance:" + pirDistance);
            //开关机状态
            if (pirStatus == PIR_OFF) {
                // Radio ids follow the pop-up's callback codes: 5 off, 4 on, 6 test; any other
                // status leaves the radio as it was.
                pirPopup.setRadioButton(5);
            } else if (pirStatus == PIR_ON) {
                pirPopup.setRadioButton(4);
            } else if (pirStatus == PIR_TEST) {
                pirPopup.setRadioButton(6);
            }
        }
    }

    /**
     * 更新最新从摄像机读取到的灯光 Popup值
     * 包括，色温值，高低亮度的显示，开灯
     */
    private void updateLightPopup() {
        if (lightPopup != null) {
            Glog.E("--toco", "mLightHightbrightnessStatus:" + lightHighBrightness);
            Glog.E("--toco", "mLightLowbrightnessStatus:" + lightLowBrightness);
            Glog.E("--toco", "mLightColorStatus:" + lightColor);
            lightPopup.setSeekBar_hight(lightHighBrightness);
            // The general brightness slider is given the high-brightness value.
            lightPopup.setSeekBar_brightness(lightHighBrightness);
            lightPopup.setSeekBar_low(lightLowBrightness);
            lightPopup.setSeekBar_color_temperature(lightColor);

            //开关机状态
            if (lightStatus == LINGT_OFF) {
                // Radio ids follow the callback codes of the lamp pop-up: 5 off, 4 on, 6 the third
                // state.
                lightPopup.setRadioButton(5);
            } else if (lightStatus == LINGT_ON) {
                lightPopup.setRadioButton(4);
            } else if (lightStatus == LINGT_B) {
                lightPopup.setRadioButton(6);
            }
        }
    }

    /**
     * 更新录像提示
     */
    private void updateRecordHint() {
        try {
            // A record status other than 0 or 1, or a hint view not yet found, throws a
            // NullPointerException that is caught, leaving the hint unchanged.
            pirRecordHintText.setVisibility(pirHintVisibilityMap.get(recordStatus));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void finishWithResult() {
        //snapshot
        byte[] bmpByte = null;
        // The frame is compressed to JPEG at quality 80 inside the lock, so receiveFrameData
        // cannot recycle it mid-compress.
        synchronized (frameLock) {
            if (lastFrame != null && !lastFrame.isRecycled()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                lastFrame.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                bmpByte = baos.toByteArray();
            }
        }
        try {
            // The first stored device with this UID gets the channel and, when a frame exists, the
            // new snapshot; a database error is logged and the screen still closes.
            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
            if (deviceBase != null) {
                deviceBase.setCamera_channel(channel);
                if (bmpByte != null) {
                    Glog.E(TAG, "====snapshot != null====");
                    deviceBase.setSnapshot(bmpByte);
                }
                BaseApplication.getDbManager().saveOrUpdate(deviceBase);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Audio mode saved for the next screen: 1 listening, 2 talking, otherwise 0.
        if (camera != null) {
            if (speaking) {
                camera.LastAudioMode = 1;
            } else if (talking) {
                camera.LastAudioMode = 2;
            } else {
                camera.LastAudioMode = 0;
            }
        }

        // The bundle carries the ids, the nickname, the snapshot (null if no frame arrived), the
        // channel and the original indexes back to the caller.
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", devUuid);
        bundle.putString("dev_uid", devUid);
        bundle.putString("dev_nickname", deviceInfo.NickName);
        bundle.putByteArray("snapshot", bmpByte);
        bundle.putInt("camera_channel", channel);
        bundle.putInt("OriginallyChannelIndex", originalChannelIndex);
        bundle.putInt("MonitorIndex", monitorIndex);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Clears every contrast dot; callers then mark the selected one.
     */
    private void resetContrastIcons() {
        btnContrastLowest.setImageResource(R.drawable.btn_level_dot);
        btnContrastLow.setImageResource(R.drawable.btn_level_dot);
        btnContrastMedium.setImageResource(R.drawable.btn_level_dot);
        btnContrastHigh.setImageResource(R.drawable.btn_level_dot);
        btnContrastHighest.setImageResource(R.drawable.btn_level_dot);
    }

    private void resetBrightnessIcons() {
        btnBrightnessLowest.setImageResource(R.drawable.btn_level_dot);
        btnBrightnessLow.setImageResource(R.drawable.btn_level_dot);
        btnBrightnessMedium.setImageResource(R.drawable.btn_level_dot);
        btnBrightnessHigh.setImageResource(R.drawable.btn_level_dot);
        btnBrightnessHighest.setImageResource(R.drawable.btn_level_dot);
    }

    /**
     * Redraws the selected dots after a rebuild, but only for values confirmed by a device reply;
     * levels outside 1 to 5 leave the dots cleared or unchanged.
     */
    private void restoreSelectedIcons() {
        if (contrastReceived) {
            switch (contrastLevel) {
                case 1:
                    resetContrastIcons();
                    btnContrastHighest.setImageResource(R.drawable.large_dot);
                    break;
                case 2:
                    resetContrastIcons();
                    btnContrastHigh.setImageResource(R.drawable.large_dot);
                    break;
                case 3:
                    resetContrastIcons();
                    btnContrastMedium.setImageResource(R.drawable.large_dot);
                    break;
                case 4:
                    resetContrastIcons();
                    btnContrastLow.setImageResource(R.drawable.large_dot);
                    break;
                case 5:
                    resetContrastIcons();
                    btnContrastLowest.setImageResource(R.drawable.large_dot);
                    break;
            }
        }

        if (brightnessReceived) {
            switch (brightnessLevel) {
                case 1:
                    resetBrightnessIcons();
                    btnBrightnessHighest.setImageResource(R.drawable.large_dot);
                    break;
                case 2:
                    resetBrightnessIcons();
                    btnBrightnessHigh.setImageResource(R.drawable.large_dot);
                    break;
                case 3:
                    resetBrightnessIcons();
                    btnBrightnessMedium.setImageResource(R.drawable.large_dot);
                    break;
                case 4:
                    resetBrightnessIcons();
                    btnBrightnessLow.setImageResource(R.drawable.large_dot);
                    break;
                case 5:
                    resetBrightnessIcons();
                    btnBrightnessLowest.setImageResource(R.drawable.large_dot);
                    break;
            }
        }
    }

    /**
     * Asks the camera for its video mode on the current channel; does nothing without a camera.
     */
    private void requestVideoMode() {
        if (camera != null) {
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(channel));
        }
    }

    /**
     * Free space in whole megabytes: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
     * which is 3906 MB after two divisions by 1024. The product is taken in long, so large cards
     * do not overflow.
     */
    private long getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long byteBlocks = stat.getBlockSize();
        long blocks = stat.getAvailableBlocks();
        return (blocks * byteBlocks) / 1024 / 1024;
    }

    /**
     * Fits the hard monitor to the video's aspect ratio; it does nothing until both video sizes
     * are known, and in dewarp mode it does nothing at all.
     */
    private void updateSurfaceSize() {
        if ((videoHeight != 0) && (videoWidth != 0)) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            final int displayWidth = size.x;
            final int displayHeight = size.y;

            if (!dewarpMode) {

                final SurfaceView surfaceView = (SurfaceView) hardMonitor;
                final int fittedHeight;
                final int fittedWidth;

                if (surfaceView != null && hardMonitorLayout != null) {
                    // Portrait or square screens take the full width and scale the height: a
                    // 1080-wide display with 1280x720 video gives 1080 * 720 / 1280 = 607.
                    if (displayHeight >= displayWidth) {
                        displayMode = DisplayMode.PORTRAIT;
                        surfaceView.getLayoutParams().width = displayWidth;
                        surfaceView.getLayoutParams().height = (int) ((float) (displayWidth * videoHeight) / videoWidth);
                    } else {
                        // A surface wider than the screen is shrunk to the screen width with the
                        // height scaled, and the top padding centers it: height 1920 minus 607,
                        // halved, gives 656.
                        if (surfaceView.getLayoutParams().width > displayWidth) {
                            displayMode = DisplayMode.LANDSCAPE_COL_MAJOR;
                            surfaceView.getLayoutParams().width = displayWidth;
                            surfaceView.getLayoutParams().height = (int) ((float) (displayWidth * videoHeight) / videoWidth);
                            fittedHeight = surfaceView.getLayoutParams().height;

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hardMonitorLayout.setPadding(0, (displayHeight - fittedHeight) / 2, 0, 0);
                                }
                            });
                        } else {
                            // Otherwise the surface fills the screen; the left padding is (width
                            // minus width) / 2, which is 0.
                            displayMode = DisplayMode.LANDSCAPE_ROW_MAJOR;
                            surfaceView.getLayoutParams().height = displayHeight;
                            surfaceView.getLayoutParams().width = displayWidth;
                            fittedWidth = surfaceView.getLayoutParams().width;

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hardMonitorLayout.setPadding((displayWidth - fittedWidth) / 2, 0, 0, 0);
                                }

                            });
                        }
                    }

                    // The changed layout parameters take effect only when set again, so this runs
                    // on the UI thread after the padding is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                        }
                    });
                }
            }
        }
    }

    /**
     * Tap on the hard monitor: ignored while listening; otherwise it closes the first open panel
     * along with the title bar, or else toggles both bars.
     */
    @Override
    public void OnClick() {
        if (!speaking) {
            if (contrastPanelOpen) {
                contrastPanelOpen = false;
                controlsVisible = false;
                contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                contrastLayout.setVisibility(View.GONE);

                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_hide));
                    titleBarLayout.setVisibility(View.GONE);
                }
            } else if (brightnessPanelOpen) {
                brightnessPanelOpen = false;
                controlsVisible = false;
                brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                brightnessLayout.setVisibility(View.GONE);

                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_hide));
                    titleBarLayout.setVisibility(View.GONE);
                }
            } else if (cruisePanelOpen) {
                cruisePanelOpen = false;
                controlsVisible = false;
                cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                cruiseLayout.setVisibility(View.GONE);

                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_hide));
                    titleBarLayout.setVisibility(View.GONE);
                }
            } else if (presetPanelOpen) {
                presetPanelOpen = false;
                controlsVisible = false;
                presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                presetLayout.setVisibility(View.GONE);

                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_hide));
                    titleBarLayout.setVisibility(View.GONE);
                }
            } else {
                if (controlsVisible) {
                    controlsVisible = false;
                    if (toolbarLayout != null) {
                        toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_hide));
                        toolbarLayout.setVisibility(View.INVISIBLE);
                    }
                    if (titleBarLayout != null) {
                        titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_hide));
                        titleBarLayout.setVisibility(View.GONE);
                    }
                } else {
                    controlsVisible = true;
                    if (toolbarLayout != null) {
                        toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.bottombar_slide_show));
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
                    if (titleBarLayout != null) {
                        titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Ceiling.this, R.anim.topbar_slide_show));
                        titleBarLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void OnSnapshotComplete() {
        // Once the media scanner has added the snapshot, message 98 shows the success toast on the
        // UI thread.
        MediaScannerConnection.scanFile(this, new String[]{snapshotPath.toString()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
                Message msg = uiHandler.obtainMessage();
                msg.what = 98;
                uiHandler.sendMessage(msg);

            }
        });
    }

    @Override
    public void Unavailable() {
    }

    @Override
    public void btn_add_monitor(HashMap<Integer, Boolean> hashMap, int add_camera_channel) {

    }

    /**
     * Switches to channel ch: stops video and audio on the old channel, waits, then starts video
     * on the new one and rebuilds the layout.
     */
    @Override
    public void btn_change_ch(int ch) {
        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }

        camera.stopShow(channel);
        camera.stopListening(channel);
        camera.stopSpeaking(channel);

        try {
            // Blocks the calling thread for 500 ms after stopping; an interrupt only logs and
            // continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        System.out.println("OnSpinStreamItemSelected: " + ch);

        // The channel changes before listening restarts, so audio follows the new channel.
        channel = ch;

        if (speaking)
            camera.startListening(channel, speaking);

        // After another 500 ms the video starts and the layout is rebuilt so monitors bind to the
        // new channel.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.startShow(channel, false, dewarpMode);

                Configuration conf = getResources().getConfiguration();
                if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showLandscapeLayout(dewarpMode);
                } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showPortraitLayout(dewarpMode);
                }
            }
        }, 500);
    }

    @Override
    public void btn_change_env(int level) {
        // Sends the environment level for deviceInfo.ChannelIndex, not the current channel field.
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(deviceInfo.ChannelIndex, (byte) level));
    }

    @Override
    public void btn_change_quality(int level) {
        // Sends the new stream quality, stops the video and restarts it after 500 ms; the zoom
        // label is reset to 1.0X.
        streamQuality = level;

        if (scaleText != null) {
            scaleText.setText("1.0X");
        }
        if (camera != null) {
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(deviceInfo.ChannelIndex, (byte) level));
            camera.stopShow(channel);
        }

        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dewarp mode only restarts the video; the hard-monitor path also attaches the
                // monitor again.
                if (dewarpMode) {
                    camera.startShow(channel, false, true);
                } else {
                    camera.startShow(channel, false, false);
                    hardMonitor.attachCamera(camera, channel);
                }
            }
        }, 500L);
    }

    @Override
    public void btn_infomation_click(PopupWindow popup) {

    }

    @Override
    public void btn_log_in_out_click(PopupWindow popup) {

    }

    @Override
    public void btn_onDropbox_click(PopupWindow popup) {

    }

    @Override
    public void btn_photo(int type) {

    }

    @Override
    public View makeView() {
        // ViewSwitcher factory: each child is a plain TextView.
        return new TextView(this);
    }

    @Override
    public void monitorIsReady() {
        // The progress bar is hidden on the UI thread because the monitor may report readiness
        // from another thread.
        if (progressBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 with result 1 passes the returned extras up to this screen's caller and
        // closes; the title is refreshed first in any case.
        if (requestCode == 2) {
            titleView.setText(deviceInfo.NickName);
            switch (resultCode) {
                case 1:
                    Bundle mBundle = data.getExtras();
                    Intent mIntent = new Intent();
                    mIntent.putExtras(mBundle);
                    setResult(1, mIntent);
                    finish();
                    break;
            }
        } else if (requestCode == EasyPermissions.SETTINGS_REQ_CODE) {
            Glog.E(TAG, "从应用程序设置Activity回来");
            // Returning from the settings screen checks permissions but takes no further action.
            if (EasyPermissions.hasPermissions(this, permissions)) {
            }
        }
    }

    /**
     * Rebuilds the layout in place on rotation: pop-ups from Custom_popupWindow are cleared, the
     * hard monitor detached, dewarp forced on and the matching layout shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Custom_popupWindow.clearWindow();
        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        dewarpMode = true;
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            if (dewarpMode) {
                showLandscapeLayout(true);
            } else
                showLandscapeLayout(false);
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
            if (dewarpMode) {
                showPortraitLayout(true);
            } else
                showPortraitLayout(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        bgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
        splitBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);
        // The extras must include the device ids, the channel, the monitor index and the status
        // text; the channel is saved twice so the original can be returned even after a switch.
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        devUuid = bundle.getString("dev_uuid");
        connectionStatus = bundle.getString("conn_status");
        channel = bundle.getInt("camera_channel");
        originalChannelIndex = bundle.getInt("camera_channel");
        monitorIndex = bundle.getInt("MonitorIndex");


        Glog.E("---", "**-mDevUID:" + devUid);
        Glog.E("---", "**-mDevUUID:" + devUuid);

        dewarp = new Dewarp(this, devUid);
        // Camera and device info are matched on both UID and UUID, ignoring case; the first match
        // wins and a miss leaves the field null.
        for (HomeAutomationCamera _camera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
            if (devUid.equalsIgnoreCase(_camera.getCamera().getUID())
                    && devUuid.equalsIgnoreCase(_camera.getCamera().getUUID())) {
                this.camera = _camera.getCamera();
                break;
            }
        }

        for (DeviceCameraInfo device : BaseApplication.getInstance().getDeviceListCeilingLamp()) {
            if (devUid.equalsIgnoreCase(device.UID) && devUuid.equalsIgnoreCase(device.UUID)) {
                deviceInfo = device;
                break;
            }
        }
        if (deviceInfo == null) {
            Glog.E("---", "**-mDevice==null----");
        } else {
            Glog.E("---", "**-mDevice!==null----");
        }

        // Connection starts before the icon maps are built; replies cannot reach the handler until
        // startStream registers the listener.
        connectCamera();
        initIconMaps();

        // The stored codec choice is read and then replaced by the fixed dewarp setting below.
        prefs = getSharedPreferences("CodecSettings", MODE_PRIVATE);
        if (prefs != null) {
            dewarpMode = prefs.getBoolean("unavailable", false);
        }

        dewarpMode = true;
        if (camera != null) camera.mUseDwop = true;  // frames go to the GL view only when set
        // The first layout is built according to the current orientation; other orientations build
        // none.
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            landscape = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPortraitLayout(dewarpMode);
                }
            });
        } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            landscape = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLandscapeLayout(dewarpMode);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first closes whichever panel is open, in the order contrast, brightness, cruise,
     * preset; with none open it stores the result and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (contrastPanelOpen) {
                    contrastPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                } else if (brightnessPanelOpen) {
                    brightnessPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                } else if (cruisePanelOpen) {
                    cruisePanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    cruiseLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    cruiseLayout.setVisibility(View.GONE);
                } else if (presetPanelOpen) {
                    presetPanelOpen = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    presetLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    presetLayout.setVisibility(View.GONE);
                } else {
                    finishWithResult();
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Each arrow moves the saved dewarp center by one pixel: up adds 1 to Y, down subtracts 1,
     * left subtracts 1 from X, right adds 1. At (320,240), up gives (320,241). The pair chosen
     * depends on whether the video height is 720.
     */
    public void onOffsetChanged(View v) {
        switch (v.getId()) {
            case R.id.movearrow_up_layout:
            case R.id.ibtn_movearrow_up: {
                if (videoHeight == lowResolution) {
                    dewarp.mSnapView720pY = dewarp.mSnapView720pY + 1;
                } else {
                    dewarp.mSnapView480pY = dewarp.mSnapView480pY + 1;
                }
                break;
            }
            case R.id.movearrow_down_layout:
            case R.id.ibtn_movearrow_down:
                if (videoHeight == lowResolution) {
                    dewarp.mSnapView720pY = dewarp.mSnapView720pY - 1;
                } else {
                    dewarp.mSnapView480pY = dewarp.mSnapView480pY - 1;
                }
                break;
            case R.id.movearrow_left_layout:
            case R.id.ibtn_movearrow_left:
                if (videoHeight == lowResolution) {
                    dewarp.mSnapView720pX = dewarp.mSnapView720pX - 1;
                } else {
                    dewarp.mSnapView480pX = dewarp.mSnapView480pX - 1;
                }
                break;

            case R.id.movearrow_right_layout:
            case R.id.ibtn_movearrow_right:
                if (videoHeight == lowResolution) {
                    dewarp.mSnapView720pX = dewarp.mSnapView720pX + 1;
                } else {
                    dewarp.mSnapView480pX = dewarp.mSnapView480pX + 1;
                }
                break;
        }
        // The offset label shows the pair that was just adjusted.
        if (videoHeight == lowResolution) {
            offsetText.setText(String.format("(%d,%d)", dewarp.mSnapView720pX, dewarp.mSnapView720pY));
            Log.d("devtrace", String.format("(%d,%d)", dewarp.mSnapView720pX, dewarp.mSnapView720pY));
        } else {
            offsetText.setText(String.format("(%d,%d)", dewarp.mSnapView480pX, dewarp.mSnapView480pY));
            Log.d("devtrace", String.format("(%d,%d)", dewarp.mSnapView480pX, dewarp.mSnapView480pY));
        }

    }

    /**
     * Clears the gate first so messages already queued are dropped, then stops the stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        stopStream();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refusal is answered by asking again at once, with the same rationale text.
        EasyPermissions.requestPermissions(this, getString(R.string.Permission_text_5), 0, permissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Opens the gate before starting the stream so the first replies are handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        startStream();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Push-to-talk on the hold button: pressing starts talk and stops listening, releasing does
     * the reverse; returning false lets the button handle the event too.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (camera != null) {
                    speakerText.setText(getString(R.string.txt_stop_speaker));
                    camera.startSpeaking(channel);
                    camera.stopListening(channel);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (camera != null) {
                    speakerText.setText(getString(R.string.txt_reflash_speaker));
                    camera.stopSpeaking(channel);
                    camera.startListening(channel, speaking);
                }
                break;
        }
        return false;
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        // Events from another camera or another channel are ignored.
        if (this.camera != camera || avChannel != channel)
            return;

        // The channel result code becomes the message's what, so codes 1 to 8 land in the
        // connection cases of the handler.
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);

        Message msg = uiHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
        if (this.camera != camera || sessionChannel != channel)
            return;

        // Any frame closes the waiting dialog; a null bitmap is ignored.
        if (bmp != null) {
            dismissDialog();

            if (this.camera.mUseDwop) {
                dewarp.receiveBitmapData(bmp);
            }

            // A change in frame size refits the hard monitor; the new height also decides which
            // dewarp center pair is used.
            if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
                updateSurfaceSize();
            }

            // Takes ownership of the new bitmap and recycles the previous one, under the same lock
            // finishWithResult uses.
            synchronized (frameLock) {
                if (lastFrame != null && !lastFrame.isRecycled()) {
                    lastFrame.recycle();
                    lastFrame = null;
                }

                lastFrame = bmp;
            }
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo,
                                              boolean isIframe, int codecId) {
        Log.i("AAAA", "receiveFrameDataForMediaCodec----");
        // Refits only when the monitor is exactly a MediaCodecMonitor and its decoded size differs
        // from the stored one.
        if (hardMonitor != null && hardMonitor.getClass().equals(MediaCodecMonitor.class)
                && (videoWidth != ((MediaCodecMonitor) hardMonitor).getVideoWidth() || videoHeight != ((MediaCodecMonitor) hardMonitor).getVideoHeight())) {
            videoWidth = ((MediaCodecMonitor) hardMonitor).getVideoWidth();
            videoHeight = ((MediaCodecMonitor) hardMonitor).getVideoHeight();
            updateSurfaceSize();
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate,
                                 int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

        if (this.camera != camera || sessionChannel != channel)
            return;

        // Stored on the callback thread; message 99 reads them on the UI thread.
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.onlineNumber = onlineNum;
        this.frameCount = frameCount;
        this.incompleteFrameCount = incompleteFrameCount;

        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", sessionChannel);

        Message msg = uiHandler.obtainMessage();
        msg.what = 99;
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        // IO-control replies from any channel are forwarded; the handler's cases decide by message
        // type alone.
        if (this.camera != camera)
            return;

        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = uiHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

        // The session result code becomes what, with an empty bundle, so the handler sees
        // avChannel 0 for these.
        if (this.camera != camera)
            return;

        Bundle bundle = new Bundle();

        Message msg = uiHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    /**
     * Called by the hard monitor on zoom: the scale label is rounded to one decimal and the
     * surface re-centered according to displayMode.
     */
    @Override
    public void zoomSurface(final float scale) {
        zoomScale = scale;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BigDecimal b = new BigDecimal(scale);
                // Half-up rounding: 1.25 shows as 1.3X.
                float f2 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                scaleText.setText(f2 + "X");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (((SurfaceView) hardMonitor).getLayoutParams());
                paddingX = 0;
                paddingY = 0;
                // Column-major fit pads the top by half the leftover height, row-major fit pads
                // the left by half the leftover width; negative values become 0.
                if (displayMode == DisplayMode.LANDSCAPE_COL_MAJOR) {
                    paddingY = (screenHeight - params.height) / 2;
                    if (paddingY < 0) {
                        paddingY = 0;
                    }
                } else if (displayMode == DisplayMode.LANDSCAPE_ROW_MAJOR) {
                    paddingX = (screenWidth - params.width) / 2;
                    if (paddingX < 0) {
                        paddingX = 0;
                    }
                }
                hardMonitorLayout.setPadding(paddingX, paddingY, 0, 0);
            }
        });
        Log.i("AAAAA", "硬解 MonitorWidth = " + screenWidth + "MonitorHeight = " + screenHeight + "paddingLeft = " + paddingX + "paddingTop = " + paddingY + "mScaleLevel = " + zoomScale);

    }

    /**
     * Counts recording time on its own thread, updates the label each second and stops the
     * recording after three minutes.
     */
    private class RecordTimer extends Thread {
        String timerStr;
        long nowTime = 0;
        long beforeTime = 0;
        long useTime = 0;
        public boolean running = false;
        Time t = new Time("UTC");

        public void stopTimer() {
            running = false;
        }

        @Override
        public void run() {
            running = true;

            // Spins until stopTimer or the three-minute stop clears running.
            while (running) {
                nowTime = System.currentTimeMillis();

                // A tick happens once at least a second has passed; a gap of 2 seconds or more
                // adds nothing. The first tick, with beforeTime 0, falls in that case, so the
                // label starts at 00:00.
                if (nowTime - beforeTime >= 1000) {
                    if ((nowTime - beforeTime) >= 2000) {
                        useTime += 0;
                    } else {
                        useTime += (nowTime - beforeTime);
                    }

                    // Elapsed milliseconds formatted as minutes and seconds in UTC: 65,000 ms
                    // shows 01:05.
                    t.set(useTime);
                    timerStr = t.format("%M:%S");
                    LiveViewActivity_Ceiling.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            recordingTimeText.setText(timerStr);

                            // recording stops automatically after three minutes
                            if (useTime >= 3 * 60 * 1000 && recording) {
                                // The automatic stop gives back the same buttons that a rebuild
                                // disabled, stops both audio directions and the recording, and
                                // ends this loop.
                                btnSpeaker.setClickable(true);
                                btnSpeaker.setEnabled(true);
                                btnSnapshot.setEnabled(true);
                                btnLight.setEnabled(true);
                                btnPir.setEnabled(true);
                                btnQvga.setEnabled(true);
                                recordingLayout.setVisibility(View.GONE);
                                camera.stopListening(channel);
                                camera.stopSpeaking(channel);
                                btnRecording.setBackgroundResource(R.drawable.btn_recording_switch_start);
                                camera.stopRecording();
                                recording = false;
                                running = false;
                            }
                        }
                    });
                    beforeTime = nowTime;
                }
            }

            // After the loop the finished file is announced to the media scanner, unless no
            // recording path was set.
            if (!TextUtils.isEmpty(recordingPath)) {
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + recordingPath));
                sendBroadcast(localIntent);
            }
        }
    }

    /**
     * How updateSurfaceSize fitted the surface: portrait, landscape filling the height, or
     * landscape fitted to the width with top padding.
     */
    enum DisplayMode {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
    }
}

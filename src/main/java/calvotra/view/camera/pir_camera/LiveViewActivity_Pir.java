/*
 * Shows live video from one camera found in the application's camera lists, and lets the user
 * listen, talk, record, take snapshots and control the device's light, motion sensor, brightness,
 * contrast, presets and cruise. onCreate matches the camera and its stored info by UID and UUID,
 * connects, and builds a portrait or landscape layout; onResume and onPause start and stop the
 * stream. Session, channel, statistics and device-reply callbacks are turned into Messages for
 * mHandler, which updates status text, level dots, icons and popups, and ignores messages while
 * the activity is paused. Requested light and sensor states are held as targets and only adopted
 * when the device's set reply reports 0. Leaving through back or the toolbar arrow saves the last
 * frame as a JPEG to the database and returns the device identifiers and channels to the caller.
 */
package calvotra.view.camera.pir_camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/**
 * Acts as the camera's frame, session and device-reply listener, the monitor's click and media
 * codec listener, the quality popup's listener and the push-to-talk touch listener, so many entry
 * points below are callbacks invoked by other objects rather than calls made within this class.
 */
public class LiveViewActivity_Pir extends BaseActivity implements ViewSwitcher.ViewFactory, CameraListener, IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, EasyPermissions.PermissionCallbacks, Custom_popupWindow.On_PopupWindow_click_Listener, View.OnTouchListener {
    /**
     * Light states sent to the device and used as keys into lightBackgrounds; the popup's radio
     * buttons 4, 5 and 6 stand for ON, OFF and B, both in updateLightControls and in the light
     * popup callback.
     */
    public static final int LINGT_B = 2;
    public static final int LINGT_OFF = 0;
    public static final int LINGT_ON = 1;
    /**
     * Motion sensor states following the same pattern: sent in set requests, compared with replies
     * and used as keys into pirBackgrounds, where PIR_TEST shares the highlighted icon with
     * PIR_ON.
     */
    public static final int PIR_OFF = 0;
    public static final int PIR_ON = 1;
    /**
     * Values of the device's record-status reply; they key pirRecordVisibilities, so 1 shows the
     * record hint and 0 hides it.
     */
    public static final int PIR_RECORD_OFF = 0;
    public static final int PIR_RECORD_ON = 1;
    public static final int PIR_TEST = 2;
    private static final String TAG = LiveViewActivity_Pir.class.getSimpleName();
    /**
     * Both permissions must be held before speaking, recording or taking a snapshot; the same
     * array is requested again whenever any permission is denied.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private SharedPreferences prefs;
    private String deviceUid;
    private String deviceUuid;

    /**
     * Frame statistics written by receiveFrameInfo and only shown when message 99 reaches
     * mHandler, so the labels always reflect the most recent callback rather than an average.
     */
    private int frameRate;
    private long bitRate;
    private int onlineNumber;
    private int frameCount;
    private int incompleteFrameCount;
    /**
     * Gate for mHandler: true between onResume and onPause, so messages arriving while paused are
     * discarded instead of touching views.
     */
    private boolean sessionActive = false;
    /**
     * Size of the last frame seen; 0 means no frame yet, which makes updateMonitorLayout return
     * without resizing anything.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * These statistics views exist only in the portrait layout; setupLandscapeLayout sets them to
     * null, which is why the handler null-checks each one before use.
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
    private TextView dispFrmPreSecText;
    private TextView fpsSlashText;
    private TextView showBpsText;
    private TextView onlineNumberSlashText;
    private TextView frameCountSlashText;
    private TextView recvFrmSlashText;
    private TextView recvFrmPreSecText;
    private TextView performanceText;
    private TextView connectionSlashText;
    private TextView resolutionSlashText;
    private TextView showFpsText;
    private TextView showFrameRatioText;
    private TextView qualityText;
    private TextView recordingTimeText;
    private RelativeLayout titleBarLayout;
    private TextView titleView;
    private RelativeLayout softMonitorContainer;
    private RelativeLayout hardMonitorContainer;
    private LinearLayout cameraInfoLayout;
    private LinearLayout nullLayout;
    private RelativeLayout toolbarLayout;
    private RelativeLayout speakerLayout;
    private HorizontalScrollView toolbarScroll;
    private ImageButton snapshotButton;
    private ImageButton speakerButton;
    private ImageButton recordingButton;
    private ImageButton presetFirstButton;
    private ImageButton presetSecondButton;
    private ImageButton presetThirdButton;
    private ImageButton presetFourthButton;
    private ImageButton cruisePanButton;
    private ImageButton cruiseTiltButton;
    private ImageButton cruiseStopButton;
    private LinearLayout brightnessLayout;
    private LinearLayout contrastLayout;
    private ImageButton brightnessLowestButton;
    private ImageButton brightnessLowButton;
    private ImageButton brightnessMediumButton;
    private ImageButton brightnessHighButton;
    private ImageButton brightnessHighestButton;
    private ImageButton contrastLowestButton;
    private ImageButton contrastLowButton;
    private ImageButton contrastMediumButton;
    private ImageButton contrastHighButton;
    private ImageButton contrastHighestButton;
    private ImageButton lightButton;
    private ImageButton pirButton;
    private ImageButton qualityButton;
    private ImageButton speakerTouchButton;
    /**
     * Tiled stripe backgrounds, applied to the action bar only on platform versions older than Ice
     * Cream Sandwich.
     */
    private BitmapDrawable stripeDrawable;
    private BitmapDrawable splitStripeDrawable;
    private LinearLayout recordingLayout;
    private LinearLayout presetLayout;
    private LinearLayout cruiseLayout;
    private ProgressBar progressBar;
    private Context context;
    /**
     * A new RecordTimer is created for each recording; stopping cancels the current one, and the
     * field keeps pointing at it afterwards.
     */
    private RecordTimer recordTimer;
    private TextView scaleText;
    /**
     * Raw zoom factor from the monitor, stored before rounding; only the label shows the rounded
     * value.
     */
    private float scaleLevel;
    private int viewWidth;
    private int viewHeight;
    private int paddingLeft;
    private int paddingTop;
    private MyHorizontalScrollView monitorScroll;
    private TextView speakerText;
    private TextView offsetText;
    private TextView presetTipsText;
    private ImageButton upArrowButton;
    private ImageButton downArrowButton;
    private ImageButton leftArrowButton;
    private ImageButton rightArrowButton;
    private RelativeLayout moveArrowLayout;
    /**
     * Most recent decoded bitmap, guarded by frameLock because receiveFrameData replaces and
     * recycles it while exitPage compresses it.
     */
    private Bitmap currentFrame;
    private final Object frameLock = new Object();
    private final boolean softDecodeDefault = true;
    private final boolean hardDecodeDefault = false;
    private final int maxWidth = 720;
    private final int maxHeight = 1280;
    /**
     * Both monitors are looked up afresh from each inflated layout; only the one matching
     * softwareDecode is configured and attached to the camera.
     */
    private IMonitor softMonitor = null;
    private IMonitor hardMonitor = null;
    private MyCamera camera = null;
    private DeviceCameraInfo deviceInfo = null;
    /**
     * Stream quality code sent with the stream control request; message 99 sets it to 3 for a
     * 640-pixel-wide frame and to 1 for a 1280-pixel-wide one.
     */
    private int videoQuality = 3;
    /**
     * Passed in by the launching screen and returned unchanged by exitPage, so the caller can put
     * the result back into its own monitor slot and compare against the original channel.
     */
    private int monitorIndex = -1;
    private int originalChannelIndex = -1;
    /**
     * Holds the text of one of the connection status string resources; setupPortraitLayout
     * compares it with those resources to pick the status background colour.
     */
    private String connectionStatus = "";
    /**
     * Path of the last requested snapshot; OnSnapshotComplete hands it to the media scanner.
     */
    private String snapshotPath = "";
    private String recordingPath = "";
    /**
     * Channel currently shown; frame, channel and statistics callbacks for any other channel are
     * ignored, and most device requests are built with it.
     */
    private int cameraChannel;
    /**
     * Levels 1 to 5 map from highest to lowest button; -1 means no reply yet, and the Received
     * flags below decide whether the dots are redrawn after a layout rebuild.
     */
    private int brightnessLevel = -1;
    private int contrastLevel = -1;
    /**
     * Last light state confirmed by the device, or -1 before any reply; lightTarget keeps the
     * state just requested until the set reply reports success.
     */
    private int lightStatus = -1;
    private int lightTarget = 0;
    private int colorTemperature = 0;
    private int sensitivityLevel = 0;
    private int lightBrightness = 0;
    private int lightLow = 0;
    /**
     * Same confirmed-versus-requested pair as for the light, used for the motion sensor.
     */
    private int pirStatus = -1;
    private int pirTargetStatus = 0;
    /**
     * Starts at 0, so the record hint stays hidden until the first record-status reply says
     * otherwise.
     */
    private int recordStatus = 0;
    private int pirMotionDelay = 0;
    private int pirDistance = 0;
    /**
     * Whether the tool and title bars are on screen; OnClick flips it when no sub-panel is open.
     */
    private boolean controlsVisible = true;
    /**
     * At most one panel is expected open at a time; OnClick and the back key check them in the
     * order contrast, brightness, cruise, preset and close only the first one that is set.
     */
    private boolean presetPanelShown = false;
    private boolean cruisePanelShown = false;
    private boolean contrastPanelShown = false;
    private boolean brightnessPanelShown = false;
    /**
     * Set once the device has reported a level, so restoreLevelSelection can redraw the dots after
     * rotation without inventing a value.
     */
    private boolean contrastReceived = false;
    private boolean brightnessReceived = false;
    /**
     * speakerOn means listening is active; exitPage writes 1 for it, 2 for intercomOn and 0
     * otherwise into the camera's LastAudioMode.
     */
    private boolean speakerOn = false;
    private boolean intercomOn = false;
    /**
     * While true, the other toolbar buttons are disabled and each layout setup restores the stop
     * icon and recording banner on the new views.
     */
    private boolean recordingActive = false;
    /**
     * Selects the software monitor when true and the hardware monitor otherwise; onCreate and
     * onConfigurationChanged both set it to true before building a layout.
     */
    private boolean softwareDecode = false;
    private boolean landscapeMode = false;
    /**
     * Records how updateMonitorLayout fitted the hardware surface, so zoomSurface knows whether to
     * centre it vertically or horizontally.
     */
    private ScaleMode scaleMode = ScaleMode.PORTRAIT;
    private boolean uiReady = false;
    /**
     * Set when the handler sees message 6 and cleared by the next message 2, which then restarts
     * the show and rebuilds the layout.
     */
    private boolean reconnectPending = false;
    /**
     * Filled once by fillBackgroundMaps; the Integer values are drawable ids or View visibility
     * constants looked up by state, and a missing key yields null.
     */
    private HashMap<Integer, Integer> lightBackgrounds = new HashMap<>();
    private HashMap<Integer, Integer> pirBackgrounds = new HashMap<>();
    private HashMap<Integer, Integer> pirRecordVisibilities = new HashMap<>();
    private HashMap<Integer, Integer> resolutionByWidth = new HashMap<>();
    private Timer timer = null;
    private final int connectTimeoutMs = 15000;
    private TextView pirRecordHintText;
    /**
     * Null until the popup is first opened; updateLightControls and updatePirControls do nothing
     * while these are null.
     */
    private PopuControlLightpWindow lightPopupWindow = null;
    private PopuControlPirWindow pirPopupWindow = null;
    /**
     * The monitor view last chosen by updateMonitorLayout, kept as a field so the runnable posted
     * there can reach it.
     */
    SurfaceView currentSurface = null;

    /**
     * Supplies a plain TextView as the child view that ViewSwitcher.ViewFactory requires.
     */
    @Override
    public View makeView() {
        return new TextView(this);
    }

    @Override
    public void Unavailable() {

    }

    /**
     * Copies the statistics into fields and hands the display work to mHandler as message 99 with
     * the channel, so the labels are only touched on the handler's thread.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount) {
        if (this.camera != camera || this.cameraChannel != avChannel) return;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.onlineNumber = onlineNm;
        this.frameCount = frameCount;
        this.incompleteFrameCount = incompleteFrameCount;

        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        Message msg = mHandler.obtainMessage();
        msg.what = 99;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Used by the hardware path: when the MediaCodec monitor reports a new video size, the stored
     * size is updated and the surface resized. The class test uses equals, so a subclass of
     * MediaCodecMonitor would not be matched.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
                                              int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
        Log.i("AAAA", "receiveFrameDataForMediaCodec----");
        if (hardMonitor != null && hardMonitor.getClass().equals(MediaCodecMonitor.class)) {
            if (videoWidth != ((MediaCodecMonitor) hardMonitor).getVideoWidth() || videoHeight != ((MediaCodecMonitor) hardMonitor).getVideoHeight()) {
                videoWidth = ((MediaCodecMonitor) hardMonitor).getVideoWidth();
                videoHeight = ((MediaCodecMonitor) hardMonitor).getVideoHeight();
                updateMonitorLayout();
            }
        }
    }

    /**
     * Software path: each new bitmap ends the waiting dialog opened in startStream, triggers a
     * relayout when its size differs from the last one, and becomes the frame exitPage may save.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        if ((this.camera != camera || this.cameraChannel != avChannel) || (bmp == null)) return;
        dismissDialog();
        if (bmp.getWidth() != videoWidth || (bmp.getHeight() != videoHeight)) {
            videoWidth = bmp.getWidth();
            videoHeight = bmp.getHeight();
            updateMonitorLayout();
        }
        // The previous bitmap is recycled before the reference is replaced, so only one frame is
        // held; exitPage takes the same lock, so it never compresses a bitmap that is being
        // recycled here.
        synchronized (frameLock) {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                currentFrame.recycle();
                currentFrame = null;
            }
            currentFrame = bmp;
        }
    }

    /**
     * The session result code itself becomes msg.what; no channel is put in the bundle, so the
     * handler reads avChannel as 0 for these messages.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        if (this.camera != camera) return;
        Bundle bundle = new Bundle();
        Message msg = mHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Channel results share the handler's switch with session results, so codes such as 1 and 2
     * are treated alike whichever callback sent them.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (this.camera != camera || avChannel != cameraChannel) return;
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        Message msg = mHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Device replies are forwarded for any channel; the reply type becomes msg.what and the raw
     * payload travels in the bundle under "data" for the handler to parse.
     */
    @Override
    public void receiveIOCtrlData(Camera mCamera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        if (this.camera != mCamera) return;
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        bundle.putByteArray("data", data);

        Message msg = mHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * The display size is read on the calling thread, then the label and padding are updated on
     * the UI thread. The log line runs before that runnable, so it can print padding left from an
     * earlier call.
     */
    @Override
    public void zoomSurface(float scale) {
        scaleLevel = scale;

        Glog.E("TocoX", "zoomSurface----scale:" + scale);

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        viewWidth = outSize.x;
        viewHeight = outSize.y;
        runOnUiThread(new Runnable() {
            public void run() {
                // BigDecimal rounds half up to one decimal for display, so a scale of 1.25 is
                // shown as "1.3X" rather than as a long float.
                BigDecimal dc = new BigDecimal(scale);
                float scaleLevel = dc.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                scaleText.setText(scaleLevel + "X");

                // Padding is only recomputed for the hardware surface; the cast expects that
                // surface's layout params to be LinearLayout params.
                if (!softwareDecode) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((SurfaceView) hardMonitor)
                            .getLayoutParams();
                    paddingLeft = 0;
                    paddingTop = 0;
                    // Centres the surface on the axis it does not fill: on a screen 1080 pixels
                    // high with a 720-pixel-high surface, paddingTop is (1080 - 720) / 2 = 180,
                    // and a surface bigger than the screen gives a negative value that is clamped
                    // to 0.
                    if (scaleMode == ScaleMode.LANDSCAPE_COL_MAJOR) {
                        paddingTop = (viewHeight - layoutParams.height) / 2;
                        if (paddingTop < 0) {
                            paddingTop = 0;
                        }
                    } else if (scaleMode == ScaleMode.LANDSCAPE_ROW_MAJOR) {
                        paddingLeft = (viewWidth - layoutParams.width) / 2;
                        if (paddingLeft < 0) {
                            paddingLeft = 0;
                        }
                    }

                    hardMonitorContainer.setPadding(paddingLeft, paddingTop, 0, 0);

                }
            }
        });
        Log.i("AAAAA", "硬解 MonitorWidth = " + viewWidth + "" + "" + "MonitorHeight = " +
                viewHeight + "" + "paddingLeft = " + paddingLeft + "" + "" + "paddingTop = " +
                paddingTop + "" + "mScaleLevel = " + scaleLevel);
    }

    /**
     * Runs on each tap of the camera info panel; once the tap counter, a static field on the
     * multi-view screen, reaches ten it fills the diagnostic labels and makes them visible.
     */
    private void showStatistics() {
        St_SInfo sInfo = new St_SInfo();
        IOTCAPIs.IOTC_Session_Check(camera.getMSID(), sInfo);
        if (MultiViewActivity.nShowMessageCount >= 10) {
            connectionStatusText.setText(connectionStatus);
            // The line shows the connection mode name, the local NAT type, the device's NAT type
            // from the session check above and the camera's resend flag.
            connectionModeText.setText(describeConnectionMode(camera != null ? camera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", " + "D: " + sInfo.NatType + ",R" + camera.getbResend());
            codecText.setText(softwareDecode ? " SW" : " HW");
            connectionSlashText.setText(" / ");
            resolutionSlashText.setText(" / ");
            showFpsText.setText(getText(R.string.txtFPS));
            fpsSlashText.setText(" / ");
            showBpsText.setText(getText(R.string.txtBPS));
            onlineNumberSlashText.setText(" / ");
            showFrameRatioText.setText(getText(R.string.txtFrameRatio));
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
     * Only the hardware surface is resized here; in software mode the method just records the
     * software monitor in currentSurface and does nothing else.
     */
    private void updateMonitorLayout() {
        // Setup First SurfaceView Size
        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }

        // The full display size is used, not the container size, so the surface is fitted to the
        // whole screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        final int screenWidth = outSize.x;
        final int screenHeight = outSize.y;

        if (softwareDecode) {
            currentSurface = (SurfaceView) softMonitor;
        } else {
            currentSurface = (SurfaceView) hardMonitor;

            if (currentSurface == null || hardMonitorContainer == null) {
                return;
            }

            // Orientation is judged from the screen dimensions rather than the configuration, so a
            // square screen counts as portrait.
            if (screenHeight >= screenWidth) {
                scaleMode = ScaleMode.PORTRAIT;
                currentSurface.getLayoutParams().width = screenWidth;
                // Portrait keeps the aspect ratio at full width: a 1280x720 stream on a 1080-wide
                // screen gets height 720 * 1080 / 1280 = 607 pixels after truncation.
                currentSurface.getLayoutParams().height = (int) (((float) (videoHeight * screenWidth)) / videoWidth);
            } else {
                // Fix the size and set the position in the layout center
                if (currentSurface.getLayoutParams().width > screenWidth) {
                    // A surface already wider than the screen is scaled down to the screen width
                    // keeping its aspect, and the leftover height becomes top padding.
                    scaleMode = ScaleMode.LANDSCAPE_COL_MAJOR;
                    currentSurface.getLayoutParams().width = screenWidth;
                    currentSurface.getLayoutParams().height = (int) (((float) (screenWidth * videoHeight)) / videoWidth);

                    final int height = currentSurface.getLayoutParams().height;

                    // The padding is posted to mHandler so it is applied after the new size is
                    // set, on the handler's thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hardMonitorContainer.setPadding(0, (screenHeight - height) / 2, 0, 0);
                        }
                    });
                } else {
                    // Otherwise the surface is stretched to the full screen in both directions, so
                    // the left padding works out as (screenWidth - screenWidth) / 2 = 0.
                    scaleMode = ScaleMode.LANDSCAPE_ROW_MAJOR;
                    currentSurface.getLayoutParams().height = screenHeight;
                    currentSurface.getLayoutParams().width = screenWidth;

                    final int width = currentSurface.getLayoutParams().width;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hardMonitorContainer.setPadding((screenWidth - width) / 2, 0, 0, 0);
                        }
                    });
                }
            }
            // The params were changed in place; passing them back to setLayoutParams on the UI
            // thread is what makes the view request a new layout.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    currentSurface.setLayoutParams(currentSurface.getLayoutParams());
                }
            });
        }
    }

    /**
     * Expects the launching intent to carry extras with dev_uid, dev_uuid, conn_status,
     * camera_channel and MonitorIndex. Layout setup and exit dereference deviceInfo and camera, so
     * the screen relies on the UID and UUID pair matching entries in both application lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        stripeDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.bg_striped);
        splitStripeDrawable = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.bg_striped_split_img));

        Bundle bundle = this.getIntent().getExtras();
        this.deviceUid = bundle.getString("dev_uid");
        this.deviceUuid = bundle.getString("dev_uuid");
        this.connectionStatus = bundle.getString("conn_status");
        this.cameraChannel = bundle.getInt("camera_channel");
        // The starting channel is kept apart from cameraChannel, which btn_change_ch can change,
        // and exitPage returns both.
        this.originalChannelIndex = bundle.getInt("camera_channel");
        this.monitorIndex = bundle.getInt("MonitorIndex");
        Glog.E("---", "**-mDevUID:" + deviceUid);
        Glog.E("---", "**-mDevUUID:" + deviceUuid);
        // The first camera whose UID and UUID both match, ignoring case, is used; camera stays
        // null when none matches.
        for (HomeAutomationCamera homeAutomationCamera : BaseApplication.getInstance().getmCameraPirList()) {
            if (deviceUid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUID()) && deviceUuid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUUID())) {
                this.camera = homeAutomationCamera.getCamera();
                break;
            }
        }

        // The device info is found by the same case-insensitive UID and UUID match, in a separate
        // list; only the log shows whether it was found.
        for (DeviceCameraInfo mDeviceInfo : BaseApplication.getInstance().getDevicePirList()) {
            if (deviceUid.equalsIgnoreCase(mDeviceInfo.UID) && deviceUuid.equalsIgnoreCase(mDeviceInfo.UUID)) {
                this.deviceInfo = mDeviceInfo;
                break;
            }
        }
        if (deviceInfo == null) {
            Glog.E("---", "**-mDevice==null----");
        } else {
            Glog.E("---", "**-mDevice!==null----");
        }

        // The connection is started before any layout exists; messages it produces reach mHandler
        // but are discarded until onResume sets sessionActive.
        connectCamera();

        // Must run before a layout is built, because both setup methods call updatePirRecordLabel,
        // which looks up the visibility map.
        fillBackgroundMaps();

        // The stored "unavailable" flag is read into softwareDecode, but the next line sets it to
        // true regardless, so the setups below always receive true.
        prefs = this.getSharedPreferences("CodecSettings", 0);
        if (prefs != null) {
            this.softwareDecode = prefs.getBoolean("unavailable", false);
        }
        this.softwareDecode = true;
        Configuration config = getResources().getConfiguration();
        // runOnUiThread runs the setup immediately because onCreate is already on the UI thread;
        // an orientation that is neither portrait nor landscape leaves no content view.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeMode = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    setupPortraitLayout(softwareDecode);
                }
            });
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeMode = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    setupLandscapeLayout(softwareDecode);
                }
            });
        }
    }

    /**
     * Rotation is handled in place: both monitors are detached from the camera before
     * setContentView replaces their views, and the chosen setup method attaches the newly inflated
     * monitor.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Custom_popupWindow.clearWindow();

        // Detaching first keeps the camera from feeding monitor views that are about to be thrown
        // away.
        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }

        // Because softwareDecode is set to true here, both branches below end up passing true.
        softwareDecode = true;
        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeMode = true;
            if (softwareDecode) {
                setupLandscapeLayout(true);
            } else {
                setupLandscapeLayout(false);
            }
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeMode = false;
            if (softwareDecode) {
                setupPortraitLayout(true);
            } else {
                setupPortraitLayout(false);
            }
        }
    }

    /**
     * Inflates the landscape layout, rebinds every view and listener, restores recording, speaker,
     * light, sensor and level state onto the new views, then attaches the selected monitor and
     * asks the device for its video mode.
     */
    private void setupLandscapeLayout(boolean softwareDecode) {
        setContentView(R.layout.live_view_landscape_pir);
        pirRecordHintText = (TextView) this.findViewById(R.id.tvHintPirRecord);
        // Setup View and Listener
        toolbarScroll = (HorizontalScrollView) this.findViewById(R.id.ScrollView_toolbar);
        toolbarScroll.setHorizontalFadingEdgeEnabled(false);
        toolbarLayout = (RelativeLayout) this.findViewById(R.id.toolbar_layout);

        // Monitor and Layout Setting
        titleBarLayout = (RelativeLayout) this.findViewById(R.id.layoutTitleBar);
        // The title bar is hidden in landscape and only reappears through OnClick.
        titleBarLayout.setVisibility(View.GONE);

        softMonitorContainer = (RelativeLayout) this.findViewById(R.id.softMonitorLayout);
        hardMonitorContainer = (RelativeLayout) this.findViewById(R.id.hardMonitorLayout);
        nullLayout = (LinearLayout) this.findViewById(R.id.null_layout);
        cameraInfoLayout = (LinearLayout) this.findViewById(R.id.pnlCameraInfo);
        recordingLayout = (LinearLayout) this.findViewById(R.id.layoutRecording);
        speakerLayout = (RelativeLayout) this.findViewById(R.id.speaker_layout);
        speakerLayout.setVisibility(View.GONE);
        titleView = ((TextView) this.findViewById(R.id.tvTitle));
        // deviceInfo must be non-null here; its nickname becomes the title.
        titleView.setText(deviceInfo.NickName);
        scaleText = (TextView) this.findViewById(R.id.tvScale);
        scaleText.setVisibility(View.GONE);
        scaleText.setText("1.0X");

        // Image Button and Image Button Listener Setting
        speakerButton = (ImageButton) this.findViewById(R.id.button_speaker);
        recordingButton = (ImageButton) this.findViewById(R.id.button_recording);
        snapshotButton = (ImageButton) this.findViewById(R.id.button_snapshot);
        lightButton = (ImageButton) this.findViewById(R.id.button_light);
        pirButton = (ImageButton) this.findViewById(R.id.button_pir);
        qualityButton = (ImageButton) this.findViewById(R.id.button_QVGA);
        presetLayout = (LinearLayout) this.findViewById(R.id.layoutPreset);
        cruiseLayout = (LinearLayout) this.findViewById(R.id.layoutCruise);
        brightnessLayout = (LinearLayout) this.findViewById(R.id.layoutBrightness);
        contrastLayout = (LinearLayout) this.findViewById(R.id.layoutContrast);
        recordingTimeText = (TextView) this.findViewById(R.id.tvRecording);
        presetTipsText = (TextView) this.findViewById(R.id.tvPresetTips);
        speakerTouchButton = (ImageButton) this.findViewById(R.id.btn_speaker);
        speakerTouchButton.setOnTouchListener(this);
        speakerText = (TextView) this.findViewById(R.id.speaker_text);
        speakerButton.setOnClickListener(mainButtonListener);
        recordingButton.setOnClickListener(mainButtonListener);
        snapshotButton.setOnClickListener(mainButtonListener);
        lightButton.setOnClickListener(mainButtonListener);
        pirButton.setOnClickListener(mainButtonListener);
        qualityButton.setOnClickListener(mainButtonListener);
        presetFirstButton = (ImageButton) this.findViewById(R.id.btn_preset_first);
        presetSecondButton = (ImageButton) this.findViewById(R.id.btn_preset_second);
        presetThirdButton = (ImageButton) this.findViewById(R.id.btn_preset_third);
        presetFourthButton = (ImageButton) this.findViewById(R.id.btn_preset_fourth);
        cruisePanButton = (ImageButton) this.findViewById(R.id.btn_cruise_pan);
        cruiseTiltButton = (ImageButton) this.findViewById(R.id.btn_cruise_tilt);
        cruiseStopButton = (ImageButton) this.findViewById(R.id.btn_cruise_stop);
        contrastLowestButton = (ImageButton) this.findViewById(R.id.btn_contrst_lowest);
        contrastLowButton = (ImageButton) this.findViewById(R.id.btn_contrst_low);
        contrastMediumButton = (ImageButton) this.findViewById(R.id.btn_contrst_medium);
        contrastHighButton = (ImageButton) this.findViewById(R.id.btn_contrst_high);
        contrastHighestButton = (ImageButton) this.findViewById(R.id.btn_contrst_highest);
        brightnessLowestButton = (ImageButton) this.findViewById(R.id.btn_brightness_lowest);
        brightnessLowButton = (ImageButton) this.findViewById(R.id.btn_brightness_low);
        brightnessMediumButton = (ImageButton) this.findViewById(R.id.btn_brightness_medium);
        brightnessHighButton = (ImageButton) this.findViewById(R.id.btn_brightness_high);
        brightnessHighestButton = (ImageButton) this.findViewById(R.id.btn_brightness_highest);
        presetFirstButton.setOnClickListener(presetClickListener);
        presetSecondButton.setOnClickListener(presetClickListener);
        presetThirdButton.setOnClickListener(presetClickListener);
        presetFourthButton.setOnClickListener(presetClickListener);
        presetFirstButton.setOnLongClickListener(presetLongClickListener);
        presetSecondButton.setOnLongClickListener(presetLongClickListener);
        presetThirdButton.setOnLongClickListener(presetLongClickListener);
        presetFourthButton.setOnLongClickListener(presetLongClickListener);
        cruisePanButton.setOnClickListener(cruiseClickListener);
        cruiseTiltButton.setOnClickListener(cruiseClickListener);
        cruiseStopButton.setOnClickListener(cruiseClickListener);
        contrastLowestButton.setOnClickListener(contrastClickListener);
        contrastLowButton.setOnClickListener(contrastClickListener);
        contrastMediumButton.setOnClickListener(contrastClickListener);
        contrastHighButton.setOnClickListener(contrastClickListener);
        contrastHighestButton.setOnClickListener(contrastClickListener);
        brightnessLowestButton.setOnClickListener(brightnessClickListener);
        brightnessLowButton.setOnClickListener(brightnessClickListener);
        brightnessMediumButton.setOnClickListener(brightnessClickListener);
        brightnessHighButton.setOnClickListener(brightnessClickListener);
        brightnessHighestButton.setOnClickListener(brightnessClickListener);

        // Restores the selected contrast and brightness dots onto the newly inflated buttons.
        restoreLevelSelection();

        // Progress Bar Setting
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The toolbar starts hidden in landscape; a tap on the video shows it again through
        // OnClick.
        toolbarLayout.setVisibility(View.GONE);
        controlsVisible = false;
        // A recording started before rotation keeps running, so the new buttons are put back into
        // the recording state with everything but the record button disabled.
        if (recordingActive) {
            recordingButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
            recordingLayout.setVisibility(View.VISIBLE);
            speakerButton.setEnabled(false);
            snapshotButton.setEnabled(false);
            lightButton.setEnabled(false);
            pirButton.setEnabled(false);
            qualityButton.setEnabled(false);
        }

        // Speaking is stopped before listening restarts with the same flag; the toolbar is then
        // shown and recording stays disabled while the speaker is on.
        if (speakerOn) {
            // Recover last audio mode when rotating the device
            if (camera != null) {
                camera.stopSpeaking(cameraChannel);
                camera.startListening(cameraChannel, speakerOn);
            }
            speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            speakerLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
            recordingButton.setEnabled(false);
        }
        // The -1 checks skip the icon update until the device has reported a state.
        if (lightStatus != -1) {
            applyLightBackground(lightStatus);
        }
        if (pirStatus != -1) {
            applyPirBackground(pirStatus);
        }
        updatePirRecordLabel();

        // The stripe tiling is only applied on versions before Ice Cream Sandwich.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            stripeDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.getSupportActionBar().setBackgroundDrawable(stripeDrawable);

            splitStripeDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.getSupportActionBar().setSplitBackgroundDrawable(splitStripeDrawable);
        }
        // The landscape layout has no statistics panel, so these references are cleared; the
        // handler checks each for null before filling it.
        this.connectionStatusText = null;
        this.connectionModeText = null;
        this.codecText = null;
        this.resolutionText = null;
        this.frameRateText = null;
        this.bitRateText = null;
        this.showOnlineNumberText = null;
        this.onlineNumberText = null;
        this.frameCountText = null;
        this.incompleteFrameCountText = null;
        this.recvFrmPreSecText = null;
        this.dispFrmPreSecText = null;
        this.performanceText = null;

        // Only one monitor is configured and attached; the container of the other is hidden.
        if (!softwareDecode) {
            hardMonitor = (IMonitor) this.findViewById(R.id.hardMonitor);
            hardMonitor.SetOnMonitorClickListener(this);
            hardMonitor.setMaxZoom(10.0f);
            hardMonitor.enableDither(camera.mEnableDither);
            hardMonitor.attachCamera(camera, cameraChannel);

            softMonitorContainer.setVisibility(View.GONE);
            hardMonitorContainer.setVisibility(View.VISIBLE);

            hardMonitor.SetOnMonitorClickListener(this);
            hardMonitor.cleanFrameQueue();
            Glog.E("TocoX", "1----mHardMonitor.setMediaCodecListener(this)");
            hardMonitor.setMediaCodecListener(this);
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            final int screenWidth = outSize.x;
            final int screenHeight = outSize.y;
            final SurfaceView surface = (SurfaceView) hardMonitor;
            // In landscape the hardware surface is first sized to the whole screen;
            // updateMonitorLayout adjusts it once a frame size is known.
            surface.getLayoutParams().width = screenWidth;
            surface.getLayoutParams().height = screenHeight;
            surface.setLayoutParams(surface.getLayoutParams());
        } else {
            // The software monitor gets a black background and the same listeners; zoom is capped
            // at 10x for both monitors.
            softMonitor = (IMonitor) this.findViewById(R.id.softMonitor);
            softMonitor.SetOnMonitorClickListener(this);
            softMonitor.setMediaCodecListener(this);
            softMonitor.setMaxZoom(10.0f);
            softMonitor.enableDither(camera.mEnableDither);
            softMonitor.setMonitorBackgroundColor(Color.BLACK);
            softMonitor.attachCamera(camera, cameraChannel);

            softMonitor.SetOnMonitorClickListener(this);

            softMonitorContainer.setVisibility(View.VISIBLE);
            hardMonitorContainer.setVisibility(View.GONE);
        }
        // updateMonitorLayout returns early while the video size is still 0, so before the first
        // frame this only leaves the initial size in place.
        updateMonitorLayout();
        requestVideoMode();
    }

    /**
     * Tap on the video. The first open panel in the order contrast, brightness, cruise, preset is
     * closed along with the title bar, and with no panel open the tool and title bars are toggled
     * together.
     */
    @Override
    public void OnClick() {

        // While the speaker is on, taps on the video change nothing.
        if (speakerOn) {
            return;
        }

        if (contrastPanelShown) {
            contrastPanelShown = false;
            controlsVisible = false;
            contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
            contrastLayout.setVisibility(View.GONE);

            if (titleBarLayout != null) {
                titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.topbar_slide_hide));
                titleBarLayout.setVisibility(View.GONE);
            }
        } else if (brightnessPanelShown) {
            brightnessPanelShown = false;
            controlsVisible = false;
            brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
            brightnessLayout.setVisibility(View.GONE);

            if (titleBarLayout != null) {
                titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.topbar_slide_hide));
                titleBarLayout.setVisibility(View.GONE);
            }
        } else if (cruisePanelShown) {
            cruisePanelShown = false;
            controlsVisible = false;
            cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
            cruiseLayout.setVisibility(View.GONE);

            if (titleBarLayout != null) {
                titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.topbar_slide_hide));
                titleBarLayout.setVisibility(View.GONE);
            }
        } else if (presetPanelShown) {
            presetPanelShown = false;
            controlsVisible = false;
            presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
            presetLayout.setVisibility(View.GONE);

            if (titleBarLayout != null) {
                titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.topbar_slide_hide));
                titleBarLayout.setVisibility(View.GONE);
            }
        } else if (controlsVisible) {
            // INVISIBLE keeps the toolbar's space in the layout, unlike the GONE used for the
            // panels and title bar.
            controlsVisible = false;
            if (toolbarLayout != null) {
                toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
            if (titleBarLayout != null) {
                titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.topbar_slide_hide));
                titleBarLayout.setVisibility(View.GONE);
            }
        } else {
            controlsVisible = true;
            if (toolbarLayout != null) {
                toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                toolbarLayout.setVisibility(View.VISIBLE);
            }
            if (titleBarLayout != null) {
                titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.topbar_slide_show));
                titleBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once a snapshot has been written: the file at snapshotPath is handed to the media
     * scanner, and when scanning finishes message 98 shows the success toast.
     */
    @Override
    public void OnSnapshotComplete() {
        MediaScannerConnection.scanFile(this, new String[]{snapshotPath.toString()}, new String[]{"image/*"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 98;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void btn_onDropbox_click(PopupWindow menuPopupWindow) {

    }

    @Override
    public void btn_log_in_out_click(PopupWindow menuPopupWindow) {

    }

    @Override
    public void btn_infomation_click(PopupWindow menuPopupWindow) {

    }

    @Override
    public void btn_photo(int index) {

    }

    /**
     * Switches the displayed channel: monitors are detached and all streams on the old channel
     * stopped, the thread waits 500 ms, and 500 ms after that the new channel's show starts and
     * the layout is rebuilt through mHandler.
     */
    @Override
    public void btn_change_ch(int channel) {
        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }
        // These stops use the old channel number, so they have to run before cameraChannel is
        // reassigned.
        camera.stopShow(cameraChannel);
        camera.stopListening(cameraChannel);
        camera.stopSpeaking(cameraChannel);
        // Thread.sleep blocks whichever thread called this method for half a second before the new
        // channel is set.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("OnSpinStreamItemSelected: " + channel);
        // From here on, callbacks for the old channel are ignored because they are compared
        // against cameraChannel.
        cameraChannel = channel;
        if (speakerOn) {
            camera.startListening(cameraChannel, speakerOn);
        }
        // startShow and the layout rebuild run together after the delay, and the rebuild attaches
        // the monitor to the new channel.
        mHandler.postDelayed(new

                Runnable() {
                    @Override
                    public void run() {

                        camera.startShow(cameraChannel, false, softwareDecode);
                        Configuration config = getResources().getConfiguration();
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setupLandscapeLayout(softwareDecode);
                        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setupPortraitLayout(softwareDecode);
                        }

                    }
                }, 500);
    }

    /**
     * The environment value is sent over session channel 0 and addressed to the device's stored
     * channel index, not to cameraChannel.
     */
    @Override
    public void btn_change_env(int v) {
        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(deviceInfo.ChannelIndex, (byte) v));
    }

    /**
     * Sends the new quality, stops the show and restarts it 500 ms later; the hardware monitor is
     * detached and reattached around this, while the software monitor stays attached.
     */
    @Override
    public void btn_change_quality(int quality) {
        this.videoQuality = quality;
        if (scaleText != null) {
            this.scaleText.setText("1.0X");
        }

        if (camera != null) {
            // The request goes over session channel 0 with the device's stored channel index, and
            // the stream is stopped immediately after it.
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(deviceInfo.ChannelIndex, (byte) quality));
            camera.stopShow(cameraChannel);
        }

        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        // The delay gives the device time to apply the stream change before the show restarts with
        // the same decode mode.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (softwareDecode) {
                    camera.startShow(cameraChannel, false, true);
                } else {
                    camera.startShow(cameraChannel, false, false);
                    hardMonitor.attachCamera(camera, cameraChannel);
                }
            }
        }, 500);
    }

    @Override
    public void btn_add_monitor(HashMap<Integer, Boolean> mNeedShow, int checkCh) {

    }

    /**
     * Called by the monitor when it is ready to display; the progress bar is hidden on the UI
     * thread.
     */
    @Override
    public void monitorIsReady() {
        if (progressBar != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Inflates the portrait layout with its toolbar and statistics panel, rebinds views and
     * listeners, restores saved state onto them, then attaches the selected monitor and asks the
     * device for its video mode. decode true selects the software monitor.
     */
    private void setupPortraitLayout(boolean decode) {
        Glog.E("TocoX", "1----setupViewInPortraitLayout");
        setContentView(R.layout.live_view_portrait_pir);
        // setupToolbar has to follow setContentView because it looks up the toolbar and title
        // views in the new layout.
        setupToolbar();
        pirRecordHintText = (TextView) this.findViewById(R.id.tvHintPirRecord);

        monitorScroll = (MyHorizontalScrollView) this.findViewById(R.id.horizontalScrollView);
        moveArrowLayout = (RelativeLayout) this.findViewById(R.id.movearrow_layout);
        upArrowButton = (ImageButton) this.findViewById(R.id.ibtn_movearrow_up);
        downArrowButton = (ImageButton) this.findViewById(R.id.ibtn_movearrow_down);
        leftArrowButton = (ImageButton) this.findViewById(R.id.ibtn_movearrow_left);
        rightArrowButton = (ImageButton) this.findViewById(R.id.ibtn_movearrow_right);
        offsetText = (TextView) this.findViewById(R.id.tv_offsetView);
        toolbarScroll = (HorizontalScrollView) this.findViewById(R.id.ScrollView_toolbar);
        toolbarScroll.setHorizontalFadingEdgeEnabled(false);
        nullLayout = (LinearLayout) this.findViewById(R.id.null_layout);
        toolbarLayout = (RelativeLayout) this.findViewById(R.id.layoutToolBar);
        cameraInfoLayout = (LinearLayout) this.findViewById(R.id.pnlCameraInfo);
        recordingLayout = (LinearLayout) this.findViewById(R.id.layoutRecording);
        softMonitorContainer = (RelativeLayout) this.findViewById(R.id.softMonitorLayout);
        hardMonitorContainer = (RelativeLayout) this.findViewById(R.id.hardMonitorLayout);
        speakerLayout = (RelativeLayout) this.findViewById(R.id.speaker_layout);
        speakerLayout.setVisibility(View.GONE);
        speakerButton = (ImageButton) this.findViewById(R.id.button_speaker);
        recordingButton = (ImageButton) this.findViewById(R.id.button_recording);
        snapshotButton = (ImageButton) this.findViewById(R.id.button_snapshot);
        lightButton = (ImageButton) this.findViewById(R.id.button_light);
        pirButton = (ImageButton) this.findViewById(R.id.button_pir);
        qualityButton = (ImageButton) this.findViewById(R.id.button_QVGA);
        presetLayout = (LinearLayout) this.findViewById(R.id.layoutPreset);
        cruiseLayout = (LinearLayout) this.findViewById(R.id.layoutCruise);
        brightnessLayout = (LinearLayout) this.findViewById(R.id.layoutBrightness);
        contrastLayout = (LinearLayout) this.findViewById(R.id.layoutContrast);
        speakerButton.setOnClickListener(mainButtonListener);
        recordingButton.setOnClickListener(mainButtonListener);
        snapshotButton.setOnClickListener(mainButtonListener);
        lightButton.setOnClickListener(mainButtonListener);
        pirButton.setOnClickListener(mainButtonListener);
        qualityButton.setOnClickListener(mainButtonListener);
        connectionSlashText = (TextView) this.findViewById(R.id.txtConnectionSlash);
        resolutionSlashText = (TextView) this.findViewById(R.id.txtResolutionSlash);
        showFpsText = (TextView) this.findViewById(R.id.txtShowFPS);
        fpsSlashText = (TextView) this.findViewById(R.id.txtFPSSlash);
        showBpsText = (TextView) this.findViewById(R.id.txtShowBPS);
        onlineNumberSlashText = (TextView) this.findViewById(R.id.txtOnlineNumberSlash);
        showFrameRatioText = (TextView) this.findViewById(R.id.txtShowFrameRatio);
        frameCountSlashText = (TextView) this.findViewById(R.id.txtFrameCountSlash);
        qualityText = (TextView) this.findViewById(R.id.txtQuality);
        dispFrmPreSecText = (TextView) this.findViewById(R.id.txtDispFrmPreSeco);
        recvFrmSlashText = (TextView) this.findViewById(R.id.txtRecvFrmSlash);
        recvFrmPreSecText = (TextView) this.findViewById(R.id.txtRecvFrmPreSec);
        performanceText = (TextView) this.findViewById(R.id.txtPerformance);
        connectionStatusText = (TextView) this.findViewById(R.id.txtConnectionStatus);
        connectionModeText = (TextView) this.findViewById(R.id.txtConnectionMode);

        codecText = (TextView) this.findViewById(R.id.txtCodec);
        resolutionText = (TextView) this.findViewById(R.id.txtResolution);
        frameRateText = (TextView) this.findViewById(R.id.txtFrameRate);
        bitRateText = (TextView) this.findViewById(R.id.txtBitRate);
        showOnlineNumberText = (TextView) this.findViewById(R.id.txtShowOnlineNumber);
        onlineNumberText = (TextView) this.findViewById(R.id.txtOnlineNumber);
        frameCountText = (TextView) this.findViewById(R.id.txtFrameCount);
        incompleteFrameCountText = (TextView) this.findViewById(R.id.txtIncompleteFrameCount);

        recordingTimeText = (TextView) this.findViewById(R.id.tvRecording);
        presetTipsText = (TextView) this.findViewById(R.id.tvPresetTips);
        scaleText = (TextView) this.findViewById(R.id.tvScale);
        scaleText.setVisibility(View.GONE);
        scaleText.setText("1.0X");
        speakerTouchButton = (ImageButton) this.findViewById(R.id.btn_speaker);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        presetFirstButton = (ImageButton) this.findViewById(R.id.btn_preset_first);
        presetSecondButton = (ImageButton) this.findViewById(R.id.btn_preset_second);
        presetThirdButton = (ImageButton) this.findViewById(R.id.btn_preset_third);
        presetFourthButton = (ImageButton) this.findViewById(R.id.btn_preset_fourth);
        cruisePanButton = (ImageButton) this.findViewById(R.id.btn_cruise_pan);
        cruiseTiltButton = (ImageButton) this.findViewById(R.id.btn_cruise_tilt);
        cruiseStopButton = (ImageButton) this.findViewById(R.id.btn_cruise_stop);
        contrastLowestButton = (ImageButton) this.findViewById(R.id.btn_contrst_lowest);
        contrastLowButton = (ImageButton) this.findViewById(R.id.btn_contrst_low);
        contrastMediumButton = (ImageButton) this.findViewById(R.id.btn_contrst_medium);
        contrastHighButton = (ImageButton) this.findViewById(R.id.btn_contrst_high);
        contrastHighestButton = (ImageButton) this.findViewById(R.id.btn_contrst_highest);
        brightnessLowestButton = (ImageButton) this.findViewById(R.id.btn_brightness_lowest);
        brightnessLowButton = (ImageButton) this.findViewById(R.id.btn_brightness_low);
        brightnessMediumButton = (ImageButton) this.findViewById(R.id.btn_brightness_medium);
        brightnessHighButton = (ImageButton) this.findViewById(R.id.btn_brightness_high);
        brightnessHighestButton = (ImageButton) this.findViewById(R.id.btn_brightness_highest);
        speakerText = (TextView) this.findViewById(R.id.speaker_text);
        speakerTouchButton.setOnTouchListener(this);
        presetFirstButton.setOnClickListener(presetClickListener);
        presetSecondButton.setOnClickListener(presetClickListener);
        presetThirdButton.setOnClickListener(presetClickListener);
        presetFourthButton.setOnClickListener(presetClickListener);
        presetFirstButton.setOnLongClickListener(presetLongClickListener);
        presetSecondButton.setOnLongClickListener(presetLongClickListener);
        presetThirdButton.setOnLongClickListener(presetLongClickListener);
        presetFourthButton.setOnLongClickListener(presetLongClickListener);
        cruisePanButton.setOnClickListener(cruiseClickListener);
        cruiseTiltButton.setOnClickListener(cruiseClickListener);
        cruiseStopButton.setOnClickListener(cruiseClickListener);
        brightnessLowestButton.setOnClickListener(brightnessClickListener);
        brightnessLowButton.setOnClickListener(brightnessClickListener);
        brightnessMediumButton.setOnClickListener(brightnessClickListener);
        brightnessHighButton.setOnClickListener(brightnessClickListener);
        brightnessHighestButton.setOnClickListener(brightnessClickListener);
        contrastLowestButton.setOnClickListener(contrastClickListener);
        contrastLowButton.setOnClickListener(contrastClickListener);
        contrastMediumButton.setOnClickListener(contrastClickListener);
        contrastHighButton.setOnClickListener(contrastClickListener);
        contrastHighestButton.setOnClickListener(contrastClickListener);
        if (recordingActive) {
            recordingButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
            recordingLayout.setVisibility(View.VISIBLE);
            speakerButton.setEnabled(false);
            snapshotButton.setEnabled(false);
            lightButton.setEnabled(false);
            pirButton.setEnabled(false);
            qualityButton.setEnabled(false);
        }

        if (speakerOn) {
            // Recover last audio mode when rotating the device
            if (camera != null) {
                camera.stopSpeaking(cameraChannel);
                camera.startListening(cameraChannel, speakerOn);
            }
            speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            speakerLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            recordingButton.setEnabled(false);
        }
        if (lightStatus != -1) {
            applyLightBackground(lightStatus);
        }
        if (pirStatus != -1) {
            applyPirBackground(pirStatus);
        }
        updatePirRecordLabel();


        // The status background follows the saved status text: connecting gives the unknown
        // background, connected the online one, and any other text the offline one.
        if (connectionStatusText != null) {
            if (getText(R.string.connstus_connecting).toString().equals(connectionStatus)) {
                this.connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
            } else if (getText(R.string.connstus_connected).toString().equals(connectionStatus)) {
                this.connectionStatusText.setBackgroundResource(R.drawable.bg_online);
            } else {
                this.connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
            }
        }

        // The portrait layout must contain these statistics views, as they are used below without
        // null checks; the labels are blanked until showStatistics fills them.
        restoreLevelSelection();
        this.connectionStatusText.setText(connectionStatus);
        this.connectionSlashText.setText("");
        this.resolutionSlashText.setText("");
        this.showFpsText.setText("");
        this.fpsSlashText.setText("");
        this.showBpsText.setText("");
        this.onlineNumberSlashText.setText("");
        this.showFrameRatioText.setText("");
        this.frameCountSlashText.setText("");
        this.recvFrmSlashText.setText("");
        // Performance is displayed frames over received frames as a percentage: 12 of 20 gives 60
        // and "Good". With zero received frames the float division yields NaN or infinity, which
        // the int cast turns into 0 ("Bad") or Integer.MAX_VALUE ("Good").
        this.performanceText.setText(describePerformance((int) (((float) camera.getDispFrmPreSec() / camera.getRecvFrmPreSec()) * 100.00f)));
        this.connectionModeText.setVisibility(View.GONE);
        this.codecText.setVisibility(View.GONE);
        this.frameRateText.setVisibility(View.GONE);
        this.bitRateText.setVisibility(View.GONE);
        this.frameCountText.setVisibility(View.GONE);
        this.incompleteFrameCountText.setVisibility(View.GONE);
        this.recvFrmPreSecText.setVisibility(View.GONE);
        this.dispFrmPreSecText.setVisibility(View.GONE);

        // Each tap adds to the shared counter, so the detailed statistics appear from the tenth
        // tap on.
        cameraInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiViewActivity.nShowMessageCount++;
                showStatistics();
            }
        });
        Glog.E("TocoX", "1----setupViewInPortraitLayout--runSoftwareDecode:" + decode);
        // decode false selects the hardware monitor; it is attached first and its frame queue
        // emptied before the MediaCodec listener is set.
        if (decode == false) {
            hardMonitor = (IMonitor) this.findViewById(R.id.hardMonitor);
            hardMonitor.SetOnMonitorClickListener(this);
            hardMonitor.setMaxZoom(10.0f);
            hardMonitor.enableDither(camera.mEnableDither);
            hardMonitor.attachCamera(camera, cameraChannel);

            softMonitorContainer.setVisibility(View.GONE);
            hardMonitorContainer.setVisibility(View.VISIBLE);
            hardMonitor.cleanFrameQueue();
            Glog.E("TocoX", "1----mHardMonitor.setMediaCodecListener(this)");

            hardMonitor.setMediaCodecListener(this);
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            final int screenWidth = outSize.x;
            final int screenHeight = outSize.y;
            final SurfaceView surface = (SurfaceView) hardMonitor;
            // Only the width is set now; the height has to wait until the container has been
            // measured.
            surface.getLayoutParams().width = screenWidth;

            // The runnable keeps reposting itself on mHandler until the container reports a
            // measured height, then gives the surface exactly that height.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (hardMonitorContainer.getMeasuredHeight() == 0) {
                        // Not measured yet, try again in 200ms
                        mHandler.postDelayed(this, 200);
                    } else {
                        surface.getLayoutParams().height = hardMonitorContainer.getMeasuredHeight();
                        surface.setLayoutParams(surface.getLayoutParams());
                    }
                }
            });

        } else {
            softMonitor = (IMonitor) this.findViewById(R.id.softMonitor);
            softMonitor.SetOnMonitorClickListener(this);
            softMonitor.setMaxZoom(10.0f);
            softMonitor.enableDither(camera.mEnableDither);
            softMonitor.setMonitorBackgroundColor(Color.BLACK);
            softMonitor.attachCamera(camera, cameraChannel);
            softMonitor.setMediaCodecListener(this);

            softMonitorContainer.setVisibility(View.VISIBLE);
            hardMonitorContainer.setVisibility(View.GONE);

            // Touches on the scroll view are also passed to the software monitor; returning false
            // lets the scroll view handle them as well.
            if (monitorScroll != null) {
                monitorScroll.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        softMonitor.HorizontalScrollTouch(v, event);
                        return false;
                    }
                });
            }
        }
        updateMonitorLayout();
        requestVideoMode();
    }

    /**
     * Replaces the action bar with the layout's toolbar; its back arrow goes through exitPage, so
     * the snapshot and result are saved as with the back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText(deviceInfo.NickName);
    }

    /**
     * Push-to-talk on the talk button: pressing stops listening and starts sending audio,
     * releasing stops sending and resumes listening according to speakerOn. Returning false leaves
     * the button's own touch handling in place.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Glog.E("Toco", "Live----onTouch:");

        // Only press and release are acted on; other actions fall through to the final return.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (camera != null) {
                    // Change speaker status
                    this.speakerText.setText(this.getString(R.string.txt_stop_speaker));
                    camera.startSpeaking(cameraChannel);
                    camera.stopListening(cameraChannel);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (camera != null) {
                    // Change speaker status
                    this.speakerText.setText(this.getString(R.string.txt_reflash_speaker));
                    camera.stopSpeaking(cameraChannel);
                    camera.startListening(cameraChannel, speakerOn);
                }
                break;

        }

        return false;
    }

    /**
     * Back closes the first open panel in the order contrast, brightness, cruise, preset and shows
     * the toolbar again, returning without the default handling; with no panel open it saves and
     * returns through exitPage, then passes the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (contrastPanelShown) {
                    contrastPanelShown = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                    contrastLayout.setVisibility(View.GONE);
                } else if (brightnessPanelShown) {
                    brightnessPanelShown = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                    brightnessLayout.setVisibility(View.GONE);
                } else if (cruisePanelShown) {
                    cruisePanelShown = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                    cruiseLayout.setVisibility(View.GONE);
                } else if (presetPanelShown) {
                    presetPanelShown = false;
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                    toolbarLayout.setVisibility(View.VISIBLE);
                    presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                    presetLayout.setVisibility(View.GONE);
                } else {
                    exitPage();
                    return super.onKeyDown(keyCode, event);
                }
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sessionActive is set before startStream so the handler accepts the messages that
        // starting the stream produces.
        this.sessionActive = true;
        this.startStream();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sessionActive is cleared first, so messages still queued are dropped while the stream is
        // being stopped.
        this.sessionActive = false;
        this.stopStream();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request 2 refreshes the title from deviceInfo; if that screen returned result 1, its
            // extras are passed on as this screen's result and this screen closes.
            case 2:
                titleView.setText(deviceInfo.NickName);

                switch (resultCode) {
                    case 1:
                        Bundle bundle = intent.getExtras();
                        Intent result = new Intent();
                        result.putExtras(bundle);
                        setResult(1, result);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // Returning from the system settings screen, the permissions are checked but nothing
            // follows either way.
            case EasyPermissions.SETTINGS_REQ_CODE:
                Glog.E(TAG, "从应用程序设置Activity回来");
                if (EasyPermissions.hasPermissions(LiveViewActivity_Pir.this, permissions)) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Any denial asks for the whole permission array again with the same explanation text.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied, ask again
        EasyPermissions.requestPermissions(this, getString(R.string.Permission_text_5), 0, permissions);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Registers this activity as the camera listener and, only if the session is down, connects
     * and starts session channel 0 with the stored viewing credentials; the audio format query and
     * device clock update are sent on every call.
     */
    private void connectCamera() {
        if (this.camera != null) {
            this.camera.SetCameraListener(this);

            // The stream, device info and time zone queries are sent only together with a fresh
            // connection.
            if (!this.camera.isSessionConnected()) {
                this.camera.connect(this.deviceUid);
                this.camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs
                        .SMsgAVIoctrlGetSupportStreamReq.parseContent());
                this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
                        .parseContent());
                this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
                        .parseContent());
            }
            // Sent whether or not the session was already connected.
            this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs
                    .SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

            // pir发送当前时间
            TimeZone tz = TimeZone.getDefault();
            // Offset from UTC in minutes, without daylight saving, turned into fractional hours:
            // +5:30 gives 330 minutes, 5 hours and 30 / 60 = 0.5, so 5.5; -3:30 gives -210, -3 and
            // -0.5, so -3.5.
            int offsetFromUtc = (tz.getRawOffset()) / 60000;
            int offsetHours = offsetFromUtc / 60;
            float hour_float = offsetFromUtc % 60 / 60f + offsetHours;
            long curTime0 = System.currentTimeMillis();
            long curTime = curTime0 / 1000;
            // The device time is sent as whole seconds since the epoch together with that
            // fractional hour offset.
            this.camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SETDEVICETIME_REQ, CustomCommand.SMsgAVIoctrlSetDeviceTimeReq.parseContent((int) curTime, hour_float));
        }
    }

    /**
     * Registers for device callbacks, starts the show on the current channel, opens the waiting
     * dialog that the first frame closes, runs both status polls and two channel queries, resumes
     * listening if the speaker was on, and attaches the selected monitor.
     */
    private void startStream() {
        if (this.camera != null) {
            this.camera.registerIOTCListener(this);
            this.camera.startShow(cameraChannel, false, this.softwareDecode);
            showDialog();
            // Both polls run once here; pollRecordTask then keeps itself going because each
            // record-status reply reposts it.
            mHandler.post(pollStatusTask);
            mHandler.post(pollRecordTask);
            // Request types 1542 and 1538 are both sent with the contrast request payload for the
            // current channel.
            this.camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs
                    .SMsgAVIoctrlGetContrastReq.parseContent(cameraChannel));
            this.camera.sendIOCtrl(0, 1538, AVIOCTRLDEFs
                    .SMsgAVIoctrlGetContrastReq.parseContent(cameraChannel));
            if (this.speakerOn) {
                this.camera.startListening(cameraChannel, speakerOn);
            }
        }
        // The monitor matching softwareDecode is attached last; in hardware mode this relies on
        // hardMonitor having been found by a layout setup.
        if (!softwareDecode) {
            hardMonitor.attachCamera(camera, cameraChannel);
        } else if (softMonitor != null) {
            softMonitor.attachCamera(camera, cameraChannel);
        }
    }

    /**
     * Undoes startStream: dialog, polls and listener first, then audio and show; a running
     * recording is stopped and its buttons restored before both monitors are detached.
     */
    private void stopStream() {
        dismissDialog();
        if (this.camera != null) {
            mHandler.removeCallbacks(pollStatusTask);
            mHandler.removeCallbacks(pollRecordTask);
            this.camera.unregisterIOTCListener(this);
            this.camera.stopSpeaking(cameraChannel);
            this.camera.stopListening(cameraChannel);
            this.camera.stopShow(cameraChannel);

        }
        // Pausing ends any recording: the timer is cancelled, which lets its thread finish and
        // announce the file, and the toolbar returns to its idle state.
        if (recordingActive) {
            this.camera.stopRecording();
            recordTimer.cancel();
            recordingButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
            recordingLayout.setVisibility(View.GONE);
            recordingActive = false;
            speakerButton.setClickable(true);
            speakerButton.setEnabled(true);
            snapshotButton.setEnabled(true);
            lightButton.setEnabled(true);
            pirButton.setEnabled(true);
            qualityButton.setEnabled(true);
        }
        if (hardMonitor != null) {
            hardMonitor.deattachCamera();
        }
        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }
    }

    /**
     * Counts recording time on its own thread and shows it as minutes:seconds. The loop checks the
     * clock continuously and adds the elapsed time once at least a second has passed; a gap of two
     * seconds or more adds nothing, which is what makes the first pass, with lastAt still 0, start
     * the count at zero.
     */
    private class RecordTimer extends Thread {
        long nowHms = 0, lastAt = 0, durationLong = 0;
        public boolean isLoop = false;
        Time durationTime = new Time("UTC");
        String durationStr;

        /**
         * Only clears isLoop, so the thread stops at its next pass and then broadcasts the file.
         */
        public void cancel() {
            isLoop = false;
        }

        @Override
        public void run() {
            isLoop = true;
            while (isLoop) {
                nowHms = System.currentTimeMillis();
                if (nowHms - lastAt >= 1000) {
                    // Example: ticks 1000 ms and 1100 ms apart add 1000 and 1100; a 2500 ms gap
                    // adds 0 and only moves lastAt forward.
                    if (nowHms - lastAt >= 2000) {
                        durationLong += 0;
                    } else {
                        durationLong += nowHms - lastAt;
                    }
                    // Time set to UTC formats the duration without a zone shift: 65000 ms gives
                    // "01:05".
                    durationTime.set(durationLong);
                    durationStr = durationTime.format("%M:%S");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordingTimeText.setText(durationStr);
                            // Recording stops automatically after three minutes
                            if (durationLong >= (3 * 60 * 1000)) {
                                // At three minutes the UI thread ends the recording itself and
                                // clears isLoop; the recordingActive check keeps this from running
                                // twice when several queued ticks reach the limit.
                                if (recordingActive == true) {
                                    speakerButton.setClickable(true);
                                    speakerButton.setEnabled(true);
                                    snapshotButton.setEnabled(true);
                                    lightButton.setEnabled(true);
                                    pirButton.setEnabled(true);
                                    qualityButton.setEnabled(true);
                                    recordingLayout.setVisibility(View.GONE);

                                    camera.stopListening((cameraChannel));
                                    camera.stopSpeaking((cameraChannel));

                                    recordingButton.setBackgroundResource(R.drawable
                                            .btn_recording_switch_start);

                                    camera.stopRecording();
                                    recordingActive = false;
                                    isLoop = false;
                                }
                            }
                        }
                    });
                    // Updated after the runnable is queued, so the next tick measures from this
                    // one.
                    lastAt = nowHms;
                }
            }
            // After the loop ends, by cancel or by the limit, the recording file is announced to
            // the media scanner if a path was set.
            if (!TextUtils.isEmpty(recordingPath)) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + recordingPath)));
            }
        }
    }

    /**
     * Opens the light popup above the light button. Choices come back as a value and a type: types
     * 1, 2, 3 and 7 send brightness or colour temperature values, and types 4, 5 and 6 send ON,
     * OFF and B while storing the request in lightTarget until the set reply confirms it.
     */
    private void showLightPopup(View v) {
        lightPopupWindow = new PopuControlLightpWindow(LiveViewActivity_Pir.this,
                new PopuControlLightpWindow.KkOnClicklistener() {
                    @Override
                    public void onItemClick(int value, int type) {
                        // Types 1 and 7 both send the high brightness value; the cached field is
                        // updated before the device answers.
                        switch (type) {
                            case 1:
                                lightBrightness = value;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_HIGH_BRIGHTNESS_REQ,
                                        CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(value));
                                break;
                            case 2:
                                lightLow = value;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_LOW_BRIGHTNESS_REQ,
                                        CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(value));
                                break;
                            case 3:
                                colorTemperature = value;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_COLOR_TEMPERATURE_REQ,
                                        CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(value));
                                break;
                            case 4:
                                // The icon is not changed here; it follows lightStatus once the
                                // set reply arrives with result 0.
                                lightTarget = LINGT_ON;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand
                                        .SMsgAVIoctrlSetLightStatusReq.parseContent(LINGT_ON));
                                break;
                            case 5:
                                lightTarget = LINGT_OFF;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand
                                        .SMsgAVIoctrlSetLightStatusReq.parseContent(LINGT_OFF));
                                break;
                            case 6:
                                lightTarget = LINGT_B;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand
                                        .SMsgAVIoctrlSetLightStatusReq.parseContent(LINGT_B));
                                break;
                            case 7:
                                lightBrightness = value;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_HIGH_BRIGHTNESS_REQ,
                                        CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(value));
                                break;
                            default:
                                break;
                        }
                    }
                }, false);
        // The content view's measured size is read straight after construction, with the bubble
        // offset added to the width and 5 pixels to the height.
        int width_popupw = this.lightPopupWindow.getContentView().getMeasuredWidth()
                + this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
        int height_popupw = this.lightPopupWindow.getContentView().getMeasuredHeight() + 5;
        int[] v_pos = new int[2];
        v.getLocationInWindow(v_pos);
        // If the popup would begin left of the window edge, the toolbar is scrolled by that
        // negative amount.
        int offset = v_pos[0] - width_popupw;
        if (offset < 0) {
            toolbarScroll.smoothScrollBy(offset, 0);
        }
        // Dismissing resets the quality button's background, as the quality popup also does.
        this.lightPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                qualityButton.setBackgroundResource(R.drawable.btn_qvga_switch);
            }
        });

        // Gravity 0 with window coordinates places the popup's top-left at the button's x
        // position, one popup height above the button's top.
        lightPopupWindow.showAtLocation(v, 0, v_pos[0], v_pos[1] - height_popupw);
        // The popup is filled from the cached values at once, and a fresh status poll is sent
        // whose replies refresh it again.
        updateLightControls();
        mHandler.post(pollStatusTask);
    }

    /**
     * Same flow as the light popup for the motion sensor: types 1 and 2 send delay time and
     * detection distance, and types 4, 5 and 6 send ON, OFF and TEST through pirTargetStatus.
     */
    private void showPirPopup(View v) {
        pirPopupWindow = new PopuControlPirWindow(LiveViewActivity_Pir.this,
                new PopuControlPirWindow.KkOnClicklistener() {
                    @Override
                    public void onItemClick(int value, int type) {
                        // Type 3 has no case here and falls to the default branch.
                        switch (type) {
                            case 1:
                                pirMotionDelay = value;
                                Glog.E(TAG, "CustomCommand--MOTION_LEVELE---progress:" + value);
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_PIR_MOTION_DELAY_TIME_REQ,
                                        CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(value));
                                break;
                            case 2:
                                pirDistance = value;
                                Glog.E(TAG, "CustomCommand--MOTION_LEVELE---progress:" + value);
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_PIR_DETECTION_DISTANCE_REQ,
                                        CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(value));
                                break;
                            case 4:
                                pirTargetStatus = PIR_ON;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand
                                        .SMsgAVIoctrlSetLightStatusReq.parseContent(PIR_ON));
                                break;
                            case 5:
                                pirTargetStatus = PIR_OFF;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand
                                        .SMsgAVIoctrlSetLightStatusReq.parseContent(PIR_OFF));
                                break;
                            case 6:
                                pirTargetStatus = PIR_TEST;
                                camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand
                                        .SMsgAVIoctrlSetLightStatusReq.parseContent(PIR_TEST));
                                break;
                            default:
                                break;
                        }
                    }
                }, true);
        // Same size measuring and left-edge scroll as for the light popup.
        int width_popupw = this.pirPopupWindow.getContentView().getMeasuredWidth()
                + this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
        int height_popupw = this.pirPopupWindow.getContentView().getMeasuredHeight() + 5;
        int[] v_pos = new int[2];
        v.getLocationInWindow(v_pos);
        int offset = v_pos[0] - width_popupw;
        if (offset < 0) {
            toolbarScroll.smoothScrollBy(offset, 0);
        }
        this.pirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                qualityButton.setBackgroundResource(R.drawable.btn_qvga_switch);
            }
        });

        Glog.E(TAG, "8899---height:" + height_popupw);
        Glog.E(TAG, "8899---getHeight:" + pirPopupWindow.getHeight());
        Glog.E(TAG, "8899---v_pos[0]:" + v_pos[0] + "--v_pos[1]:" + v_pos[1]);
        Glog.E(TAG, "8899---height:" + height_popupw);
        Glog.E(TAG, "8899---v.getHeight():" + v.getHeight());

        // Shown above the button the same way, then filled from cached values and refreshed by a
        // new poll.
        pirPopupWindow.showAtLocation(v, 0, v_pos[0], v_pos[1] - height_popupw);
        updatePirControls();
        mHandler.post(pollStatusTask);
    }

    /**
     * One-shot query for all light and sensor settings; it runs again only when reposted by
     * startStream, either popup or a reconnect, and its replies are handled in mHandler.
     */
    private Runnable pollStatusTask = new

            Runnable() {
                @Override
                public void run() {
                    // light
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_REQ, CustomCommand
                            .SMsgAVIoctrlGetLightStatusReq.parseContent());
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_LOW_BRIGHTNESS_REQ, CustomCommand
                            .SMsgAVIoctrlGetLightStatusReq.parseContent());
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_HIGH_BRIGHTNESS_REQ, CustomCommand
                            .SMsgAVIoctrlGetLightStatusReq.parseContent());
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_REQ, CustomCommand
                            .SMsgAVIoctrlGetLightStatusReq.parseContent());

                    // pir
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_REQ, CustomCommand
                            .SMsgAVIoctrlGetPIRStatusReq.parseContent());
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_REQ, CustomCommand
                            .SMsgAVIoctrlGetPIRStatusReq.parseContent());

                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_REQ, CustomCommand
                            .SMsgAVIoctrlGetPIRStatusReq.parseContent());
                }
            };


    /**
     * Asks once for the record status; the reply handler schedules it again after ten seconds, so
     * it repeats while replies keep arriving until stopStream removes it.
     */
    private Runnable pollRecordTask = new

            Runnable() {
                @Override
                public void run() {
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_REQ, CustomCommand
                            .SMsgAVIoctrlGetRecordStatusReq.parseContent());
                }
            };

    public final int MSG_IOTCCconnetTimeOut = 1900;
    /**
     * Created during construction on the main thread, so handleMessage runs there; msg.what is a
     * session or channel status code, 98 or 99 from this class, or a device reply type.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runnables posted to this handler still run while paused; only messages are dropped
            // here.
            if (!sessionActive) {
                return;
            }
            // avChannel reads 0 and data null when the sender put neither in the bundle; only
            // device replies carry data.
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            // The session check runs for every message to obtain the device NAT type used in the
            // mode line of message 99.
            St_SInfo sInfo = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(camera.getMSID(), sInfo);

            Log.d(TAG, "showNotification mHandler " + msg.what);

            switch (msg.what) {
                // Refreshes the statistics labels; in landscape every one of them is null, so this
                // case changes nothing on screen there.
                case 99:
                    if (resolutionText != null) {
                        resolutionText.setText(String.valueOf(videoWidth) + "x" + String.valueOf(videoHeight) + "   ");
                        // Width 640 sets quality 3 and width 1280 sets 1, any other width leaves
                        // it unchanged; this happens only when the resolution label exists, that
                        // is in portrait.
                        if (String.valueOf(videoWidth).toString().contains("640")) {
                            videoQuality = 3;
                        } else if (String.valueOf(videoWidth).toString().contains("1280")) {
                            videoQuality = 1;
                        }
                    }
                    if (frameRateText != null) {
                        frameRateText.setText(String.valueOf(frameRate) + "   ");
                    }
                    if (bitRateText != null) {
                        bitRateText.setText(String.valueOf(bitRate) + "Kbps   ");
                    }
                    if (onlineNumberText != null) {
                        onlineNumberText.setText(String.valueOf(onlineNumber) + "   ");
                    }
                    if (frameCountText != null) {
                        frameCountText.setText(String.valueOf(frameCount) + "   ");
                    }
                    if (incompleteFrameCountText != null) {
                        incompleteFrameCountText.setText(String.valueOf(incompleteFrameCount) + "   ");
                    }


                    if (connectionModeText != null) {
                        connectionModeText.setText(describeConnectionMode(camera != null ? camera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", " + "D: " + sInfo.NatType + ",R" + camera.getbResend() + "   ");
                    }
                    if (recvFrmPreSecText != null) {
                        recvFrmPreSecText.setText(String.valueOf(camera.getRecvFrmPreSec()) + "   ");
                    }
                    if (dispFrmPreSecText != null) {
                        dispFrmPreSecText.setText(String.valueOf(camera.getDispFrmPreSec()) + "   ");
                    }

                    // Same ratio as in setupPortraitLayout, recalculated on every statistics
                    // update.
                    if (performanceText != null) {
                        int per = (int) (((float) camera.getDispFrmPreSec() / camera.getRecvFrmPreSec()) * 100.00f);
                        performanceText.setText(describePerformance(per));
                    }
                    break;
                // Codes 3, 4, 5 and 8 each store an offline status text; 3 and 4 show the same
                // disconnected text.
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
                    connectionStatus = getText(R.string.connstus_wrong_password).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    break;
                // Starts a full reconnect: the camera is disconnected and both monitors detached
                // now, the connection is rebuilt and settings queried after two seconds, and the
                // next message 2 finishes the restart.
                case 6:
                    // Reconnect the session and request the device state again
                    reconnectPending = true;
                    if (camera != null) {
                        camera.disconnect();
                        if (hardMonitor != null) {
                            hardMonitor.deattachCamera();
                        }
                        if (softMonitor != null) {
                            softMonitor.deattachCamera();
                        }
                        // This is the handler's own postDelayed, so the runnable runs on the main
                        // thread.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                camera.disconnect();
                                camera.connect(deviceUid);
                                camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                                camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(cameraChannel));
                                // Light and sensor status are polled 100 ms later and record
                                // status after 150 ms.
                                mHandler.postDelayed(pollStatusTask, 100);
                                mHandler.postDelayed(pollRecordTask, 150);
                            }
                        }, 2000);
                    }
                    break;
                case 8:
                    connectionStatus = getText(R.string.connstus_connection_failed).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    break;
                // The connecting text is shown only if the session and the channel are not both
                // already up.
                case 1:
                    if (camera.isSessionConnected() && camera.isChannelConnected(cameraChannel))
                        break;
                    connectionStatus =
                            getText(R.string.connstus_connecting).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connectionStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
                    }
                    break;
                // Connected is shown only for a message carrying the current channel; session
                // messages carry channel 0, so they count only when channel 0 is shown.
                case 2:
                    if (camera.isSessionConnected() && avChannel == cameraChannel && camera
                            .isChannelConnected(cameraChannel)) {
                        connectionStatus = getText(R.string.connstus_connected).toString();
                        if (connectionStatusText != null) {
                            connectionStatusText.setText(connectionStatus);
                            connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                        }
                    }
                    // Completes the reconnect begun by message 6: connect and start again, restart
                    // the show, poll after 50 and 150 ms, and rebuild the layout so the monitor is
                    // attached again.
                    if (reconnectPending) {
                        reconnectPending = false;
                        camera.connect(deviceUid);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        camera.startShow(cameraChannel, false, softwareDecode);
                        mHandler.postDelayed(pollStatusTask, 50);
                        mHandler.postDelayed(pollRecordTask, 100 + 50);
                        Configuration config = getResources().getConfiguration();
                        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setupPortraitLayout(softwareDecode);
                                }
                            });
                        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setupLandscapeLayout(softwareDecode);
                                }
                            });
                        }
                    }
                    break;

                case 1543: {
                    contrastReceived = true;
                    // The level is the fifth payload byte; 1 marks the highest button and 5 the
                    // lowest. Any other value is still stored and flagged as received but leaves
                    // the dots unchanged.
                    contrastLevel = data[4];
                    switch (contrastLevel) {
                        case 1:
                            clearContrastSelection();
                            contrastHighestButton.setImageResource(R.drawable.large_dot);
                            break;
                        case 2:
                            clearContrastSelection();
                            contrastHighButton.setImageResource(R.drawable.large_dot);
                            break;
                        case 3:
                            clearContrastSelection();
                            contrastMediumButton.setImageResource(R.drawable.large_dot);
                            break;
                        case 4:
                            clearContrastSelection();
                            contrastLowButton.setImageResource(R.drawable.large_dot);
                            break;
                        case 5:
                            clearContrastSelection();
                            contrastLowestButton.setImageResource(R.drawable.large_dot);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 1539: {
                    // Brightness is taken only when the fifth byte is from 1 to 5, so other values
                    // leave both the level and the received flag as they were.
                    if (data[4] > 0 && data[4] < 6) {
                        brightnessReceived = true;
                        brightnessLevel = data[4];
                        switch (brightnessLevel) {
                            case 1:
                                clearBrightnessSelection();
                                brightnessHighestButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 2:
                                clearBrightnessSelection();
                                brightnessHighButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 3:
                                clearBrightnessSelection();
                                brightnessMediumButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 4:
                                clearBrightnessSelection();
                                brightnessLowButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 5:
                                clearBrightnessSelection();
                                brightnessLowestButton.setImageResource(R.drawable.large_dot);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                case 1089: {
                    // A little-endian result of 0 at the start of the payload shows the success
                    // tip, anything else the failure tip, and the plain preset tip returns after
                    // two seconds.
                    int ret_val = Packet.byteArrayToInt_Little(data, 0);
                    if (ret_val == 0) {
                        presetTipsText.setText(getText(R.string.tips_preset_successful));
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                presetTipsText.setText(getText(R.string.tips_preset));
                            }
                        }, 2000);
                    } else {
                        presetTipsText.setText(getText(R.string.tips_preset_failed));
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                presetTipsText.setText(getText(R.string.tips_preset));
                            }
                        }, 2000);
                    }
                    break;
                }

                case 1091: {
                    Packet.byteArrayToInt_Little(data, 0);
                    Packet.byteArrayToInt_Little(data, 4);
                    break;
                }

                // Posted by OnSnapshotComplete once the media scanner has finished.
                case 98: {
                    Toast.makeText(LiveViewActivity_Pir.this, getText(R.string.tips_snapshot_ok),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // Each status reply carries a little-endian int at offset 0; the value is cached,
                // then pushed to the icon and, if open, the popup.
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP: {
                    lightStatus = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP  mLightStatus  " + lightStatus);
                    applyLightBackground(lightStatus);
                    updateLightControls();
                    break;
                }
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_HIGH_BRIGHTNESS_RESP: {
                    lightBrightness = Packet.byteArrayToInt_Little(data, 0);
                    updateLightControls();
                    break;
                }
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_LOW_BRIGHTNESS_RESP: {
                    lightLow = Packet.byteArrayToInt_Little(data, 0);
                    updateLightControls();
                    break;
                }
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_COLOR_TEMPERATURE_RESP: {
                    colorTemperature = Packet.byteArrayToInt_Little(data, 0);
                    updateLightControls();
                    break;
                }

                // The popup is refreshed before the icon; both read the freshly cached status.
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP: {
                    pirStatus = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP  mPirStatus  " + pirStatus);
                    updatePirControls();
                    applyPirBackground(pirStatus);
                    break;
                }
                case CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_RESP: {
                    pirMotionDelay = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_USER_IPCAM_GET_PIR_MOTION_DELAY_TIME_RESP  mPirDelayTime：  " + pirMotionDelay);
                    updatePirControls();
                    break;
                }
                case CustomCommand.IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_RESP: {
                    pirDistance = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_USER_IPCAM_GET_PIR_DETECTION_DISTANCE_RESP  mPirDistance：  " + pirDistance);
                    updatePirControls();
                    break;
                }

                // A result of 0 confirms the light request, so the target becomes the state and
                // the icon is updated; any other result keeps the previous state.
                case CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP: {
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP  result  " + result);
                    if (result == 0) {
                        lightStatus = lightTarget;
                        applyLightBackground(lightStatus);
                    }
                    break;
                }
                // Same confirmation rule for the motion sensor.
                case CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP: {
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "CustomCommand--IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP  result  " + result);
                    if (result == 0) {
                        pirStatus = pirTargetStatus;
                        applyPirBackground(pirStatus);
                    }
                    break;
                }
                // The next poll is scheduled first; the returned status then decides whether the
                // record hint is visible.
                case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_RESP: {
                    // Poll the record status again in 10 seconds
                    mHandler.postDelayed(pollRecordTask, 10000);
                    recordStatus = Packet.byteArrayToInt_Little(data, 0);
                    Log.e(TAG, "GET_RECORD_STATUS  result  " + recordStatus);
                    updatePirRecordLabel();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * An unmapped state returns null from the map, and unboxing it throws NullPointerException,
     * which is caught and logged so the icon stays as it was.
     */
    private void applyLightBackground(int state) {
        try {
            lightButton.setBackgroundResource(lightBackgrounds.get(state));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    private void applyPirBackground(int state) {
        try {
            pirButton.setBackgroundResource(pirBackgrounds.get(state));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the lookups used by the icon and hint helpers; B and TEST reuse the highlighted icons
     * of ON.
     */
    private void fillBackgroundMaps() {
        lightBackgrounds.put(LINGT_OFF, R.drawable.btn_light_n);
        lightBackgrounds.put(LINGT_ON, R.drawable.btn_light_h);
        lightBackgrounds.put(LINGT_B, R.drawable.btn_light_h);

        pirBackgrounds.put(PIR_OFF, R.drawable.btn_pir_n);
        pirBackgrounds.put(PIR_ON, R.drawable.btn_pir_h);
        pirBackgrounds.put(PIR_TEST, R.drawable.btn_pir_h);

        pirRecordVisibilities.put(PIR_RECORD_ON, View.VISIBLE);
        pirRecordVisibilities.put(PIR_RECORD_OFF, View.GONE);

        // Quality codes 1 and 3 are keyed to heights 720 and 480.
        resolutionByWidth.put(1, 720);
        resolutionByWidth.put(3, 480);
    }

    /**
     * Pushes cached light values into an open popup; the high brightness value feeds both the high
     * and brightness sliders, and the radio ids 5, 4 and 6 match the popup's own type codes for
     * OFF, ON and B.
     */
    private void updateLightControls() {
        if (lightPopupWindow != null) {
            lightPopupWindow.setSeekBar_hight(lightBrightness);
            lightPopupWindow.setSeekBar_brightness(lightBrightness);
            lightPopupWindow.setSeekBar_low(lightLow);
            lightPopupWindow.setSeekBar_color_temperature(colorTemperature);
            if (lightStatus == LINGT_OFF) {
                lightPopupWindow.setRadioButton(5);
            } else if (lightStatus == LINGT_ON) {
                lightPopupWindow.setRadioButton(4);
            } else if (lightStatus == LINGT_B) {
                lightPopupWindow.setRadioButton(6);
            }
        }
    }

    /**
     * Same for the sensor popup; a status of -1 leaves the radio buttons untouched.
     */
    private void updatePirControls() {
        if (pirPopupWindow != null) {
            pirPopupWindow.setSeekBar_motion(pirMotionDelay);
            pirPopupWindow.setSeekBar_detection(pirDistance);
            Glog.E(TAG, "CustomCommand---mPirDistance:" + pirMotionDelay);
            Glog.E(TAG, "CustomCommand---mPirDistance:" + pirDistance);
            if (pirStatus == PIR_OFF) {
                pirPopupWindow.setRadioButton(5);
            } else if (pirStatus == PIR_ON) {
                pirPopupWindow.setRadioButton(4);
            } else if (pirStatus == PIR_TEST) {
                pirPopupWindow.setRadioButton(6);
            }
        }
    }

    /**
     * Mode 0 is peer-to-peer, 1 relay and 2 LAN; -1, passed when there is no camera, and any other
     * value give the "none" text.
     */
    private String describeConnectionMode(int mode) {
        if (mode == 0) {
            return getText(R.string.connmode_p2p).toString();
        } else if (mode == 1) {
            return getText(R.string.connmode_relay).toString();
        } else if (mode == 2) {
            return getText(R.string.connmode_lan).toString();
        } else {
            return getText(R.string.none).toString();
        }

    }

    /**
     * Record status 1 shows the hint and 0 hides it; any other value finds no entry, and the
     * NullPointerException from unboxing is caught and logged.
     */
    private void updatePirRecordLabel() {
        Glog.E("toco", "====showPirRecordTxt ------ setVisibility::" + pirRecordVisibilities.get(recordStatus));
        try {
            pirRecordHintText.setVisibility(pirRecordVisibilities.get(recordStatus));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The threshold is 30 percent: 29 gives "Bad" and 30 gives "Good".
     */
    private String describePerformance(int per) {
        if (per < 30) {
            return getText(R.string.txtBad).toString();
        } else {
            return getText(R.string.txtGood).toString();
        }
    }

    /**
     * Builds IMG_ then the local date and time as yyyyMMdd_HHmmss and .jpg, zero-padding each part
     * below 10, so month 3 becomes "03". Milliseconds are read but not appended, so two snapshots
     * within the same second get the same name.
     */
    private static String buildSnapshotName() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millisecond = c.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();
        sb.append("IMG_");
        sb.append(year);
        if (month < 10) sb.append('0');
        sb.append(month);
        if (day < 10) sb.append('0');
        sb.append(day);
        sb.append('_');
        if (hour < 10) sb.append('0');
        sb.append(hour);
        if (minute < 10) sb.append('0');
        sb.append(minute);
        if (second < 10) sb.append('0');
        sb.append(second);
        sb.append(".jpg");

        return sb.toString();
    }

    /**
     * True only when the external storage state is exactly mounted; read-only media does not
     * count.
     */
    private static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Leaves the screen with a result: the last frame is compressed to JPEG at quality 80, saved
     * with the current channel into the database row for this UID, the audio mode is stored on the
     * camera object, and identifiers, nickname, snapshot and channels are returned before finish.
     */
    private void exitPage() {
        byte[] snapshotsBuf = null;
        // The frame is compressed under the same lock receiveFrameData uses, so it cannot be
        // recycled mid-compression.
        synchronized (frameLock) {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                currentFrame.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                snapshotsBuf = baos.toByteArray();
            }
        }
        // A database error is logged and exit continues; with no row for the UID nothing is saved,
        // but the snapshot is still returned in the result.
        try {
            DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
                    .where("devUID", "=", deviceUid).findFirst();
            if (deviceBase != null) {
                deviceBase.setCamera_channel(cameraChannel);
                if (snapshotsBuf != null) {
                    Glog.E(TAG, "====snapshot != null====");
                    deviceBase.setSnapshot(snapshotsBuf);
                }
                BaseApplication.getDbManager().saveOrUpdate(deviceBase);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The audio mode is stored on the shared camera object; speaker takes priority over
        // intercom.
        if (camera != null) {
            if (speakerOn) {
                camera.LastAudioMode = 1;
            } else if (intercomOn) {
                camera.LastAudioMode = 2;
            } else {
                camera.LastAudioMode = 0;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", deviceUuid);
        bundle.putString("dev_uid", deviceUid);
        bundle.putString("dev_nickname", deviceInfo.NickName);
        bundle.putByteArray("snapshot", snapshotsBuf);
        bundle.putInt("camera_channel", cameraChannel);
        bundle.putInt("OriginallyChannelIndex", originalChannelIndex);
        bundle.putInt("MonitorIndex", monitorIndex);
        Intent result = new Intent();
        result.putExtras(bundle);
        // -1 is Activity.RESULT_OK.
        setResult(-1, result);
        finish();
    }

    /**
     * Resets all five contrast buttons to the small dot before one is marked.
     */
    private void clearContrastSelection() {
        contrastLowestButton.setImageResource(R.drawable.btn_level_dot);
        contrastLowButton.setImageResource(R.drawable.btn_level_dot);
        contrastMediumButton.setImageResource(R.drawable.btn_level_dot);
        contrastHighButton.setImageResource(R.drawable.btn_level_dot);
        contrastHighestButton.setImageResource(R.drawable.btn_level_dot);
    }

    private void clearBrightnessSelection() {
        brightnessLowestButton.setImageResource(R.drawable.btn_level_dot);
        brightnessLowButton.setImageResource(R.drawable.btn_level_dot);
        brightnessMediumButton.setImageResource(R.drawable.btn_level_dot);
        brightnessHighButton.setImageResource(R.drawable.btn_level_dot);
        brightnessHighestButton.setImageResource(R.drawable.btn_level_dot);
    }

    /**
     * Redraws the dots from cached levels after a new layout; nothing is drawn until a level has
     * been received, and values outside 1 to 5 leave the dots as inflated.
     */
    private void restoreLevelSelection() {
        if (contrastReceived) {
            switch (contrastLevel) {
                case 1:
                    clearContrastSelection();
                    contrastHighestButton.setImageResource(R.drawable.large_dot);
                    break;
                case 2:
                    clearContrastSelection();
                    contrastHighButton.setImageResource(R.drawable.large_dot);
                    break;
                case 3:
                    clearContrastSelection();
                    contrastMediumButton.setImageResource(R.drawable.large_dot);
                    break;
                case 4:
                    clearContrastSelection();
                    contrastLowButton.setImageResource(R.drawable.large_dot);
                    break;
                case 5:
                    clearContrastSelection();
                    contrastLowestButton.setImageResource(R.drawable.large_dot);
                    break;
                default:
                    break;
            }
        }

        if (brightnessReceived) {
            switch (brightnessLevel) {
                case 1:
                    clearBrightnessSelection();
                    brightnessHighestButton.setImageResource(R.drawable.large_dot);
                    break;
                case 2:
                    clearBrightnessSelection();
                    brightnessHighButton.setImageResource(R.drawable.large_dot);
                    break;
                case 3:
                    clearBrightnessSelection();
                    brightnessMediumButton.setImageResource(R.drawable.large_dot);
                    break;
                case 4:
                    clearBrightnessSelection();
                    brightnessLowButton.setImageResource(R.drawable.large_dot);
                    break;
                case 5:
                    clearBrightnessSelection();
                    brightnessLowestButton.setImageResource(R.drawable.large_dot);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks for the video mode of the current channel; sent at the end of each layout setup.
     */
    private void requestVideoMode() {
        if (camera != null) {
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(cameraChannel));
        }
    }

    /**
     * Free external space in whole megabytes; blockSize is a long, so the product is computed in
     * long: 100000 blocks of 4096 bytes give 409600000 / 1048576 = 390.
     */
    private long availableStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return (stat.getAvailableBlocks() * blockSize) / 1024 / 1024;
    }

    /**
     * Same pattern as the snapshot name without the IMG_ prefix and ending in .mp4, so recordings
     * started within the same second also share a name.
     */
    private static String buildRecordingName() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millisecond = c.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) sb.append('0');
        sb.append(month);
        if (day < 10) sb.append('0');
        sb.append(day);
        sb.append('_');
        if (hour < 10) sb.append('0');
        sb.append(hour);
        if (minute < 10) sb.append('0');
        sb.append(minute);
        if (second < 10) sb.append('0');
        sb.append(second);
        sb.append(".mp4");
        return sb.toString();
    }

    /**
     * Long press sends request type 1088 with preset 1 to 4 for the current channel; the panel
     * stays open.
     */
    private View.OnLongClickListener presetLongClickListener = new

            View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    switch (v.getId()) {
                        case R.id.btn_preset_first:
                            camera.sendIOCtrl(0, 1088,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent
                                            (cameraChannel, 1));
                            break;
                        case R.id.btn_preset_second:
                            camera.sendIOCtrl(0, 1088,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent
                                            (cameraChannel, 2));
                            break;
                        case R.id.btn_preset_third:
                            camera.sendIOCtrl(0, 1088,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent
                                            (cameraChannel, 3));
                            break;
                        case R.id.btn_preset_fourth:
                            camera.sendIOCtrl(0, 1088,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq
                                            .parseContent(cameraChannel, 4));
                            break;
                        default:
                            break;
                    }

                    // Returning true consumes the long press, so the short-click handler does not
                    // also fire.
                    return true;
                }
            };

    /**
     * How updateMonitorLayout fitted the hardware surface: full width in portrait, full width with
     * top padding, or full screen with left padding.
     */
    enum ScaleMode {PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR}

    /**
     * A short tap sends request type 1090 with the button's preset number, then closes the preset
     * panel and shows the toolbar again.
     */
    private View.OnClickListener presetClickListener = new

            View.OnClickListener() {

                public void onClick(View v) {

                    switch (v.getId()) {

                        case R.id.btn_preset_first:
                            presetPanelShown = false;
                            camera.sendIOCtrl(0, 1090,
                                    AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent
                                            (cameraChannel, 1));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            presetLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_preset_second:
                            presetPanelShown = false;
                            camera.sendIOCtrl(0, 1090,
                                    AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent
                                            (cameraChannel, 2));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            presetLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_preset_third:
                            presetPanelShown = false;
                            camera.sendIOCtrl(0, 1090,
                                    AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent
                                            (cameraChannel, 3));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            presetLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_preset_fourth:
                            presetPanelShown = false;
                            camera.sendIOCtrl(0, 1090,
                                    AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent
                                            (cameraChannel, 4));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            presetLayout.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                }
            };
    /**
     * Pan sends type 1536 with 1, tilt the same type with 0, and stop sends type 1537; each then
     * closes the cruise panel.
     */
    private View.OnClickListener cruiseClickListener = new

            View.OnClickListener() {

                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_cruise_pan:
                            cruisePanelShown = false;
                            camera.sendIOCtrl(0, 1536,
                                    AVIOCTRLDEFs.SMsgAVIoctrlCruiseStart.parseContent
                                            (cameraChannel, (byte) 1));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            cruiseLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_cruise_tilt:
                            cruisePanelShown = false;
                            camera.sendIOCtrl(0, 1536,
                                    AVIOCTRLDEFs.SMsgAVIoctrlCruiseStart.parseContent
                                            (cameraChannel, (byte) 0));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            cruiseLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_cruise_stop:
                            cruisePanelShown = false;
                            camera.sendIOCtrl(0, 1537,
                                    AVIOCTRLDEFs.SMsgAVIoctrlCruiseStop.parseContent
                                            (cameraChannel));
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            cruiseLayout.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            };
    /**
     * Lowest maps to level 5 and highest to 1. The dot is moved and the level stored before the
     * device answers, then request type 1544 is sent and the panel closed.
     */
    private View.OnClickListener contrastClickListener = new

            View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_contrst_lowest:
                            contrastLevel = 5;
                            clearContrastSelection();
                            contrastLowestButton.setImageResource(R.drawable.large_dot);
                            // The level is narrowed to a byte for the request; only 1 to 5 are
                            // ever set here.
                            camera.sendIOCtrl(0, 1544,
                                    AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent
                                            (cameraChannel, (byte) contrastLevel));
                            contrastPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            contrastLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_contrst_low:
                            contrastLevel = 4;
                            clearContrastSelection();
                            contrastLowButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1544,
                                    AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent
                                            (cameraChannel, (byte) contrastLevel));
                            contrastPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            contrastLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_contrst_medium:
                            contrastLevel = 3;
                            clearContrastSelection();
                            contrastMediumButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1544,
                                    AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent
                                            (cameraChannel, (byte) contrastLevel));
                            contrastPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            contrastLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_contrst_high:
                            contrastLevel = 2;
                            clearContrastSelection();
                            contrastHighButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1544,
                                    AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent
                                            (cameraChannel, (byte) contrastLevel));
                            contrastPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            contrastLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_contrst_highest:
                            contrastLevel = 1;
                            clearContrastSelection();
                            contrastHighestButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1544,
                                    AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent
                                            (cameraChannel, (byte) contrastLevel));
                            contrastPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            contrastLayout.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            };
    /**
     * Same mapping and flow as contrast, with request type 1540.
     */
    private View.OnClickListener brightnessClickListener = new

            View.OnClickListener() {

                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_brightness_lowest:
                            brightnessLevel = 5;
                            clearBrightnessSelection();
                            brightnessLowestButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1540,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent
                                            (cameraChannel, (byte) brightnessLevel));
                            brightnessPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            brightnessLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_brightness_low:
                            brightnessLevel = 4;
                            clearBrightnessSelection();
                            brightnessLowButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1540,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent
                                            (cameraChannel, (byte) brightnessLevel));
                            brightnessPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            brightnessLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_brightness_medium:
                            brightnessLevel = 3;
                            clearBrightnessSelection();
                            brightnessMediumButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1540,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent
                                            (cameraChannel, (byte) brightnessLevel));
                            brightnessPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            brightnessLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_brightness_high:
                            brightnessLevel = 2;
                            clearBrightnessSelection();
                            brightnessHighButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1540,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent
                                            (cameraChannel, (byte) brightnessLevel));
                            brightnessPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            brightnessLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_brightness_highest:
                            brightnessLevel = 1;
                            clearBrightnessSelection();
                            brightnessHighestButton.setImageResource(R.drawable.large_dot);
                            camera.sendIOCtrl(0, 1540,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent
                                            (cameraChannel, (byte) brightnessLevel));
                            brightnessPanelShown = false;
                            toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_show));
                            toolbarLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity_Pir.this, R.anim.bottombar_slide_hide));
                            brightnessLayout.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Handles the six main toolbar buttons; speaker, recording and snapshot require the permission
     * array and ask for it otherwise, while light, sensor and quality open popups directly.
     */
    private View.OnClickListener mainButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_speaker: {
                    if (EasyPermissions.hasPermissions(LiveViewActivity_Pir.this, permissions)) {
                        // The reset re-enables recording and shows the speaker-off icon; the
                        // turn-on branch then disables recording and sets the on icon again.
                        resetSpeakerButtons();
                        if (speakerOn) {
                            recordingButton.setEnabled(true);
                            speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                            speakerLayout.setVisibility(View.GONE);
                            camera.stopSpeaking(cameraChannel);
                            camera.stopListening(cameraChannel);
                            speakerOn = false;
                            intercomOn = false;
                        } else {
                            recordingButton.setEnabled(false);
                            speakerOn = true;
                            camera.startListening(cameraChannel, speakerOn);
                            speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
                            speakerLayout.setVisibility(View.VISIBLE);
                            nullLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Ask for the permissions
                        EasyPermissions.requestPermissions(LiveViewActivity_Pir.this, getString(R.string.Permission_text_5), 0, permissions);
                    }
                    break;
                }
                case R.id.button_recording: {
                    if (EasyPermissions.hasPermissions(LiveViewActivity_Pir.this, permissions)) {
                        // Stopping restores the buttons and audio first, ends recording on a
                        // background thread, then cancels the timer, whose thread finishes by
                        // announcing the file.
                        if (recordingActive) {
                            Toast.makeText(context, R.string.live_record_end, Toast.LENGTH_SHORT).show();
                            speakerButton.setClickable(true);
                            speakerButton.setEnabled(true);
                            snapshotButton.setEnabled(true);
                            lightButton.setEnabled(true);
                            pirButton.setEnabled(true);
                            qualityButton.setEnabled(true);
                            recordingLayout.setVisibility(View.GONE);

                            camera.stopListening((cameraChannel));
                            camera.stopSpeaking(cameraChannel);

                            recordingButton.setBackgroundResource(R.drawable
                                    .btn_recording_switch_start);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    camera.stopRecording();
                                }
                            }).start();

                            recordTimer.cancel();
                            recordingActive = false;
                        } else {
                            // Speaker clicks are blocked at once and only unblocked again if the
                            // codec check fails.
                            speakerButton.setClickable(false);
                            // 300 MB or less only produces a warning; recording still goes ahead.
                            if (availableStorageMb() <= 300) {
                                Toast.makeText(context, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                            }
                            Toast.makeText(context, R.string.live_record_start, Toast.LENGTH_SHORT).show();
                            Log.i("AAAA", "mCamera.codec_ID_for_recording = " + camera.codec_ID_for_recording);
                            // Recording proceeds only when the camera's recording codec id is 78;
                            // otherwise a format tip is shown and nothing starts.
                            if (camera.codec_ID_for_recording != 78) {
                                Toast.makeText(context, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                                speakerButton.setClickable(true);
                                break;
                            }
                            speakerButton.setEnabled(false);
                            qualityButton.setEnabled(false);
                            recordingLayout.setVisibility(View.VISIBLE);

                            recordingActive = true;

                            // Listening is started with the current speaker flag and any speaking
                            // is stopped before recording begins.
                            camera.startListening(cameraChannel, speakerOn);
                            camera.stopSpeaking(cameraChannel);

                            recordingButton.setBackgroundResource(R.drawable.btn_tb_stop_h);

                            // DCIM and DCIM/Camera are created if missing even though the file
                            // itself is written under Record and the UID.
                            File basePath = new File(Environment
                                    .getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");
                            File cameraFolder = new File(basePath.getAbsolutePath() + "/Camera");
                            File savePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + deviceUid);
                            // Recordings go under Record/<camera UID>, the folder the camera's gallery reads (mkdirs
                            // makes missing parents). Creation failures are ignored, so a missing folder only
                            // shows up when writing fails.
                            if (!basePath.exists()) {
                                try {
                                    basePath.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            if (!cameraFolder.exists()) {
                                try {
                                    cameraFolder.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            if (!savePath.exists()) {
                                try {
                                    savePath.mkdirs();
                                } catch (SecurityException e) {
                                }
                            }
                            // The final path is the storage root, then Record, the device UID and
                            // a timestamp name; it is also kept in recordingPath for the timer's
                            // scanner broadcast.
                            String recordingFilePath = savePath.getAbsoluteFile() + "/" +
                                    buildRecordingName();

                            recordingPath = recordingFilePath;
                            // startRecording runs off the UI thread; the runnable captures the
                            // local path.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    camera.startRecording(recordingFilePath);
                                }
                            }).start();

                            // A fresh timer starts counting from zero for each recording.
                            recordTimer = new RecordTimer();
                            recordTimer.start();
                        }
                    } else {
                        // Ask for the permissions
                        EasyPermissions.requestPermissions(LiveViewActivity_Pir.this, getString(R.string.Permission_text_5), 0, permissions);
                    }
                    break;
                }
                // Snapshots require a connected current channel and mounted storage; otherwise
                // nothing happens and no message is shown.
                case R.id.button_snapshot: {
                    if (EasyPermissions.hasPermissions(LiveViewActivity_Pir.this, permissions)) {
                        if ((camera != null) && (camera.isChannelConnected(cameraChannel))) {
                            if (LiveViewActivity_Pir.isStorageMounted()) {
                                File basePath = new File(Environment
                                        .getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");
                                File cameraFolder = new File(basePath.getAbsolutePath() + "/Camera");
                                File savePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + deviceUid);
                                if (!basePath.exists()) {
                                    try {
                                        basePath.mkdir();
                                    } catch (SecurityException e) {
                                    }
                                }
                                if (!cameraFolder.exists()) {
                                    try {
                                        cameraFolder.mkdir();
                                    } catch (SecurityException e) {
                                    }
                                }
                                if (!savePath.exists()) {
                                    try {
                                        savePath.mkdirs();
                                    } catch (SecurityException e) {
                                    }
                                }
                                String snapshotFilePath = savePath.getAbsoluteFile() + "/"
                                        + buildSnapshotName();
                                // Kept for OnSnapshotComplete, which scans this path.
                                snapshotPath = snapshotFilePath;
                                if (camera != null) {
                                    camera.setSnapshot(context, cameraChannel, snapshotFilePath);
                                }
                            }
                        }
                    } else {
                        // Ask for the permissions
                        EasyPermissions.requestPermissions(LiveViewActivity_Pir.this, getString(R.string.Permission_text_5), 0, permissions);
                    }
                    break;
                }
                // Shows the HD and SD choices next to the quality button with the third option
                // hidden; this activity is passed as the popup's listener, and the button keeps
                // its pressed background until the popup is dismissed.
                case R.id.button_QVGA: {
                    qualityButton.setBackgroundResource(R.drawable.btn_tb_qvga_h);
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(LiveViewActivity_Pir.this).inflate(R.layout.popup_liveview_quality, null);
                    Button btnMax = (Button) layout.findViewById(R.id.btnMAX);
                    Button btnMid = (Button) layout.findViewById(R.id.btnMID);
                    Button btnMin = (Button) layout.findViewById(R.id.btnMIN);
                    btnMax.setText(LiveViewActivity_Pir.this.getString(R.string.text_hd));
                    btnMid.setText(LiveViewActivity_Pir.this.getString(R.string.text_sd));
                    btnMin.setVisibility(View.GONE);
                    PopupWindow popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewActivity_Pir.this, layout, LiveViewActivity_Pir.this, 1, 0);
                    int offsetX = popupWindow.getWidth() + LiveViewActivity_Pir.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
                    int offsetY = popupWindow.getHeight() + LiveViewActivity_Pir.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
                    int[] v_pos = new int[2];
                    v.getLocationInWindow(v_pos);
                    // Same left-edge check as the light popup, using the popup window's own width
                    // plus the bubble offset.
                    int offset = v_pos[0] - offsetX;
                    if (offset < 0) {
                        toolbarScroll.smoothScrollBy(offset, 0);
                    }
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            qualityButton.setBackgroundResource(R.drawable.btn_qvga_switch);
                        }
                    });
                    // Negative offsets move the dropdown up and to the left of the button by the
                    // popup size plus the bubble offsets.
                    popupWindow.showAsDropDown(v, -offsetX, -offsetY);
                    break;
                }

                // The light and sensor popups open without any permission check.
                case R.id.button_light:
                    showLightPopup(v);
                    break;
                case R.id.button_pir:
                    showPirPopup(v);
                    break;

                default: {
                    break;
                }

            }
        }
    };

    /**
     * Returns the speaker and quality buttons to their idle backgrounds, hides the speaker panel
     * and re-enables recording.
     */
    private void resetSpeakerButtons() {
        recordingButton.setEnabled(true);
        speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
        qualityButton.setBackgroundResource(R.drawable.btn_qvga_switch);
        speakerLayout.setVisibility(View.GONE);
    }

}

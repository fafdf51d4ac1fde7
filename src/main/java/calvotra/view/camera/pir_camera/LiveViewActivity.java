/*
 * Shows the live video of one camera channel and the controls around it: two-way audio, recording,
 * snapshots, the light and PIR switches, stream quality, presets, cruise, brightness, contrast and
 * a dewarped GL view with manual centre correction. onCreate finds the camera and device entry by
 * UID and UUID, connects, forces soft decoding with dewarp, and builds the portrait or landscape
 * layout. onResume registers for callbacks and starts the stream. The receive callbacks turn each
 * camera event into a Message for the handler, which updates the views only while handlerActive is
 * true. onPause releases the stream. saveAndExit stores the last frame as a JPEG snapshot and
 * returns the channel data to the caller.
 */
package calvotra.view.camera.pir_camera;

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

public class LiveViewActivity extends BaseActivity implements
		View.OnTouchListener, ViewSwitcher.ViewFactory, CameraListener,
		IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, EasyPermissions.PermissionCallbacks,
		Custom_popupWindow.On_PopupWindow_click_Listener
{
	private static final String TAG = LiveViewActivity.class.getSimpleName();
	//////Dewarp - Begin
	private final boolean dewarpEnabled = true;          //Use dewarp
	private final boolean mediaCodecEnabled = false;      //Use mediaCodec
	//////Dewarp - End
	private final int heightHd = 720;
	private final int widthHd =  1280;
	/**
	 * LINGT_ON and LINGT_OFF are the keys of lightIcons and the values sent in the set-light
	 * request. The light button toggles lightStatus between them.
	 */
	public static final int LINGT_ON = 1;
	public static final int LINGT_OFF = 0;
	/**
	 * PIR_ON and PIR_OFF are the keys of pirIcons and the values sent in the set-PIR request. The
	 * PIR button toggles pirStatus between them.
	 */
	public static final int PIR_ON = 1;
	public static final int PIR_OFF = 0;
	/**
	 * These are the keys of recordHintVisibility. The record status polled from the device selects
	 * whether the PIR record hint is VISIBLE (1) or GONE (0).
	 */
	public static final int PIR_RECORD_ON = 1;
	public static final int PIR_RECORD_OFF = 0;
	/**
	 * Has the same value as the literal 1900 case in the handler, which dismisses the progress
	 * dialog.
	 */
	public final int MSG_IOTCCconnetTimeOut = 1900;
	//////Dewarp - Begin
	private DisplayMode displayMode = DisplayMode.PORTRAIT;
	/**
	 * adjustMonitorSize sets displayMode from the screen shape and the current view width.
	 * zoomSurface reads it to decide whether to centre the zoomed view with top padding or with
	 * left padding.
	 */
	enum DisplayMode {PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR}
	//////Dewarp - End
	private Timer timer = null;
	private final int timeoutMillis = 15000;
	private TextView hintPirRecordText;
	/**
	 * The hardware-decode view, bound from R.id.hardMonitor only when a layout is built with
	 * softDecode false. Because onCreate and onConfigurationChanged force soft decoding, it stays
	 * null unless btn_change_ch or a reconnect rebuilds the layout in hardware mode. Calls on it
	 * are therefore guarded by null checks.
	 */
	private IMonitor monitor = null;
	SurfaceView surfaceView = null;
	private MyCamera camera = null;
	private DeviceCameraInfo deviceInfo = null;
	/**
	 * Stream quality code. The handler's stats case sets 3 when the frame width contains "640" and
	 * 1 when it contains "1280". btn_change_quality stores the user's choice. initIconMaps pairs 1
	 * with the 720-pixel height and 3 with 480.
	 */
	private int quality = 3;
	/**
	 * monitorIndex and originalChannel come from the intent and are returned unchanged in
	 * saveAndExit's result, so the caller can tell which tile and starting channel this screen
	 * belonged to.
	 */
	private int monitorIndex = -1;
	private int originalChannel = -1;
	private String devUid;
	private String devUuid;
	/**
	 * Holds the localized status text rather than a code. showPortraitLayout compares it with the
	 * connecting and connected strings to choose the status background after a rebuild.
	 */
	private String connectionStatus = "";
	private String snapshotPath = "";
	/**
	 * Last recording file path. RecordTimerThread broadcasts a media scan for it once its loop
	 * ends.
	 */
	private String recordingPath = "";
	/**
	 * AV channel in use. Every show, audio and ctrl call passes it. receiveChannelInfo,
	 * receiveFrameData and receiveFrameInfo drop events for other channels. btn_change_ch is the
	 * only place that changes it after onCreate.
	 */
	private int channel;
	/**
	 * Levels run from 1 (highest) to 5 (lowest), matching the button mapping in
	 * restoreLevelSelection. Both stay -1 until the device reports a level or the user picks one.
	 */
	private int brightnessLevel = -1;
	private int contrastLevel = -1;
	/**
	 * These hold the last status read from the device or set by a button. Each one indexes its
	 * icon or visibility map.
	 */
	private int lightStatus = 0;
	private int pirStatus = 0;
	private int recordStatus = 0;
	/**
	 * Written by receiveFrameInfo on the callback side and displayed by the handler's stats case,
	 * which reads these fields rather than the message bundle.
	 */
	private int frameRate = 0;
	private long bitRate;
	private int onlineCount;
	private int frameCount;
	private int incompleteFrameCount;
	/**
	 * frameWidth and frameHeight stay 0 until the first decoded frame, and adjustMonitorSize does
	 * nothing while either is 0. frameHeight equal to heightHd also selects the 720p dewarp centre
	 * fields, and any other height selects the 480p ones.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;
	private TextView titleView;
	private ImageButton speakerButton;
	private ImageButton recordButton;
	private ImageButton snapshotButton;
	private ImageButton lightButton;
	private ImageButton pirButton;
	private ImageButton qualityButton;
	private RelativeLayout speakerLayout;
	private boolean toolbarVisible = true;
	/**
	 * Open flags of the sub-panels. The back key and a monitor tap each close the first open
	 * panel, checking in the order contrast, brightness, cruise, preset.
	 */
	private boolean presetOpen = false;
	private boolean cruiseOpen = false;
	private boolean brightnessOpen = false;
	private boolean contrastOpen = false;

	/**
	 * Set once the level is known from the device. restoreLevelSelection redraws the selected dot
	 * after a layout rebuild only for a known level.
	 */
	private boolean contrastKnown = false;
	private boolean brightnessKnown = false;
	
	/**
	 * saveAndExit turns these into camera.LastAudioMode: speakerOn gives 1, else talkEnabled gives
	 * 2, else 0.
	 */
	private boolean speakerOn = false;
	private boolean talkEnabled = false;
	private boolean recording = false;

	/**
	 * True selects the dewarp GL view path, false the hardware monitor path. onCreate and
	 * onConfigurationChanged always set it to true before building a layout.
	 */
	private boolean softDecode = false;
	private BitmapDrawable stripeBackground;
	private BitmapDrawable stripeSplitBackground;
	private TextView recordingTimeText;
	private RelativeLayout softMonitorLayout;
	private RelativeLayout hardMonitorLayout;
	private LinearLayout cameraInfoLayout;
	private LinearLayout recordingLayout;
	private LinearLayout presetLayout;
	private LinearLayout brightnessLayout;
	private LinearLayout contrastLayout;
	private LinearLayout cruiseLayout;
	private LinearLayout nullLayout;
	private ProgressBar progressBar;
	private TextView presetTipsText;
	private ImageButton speakerTouchButton;
	private TextView speakerText;
	private RecordTimerThread recordTimer;
	private TextView connectionStatusText;
	private TextView connectionModeText;
	private TextView codecText;
	private TextView resolutionText;
	private TextView frameRateText;
	private TextView bitRateText;
	private TextView showOnlineText;
	private TextView onlineCountText;
	private TextView frameCountText;
	private TextView incompleteFrameText;
	private TextView connectionSlashText;
	private TextView resolutionSlashText;
	private TextView frameCountSlashText;
	private TextView showFpsText;
	private TextView fpsSlashText;
	private TextView recvFrmSlashText;
	private TextView showBpsText;
	private TextView onlineSlashText;
	private TextView showFrameRatioText;
	private TextView qualityText;
	private TextView recvFrmPreSecText;
	private TextView dispFrmPreSecText;
	private TextView performanceText;
	private RelativeLayout titleBarLayout;
	private RelativeLayout toolbarLayout;
	private RelativeLayout moveArrowLayout;
	private HorizontalScrollView toolbarScroll;
	/**
	 * touchDownX and touchDownY hold the ACTION_DOWN point. dewarpTouchListener measures later
	 * moves against it to decide whether the gesture is still a tap.
	 */
	private float touchDownX;
	private float touchDownY;
	private boolean isTap = true;
	/**
	 * setViewX accumulates horizontal drag across gestures and is pushed to dewarp.mSetViewX after
	 * each handled touch event. viewFinishX is the per-event delta subtracted from it.
	 */
	private float viewFinishX = 0.0F;
	private float setViewX = 0.0F;
	private ImageButton presetFirstButton;
	private ImageButton presetSecondButton;
	private ImageButton presetThirdButton;
	private ImageButton presetFourthButton;
	private ImageButton cruisePanButton;
	private ImageButton cruiseTiltButton;
	private ImageButton cruiseStopButton;
	private ImageButton brightnessHighestButton;
	private ImageButton brightnessHighButton;
	private ImageButton brightnessMediumButton;
	private ImageButton brightnessLowButton;
	private ImageButton brightnessLowestButton;
	/**
	 * Screen width in pixels, written by zoomSurface. The layout and sizing methods use local
	 * variables of the same name instead.
	 */
	private int monitorWidth;
	private ImageButton contrastLowestButton;
	private ImageButton contrastLowButton;
	private ImageButton contrastMediumButton;
	private ImageButton contrastHighButton;
	private ImageButton contrastHighestButton;
	private TextView scaleText;
	private float zoomScale;
	private int monitorHeight;
	private int paddingLeft;
	private int paddingTop;
	private Context context;
	private Button confirmButton;
	private ImageButton correctionButton;
	private TextView offsetText;
	private ImageButton upArrow;
	private ImageButton downArrow;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private MyHorizontalScrollView horizontalScroll;

	/**
	 * True only between onResume and onPause. The handler drops every message while it is false.
	 */
	private boolean handlerActive = false;
	/**
	 * Set by session message 6 and consumed by the next CONNECTED message, which restarts the
	 * stream and rebuilds the layout.
	 */
	private boolean reconnectPending = false;
	/**
	 * Both must be granted before the speaker, record and snapshot buttons act. Otherwise they
	 * request them again.
	 */
	String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO};

	//檢查目前螢幕方向
	private boolean isLandscape()
	{
		// Reads the current resource configuration, so it reflects a rotation as soon as
		// onConfigurationChanged has run.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	//如果Enable dewarp顯示glview 否則顯示Monitor
	private void applyGlViewVisibility()
	{
		if (camera != null)
		{
			// The swap runs on the UI thread because it changes view visibility. camera.mUseDwop
			// decides which surface is shown: the GL view with the monitor GONE, or the monitor
			// with the GL view hidden. dewarp must already exist, which onCreate ensures before
			// any layout is built.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (camera.mUseDwop)
					{
						if (monitor != null)
							((View) monitor).setVisibility(View.GONE);
						dewarp.setVisibilityGLView(true);
					}
					else
					{
						if (monitor != null)
							((View) monitor).setVisibility(View.VISIBLE);
						dewarp.setVisibilityGLView(false);
					}
				}
			});
		}
	}
	
	
	/**
	 * Maps the session mode to a label: 0 P2P, 1 relay, 2 LAN, anything else the "none" text.
	 * Callers pass -1 when there is no camera, which gives "none".
	 */
	private String connectionModeName(int mode)
	{
		if (mode == 0)
		{
			return getText(R.string.connmode_p2p).toString();
		}
		else if (mode == 1)
		{
			return getText(R.string.connmode_relay).toString();
		}
		else if (mode == 2)
		{
			return getText(R.string.connmode_lan).toString();
		}
		else
		{
			return getText(R.string.none).toString();
		}
	}
	
	//橫向布局
	private void showLandscapeLayout(boolean softDecode)
	{
		// Replaces the whole content view, so every view field is rebound here and earlier
		// references become stale. Listeners and the recording, speaker, light, PIR and hint state
		// are then reapplied from the fields, so a rotation keeps what the user had.
		setContentView(R.layout.live_view_landscape_pir_dewarp);
		hintPirRecordText = (TextView) findViewById(R.id.tvHintPirRecord);
		toolbarScroll = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
		toolbarScroll.setHorizontalFadingEdgeEnabled(false);
		toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
		titleBarLayout = (RelativeLayout) findViewById(R.id.layoutTitleBar);
		// In landscape the title bar starts hidden and the toolbar is hidden just below, so the
		// video takes the full screen until a tap shows the bars.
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
		speakerButton = (ImageButton) findViewById(R.id.button_speaker);
		recordButton = (ImageButton) findViewById(R.id.button_recording);
		snapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
		lightButton = (ImageButton) findViewById(R.id.button_light);
		pirButton = (ImageButton) findViewById(R.id.button_pir);
		qualityButton = (ImageButton) findViewById(R.id.button_QVGA);
		presetLayout = (LinearLayout) findViewById(R.id.layoutPreset);
		cruiseLayout = (LinearLayout) findViewById(R.id.layoutCruise);
		brightnessLayout = (LinearLayout) findViewById(R.id.layoutBrightness);
		contrastLayout = (LinearLayout) findViewById(R.id.layoutContrast);
		recordingTimeText = (TextView) findViewById(R.id.tvRecording);
		presetTipsText = (TextView) findViewById(R.id.tvPresetTips);
		speakerTouchButton = (ImageButton) findViewById(R.id.btn_speaker);
		speakerTouchButton.setOnTouchListener(this);
		speakerText = (TextView) findViewById(R.id.speaker_text);
		speakerButton.setOnClickListener(buttonClickListener);
		recordButton.setOnClickListener(buttonClickListener);
		snapshotButton.setOnClickListener(buttonClickListener);
		lightButton.setOnClickListener(buttonClickListener);
		pirButton.setOnClickListener(buttonClickListener);
		qualityButton.setOnClickListener(buttonClickListener);
		presetFirstButton = (ImageButton) findViewById(R.id.btn_preset_first);
		presetSecondButton = (ImageButton) findViewById(R.id.btn_preset_second);
		presetThirdButton = (ImageButton) findViewById(R.id.btn_preset_third);
		presetFourthButton = (ImageButton) findViewById(R.id.btn_preset_fourth);
		cruisePanButton = (ImageButton) findViewById(R.id.btn_cruise_pan);
		cruiseTiltButton = (ImageButton) findViewById(R.id.btn_cruise_tilt);
		cruiseStopButton = (ImageButton) findViewById(R.id.btn_cruise_stop);
		contrastLowestButton = (ImageButton) findViewById(R.id.btn_contrst_lowest);
		contrastLowButton = (ImageButton) findViewById(R.id.btn_contrst_low);
		contrastMediumButton = (ImageButton) findViewById(R.id.btn_contrst_medium);
		contrastHighButton = (ImageButton) findViewById(R.id.btn_contrst_high);
		contrastHighestButton = (ImageButton) findViewById(R.id.btn_contrst_highest);
		brightnessLowestButton = (ImageButton) findViewById(R.id.btn_brightness_lowest);
		brightnessLowButton = (ImageButton) findViewById(R.id.btn_brightness_low);
		brightnessMediumButton = (ImageButton) findViewById(R.id.btn_brightness_medium);
		brightnessHighButton = (ImageButton) findViewById(R.id.btn_brightness_high);
		brightnessHighestButton = (ImageButton) findViewById(R.id.btn_brightness_highest);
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
		// Must run after the level buttons above are bound, because it sets their images.
		restoreLevelSelection();
		progressBar = (ProgressBar) findViewById(com.google.android.gms.R.id.progressBar);
		toolbarLayout.setVisibility(View.GONE);
		toolbarVisible = false;
		// A recording that started before the rebuild shows the stop icon and the recording timer,
		// and the other controls are disabled again as they were when it started.
		if (recording)
		{
			recordButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
			recordingLayout.setVisibility(View.VISIBLE);
			speakerButton.setEnabled(false);
			snapshotButton.setEnabled(false);
			lightButton.setEnabled(false);
			pirButton.setEnabled(false);
			qualityButton.setEnabled(false);
		}
		// Restores listen-only audio after the rebuild. Stopping speaking and then listening again
		// leaves the camera in the same mode the speaker button set. In landscape the toolbar is
		// forced visible so the speaker panel can be reached.
		if (speakerOn)
		{
			if (camera != null)
			{
				camera.stopSpeaking(channel);
				camera.startListening(channel, speakerOn);
			}
			speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
			speakerLayout.setVisibility(View.VISIBLE);
			nullLayout.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
			toolbarVisible = true;
			recordButton.setEnabled(false);
		}
		updateLightIcon();
		updatePirIcon();
		updateRecordHint();
		// Below Ice Cream Sandwich the action bar and split bar get tiled stripe backgrounds built
		// in onCreate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			stripeBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(stripeBackground);
			stripeSplitBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getSupportActionBar().setSplitBackgroundDrawable(stripeSplitBackground);
		}
		// The landscape layout has no statistics panel. Clearing these makes the handler's null
		// checks skip the stats and status updates instead of writing to views from the previous
		// layout.
		connectionStatusText = null;
		connectionModeText = null;
		codecText = null;
		resolutionText = null;
		frameRateText = null;
		bitRateText = null;
		showOnlineText = null;
		onlineCountText = null;
		frameCountText = null;
		incompleteFrameText = null;
		recvFrmPreSecText = null;
		dispFrmPreSecText = null;
		performanceText = null;

		// Hardware path: binds the monitor, attaches the camera and sizes the surface to the full
		// display. The local monitorWidth, monitorHeight and monitor here hide the fields of the
		// same names.
		if (!softDecode) {
			monitor = (IMonitor) findViewById(R.id.hardMonitor);
			monitor.SetOnMonitorClickListener(this);
			monitor.setMaxZoom(10.0f);
			monitor.enableDither(camera.mEnableDither);
			monitor.attachCamera(camera, channel);
			softMonitorLayout.setVisibility(View.GONE);
			hardMonitorLayout.setVisibility(View.VISIBLE);
			monitor.SetOnMonitorClickListener(this);
			monitor.cleanFrameQueue();
			monitor.setMediaCodecListener(this);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int monitorWidth = size.x;
			int monitorHeight = size.y;

			SurfaceView monitor = (SurfaceView) this.monitor;
			monitor.getLayoutParams().width = monitorWidth;
			monitor.getLayoutParams().height = monitorHeight;
			monitor.setLayoutParams(monitor.getLayoutParams());
		}else {
			// Soft path: the GL view is initialized and its tap and touch listeners set before
			// applyGlViewVisibility chooses which surface is shown.
			dewarp.initGLView();
			dewarp.setSKWI_GLViewListener(glViewListener);
			dewarp.setTouchClick(dewarpTouchListener);
			applyGlViewVisibility();
			softMonitorLayout.setVisibility(View.VISIBLE);
			hardMonitorLayout.setVisibility(View.GONE);
		}

		// adjustMonitorSize returns at once until a frame size is known. requestVideoMode then
		// asks the device for its current video mode.
		adjustMonitorSize();
		requestVideoMode();

	}
	
	private String qualityName(int quality)
	{
		// A rate below 30 reads as bad, 30 and above as good. For example 12 displayed frames per
		// second out of 20 received gives 60, which reads as good.
		return ((quality < 30) ? getText(R.string.txtBad) : getText(R.string.txtGood)).toString();
	}
	
	//豎向布局
	private void showPortraitLayout(boolean softDecode)
	{
		// Builds the portrait layout with the toolbar, correction arrows and connection statistics
		// panel. As in landscape, all view fields are rebound and the saved state is reapplied.
		setContentView(R.layout.live_view_portrait_pir_dewarp);
		initToolbar();

		hintPirRecordText = (TextView) findViewById(R.id.tvHintPirRecord);

		horizontalScroll = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView);

		moveArrowLayout = (RelativeLayout) findViewById(R.id.movearrow_layout);
		upArrow = (ImageButton) findViewById(R.id.ibtn_movearrow_up);
		downArrow = (ImageButton) findViewById(R.id.ibtn_movearrow_down);
		leftArrow = (ImageButton) findViewById(R.id.ibtn_movearrow_left);
		rightArrow = (ImageButton) findViewById(R.id.ibtn_movearrow_right);
		offsetText = (TextView) findViewById(R.id.tv_offsetView);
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
		speakerButton = (ImageButton) findViewById(R.id.button_speaker);
		recordButton = (ImageButton) findViewById(R.id.button_recording);
		snapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
		lightButton = (ImageButton) findViewById(R.id.button_light);
		pirButton = (ImageButton) findViewById(R.id.button_pir);
		qualityButton = (ImageButton) findViewById(R.id.button_QVGA);
		presetLayout = (LinearLayout) findViewById(R.id.layoutPreset);
		cruiseLayout = (LinearLayout)findViewById(R.id.layoutCruise);
		brightnessLayout = (LinearLayout) findViewById(R.id.layoutBrightness);
		contrastLayout = (LinearLayout) findViewById(R.id.layoutContrast);
		speakerButton.setOnClickListener(buttonClickListener);
		recordButton.setOnClickListener(buttonClickListener);
		snapshotButton.setOnClickListener(buttonClickListener);
		lightButton.setOnClickListener(buttonClickListener);
		pirButton.setOnClickListener(buttonClickListener);
		qualityButton.setOnClickListener(buttonClickListener);
		connectionSlashText = (TextView) findViewById(R.id.txtConnectionSlash);
		resolutionSlashText = (TextView) findViewById(R.id.txtResolutionSlash);
		showFpsText = (TextView) findViewById(R.id.txtShowFPS);
		fpsSlashText = (TextView) findViewById(R.id.txtFPSSlash);
		showBpsText = (TextView) findViewById(R.id.txtShowBPS);
		onlineSlashText = (TextView) findViewById(R.id.txtOnlineNumberSlash);
		showFrameRatioText = (TextView) findViewById(R.id.txtShowFrameRatio);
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
		showOnlineText = (TextView) findViewById(R.id.txtShowOnlineNumber);
		onlineCountText = (TextView) findViewById(R.id.txtOnlineNumber);
		frameCountText = (TextView) findViewById(R.id.txtFrameCount);
		incompleteFrameText = (TextView) findViewById(R.id.txtIncompleteFrameCount);
		recordingTimeText = (TextView) findViewById(R.id.tvRecording);
		presetTipsText = (TextView) findViewById(R.id.tvPresetTips);
		scaleText = (TextView) findViewById(R.id.tvScale);
		scaleText.setVisibility(View.GONE);
		scaleText.setText("1.0X");
		speakerTouchButton = (ImageButton) findViewById(R.id.btn_speaker);
		progressBar = (ProgressBar) findViewById(com.google.android.gms.R.id.progressBar);
		presetFirstButton = (ImageButton) findViewById(R.id.btn_preset_first);
		presetSecondButton = (ImageButton) findViewById(R.id.btn_preset_second);
		presetThirdButton = (ImageButton) findViewById(R.id.btn_preset_third);
		presetFourthButton = (ImageButton) findViewById(R.id.btn_preset_fourth);
		cruisePanButton = (ImageButton) findViewById(R.id.btn_cruise_pan);
		cruiseTiltButton = (ImageButton) findViewById(R.id.btn_cruise_tilt);
		cruiseStopButton = (ImageButton) findViewById(R.id.btn_cruise_stop);
		contrastLowestButton = (ImageButton) findViewById(R.id.btn_contrst_lowest);
		contrastLowButton = (ImageButton) findViewById(R.id.btn_contrst_low);
		contrastMediumButton = (ImageButton) findViewById(R.id.btn_contrst_medium);
		contrastHighButton = (ImageButton) findViewById(R.id.btn_contrst_high);
		contrastHighestButton = (ImageButton) findViewById(R.id.btn_contrst_highest);
		brightnessLowestButton = (ImageButton) findViewById(R.id.btn_brightness_lowest);
		brightnessLowButton = (ImageButton) findViewById(R.id.btn_brightness_low);
		brightnessMediumButton = (ImageButton) findViewById(R.id.btn_brightness_medium);
		brightnessHighButton = (ImageButton) findViewById(R.id.btn_brightness_high);
		brightnessHighestButton = (ImageButton) findViewById(R.id.btn_brightness_highest);
		speakerText = (TextView) findViewById(R.id.speaker_text);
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
		
		if (recording)
		{
			recordButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
			recordingLayout.setVisibility(View.VISIBLE);
			speakerButton.setEnabled(false);
			snapshotButton.setEnabled(false);
			lightButton.setEnabled(false);
			pirButton.setEnabled(false);
			qualityButton.setEnabled(false);
		}

		if (speakerOn)
		{
			if (camera != null)
			{
				camera.stopSpeaking(channel);
				camera.startListening(channel, speakerOn);
			}
			speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
			speakerLayout.setVisibility(View.VISIBLE);
			nullLayout.setVisibility(View.GONE);
			recordButton.setEnabled(false);
		}
		
		updateLightIcon();
		updatePirIcon();
		updateRecordHint();
		
		// Chooses the status colour by comparing the stored text with the connecting and connected
		// strings. Any other text, including an empty status, gets the offline background.
		if (connectionStatusText != null)
		{
			if (getText(R.string.connstus_connecting).toString().equals(connectionStatus))
			{
				connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
			}
			else if (getText(R.string.connstus_connected).toString().equals(connectionStatus))
			{
				connectionStatusText.setBackgroundResource(R.drawable.bg_online);
			}
			else
			{
				connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
			}
		}
		
		// Called after the level buttons are bound, so the dots of known levels reappear.
		restoreLevelSelection();
		
		connectionStatusText.setText(connectionStatus);
		connectionSlashText.setText("");
		resolutionSlashText.setText("");
		showFpsText.setText("");
		fpsSlashText.setText("");
		showBpsText.setText("");
		onlineSlashText.setText("");
		showFrameRatioText.setText("");
		frameCountSlashText.setText("");
		recvFrmSlashText.setText("");

		if(camera!=null){
			// The float division gives the share of received frames that were displayed, times
			// 100. For example 15 over 20 gives 75. With 0 received frames, a positive count gives
			// Infinity, which casts to Integer.MAX_VALUE, and 0 over 0 gives NaN, which casts to
			// 0.
			int qualityRate = (int) (((float) camera.getDispFrmPreSec() / camera.getRecvFrmPreSec()) * 100);
			performanceText.setText(qualityName(qualityRate));
		}
		
		// Detailed statistics start hidden. showConnectionInfo reveals them once the info panel
		// has been tapped enough times.
		connectionModeText.setVisibility(View.GONE);
		codecText.setVisibility(View.GONE);
		frameRateText.setVisibility(View.GONE);
		bitRateText.setVisibility(View.GONE);
		frameCountText.setVisibility(View.GONE);
		incompleteFrameText.setVisibility(View.GONE);
		recvFrmPreSecText.setVisibility(View.GONE);
		dispFrmPreSecText.setVisibility(View.GONE);
		
		// The counter is a static field of MultiViewActivity, so taps from earlier visits also
		// count toward the threshold of 10 in showConnectionInfo.
		cameraInfoLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MultiViewActivity.nShowMessageCount++;
				showConnectionInfo();
			}
		});
		
		if (!softDecode) {
			monitor = (IMonitor) findViewById(R.id.hardMonitor);
			monitor.SetOnMonitorClickListener(this);
			monitor.setMaxZoom(10.0f);
			monitor.enableDither(camera.mEnableDither);
			monitor.attachCamera(camera, channel);
			softMonitorLayout.setVisibility(View.GONE);
			hardMonitorLayout.setVisibility(View.VISIBLE);
			monitor.cleanFrameQueue();
			monitor.setMediaCodecListener(this);
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int monitorWidth = size.x;
			int monitorHeight = size.y;
			
			
			// Only the width is set now. The height follows the measured height of
			// hardMonitorLayout.
			final SurfaceView monitor = (SurfaceView)this.monitor;
			monitor.getLayoutParams().width = monitorWidth;
			
			// wait until the layout has been measured before sizing the monitor
			handler.post(new Runnable()
			{
				public void run()
				{
					if (hardMonitorLayout.getMeasuredHeight() == 0)
					{
						// While the layout still measures 0, the runnable re-posts itself every
						// 200 ms. It stops re-posting once a non-zero height is applied.
						handler.postDelayed(this, 200);
					}
					else
					{
						monitor.getLayoutParams().height = hardMonitorLayout.getMeasuredHeight();
						monitor.setLayoutParams(monitor.getLayoutParams());
					}
				}
			});
		}
		else {
			dewarp.initGLView();
			dewarp.setSKWI_GLViewListener(glViewListener);
			dewarp.setTouchClick(dewarpTouchListener);
			applyGlViewVisibility();
			softMonitorLayout.setVisibility(View.VISIBLE);
			hardMonitorLayout.setVisibility(View.GONE);
		}

		// Returning false leaves every touch to the scroll view's own handling.
		if (horizontalScroll != null) {
			horizontalScroll.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return false;
				}
			});
		}
		adjustMonitorSize();
		requestVideoMode();
	}

	/**
	 * Fills the status-to-resource maps that the update methods read. onCreate calls it before
	 * building the first layout, and that layout already calls updateLightIcon, updatePirIcon and
	 * updateRecordHint. heightByMode pairs quality 1 with 720 and quality 3 with 480.
	 */
	private void initIconMaps(){
		lightIcons.put(LINGT_ON, R.drawable.btn_light_h);
		lightIcons.put(LINGT_OFF, R.drawable.btn_light_n);
		pirIcons.put(PIR_ON, R.drawable.btn_pir_h);
		pirIcons.put(PIR_OFF, R.drawable.btn_pir_n);
		recordHintVisibility.put(PIR_RECORD_ON, View.VISIBLE);
		recordHintVisibility.put(PIR_RECORD_OFF, View.GONE);
		heightByMode.put(1, heightHd);
		heightByMode.put(3, 480);
	}

	/**
	 * Registers as camera listener. Only when the session is not yet connected does it connect,
	 * start channel 0 with the view account and password, and request the supported streams,
	 * device info and time zone. The audio output format request and the device time update are
	 * sent on every call.
	 */
	private void connectToCamera()
	{
		if (camera != null)
		{
			camera.SetCameraListener(this);
			if (!camera.isSessionConnected())
			{
				camera.connect(devUid);
				camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			}
			
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

			// getRawOffset excludes daylight saving. Example: UTC+8 gives 480 minutes, fMinuts 0
			// and fHours 8. UTC+5:30 gives 330 minutes, fMinuts 0.5 and fHours 5.5.
			int timeZoneOffsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
			float fMinuts = (timeZoneOffsetMinutes % 60) / 60f;
			float fHours = (timeZoneOffsetMinutes / 60) + fMinuts;
			// Seconds since the epoch, narrowed to int for the time request together with the
			// fractional hour offset computed above.
			long curTime = System.currentTimeMillis() / 1000;
			camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SETDEVICETIME_REQ, CustomCommand.SMsgAVIoctrlSetDeviceTimeReq.parseContent((int) curTime, fHours));
		}
	}

    /**
     * Registers for IOTC callbacks and starts the show on the current channel in the chosen decode
     * mode. It then shows the progress dialog and posts the first status and record queries. It
     * ends with two ctrl requests of types 1542 and 1538 built by the contrast request helper. In
     * hardware mode it also re-attaches the monitor, because releaseDeviceResources detached it.
     */
    private void startLiveStream()
    {
        if (camera != null)
        {
            camera.registerIOTCListener(this);
            camera.startShow(channel, false, softDecode);
            showDialog();
            handler.post(queryStatusTask);
			handler.post(queryRecordTask);
            camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(channel));
            camera.sendIOCtrl(0, 1538, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(channel));
            
            // Restores listening after a pause when the speaker was on.
            if (speakerOn)
            {
                camera.startListening(channel, speakerOn);
            }
        }
        
        if(!softDecode)
        {
            monitor.attachCamera(camera, channel);
        }
    }
    
	/**
	 * Sends the light and PIR status requests. The replies reach the handler through
	 * receiveIOCtrlData and redraw the two icons. It is posted once on resume and again after a
	 * reconnect.
	 */
	private Runnable queryStatusTask = new Runnable()     //查詢幾個功能的狀態
	{
		public void run()
		{
			camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_REQ, CustomCommand.SMsgAVIoctrlGetLightStatusReq.parseContent());
			camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_REQ, CustomCommand.SMsgAVIoctrlGetPIRStatusReq.parseContent());
		}
	};
	
	/**
	 * Sends one record status request. The handler re-posts this task 10 s after each reply, which
	 * forms a poll loop. releaseDeviceResources removes the pending post, and replies that arrive
	 * while paused are dropped, so the loop restarts only when onResume posts it again.
	 */
	private Runnable queryRecordTask = new Runnable()
	{
		public void run()
		{
			camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_REQ, CustomCommand.SMsgAVIoctrlGetRecordStatusReq.parseContent());
		}
	};

    /**
     * Called from onPause. The order matters: the pending queries are removed first so none fires
     * later, then callbacks are unregistered so no new messages arrive, then audio and the show
     * stop. Any recording is then ended and its UI reset, and the monitor is detached last.
     */
    private void releaseDeviceResources()   //release device resource
    {
    	Log.e("LiveStop", "releaseDeviceResource---");
    	if (camera != null)
    	{
    		Log.e("LiveStop", "releaseDeviceResource---1");
    		handler.removeCallbacks(queryStatusTask);
    		Log.e("LiveStop", "releaseDeviceResource---2");
			handler.removeCallbacks(queryRecordTask);
    		Log.e("LiveStop", "releaseDeviceResource---13");
    		camera.unregisterIOTCListener(this);
    		Log.e("LiveStop", "releaseDeviceResource---14");
    		camera.stopSpeaking(channel);
    		Log.e("LiveStop", "releaseDeviceResource---15");
    		camera.stopListening(channel);
    		Log.e("LiveStop", "releaseDeviceResource---16");
    		camera.stopShow(channel);
    	}
    	
    	// A recording in progress ends here, so leaving the screen also stops writing the file and
    	// stops the timer thread.
    	if (recording)
    	{
    		Log.e("LiveStop", "releaseDeviceResource---17");
    		camera.stopRecording();
    		Log.e("LiveStop", "releaseDeviceResource---18");
    		recordTimer.stopTimer();
    		Log.e("LiveStop", "releaseDeviceResource---19");
			recordButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
    		Log.e("LiveStop", "releaseDeviceResource---20");
    		recordingLayout.setVisibility(View.GONE);
    		Log.e("LiveStop", "releaseDeviceResource---21");
    		recording = false;
    	}

		Log.e("LiveStop", "releaseDeviceResource---**");
    	if (monitor != null)
    	{
			Log.e("LiveStop", "releaseDeviceResource---22");
    		monitor.deattachCamera();
    	}
    	Log.e("LiveStop", "releaseDeviceResource---over");
    }
    
	/**
	 * Portrait only. The back arrow calls saveAndExit, the correction button opens the correction
	 * dialog, and the hidden confirm button ends manual correction. The title comes from
	 * deviceInfo, so deviceInfo must have been found in onCreate.
	 */
	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.btn_back_selector);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				saveAndExit();
			}
		});
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(deviceInfo.NickName);

		confirmButton = (Button) findViewById(R.id.btn_right);
		confirmButton.setVisibility(View.GONE);
		confirmButton.setText(getString(R.string.btn_Ok));
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Leaves manual correction and stores the adjusted centre through
				// dewarp.setSpCenter. A 720-pixel-high frame stores the 720p X and Y keys; any
				// other height, for example 480, stores the 480p keys.
				dewarp.mSnapView = false;
				dewarp.mUpdateView = false;
				dewarp.mManualCorring = false;
				if (frameHeight == heightHd){
					dewarp.setSpCenter("Center720pViewX", dewarp.mSnapView720pX);
					dewarp.setSpCenter("Center720pViewY", dewarp.mSnapView720pY);
				}else{
					dewarp.setSpCenter("Center480pViewX", dewarp.mSnapView480pX);
					dewarp.setSpCenter("Center480pViewY", dewarp.mSnapView480pY);
				}
				correctionButton.setVisibility(View.VISIBLE);
				moveArrowLayout.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
			}
		});

		correctionButton = (ImageButton) findViewById(R.id.imagebtn_right);
		correctionButton.setImageResource(R.drawable.btn_corr_switch);
		correctionButton.setVisibility(View.VISIBLE);
		correctionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showCorrectionDialog();
			}
		});
	}

	/**
	 * Builds the auto/manual/cancel dialog. Auto only raises dewarp's update and auto-correction
	 * flags. Manual copies the current centre into the snap fields, so the arrows start from where
	 * the view already is. It also disables the quality button and swaps the correction button for
	 * the confirm button and arrow pad.
	 */
	private void showCorrectionDialog(){

		View dialogLayout = View.inflate(LiveViewActivity.this, R.layout.correction_dialog_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();
		Button autoButton = (Button) dialogLayout.findViewById(R.id.btnAuto);
		Button manualButton = (Button) dialogLayout.findViewById(R.id.btnManual);
		ImageButton cancelButton = (ImageButton) dialogLayout.findViewById(R.id.ibtn_cancel);

		autoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				dewarp.mUpdateView = true;
				dewarp.mAutoCorr = true;
				Log.d("dewarp_debug", "btnAuto");
			}
		});

		manualButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				qualityButton.setEnabled(false);
				dewarp.mManualCorring = true;
				dewarp.mSnapView = true;
				dewarp.mUpdateView = true;
				if (frameHeight == heightHd){
					dewarp.mSnapView720pX = dewarp.mView720pX;
					dewarp.mSnapView720pY = dewarp.mView720pY;
					Log.d("dewarp_debug", String.format("(%d,%d)", dewarp.mSnapView720pX,dewarp.mSnapView720pY));
				}else{
					dewarp.mSnapView480pX = dewarp.mView480pX;
					dewarp.mSnapView480pY = dewarp.mView480pY;
					Log.d("dewarp_debug", String.format("(%d,%d)", dewarp.mSnapView480pX,dewarp.mSnapView480pY));
				}
				correctionButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.VISIBLE);
				moveArrowLayout.setVisibility(View.VISIBLE);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Queries the session so the peer NAT type can go into the mode text. Nothing changes until
	 * the shared tap counter reaches 10. From then on each call fills the mode, codec and
	 * separator texts and shows all the detail fields. It relies on the portrait text views, and
	 * only the portrait layout sets the panel listener that calls it.
	 */
	private void showConnectionInfo()
	{
		St_SInfo st = new St_SInfo();
		IOTCAPIs.IOTC_Session_Check(camera.getMSID(), st);
		if (MultiViewActivity.nShowMessageCount >= 10)
		{
			connectionStatusText.setText(connectionStatus);
			connectionModeText.setText(
					new StringBuilder().append(connectionModeName(camera!=null?camera.getSessionMode():-1)).append(" C: ")
							.append(IOTCAPIs.IOTC_Get_Nat_Type()).append(", D: ").
							append(st.NatType).append(",R").
							append(camera.getbResend())
							.toString()
			);
			codecText.setText((softDecode) ? " SW" : " HW");
			
			connectionSlashText.setText(" / ");
			resolutionSlashText.setText(" / ");
			showFpsText.setText(getText(R.string.txtFPS));
			fpsSlashText.setText(" / ");
			showBpsText.setText(getText(R.string.txtBPS));
			onlineSlashText.setText(" / ");
			showFrameRatioText.setText(getText(R.string.txtFrameRatio));
			frameCountSlashText.setText(" / ");
			qualityText.setText(getText(R.string.txtQuality));
			recvFrmSlashText.setText(" / ");

			
			connectionModeText.setVisibility(View.VISIBLE);
			codecText.setVisibility(View.VISIBLE);
			frameRateText.setVisibility(View.VISIBLE);
			bitRateText.setVisibility(View.VISIBLE);
			showOnlineText.setVisibility(View.VISIBLE);
			onlineCountText.setVisibility(View.VISIBLE);
			frameCountText.setVisibility(View.VISIBLE);
			incompleteFrameText.setVisibility(View.VISIBLE);
			recvFrmPreSecText.setVisibility(View.VISIBLE);
			dispFrmPreSecText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Counts recording time on its own thread by polling the clock. Each time 1000 ms or more have
	 * passed since the last tick, it advances the total, formats it as minutes:seconds and posts
	 * the text to the UI. The UI runnable ends the recording at three minutes. stopTimer, or the
	 * auto stop, clears running so the loop exits.
	 */
	private class RecordTimerThread extends Thread
	{
		long now = 0, last = 0, time = 0;
		public boolean running = false;
		Time t = new Time("UTC");
		String tts;
		
		public void stopTimer()
		{
			running = false;
		}
		
		@Override
		public void run()
		{
			running = true;
			while (running)
			{
				now = System.currentTimeMillis();
				if (now - last >= 1000)
				{
					// The first pass always lands here, because last starts at 0, so counting
					// begins from the second tick. After that, a gap of 1000 to 1999 ms adds its
					// full length: ticks at 1000 ms and 1003 ms add 1000 and 1003, and the display
					// reads 00:01 then 00:02. A gap of 2000 ms or more adds nothing.
					if (now - last >= 2000)
					{
						time += 0;
					}
					else
					{
						time += now - last;
					}
					// The Time object is in UTC, so the elapsed milliseconds format without a zone
					// offset. For example 65000 ms gives "01:05".
					t.set(time);
					tts = t.format("%M:%S");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							recordingTimeText.setText(tts);
							// recording stops automatically after three minutes
							if (time >= 3 * 60 * 1000 && recording)
							{
								// Restores the same controls the record button restores when
								// stopping, plus snapshot, light and PIR. Clearing running from
								// this UI runnable ends the timer loop on its next check.
								speakerButton.setClickable(true);
								speakerButton.setEnabled(true);
								snapshotButton.setEnabled(true);
								lightButton.setEnabled(true);
								pirButton.setEnabled(true);
								qualityButton.setEnabled(true);
								recordingLayout.setVisibility(View.GONE);
								camera.stopListening(channel);
								camera.stopSpeaking(channel);
								recordButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
								camera.stopRecording();
								recording = false;
								running = false;
							}
						}
					});
					last = now;
				}
			}
			// Runs after the loop ends for any reason, so both a manual stop and the three-minute
			// stop ask the media scanner to index the finished file.
			if (!TextUtils.isEmpty(recordingPath))
			{
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recordingPath)));
			}
		}
	}
	
	/**
	 * Returns the speaker, record and quality buttons to their idle look and hides the
	 * push-to-talk panel. The speaker button calls it before applying its toggle.
	 */
	private void resetAudioControls()
	{
		recordButton.setEnabled(true);
		speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
		qualityButton.setBackgroundResource(R.drawable.btn_qvga_switch);
		speakerLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Builds "IMG_" plus the four-digit year, two-digit month and day, an underscore, two-digit
	 * hour, minute and second, and ".jpg". Single digits get a leading zero, so month 3 becomes 03
	 * and hour 9 becomes 09. The calendar month is zero-based, hence the +1.
	 */
	private static String generateSnapshotName()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		StringBuffer name = new StringBuffer();
		name.append("IMG_");
		name.append(year);
		if (month < 10)
			name.append('0');
		name.append(month);
		if (day < 10)
			name.append('0');
		name.append(day);
		name.append('_');
		if (hour < 10)
			name.append('0');
		name.append(hour);
		if (minute < 10)
			name.append('0');
		name.append(minute);
		if (second < 10)
			name.append('0');
		name.append(second);
		name.append(".jpg");
		return name.toString();
	}
	
	/**
	 * Same timestamp layout as the snapshot name, with no prefix and ending in ".mp4".
	 */
	private static String generateVideoName()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		StringBuffer name = new StringBuffer();
		name.append(year);
		if (month < 10)
			name.append('0');
		name.append(month);
		if (day < 10)
			name.append('0');
		name.append(day);
		name.append('_');
		if (hour < 10)
			name.append('0');
		name.append(hour);
		if (minute < 10)
			name.append('0');
		name.append(minute);
		if (second < 10)
			name.append('0');
		name.append(second);
		name.append(".mp4");
		return name.toString();
	}
	
	private static boolean isStorageMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Filled by initIconMaps. Keys are the status values from the device or the buttons, and
	 * values are drawable ids or View visibility constants.
	 */
	private HashMap<Integer, Integer> lightIcons = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> pirIcons = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> recordHintVisibility = new HashMap<Integer, Integer>();

	private HashMap<Integer, Integer> heightByMode = new HashMap<Integer, Integer>();


	/**
	 * Looks up the drawable for lightStatus. A status with no entry yields null, and unboxing it
	 * throws NullPointerException, which is caught and printed, so the old background stays.
	 */
	private void updateLightIcon()     
	{
		try
		{
			lightButton.setBackgroundResource(lightIcons.get(lightStatus));
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup for the PIR icon. An unmapped status leaves the old background after the caught
	 * exception.
	 */
	private void updatePirIcon()
	{
		try
		{
			pirButton.setBackgroundResource(pirIcons.get(pirStatus));
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps recordStatus to the hint's visibility. An unmapped status leaves the visibility
	 * unchanged after the caught exception.
	 */
	private void updateRecordHint()
	{
		try
		{
			hintPirRecordText.setVisibility(recordHintVisibility.get(recordStatus));
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compresses the newest frame to JPEG at quality 80. This happens under frameLock because
	 * receiveFrameData recycles and replaces lastFrame. The method then stores the channel and
	 * snapshot in the device's database row, records the audio mode on the camera, and finishes
	 * with RESULT_OK plus the identifying extras. A recycled or missing frame leaves jpeg null, so
	 * the row keeps its old snapshot.
	 */
	private void saveAndExit()
	{
		byte[] jpeg = null;
		synchronized (frameLock)
		{
			if (lastFrame != null && !lastFrame.isRecycled())
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				lastFrame.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				jpeg = bos.toByteArray();
			}
		}
		
		try
		{
			// Looks up the first row whose devUID matches. With no row, nothing is saved. A
			// DbException is printed and the exit still proceeds.
			DeviceBase mDevice = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
			if (mDevice != null)
			{
				mDevice.setCamera_channel(channel);
				if (jpeg != null)
				{
					Glog.E(TAG, "====snapshot != null====");
					mDevice.setSnapshot(jpeg);
				}
				BaseApplication.getDbManager().saveOrUpdate(mDevice);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		
		if (camera != null)
		{
			if (speakerOn)
			{
				camera.LastAudioMode = 1;
			}
			else if (talkEnabled)
			{
				camera.LastAudioMode = 2;
			}
			else
			{
				camera.LastAudioMode = 0;
			}
		}

		// The caller reads these keys. "snapshot" may be null when no frame was available.
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUuid);
		bundle.putString("dev_uid", devUid);
		bundle.putString("dev_nickname", deviceInfo.NickName);
		bundle.putByteArray("snapshot", jpeg);
		bundle.putInt("camera_channel", channel);
		bundle.putInt("OriginallyChannelIndex", originalChannel);
		bundle.putInt("MonitorIndex", monitorIndex);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		this.setResult(RESULT_OK, mIntent);
		LiveViewActivity.this.finish();
	}

	/**
	 * Resets every contrast button to the plain dot before one is marked with the large dot.
	 */
	private void clearContrastSelection()
	{
		contrastLowestButton.setImageResource(R.drawable.btn_level_dot);
		contrastLowButton.setImageResource(R.drawable.btn_level_dot);
		contrastMediumButton.setImageResource(R.drawable.btn_level_dot);
		contrastHighButton.setImageResource(R.drawable.btn_level_dot);
		contrastHighestButton.setImageResource(R.drawable.btn_level_dot);
	}
	
	/**
	 * Resets every brightness button to the plain dot before one is marked with the large dot.
	 */
	private void clearBrightnessSelection()
	{
		brightnessLowestButton.setImageResource(R.drawable.btn_level_dot);
		brightnessLowButton.setImageResource(R.drawable.btn_level_dot);
		brightnessMediumButton.setImageResource(R.drawable.btn_level_dot);
		brightnessHighButton.setImageResource(R.drawable.btn_level_dot);
		brightnessHighestButton.setImageResource(R.drawable.btn_level_dot);
	}
	
	/**
	 * Redraws the selected dot after a layout rebuild. Level 1 marks the highest button and 5 the
	 * lowest. A level outside 1 to 5 leaves the dots as they are.
	 */
	private void restoreLevelSelection()
	{
		if (contrastKnown)
		{
			switch (contrastLevel)
			{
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
			}
		}
		if (brightnessKnown)
		{
			switch (brightnessLevel)
			{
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
			}
		}
	}
	
	/**
	 * Asks the device for the video mode of the current channel. It is sent after each layout
	 * build.
	 */
	private void requestVideoMode()
	{
		if (camera != null)
		{
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(channel));
		}
	}

	/**
	 * Multiplies free blocks by the block size and converts to mebibytes. For example 1,000,000
	 * blocks of 4096 bytes gives 3906. The block size is held in a long, so the product is
	 * computed in long arithmetic.
	 */
	private long availableSpaceMb()
	{
		StatFs space = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = space.getBlockSize();
		return space.getAvailableBlocks() * blockSize / 1024L / 1024L;
	}

	/**
	 * Fits the video view to the screen, keeping the frame's aspect ratio, and records the chosen
	 * DisplayMode. Padding changes are posted to the handler, and the new layout params are
	 * applied on the UI thread.
	 */
	private void adjustMonitorSize()
	{
		if (frameHeight == 0 || frameWidth == 0)
		{
			return;
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int monitorWidth = size.x;
		final int monitorHeight = size.y;

		// With soft decoding, surfaceView is not assigned here. The method keeps whatever view was
		// assigned before, and returns at the next check while that is null.
		if (!softDecode) 	//硬解
			surfaceView = (SurfaceView) this.monitor;
		if (surfaceView == null || hardMonitorLayout == null)
			return;
		// Portrait: the full screen width, with the height scaled by the frame's aspect ratio. For
		// example a 1080-wide screen and a 1280x720 frame give 1080*720/1280 = 607.
		if (monitorHeight >= monitorWidth)
		{
			displayMode = DisplayMode.PORTRAIT;
			surfaceView.getLayoutParams().width = monitorWidth;
			surfaceView.getLayoutParams().height = (int) ((float) (frameHeight * monitorWidth) / frameWidth);
		}
		else
		{
			if (surfaceView.getLayoutParams().width > monitorWidth)
			{
				// The view is wider than the screen, so the width is fitted and the view is
				// centred vertically. For example a 1920x1200 screen and a 1280x720 frame give
				// height 1080 and top padding (1200-1080)/2 = 60.
				displayMode = DisplayMode.LANDSCAPE_COL_MAJOR;
				surfaceView.getLayoutParams().width = monitorWidth;
				surfaceView.getLayoutParams().height = (int) ((float) (monitorWidth * frameHeight) / frameWidth);
				final int padTop = surfaceView.getLayoutParams().height;
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						hardMonitorLayout.setPadding(0, (monitorHeight - padTop) / 2, 0, 0);
					}
				});
			}
			else
			{
				// The view fills the screen in both directions. Because the width equals
				// monitorWidth, the posted left padding is always (monitorWidth - monitorWidth)/2
				// = 0.
				displayMode = DisplayMode.LANDSCAPE_ROW_MAJOR;
				surfaceView.getLayoutParams().height = monitorHeight;
				surfaceView.getLayoutParams().width = monitorWidth;
				final int padLeft = surfaceView.getLayoutParams().width;
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						hardMonitorLayout.setPadding((monitorWidth - padLeft) / 2, 0, 0, 0);
					}
				});
			}
		}
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				surfaceView.setLayoutParams(surfaceView.getLayoutParams());
			}
		});
	}
	
	// /////////////////////////////////////////////////////////////////
	// ///////////////////implement listener////////////////////////////
	// /////////////////////////////////////////////////////////////////
	
	private Handler handler = new Handler()
	{ 
		// The Handler binds to the looper of the thread that builds the activity, which is the
		// main thread, so every case may touch views. msg.what carries either a connection result
		// code or an IO ctrl type, with 99, 98 and 1900 used for internal events. avChannel
		// defaults to 0 when the bundle lacks it.
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive while paused are lost. This includes a record-status reply, so
			// the 10-second record poll stays stopped until onResume posts it again.
			if (!handlerActive)
				return;
			Bundle bundle = msg.getData();
			int avChannel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			St_SInfo st = new St_SInfo();
			IOTCAPIs.IOTC_Session_Check(camera.getMSID(), st);
			Log.d(TAG, "showNotification mHandler " + msg.what);
			switch (msg.what)
			{
				case MyCamera.CONNECTION_STATE_WRONG_PASSWORD:
					connectionStatus = getText(R.string.connstus_wrong_password).toString();
					if(connectionStatusText != null)
					{
						connectionStatusText.setText(connectionStatus);
						connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
					}
					break;
				case MyCamera.CONNECTION_STATE_CONNECTING:
					// A late CONNECTING notice is ignored when the session and channel are both
					// already up, so it cannot overwrite the connected status.
					if(camera.isSessionConnected() && camera.isChannelConnected(channel)) break;
					connectionStatus = getText(R.string.connstus_connecting).toString();
					if(connectionStatusText != null)
					{
						connectionStatusText.setText(connectionStatus);
						connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
					}
					break;
				case MyCamera.CONNECTION_STATE_CONNECTED:
					// Shows "connected" only for this channel. Session messages carry no
					// avChannel, so for them this test passes only when channel is 0.
					if(camera.isSessionConnected() && avChannel == channel && camera.isChannelConnected(channel))
					{
						connectionStatus = getText(R.string.connstus_connected).toString();
						if(connectionStatusText != null)
						{
							connectionStatusText.setText(connectionStatus);
							connectionStatusText.setBackgroundResource(R.drawable.bg_online);
						}
					}
					// Completes the reconnect started by message 6. It connects and starts the
					// show again, re-queries status at 50 ms and record status at 150 ms, and
					// rebuilds the layout for the current orientation.
					if (reconnectPending)
					{
						reconnectPending = false;
						camera.connect(devUid);
						camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
						camera.startShow(channel, false, softDecode);
						handler.postDelayed(queryStatusTask, 50);
						handler.postDelayed(queryRecordTask, 150);
						Configuration configuration = getResources().getConfiguration();
						if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									showPortraitLayout(softDecode);
								}
							});
						}
						else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									showLandscapeLayout(softDecode);
								}
							});
						}
					}
					break;
				case MyCamera.CONNECTION_STATE_DISCONNECTED:
					connectionStatus = getText(R.string.connstus_disconnect).toString();
					if(connectionStatusText != null)
					{
						connectionStatusText.setText(connectionStatus);
						connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
					}
					break;
				case MyCamera.CONNECTION_STATE_UNKNOWN_DEVICE:
					connectionStatus = getText(R.string.connstus_disconnect).toString();
					if(connectionStatusText != null)
					{
						connectionStatusText.setText(connectionStatus);
						connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
					}
					break;
				// Session result 6 marks a reconnect as pending, disconnects and detaches the
				// monitor. After 2 s it reconnects, starts channel 0 and re-sends the device,
				// audio and time zone requests, the 1542 request, and the status queries. The
				// CONNECTED case then finishes the restart.
				case 6:
					reconnectPending = true;
					if (camera != null)
					{
						camera.disconnect();
						if (monitor != null)
						{
							monitor.deattachCamera();
						}
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								camera.disconnect();
								camera.connect(devUid);
								camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
								camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(channel));
								handler.postDelayed(queryStatusTask, 100);
								handler.postDelayed(queryRecordTask, 150);
							}
						}, 2000);
					}
					break;
				case MyCamera.CONNECTION_STATE_CONNECT_FAILED:
					connectionStatus = getText(R.string.connstus_connection_failed).toString();
					if(connectionStatusText != null)
					{
						connectionStatusText.setText(connectionStatus);
						connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
					}
					break;
				// Posted by receiveFrameInfo. It refreshes every statistic that exists in the
				// current layout. It also derives quality from the frame width's digits: "640"
				// gives 3 and "1280" gives 1, so a 1280x720 stream sets 1.
				case 99:
					if(resolutionText != null)
					{
						resolutionText.setText(String.valueOf(frameWidth) + "x" + String.valueOf(frameHeight) + "   ");
						if (String.valueOf(frameWidth).toString().contains("640"))
						{
							quality = 3;
						}
						else if (String.valueOf(frameWidth).toString().contains("1280"))
						{
							quality = 1;
						}
					}
					if(frameRateText != null)
						frameRateText.setText(String.valueOf(frameRate) + "   ");
					if(bitRateText != null)
						bitRateText.setText(String.valueOf(bitRate) + "Kbps   ");
					if(onlineCountText != null)
						onlineCountText.setText(String.valueOf(onlineCount) + "   ");
					if(frameCountText != null)
						frameCountText.setText(String.valueOf(frameCount) + "   ");
					if(incompleteFrameText != null)
						incompleteFrameText.setText(String.valueOf(incompleteFrameCount) + "   ");
					if(connectionModeText != null)
					connectionModeText.setText(
							new StringBuilder().append(connectionModeName(camera!=null?camera.getSessionMode():-1)).append(" C: ")
									.append(IOTCAPIs.IOTC_Get_Nat_Type()).append(", D: ").
									append(st.NatType).append(",R").
									append(camera.getbResend())
									.append("   ")
									.toString()
					);
					if(recvFrmPreSecText != null)
					recvFrmPreSecText.setText(String.valueOf(camera.getRecvFrmPreSec()) + "   ");
					if(dispFrmPreSecText != null)
					dispFrmPreSecText.setText(String.valueOf(camera.getDispFrmPreSec()) + "   ");
					if(performanceText != null){
						int qualityRate = (int) (((float) camera.getDispFrmPreSec() / camera.getRecvFrmPreSec()) * 100);
						performanceText.setText(qualityName(qualityRate));
					}
					break;
				// Posted after the media scanner has indexed a new snapshot. It confirms the
				// snapshot with a toast.
				case 98:
					Toast.makeText(LiveViewActivity.this, LiveViewActivity.this.getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
					break;
				case 1900:
					dismissDialog();
					break;
				// The reply's first four bytes are read as a little-endian int and become the new
				// PIR status.
				case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_PIR_STATUS_RESP:
					pirStatus = Packet.byteArrayToInt_Little(data,0);
					updatePirIcon();
					break;
				// The result is decoded but the icon does not change here. The PIR button already
				// toggled it when the request was sent.
				case CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_RESP:
					int result = Packet.byteArrayToInt_Little(data,0);
					break;
				case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_LIGHT_STATUS_RESP:
					lightStatus =  Packet.byteArrayToInt_Little(data,0);
					updateLightIcon();
					break;
				// Same for the light: the icon was toggled when the request was sent.
				case CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_RESP:
					result = Packet.byteArrayToInt_Little(data,0);
					break;
				case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_RECORD_STATUS_RESP:
					// poll the record status again in 10 s
					handler.postDelayed(queryRecordTask, 10000);
					// The status is read after the next poll has already been scheduled, so the
					// poll continues even when the hint update fails.
					recordStatus = Packet.byteArrayToInt_Little(data,0);
					Log.d(TAG, "GET_RECORD_STATUS  result  " + recordStatus);
					updateRecordHint();
					break;
				
				// The contrast level is read from byte 5 of the payload as a signed byte.
				// contrastKnown is set before any range check, and a value outside 1 to 5 leaves
				// the dots unchanged.
				case 1543:
					contrastKnown = true;
					contrastLevel = (int) data[4];
					switch (contrastLevel)
					{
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
					}
					break;
				// A little-endian 0 in the first four bytes shows the success tip, and any other
				// value the failure tip. Either tip reverts to the default preset text after 2 s.
				case 1089:
					int preset = Packet.byteArrayToInt_Little(data, 0);
					if (preset == 0)
					{
						presetTipsText.setText(getText(R.string.tips_preset_successful));
						
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								presetTipsText.setText(getText(R.string.tips_preset));
							};
						}, 2000);
					}
					else
					{
						presetTipsText.setText(getText(R.string.tips_preset_failed));
						
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								presetTipsText.setText(getText(R.string.tips_preset));
							};
						}, 2000);
					}
					break;
				case 1091:
					Packet.byteArrayToInt_Little(data, 0);
					Packet.byteArrayToInt_Little(data, 4);
					break;
				// Unlike the contrast case, only levels 1 to 5 are accepted. Any other byte leaves
				// brightnessKnown and the dots unchanged.
				case 1539:
					if (data[4]>0 && data[4]<6){
					brightnessKnown = true;
					brightnessLevel = (int) data[4];
					switch (brightnessLevel)
					{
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
					}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Tap handler of the dewarp GL view. It toggles toolbarVisible and slides both bars in or out.
	 * The toolbar becomes INVISIBLE and keeps its space, while the title bar becomes GONE.
	 */
	private SKWI_GLViewListener glViewListener = new SKWI_GLViewListener()
	{
		@Override
		public void OnClick()
		{
			if (toolbarVisible)
			{
				toolbarVisible = false;
				if (toolbarLayout != null)
				{
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					toolbarLayout.setVisibility(View.INVISIBLE);
				}
				if (titleBarLayout != null)
				{
					titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
					titleBarLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				toolbarVisible = true;
				if (toolbarLayout != null)
				{
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
				}
				if (titleBarLayout != null)
				{
					titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_show));
					titleBarLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Every event goes to dewarp first. A single-pointer gesture counts as a tap while each move
	 * stays within 10 px of the down point on both axes. A tap's release toggles the toolbar,
	 * which is animated only in landscape. After each handled event, setViewX is updated and
	 * copied to dewarp.mSetViewX.
	 */
	private View.OnTouchListener dewarpTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			float upX = 0.0F;
			dewarp.setOnTouchEvent(event);
			float x;
			if (event.getPointerCount() == 1)
			{
				switch (event.getAction())
				{
					// x keeps the down position, so this event subtracts it from setViewX.
					case MotionEvent.ACTION_DOWN:
					{
						x = event.getX();
						float y = event.getY();
						Log.d("dewarp_debug", "ACTION_DOWN:" + x);
						touchDownX = x;
						touchDownY = y;
						break;
					}
					// upX is the release position and x ends as 0, so this event adds upX to
					// setViewX. For example a drag from 300 to 420 first subtracts 300 and then
					// adds 420, for a net +120. Move events and multi-pointer events change
					// nothing.
					case MotionEvent.ACTION_UP:
					{
						upX = event.getX();
						Log.d("dewarp_debug", "ACTION_UP: " + upX);
						// a release without movement toggles the toolbar in landscape
						if (isTap)
						{
							if (toolbarVisible)
							{
								toolbarVisible = false;
								if (isLandscape() && toolbarLayout != null)
								{
									toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
									toolbarLayout.setVisibility(View.GONE);
								}
							}
							else
							{
								toolbarVisible = true;
								if (isLandscape() && toolbarLayout != null)
								{
									toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
									toolbarLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						x = 0.0F;
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						float moveX = event.getX();
						float moveY = event.getY();
						int dx = Math.abs(Math.round(touchDownX - moveX));
						int dy = Math.abs(Math.round(touchDownY - moveY));
						Log.d("dewarp_debug", "x: " + dx + ", y: " + dy);
						// Moves within 10 px on both axes keep the gesture a tap. A larger move in
						// either axis marks it as a drag, so its release does not toggle the
						// toolbar.
						if (dx <= 10 && dy <= 10)
						{
							isTap = true;
							x = 0.0F;
							break;
						}
						isTap = false;
						x = 0.0F;
						break;
					}
					// Other actions return before setViewX is touched.
					default:
						return false;
				}
			}
			else
			{
				x = 0.0F;
			}
			viewFinishX = x - upX;
			setViewX = setViewX - viewFinishX;
			Log.d("dewarp_debug", "mViewfinshX: " + viewFinishX + ", msetViewX: " + setViewX);
			dewarp.mSetViewX = setViewX;
			return true;
		}
	};

	/**
	 * Forwards a channel result for this camera and channel to the handler, with the result code
	 * as what and the channel in the bundle.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		if (this.camera == camera && avChannel == channel)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private Dewarp dewarp = null;

	/**
	 * Ignores frames from other cameras or channels and null bitmaps. The first valid frame
	 * dismisses the progress dialog. In dewarp mode the bitmap goes to the GL renderer. A change
	 * in frame size triggers adjustMonitorSize. Finally the bitmap replaces lastFrame under
	 * frameLock, and the previous one is recycled.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
	{

		if (this.camera == camera && avChannel == channel)
		{
			if (bmp == null)
				return;
			dismissDialog();
			if (this.camera.mUseDwop)
			{
				dewarp.receiveBitmapData(bmp);
			}

			if (bmp.getWidth() != frameWidth || bmp.getHeight() != frameHeight)
			{
				frameWidth = bmp.getWidth();
				frameHeight = bmp.getHeight();
				adjustMonitorSize();
			}
			synchronized (frameLock)
			{
				if (lastFrame != null && !lastFrame.isRecycled())
				{
					lastFrame.recycle();
					lastFrame = null;
				}
				
				lastFrame = bmp;
			}
		}
	}

	/**
	 * Acts only when the monitor's class is exactly MediaCodecMonitor. The frame size is taken
	 * from the decoder, and a change resizes the view.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId)
	{
		Log.i("AAAA", "receiveFrameDataForMediaCodec----");
		if(monitor != null && monitor.getClass().equals(MediaCodecMonitor.class))	//只有硬解時
			if (frameWidth != ((MediaCodecMonitor) monitor).getVideoWidth() || frameHeight != ((MediaCodecMonitor) monitor).getVideoHeight()) {
				frameWidth = ((MediaCodecMonitor) monitor).getVideoWidth();
				frameHeight = ((MediaCodecMonitor) monitor).getVideoHeight();
			
				adjustMonitorSize();
			}
	}

	/**
	 * Copies the statistics into fields before posting message 99, because the handler reads these
	 * fields rather than the bundle.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
	{
		if (this.camera == camera && avChannel == channel)
		{
			this.frameRate = frameRate;
			this.bitRate = bitRate;
			this.onlineCount = onlineNm;
			this.frameCount = frameCount;
			this.incompleteFrameCount = incompleteFrameCount;
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = 99;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Accepts ctrl replies for this camera on any channel. The type becomes what, and the payload
	 * goes into the bundle for the handler's little-endian decoding.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
		if (this.camera == camera)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Session results carry no channel. The handler's getInt then yields 0 for avChannel, which
	 * matters in the CONNECTED case.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		if (this.camera == camera)
		{
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	// /////////////////////////////////////////////////////////////////
	// ////////////////////implements systems///////////////////
	// /////////////////////////////////////////////////////////////////
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * handlerActive is set before the stream starts, so the first callbacks are not dropped.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		handlerActive = true;
		startLiveStream();
	}
	
	/**
	 * handlerActive is cleared before the release, so callbacks racing the release are ignored.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		handlerActive = false;
		releaseDeviceResources();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e("LiveStop", "onDestroy");
	}
	
	/**
	 * Rebuilds the layout in place on rotation. Open popups are cleared and the monitor is
	 * detached first, because the new content view replaces it. softDecode is set to true right
	 * before the check, so the soft-decode branch is always the one taken.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		Custom_popupWindow.clearWindow();
		
		if (monitor != null)
			monitor.deattachCamera();
		softDecode = true;                     //////Dewarp
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			landscape = false;
			if (softDecode)
			{
				showPortraitLayout(true);      
			}
			else
			{
				showPortraitLayout(false);
			}
		}
		else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			landscape = true;
			if (softDecode)
			{
				showLandscapeLayout(true);
			}
			else
			{
				showLandscapeLayout(false);
			}
			
		}

	}


	/**
	 * Reads the device UID, UUID, status text, channel and monitor index from the extras. The
	 * Dewarp object is created before any layout, because both layout builders call into it.
	 * connectToCamera and initIconMaps must run before the layout, which is built at once because
	 * runOnUiThread runs synchronously on the UI thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.context = this;
		stripeBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
		stripeSplitBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);
		// get info from intent
		Bundle bundle = getIntent().getExtras();
		this.devUid = bundle.getString("dev_uid");
		this.devUuid = bundle.getString("dev_uuid");
		this.connectionStatus = bundle.getString("conn_status");
		this.channel = bundle.getInt("camera_channel");
		this.originalChannel = bundle.getInt("camera_channel");
		this.monitorIndex = bundle.getInt("MonitorIndex");
		Glog.E("---", "**-mDevUID:" + devUid);
		Glog.E("---", "**-mDevUUID:" + devUuid);
		//////Dewarp - Begin
		dewarp = new Dewarp(LiveViewActivity.this, devUid);
		//////Dewarp - End
		// The camera list follows the DeviceType extra: 41 Trinity, otherwise (or none) type 4.
		boolean trinity = bundle.getInt("DeviceType", 4) == 41;
		// The first entry whose UID and UUID both match, ignoring case, supplies the camera. With
		// no match, camera stays null and the camera-guarded steps are skipped.
		for (HomeAutomationCamera hac : trinity ? BaseApplication.getInstance().getmCameraList_Trunity() : BaseApplication.getInstance().getmCameraList())
		{
			if (devUid.equalsIgnoreCase(hac.getCamera().getUID())
					&& devUuid.equalsIgnoreCase(hac.getCamera().getUUID()))
			{
				this.camera = hac.getCamera();
				break;
			}
		}
		
		// The device entry is matched the same way. Its nickname and credentials are used by
		// connectToCamera, the toolbar and saveAndExit.
		for (DeviceCameraInfo di : trinity ? BaseApplication.getInstance().getDeviceListTrinity() : BaseApplication.getInstance().getDeviceList())
		{
			if (devUid.equalsIgnoreCase(di.UID)
					&& devUuid.equalsIgnoreCase(di.UUID))
			{
				this.deviceInfo = di;
				break;
			}
		}
		if (deviceInfo == null)     //device not found in the list
		{
			Glog.E("---", "**-mDevice==null----");
		}
		else
		{
			Glog.E("---", "**-mDevice!==null----");
		}

		connectToCamera();
		initIconMaps();
		
		// softDecode ends as true whatever this preference holds, because of the assignment that
		// follows.
		prefs = getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			softDecode = prefs.getBoolean("unavailable", false);
		}
		
		softDecode = true;  //////Dewarp
		if (camera != null) camera.mUseDwop = true;  // frames go to the GL view only when set
		
		Configuration configuration = getResources().getConfiguration();
		// Builds the layout for the current orientation. An orientation that is neither portrait
		// nor landscape builds none.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			landscape = false;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showPortraitLayout(softDecode);
				}
			});
		}
		else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			landscape = true;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showLandscapeLayout(softDecode);
				}
			});
		}
	}

	
	/**
	 * Back first closes whichever sub-panel is open, checking contrast, brightness, cruise, preset
	 * in that order, and consumes the key by returning false. With no panel open it calls
	 * saveAndExit and then falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{ // 捕捉返回鍵

			case KeyEvent.KEYCODE_BACK:

				if (contrastOpen)
				{
					contrastOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					contrastLayout.setVisibility(View.GONE);
				}
				else if (brightnessOpen)
				{
					brightnessOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					brightnessLayout.setVisibility(View.GONE);
				}
				else if (cruiseOpen)
				{
					cruiseOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					cruiseLayout.setVisibility(View.GONE);
				}
				else if (presetOpen)
				{
					presetOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					presetLayout.setVisibility(View.GONE);
				}
				else
				{
					saveAndExit();
					break;
				}
				return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Push-to-talk on the speaker button: pressing starts speaking and stops listening, and
	 * releasing reverses both. Returning false lets the button handle the touch as well.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (camera != null)
				{
					speakerText.setText(getString(R.string.txt_stop_speaker));
					camera.startSpeaking(channel);
					camera.stopListening(channel);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (camera != null)
				{
					speakerText.setText(getString(R.string.txt_reflash_speaker));
					camera.stopSpeaking(channel);
					camera.startListening(channel, speakerOn);
				}

				break;
		}
		return false;
	}

	/**
	 * The ViewSwitcher factory. Each view it creates is a plain TextView.
	 */
	@Override
	public View makeView()
	{
		return new TextView(this);
	}

	/**
	 * Tap on the hardware monitor, ignored while the speaker is on. It closes the first open
	 * sub-panel and hides the title bar. With no panel open, it toggles the toolbar and title bar
	 * the same way the GL view tap does.
	 */
	@Override
	public void OnClick()
	{
		if (!speakerOn)
		{
			if (contrastOpen)
			{
				contrastOpen = false;
				toolbarVisible = false;
				contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
				contrastLayout.setVisibility(View.GONE);
				if (titleBarLayout != null)
				{
					titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
					titleBarLayout.setVisibility(View.GONE);
				}
			}
			else if (brightnessOpen)
			{
				brightnessOpen = false;
				toolbarVisible = false;
				brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
				brightnessLayout.setVisibility(View.GONE);
				if (titleBarLayout != null)
				{
					titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
					titleBarLayout.setVisibility(View.GONE);
				}
			}
			else if (cruiseOpen)
			{
				cruiseOpen = false;
				toolbarVisible = false;
				cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
				cruiseLayout.setVisibility(View.GONE);
				if (titleBarLayout != null)
				{
					titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
					titleBarLayout.setVisibility(View.GONE);
				}
			}
			else if (presetOpen)
			{
				presetOpen = false;
				toolbarVisible = false;
				presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
				presetLayout.setVisibility(View.GONE);
				if (titleBarLayout != null)
				{
					titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
					titleBarLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				if (toolbarVisible)
				{
					toolbarVisible = false;
					if (toolbarLayout != null)
					{
						toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
						toolbarLayout.setVisibility(View.INVISIBLE);
					}
					if (titleBarLayout != null)
					{
						titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
						titleBarLayout.setVisibility(View.GONE);
					}
				}
				else
				{
					toolbarVisible = true;
					if (toolbarLayout != null)
					{
						toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
						toolbarLayout.setVisibility(View.VISIBLE);
					}
					if (titleBarLayout != null)
					{
						titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_show));
						titleBarLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Asks the media scanner to index the file at snapshotPath. Completion posts message 98, which
	 * shows the success toast.
	 */
	@Override
	public void OnSnapshotComplete()
	{
		MediaScannerConnection.scanFile(this, new String[]{snapshotPath.toString()}, new String[]{"image/*"},
				new MediaScannerConnection.OnScanCompletedListener()
		{
			@Override
			public void onScanCompleted(String path, Uri uri)
			{
				Log.i("ExternalStorage", "Scanned " + path + ":");
				Log.i("ExternalStorage", "-> uri=" + uri);
				Message msg = handler.obtainMessage();
				msg.what = 98;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Stores the zoom level and screen size. On the UI thread it shows the level rounded half-up
	 * to one decimal, so 1.25 becomes "1.3X". It then recentres the view with padding chosen by
	 * displayMode, clamping negative values to 0. The monitor's layout params are cast to
	 * LinearLayout params.
	 */
	@Override
	public void zoomSurface(final float zoomLevel)  
	{
		zoomScale = zoomLevel;
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		monitorWidth = size.x;
		monitorHeight = size.y;
		
		runOnUiThread(new Runnable()   //Zoom in/out
		{
			@Override
			public void run()
			{        
				BigDecimal b = new BigDecimal(zoomLevel);
				float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				scaleText.setText(f1 + "X");
				LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ((SurfaceView) monitor).getLayoutParams();
				
				paddingLeft = 0;
				paddingTop = 0;			
				if (displayMode == DisplayMode.LANDSCAPE_COL_MAJOR)
				{
					paddingTop = (monitorHeight - mParams.height) / 2;
					if (paddingTop < 0)
						paddingTop = 0;
				}
				else if (displayMode == DisplayMode.LANDSCAPE_ROW_MAJOR)
				{
					paddingLeft = (monitorWidth - mParams.width) / 2;
					if (paddingLeft < 0)
						paddingLeft = 0;
				}
				
				hardMonitorLayout.setPadding(paddingLeft, paddingTop, 0, 0);                              //set MARGIN when Zoom in
			}
		});
				
		Log.i("AAAAA", "硬解 MonitorWidth = " + monitorWidth + "MonitorHeight = " + monitorHeight + "paddingLeft = " + paddingLeft + "paddingTop = " + paddingTop + "mScaleLevel = " + zoomScale);
	}

	/**
	 * Hides the progress bar on the UI thread once the monitor reports it is ready.
	 */
	@Override
	public void monitorIsReady()
	{
		if (progressBar != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void Unavailable()
	{

	}
	
	@Override
	public void btn_photo(int postion)
	{
		
	}
	
	@Override
	public void btn_onDropbox_click(PopupWindow popupWindow)
	{

	}
	
	/**
	 * Request code 2 with result 1 forwards the returned extras as this activity's result 1 and
	 * finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2)
		{
			titleView.setText(deviceInfo.NickName);
			switch (resultCode)
			{
				case 1:
					Bundle bundle = data.getExtras();
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					this.setResult(1, mIntent);
					LiveViewActivity.this.finish();
					break;
			}
		}
		else if (requestCode == EasyPermissions.SETTINGS_REQ_CODE)
		{
			// 从应用程序设置Activity回来
			Glog.E(TAG, "从应用程序设置Activity回来");
			if (EasyPermissions.hasPermissions(this, permissions))
			{

			}
		}
	}
	
	/**
	 * Sends the new stream quality for the device's channel index, stops the show and detaches the
	 * monitor. After 500 ms the show restarts in the current decode mode. The scale label goes
	 * back to 1.0X because the new stream starts unzoomed.
	 */
	@Override
	public void btn_change_quality(final int quality)   //SELECT quality
	{
		this.quality = quality;
		if (scaleText != null){
			scaleText.setText("1.0X");
		}

		if (camera != null)
		{
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(deviceInfo.ChannelIndex, (byte) quality));
			camera.stopShow(channel);
		}
		if (monitor != null)
		{
			monitor.deattachCamera();
		}
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (softDecode)
				{
					camera.startShow(channel, false, true);
				}
				else
				{
					camera.startShow(channel, false, false);
					monitor.attachCamera(camera, channel);
				}
			}
		}, 500);
		
	}
	
	/**
	 * Sends the environment mode for the device's channel index. No reply is handled here.
	 */
	@Override
	public void btn_change_env(int env)
	{
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(deviceInfo.ChannelIndex, (byte) env));

	}

	/**
	 * Stops video and audio on the old channel and sleeps 500 ms on the calling thread. It then
	 * switches channel and resumes listening if the speaker was on. After a further 500 ms it
	 * starts the show on the new channel and rebuilds the layout for the orientation, which
	 * re-attaches a hardware monitor.
	 */
	@Override
	public void btn_change_ch(int index)           
	{
		if (monitor != null)
		{
			monitor.deattachCamera();
		}
		camera.stopShow(channel);
		camera.stopListening(channel);     
		camera.stopSpeaking(channel);
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		System.out.println("OnSpinStreamItemSelected: " + index);
		channel = index;
		if(speakerOn){
			camera.startListening(channel,speakerOn);
		}
		
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				camera.startShow(channel, false, softDecode);
				Configuration configuration = getResources().getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					showLandscapeLayout(softDecode);
				}
				else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					showPortraitLayout(softDecode);
				}
			}
		}, 500);
	}

	@Override
	public void btn_add_monitor(HashMap<Integer, Boolean> map, int channel) {

	}

	@Override
	public void btn_log_in_out_click(PopupWindow popupWindow)
	{

	}
	
	@Override
	public void btn_infomation_click(PopupWindow popupWindow)
	{
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	
	/**
	 * EasyPermission.PermissionCallbacks 接口的回调
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms)
	{
		// A denial asks for the same permissions again with the rationale text.
		EasyPermissions.requestPermissions(this, getString(R.string.Permission_text_5), 0, permissions);
	}
	
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms)
	{

	}
	
	/**
	 * Each press moves the manual dewarp centre by one unit: up adds 1 to Y, down subtracts 1,
	 * left subtracts 1 from X, right adds 1. For example (640,360) after two right presses shows
	 * (642,360). The 720p or 480p fields are chosen by frameHeight, the same way the confirm
	 * button chooses them.
	 */
	public void onOffsetChanged(View view) {       //相機校正
		if (frameHeight == heightHd){
			switch (view.getId())
			{
				case R.id.movearrow_up_layout:
				case R.id.ibtn_movearrow_up:
					dewarp.mSnapView720pY += 1;
					break;
				case R.id.movearrow_down_layout:
				case R.id.ibtn_movearrow_down:
					dewarp.mSnapView720pY -= 1;
					break;
				case R.id.movearrow_left_layout:
				case R.id.ibtn_movearrow_left:
					dewarp.mSnapView720pX -= 1;
					break;

				case R.id.movearrow_right_layout:
				case R.id.ibtn_movearrow_right:
					dewarp.mSnapView720pX += 1;
					break;
			}
			offsetText.setText(String.format("(%d,%d)", dewarp.mSnapView720pX,dewarp.mSnapView720pY));
			Log.d("dewarp_debug", String.format("(%d,%d)", dewarp.mSnapView720pX,dewarp.mSnapView720pY));
		}else{
			switch (view.getId())
			{
				case R.id.movearrow_up_layout:
				case R.id.ibtn_movearrow_up:
					dewarp.mSnapView480pY += 1;
					break;
				case R.id.movearrow_down_layout:
				case R.id.ibtn_movearrow_down:
					dewarp.mSnapView480pY -= 1;
					break;
				case R.id.movearrow_left_layout:
				case R.id.ibtn_movearrow_left:
					dewarp.mSnapView480pX -= 1;
					break;

				case R.id.movearrow_right_layout:
				case R.id.ibtn_movearrow_right:
					dewarp.mSnapView480pX += 1;
					break;
			}
			offsetText.setText(String.format("(%d,%d)", dewarp.mSnapView480pX,dewarp.mSnapView480pY));
			Log.d("dewarp_debug", String.format("(%d,%d)", dewarp.mSnapView480pX,dewarp.mSnapView480pY));
		}
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = 0;
			PopupWindow mPopupWindow = null;
			switch (v.getId())
			{
				// resetAudioControls runs first and puts the buttons in their off look, then the
				// branch applies the toggle. Turning off stops both audio directions and clears
				// speakerOn and talkEnabled. Turning on starts listening and disables recording.
				case R.id.button_speaker:
					if (EasyPermissions.hasPermissions(LiveViewActivity.this, permissions))
					{
							resetAudioControls();
							if (speakerOn)
							{
								recordButton.setEnabled(true);
								speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
								speakerLayout.setVisibility(View.GONE);
								camera.stopSpeaking(channel);
								camera.stopListening(channel);
								speakerOn = false;
								talkEnabled = false;
							}
							else
							{
								recordButton.setEnabled(false);
								speakerOn = true;
								camera.startListening(channel, speakerOn);
								speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
								speakerLayout.setVisibility(View.VISIBLE);
								nullLayout.setVisibility(View.GONE);
							}

					}
					else
					{
						EasyPermissions.requestPermissions(LiveViewActivity.this, getString(R.string.Permission_text_5), 0, permissions);
					}
					break;
				case R.id.button_recording:
					if (EasyPermissions.hasPermissions(LiveViewActivity.this, permissions))
					{
						// Stopping restores the speaker and quality buttons and stops audio.
						// stopRecording runs on a new thread so the UI does not wait for it, and
						// stopTimer ends the timer loop, which then triggers the media scan.
						if (recording)
						{
							Toast.makeText(context, R.string.live_record_end, Toast.LENGTH_SHORT).show();
							speakerButton.setClickable(true);
							speakerButton.setEnabled(true);
							qualityButton.setEnabled(true);
							recordingLayout.setVisibility(View.GONE);
							camera.stopListening(channel);
							camera.stopSpeaking(channel);
							recordButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									camera.stopRecording();
								}
							}).start();
							recordTimer.stopTimer();
							recording = false;
						}
						else
						{
							speakerButton.setClickable(false);
							// With 300 MB or less free, a warning is shown but recording still
							// starts.
							if (availableSpaceMb() <= 300)
							{
								Toast.makeText(context, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
							}
							Toast.makeText(context, R.string.live_record_start, Toast.LENGTH_SHORT).show();
							Log.i("AAAA","mCamera.codec_ID_for_recording = " +camera.codec_ID_for_recording);
							// Only recording codec id 78 is recorded. Any other id shows the
							// format tip and makes the speaker button clickable again.
							if (camera.codec_ID_for_recording == 78)
							{ // h264

								speakerButton.setEnabled(false);
								qualityButton.setEnabled(false);
								recordingLayout.setVisibility(View.VISIBLE);
								recording = true;
								camera.startListening(channel, speakerOn);
								camera.stopSpeaking(channel);

								recordButton.setBackgroundResource(R.drawable.btn_tb_stop_h);

								File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");
								File folder = new File(root.getAbsolutePath() + "/Camera");
								File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" +
										devUid
								);
								if(!root.exists()){
									try {
										root.mkdir();
									} catch(SecurityException e){}
								}
								if(!folder.exists()){
									try {
										folder.mkdir();
									} catch(SecurityException e){}
								}
								if(!file.exists()){
									try {
										file.mkdirs();
									} catch(SecurityException e){}
								}

								// Files go under Record/<camera UID>, the folder the camera's gallery reads. Each mkdir
								// runs only if that level is missing, outermost first (mkdirs makes missing parents).
								final String path = file.getAbsoluteFile() + "/" + generateVideoName();
								// The path is kept for the timer's media scan. startRecording runs
								// on its own thread, and a new timer thread is started for each
								// recording.
								recordingPath = path;
								new Thread(new Runnable()
								{
									public void run()
									{
										camera.startRecording(path);
									}
								}).start();
								recordTimer = new RecordTimerThread();
								recordTimer.start();
							}
							else
							{
								Toast.makeText(context, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
								speakerButton.setClickable(true);
							}
						}
					}
					else
					{
						EasyPermissions.requestPermissions(LiveViewActivity.this, getString(R.string.Permission_text_5), 0, permissions);
					}
					break;
				case R.id.button_snapshot:
					if (EasyPermissions.hasPermissions(LiveViewActivity.this, permissions))
					{
						// Acts only when the channel is connected and external storage is mounted;
						// otherwise the tap does nothing. The file goes to
						// Snapshot/<UID>/IMG_<timestamp>.jpg, and OnSnapshotComplete reports the
						// result.
						if (camera != null && camera.isChannelConnected(channel))
						{
							final String sdcardPath;
							if (LiveViewActivity.isStorageMounted())
							{
								File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");
								File folder = new File(root.getAbsolutePath() + "/Camera");
								File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" +
										devUid
								);
								if(!root.exists()){
									try {
										root.mkdir();
									} catch(SecurityException e){}
								}
								if(!folder.exists()){
									try {
										folder.mkdir();
									} catch(SecurityException e){}
								}
								if(!file.exists()){
									try {
										file.mkdirs();
									} catch(SecurityException e){}
								}
								sdcardPath = file.getAbsoluteFile() + "/" + generateSnapshotName();
								snapshotPath = sdcardPath;
								if (camera != null)
								{
									camera.setSnapshot(context, channel, sdcardPath);          //Snapshot
								}
							}
						}
					}
					else
					{
						EasyPermissions.requestPermissions(LiveViewActivity.this, getString(R.string.Permission_text_5), 0, permissions);
					}
					break;
				case R.id.button_light:
					// Any status other than LINGT_ON becomes ON. The icon changes before the
					// request is sent, and the set reply does not change it back.
					lightStatus = (lightStatus == LINGT_ON) ? LINGT_OFF : LINGT_ON;
					updateLightIcon();
					camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_LIGHT_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetLightStatusReq.parseContent(lightStatus));
					break;
				case R.id.button_pir:
					// Same optimistic toggle for PIR. Any status other than PIR_ON becomes ON.
					pirStatus = pirStatus == PIR_ON ? PIR_OFF : PIR_ON;
					updatePirIcon();
					camera.sendIOCtrl(0, CustomCommand.IOTYPE_ATOBO_IPCAM_SET_PIR_STATUS_REQ, CustomCommand.SMsgAVIoctrlSetPIRStatusReq.parseContent(pirStatus));
					break;
				case R.id.button_QVGA:
					// Opens the HD/SD popup with the third option hidden. If the button's left
					// edge is closer to the window edge than the popup's width, the toolbar
					// scrolls left by the difference first. For example, a button at x 150 with a
					// 400-pixel popup scrolls by -250. Dismissing the popup restores the button
					// icon.
					qualityButton.setBackgroundResource(R.drawable.btn_tb_qvga_h);
					View popupView = LayoutInflater.from(LiveViewActivity.this).inflate(R.layout.popup_liveview_quality, null);
					Button qualityMAX = (Button) popupView.findViewById(R.id.btnMAX);
					Button qualityMID = (Button) popupView.findViewById(R.id.btnMID);
					Button qualityMIN = (Button) popupView.findViewById(R.id.btnMIN);

					qualityMAX.setText(getString(R.string.text_hd));
					qualityMID.setText(getString(R.string.text_sd));
					qualityMIN.setVisibility(View.GONE);
					LinearLayout layoutQuality = (LinearLayout) popupView;

					mPopupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewActivity.this, layoutQuality, LiveViewActivity.this, 1, index);
					int popupWidth = mPopupWindow.getWidth() + getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
					int popupHeight = mPopupWindow.getHeight() + getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
					int[] location = new int[2];
					v.getLocationInWindow(location);
					int scroll = location[0] - popupWidth;
					if (scroll < 0) {
						toolbarScroll.smoothScrollBy(scroll, 0);
					}

					mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss()
						{
							qualityButton.setBackgroundResource(R.drawable.btn_qvga_switch);
						}
					});
					mPopupWindow.showAsDropDown(v, -popupWidth, -popupHeight);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A long press sends type 1088 with preset number 1 to 4 for the current channel. Returning
	 * true consumes the press, so the click listener does not also fire.
	 */
	private View.OnLongClickListener presetLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			switch (v.getId())
			{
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
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * A click sends type 1090 with the preset number 1 to 4, then closes the preset panel and
	 * shows the toolbar again.
	 */
	private View.OnClickListener presetClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_preset_first:
					presetOpen = false;
					camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 1));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					presetLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_preset_second:
					presetOpen = false;
					camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 2));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					presetLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_preset_third:
					presetOpen = false;
					camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 3));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					presetLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_preset_fourth:
					presetOpen = false;
					camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(channel, 4));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					presetLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Pan sends type 1536 with byte 1, tilt sends 1536 with byte 0, and stop sends 1537. Each one
	 * then closes the cruise panel.
	 */
	private View.OnClickListener cruiseClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_cruise_pan:
					cruiseOpen = false;
					camera.sendIOCtrl(0, 1536, AVIOCTRLDEFs.SMsgAVIoctrlCruiseStart.parseContent(channel, (byte) 1));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					cruiseLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_cruise_tilt:
					cruiseOpen = false;
					camera.sendIOCtrl(0, 1536, AVIOCTRLDEFs.SMsgAVIoctrlCruiseStart.parseContent(channel, (byte) 0));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					cruiseLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_cruise_stop:
					cruiseOpen = false;
					camera.sendIOCtrl(0, 1537, AVIOCTRLDEFs.SMsgAVIoctrlCruiseStop.parseContent(channel));
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					cruiseLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					cruiseLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each button stores its level (5 lowest to 1 highest), moves the large dot and sends type
	 * 1544 with that level. It then closes the panel. contrastKnown is not changed here.
	 */
	private View.OnClickListener contrastClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_contrst_lowest:
					contrastLevel = 5;
					clearContrastSelection();
					contrastLowestButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
					contrastOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					contrastLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_contrst_low:
					contrastLevel = 4;
					clearContrastSelection();
					contrastLowButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
					contrastOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					contrastLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_contrst_medium:
					contrastLevel = 3;
					clearContrastSelection();
					contrastMediumButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
					contrastOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					contrastLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_contrst_high:
					contrastLevel = 2;
					clearContrastSelection();
					contrastHighButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
					contrastOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					contrastLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_contrst_highest:
					contrastLevel = 1;
					clearContrastSelection();
					contrastHighestButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(channel, (byte) contrastLevel));
					contrastOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					contrastLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Same pattern for brightness with type 1540. brightnessKnown is not changed here.
	 */
	private View.OnClickListener brightnessClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_brightness_lowest:
					brightnessLevel = 5;
					clearBrightnessSelection();
					brightnessLowestButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
					brightnessOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					brightnessLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_brightness_low:
					brightnessLevel = 4;
					clearBrightnessSelection();
					brightnessLowButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
					brightnessOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					brightnessLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_brightness_medium:
					brightnessLevel = 3;
					clearBrightnessSelection();
					brightnessMediumButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
					brightnessOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					brightnessLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_brightness_high:
					brightnessLevel = 2;
					clearBrightnessSelection();
					brightnessHighButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
					brightnessOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					brightnessLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_brightness_highest:
					brightnessLevel = 1;
					clearBrightnessSelection();
					brightnessHighestButton.setImageResource(R.drawable.large_dot);
					camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(channel, (byte) brightnessLevel));
					brightnessOpen = false;
					toolbarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
					toolbarLayout.setVisibility(View.VISIBLE);
					brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
					brightnessLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Newest decoded frame. It is replaced and recycled by receiveFrameData and compressed by
	 * saveAndExit; both access it only while holding frameLock.
	 */
	private Bitmap lastFrame;
	private final Object frameLock = new Object();
	private SharedPreferences prefs;
	/**
	 * Set from the orientation in onCreate and onConfigurationChanged. isLandscape reads the
	 * configuration directly instead.
	 */
	private boolean landscape;
	private boolean initialized = false;

}

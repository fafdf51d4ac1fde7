/*
 * Drives playback of one SD-card recording over the camera's IOTC connection. onCreate sends
 * START. The library delivers the camera's replies through the listener callbacks, which post them
 * to a Handler on the main thread, and that Handler moves the screen through its states. A START
 * reply with a positive channel opens that channel. The channel-connected notice starts the
 * picture, PAUSE replies toggle the pause state, and END closes the channel. playChannel is the
 * state the callbacks share: it is -1 while no channel is open, and frames for any other channel
 * are dropped. onDestroy stops an open channel and unregisters the listener.
 */
package calvotra.view.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Date;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;

/**
 * Plays one event's recording from the camera's SD card (EventListActivity, request 0). The
 * camera is found by "dev_uuid" in the list for "deviceType" (no UID is passed); the event by its
 * time "event_time2" (8-byte STimeDay, GMT). RECORD_PLAYCONTROL START asks the camera for the
 * recording; its reply carries the AV channel the recording is served on, which is then started
 * with the view account and password and shown frame by frame in the monitor view. Pause toggles
 * PAUSE, Stop sends STOP and closes the channel; the camera sends END when the recording is over.
 */
public class PlaybackActivity extends BaseActivity implements IRegisterIOTCListener {

    /**
     * Looked up in onCreate; when it is null no play-control command is ever sent.
     */
    private MyCamera camera;
    /**
     * Sent with every play-control request as the camera channel the recording belongs to.
     */
    private int cameraChannel;
    private String viewAccount;
    private String viewPassword;
    /**
     * Identifies the recording in every play-control request; it is also decoded for the title
     * line when it is at least 8 bytes long.
     */
    private byte[] eventTime;
    /**
     * AV channel the recording is served on; it is set from the START reply and is -1 when none is
     * open.
     */
    private int playChannel = -1;
    /**
     * Flipped on each accepted PAUSE reply, not on the tap, so the label and status follow what
     * the camera confirmed.
     */
    private boolean paused;

    private ImageView monitor;
    private TextView statusText;
    private Button pauseButton;
    private Button stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback);

        Bundle bundle = getIntent().getExtras();
        String devUuid = bundle.getString("dev_uuid");
        cameraChannel = bundle.getInt("camera_channel");
        viewAccount = bundle.getString("view_acc");
        viewPassword = bundle.getString("view_pwd");
        eventTime = bundle.getByteArray("event_time2");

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
        ((TextView) findViewById(R.id.text_title)).setText(bundle.getString("dev_nickname"));
        // The time line is filled only when the event time has the 8 bytes a STimeDay needs;
        // otherwise it stays as laid out.
        if (eventTime != null && eventTime.length >= 8) {
            long millis = new AVIOCTRLDEFs.STimeDay(eventTime).getTimeInMillis();
            ((TextView) findViewById(R.id.txtEventTime)).setText(
                    eventTypeText(bundle.getInt("event_type")) + "  "
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)));
        }
        monitor = (ImageView) findViewById(R.id.playbackMonitor);
        statusText = (TextView) findViewById(R.id.txtPlaybackStatus);
        pauseButton = (Button) findViewById(R.id.btnPlayPause);
        stopButton = (Button) findViewById(R.id.btnPlayStop);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop does not wait for the camera's reply: it sends STOP and closes the channel
                // straight away.
                sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP);
                closePlayChannel();
                statusText.setText(R.string.tips_playback_stopped);
            }
        });

        // The device type falls back to 4 when the extra is absent.
        camera = BaseApplication.getInstance().getCamera(bundle.getInt("deviceType", 4), devUuid, null);
        // Without a camera or an event time nothing can be requested, so the screen shows failure
        // and Stop stays disabled.
        if (camera != null && eventTime != null) {
            camera.registerIOTCListener(this);
            sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START);
        } else {
            statusText.setText(R.string.tips_playback_failed);
            stopButton.setEnabled(false);
        }
    }

    private String eventTypeText(int eventType) {
        String[] types = getResources().getStringArray(R.array.event_type);
        // Event types outside the array give an empty label instead of an exception.
        return eventType >= 0 && eventType < types.length ? types[eventType] : "";
    }

    /**
     * Start, pause and stop all carry the same camera channel and event time, and the third field
     * is always 0 here. Does nothing without a camera.
     */
    private void sendPlayControl(int command) {
        if (camera != null) {
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
                    AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(cameraChannel, command, 0, eventTime));
        }
    }

    /** Stops showing and closes the playback AV channel; the buttons go idle. */
    private void closePlayChannel() {
        // The channel is touched only when one is open, but the field and the buttons are reset
        // either way, so a second call changes nothing more.
        if (playChannel >= 0 && camera != null) {
            camera.stopShow(playChannel);
            camera.stop(playChannel);
        }
        playChannel = -1;
        pauseButton.setEnabled(false);
        stopButton.setEnabled(false);
    }

    /**
     * Posted by receiveChannelInfo with the channel in arg1; it is checked first in the handler
     * and returns, so it never reaches the reply parsing.
     */
    private static final int MSG_CHANNEL_CONNECTED = -2;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHANNEL_CONNECTED) {
                // Connection notices for any other channel, or ones that arrive after the playback
                // channel was closed, are ignored.
                if (msg.arg1 == playChannel) {
                    camera.startShow(playChannel, true, true);
                    statusText.setText(R.string.tips_playback_playing);
                    pauseButton.setEnabled(true);
                }
                return;
            }
            // Every other IOCTRL reply from the camera is dropped here.
            if (msg.what != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
                return;
            }
            byte[] data = msg.getData().getByteArray("data");
            // The reply is read as two little-endian ints, the command at offset 0 and a result at
            // offset 4, so anything shorter than 8 bytes cannot be parsed.
            if (data == null || data.length < 8) {
                return;
            }
            int command = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            switch (command) {
                case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
                    // For START the result is the AV channel: a result of 3 opens channel 3 with
                    // the view account, and 0 or a negative value is treated as failure.
                    if (result > 0) {
                        playChannel = result;
                        // Starting the channel does not show frames yet; showing begins when
                        // receiveChannelInfo reports the channel connected.
                        camera.start(playChannel, viewAccount, viewPassword);
                    } else {
                        statusText.setText(R.string.tips_playback_failed);
                        stopButton.setEnabled(false);
                    }
                    break;
                case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
                    // A PAUSE reply counts only when its result is 0 and a channel is open, so a
                    // late reply after Stop changes nothing.
                    if (result == 0 && playChannel >= 0) {
                        paused = !paused;
                        pauseButton.setText(paused ? R.string.btn_resume : R.string.btn_pause);
                        statusText.setText(paused ? R.string.tips_playback_paused : R.string.tips_playback_playing);
                    }
                    break;
                case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
                    // The channel is released the same way Stop releases it, and the buttons go
                    // idle.
                    closePlayChannel();
                    statusText.setText(R.string.tips_playback_ended);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // STOP is sent only while a channel is open, so a playback that already ended or was
            // stopped is not stopped again.
            if (playChannel >= 0) {
                sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP);
                camera.stopShow(playChannel);
                camera.stop(playChannel);
                playChannel = -1;
            }
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // The listener can receive callbacks for other cameras, so only this screen's camera is
        // forwarded. The handler then changes the views on the main thread.
        if (this.camera != camera) return;
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (this.camera == camera && resultCode == Camera.CONNECTION_STATE_CONNECTED) {
            // Only CONNECTED notices are forwarded; arg1 carries the channel for the comparison in
            // the handler.
            handler.obtainMessage(MSG_CHANNEL_CONNECTED, avChannel, 0).sendToTarget();
        }
    }

    @Override
    public void receiveFrameData(Camera camera, final int avChannel, final Bitmap bmp) {
        // Checked here on the callback thread and again on the UI thread, because playChannel may
        // close in between. Channel 0 or below is never a playback channel, since START accepts
        // only positive results.
        if (this.camera != camera || avChannel != playChannel || avChannel <= 0) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avChannel == playChannel) {
                    monitor.setImageBitmap(bmp);
                }
            }
        });
    }

    /**
     * Session state, raw frame buffers and frame statistics are not used by playback.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }
}

/*
 * Connects to one camera by UID and runs its channels on worker threads that share state through
 * volatile fields rather than calls. connect() publishes sessionId under sessionLock, and start()
 * may come first: each channel's threads poll or wait on sessionLock until the session is up and
 * then until the channel's avIndex is set. The IO-control send thread, the audio threads and
 * stop() all read the channel's current avIndex. stop() tears a channel down in a fixed order, and
 * disconnect() runs it for every channel before the session itself is closed.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.tutk.Logger.Glog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A camera reached by UID. connect() opens the IOTC session on its own thread, start() opens an AV
 * channel (avClientStart2) on another, and each channel has an IO-control send thread (draining
 * its queue) and a receive thread. States and received data go to the registered listeners.
 * startShow() joins RecvVideoThread (and SoftwareDecodeThread) to a channel; listening, talking,
 * snapshots and recording work on the shown channel.
 */
public class Camera {

	private static final String TAG = "IOTCamera";

	/**
	 * Codes passed to receiveSessionInfo and receiveChannelInfo; NONE is the state again after
	 * disconnect().
	 */
	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_UNSUPPORTED = 7;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	public static final int DEFAULT_AV_CHANNEL = 0;

	/**
	 * Size of the reusable receive buffer in RecvIOCtrlThread; each reply is copied out at its
	 * returned length.
	 */
	public static final int MAX_IOCTRL_BUFFER_SIZE = 4096;

	/**
	 * The microphone is always recorded at this rate; playback falls back to it only when the
	 * camera has not reported a rate.
	 */
	private static final int AUDIO_SAMPLE_RATE = 8000;

	/**
	 * Set even when the init calls return errors, so a failed init is not tried again.
	 */
	private static boolean sdkInitialized = false;

	// Shared with the video threads.
	static short nCodecId_temp;
	/**
	 * Static, so every Camera instance shares these; startRecording passes view_Width and
	 * view_Height to the recorder as they are at that moment (0 until set).
	 */
	static int view_Width;
	static int view_Height;
	static int nFlow_total_FPS_count;
	static int nFlow_total_FPS_count_noClear;

	/**
	 * Monitor notified when sessionId or a channel's avIndex becomes valid; waiters use 100 ms
	 * timed waits, so they also see changes made without a notify, such as a disconnect.
	 */
	final Object sessionLock = new Object();
	/**
	 * -1 means no session; volatile because worker threads poll it without locking.
	 */
	volatile int sessionId = -1;
	/**
	 * The notify methods iterate while holding this list's monitor, so register and unregister
	 * calls from other threads block until a round of callbacks has finished.
	 */
	final List<IRegisterIOTCListener> listeners = Collections.synchronizedList(new Vector<IRegisterIOTCListener>());
	int activeChannel = -1;
	long ipCamStartTime;
	boolean isFirstFrame;
	boolean snapshotRequested;
	Bitmap snapshotBitmap;
	CameraListener snapshotListener;
	/**
	 * Reset by clearAllValue and divided by the elapsed time in the per-second getters.
	 */
	int receivedFrameCount;
	int decodedFrameCount;
	final LocalRecording recorder = new LocalRecording();

	public boolean mEnableDither = true;
	public boolean mUseDwop = false;
	public int codec_ID_for_recording;

	/**
	 * At most one StreamChannel per avChannel number; start() checks and adds under this list's
	 * monitor.
	 */
	private final List<StreamChannel> channels = Collections.synchronizedList(new Vector<StreamChannel>());
	private volatile int sessionState = CONNECTION_STATE_NONE;
	private volatile int sessionMode = -1;
	private volatile int lastAvIndex = -1;
	/**
	 * One-element out-parameter written by every avClientStart2 call, so getbResend reports the
	 * value from the most recent channel start.
	 */
	private final int[] bResend = new int[1];
	/**
	 * Guarded by this Camera's monitor; while it is set, connect() does nothing.
	 */
	private ConnectThread connectThread;
	private SessionCheckThread sessionCheckThread;
	private String snapshotPath;
	private long fpsStartTime = System.currentTimeMillis();

	public Camera() {
	}

	/**
	 * Static synchronized, so concurrent first calls from connect and SearchLAN initialize the SDK
	 * only once.
	 */
	static synchronized void initSDK() {
		if (!sdkInitialized) {
			int ret = IOTCAPIs.IOTC_Initialize2(0);
			Glog.I(TAG, "IOTC_Initialize2() returns " + ret);
			ret = AVAPIs.avInitialize(32);
			Glog.I(TAG, "avInitialize() returns " + ret);
			sdkInitialized = true;
		}
	}

	public static st_LanSearchInfo[] SearchLAN() {
		initSDK();
		int[] num = new int[1];
		// num is an out-parameter; num[0] receives the count that is logged.
		st_LanSearchInfo[] result = IOTCAPIs.IOTC_Lan_Search(num, 2000);
		Glog.I(TAG, "IOTC_Lan_Search() found " + num[0]);
		return result;
	}

	// ------------------------------------------------------------------ listeners

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		// The check and the add run under one lock, so a listener is never held twice; a duplicate
		// returns false.
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				return false;
			}
			listeners.add(listener);
			return true;
		}
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		// Returns false when the listener was not registered.
		return listeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		snapshotListener = listener;
	}

	private void notifySessionInfo(int state) {
		synchronized (listeners) {
			// The index loop re-reads size(), and the monitor is reentrant, so a listener that
			// registers another from inside a callback also gets that new listener called in the
			// same round.
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).receiveSessionInfo(this, state);
			}
		}
	}

	private void notifyChannelInfo(int avChannel, int state) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).receiveChannelInfo(this, avChannel, state);
			}
		}
	}

	private void notifyIOCtrlData(int avChannel, int type, byte[] data) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).receiveIOCtrlData(this, avChannel, type, data);
			}
		}
	}

	// ------------------------------------------------------------------ session

	public void connect(String uid) {
		// Runs on the caller thread, so the SDK is ready before ConnectThread uses it.
		initSDK();
		// Shares this monitor with disconnect() and ConnectThread, which reads connectThread to
		// decide whether to start the session check.
		synchronized (this) {
			if (connectThread != null) {
				return;
			}
			sessionState = CONNECTION_STATE_CONNECTING;
			connectThread = new ConnectThread(uid);
			connectThread.start();
		}
	}

	public void disconnect() {
		StreamChannel[] all;
		// The channels are copied first and stopped outside the lock, because stop() removes
		// entries from the list and joins threads.
		synchronized (channels) {
			all = channels.toArray(new StreamChannel[channels.size()]);
		}
		// Channels are stopped while the session is still open, so the messages queued on them can
		// still be sent before avClientStop.
		for (StreamChannel ch : all) {
			stop(ch.getChannel());
		}
		synchronized (this) {
			// The check thread is flagged first so that closing the session is not reported to the
			// listeners as a lost connection.
			if (sessionCheckThread != null) {
				sessionCheckThread.running = false;
				sessionCheckThread = null;
			}
			if (connectThread != null) {
				// Also aborts a connect still in progress through IOTC_Connect_Stop_BySID.
				connectThread.stopThread();
				connectThread = null;
			}
			if (sessionId >= 0) {
				IOTCAPIs.IOTC_Session_Close(sessionId);
				Glog.I(TAG, "IOTC_Session_Close(" + sessionId + ")");
			}
			sessionId = -1;
			sessionState = CONNECTION_STATE_NONE;
			sessionMode = -1;
		}
		recorder.stop();
	}

	public boolean isSessionConnected() {
		// Both are needed: SessionCheckThread sets sessionState to TIMEOUT or DISCONNECTED but
		// leaves sessionId set until disconnect().
		return sessionId >= 0 && sessionState == CONNECTION_STATE_CONNECTED;
	}

	public int getMSID() {
		return sessionId;
	}

	/** 0 P2P, 1 relay, 2 LAN; -1 without a session. */
	public int getSessionMode() {
		return sessionMode;
	}

	public int getbResend() {
		return bResend[0];
	}

	/** avIndex most recently returned by avClientStart2 (an error code if that failed). */
	protected int getLastAvIndex() {
		return lastAvIndex;
	}

	private class ConnectThread extends Thread {
		private final String uid;
		private volatile boolean running = true;
		/**
		 * The session ID being connected; stopThread reads it from another thread to abort the
		 * connect.
		 */
		private int sid = -1;

		ConnectThread(String uid) {
			this.uid = uid;
		}

		void stopThread() {
			running = false;
			if (sid >= 0) {
				IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
			}
		}

		@Override
		public void run() {
			notifySessionInfo(CONNECTION_STATE_CONNECTING);
			sid = IOTCAPIs.IOTC_Get_SessionID();
			// When IOTC_Get_SessionID fails, its negative code becomes ret and falls through to
			// the failure mapping below.
			int ret = sid < 0 ? sid : IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
			Glog.I(TAG, "IOTC_Connect_ByUID_Parallel(" + uid + ", " + sid + ") returns " + ret);
			// disconnect() ran during the blocking connect: a session that did open is closed
			// here, and nothing is published or reported.
			if (!running) {
				if (ret >= 0) {
					IOTCAPIs.IOTC_Session_Close(ret);
				}
				return;
			}
			if (ret >= 0) {
				St_SInfo info = new St_SInfo();
				// The mode is read once here; if the check fails it keeps its previous value until
				// SessionCheckThread updates it.
				if (IOTCAPIs.IOTC_Session_Check(ret, info) >= 0) {
					sessionMode = info.Mode;
				}
				// Publishing under sessionLock with notifyAll wakes the channel threads that are
				// waiting for a session.
				synchronized (sessionLock) {
					sessionId = ret;
					sessionState = CONNECTION_STATE_CONNECTED;
					sessionLock.notifyAll();
				}
				notifySessionInfo(CONNECTION_STATE_CONNECTED);
				synchronized (Camera.this) {
					// disconnect() may have cleared connectThread in the meantime; then no check
					// thread is started for this session.
					if (connectThread == this) {
						sessionCheckThread = new SessionCheckThread(ret);
						sessionCheckThread.start();
					}
				}
			} else {
				int state;
				// Example: IOTC_ER_TIMEOUT maps to TIMEOUT, any code not named here maps to
				// CONNECT_FAILED; connectThread stays set, so a later connect() only takes effect
				// after disconnect().
				if (ret == IOTCAPIs.IOTC_ER_UNLICENSE || ret == IOTCAPIs.IOTC_ER_DEVICE_NOT_LISTENING) {
					state = CONNECTION_STATE_UNKNOWN_DEVICE;
				} else if (ret == IOTCAPIs.IOTC_ER_TIMEOUT) {
					state = CONNECTION_STATE_TIMEOUT;
				} else {
					state = CONNECTION_STATE_CONNECT_FAILED;
				}
				sessionState = state;
				notifySessionInfo(state);
			}
		}
	}

	/** Checks the open session once a second and reports when it is lost. */
	private class SessionCheckThread extends Thread {
		private final int sid;
		volatile boolean running = true;

		SessionCheckThread(int sid) {
			this.sid = sid;
		}

		@Override
		public void run() {
			St_SInfo info = new St_SInfo();
			while (running) {
				int ret = IOTCAPIs.IOTC_Session_Check(sid, info);
				// Checked again after the blocking call so that a disconnect made meanwhile
				// produces no notification.
				if (!running) {
					break;
				}
				if (ret >= 0) {
					sessionMode = info.Mode;
				} else {
					Glog.I(TAG, "IOTC_Session_Check(" + sid + ") returns " + ret);
					// Every channel gets the same state as the session, the thread then ends, and
					// sessionId stays set until disconnect().
					int state = (ret == IOTCAPIs.IOTC_ER_TIMEOUT || ret == IOTCAPIs.IOTC_ER_REMOTE_TIMEOUT_DISCONNECT)
							? CONNECTION_STATE_TIMEOUT : CONNECTION_STATE_DISCONNECTED;
					sessionState = state;
					notifySessionInfo(state);
					StreamChannel[] all;
					synchronized (channels) {
						all = channels.toArray(new StreamChannel[channels.size()]);
					}
					for (StreamChannel ch : all) {
						notifyChannelInfo(ch.getChannel(), state);
					}
					break;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	// ------------------------------------------------------------------ channels

	private StreamChannel getChannel(int avChannel) {
		// The monitor is reentrant, so start() can call this while already holding it.
		synchronized (channels) {
			for (StreamChannel ch : channels) {
				if (ch.getChannel() == avChannel) {
					return ch;
				}
			}
		}
		return null;
	}

	public void start(int avChannel, String viewAccount, String viewPassword) {
		StreamChannel ch;
		// The lookup and the add run under one lock, so concurrent starts of the same avChannel
		// create one StreamChannel; a later call with other credentials is ignored.
		synchronized (channels) {
			if (getChannel(avChannel) != null) {
				return;
			}
			ch = new StreamChannel(avChannel, viewAccount, viewPassword);
			channels.add(ch);
		}
		// Thread fields are set before any thread starts because stop() reads them; start() may
		// precede connect(), since each thread waits for the session.
		ch.startThread = new StartChannelThread(ch);
		ch.recvIOCtrlThread = new RecvIOCtrlThread(ch);
		ch.sendIOCtrlThread = new SendIOCtrlThread(ch);
		ch.startThread.start();
		ch.recvIOCtrlThread.start();
		ch.sendIOCtrlThread.start();
	}

	public void stop(int avChannel) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		// Audio and video are stopped first, while the channel is still open; stopListening joins
		// RecvAudioThread, which queues AUDIOSTOP as it ends.
		stopSpeaking(avChannel);
		stopListening(avChannel);
		stopShow(avChannel);
		// Removed before teardown so getChannel, and therefore sendIOCtrl, no longer finds it.
		channels.remove(ch);

		// Aborts an avClientStart2 still in progress; the receive thread is only flagged, but the
		// send thread is joined so nothing else dequeues during the flush below.
		ch.startThread.stopThread();
		ch.recvIOCtrlThread.running = false;
		ch.sendIOCtrlThread.running = false;
		try {
			ch.sendIOCtrlThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int avIndex = ch.getAvIndex();
		if (avIndex >= 0) {
			// what the channel still had to say (the stop commands) goes out before it closes
			IOCtrlQueue.IOCtrlSet set;
			while ((set = ch.ioCtrlQueue.dequeue()) != null) {
				AVAPIs.avSendIOCtrl(avIndex, set.IOCtrlType, set.IOCtrlBuf, set.IOCtrlBuf.length);
			}
			AVAPIs.avSendIOCtrlExit(avIndex);
			AVAPIs.avClientStop(avIndex);
			Glog.I(TAG, "avClientStop(" + avIndex + ")");
		}
		// With the index at -1, threads still running (the receive thread, a speaking thread) see
		// the channel as closed.
		ch.setAvIndex(-1);
		// Discards messages left over when the channel never opened.
		ch.ioCtrlQueue.removeAll();
	}

	public boolean isChannelConnected(int avChannel) {
		StreamChannel ch = getChannel(avChannel);
		return ch != null && ch.getAvIndex() >= 0 && isSessionConnected();
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			Glog.I(TAG, "sendIOCtrl(" + avChannel + ", 0x" + Integer.toHexString(type) + "): channel not started");
			return;
		}
		// The index may still be -1; the message then waits in the queue until the channel opens,
		// because the send thread sends only then and on the current index.
		ch.ioCtrlQueue.enqueue(ch.getAvIndex(), type, data);
	}

	/**
	 * Replies the camera itself uses; called before the listeners get them.
	 */
	protected void onIOCtrlReceived(int avChannel, int type, byte[] data) {
		// Reads two little-endian ints at offsets 4 and 8; for example, bytes 8..11 of 40 1F 00 00
		// give a sample rate of 8000, which RecvAudioThread uses when it starts.
		if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP && data.length >= 12) {
			StreamChannel ch = getChannel(avChannel);
			if (ch != null) {
				ch.audioCodec = Packet.byteArrayToInt_Little(data, 4);
				ch.audioSampleRate = Packet.byteArrayToInt_Little(data, 8);
			}
		}
	}

	/** Opens the AV channel (avClientStart2) once the session is up. */
	class StartChannelThread extends Thread {
		private final StreamChannel ch;
		private volatile boolean running = true;
		/**
		 * Used only for the one-second retry wait, so stopThread can end that wait early.
		 */
		private final Object waitLock = new Object();

		StartChannelThread(StreamChannel ch) {
			this.ch = ch;
		}

		void stopThread() {
			running = false;
			// avClientExit is called only while no index has been obtained, that is while
			// avClientStart2 may still be blocking.
			if (sessionId >= 0 && ch.getAvIndex() < 0) {
				AVAPIs.avClientExit(sessionId, ch.getChannel());
			}
			synchronized (waitLock) {
				waitLock.notifyAll();
			}
		}

		@Override
		public void run() {
			while (running) {
				// Without a session the thread waits on sessionLock, woken by ConnectThread or
				// after 100 ms.
				if (sessionId < 0) {
					try {
						synchronized (sessionLock) {
							sessionLock.wait(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// Sent on every attempt, including the retries.
				notifyChannelInfo(ch.getChannel(), CONNECTION_STATE_CONNECTING);
				int[] servType = new int[1];
				int avIndex = AVAPIs.avClientStart2(sessionId, ch.getViewAcc(), ch.getViewPwd(), 30, servType, ch.getChannel(), bResend);
				lastAvIndex = avIndex;
				Glog.I(TAG, "avClientStart2(" + ch.getChannel() + ", " + ch.getViewAcc() + ", ****) returns " + avIndex + " bResend = " + bResend[0]);
				// stop() ran during the blocking call: an index that did open is closed here and
				// never published.
				if (!running) {
					if (avIndex >= 0) {
						AVAPIs.avClientStop(avIndex);
					}
					break;
				}
				if (avIndex >= 0) {
					// Published under sessionLock so that notifyAll wakes the receive and audio
					// threads waiting for the channel; the thread then ends and does not reopen
					// the channel later.
					synchronized (sessionLock) {
						ch.setAvIndex(avIndex);
						ch.setServiceType(servType[0]);
						sessionLock.notifyAll();
					}
					notifyChannelInfo(ch.getChannel(), CONNECTION_STATE_CONNECTED);
					break;
				}
				// The errors below are final: the thread ends, and the channel stays listed with
				// index -1 until stop().
				if (avIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
					notifyChannelInfo(ch.getChannel(), CONNECTION_STATE_WRONG_PASSWORD);
					break;
				}
				if (avIndex == AVAPIs.AV_ER_TIMEOUT || avIndex == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
					notifyChannelInfo(ch.getChannel(), CONNECTION_STATE_TIMEOUT);
					break;
				}
				if (avIndex == AVAPIs.AV_ER_INVALID_SID || avIndex == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
					notifyChannelInfo(ch.getChannel(), CONNECTION_STATE_CONNECT_FAILED);
					break;
				}
				// any other failure is tried again a second later
				try {
					synchronized (waitLock) {
						waitLock.wait(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Drains the channel's IO-control queue with avSendIOCtrl. */
	class SendIOCtrlThread extends Thread {
		private final StreamChannel ch;
		volatile boolean running = true;

		SendIOCtrlThread(StreamChannel ch) {
			this.ch = ch;
		}

		@Override
		public void run() {
			// Polls every 50 ms; it never waits on the queue's monitor, so enqueue's notifyAll
			// does not wake it.
			while (running) {
				int avIndex = ch.getAvIndex();
				if (sessionId < 0 || avIndex < 0 || ch.ioCtrlQueue.isEmpty()) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				IOCtrlQueue.IOCtrlSet set = ch.ioCtrlQueue.dequeue();
				if (set != null) {
					// Sent on the channel's current index, not the one stored in the set; a failed
					// send is only logged and not retried.
					int ret = AVAPIs.avSendIOCtrl(avIndex, set.IOCtrlType, set.IOCtrlBuf, set.IOCtrlBuf.length);
					Glog.I(TAG, "avSendIOCtrl(" + avIndex + ", 0x" + Integer.toHexString(set.IOCtrlType) + ") returns " + ret);
				}
			}
		}
	}

	/** Receives IO-control replies and hands them to the listeners. */
	class RecvIOCtrlThread extends Thread {
		private final StreamChannel ch;
		volatile boolean running = true;

		RecvIOCtrlThread(StreamChannel ch) {
			this.ch = ch;
		}

		@Override
		public void run() {
			int[] type = new int[1];
			byte[] buf = new byte[MAX_IOCTRL_BUFFER_SIZE];
			while (running) {
				int avIndex = ch.getAvIndex();
				if (sessionId < 0 || avIndex < 0) {
					try {
						synchronized (sessionLock) {
							sessionLock.wait(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// A timeout just loops again; any other error backs off for 100 ms.
				int ret = AVAPIs.avRecvIOCtrl(avIndex, type, buf, buf.length, 1000);
				// A message that arrives after stop() has flagged the thread is dropped.
				if (!running) {
					break;
				}
				if (ret >= 0) {
					// Copied to an array of the exact length because buf is reused for the next
					// receive.
					byte[] data = new byte[ret];
					System.arraycopy(buf, 0, data, 0, ret);
					Glog.I(TAG, "avRecvIOCtrl(" + avIndex + ", 0x" + Integer.toHexString(type[0]) + ", " + ret + " bytes)");
					// The camera's own handler runs first, so the audio format is stored before
					// the listeners react to the reply.
					onIOCtrlReceived(ch.getChannel(), type[0], data);
					notifyIOCtrlData(ch.getChannel(), type[0], data);
				} else if (ret != AVAPIs.AV_ER_TIMEOUT) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------ video

	/**
	 * Starts receiving video on a channel. Frames go to the listeners; with runSoftwareDecode the
	 * encoded frames are also queued for SoftwareDecodeThread, which delivers decoded pictures.
	 */
	public void startShow(int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode) {
		final StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		// threadLock serializes starting and stopping a channel's worker threads.
		synchronized (ch.threadLock) {
			// A running video thread is kept; note that avNoClearBuf is passed inverted.
			if (ch.recvVideoThread == null) {
				setupFPS(avChannel);
				clearAllValue(avChannel);
				ch.recvVideoThread = new RecvVideoThread(this, ch, !avNoClearBuf);
				ch.recvVideoThread.start();
			}
			// Software decoding can be added later to a video thread that is already running.
			if (runSoftwareDecode && ch.softwareDecodeThread == null) {
				ch.decodeQueue.clear();
				ch.decodeFeeder = new DecodeFeeder(ch);
				// The feeder gets encoded frames through the same listener path as the
				// application's listeners.
				registerIOTCListener(ch.decodeFeeder);
				ch.softwareDecodeThread = new SoftwareDecodeThread(this, ch);
				ch.softwareDecodeThread.start();
			}
		}
	}

	public void stopShow(int avChannel) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		// join runs under threadLock, so a startShow on the same channel blocks until teardown has
		// finished.
		synchronized (ch.threadLock) {
			if (ch.recvVideoThread != null) {
				ch.recvVideoThread.awaitReady();
				try {
					ch.recvVideoThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ch.recvVideoThread = null;
			}
			if (ch.softwareDecodeThread != null) {
				// Unregistered before the decode thread is stopped, so no new frames are queued;
				// the queue is then cleared.
				unregisterIOTCListener(ch.decodeFeeder);
				ch.decodeFeeder = null;
				ch.softwareDecodeThread.awaitReady();
				try {
					ch.softwareDecodeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ch.softwareDecodeThread = null;
				ch.decodeQueue.clear();
			}
		}
	}

	/** Puts the encoded frames of one channel into its decode queue (codec 79 is decoded on receipt). */
	private class DecodeFeeder implements IRegisterIOTCListener {
		private final StreamChannel ch;

		DecodeFeeder(StreamChannel ch) {
			this.ch = ch;
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
			// Takes frames from this camera and this channel only, and skips MJPEG frames; the
			// other callbacks are left empty.
			if (camera == Camera.this && avChannel == ch.getChannel() && codecId != AVFrame.MEDIA_CODEC_VIDEO_MJPEG) {
				ch.decodeQueue.addLast(new AVFrame(frameNo, frameInfo, buf, length));
			}
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		}
	}

	long getIpCamStartTime() {
		return ipCamStartTime;
	}

	/** Restarts the decoded-frames-per-second count. */
	void setupFPS(int avChannel) {
		// The channel argument is not read; the count is static and shared by all cameras.
		nFlow_total_FPS_count = 0;
	}

	/** Restarts the received/decoded frame statistics. */
	void clearAllValue(int avChannel) {
		// Also restarts the time base used by both per-second getters.
		receivedFrameCount = 0;
		decodedFrameCount = 0;
		fpsStartTime = System.currentTimeMillis();
	}

	/** Frames received per second since the statistics were last cleared. */
	public int getRecvFrmPreSec() {
		// Example: 150 frames over 6000 ms give 150 * 1000 / 6000 = 25; the long multiply avoids
		// int overflow.
		long elapsed = System.currentTimeMillis() - fpsStartTime;
		return elapsed <= 0 ? 0 : (int) (receivedFrameCount * 1000L / elapsed);
	}

	/** Frames decoded for display per second since the statistics were last cleared. */
	public int getDispFrmPreSec() {
		long elapsed = System.currentTimeMillis() - fpsStartTime;
		return elapsed <= 0 ? 0 : (int) (decodedFrameCount * 1000L / elapsed);
	}

	/**
	 * Power-of-two sample size that keeps a picture within maxNumOfPixels (-1: no limit) while its
	 * shorter side stays at least minSideLength (-1: no limit). 1 when the size is not known.
	 */
	static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int w = options.outWidth;
		int h = options.outHeight;
		int sample = 1;
		// A non-positive maxNumOfPixels returns 1 even when minSideLength is set.
		if (w <= 0 || h <= 0 || maxNumOfPixels <= 0) {
			return sample;
		}
		// Example: 1920x1080 with a limit of 307200 pixels and no side limit goes 2073600 → 518400
		// → 129600, returning 4; with minSideLength 300, going to 4 would leave a 270 side, so it
		// stops at 2.
		while ((long) (w / sample) * (h / sample) > maxNumOfPixels) {
			if (minSideLength > 0 && Math.min(w, h) / (sample * 2) < minSideLength) {
				break;
			}
			sample *= 2;
		}
		return sample;
	}

	// ------------------------------------------------------------------ snapshot

	/** The next picture of the shown channel is written to filePath (JPEG, PNG for *.png). */
	public void setSnapshot(Context context, int avChannel, String filePath) {
		// context and avChannel are not read; a second request made before the first is taken
		// overwrites the path.
		snapshotPath = filePath;
		doSnapshot(true);
	}

	void doSnapshot(boolean requested) {
		snapshotRequested = requested;
	}

	boolean saveSnapshot(Bitmap bitmap) {
		if (bitmap == null || snapshotPath == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(snapshotPath);
			// The extension test ignores case, so "shot.PNG" is written as PNG; Android ignores
			// the quality of 90 for PNG.
			Bitmap.CompressFormat format = snapshotPath.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			boolean ok = bitmap.compress(format, 90, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			Glog.E(TAG, "saveSnapshot " + snapshotPath + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ------------------------------------------------------------------ recording

	/** Records the H.264 video of the shown channel into an MP4 file. */
	public void startRecording(String path) {
		recorder.start(path, view_Width, view_Height);
	}

	public void stopRecording() {
		recorder.stop();
	}

	// ------------------------------------------------------------------ audio

	/** Listens to the camera: its audio is played while play is true. */
	public void startListening(int avChannel, boolean play) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		synchronized (ch.threadLock) {
			// One receive thread per channel; play is fixed for that thread's life, so a second
			// call with another play value has no effect.
			if (ch.recvAudioThread == null) {
				ch.recvAudioThread = new RecvAudioThread(ch, play);
				ch.recvAudioThread.start();
			}
		}
	}

	public void stopListening(int avChannel) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		RecvAudioThread t;
		// The field is cleared under the lock, but the join runs outside it and returns once
		// AUDIOSTOP has been queued.
		synchronized (ch.threadLock) {
			t = ch.recvAudioThread;
			ch.recvAudioThread = null;
		}
		if (t != null) {
			t.running = false;
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** Talks to the camera: the microphone is sent on an AV server channel the camera joins. */
	public void startSpeaking(int avChannel) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		synchronized (ch.threadLock) {
			if (ch.sendAudioThread == null) {
				ch.sendAudioThread = new SendAudioThread(ch);
				ch.sendAudioThread.start();
			}
		}
	}

	public void stopSpeaking(int avChannel) {
		StreamChannel ch = getChannel(avChannel);
		if (ch == null) {
			return;
		}
		SendAudioThread t;
		// The thread is not joined; it finishes its current read and then closes the recorder and
		// server and sends SPEAKERSTOP itself.
		synchronized (ch.threadLock) {
			t = ch.sendAudioThread;
			ch.sendAudioThread = null;
		}
		if (t != null) {
			t.running = false;
		}
	}

	class RecvAudioThread extends Thread {
		private final StreamChannel ch;
		private final boolean play;
		volatile boolean running = true;

		RecvAudioThread(StreamChannel ch, boolean play) {
			this.ch = ch;
			this.play = play;
		}

		@Override
		public void run() {
			while (running && (sessionId < 0 || ch.getAvIndex() < 0)) {
				try {
					synchronized (sessionLock) {
						sessionLock.wait(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!running) {
				return;
			}
			// Queued rather than sent, so it goes out through the channel's send thread.
			ch.ioCtrlQueue.enqueue(ch.getAvIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(ch.getChannel()));
			AudioTrack track = null;
			// The rate is chosen once: if the format reply has not arrived yet, 8000 is used for
			// the whole stream.
			int sampleRate = ch.audioSampleRate > 0 ? ch.audioSampleRate : AUDIO_SAMPLE_RATE;
			byte[] buf = new byte[4096];
			byte[] frameInfo = new byte[AVFrame.FRAMEINFO_SIZE];
			int[] frameNo = new int[1];
			while (running) {
				int avIndex = ch.getAvIndex();
				if (avIndex < 0) {
					// stop() sets the index to -1, which ends playback.
					break;
				}
				int ret = AVAPIs.avRecvAudioData(avIndex, buf, buf.length, frameInfo, frameInfo.length, frameNo);
				if (ret > 0) {
					// Counts every received byte, including frames that are not played.
					ch.audioBytes += ret;
					int codec = AVFrame.parseCodecId(frameInfo);
					if (play && codec == AVFrame.MEDIA_CODEC_AUDIO_PCM) {
						// The track is created at the first PCM frame, mono 16-bit with a buffer
						// of at least 4096 bytes.
						if (track == null) {
							int minBuf = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
							track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 4096), AudioTrack.MODE_STREAM);
							track.play();
						}
						track.write(buf, 0, ret);
					}
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (track != null) {
				track.stop();
				track.release();
			}
			// The index may already be -1 here; stop() flushes the queue on the old index before
			// closing it.
			ch.ioCtrlQueue.enqueue(ch.getAvIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(ch.getChannel()));
		}
	}

	class SendAudioThread extends Thread {
		private final StreamChannel ch;
		volatile boolean running = true;

		SendAudioThread(StreamChannel ch) {
			this.ch = ch;
		}

		@Override
		public void run() {
			while (running && (sessionId < 0 || ch.getAvIndex() < 0)) {
				try {
					synchronized (sessionLock) {
						sessionLock.wait(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!running) {
				return;
			}
			int sid = sessionId;
			// On failure the thread ends without telling the camera or the listeners.
			int speakerChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(sid);
			if (speakerChannel < 0) {
				Glog.E(TAG, "IOTC_Session_Get_Free_Channel returns " + speakerChannel);
				return;
			}
			byte[] speakerPayload = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speakerChannel);
			// sent at once (not queued) so the camera knows the channel before the server waits on it
			AVAPIs.avSendIOCtrl(ch.getAvIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART, speakerPayload, speakerPayload.length);
			// Opened with the channel's own view account and password.
			int servIndex = AVAPIs.avServStart2(sid, ch.getViewAcc(), ch.getViewPwd(), 60, 0, speakerChannel);
			Glog.I(TAG, "avServStart2(" + sid + ", ch " + speakerChannel + ") returns " + servIndex);
			if (servIndex >= 0) {
				int minBuf = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 4096));
				record.startRecording();
				// 40 ms of 8 kHz 16-bit mono
				byte[] buf = new byte[640];
				long start = System.currentTimeMillis();
				while (running) {
					int n = record.read(buf, 0, buf.length);
					if (n > 0) {
						// The timestamp is the number of milliseconds since recording started.
						byte[] frameInfo = AVFrame.makeFrameInfo(AVFrame.MEDIA_CODEC_AUDIO_PCM, false, 0, System.currentTimeMillis() - start);
						AVAPIs.avSendAudioData(servIndex, buf, n, frameInfo, frameInfo.length);
					} else {
						try {
							sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				record.stop();
				record.release();
				AVAPIs.avServStop(servIndex);
			}
			// If stop() has already closed the channel the index is -1 and no SPEAKERSTOP is sent;
			// it is also sent when avServStart2 failed.
			int avIndex = ch.getAvIndex();
			if (avIndex >= 0) {
				AVAPIs.avSendIOCtrl(avIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP, speakerPayload, speakerPayload.length);
			}
		}
	}
}

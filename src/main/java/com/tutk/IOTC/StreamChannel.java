/*
 * Holds the state of one channel that a Camera's threads share. avIndex and serviceType go through
 * synchronized accessors, and the counters are volatile, so a value set on one thread is seen on
 * the others. The frame, decode and IO-control queues are created once and never replaced, so
 * threads may keep references to them. The thread fields are plain references, grouped under
 * threadLock.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * State of one AV channel of a Camera: the avIndex from avClientStart2, the account used, the
 * IO-control queue, the frame queues and the threads working on it.
 */
public class StreamChannel {

	private final int channel;
	/**
	 * Starts at -1; volatile plus synchronized accessors make every reader see the latest index.
	 */
	private volatile int avIndex = -1;
	private long serviceType = -1;
	private final String viewAccount;
	private final String viewPassword;

	public volatile int videoBytes;
	public volatile int audioBytes;
	public volatile int videoFps;
	public short codecId;
	public Bitmap lastFrame;

	/** Audio format reported by the device (IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP). */
	public int audioCodec = AVFrame.MEDIA_CODEC_AUDIO_PCM;
	/**
	 * 8000 Hz PCM is the default until the device reports its format.
	 */
	public int audioSampleRate = 8000;

	public final AVFrameQueue frameQueue = new AVFrameQueue();
	public final AVFrameQueue decodeQueue = new AVFrameQueue();
	public final IOCtrlQueue ioCtrlQueue = new IOCtrlQueue();

	/** Guards the thread fields below (not the channel itself, whose getters the threads call). */
	final Object threadLock = new Object();
	Camera.StartChannelThread startThread;
	Camera.RecvIOCtrlThread recvIOCtrlThread;
	Camera.SendIOCtrlThread sendIOCtrlThread;
	RecvVideoThread recvVideoThread;
	SoftwareDecodeThread softwareDecodeThread;
	IRegisterIOTCListener decodeFeeder;
	Camera.RecvAudioThread recvAudioThread;
	Camera.SendAudioThread sendAudioThread;

	public StreamChannel(int channel, String viewAccount, String viewPassword) {
		this.channel = channel;
		this.viewAccount = viewAccount;
		this.viewPassword = viewPassword;
	}

	public int getChannel() {
		return channel;
	}

	public synchronized int getAvIndex() {
		return avIndex;
	}

	public synchronized void setAvIndex(int avIndex) {
		this.avIndex = avIndex;
	}

	public synchronized void setServiceType(long serviceType) {
		this.serviceType = serviceType;
	}

	public String getViewAcc() {
		return viewAccount;
	}

	public String getViewPwd() {
		return viewPassword;
	}
}

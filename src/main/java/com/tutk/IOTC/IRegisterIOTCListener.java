package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Callbacks of a Camera. They arrive on the camera's worker threads; every call passes the camera
 * so one listener can serve several cameras.
 */
public interface IRegisterIOTCListener {

	/** A decoded picture (MJPEG frames, or frames decoded by the software decoder). */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	/** An encoded frame for a hardware decoder (codecs 76, 78, 80) with its frame header. */
	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId);

	/** Once a second while showing: bit rate in kbit/s, frames per second and counters. */
	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount);

	/** Session state, one of Camera.CONNECTION_STATE_*. */
	void receiveSessionInfo(Camera camera, int resultCode);

	/** Channel state, one of Camera.CONNECTION_STATE_*. */
	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** An IO-control message from the device; data is the raw payload. */
	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}

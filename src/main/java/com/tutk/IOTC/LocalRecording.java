/*
 * Records an H.264 stream into an MP4 file: start opens the file and its video track,
 * recordVideoFrame appends frames, and stop closes it. All three are synchronized on the instance,
 * so a frame write never overlaps the close, and once stop has run the recording check returns
 * before the nulled mp4 is touched. The recording flag is also volatile, so isRecording can be
 * read from any thread without the lock.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;
import com.tutk.mp4v2.MP4V2;

/**
 * Writes the H.264 frames of the shown channel into an MP4 file through MP4V2. Writing starts at
 * the first I-frame after start, so the file begins with a decodable picture.
 */
public class LocalRecording {

	private MP4V2 mp4;
	private volatile boolean recording = false;
	private boolean waitIFrame = true;
	private long startTime;
	private int frameCount;

	public synchronized void start(String path, int width, int height) {
		if (recording) {
			return;
		}
		mp4 = new MP4V2();
		mp4.Open(path);
		mp4.SetVideoTrack(width, height);
		waitIFrame = true;
		frameCount = 0;
		startTime = System.currentTimeMillis();
		recording = true;
		Glog.I("IOTCamera", "start recording " + path + " " + width + "x" + height);
	}

	public boolean isRecording() {
		return recording;
	}

	public synchronized void recordVideoFrame(byte[] buf, int len, boolean isIFrame) {
		if (!recording) {
			return;
		}
		// Frames before the first I-frame are dropped; after one has arrived, every frame is
		// written, I-frame or not.
		if (waitIFrame) {
			if (!isIFrame) {
				return;
			}
			waitIFrame = false;
		}
		frameCount++;
		mp4.WriteVideo(buf, len, getFps());
	}

	/** Frames per second written so far (15 until a second has passed). */
	private int getFps() {
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed < 1000) {
			return 15;
		}
		// Average rate since start, never below 1: 45 frames after 3000 ms gives 45 * 1000 / 3000
		// = 15.
		return Math.max(1, (int) (frameCount * 1000L / elapsed));
	}

	public synchronized void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		mp4.Close();
		mp4 = null;
		Glog.I("IOTCamera", "stop recording, " + frameCount + " frames");
	}
}

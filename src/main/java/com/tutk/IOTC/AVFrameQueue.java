/*
 * A frame FIFO shared between threads; every method locks the queue.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * FIFO of frames between a receiving and a decoding thread. When it holds more than maxCount
 * frames, the oldest frames up to the next I-frame are dropped, so a slow decoder restarts at a
 * key frame.
 */
public class AVFrameQueue {

	private final LinkedList<AVFrame> frames = new LinkedList<AVFrame>();
	private int maxCount = 60;

	public synchronized int getCount() {
		return frames.size();
	}

	public synchronized void addLast(AVFrame frame) {
		// At the cap the head is removed even if it is an I-frame, then frames are dropped until
		// an I-frame leads; with no I-frame left the queue empties before the new frame goes in.
		if (frames.size() >= maxCount) {
			// drop the backlog up to the next key frame
			frames.removeFirst();
			while (!frames.isEmpty() && !frames.getFirst().isIFrame()) {
				frames.removeFirst();
			}
		}
		frames.addLast(frame);
	}

	public synchronized AVFrame removeHead() {
		// Returns null at once when empty; it never waits.
		return frames.isEmpty() ? null : frames.removeFirst();
	}

	public synchronized void clear() {
		frames.clear();
	}
}

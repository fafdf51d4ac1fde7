/*
 * A FIFO guarded by its own monitor, so callers on any thread can enqueue while the send thread
 * and Camera.stop dequeue. Order is kept, and a null payload becomes an empty array so senders can
 * always use IOCtrlBuf.length.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * IO-control messages waiting to be sent on a channel. The channel's send thread drains it in
 * order with AVAPIs.avSendIOCtrl.
 */
public class IOCtrlQueue {

	public static class IOCtrlSet {
		public int avIndex;
		public int IOCtrlType;
		public byte[] IOCtrlBuf;

		public IOCtrlSet(int avIndex, int type, byte[] buf) {
			this.avIndex = avIndex;
			this.IOCtrlType = type;
			this.IOCtrlBuf = buf;
		}
	}

	private final LinkedList<IOCtrlSet> queue = new LinkedList<IOCtrlSet>();

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * avIndex is the index known to the caller when queued (-1 before the channel is open); the
	 * send thread always sends on the channel's current index.
	 */
	public synchronized void enqueue(int avIndex, int type, byte[] data) {
		queue.addLast(new IOCtrlSet(avIndex, type, data == null ? new byte[0] : data));
		notifyAll();
	}

	public synchronized IOCtrlSet dequeue() {
		// Returns null when empty rather than blocking.
		return queue.isEmpty() ? null : queue.removeFirst();
	}

	public synchronized void removeAll() {
		// Used by Camera.stop to drop what was never sent.
		queue.clear();
	}
}

/*
 * Queues file paths for download from a Camera. download records each path in download_list and in
 * the request queue; on the first call it also starts a DownloadStartThread for the download
 * channel and a DownloadRequestThread, and every call then wakes the waiters on requestLock. stop
 * halts both threads, empties both lists, clears channelReady and wakes whatever waits on
 * requestLock or downloadLock.
 */
package com.tutk.IOTC;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Downloads files from a camera one at a time. The file paths are sent as IO-control requests on
 * channel 0 (DownloadRequestThread); the data arrives as frames on the camera's download channel
 * (DownloadStartThread opens it, DownloadRecvThread reads it) and goes to the DownloadListener.
 */
public class SingleDownloadManager {

	static String TAG = "SingleDownloadManager";

	public interface DownloadListener {
		void getDownload(byte[] data, int size);
	}

	/** Paths waiting to be requested. */
	static class RequestQueue {
		private final LinkedList<String> paths = new LinkedList<String>();

		synchronized boolean isEmpty() {
			return paths.isEmpty();
		}

		synchronized void Enqueue(String path) {
			paths.addLast(path);
		}

		synchronized String Dequeue() {
			// Returns null on an empty queue instead of throwing; stop relies on this to drain it.
			return paths.isEmpty() ? null : paths.removeFirst();
		}
	}

	Camera camera;
	int avIndex = -1;
	int channelId = -1;
	int requestChannel;
	final Object downloadLock = new Object();
	final Object requestLock = new Object();
	final List<String> download_list = new Vector<String>();
	final RequestQueue mRequestQuene = new RequestQueue();
	DownloadListener downloadListener;
	DownloadRecvThread recvThread;

	private boolean channelReady = false;
	private DownloadRequestThread requestThread;

	/** channel: the camera's download channel; requests name it. */
	public SingleDownloadManager(Camera camera, int channel, DownloadListener listener) {
		this.camera = camera;
		this.requestChannel = channel;
		this.downloadListener = listener;
	}

	/**
	 * Sets channelReady from outside the class; stop resets it to false.
	 */
	static void access$400(SingleDownloadManager manager, boolean ready) {
		manager.channelReady = ready;
	}

	/** Queues a file; the first call opens the download channel. */
	public void download(String path) {
		download_list.add(path);
		mRequestQuene.Enqueue(path);
		// Further calls before stop only queue; after stop has nulled requestThread, the next call
		// starts fresh threads.
		if (requestThread == null) {
			new DownloadStartThread(this, requestChannel).start();
			requestThread = new DownloadRequestThread(this, (byte) 0);
			requestThread.start();
		}
		synchronized (requestLock) {
			requestLock.notifyAll();
		}
	}

	public void stop() {
		if (requestThread != null) {
			requestThread.stopSend();
			requestThread = null;
		}
		if (recvThread != null) {
			recvThread.stopReceive();
			recvThread = null;
		}
		download_list.clear();
		// Dequeuing until null drains every pending path.
		while (mRequestQuene.Dequeue() != null) {
		}
		channelReady = false;
		synchronized (requestLock) {
			requestLock.notifyAll();
		}
		synchronized (downloadLock) {
			downloadLock.notifyAll();
		}
	}
}

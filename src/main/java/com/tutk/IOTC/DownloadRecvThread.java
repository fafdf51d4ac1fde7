/*
 * Receives downloaded frame data from the AV session held by the shared SingleDownloadManager and
 * hands each non-empty read to the manager's download listener. run copies the manager's avIndex
 * once when it starts. It then reads while download_list is non-empty, and otherwise waits on
 * downloadLock until another thread calls notifyAll on it. stopReceive clears the running flag and
 * stops the AV client on the recorded session index.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;

final class DownloadRecvThread extends Thread {
    private SingleDownloadManager manager;
    /**
     * Copied from manager.avIndex in run and stays -1 until then, so a stopReceive call made
     * before run starts skips avClientStop.
     */
    private int sessionIndex = -1;
    private boolean running = false;

    private DownloadRecvThread(SingleDownloadManager manager) {
        super();
        this.manager = manager;
    }

    public final void stopReceive() {
        this.running = false;
        if (this.sessionIndex >= 0)
            AVAPIs.avClientStop(this.sessionIndex);
    }

    @Override
    public final void run() {
        this.running = true;
        this.sessionIndex = this.manager.avIndex;
        while (this.running) {
            // Only a session index of 0 or above is read; negatives go straight to waiting.
            if (this.sessionIndex >= 0)
                while (this.manager.download_list.size() > 0 && this.running) {
                    // A fresh 262144-byte buffer is allocated for each pass over the list, and the
                    // retries in the inner loop reuse it.
                    byte[] frame = new byte[262144];
                    int[] frameSize = new int[1];
                    int[] frameIndex = new int[1];
                    int[] flags = new int[1];
                    byte[] frameInfo = new byte[16];
                    int[] frmInfoSize = new int[1];
                    int nReadSize = -1;
                    // Retries until a read returns zero or more, so a read of exactly 0 ends the
                    // loop without calling the listener. Every attempt, successful or not, is
                    // followed by a 200 ms sleep.
                    while (nReadSize < 0 && this.running) {
                        nReadSize = AVAPIs.avRecvFrameData2(this.sessionIndex, frame, 262144, frameSize, frameIndex, frameInfo, 16, flags, frmInfoSize);
                        Glog.I(SingleDownloadManager.TAG, "nReadSize = " + nReadSize);
                        // The listener gets the whole buffer plus the byte count, so only the
                        // first nReadSize bytes are valid.
                        if (nReadSize > 0 && this.manager.downloadListener != null)
                            this.manager.downloadListener.getDownload(frame, nReadSize);
                        try {
                            sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            // Reached when the list is empty or the index is negative. The thread blocks until
            // something calls notifyAll on downloadLock, for example DownloadStartThread after
            // opening a session, and then re-checks running.
            synchronized (this.manager.downloadLock) {
                try {
                    this.manager.downloadLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The byte parameter is unused and the constructor only delegates to the private one.
     */
    DownloadRecvThread(SingleDownloadManager manager, byte ignored) {
        this(manager);
    }
}

/*
 * Sends queued download requests to the camera one at a time. run dequeues a request string from
 * the manager's mRequestQuene, sends it as a download IO control on requestChannel, and then waits
 * on downloadLock before taking the next one. When the queue is empty it waits on requestLock
 * instead. The loop ends only after stopSend clears the flag and the thread wakes from whichever
 * lock it is waiting on.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;

final class DownloadRequestThread extends Thread {
    private SingleDownloadManager manager;
    private boolean running = false;

    private DownloadRequestThread(SingleDownloadManager manager) {
        super();
        this.manager = manager;
    }

    public final void stopSend() {
        this.running = false;
    }

    @Override
    public final void run() {
        this.running = true;
        while (this.running) {
            if (!this.manager.mRequestQuene.isEmpty()) {
                String req = manager.mRequestQuene.Dequeue();
                // stop() may have emptied the queue since the check above.
                if (req == null)
                    continue;
                Glog.I(SingleDownloadManager.TAG, "send req = " + req);
                // Sending and waiting happen under downloadLock, so wait releases the lock. The
                // next request stays held back until another thread notifies downloadLock.
                synchronized (this.manager.downloadLock) {
                    this.manager.camera.sendIOCtrl(0, 2130706436, AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent(this.manager.requestChannel, req, (byte) 2));
                    try {
                        this.manager.downloadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                synchronized (this.manager.requestLock) {
                    try {
                        // Re-checking under the lock means a request that arrived between the
                        // first isEmpty check and taking requestLock is not left waiting, as long
                        // as producers notify while holding requestLock.
                        if (this.manager.mRequestQuene.isEmpty()) {
                            this.manager.requestLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The byte parameter is unused and the constructor only delegates to the private one.
     */
    DownloadRequestThread(SingleDownloadManager manager, byte ignored) {
        this(manager);
    }
}

/*
 * Opens the AV client session for a download channel on a background thread and feeds the result
 * into the shared SingleDownloadManager. On success it records the channel and session index,
 * tells the camera the client is ready to receive, wakes the waiters on downloadLock and starts a
 * receive thread if the manager has none. A channel of 0 or below makes run do nothing.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;

final class DownloadStartThread extends Thread {
    private SingleDownloadManager manager;
    private int channel = -1;
    private int sessionId = -1;
    /**
     * One-element arrays used as out parameters that avClientStart2 fills in.
     */
    private int[] resendCount = new int[1];
    private int[] outServiceType = new int[1];

    public DownloadStartThread(SingleDownloadManager manager, int channel) {
        super();
        this.manager = manager;
        this.channel = channel;
    }

    @Override
    public final void run() {
        if (this.channel > 0) {
            // The call blocks until the session opens or fails, with 30 passed as its timeout
            // argument.
            this.sessionId = AVAPIs.avClientStart2(this.manager.camera.getMSID(), "admin", "PASSWORD_PLACEHOLDER", 30, this.outServiceType, this.channel, this.resendCount);
            Glog.I(SingleDownloadManager.TAG, "avClientStart2 " + sessionId + " resend =  " + this.resendCount[0]);
            // Only a non-negative session id counts as success.
            if (this.sessionId >= 0) {
                // avIndex must be set before the receive thread starts, because
                // DownloadRecvThread.run copies it only once, at start.
                this.manager.channelId = this.channel;
                this.manager.avIndex = this.sessionId;
                SingleDownloadManager.access$400(this.manager, true);
                this.manager.camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(this.channel));
                // Wakes any DownloadRecvThread or DownloadRequestThread blocked on downloadLock.
                synchronized (this.manager.downloadLock) {
                    this.manager.downloadLock.notifyAll();
                }
                // A new receive thread is created only when the manager holds none, so an existing
                // one is left as it is.
                if (this.manager.recvThread == null) {
                        this.manager.recvThread = new DownloadRecvThread(this.manager, (byte) 0);
                        this.manager.recvThread.start();
                }
            }
        }
    }
}

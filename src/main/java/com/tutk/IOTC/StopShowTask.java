/*
 * A timer task that, when it fires, stops video display on the monitor's avChannel through the
 * render thread's monitor. VideoRenderThread schedules it 60 seconds after a decoded frame while
 * stopAfterDelay is set.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;

import java.util.TimerTask;

final class StopShowTask extends TimerTask {
    private VideoRenderThread renderThread;

    StopShowTask(VideoRenderThread renderThread) {
        super();
        this.renderThread = renderThread;
    }

    @Override
    public final void run() {

        Glog.I("videoCanvas", "do stop show video");
        if (this.renderThread.monitor.camera != null)
            this.renderThread.monitor.camera.stopShow(this.renderThread.monitor.avChannel);
    }
}

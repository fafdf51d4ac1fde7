/*
 * Decodes MPEG-4 frames from the shared MediaCodecMonitor_MPEG4.VideoFrameQueue with an Android
 * MediaCodec that renders directly to the given Surface. run creates and starts the decoder, then
 * loops while running. Each pass takes a frame or keeps a retried one, drops P frames when
 * playback lags, queues the frame into a free input buffer, paces by frame timestamps and drains
 * one output buffer, updating the monitor's FPS and decode counters. The monitor's currentFrame
 * and retryFrame carry a frame across passes, and renderLock is notified after the decoder is
 * released. Clearing running from another thread ends the loop.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.tutk.Logger.Glog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;

final class VideoRenderThread extends Thread {
    private Surface surface;
    final MediaCodecMonitor_MPEG4 monitor;
    private MediaCodec decoder;
    /**
     * Size given to the decoder format only; the real output size is read into monitor.outputWidth
     * and outputHeight when the output format changes.
     */
    private int width = 640;
    private int height = 360;
    /**
     * Together with baseSystemTime, maps frame timestamps to wall-clock milliseconds; 0 in either
     * one means no anchor has been set yet.
     */
    private long baseTimeStamp = 0L;
    private long baseSystemTime = 0L;
    private long delay = 0L;
    private long lastRecvTime = 0L;
    private long lastTimeStamp = 0L;
    /**
     * Milliseconds playback is behind the wall clock. It is set to -delay after each paced frame
     * and reduced by the timestamp gap of each dropped frame, and above 2000 it triggers dropping
     * of P frames.
     */
    private long totalSkip = 0L;
    /**
     * Counts input failures since the last successful queue; once it exceeds 20,
     * availabilityListener.Unavailable is called and the count restarts at 0.
     */
    private int inputFailCount = 0;
    volatile boolean running = false;
    
    public VideoRenderThread(MediaCodecMonitor_MPEG4 monitor, Surface surface) {
        super();
        this.monitor = monitor;
        this.surface = surface;
        this.running = true;
    }
    
    @Override
    public final void run() {
        ByteBuffer psps = null;
        // The config is converted only when present; an IOException leaves psps null, which turns
        // off feeding on the codecConfig branch below.
        if(this.monitor.codecConfig != null) {
            try {
                psps = MediaCodecMonitor_MPEG4.toByteBuffer(this.monitor.codecConfig);
            } catch (IOException e) {
                Glog.I("IOTCamera", "IOException");
            }
        }
        Glog.I("IOTCamera", "create Video Format");
        MediaFormat format = MediaFormat.createVideoFormat("video/mp4v-es", this.width, this.height);
        try {
            this.decoder = MediaCodec.createDecoderByType("video/mp4v-es");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.decoder.configure(format, this.surface, null, 0x0);
        this.decoder.start();
        // Fetched once and indexed by the values that dequeueInputBuffer returns.
        ByteBuffer[] inputBuffers = this.decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean drop = false;
        int inIdx = 0;
        // Each pass feeds at most one frame and drains at most one output buffer, both with zero
        // timeouts, so the loop spins without blocking when the queue is idle.
        for (; this.running; ) {
            if (this.inputFailCount > 20 && this.monitor.availabilityListener != null) {
                this.monitor.availabilityListener.Unavailable();
                this.inputFailCount = 0;
            }
            if (MediaCodecMonitor_MPEG4.VideoFrameQueue.size() > 0) {
                // keep the current frame while the decoder had no free input buffer
                if (!this.monitor.retryFrame)
                    this.monitor.currentFrame = MediaCodecMonitor_MPEG4.VideoFrameQueue.poll();
                // A null frame restarts the pass, which also skips the output drain for that pass.
                if (this.monitor.currentFrame == null)
                    continue;
                if (this.monitor.currentFrame != null) {
                    // Case 1 is a non-I frame arriving more than 2000 ms behind. It is dropped and
                    // its gap subtracted, so with totalSkip 2500 and a frame 40 ms after the last
                    // one, totalSkip becomes 2460. Setting drop makes later P frames go too.
                    if (!this.monitor.currentFrame.isIFrame() && this.totalSkip > 2000L) {
                        long skipTime = this.monitor.currentFrame.getTimeStamp() - this.lastTimeStamp;
                        Glog.I("IOTCamera", new StringBuilder("case 1. low decode performance, drop ").append(this.monitor.currentFrame.isIFrame() ? "I" : "P").append(" frame, skip time: ").append((new StringBuilder()).append(this.monitor.currentFrame.getTimeStamp() - this.lastTimeStamp).toString()).append(", total skip: ").append(skipTime).toString());
                        this.lastTimeStamp = this.monitor.currentFrame.getTimeStamp();
                        this.totalSkip -= skipTime;
                        drop = true;
                        continue;
                    }
                    if (!this.monitor.currentFrame.isIFrame() && drop) {
                        long skipTime = this.monitor.currentFrame.getTimeStamp() - this.lastTimeStamp;
                        Glog.I("IOTCamera", new StringBuilder("case 2. low decode performance, drop ").append(this.monitor.currentFrame.isIFrame() ? "I" : "P").append(" frame, skip time: ").append((new StringBuilder()).append(this.monitor.currentFrame.getTimeStamp() - this.lastTimeStamp).toString()).append(", total skip: ").append(skipTime).toString());
                        this.lastTimeStamp = this.monitor.currentFrame.getTimeStamp();
                        this.totalSkip -= skipTime;
                        continue;
                    }
                }
                try {
                    if(this.monitor.codecConfig == null && this.monitor.currentFrame != null ) {
                        inIdx = this.decoder.dequeueInputBuffer((long)0);
                        if (inIdx >= 0) {
                            this.inputFailCount = 0;
                            drop = false;
                            this.monitor.retryFrame = false;
                            ByteBuffer buffer = inputBuffers[inIdx];
                            ((Buffer) buffer).clear();
                            buffer.put(this.monitor.currentFrame.frmData);
                            // The presentation time is 0 and no flags are set; timing comes from
                            // the sleep below, not from the codec.
                            this.decoder.queueInputBuffer(inIdx, 0, this.monitor.currentFrame.frmData.length, 0L, 0);
                            // pace rendering by the frame timestamps
                            if (this.monitor.currentFrame != null && this.baseTimeStamp != 0L && this.baseSystemTime != 0L) {
                                long currentTime = System.currentTimeMillis();
                                // Example: with the base at frame 10000 and system time 500000, a
                                // frame stamped 10400 handled at 500300 gives delay 500000 + 400 -
                                // 500300 = 100, so it sleeps 100 ms and totalSkip becomes -100.
                                // Handled at 500700 instead, delay is -300, there is no sleep and
                                // totalSkip is 300.
                                this.delay = this.baseSystemTime + (this.monitor.currentFrame.getTimeStamp() - this.baseTimeStamp) - currentTime;
                                this.totalSkip = -this.delay;
                                if (this.delay >= 0L) {
                                    // A gap of more than 1000 ms from the previous frame
                                    // re-anchors the base to this frame and the current time. In
                                    // that case a delay over 1000 ms becomes 33 ms, and in all
                                    // other cases any delay is capped at 1000 ms.
                                    if (this.monitor.currentFrame.getTimeStamp() - this.lastTimeStamp > 1000L) {
                                        this.baseTimeStamp = this.monitor.currentFrame.getTimeStamp();
                                        this.baseSystemTime = currentTime;
                                        Glog.I("IOTCamera", "RESET base timestamp");
                                        if (this.delay > 1000L)
                                            this.delay = 33L;
                                    }
                                    if (this.delay > 1000L)
                                        this.delay = 1000L;
                                    try { Thread.sleep(this.delay); } catch (Exception e) {};
                                }
                                this.lastTimeStamp = this.monitor.currentFrame.getTimeStamp();
                            }
                            // Anchors the timing base at the first frame queued; nothing here sets
                            // it back to 0, so this runs only once per thread.
                            if (this.baseTimeStamp == 0L || this.baseSystemTime == 0L) {
                                this.lastTimeStamp = this.monitor.currentFrame.getTimeStamp();;
                                this.baseTimeStamp = this.lastTimeStamp;
                                this.baseSystemTime = System.currentTimeMillis();
                            }
                        } else {
                            Glog.I("IOTCamera", "input buffer not available " + this.inputFailCount);
                            // With retryFrame set, the next pass re-feeds currentFrame instead of
                            // polling the queue.
                            this.monitor.retryFrame = true;
                            this.inputFailCount++;
                        }
                    } else if(this.monitor.codecConfig != null) {
                        // An input buffer is taken only when it can be queued back below.
                        inIdx = psps != null ? this.decoder.dequeueInputBuffer((long)0) : -1;
                        // On this branch frames are queued without pacing or frame dropping, psps
                        // serves only as a condition, and retryFrame is not set when no buffer is
                        // free.
                        if (inIdx >= 0 && psps != null) {
                            if (this.monitor.currentFrame != null) {
                                ByteBuffer buffer = inputBuffers[inIdx];
                                ((Buffer) buffer).clear();
                                buffer.put(this.monitor.currentFrame.frmData);
                                this.decoder.queueInputBuffer(inIdx, 0, this.monitor.currentFrame.frmData.length, 0L, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    Glog.I("IOTCamera", "dequeueInputBuffer err");
                    this.monitor.retryFrame = true;
                    this.inputFailCount++;
                }
            }
            // Exceptions from the output step are swallowed so the loop carries on.
            try {
                int getIndex = this.decoder.dequeueOutputBuffer(info, 0L);
                if (getIndex >= 0) {
                    long currentTime = System.currentTimeMillis();
                    // Once per second the count of frames drawn in that window moves to keepFPS
                    // and drawFPS restarts at 0; for example, 25 releases in one second give
                    // keepFPS 25.
                    if (currentTime - this.monitor.lastFpsTime >= 1000L) {
                        this.monitor.lastFpsTime = currentTime;
                        MediaCodecMonitor_MPEG4.keepFPS = MediaCodecMonitor_MPEG4.drawFPS;
                        MediaCodecMonitor_MPEG4.drawFPS = 0;
                    }
                    // Passing true renders the buffer to the configured Surface.
                    this.decoder.releaseOutputBuffer(getIndex, true);
                    MediaCodecMonitor_MPEG4.drawFPS++;
                    this.monitor.decodeCount++;
                    MediaCodecMonitor_MPEG4.mDecodeCount_temp = this.monitor.decodeCount;
                    // While stopAfterDelay is set, each decoded frame creates a new Timer that
                    // runs StopShowTask 60 s later.
                    if (this.monitor.stopAfterDelay) {
                        Glog.I("videoCanvas", "60 sec count backward begin.");
                        MediaCodecMonitor_MPEG4.access$400(this.monitor, false);
                        new Timer().schedule(new StopShowTask(this), 60000L);
                    }
                } else if (getIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                } else if (getIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Glog.I("IOTCamera", "decoder output buffers changed");
                } else if (getIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat mediaformat = this.decoder.getOutputFormat();
                    // Width is taken from the stride, so it includes any row padding. getInteger
                    // throws if the key is missing, and the generic catch absorbs that.
                    this.monitor.outputWidth = mediaformat.getInteger("stride");
                    this.monitor.outputHeight = mediaformat.getInteger("height");
                    Glog.I("IOTCamera", (new StringBuilder()).append("decoder output format changed: w:").append(this.monitor.outputWidth).append(",h:").append(this.monitor.outputHeight).append("  =>").append(mediaformat).toString());
                } else if (getIndex < 0)
                    Glog.E("IOTCamera", (new StringBuilder()).append("unexpected result from decoder.dequeueOutputBuffer: ").append(getIndex).toString());
            } catch (IllegalStateException e) { 
            } catch (Exception e) {}
        }

        // Reached once running is false; renderLock is notified only after stop and release
        // finish.
        this.decoder.stop();
        this.decoder.release();
        this.decoder = null;
        synchronized (this.monitor.renderLock) {
            this.monitor.renderLock.notifyAll();
        }
        System.out.println("===ThreadRender exit===");
    }
}

/*
 * Stand-in (not the project's code): the device SDK's AV layer (com.tutk.IOTC.AVAPIs), in-process.
 * Behind each avIndex sits a simulated camera (SimCamera) found through the session's UID:
 * IO-control requests are handled by the camera and its replies queued for avRecvIOCtrl; video
 * (H.264, about every 100 ms) flows after IOTYPE_USER_IPCAM_START and audio (PCM 16-bit 8 kHz mono,
 * every 40 ms) after IOTYPE_USER_IPCAM_AUDIOSTART; talk audio sent by the phone is counted.
 *
 * frameInfo (16 bytes, little endian): [0..1] codec id (78 H.264 video, 0x8C PCM audio), [2] flags
 * (video: bit 0 = I-frame; audio: 0x02 = 16 bit, 8 kHz, mono), [3] camera
 * channel, [4] online number (phones watching live), [8..11] time stamp in ms since the camera started.
 */
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_INCOMPLETE_FRAME = -20001;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20002;
    public static final int AV_ER_MEM_INSUFF = -20003;
    public static final int AV_ER_EXCEED_MAX_CHANNEL = -20004;
    public static final int AV_ER_CLIENT_NOT_SUPPORT = -20008;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME2 = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_NOT_INITIALIZED = -20019;
    public static final int AV_ER_CLIENT_EXIT = -20020;

    private static final int FRAME_INFO_SIZE = 16;
    private static final int MAX_CHANNELS = 128;

    /** One logged-in AV channel: a client of the camera, or (talk) the phone's server for the camera. */
    static final class Client {
        final int avIndex;
        final int sid;
        final int channel;
        final SimCamera camera;
        final boolean talk;
        final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        volatile boolean closed;
        volatile boolean videoOn;
        volatile boolean audioOn;
        long nextFrameAt;
        int frameNo;
        long nextAudioAt;
        int audioNo;

        Client(int avIndex, int sid, int channel, SimCamera camera, boolean talk) {
            this.avIndex = avIndex;
            this.sid = sid;
            this.channel = channel;
            this.camera = camera;
            this.talk = talk;
        }

        /** Video starts now: the first frame is due at once. */
        synchronized void startVideo() {
            nextFrameAt = System.currentTimeMillis();
            videoOn = true;
        }

        /** Audio starts now: a frame is due every 40 ms from here. */
        synchronized void startAudio() {
            nextAudioAt = System.currentTimeMillis();
            audioOn = true;
        }

        void reply(int ioType, byte[] data) {
            if (!closed) replies.add(new Object[]{ioType, data});
        }
    }

    private static final Map<Integer, Client> clients = new TreeMap<>();
    private static final List<String> exitedServers = new ArrayList<>();

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        List<Client> all;
        synchronized (clients) {
            all = new ArrayList<>(clients.values());
            clients.clear();
        }
        for (Client c : all) close(c);
        return AV_ER_NoERROR;
    }

    /** Version 1.6.2.0, packed one byte a part, highest first. */
    public static int avGetAVApiVer() {
        return (1 << 24) | (6 << 16) | (2 << 8);
    }

    public static int avClientStart2(int sid, String viewAcc, String viewPwd, int timeoutSec,
                                     int[] outServType, int channel, int[] outResend) {
        // timeoutSec is ignored and the login answers at once; the SDK waits up to that long for
        // the device.
        String uid = IOTCAPIs.uidOfSession(sid);
        if (uid == null) return AV_ER_INVALID_SID;
        SimCamera camera = SimCamera.of(uid);
        if (camera == null) return AV_ER_INVALID_SID;
        if (!camera.checkPassword(viewPwd)) return AV_ER_WRONG_VIEWACCorPWD;
        Client c = add(sid, channel, camera, false);
        if (c == null) return AV_ER_EXCEED_MAX_CHANNEL;
        if (outServType != null && outServType.length > 0) outServType[0] = 0;
        if (outResend != null && outResend.length > 0) outResend[0] = 0;
        camera.clientStarted(c);
        return c.avIndex;
    }

    public static int avClientStart(int sid, String viewAcc, String viewPwd, int timeoutSec,
                                    int[] outServType, int channel) {
        return avClientStart2(sid, viewAcc, viewPwd, timeoutSec, outServType, channel, null);
    }

    public static void avClientStop(int avIndex) {
        Client c;
        synchronized (clients) {
            c = clients.remove(avIndex);
        }
        if (c != null) close(c);
    }

    /** Ends a pending avClientStart2 on that session and channel; logins here never wait. */
    public static void avClientExit(int sid, int channel) {
    }

    public static void avClientCleanBuf(int avIndex) {
        Client c = get(avIndex);
        if (c == null) return;
        synchronized (c) {
            long now = System.currentTimeMillis();
            c.nextFrameAt = now;
            c.nextAudioAt = now;
        }
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int len) {
        Client c = get(avIndex);
        if (c == null) return AV_ER_INVALID_SID;
        if (c.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        if (len < 0 || (buf == null && len > 0) || (buf != null && len > buf.length)) return AV_ER_INVALID_ARG;
        byte[] data = buf == null ? new byte[0] : Arrays.copyOf(buf, len);
        c.camera.handle(c, ioType, data);
        return AV_ER_NoERROR;
    }

    public static int avRecvIOCtrl(int avIndex, int[] outIoType, byte[] buf, int bufSize, int timeoutMs) {
        Client c = get(avIndex);
        if (c == null) return AV_ER_INVALID_SID;
        Object[] msg;
        try {
            msg = c.replies.poll(Math.max(0, timeoutMs), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        if (c.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        if (msg == null) return AV_ER_TIMEOUT;
        byte[] data = (byte[]) msg[1];
        if (data.length > bufSize || data.length > buf.length) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        System.arraycopy(data, 0, buf, 0, data.length);
        if (outIoType != null && outIoType.length > 0) outIoType[0] = (Integer) msg[0];
        return data.length;
    }

    /**
     * Does nothing here, because avSendIOCtrl never blocks in this stub; in the SDK it ends an
     * avSendIOCtrl that is still waiting on that channel.
     */
    public static int avSendIOCtrlExit(int avIndex) {
        return AV_ER_NoERROR;
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] outFrameIdx) {
        Client c = get(avIndex);
        if (c == null) return AV_ER_INVALID_SID;
        if (c.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        if (!c.videoOn) return AV_ER_DATA_NOREADY;
        int frameNo;
        synchronized (c) {
            long now = System.currentTimeMillis();
            if (now < c.nextFrameAt) return AV_ER_DATA_NOREADY;
            // Steady 100 ms pace; after a stall at most two late frames are caught up.
            c.nextFrameAt = Math.max(c.nextFrameAt + SimCamera.FRAME_INTERVAL_MS, now - 2 * SimCamera.FRAME_INTERVAL_MS);
            frameNo = c.frameNo;
        }
        // This stub never splits or drops frames, so the SDK's incomplete-frame and lost-frame
        // codes are never returned here.
        byte[] frame = c.camera.videoFrame(c, frameNo);
        if (frame == null) return AV_ER_DATA_NOREADY;
        synchronized (c) {
            c.frameNo++;
        }
        writeInfo(frameInfo, frameInfoSize, SimCamera.VIDEO_CODEC_H264, SimCamera.keyFrame(frame) ? 0x01 : 0x00, c);
        if (outFrameInfoSize != null && outFrameInfoSize.length > 0) outFrameInfoSize[0] = FRAME_INFO_SIZE;
        if (outFrameIdx != null && outFrameIdx.length > 0) outFrameIdx[0] = frameNo;
        if (outFrameSize != null && outFrameSize.length > 0) outFrameSize[0] = frame.length;
        if (frame.length > bufSize || frame.length > buf.length) {
            if (outBufSize != null && outBufSize.length > 0) outBufSize[0] = 0;
            return AV_ER_MEM_INSUFF;
        }
        System.arraycopy(frame, 0, buf, 0, frame.length);
        if (outBufSize != null && outBufSize.length > 0) outBufSize[0] = frame.length;
        return frame.length;
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
                                      int[] outFrameIdx) {
        Client c = get(avIndex);
        if (c == null) return AV_ER_INVALID_SID;
        if (c.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        if (!c.audioOn) return AV_ER_DATA_NOREADY;
        int audioNo;
        synchronized (c) {
            long now = System.currentTimeMillis();
            if (now < c.nextAudioAt) return AV_ER_DATA_NOREADY;
            c.nextAudioAt = Math.max(c.nextAudioAt + SimCamera.AUDIO_FRAME_MS, now - 25 * SimCamera.AUDIO_FRAME_MS);
            audioNo = c.audioNo++;
        }
        byte[] pcm = c.camera.audioFrame(audioNo);
        if (pcm.length > bufSize || pcm.length > buf.length) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        System.arraycopy(pcm, 0, buf, 0, pcm.length);
        writeInfo(frameInfo, frameInfoSize, SimCamera.AUDIO_CODEC_PCM, 0x02, c);
        if (outFrameIdx != null && outFrameIdx.length > 0) outFrameIdx[0] = audioNo;
        return pcm.length;
    }

    /** Audio frames waiting: those due since the last one read (at most 25 are kept). */
    public static int avCheckAudioBuf(int avIndex) {
        Client c = get(avIndex);
        if (c == null) return AV_ER_INVALID_SID;
        if (!c.audioOn) return 0;
        synchronized (c) {
            long now = System.currentTimeMillis();
            if (now < c.nextAudioAt) return 0;
            return (int) Math.min(25, (now - c.nextAudioAt) / SimCamera.AUDIO_FRAME_MS + 1);
        }
    }

    /**
     * Talk: the phone serves an AV channel that the camera logs in to after SPEAKERSTART named it.
     * Waits up to timeoutSec for that request.
     */
    public static int avServStart2(int sid, String viewAcc, String viewPwd, int timeoutSec, int servType, int channel) {
        String uid = IOTCAPIs.uidOfSession(sid);
        if (uid == null) return AV_ER_INVALID_SID;
        SimCamera camera = SimCamera.of(uid);
        if (camera == null) return AV_ER_INVALID_SID;
        String key = sid + ":" + channel;
        synchronized (exitedServers) {
            exitedServers.remove(key);
        }
        long deadline = System.currentTimeMillis() + Math.max(1, timeoutSec) * 1000L;
        while (camera.talkChannel(sid) != channel) {
            synchronized (exitedServers) {
                if (exitedServers.remove(key)) return AV_ER_CLIENT_EXIT;
            }
            if (IOTCAPIs.uidOfSession(sid) == null) return AV_ER_INVALID_SID;
            if (System.currentTimeMillis() > deadline) return AV_ER_TIMEOUT;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return AV_ER_TIMEOUT;
            }
        }
        Client c = add(sid, channel, camera, true);
        return c == null ? AV_ER_EXCEED_MAX_CHANNEL : c.avIndex;
    }

    public static int avServStart3(int sid, String viewAcc, String viewPwd, int timeoutSec, int servType, int channel,
                                   int[] outResend) {
        if (outResend != null && outResend.length > 0) outResend[0] = 0;
        return avServStart2(sid, viewAcc, viewPwd, timeoutSec, servType, channel);
    }

    /** Ends a pending avServStart2/3 on that session and channel. */
    public static void avServExit(int sid, int channel) {
        synchronized (exitedServers) {
            exitedServers.add(sid + ":" + channel);
        }
    }

    /** Ends the talk channel and frees its IOTC channel number for the session. */
    public static void avServStop(int avIndex) {
        Client c = get(avIndex);
        avClientStop(avIndex);
        if (c != null && c.talk) IOTCAPIs.IOTC_Session_Channel_OFF(c.sid, c.channel);
    }

    /** Talk audio to the camera; the camera counts the bytes while its speaker channel is open. */
    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] frameInfo, int infoLen) {
        Client c = get(avIndex);
        if (c == null) return AV_ER_INVALID_SID;
        if (c.closed || !c.talk || c.camera.talkChannel(c.sid) != c.channel) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        if (data == null || len < 0 || len > data.length) return AV_ER_INVALID_ARG;
        // frameInfo and infoLen are ignored and the audio goes nowhere; only its length is
        // counted. The SDK sends the frame and its info to the camera.
        c.camera.talkReceived(len);
        return AV_ER_NoERROR;
    }

    // ------------------------------------------------------------------ helpers for the stand-ins

    /** The session was closed: its AV channels end. */
    static void sessionClosed(int sid) {
        List<Client> gone = new ArrayList<>();
        synchronized (clients) {
            for (Client c : new ArrayList<>(clients.values())) {
                if (c.sid == sid) {
                    clients.remove(c.avIndex);
                    gone.add(c);
                }
            }
        }
        for (Client c : gone) close(c);
    }

    /** An IO-control message from the camera to every phone logged in on that channel. */
    static void deliver(SimCamera camera, int channel, int ioType, byte[] data) {
        for (Client c : snapshot()) {
            if (c.camera == camera && c.channel == channel && !c.talk) c.reply(ioType, data);
        }
    }

    static int countLiveViewers(SimCamera camera) {
        int n = 0;
        for (Client c : snapshot()) {
            if (c.camera == camera && c.channel == 0 && !c.talk && c.videoOn) n++;
        }
        return n;
    }

    static int countClients(SimCamera camera, int sid, int channel) {
        int n = 0;
        for (Client c : snapshot()) {
            if (c.camera == camera && c.sid == sid && c.channel == channel && !c.talk) n++;
        }
        return n;
    }

    private static List<Client> snapshot() {
        synchronized (clients) {
            return new ArrayList<>(clients.values());
        }
    }

    private static Client get(int avIndex) {
        synchronized (clients) {
            return clients.get(avIndex);
        }
    }

    private static Client add(int sid, int channel, SimCamera camera, boolean talk) {
        synchronized (clients) {
            for (int i = 0; i < MAX_CHANNELS; i++) {
                if (!clients.containsKey(i)) {
                    Client c = new Client(i, sid, channel, camera, talk);
                    clients.put(i, c);
                    return c;
                }
            }
        }
        return null;
    }

    private static void close(Client c) {
        c.closed = true;
        c.videoOn = false;
        c.audioOn = false;
        c.replies.clear();
        c.camera.clientGone(c);
    }

    private static void writeInfo(byte[] info, int infoSize, int codec, int flags, Client c) {
        if (info == null) return;
        int n = Math.min(Math.min(info.length, infoSize), FRAME_INFO_SIZE);
        byte[] b = new byte[FRAME_INFO_SIZE];
        b[0] = (byte) codec;
        b[1] = (byte) (codec >> 8);
        b[2] = (byte) flags;
        b[3] = (byte) c.channel;
        b[4] = (byte) c.camera.onlineNumber();
        long ts = c.camera.uptimeMs();
        b[8] = (byte) ts;
        b[9] = (byte) (ts >> 8);
        b[10] = (byte) (ts >> 16);
        b[11] = (byte) (ts >> 24);
        System.arraycopy(b, 0, info, 0, n);
    }
}

/*
 * Stand-in (not the project's code): the device SDK's RDT (reliable data transfer) channel API,
 * static natives in the real SDK. Here each channel is an in-process byte stream to the simulated
 * smart-home device (SimHomeDevice) of the IOTC session it was created on.
 */
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RDTAPIs {
    public static final int RDT_ER_NoERROR = 0;
    public static final int RDT_ER_NOT_INITIALIZED = -10000;
    public static final int RDT_ER_EXCEED_MAX_CHANNEL = -10002;
    public static final int RDT_ER_RDT_DESTROYED = -10006;
    public static final int RDT_ER_TIMEOUT = -10007;
    public static final int RDT_ER_INVALID_RDT_ID = -10008;
    public static final int RDT_ER_REMOTE_ABORT = -10010;
    public static final int RDT_ER_LOCAL_ABORT = -10011;
    public static final int RDT_ER_NO_PERMISSION = -10013;
    public static final int RDT_ER_INVALID_ARG = -10014;

    private static final int MAX_CHANNELS = 64;

    private static final class Channel {
        final int sid;
        final SimHomeDevice device;
        final SimHomeDevice.Session session;
        final LinkedList<byte[]> toClient = new LinkedList<>();
        final ByteArrayOutputStream fromClient = new ByteArrayOutputStream();
        int closedBy;

        Channel(int sid, SimHomeDevice device) {
            this.sid = sid;
            this.device = device;
            this.session = device.openSession(this::deliver);
        }

        void deliver(byte[] frame) {
            synchronized (this) {
                toClient.add(frame);
                notifyAll();
            }
        }
    }

    private static final Object lock = new Object();
    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static boolean initialized;

    public static int RDT_Initialize() {
        synchronized (lock) {
            initialized = true;
        }
        return MAX_CHANNELS;
    }

    public static int RDT_DeInitialize() {
        synchronized (lock) {
            for (Channel c : channels.values()) close(c, RDT_ER_LOCAL_ABORT);
            channels.clear();
            initialized = false;
        }
        return RDT_ER_NoERROR;
    }

    /** Version 2.1.3.0, packed one byte a part, highest first. */
    public static int RDT_GetRDTApiVer() {
        return (2 << 24) | (1 << 16) | (3 << 8);
    }

    /**
     * The timeoutMs and channel arguments are ignored in this stub, and a channel is made at once.
     * The SDK's RDT_Create uses them to choose the IOTC channel and to wait for the remote end.
     */
    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        String uid = IOTCAPIs.uidOfSession(sid);
        synchronized (lock) {
            if (!initialized) return RDT_ER_NOT_INITIALIZED;
        }
        if (uid == null) return RDT_ER_INVALID_ARG;
        SimHomeDevice device = SimHomeDevice.forUid(uid);
        if (device == null) return RDT_ER_NO_PERMISSION;
        synchronized (lock) {
            for (int id = 0; id < MAX_CHANNELS; id++) {
                if (!channels.containsKey(id)) {
                    channels.put(id, new Channel(sid, device));
                    return id;
                }
            }
        }
        return RDT_ER_EXCEED_MAX_CHANNEL;
    }

    private static Channel channel(int rdtId) {
        synchronized (lock) {
            return channels.get(rdtId);
        }
    }

    /** The channel's error once its session is gone or it was closed, else 0. */
    private static int state(Channel c) {
        if (c == null) return RDT_ER_INVALID_RDT_ID;
        if (c.closedBy != 0) return c.closedBy;
        if (IOTCAPIs.uidOfSession(c.sid) == null) {
            close(c, RDT_ER_REMOTE_ABORT);
            return RDT_ER_REMOTE_ABORT;
        }
        return RDT_ER_NoERROR;
    }

    public static int RDT_Write(int rdtId, byte[] buf, int len) {
        Channel c = channel(rdtId);
        int st = state(c);
        if (st != 0) return st;
        if (buf == null || len < 0 || len > buf.length) return RDT_ER_INVALID_ARG;
        List<byte[]> frames;
        synchronized (c.fromClient) {
            c.fromClient.write(buf, 0, len);
            byte[] all = c.fromClient.toByteArray();
            int used = SimHomeDevice.splitFrames(all, frames = new LinkedList<>());
            c.fromClient.reset();
            c.fromClient.write(all, used, all.length - used);
        }
        for (byte[] f : frames) {
            c.session.receive(f);
        }
        return len;
    }

    public static int RDT_Read(int rdtId, byte[] buf, int len, int timeoutMs) {
        Channel c = channel(rdtId);
        if (c == null) return RDT_ER_INVALID_RDT_ID;
        long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
        synchronized (c) {
            while (c.toClient.isEmpty()) {
                int st = state(c);
                if (st != 0) return st;
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) return RDT_ER_TIMEOUT;
                try {
                    c.wait(wait);
                } catch (InterruptedException e) {
                    return RDT_ER_TIMEOUT;
                }
            }
            int n = 0;
            while (!c.toClient.isEmpty()) {
                byte[] f = c.toClient.getFirst();
                if (n + f.length <= len) {
                    System.arraycopy(f, 0, buf, n, f.length);
                    n += f.length;
                    c.toClient.removeFirst();
                } else {
                    if (n == 0) {
                        // A frame larger than the buffer is handed over in pieces, as a stream.
                        System.arraycopy(f, 0, buf, 0, len);
                        byte[] rest = new byte[f.length - len];
                        System.arraycopy(f, len, rest, 0, rest.length);
                        c.toClient.set(0, rest);
                        n = len;
                    }
                    break;
                }
            }
            return n;
        }
    }

    private static void close(Channel c, int reason) {
        synchronized (c) {
            if (c.closedBy == 0) c.closedBy = reason;
            c.notifyAll();
        }
        c.device.closeSession(c.session);
    }

    public static int RDT_Abort(int rdtId) {
        Channel c = channel(rdtId);
        if (c == null) return RDT_ER_INVALID_RDT_ID;
        close(c, RDT_ER_LOCAL_ABORT);
        return RDT_ER_NoERROR;
    }

    public static int RDT_Destroy(int rdtId) {
        Channel c;
        synchronized (lock) {
            c = channels.remove(rdtId);
        }
        if (c == null) return RDT_ER_INVALID_RDT_ID;
        close(c, RDT_ER_RDT_DESTROYED);
        return RDT_ER_NoERROR;
    }

    public static int RDT_Status_Check(int rdtId, St_RDT_Status out) {
        Channel c = channel(rdtId);
        int st = state(c);
        if (st != 0) return st;
        if (out != null) {
            synchronized (c) {
                int queued = 0;
                for (byte[] f : c.toClient) queued += f.length;
                out.BufSizeInRecvQueue = queued;
            }
            // The send-queue size, Timeout and TimeoutThreshold are fixed values in this stub,
            // which hands each written frame on during RDT_Write itself. The SDK reports the
            // channel's measured state.
            out.BufSizeInSendQueue = 0;
            out.Timeout = 0;
            out.TimeoutThreshold = 10;
        }
        return RDT_ER_NoERROR;
    }
}

/*
 * Stand-in (not the project's code): the device SDK's IOTC session layer (com.tutk.IOTC.IOTCAPIs),
 * in-process. A session by UID succeeds when a simulated device has that UID (SimDevices); the
 * AV layer (AVAPIs) and the RDT layer find the device of a session through uidOfSession.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_SERVER_NOT_RESPONSE = -1;
    public static final int IOTC_ER_FAIL_RESOLVE_HOSTNAME = -2;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_UNLICENSE = -10;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_EXCEED_MAX_SESSION = -18;
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    public static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -23;
    public static final int IOTC_ER_DEVICE_NOT_LISTENING = -24;
    public static final int IOTC_ER_CONNECT_IS_CALLING = -27;
    public static final int IOTC_ER_CH_NOT_ON = -26;

    /** The simulated devices sit on the phone's LAN. */
    private static final byte MODE_LAN = 2;
    private static final int MAX_SESSIONS = 128;
    private static final int MAX_CHANNELS = 32;

    private static final Object lock = new Object();
    /** uid per session id; "" = reserved by IOTC_Get_SessionID but not connected; null = free. */
    private static final String[] sessions = new String[MAX_SESSIONS];
    private static final boolean[][] channelsInUse = new boolean[MAX_SESSIONS][MAX_CHANNELS];
    /** Sessions whose device went away (switched off): checks report a remote timeout, the channels are gone. */
    private static final boolean[] dropped = new boolean[MAX_SESSIONS];
    private static boolean initialized;

    public static int IOTC_Initialize2(int udpPort) {
        synchronized (lock) {
            // Always succeeds and ignores udpPort. The SDK returns IOTC_ER_ALREADY_INITIALIZED on
            // a second call. Nothing in this stub checks initialized before a connect, where the
            // SDK returns IOTC_ER_NOT_INITIALIZED.
            initialized = true;
        }
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_DeInitialize() {
        synchronized (lock) {
            initialized = false;
            for (int i = 0; i < MAX_SESSIONS; i++) {
                sessions[i] = null;
            }
        }
        return IOTC_ER_NoERROR;
    }

    /** Version 1.10.8.0, packed one byte a part, highest first. */
    public static void IOTC_Get_Version(int[] out) {
        if (out != null && out.length > 0) {
            out[0] = (1 << 24) | (10 << 16) | (8 << 8);
        }
    }

    public static int IOTC_Get_SessionID() {
        synchronized (lock) {
            for (int i = 0; i < MAX_SESSIONS; i++) {
                if (sessions[i] == null) {
                    sessions[i] = "";
                    return i;
                }
            }
        }
        return IOTC_ER_EXCEED_MAX_SESSION;
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        if (sid < 0 || sid >= MAX_SESSIONS) return IOTC_ER_INVALID_SID;
        SimDevices.Entry device = SimDevices.find(uid);
        synchronized (lock) {
            if (sessions[sid] == null) return IOTC_ER_INVALID_SID;
            if (device == null) {
                sessions[sid] = null;
                return IOTC_ER_DEVICE_NOT_LISTENING;
            }
            sessions[sid] = device.uid;
            dropped[sid] = false;
            channelsInUse[sid] = new boolean[MAX_CHANNELS];
            channelsInUse[sid][0] = true;
        }
        return sid;
    }

    public static int IOTC_Connect_ByUID(String uid) {
        int sid = IOTC_Get_SessionID();
        if (sid < 0) return sid;
        return IOTC_Connect_ByUID_Parallel(uid, sid);
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        synchronized (lock) {
            if (sid >= 0 && sid < MAX_SESSIONS && "".equals(sessions[sid])) {
                sessions[sid] = null;
            }
        }
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Connect_Stop() {
        synchronized (lock) {
            for (int i = 0; i < MAX_SESSIONS; i++) {
                if ("".equals(sessions[i])) sessions[i] = null;
            }
        }
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (lock) {
            if (sid >= 0 && sid < MAX_SESSIONS) {
                sessions[sid] = null;
                dropped[sid] = false;
            }
        }
        AVAPIs.sessionClosed(sid);
    }

    public static int IOTC_Session_Check(int sid, St_SInfo out) {
        if (sid >= 0 && sid < MAX_SESSIONS && dropped[sid]) return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
        String uid = uidOfSession(sid);
        if (uid == null) return IOTC_ER_INVALID_SID;
        if (out != null) {
            byte[] b = uid.getBytes(StandardCharsets.US_ASCII);
            out.UID = new byte[21];
            System.arraycopy(b, 0, out.UID, 0, Math.min(b.length, 20));
            out.Mode = MODE_LAN;
            out.CorD = 0;
            out.NatType = (byte) IOTC_Get_Nat_Type();
            byte[] ip = ipOf(uid).getBytes(StandardCharsets.US_ASCII);
            out.RemoteIP = new byte[17];
            System.arraycopy(ip, 0, out.RemoteIP, 0, ip.length);
            out.RemotePort = (short) portOf(uid);
            out.IOTCVersion = versionInt();
        }
        return IOTC_ER_NoERROR;
    }

    /** NAT type of the phone: 2 (port-restricted cone). */
    public static int IOTC_Get_Nat_Type() {
        // Fixed here; the SDK reports the NAT type it detected on the phone's network.
        return 2;
    }

    public static int IOTC_Session_Get_Free_Channel(int sid) {
        synchronized (lock) {
            if (sid < 0 || sid >= MAX_SESSIONS || sessions[sid] == null || sessions[sid].isEmpty()) {
                return IOTC_ER_INVALID_SID;
            }
            for (int ch = 1; ch < MAX_CHANNELS; ch++) {
                if (!channelsInUse[sid][ch]) {
                    channelsInUse[sid][ch] = true;
                    return ch;
                }
            }
        }
        return IOTC_ER_CH_NOT_ON;
    }

    public static int IOTC_Session_Channel_ON(int sid, int channel) {
        synchronized (lock) {
            if (uidOfSessionLocked(sid) == null || channel < 0 || channel >= MAX_CHANNELS) return IOTC_ER_INVALID_SID;
            channelsInUse[sid][channel] = true;
        }
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Session_Channel_OFF(int sid, int channel) {
        synchronized (lock) {
            if (uidOfSessionLocked(sid) == null || channel < 0 || channel >= MAX_CHANNELS) return IOTC_ER_INVALID_SID;
            channelsInUse[sid][channel] = false;
        }
        return IOTC_ER_NoERROR;
    }

    /** Every simulated device switched on answers on the LAN (on a device's access point, that one only). */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] outNum, int timeoutMs) {
        // timeoutMs is ignored and the list comes back at once; the SDK listens for replies for
        // that long.
        List<SimDevices.Entry> all = SimDevices.reachable();
        st_LanSearchInfo[] result = new st_LanSearchInfo[all.size()];
        for (int i = 0; i < result.length; i++) {
            SimDevices.Entry e = all.get(i);
            st_LanSearchInfo info = new st_LanSearchInfo();
            byte[] uid = e.uid.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(uid, 0, info.UID, 0, Math.min(uid.length, 20));
            byte[] ip = ipOf(e.uid).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(ip, 0, info.IP, 0, Math.min(ip.length, 15));
            info.port = portOf(e.uid);
            result[i] = info;
        }
        if (outNum != null && outNum.length > 0) outNum[0] = result.length;
        return result;
    }

    /** Stand-in helper (not an SDK call): the device of uid went away; its open sessions time out. */
    public static void deviceGone(String uid) {
        synchronized (lock) {
            for (int i = 0; i < MAX_SESSIONS; i++) dropped[i] |= uid.equals(sessions[i]);
        }
    }

    /** Stand-in helper (not an SDK call): the UID of an open session, or null. */
    public static String uidOfSession(int sid) {
        synchronized (lock) {
            return uidOfSessionLocked(sid);
        }
    }

    private static String uidOfSessionLocked(int sid) {
        if (sid < 0 || sid >= MAX_SESSIONS) return null;
        String uid = sessions[sid];
        return uid == null || uid.isEmpty() || dropped[sid] ? null : uid;
    }

    private static int versionInt() {
        int[] v = new int[1];
        IOTC_Get_Version(v);
        return v[0];
    }

    /** The simulated LAN address of a device: 192.168.1.(100 + its place in the device list). */
    private static String ipOf(String uid) {
        List<SimDevices.Entry> all = SimDevices.all();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).uid.equals(uid)) return "192.168.1." + (100 + i);
        }
        return "0.0.0.0";
    }

    private static int portOf(String uid) {
        return 10000 + (uid.hashCode() & 0x3ff);
    }
}

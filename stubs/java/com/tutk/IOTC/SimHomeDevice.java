/*
 * Stand-in (not the project's code): a simulated smart-home device (gateway with sensors, light,
 * fan, fragrance lamp) behind the RDT stand-in. It parses the command frames that
 * com.tutk.smarthome.IOTCHomeAutomationCtrl sends and answers from its own state, which lives as
 * long as the process (one instance per UID of stubs/devices.properties with type 1, 2, 40 or 43).
 *
 * Frame: [0..1] 'H' 'A', [2..3] version, [4..5] total length u16, [6] command, [7] stage,
 * [8..9] payload length u16, payload; little-endian. Payloads as documented in
 * IOTCHomeAutomationCtrl. Accessory state is kept per function code: the odd code is what the
 * device reports, an edit with the even code (odd + 1) changes it.
 */
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Keeps one simulated device per UID in a shared map, created on its first lookup; a UID that is
 * switched off or of another type gives null. A session's receive runs handle under the device's
 * lock, so commands from all sessions of one device are handled one at a time. handle copies the
 * payload and first runs tick, so any countdown that has expired is ended before the command is
 * answered. It then picks the reply by command byte, or returns null when the command takes no
 * reply or its payload is too short to read. Edits go through apply, which checks values with
 * inRange and returns the code to report. writeEntry and writeItem then encode the current values,
 * giving the time left while a countdown runs.
 */
public final class SimHomeDevice {

    static final int HEADER = 10;

    // command codes
    static final int CMD_PASSIVE = 1, CMD_CLASS = 2, CMD_NAME = 3, CMD_AUTH = 7, CMD_CHANGE_PWD = 8,
            CMD_WIFI_LIST = 11, CMD_SET_WIFI = 15, CMD_GET_WIFI = 16, CMD_ALL_TYPE = 17, CMD_PAIR = 19,
            CMD_DELETE = 20, CMD_ITEMS = 24, CMD_RECORDING = 25, CMD_EDIT_RECORDING = 26, CMD_QUERY = 27,
            CMD_EDIT = 28, CMD_VERSION = 29, CMD_ALL_ITEMS = 31;

    // accessory types
    static final int T_GATEWAY = 0x01, T_LIGHT = 0x02, T_DOOR = 0x0B, T_PIR = 0x0E, T_FAN = 0x28, T_FRAGRANCE = 0x2B;

    private static final Map<String, SimHomeDevice> devices = new HashMap<>();

    /** The device for a UID, or null when the UID is not a simulated smart-home device. */
    public static SimHomeDevice forUid(String uid) {
        SimDevices.Entry e = SimDevices.find(uid);
        if (e == null) return null;
        synchronized (devices) {
            SimHomeDevice d = devices.get(e.uid);
            if (d == null) {
                switch (e.type) {
                    case 1: case 2: case 40: case 43:
                        d = new SimHomeDevice(e);
                        devices.put(e.uid, d);
                        break;
                    default:
                        return null;
                }
            }
            return d;
        }
    }

    /** Splits whole frames off the front of data; returns the number of bytes used. */
    static int splitFrames(byte[] data, List<byte[]> out) {
        int off = 0;
        while (off + HEADER <= data.length) {
            if (data[off] != 'H' || data[off + 1] != 'A') {
                return data.length; // not a frame: drop the rest
            }
            int total = u16(data, off + 4);
            if (total < HEADER) return data.length;
            if (off + total > data.length) break;
            byte[] f = new byte[total];
            System.arraycopy(data, off, f, 0, total);
            out.add(f);
            off += total;
        }
        return off;
    }

    /** One RDT channel to this device. */
    public final class Session {
        final Consumer<byte[]> out;
        boolean authenticated;

        Session(Consumer<byte[]> out) {
            this.out = out;
        }

        public void receive(byte[] frame) {
            byte[] reply;
            synchronized (SimHomeDevice.this) {
                reply = handle(this, frame);
            }
            if (reply != null) out.accept(reply);
        }
    }

    /** One accessory: function code (odd) to values. */
    static final class Acc {
        final int aid;
        final int type;
        final LinkedHashMap<Integer, int[]> fc = new LinkedHashMap<>();
        boolean countdownRunning;
        long countdownEnd;
        int savedLightLevel = 2;
        int[] clock;

        Acc(int aid, int type) {
            this.aid = aid;
            this.type = type;
        }

        Acc put(int code, int... values) {
            fc.put(code, values);
            return this;
        }

        Acc name(String name) {
            int[] v = new int[name.length()];
            for (int i = 0; i < v.length; i++) v[i] = name.charAt(i);
            return put(253, v);
        }

        boolean hasCountdown() {
            return type == T_FAN || type == T_FRAGRANCE;
        }
    }

    private final String uid;
    private final int classCode;
    private final String prodName;
    private String password;
    private final int[] version = {1, 2, 0};
    private final List<Acc> accessories = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final String[][] wifiNetworks = {
            {"HomeNet", "WPA2-PSK", "82"}, {"HomeNet-5G", "WPA2-PSK", "64"}, {"Cafe Guest", "OPEN", "31"}};
    private String wifiSsid = "HomeNet";
    private String wifiPass = "homenet123";
    private int wifiSecurity = 3;
    private int wifiEncryption = 5;
    private int messageRecording;
    private final int[] messageSettings = new int[3];

    private SimHomeDevice(SimDevices.Entry e) {
        uid = e.uid;
        password = e.password;
        String name = e.name.isEmpty() ? e.uid : e.name;
        switch (e.type) {
            case 1:
                classCode = 0x00F4;
                prodName = "Home Gateway";
                accessories.add(new Acc(0, T_GATEWAY).put(3, 0, 0).put(5, 0).put(249, chars("1.2.0")).name(name));
                accessories.add(new Acc(1, T_DOOR).put(1, 0).put(3, 1).put(5, 0).put(7, 0).put(11, 90).put(13).name("Door sensor"));
                accessories.add(new Acc(2, T_PIR).put(1, 1).put(3, 1).put(5, 0).put(7, 0).put(11, 75).put(13).name("Motion sensor"));
                break;
            case 2:
                classCode = 0x00F1;
                prodName = "Smart Light";
                accessories.add(new Acc(0, T_LIGHT).put(1, 1).put(3, 80).put(5, 255, 180, 90).put(9, 8)
                        .put(11, 100).put(13, 50).put(15, 0).name(name));
                break;
            case 40:
                classCode = 0x0AA1;
                prodName = "Fan & Light";
                accessories.add(new Acc(0, T_FAN).put(1, 0).put(3, 1).put(5, 1).put(7, 0, 0, 0).put(11, 0)
                        .put(17, 2).put(19).put(151).name(name));
                break;
            default:
                classCode = 0x0AA4;
                prodName = "Fragrance Lamp";
                accessories.add(new Acc(0, T_FRAGRANCE).put(1, 0).put(3, 1).put(5, 0).put(7, 0, 0, 0).put(11, 0)
                        .put(13, 1, 0, 0).put(15, 0).put(17, 1).put(19).put(151).name(name));
                break;
        }
    }

    Session openSession(Consumer<byte[]> out) {
        Session s = new Session(out);
        synchronized (this) {
            sessions.add(s);
        }
        return s;
    }

    synchronized void closeSession(Session s) {
        sessions.remove(s);
    }

    // ------------------------------------------------------------------ command handling

    private byte[] handle(Session session, byte[] frame) {
        int cmd = frame[6] & 0xFF;
        int stage = frame[7] & 0xFF;
        int plen = Math.min(u16(frame, 8), frame.length - HEADER);
        byte[] p = new byte[plen];
        System.arraycopy(frame, HEADER, p, 0, plen);
        tick();
        try {
            switch (cmd) {
                case CMD_CLASS:
                    return reply(cmd, stage, le16(classCode));
                case CMD_NAME:
                    return reply(cmd, stage, prodName.getBytes(StandardCharsets.UTF_8));
                case CMD_VERSION: {
                    byte[] v = new byte[version.length * 2];
                    for (int i = 0; i < version.length; i++) putU16(v, 2 * i, version[i]);
                    return reply(cmd, stage, v);
                }
                case CMD_AUTH: {
                    String pwd = str(p, 0);
                    session.authenticated = pwd.equals(password);
                    return reply(cmd, stage, new byte[]{(byte) (session.authenticated ? 1 : 0)});
                }
                case CMD_CHANGE_PWD: {
                    String oldPwd = str(p, 0);
                    String newPwd = str(p, 1 + (p[0] & 0xFF));
                    boolean ok = oldPwd.equals(password) && !newPwd.isEmpty();
                    if (ok) password = newPwd;
                    return reply(cmd, stage, new byte[]{(byte) (ok ? 1 : 0)});
                }
                case CMD_WIFI_LIST: {
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    o.write(p, 0, 2);
                    o.write(wifiNetworks.length);
                    o.write(1);
                    o.write(0);
                    for (String[] w : wifiNetworks) {
                        o.write(fixed(w[0], 32), 0, 32);
                        o.write(fixed(w[1], 32), 0, 32);
                        o.write(le32(Integer.parseInt(w[2])), 0, 4);
                    }
                    return reply(cmd, stage, o.toByteArray());
                }
                case CMD_SET_WIFI: {
                    String ssid = str(p, 0);
                    String pass = str(p, 1 + (p[0] & 0xFF));
                    boolean ok = !ssid.isEmpty();
                    if (ok) {
                        wifiSsid = ssid;
                        wifiPass = pass;
                        wifiSecurity = pass.isEmpty() ? 0 : 3;
                        wifiEncryption = pass.isEmpty() ? 0 : 5;
                    }
                    return reply(cmd, stage, new byte[]{(byte) (ok ? 1 : 0)});
                }
                case CMD_GET_WIFI: {
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    o.write(fixed(wifiSsid, 32), 0, 32);
                    o.write(fixed(mac(), 18), 0, 18);
                    o.write(wifiSecurity);
                    o.write(wifiEncryption);
                    o.write(fixed(wifiPass, 32), 0, 32);
                    return reply(cmd, stage, o.toByteArray());
                }
                case CMD_ALL_TYPE: {
                    Set<Integer> types = new LinkedHashSet<>();
                    for (Acc a : accessories) types.add(a.type);
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    o.write(types.size());
                    for (int t : types) o.write(le32(t), 0, 4);
                    return reply(cmd, stage, o.toByteArray());
                }
                case CMD_PAIR:
                    // Pairing mode is on, no new accessory came in.
                    return reply(cmd, stage, new byte[]{1, 0, 1, 0});
                case CMD_DELETE: {
                    int n = p[0] & 0xFF;
                    ByteArrayOutputStream deleted = new ByteArrayOutputStream();
                    for (int i = 0; i < n; i++) {
                        int aid = p[1 + i] & 0xFF;
                        // The device's own accessory (AID 0) stays: the device cannot delete itself.
                        for (Iterator<Acc> it = accessories.iterator(); it.hasNext(); ) {
                            Acc a = it.next();
                            if (a.aid == aid && aid != 0) it.remove();
                        }
                        deleted.write(aid);
                    }
                    return reply(cmd, stage, structure(0, n, deleted.toByteArray()));
                }
                case CMD_ITEMS:
                case CMD_ALL_ITEMS: {
                    int type = cmd == CMD_ITEMS ? s32(p, 0) : -1;
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    int n = 0;
                    for (Acc a : accessories) {
                        if (type != -1 && a.type != type) continue;
                        writeItem(o, a);
                        n++;
                    }
                    return reply(cmd, stage, structure(0, n, o.toByteArray()));
                }
                case CMD_QUERY: {
                    int n = p[2] & 0xFF;
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    int count = 0;
                    for (int i = 0, off = 3; i < n && off + 6 <= p.length; i++, off += 6) {
                        Acc a = find(p[off] & 0xFF, s32(p, off + 1));
                        int code = p[off + 5] & 0xFF;
                        int odd = (code % 2 == 0) ? code - 1 : code;
                        if (a == null || !a.fc.containsKey(odd)) continue;
                        writeEntry(o, a, odd);
                        count++;
                    }
                    return reply(cmd, stage, structure(0, count, o.toByteArray()));
                }
                case CMD_EDIT: {
                    int n = p[2] & 0xFF;
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    int count = 0;
                    int off = 3;
                    for (int i = 0; i < n && off + 7 <= p.length; i++) {
                        Acc a = find(p[off] & 0xFF, s32(p, off + 1));
                        int code = p[off + 5] & 0xFF;
                        int amount = p[off + 6] & 0xFF;
                        off += 7;
                        int[] values = new int[amount];
                        for (int k = 0; k < amount && off + 2 <= p.length; k++, off += 2) values[k] = u16(p, off);
                        if (a == null) continue;
                        int reported = apply(a, code, values);
                        if (reported > 0) {
                            writeEntry(o, a, reported);
                            count++;
                        }
                    }
                    return reply(cmd, stage, structure(0, count, o.toByteArray()));
                }
                case CMD_RECORDING:
                    messageRecording = p[0] & 0xFF;
                    return null;
                case CMD_EDIT_RECORDING:
                    for (int i = 0; i < 3; i++) messageSettings[i] = p[i] & 0xFF;
                    return null;
                default:
                    // Passive UART commands (1), acknowledgements of device reports (30, 32): no reply.
                    return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private Acc find(int aid, int type) {
        for (Acc a : accessories) {
            if (a.aid == aid && a.type == type) return a;
        }
        return null;
    }

    /** Applies one edit; returns the (odd) code to report back, or 0 when nothing changed. */
    private int apply(Acc a, int code, int[] v) {
        int odd = (code % 2 == 0) ? code - 1 : code;
        if (v.length == 0) return 0;
        if (a.hasCountdown()) {
            if (odd == 7) {
                a.put(7, v.length >= 3 ? v[0] : 0, v.length >= 3 ? v[1] : 0, v.length >= 3 ? v[2] : 0);
                a.countdownRunning = false;
                a.put(11, 0);
                return 7;
            }
            if (odd == 11) {
                int[] t = a.fc.get(7);
                if (v[0] == 1) {
                    int secs = t[0] * 3600 + t[1] * 60 + t[2];
                    // Time 0 with "start" cancels the countdown.
                    a.countdownRunning = secs > 0;
                    a.countdownEnd = System.currentTimeMillis() + secs * 1000L;
                } else {
                    tick();
                    if (a.countdownRunning) a.put(7, remaining(a));
                    a.countdownRunning = false;
                }
                a.put(11, a.countdownRunning ? 1 : 0);
                return 11;
            }
            if (odd == 9) {
                a.clock = v; // schedule sync: the phone's clock
                return 0;
            }
            if (odd == 151) {
                List<Integer> kept = new ArrayList<>();
                Set<Integer> mids = new LinkedHashSet<>();
                for (int i = 0; i + 7 <= v.length; i += 7) {
                    if (v[i + 3] == 0 && v[i + 4] == 0 && v[i + 5] == 0 && v[i + 6] == 0) continue; // deleted slot
                    for (int k = 0; k < 7; k++) kept.add(v[i + k]);
                    mids.add(v[i]);
                }
                a.put(151, toArray(kept));
                int[] pairs = a.fc.get(19);
                List<Integer> keptPairs = new ArrayList<>();
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    if (mids.contains(pairs[i])) {
                        keptPairs.add(pairs[i]);
                        keptPairs.add(pairs[i + 1]);
                    }
                }
                a.put(19, toArray(keptPairs));
                return 151;
            }
            if (odd == 19) {
                List<Integer> pairs = new ArrayList<>();
                for (int x : a.fc.get(19)) pairs.add(x);
                for (int i = 0; i + 1 < v.length; i += 2) {
                    boolean found = false;
                    for (int k = 0; k + 1 < pairs.size(); k += 2) {
                        if (pairs.get(k) == v[i]) {
                            pairs.set(k + 1, v[i + 1]);
                            found = true;
                        }
                    }
                    if (!found) {
                        pairs.add(v[i]);
                        pairs.add(v[i + 1]);
                    }
                }
                a.put(19, toArray(pairs));
                return 19;
            }
        }
        if (a.type == T_FAN && odd == 13) {
            // Light on/off: off keeps the level for the next "on".
            int level = a.fc.get(17)[0];
            if (v[0] == 0) {
                if (level != 0) a.savedLightLevel = level;
                a.put(17, 0);
            } else if (level == 0) {
                a.put(17, a.savedLightLevel);
            }
            return 17;
        }
        if (!a.fc.containsKey(odd) && odd != 251) return 0;
        if (!inRange(a.type, odd, v[0])) return 0;
        if (odd == 251) {
            a.put(251, v[0]); // firmware upgrade started; nothing to download here, so it ends at once
            a.put(251, 0);
        } else if (odd == 5 && a.type == T_LIGHT) {
            if (v.length != 3) return 0;
            a.put(5, v[0] & 0xFF, v[1] & 0xFF, v[2] & 0xFF);
        } else {
            a.put(odd, v.clone());
        }
        if (a.type == T_FAN && odd == 17 && v[0] != 0) a.savedLightLevel = v[0];
        return odd;
    }

    private static boolean inRange(int type, int odd, int value) {
        switch (type) {
            case T_FAN:
                if (odd == 1) return value == 0 || value == 1;
                if (odd == 5) return value >= 0 && value <= 2;
                if (odd == 17) return value >= 0 && value <= 3;
                return true;
            case T_FRAGRANCE:
                if (odd == 1) return value == 0 || value == 1;
                if (odd == 5) return value >= 0 && value <= 2;
                if (odd == 17) return value >= 0 && value <= 4;
                return true;
            case T_LIGHT:
                if (odd == 1 || odd == 15) return value == 0 || value == 1;
                if (odd == 3 || odd == 9 || odd == 11) return value >= 0 && value <= 100;
                return true;
            default:
                return true;
        }
    }

    /** Runs the countdowns: when one ends, the device switches off. */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Acc a : accessories) {
            if (a.countdownRunning && now >= a.countdownEnd) {
                a.countdownRunning = false;
                a.put(7, 0, 0, 0);
                a.put(11, 0);
                a.put(1, 0);
                if (a.fc.get(17)[0] != 0 && a.type == T_FAN) a.savedLightLevel = a.fc.get(17)[0];
                a.put(17, 0);
            }
        }
    }

    private static int[] remaining(Acc a) {
        long secs = Math.max(0, (a.countdownEnd - System.currentTimeMillis() + 999) / 1000);
        return new int[]{(int) (secs / 3600), (int) (secs / 60 % 60), (int) (secs % 60)};
    }

    private int[] values(Acc a, int code) {
        if (code == 7 && a.countdownRunning) return remaining(a);
        return a.fc.get(code);
    }

    // ------------------------------------------------------------------ encoding

    /** 19/24 form: [AID][type u32][function amount] then per function [FC][n][n x u16]. */
    private void writeItem(ByteArrayOutputStream o, Acc a) {
        o.write(a.aid);
        o.write(le32(a.type), 0, 4);
        o.write(a.fc.size());
        for (int code : a.fc.keySet()) {
            int[] v = values(a, code);
            o.write(code);
            o.write(v.length);
            for (int x : v) o.write(le16(x), 0, 2);
        }
    }

    /** 27/28 form: [AID][type u32][FC][n][n x u16]. */
    private void writeEntry(ByteArrayOutputStream o, Acc a, int code) {
        int[] v = values(a, code);
        o.write(a.aid);
        o.write(le32(a.type), 0, 4);
        o.write(code);
        o.write(v.length);
        for (int x : v) o.write(le16(x), 0, 2);
    }

    /** Accessory structure: [total][index][pairing][amount][data]; one part. */
    private static byte[] structure(int pairing, int amount, byte[] data) {
        byte[] out = new byte[4 + data.length];
        out[0] = 1;
        out[1] = 0;
        out[2] = (byte) pairing;
        out[3] = (byte) amount;
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }

    private byte[] reply(int cmd, int stage, byte[] payload) {
        byte[] f = new byte[HEADER + payload.length];
        f[0] = 'H';
        f[1] = 'A';
        f[2] = (byte) version[0];
        f[3] = (byte) version[1];
        putU16(f, 4, f.length);
        f[6] = (byte) cmd;
        f[7] = (byte) stage;
        putU16(f, 8, payload.length);
        System.arraycopy(payload, 0, f, HEADER, payload.length);
        return f;
    }

    private String mac() {
        int h = uid.hashCode();
        return String.format("02:%02X:%02X:%02X:%02X:%02X", 0x10, (h >> 24) & 0xFF, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
    }

    private static int[] chars(String s) {
        int[] v = new int[s.length()];
        for (int i = 0; i < v.length; i++) v[i] = s.charAt(i);
        return v;
    }

    private static int[] toArray(List<Integer> l) {
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i);
        return a;
    }

    private static String str(byte[] p, int off) {
        int n = p[off] & 0xFF;
        return new String(p, off + 1, n, StandardCharsets.UTF_8);
    }

    private static byte[] fixed(String s, int size) {
        byte[] out = new byte[size];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, size - 1));
        return out;
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int s32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static void putU16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }
}

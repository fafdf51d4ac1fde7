/*
 * Stand-in (not the project's code): the list of simulated devices behind the device SDK stand-ins,
 * read from the stubs settings file (stubs/devices.properties, or the path in system property "stubs.devices");
 * it also switches devices off and on, offers their set-up access points and limits what a LAN search reaches.
 */
package com.tutk.IOTC;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SimDevices {

    public static final class Entry {
        public final String uid;
        public final int type;
        public final String password;
        public final String name;

        Entry(String uid, int type, String password, String name) {
            this.uid = uid;
            this.type = type;
            this.password = password;
            this.name = name;
        }
    }

    private static List<Entry> entries;
    /** The devices switched off (power(uid, false)): they answer nothing until switched on again. */
    private static final Set<String> off = ConcurrentHashMap.newKeySet();
    /** The Wi-Fi network the phone has joined, set by the host; null: not known (a LAN search reaches every device). */
    public static volatile String phoneNetwork;

    private SimDevices() {
    }

    public static synchronized List<Entry> all() {
        if (entries == null) {
            List<Entry> list = new ArrayList<>();
            String path = System.getProperty("stubs.devices", "stubs/devices.properties");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    if (line.isEmpty() || line.startsWith("#") || eq < 0) continue;
                    String[] v = line.substring(eq + 1).split(",", 3);
                    list.add(new Entry(line.substring(0, eq).trim(), Integer.parseInt(v[0].trim()),
                            v[1].trim(), v.length > 2 ? v[2].trim() : ""));
                }
            } catch (IOException e) {
                System.err.println("SimDevices: no device list at " + path + ": " + e);
            }
            entries = Collections.unmodifiableList(list);
        }
        return entries;
    }

    public static Entry find(String uid) {
        if (uid == null) return null;
        for (Entry e : all()) {
            if (e.uid.equals(uid.trim())) return off.contains(e.uid) ? null : e;
        }
        return null;
    }

    /** Switches a device on or off, as its power plug does: switched off, its open sessions time out. */
    public static void power(String uid, boolean on) {
        if (on) {
            off.remove(uid);
            return;
        }
        off.add(uid);
        IOTCAPIs.deviceGone(uid);
    }

    /** The set-up access point a device offers (lights, fans, fragrance lamps: prefix + UID's last 4), or null. */
    public static String accessPoint(Entry e) {
        String prefix = e.type == 2 ? "AP_" : e.type == 40 ? "Fan_" : e.type == 43 ? "Fragrance_" : null;
        return off.contains(e.uid) || prefix == null ? null : prefix + e.uid.substring(e.uid.length() - 4);
    }

    /** The devices a LAN search reaches: those switched on; on a device's access point, that device only. */
    public static List<Entry> reachable() {
        boolean onAp = false;
        for (Entry e : all()) onAp |= phoneNetwork != null && phoneNetwork.equals(accessPoint(e));
        List<Entry> list = new ArrayList<>();
        for (Entry e : all())
            if (!off.contains(e.uid) && (!onAp || phoneNetwork.equals(accessPoint(e)))) list.add(e);
        return list;
    }
}

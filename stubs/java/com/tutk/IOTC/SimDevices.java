/*
 * Stand-in (not the project's code): the list of simulated devices behind the device SDK stand-ins,
 * read from the stubs settings file (stubs/devices.properties, or the path in system property "stubs.devices").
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
            if (e.uid.equals(uid.trim())) return e;
        }
        return null;
    }
}

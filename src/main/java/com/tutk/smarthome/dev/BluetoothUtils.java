/*
 * Converts bytes to text: a whole array to upper-case hex with two digits per byte and an empty
 * string for null, or one byte to its unsigned value.
 */
package com.tutk.smarthome.dev;

public class BluetoothUtils {

    /** Bytes as upper-case hex, two digits each, no separators. */
    public static String byteArray2HexStr(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** The unsigned value of a byte. */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }
}

/*
 * Thin wrappers over android.util.Log at four levels, plus two byte-array formatters for log text.
 * Each wrapper passes the message through String.valueOf, so a null message is logged as the text
 * null.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void W(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /** Hex dump of a byte array, for the logs. */
    public static String getGianni_byteString(byte[] data) {
        if (data == null) return "null";
        StringBuilder sb = new StringBuilder();
        // Two upper-case hex digits per byte, separated by spaces, trailing space trimmed: {1, -1}
        // gives 01 FF.
        for (byte b : data) sb.append(String.format("%02X ", b & 0xFF));
        return sb.toString().trim();
    }

    /** Decimal dump of a byte array, for the logs. */
    public static String getGianni_byte10String(byte[] data) {
        if (data == null) return "null";
        StringBuilder sb = new StringBuilder();
        // Unsigned decimal per byte: {1, -1} gives 1 255.
        for (byte b : data) sb.append(b & 0xFF).append(' ');
        return sb.toString().trim();
    }
}

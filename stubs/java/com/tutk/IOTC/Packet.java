/*
 * Stand-in (not the project's code): the device SDK's little-endian byte helpers (com.tutk.IOTC.Packet),
 * written from the callers: ints and shorts in device byte order (little endian).
 */
package com.tutk.IOTC;

public class Packet {

    public static int byteArrayToInt_Little(byte[] b, int offset) {
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8)
                | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
    }

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    public static short byteArrayToShort_Little(byte[] b, int offset) {
        return (short) ((b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8));
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }
}

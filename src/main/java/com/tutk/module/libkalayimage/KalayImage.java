/*
 * Static native bindings. The two cylin calls fill a cylin array from width-by-height int pixels
 * and a byte mask, and one of them also uses a CamProfile; nativeAdjust takes pixels with a
 * profile.
 */
package com.tutk.module.libkalayimage;

public class KalayImage {
    static {
        // This load is not caught, so a missing library fails the first use of the class.
        System.loadLibrary("KalayImage");
    }
    public static native void nativeToCylin(int[] pixels, int width, int height, byte[] mask, int[] cylin);
	public static native void nativeToCylinWithProfile(int[] pixels, int width, int height, CamProfile camProfile, byte[] mask, int[] cylin);
	public static native void nativeAdjust(int[] pixels, int width, int height, CamProfile camProfile);
}

/*
 * Replaces Bitmap.copyPixelsFromBuffer for RGB_565 bitmaps fed a ByteBuffer, turning each two-byte
 * little-endian pixel into opaque ARGB and writing them with setPixels; every other case goes to
 * the inherited method.
 */
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Host part (Robolectric, registered in robolectric.properties): Bitmap.copyPixelsFromBuffer for
 * RGB_565 bitmaps, which Robolectric's default (legacy) graphics leaves out: 2 bytes a pixel in
 * the device's byte order (little endian), as Android reads them. The video decoders' pictures
 * reach the screen this way. Other configurations go to Robolectric's own.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

    @RealObject
    private Bitmap bitmap;

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (bitmap.getConfig() != Bitmap.Config.RGB_565 || !(src instanceof ByteBuffer)) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer in = (ByteBuffer) src;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Two bytes a pixel: a 4 by 3 bitmap needs 24 bytes remaining, and the reads below advance
        // the buffer's position by that much.
        if (in.remaining() < w * h * 2) throw new RuntimeException("Buffer not large enough for pixels");
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int v = (in.get() & 0xff) | (in.get() & 0xff) << 8;
            int r = v >> 11, g = (v >> 5) & 0x3f, b = v & 0x1f;
            // Each channel is widened by repeating its top bits, so full scale stays full: red 31
            // gives 31<<3 | 31>>2 = 248 | 7 = 255, and 0 stays 0.
            argb[i] = 0xff000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }
}

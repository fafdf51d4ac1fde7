/*
 * Stand-in (not the project's code): the device SDK's native software video decoder
 * (com.tutk.libmediaconvert.VideoDecoder). Decodes MJPEG frames (codec 79, what the simulated
 * cameras send) with javax.imageio into RGB565 pixels (2 bytes a pixel, little endian, rows top to
 * bottom: what Bitmap.copyPixelsFromBuffer reads for RGB_565); outWH gets width and height.
 * Other codecs (H.264, MPEG-4, ...) are not decoded here: create and decode return false.
 */
package com.tutk.libmediaconvert;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class VideoDecoder {

    public enum VideoCodec {
        MPEG4(76), H264(78), MJPEG(79), HEVC(80), UNKNOWN(-1);

        private final int codecId;

        VideoCodec(int codecId) {
            this.codecId = codecId;
        }

        public int getCodecId() {
            return codecId;
        }

        public static VideoCodec getVideoCodec(int codecId) {
            for (VideoCodec c : values()) {
                if (c.codecId == codecId) return c;
            }
            return UNKNOWN;
        }
    }

    private VideoCodec codec;

    public VideoDecoder() {
    }

    /** True when the codec can be decoded (MJPEG only). */
    public boolean create(VideoCodec videoCodec) {
        codec = videoCodec == VideoCodec.MJPEG ? videoCodec : null;
        return codec != null;
    }

    public boolean decode(byte[] in, int inLen, byte[] out, int[] outWH) {
        if (codec != VideoCodec.MJPEG || in == null || inLen <= 0 || out == null) return false;
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(in, 0, Math.min(inLen, in.length)));
        } catch (IOException e) {
            return false;
        }
        if (img == null) return false;
        int w = img.getWidth();
        int h = img.getHeight();
        if ((long) w * h * 2 > out.length) return false;
        int[] row = new int[w];
        int p = 0;
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++) {
                int rgb = row[x];
                int v = ((rgb >> 8) & 0xf800) | ((rgb >> 5) & 0x07e0) | ((rgb >> 3) & 0x001f);
                out[p++] = (byte) v;
                out[p++] = (byte) (v >> 8);
            }
        }
        if (outWH != null) {
            if (outWH.length > 0) outWH[0] = w;
            if (outWH.length > 1) outWH[1] = h;
        }
        return true;
    }

    public void release() {
        codec = null;
    }
}

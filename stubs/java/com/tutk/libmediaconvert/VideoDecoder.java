/*
 * Stand-in (not the project's code): the device SDK's native software video decoder
 * (com.tutk.libmediaconvert.VideoDecoder). Decodes H.264 (codec 78, Annex B: what the simulated
 * cameras send; one decoder keeps the reference pictures between frames) with jcodec's H264Decoder,
 * and MJPEG frames (codec 79) with javax.imageio, into RGB565 pixels (2 bytes a pixel, little
 * endian, rows top to bottom: what Bitmap.copyPixelsFromBuffer reads for RGB_565); outWH gets width
 * and height. Other codecs (MPEG-4, HEVC) are not decoded here: create and decode return false.
 */
package com.tutk.libmediaconvert;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.Yuv420jToRgb;

/**
 * Keeps per-instance decoder state. create picks the codec, and for H.264 makes one jcodec decoder
 * plus the planes reused by every frame. decode sends each frame to decodeH264 or to ImageIO,
 * writes every pixel through putRgb565 and reports the size through putSize. It returns false
 * whenever width times height times 2 bytes exceed out. release drops everything, so decode fails
 * until create runs again.
 */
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
    private H264Decoder h264;
    /** The decoder's picture planes, big enough for 1920x1088. */
    private byte[][] planes;

    public VideoDecoder() {
    }

    /** True when the codec can be decoded (H.264, MJPEG). */
    public boolean create(VideoCodec videoCodec) {
        codec = videoCodec == VideoCodec.MJPEG || videoCodec == VideoCodec.H264 ? videoCodec : null;
        if (codec == VideoCodec.H264) {
            h264 = new H264Decoder();
            planes = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
        }
        return codec != null;
    }

    public boolean decode(byte[] in, int inLen, byte[] out, int[] outWH) {
        if (codec == null || in == null || inLen <= 0 || out == null) return false;
        if (codec == VideoCodec.H264) return decodeH264(in, inLen, out, outWH);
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
                p = putRgb565(out, p, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
            }
        }
        putSize(outWH, w, h);
        return true;
    }

    /** One access unit; a frame the decoder can't take (say a P frame without its reference) gives false. */
    private boolean decodeH264(byte[] in, int inLen, byte[] out, int[] outWH) {
        Picture yuv;
        try {
            yuv = h264.decodeFrame(ByteBuffer.wrap(in, 0, Math.min(inLen, in.length)), planes);
        } catch (RuntimeException e) {
            return false;
        }
        if (yuv == null) return false;
        int w = yuv.getCroppedWidth();
        int h = yuv.getCroppedHeight();
        if ((long) w * h * 2 > out.length) return false;
        // the simulated cameras code full-range (JPEG) YUV, what jcodec's encoder takes: turned back alike
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        new Yuv420jToRgb().transform(yuv, rgb);
        byte[] d = rgb.getPlaneData(0);
        int p = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0, i = 3 * y * yuv.getWidth(); x < w; x++, i += 3) {
                p = putRgb565(out, p, d[i] + 128, d[i + 1] + 128, d[i + 2] + 128);
            }
        }
        putSize(outWH, w, h);
        return true;
    }

    /** One pixel, little-endian RGB565, as the decode threads' Bitmap.copyPixelsFromBuffer reads it. */
    private static int putRgb565(byte[] out, int p, int r, int g, int b) {
        int v = ((r & 0xf8) << 8) | ((g & 0xfc) << 3) | (b >> 3);
        out[p++] = (byte) v;
        out[p++] = (byte) (v >> 8);
        return p;
    }

    private static void putSize(int[] outWH, int w, int h) {
        if (outWH != null) {
            if (outWH.length > 0) outWH[0] = w;
            if (outWH.length > 1) outWH[1] = h;
        }
    }

    public void release() {
        codec = null;
        h264 = null;
        planes = null;
    }
}

/*
 * Stand-in (not the project's code): draws the simulated camera's video frames at run time and
 * hands them over as YUV 4:2:0 pictures for the camera's H.264 encoder (SimCamera). Drawn with
 * java.awt, converted with jcodec, which work on the host JVM and inside the Robolectric sandbox
 * alike. No text fonts are needed: the clock is drawn as seven-segment digits.
 */
package com.tutk.IOTC;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

/**
 * Builds each frame afresh and keeps no state between calls. frame paints the backdrop and a
 * darker lower band. It then draws a white square whose position folds the frame count over twice
 * the free width, so it runs right and then back. Next come the yellow clock digits, drawn through
 * digit and the SEGMENTS bits. yuv then shifts every RGB sample down by 128 into a jcodec RGB
 * picture and converts it to YUV420J.
 */
final class SimPicture {

    /** Segments a..g of the digits 0-9 (bit 0 = a, top; clockwise; bit 6 = g, middle). */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private SimPicture() {
    }

    /**
     * One frame: a backdrop in the camera's colour (brighter while its light is on), a square that
     * moves with the frame number, the camera clock HH:MM:SS, and a red dot while playing back.
     */
    static Picture frame(int width, int height, int rgb, boolean lightOn, int frameNo,
                        int hour, int minute, int second, boolean playback) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            Color base = new Color(rgb);
            if (!lightOn) base = base.darker();
            g.setColor(base);
            g.fillRect(0, 0, width, height);
            g.setColor(base.darker());
            g.fillRect(0, height * 2 / 3, width, height / 3);

            int box = Math.max(8, height / 6);
            int travel = Math.max(1, width - box);
            int pos = (frameNo * Math.max(2, width / 80)) % (2 * travel);
            int x = pos < travel ? pos : 2 * travel - pos;
            g.setColor(Color.WHITE);
            g.fillRect(x, height / 2 - box / 2, box, box);

            int digitH = Math.max(10, height / 8);
            int digitW = digitH / 2;
            int gap = digitW / 2;
            int cx = Math.max(2, width / 20);
            int cy = Math.max(2, height / 20);
            int[] digits = {hour / 10, hour % 10, -1, minute / 10, minute % 10, -1, second / 10, second % 10};
            g.setColor(Color.YELLOW);
            for (int d : digits) {
                if (d < 0) {
                    int dot = Math.max(2, digitW / 4);
                    g.fillRect(cx, cy + digitH / 3, dot, dot);
                    g.fillRect(cx, cy + digitH * 2 / 3, dot, dot);
                    cx += dot + gap;
                } else {
                    digit(g, cx, cy, digitW, digitH, d);
                    cx += digitW + gap;
                }
            }
            if (playback) {
                g.setColor(Color.RED);
                int r = Math.max(6, height / 16);
                g.fillOval(width - 2 * r, r, r, r);
            }
        } finally {
            g.dispose();
        }
        return yuv(img);
    }

    private static void digit(Graphics2D g, int x, int y, int w, int h, int d) {
        int t = Math.max(2, w / 5);
        int half = h / 2;
        int s = SEGMENTS[d];
        if ((s & 0x01) != 0) g.fillRect(x, y, w, t);
        if ((s & 0x02) != 0) g.fillRect(x + w - t, y, t, half);
        if ((s & 0x04) != 0) g.fillRect(x + w - t, y + half, t, half);
        if ((s & 0x08) != 0) g.fillRect(x, y + h - t, w, t);
        if ((s & 0x10) != 0) g.fillRect(x, y + half, t, half);
        if ((s & 0x20) != 0) g.fillRect(x, y, t, half);
        if ((s & 0x40) != 0) g.fillRect(x, y + half - t / 2, w, t);
    }

    /** The image as a YUV 4:2:0 picture (jcodec keeps samples as signed bytes: value - 128). */
    private static Picture yuv(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        Picture rgb = Picture.create(w, h, ColorSpace.RGB);
        byte[] d = rgb.getPlaneData(0);
        for (int i = 0; i < px.length; i++) {
            d[3 * i] = (byte) (((px[i] >> 16) & 0xff) - 128);
            d[3 * i + 1] = (byte) (((px[i] >> 8) & 0xff) - 128);
            d[3 * i + 2] = (byte) ((px[i] & 0xff) - 128);
        }
        Picture out = Picture.create(w, h, ColorSpace.YUV420J);
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, out);
        return out;
    }
}

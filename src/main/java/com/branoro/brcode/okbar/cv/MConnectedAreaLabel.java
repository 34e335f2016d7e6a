package com.branoro.brcode.okbar.cv;

import android.graphics.Rect;

import com.cv4j.core.datamodel.ByteProcessor;

import java.util.List;

/**
 * Finds the noise in a binary picture: the 4-connected areas of white (255) pixels smaller than
 * the noise area. Their pixels get their area's label (0, 1, ...) in the label mask, every other
 * pixel -1, so a caller can paint the noise over.
 */
public class MConnectedAreaLabel {

    private int noiseArea = 100;

    public void setNoiseArea(int noiseArea) {
        this.noiseArea = noiseArea;
    }

    /**
     * @param labelMask    one slot per pixel, filled here
     * @param rectangles   if not null, receives the bounds of each noise area
     * @param drawBounding outline each noise area's bounds in the picture (value 255)
     * @return the number of noise areas
     */
    public int process(ByteProcessor binary, int[] labelMask, List<Rect> rectangles, boolean drawBounding) {
        int width = binary.getWidth();
        int height = binary.getHeight();
        byte[] pixels = binary.getGray();
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[width * height];
        java.util.Arrays.fill(labelMask, -1);
        List<Rect> outlines = new java.util.ArrayList<>();
        int labels = 0;
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || (pixels[start] & 0xff) != 255) {
                continue;
            }
            // Flood the area, keeping its pixels on the stack in the order they were reached.
            int size = 0;
            stack[size++] = start;
            seen[start] = true;
            int left = width, top = height, right = -1, bottom = -1;
            for (int i = 0; i < size; i++) {
                int p = stack[i];
                int x = p % width;
                int y = p / width;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                size = push(pixels, seen, stack, size, x > 0 ? p - 1 : -1);
                size = push(pixels, seen, stack, size, x < width - 1 ? p + 1 : -1);
                size = push(pixels, seen, stack, size, y > 0 ? p - width : -1);
                size = push(pixels, seen, stack, size, y < height - 1 ? p + width : -1);
            }
            if (size >= noiseArea) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                labelMask[stack[i]] = labels;
            }
            labels++;
            Rect bounds = new Rect(left, top, right + 1, bottom + 1);
            if (rectangles != null) {
                rectangles.add(bounds);
            }
            if (drawBounding) {
                outlines.add(bounds);
            }
        }
        for (Rect r : outlines) {
            int left = r.left, top = r.top, right = r.right - 1, bottom = r.bottom - 1;
            for (int x = left; x <= right; x++) {
                pixels[top * width + x] = (byte) 255;
                pixels[bottom * width + x] = (byte) 255;
            }
            for (int y = top; y <= bottom; y++) {
                pixels[y * width + left] = (byte) 255;
                pixels[y * width + right] = (byte) 255;
            }
        }
        return labels;
    }

    private static int push(byte[] pixels, boolean[] seen, int[] stack, int size, int p) {
        if (p >= 0 && !seen[p] && (pixels[p] & 0xff) == 255) {
            seen[p] = true;
            stack[size++] = p;
        }
        return size;
    }
}

package com.branoro.brcode.okbar;

/**
 * One camera preview frame (NV21: the Y plane first) with the part to decode. The crop is given
 * in the portrait view's axes (x along the view's width, which is the frame's height); the
 * decoders swap the axes when they read the landscape frame.
 */
public class Frame implements Cloneable {
    public byte[] bytes;
    public int width;
    public int height;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;

    public Frame(byte[] bytes, int width, int height) {
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public void setRect(int left, int top, int width, int height) {
        cropX = left;
        cropY = top;
        cropWidth = width;
        cropHeight = height;
    }

    /** A copy with its own pixel array, so two decoders never share one buffer. */
    @Override
    public Object clone() {
        try {
            Frame frame = (Frame) super.clone();
            frame.bytes = bytes.clone();
            return frame;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

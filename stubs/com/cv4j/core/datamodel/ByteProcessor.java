/* Stand-in for cv4j (com.cv4j, not served): the grey pixels (0..255) of a CV4JImage. */
package com.cv4j.core.datamodel;

public class ByteProcessor implements ImageProcessor {
    private final int width;
    private final int height;
    private final byte[] gray;
    private final CV4JImage image;

    ByteProcessor(byte[] gray, int width, int height, CV4JImage image) {
        this.gray = gray;
        this.width = width;
        this.height = height;
        this.image = image;
    }

    /** The grey values, row by row; changes write through to the image. */
    public byte[] getGray() {
        return gray;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public CV4JImage getImage() {
        return image;
    }

    @Override
    public int[] getPixels() {
        int[] argb = new int[gray.length];
        for (int i = 0; i < gray.length; i++) {
            int g = gray[i] & 0xff;
            argb[i] = 0xff000000 | (g << 16) | (g << 8) | g;
        }
        return argb;
    }
}

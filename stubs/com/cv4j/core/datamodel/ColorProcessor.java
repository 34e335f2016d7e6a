/* Stand-in for cv4j (com.cv4j, not served): the colour pixels of a CV4JImage. */
package com.cv4j.core.datamodel;

/**
 * Holds a CV4JImage's ARGB pixels, row by row; getPixels returns the very array the constructor
 * received, not a copy.
 */
public class ColorProcessor implements ImageProcessor {
    private final int width;
    private final int height;
    private final int[] argb;
    private final CV4JImage image;

    ColorProcessor(int[] argb, int width, int height, CV4JImage image) {
        this.argb = argb;
        this.width = width;
        this.height = height;
        this.image = image;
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
        return argb;
    }
}

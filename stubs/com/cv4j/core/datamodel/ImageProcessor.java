/* Stand-in for cv4j (com.cv4j, not served): the pixels of a CV4JImage. Called members only. */
package com.cv4j.core.datamodel;

public interface ImageProcessor {
    int getWidth();

    int getHeight();

    /** The image these pixels belong to. */
    CV4JImage getImage();

    /** ARGB pixels, row by row. */
    int[] getPixels();
}

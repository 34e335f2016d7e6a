/* Stand-in for cv4j (com.cv4j, not served): an image made from a Bitmap, its processor (colour,
   or grey after convert2Gray) and the Bitmap drawn back from it. Called members only. */
package com.cv4j.core.datamodel;

import android.graphics.Bitmap;

public class CV4JImage {
    private ImageProcessor processor;
    private Bitmap bitmap;

    public CV4JImage(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] argb = new int[w * h];
        source.getPixels(argb, 0, w, 0, 0, w, h);
        processor = new ColorProcessor(argb, w, h, this);
    }

    public ImageProcessor getProcessor() {
        return processor;
    }

    /** Turns the pixels grey (luma 0.299 R + 0.587 G + 0.114 B); the processor becomes a ByteProcessor. */
    public CV4JImage convert2Gray() {
        if (processor instanceof ColorProcessor) {
            int[] argb = processor.getPixels();
            byte[] gray = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int p = argb[i];
                gray[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
            processor = new ByteProcessor(gray, processor.getWidth(), processor.getHeight(), this);
            bitmap = null;
        }
        return this;
    }

    /** Forgets the Bitmap made before, so the next toBitmap draws the current pixels. */
    public void resetBitmap() {
        bitmap = null;
    }

    /** A mutable ARGB_8888 Bitmap of the current pixels. */
    public Bitmap toBitmap() {
        if (bitmap == null) {
            int w = processor.getWidth();
            int h = processor.getHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(processor.getPixels(), 0, w, 0, 0, w, h);
        }
        return bitmap;
    }
}

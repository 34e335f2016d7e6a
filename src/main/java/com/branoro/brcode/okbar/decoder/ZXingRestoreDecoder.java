/*
 * Makes a second decode attempt on an already binarized image. restoreDecode turns the BitMatrix
 * back into a black-and-white bitmap, restoreBitmap runs connected-area labelling over its gray
 * version and paints the labelled pixels black, and the rebuilt bitmap is decoded with the
 * caller's reader, whose state is always reset afterwards. The noise area given to the labeller
 * changes on each call, cycling through noiseAreas. A call made while another is running, or with
 * a null argument, returns null; any other call returns a result, empty when nothing was read.
 */
package com.branoro.brcode.okbar.decoder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cv4j.core.datamodel.ByteProcessor;
import com.cv4j.core.datamodel.CV4JImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.branoro.brcode.okbar.OkBarResult;
import com.branoro.brcode.okbar.cv.MConnectedAreaLabel;
import com.branoro.brcode.scan.RGBLuminanceSource;

public class ZXingRestoreDecoder {

    private int[] noiseAreas = new int[]{4, 9, 16, 25};
    private MConnectedAreaLabel connectedAreaLabel;
    /**
     * Index into noiseAreas kept across calls, so successive restores try 4, 9, 16, 25, then 4
     * again.
     */
    private int num = 0;
    private volatile boolean isDecoding;

    public ZXingRestoreDecoder() {
        connectedAreaLabel = new MConnectedAreaLabel();
    }

    public OkBarResult restoreDecode(BitMatrix sourceBitMatrix, MultiFormatReader reader) {
        if (isDecoding || sourceBitMatrix == null || reader == null)
            return null;
        isDecoding = true;

        OkBarResult result = new OkBarResult();
        Bitmap restoreBitmap = restoreBitmap(bitMatrixToBitmap(sourceBitMatrix));
        if (restoreBitmap != null) {
            RGBLuminanceSource source = new RGBLuminanceSource(restoreBitmap);
            BinaryBitmap zxingBmp = new BinaryBitmap(new GlobalHistogramBinarizer(source));
            try {
                Result zxingResult = reader.decodeWithState(zxingBmp);
                if (zxingResult != null && !TextUtils.isEmpty(zxingResult.getText())) {
                    result.info = zxingResult.getText();
                    result.type = zxingResult.getBarcodeFormat() == BarcodeFormat.QR_CODE
                            ? OkBarResult.CodeType.QrCode
                            : OkBarResult.CodeType.BarCode;
                }
            } catch (Throwable ignored) {

            } finally {
                reader.reset();
            }
        }
        isDecoding = false;
        return result;
    }

    /**
     * Returns null if the source is null or if any step of the labelling throws.
     */
    private Bitmap restoreBitmap(Bitmap source) {
        if (source == null)
            return null;

        try {
            CV4JImage cv4JImage = new CV4JImage(source);
            // The modulo runs before the increment, so num stays in 0..3 when used as an index and
            // reaches at most 4 between calls.
            num = num % 4;
            connectedAreaLabel.setNoiseArea(noiseAreas[num]);
            num++;
            ByteProcessor byteProcessor = (ByteProcessor) cv4JImage.getProcessor().getImage().convert2Gray().getProcessor();
            int[] sourcePixels = new int[cv4JImage.getProcessor().getWidth() * cv4JImage.getProcessor().getHeight()];
            // The labeller fills sourcePixels with one value per pixel in row-major order, the
            // layout the loop below reads.
            connectedAreaLabel.process(byteProcessor, sourcePixels, null, false);

            int height = cv4JImage.getProcessor().getHeight();
            int width = cv4JImage.getProcessor().getWidth();
            cv4JImage.resetBitmap();
            Bitmap outBitmap = cv4JImage.getProcessor().getImage().toBitmap();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // Pixels given a non-negative value by the labeller become opaque black; the
                    // rest keep the colour of the regenerated image.
                    if (sourcePixels[row * width + col] >= 0)
                        outBitmap.setPixel(col, row, 0xff000000);
                }
            }
            return outBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap bitMatrixToBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A set bit becomes opaque black and a clear bit opaque white, giving the reader
                // the same dark-on-light polarity.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

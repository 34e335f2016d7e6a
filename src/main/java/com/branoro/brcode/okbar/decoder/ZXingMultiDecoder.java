package com.branoro.brcode.okbar.decoder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.detector.Detector;
import com.branoro.brcode.okbar.Frame;
import com.branoro.brcode.okbar.OkBarResult;

/**
 * Checks a cropped preview frame for a detectable code and only flags it as too small: it never
 * reads any text. The two corner points found by the Data Matrix detector give a side length, and
 * a short side sets zoom to 1 on an otherwise empty result. isDecoding makes a call that arrives
 * while another is running return null instead of waiting.
 */
public class ZXingMultiDecoder implements Decoder {

    private volatile boolean isDecoding;

    @Override
    public OkBarResult decode(Frame frame) {
        if (isDecoding || frame == null)
            return null;
        isDecoding = true;

        OkBarResult result = new OkBarResult();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    frame.bytes,
                    frame.width,
                    frame.height,
                    frame.cropY,
                    frame.cropX,
                    frame.cropHeight,
                    frame.cropWidth,
                    true);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            // If nothing is detected, NotFoundException skips the size check; other exceptions
            // propagate, but finally still clears isDecoding.
            ResultPoint[] points = new Detector(bitmap.getBlackMatrix()).detect().getPoints();
            float x1 = points[0].getX();
            float y1 = points[0].getY();
            float x2 = points[1].getX();
            float y2 = points[1].getY();
            int D = (int) Math.sqrt((Math.abs(x1 - x2) * Math.abs(x1 - x2)) + (Math.abs(y1 - y2) * Math.abs(y1 - y2)));
            // With cropWidth 500 the limit is 100: a side of 60 sets zoom, while 8 (noise) or 120
            // (already big enough) leave it at 0.
            if (D < frame.cropWidth / 5 && D > 10)
                result.zoom = 1;
        } catch (NotFoundException ignored) {

        } finally {
            isDecoding = false;
        }
        return result;
    }
}

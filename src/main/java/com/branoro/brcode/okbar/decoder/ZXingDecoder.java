/*
 * Turns camera frames and pictures into decoded text with ZXing. Frames go through decode, which
 * shares one MultiFormatReader configured by setType, so both are synchronized, and each attempt
 * ends with reader.reset. When nothing is read, a frame's result keeps info null and may carry a
 * zoom request. syncDecodeQRCode builds its own reader on each call and shares no state.
 */
package com.branoro.brcode.okbar.decoder;

import android.graphics.Bitmap;

import com.branoro.brcode.core.BarcodeType;
import com.branoro.brcode.okbar.Frame;
import com.branoro.brcode.okbar.OkBarResult;
import com.branoro.brcode.scan.RGBLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The ZXing decoder of the camera path: reads the frame's crop turned upright (the camera delivers
 * landscape frames to a portrait screen). When nothing is read, the binarized crop is decoded
 * again with its noise areas restored ({@link ZXingRestoreDecoder}), and a code that looks too
 * small asks for zoom ({@link ZXingMultiDecoder}). Pictures are decoded by {@link #syncDecodeQRCode}.
 */
public class ZXingDecoder implements Decoder {

    /**
     * The one-dimensional formats; together with TWO_D they make up ALL, which is setType's
     * default.
     */
    private static final Collection<BarcodeFormat> ONE_D = EnumSet.of(BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION);
    private static final Collection<BarcodeFormat> TWO_D = EnumSet.of(BarcodeFormat.AZTEC,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE);

    /**
     * Shared by decode and setType; its hints decide which formats are tried.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ZXingRestoreDecoder restoreDecoder = new ZXingRestoreDecoder();
    private final ZXingMultiDecoder zoomDecoder = new ZXingMultiDecoder();

    public ZXingDecoder() {
        setType(BarcodeType.ALL, null);
    }

    /** Limits the formats read; CUSTOM takes the given hints as they are. */
    public synchronized void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        // CUSTOM with null hints falls through to formats(CUSTOM), which lands in the default
        // branch and allows every format.
        if (type == BarcodeType.CUSTOM && hints != null) {
            reader.setHints(hints);
            return;
        }
        reader.setHints(hints(formats(type)));
    }

    @Override
    public synchronized OkBarResult decode(Frame frame) {
        OkBarResult result = new OkBarResult();
        // HybridBinarizer works on the upright crop, and this bitmap's black matrix is reused for
        // the restore attempt.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(uprightCrop(frame)));
        try {
            fill(result, reader.decodeWithState(bitmap));
            return result;
        } catch (ReaderException ignored) {
        } finally {
            // Runs after a success too, before the return, so the reader carries no state into the
            // next frame.
            reader.reset();
        }
        try {
            OkBarResult restored = restoreDecoder.restoreDecode(bitmap.getBlackMatrix(), reader);
            // A restore result counts only when it has text; otherwise the zoom check runs.
            if (restored != null && restored.info != null) {
                return restored;
            }
        } catch (NotFoundException ignored) {
        }
        OkBarResult zoom = zoomDecoder.decode(frame);
        if (zoom != null) {
            // Only the zoom request is kept, and info stays null, so the result still reads as no
            // code found.
            result.zoom = zoom.zoom;
        }
        return result;
    }

    /** The text of the first code (any format) in the picture, or null. */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints(formats(BarcodeType.ALL)));
        LuminanceSource source = new RGBLuminanceSource(bitmap);
        try {
            // HybridBinarizer is tried first. On failure the same source is retried with
            // GlobalHistogramBinarizer, and only a second failure returns null.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
            } catch (ReaderException notFound) {
                return null;
            }
        }
    }

    private static void fill(OkBarResult result, Result zxing) {
        result.info = zxing.getText();
        result.format = zxing.getBarcodeFormat();
        // Every format other than QR_CODE, including the other 2D formats, is reported as BarCode.
        result.type = zxing.getBarcodeFormat() == BarcodeFormat.QR_CODE
                ? OkBarResult.CodeType.QrCode : OkBarResult.CodeType.BarCode;
    }

    /**
     * The crop (given in the portrait axes, like ZBar's) read from the landscape frame and turned
     * upright: frame row y becomes column y.
     */
    static LuminanceSource uprightCrop(Frame frame) {
        // The portrait crop's y is a landscape column and its x a row, so cropY and cropX become
        // left and top. Each is clamped into the frame, and the sizes are cut at the frame's edge.
        int left = Math.max(0, Math.min(frame.cropY, frame.width - 1));
        int top = Math.max(0, Math.min(frame.cropX, frame.height - 1));
        int w = Math.min(frame.cropHeight, frame.width - left);
        int h = Math.min(frame.cropWidth, frame.height - top);
        byte[] upright = new byte[w * h];
        for (int y = 0; y < h; y++) {
            int row = (top + y) * frame.width + left;
            for (int x = 0; x < w; x++) {
                // Transposes the crop: landscape row y, column x lands at upright row x, column y.
                // For example, a 640x480 frame with cropX 40, cropY 100, cropWidth 200 and
                // cropHeight 300 reads columns 100-399 of rows 40-239 into 300 rows of 200 bytes.
                upright[x * h + y] = frame.bytes[row + x];
            }
        }
        // The upright data is h wide and w high, and it is used whole without mirroring.
        return new PlanarYUVLuminanceSource(upright, h, w, 0, 0, h, w, false);
    }

    private static Collection<BarcodeFormat> formats(BarcodeType type) {
        switch (type) {
            case ONE_DIMENSION:
                return ONE_D;
            case TWO_DIMENSION:
                return TWO_D;
            case ONLY_QR_CODE:
                return EnumSet.of(BarcodeFormat.QR_CODE);
            case ONLY_CODE_128:
                return EnumSet.of(BarcodeFormat.CODE_128);
            case ONLY_EAN_13:
                return EnumSet.of(BarcodeFormat.EAN_13);
            case HIGH_FREQUENCY:
                return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.EAN_13,
                        BarcodeFormat.CODE_128);
            default:
                EnumSet<BarcodeFormat> all = EnumSet.copyOf(ONE_D);
                all.addAll(TWO_D);
                return all;
        }
    }

    private static Map<DecodeHintType, Object> hints(Collection<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER trades speed for a more thorough search, and CHARACTER_SET makes ZXing decode
        // text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        return hints;
    }
}

/*
 * Decodes a grayscale preview frame with the native ZBar scanner, which the constructor sets up to
 * look for QR codes only. decode wraps the frame bytes as a Y800 image limited to the frame's
 * crop, scans it, and copies the first symbol with non-blank text into an OkBarResult tagged
 * QrCode or BarCode. Null is returned only when the scanner could not be built or a symbol of type
 * 34 is met; otherwise an OkBarResult comes back even when nothing was read.
 */
package com.branoro.brcode.okbar.decoder;

import android.text.TextUtils;

import com.branoro.brcode.okbar.Frame;
import com.branoro.brcode.okbar.OkBarResult;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarDecoder implements Decoder {

    private ImageScanner mImageScanner;

    public ZBarDecoder() {
        // Any Throwable here leaves mImageScanner null, and decode then returns null for every
        // frame.
        try {
            mImageScanner = new ImageScanner();
            // Disable all symbologies, then enable QR code only
            mImageScanner.setConfig(0, 0, 0);
            mImageScanner.setConfig(Symbol.QRCODE, 0, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public OkBarResult decode(Frame frame) {
        if (null == mImageScanner)
            return null;

        OkBarResult result = new OkBarResult();
        Image image = new Image(frame.width, frame.height, "Y800");
        image.setCrop(frame.cropY, frame.cropX, frame.cropHeight, frame.cropWidth);
        image.setData(frame.bytes);
        // A zero scan count skips the loop, so the caller gets a result with no text and no type.
        if (0 != mImageScanner.scanImage(image)) {
            SymbolSet result_set = mImageScanner.getResults();
            for (Symbol sym : result_set) {
                // info is overwritten for each symbol, so a frame whose symbols are all blank ends
                // with an empty string and an unset type.
                result.info = sym.getData().trim();
                if (TextUtils.isEmpty(result.info))
                    continue;
                // A type-34 symbol ends the whole decode with null, after releasing the native
                // image.
                if (34 == sym.getType()) {
                    image.destroy();
                    return null;
                }
                result.type = Symbol.QRCODE == sym.getType()
                        ? OkBarResult.CodeType.QrCode
                        : OkBarResult.CodeType.BarCode;
                break;
            }
        }
        image.destroy();

        return result;
    }
}

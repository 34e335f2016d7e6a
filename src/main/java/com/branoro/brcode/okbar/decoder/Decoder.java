package com.branoro.brcode.okbar.decoder;

import com.branoro.brcode.okbar.Frame;
import com.branoro.brcode.okbar.OkBarResult;

/**
 * Decode interface. All decoders implement this interface.
 */
public interface Decoder {

    /**
     * Decode a barcode image.
     *
     * @param frame An image to decode.
     * @return A result. Null for decoding failed.
     */
    OkBarResult decode(Frame frame);
}

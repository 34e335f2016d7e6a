/*
 * Mutable holder that decoders fill in, with decoded text, code type, optional exact format and a
 * zoom value that stays -1 unless set.
 */
package com.branoro.brcode.okbar;

import com.google.zxing.BarcodeFormat;

public class OkBarResult {

    /**
     * CameraScanAnalysis treats 1 with empty info as a zoom-in request.
     */
    public int zoom = -1;
    public String info;
    public CodeType type;
    /** The exact format, where the decoder knows it (ZXing). */
    public BarcodeFormat format;

    public enum CodeType {
        BarCode, QrCode
    }

    @Override
    public String toString() {
        return "OkBarResult{" +
                "info='" + info + '\'' +
                ", type=" + type + '\'' +
                ", zoom=" + zoom +
                '}';
    }


}

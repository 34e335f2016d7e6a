package com.minevio.pay.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branoro.utils.QRCodeUtil;
import com.google.zxing.WriterException;

/**
 * Makes the pay SDK's QR codes: black on white, with the pay channel's logo in the middle (the
 * high error correction keeps the code readable under it).
 */
public class MaxCardManager {
    private static final MaxCardManager INSTANCE = new MaxCardManager();

    public static MaxCardManager getInstance() {
        return INSTANCE;
    }

    public Bitmap create2DCode(Context context, String content, int width, int height, int logoRes) throws WriterException {
        Bitmap logo = logoRes == 0 ? null : BitmapFactory.decodeResource(context.getResources(), logoRes);
        return QRCodeUtil.createQRBitmap(content, width, height, logo);
    }
}

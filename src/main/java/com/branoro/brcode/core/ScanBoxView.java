package com.branoro.brcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.branoro.brcode.R;

/**
 * The scan box drawn over the camera preview: a square box for QR codes or a wide, low box for
 * barcodes, centred, with the outside dimmed and a tip below. It also tells which part of a
 * preview frame lies inside the box.
 */
public class ScanBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int rectWidth;
    private final int barcodeRectHeight;
    private final int tipTextMargin;
    private boolean barcode;
    private StaticLayout tipTextSl;

    public ScanBoxView(Context context) {
        super(context);
        rectWidth = BarCodeUtil.dp2px(context, 200);
        barcodeRectHeight = BarCodeUtil.dp2px(context, 140);
        tipTextMargin = BarCodeUtil.dp2px(context, 20);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(BarCodeUtil.dp2px(context, 14));
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        tipTextSl = null;
        invalidate();
    }

    void setBarcode(boolean barcode) {
        this.barcode = barcode;
        invalidate();
    }

    boolean isBarcode() {
        return barcode;
    }

    /** The height of the QR box (a square). */
    public int getRectHeight() {
        return rectWidth;
    }

    public int getBarcodeRectHeight() {
        return barcodeRectHeight;
    }

    /** The box's distance from the top: the box is centred in the view. */
    public int getTopOffset() {
        return Math.max(0, (getHeight() - (barcode ? barcodeRectHeight : rectWidth)) / 2);
    }

    public int getTipTextMargin() {
        return tipTextMargin;
    }

    public StaticLayout getTipTextSl() {
        if (tipTextSl == null) {
            tipTextSl = new StaticLayout(getContext().getString(R.string.brcode_scan_tip), tipPaint,
                    rectWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        }
        return tipTextSl;
    }

    private Rect boxRect() {
        int left = (getWidth() - rectWidth) / 2;
        int top = getTopOffset();
        return new Rect(left, top, left + rectWidth, top + (barcode ? barcodeRectHeight : rectWidth));
    }

    /**
     * The box in a preview frame of the given size, in the portrait axes (x along the view's
     * width, which is the frame's height), or null before the view is laid out.
     */
    public Rect getScanBoxAreaRect(int previewWidth, int previewHeight) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Rect box = boxRect();
        float sx = previewHeight / (float) getWidth();
        float sy = previewWidth / (float) getHeight();
        return new Rect(Math.max(0, (int) (box.left * sx)), Math.max(0, (int) (box.top * sy)),
                Math.min(previewHeight, (int) (box.right * sx)), Math.min(previewWidth, (int) (box.bottom * sy)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect box = boxRect();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), box.top, paint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BarCodeUtil.dp2px(getContext(), 2));
        paint.setColor(0xff00c853);
        canvas.drawRect(box, paint);
        canvas.save();
        canvas.translate(box.left, box.bottom + tipTextMargin);
        getTipTextSl().draw(canvas);
        canvas.restore();
    }
}

/* Stand-in for the Tencent LiteAV SDK (not served): the view a player or call renders into. The
 * stand-in renders no video: it keeps the name of the stream it shows and writes it on a dark
 * ground. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String source;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(28);
    }

    /** The stream shown here, null when nothing is rendered. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
        invalidate();
    }

    public void removeVideoView() {
        setSource(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source != null) {
            canvas.drawText(source, 16, getHeight() / 2f, paint);
        }
    }
}

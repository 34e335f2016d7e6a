/*
 * Draws the scan overlay from state that the capture screen pushes in through the setters and from
 * texts, sizes and colours it reads from RecCardManager on each draw. Only setOrientation
 * invalidates by itself; after the other setters, the caller must call drawViewfinder before the
 * change shows. The frame is rebuilt from the view size on every draw. Each draw dims the screen
 * around the frame, picks at most one error text, strokes the frame and the engine's
 * quadrilateral, then draws the texts, rotated as a group for one orientation.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card frame over the preview: a card-shaped window in a dimmed screen, green while the card
 * sits well and red with the manager's error text while it does not, the quadrilateral the engine
 * found, the optional tip text and a dot while the torch is on.
 */
public final class ViewfinderView extends View {

    /**
     * Only OUT and CLOSE pick an error text; NORMAL and TAKE_CLOSE leave the frame green with no
     * message.
     */
    private static final int NORMAL = 0;
    private static final int OUT = 1;
    private static final int CLOSE = 2;
    private static final int TAKE_CLOSE = 3;
    /** Width to height of an ID-1 card (85.6 by 54 mm). */
    private static final float CARD_RATIO = 85.6f / 54f;

    /**
     * The paint is shared by every drawing step, so each step sets its own style and colour before
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private CaptureActivity activity;
    private boolean light;
    private int orientation = CaptureActivity.ORIENTATION_LANDSCAPE_LEFT;
    /**
     * Eight values, x then y for each of four corners; while it is null or shorter, no
     * quadrilateral is drawn.
     */
    private double[] quad;
    private int state = NORMAL;
    /**
     * Kept apart from state and checked before it, so an angle error hides an area or point error.
     */
    private boolean angleWrong;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setActivity(CaptureActivity activity) {
        this.activity = activity;
    }

    void setbLight(boolean light) {
        this.light = light;
    }

    void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            // Invalidates only on a real change, so repeated calls with the same orientation cost
            // no redraw.
            this.orientation = orientation;
            invalidate();
        }
    }

    void drawViewfinder() {
        invalidate();
    }

    /** Corners x0,y0 .. x3,y3 in preview pixels. */
    void setQuad(double[] quad) {
        this.quad = quad;
    }

    void notOut() {
        state = NORMAL;
    }

    void isOut() {
        state = OUT;
    }

    void isClose() {
        state = CLOSE;
    }

    void takeClose() {
        state = TAKE_CLOSE;
    }

    void angleOk() {
        angleWrong = false;
    }

    void angleError() {
        angleWrong = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // h * 4 / 5 is integer math before the float ratio. For 1920x1080: min(1536, (int) (864 *
        // 1.585)) = 1369, so fw is 1369 and fh is 863. For 1080x1920 the width bound 864 wins and
        // fh is 545.
        int fw = Math.min(w * 4 / 5, (int) (h * 4 / 5 * CARD_RATIO));
        int fh = (int) (fw / CARD_RATIO);
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's height, so no pixel is dimmed twice and the window stays clear.
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);

        RecCardManager manager = RecCardManager.getInstance();
        String error = angleWrong ? manager.getAngleErrorText()
                : state == OUT ? manager.getAreaErrorText()
                : state == CLOSE ? manager.getPointErrorText() : null;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(error == null ? Color.GREEN : Color.RED);
        canvas.drawRect(frame, paint);
        // drawQuad keeps the stroke width of 6 set above and changes only the colour.
        drawQuad(canvas);
        if (light) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            canvas.drawCircle(w - 40, 40, 12, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only the texts turn 180 degrees for the right-landscape orientation. The frame and quad
        // were drawn before save, and restore stops the turn from reaching later draws.
        canvas.save();
        if (orientation == CaptureActivity.ORIENTATION_LANDSCAPE_RIGHT) {
            canvas.rotate(180, w / 2f, h / 2f);
        }
        if (manager.isShowTip()) {
            paint.setColor(manager.getTipTextColor());
            paint.setTextSize(manager.getTipTextSize());
            // The baseline is never below 10 px above the frame. With a 1920x1080 view the frame
            // top is 108, so a tip margin of 300 gives a baseline of 98.
            canvas.drawText(manager.getTipText(), w / 2f, Math.min(manager.getTipMarginTop(), frame.top - 10), paint);
        }
        if (error != null) {
            paint.setColor(Color.RED);
            paint.setTextSize(manager.getErrorTextSize());
            canvas.drawText(error, w / 2f, frame.centerY(), paint);
        }
        canvas.restore();
    }

    private void drawQuad(Canvas canvas) {
        // Corners are in camera preview pixels, so without a camera manager or resolution they
        // cannot be placed and nothing is drawn.
        Point resolution = CameraManager.get() == null ? null : CameraManager.get().getResolution();
        if (quad == null || quad.length < 8 || resolution == null) {
            return;
        }
        // The axes are scaled on their own. A 1280x720 preview on a 1920x1080 view gives 1.5 for
        // each, so the corner (100, 50) lands at (150, 75).
        float sx = getWidth() / (float) resolution.x;
        float sy = getHeight() / (float) resolution.y;
        paint.setColor(Color.CYAN);
        for (int i = 0; i < 4; i++) {
            // Wraps to 0 at i = 3, so the fourth edge closes the shape from the last corner back
            // to the first.
            int j = (i + 1) % 4;
            canvas.drawLine((float) quad[2 * i] * sx, (float) quad[2 * i + 1] * sy,
                    (float) quad[2 * j] * sx, (float) quad[2 * j + 1] * sy, paint);
        }
    }
}

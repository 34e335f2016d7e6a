/* Stand-in for the pattern lock view library (not served): a 3 x 3 grid of dots; a finger drawn
 * across it selects the dots it passes, in order, and lifting it hands the pattern on. */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    /**
     * The grid is always 3 x 3 in this stub, whereas the library reads its dot count from the
     * view's dotCount attribute.
     */
    private static final int SIZE = 3;

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Clearing here notifies no listener, unlike the library, which calls onCleared on each
     * listener.
     */
    public void clearPattern() {
        pattern.clear();
        invalidate();
    }

    /**
     * Only onComplete reaches the listeners in this stub; the library also calls onStarted when a
     * drag begins and onProgress as dots are added.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pattern.clear();
        }
        Dot dot = hit(event.getX(), event.getY());
        if (dot != null && !pattern.contains(dot)) {
            pattern.add(dot);
        }
        if (action == MotionEvent.ACTION_UP && !pattern.isEmpty()) {
            List<Dot> done = new ArrayList<>(pattern);
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                listener.onComplete(done);
            }
        }
        invalidate();
        return true;
    }

    private Dot hit(float x, float y) {
        float cellW = getWidth() / (float) SIZE;
        float cellH = getHeight() / (float) SIZE;
        if (cellW <= 0 || cellH <= 0) {
            return null;
        }
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        float dx = x - (column + 0.5f) * cellW;
        float dy = y - (row + 0.5f) * cellH;
        float radius = Math.min(cellW, cellH) / 3;
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || dx * dx + dy * dy > radius * radius) {
            return null;
        }
        return new Dot(row, column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) SIZE;
        float cellH = getHeight() / (float) SIZE;
        float radius = Math.min(cellW, cellH) / 8;
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cellW, (a.row + 0.5f) * cellH, (b.column + 0.5f) * cellW, (b.row + 0.5f) * cellH, paint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                paint.setColor(pattern.contains(new Dot(row, column)) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
                canvas.drawCircle((column + 0.5f) * cellW, (row + 0.5f) * cellH, radius, paint);
            }
        }
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * SIZE + column;
        }
    }
}

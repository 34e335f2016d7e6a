/*
 * Draws one divider per visible RecyclerView child in onDrawOver, so the bars are painted on top
 * of the item views. With VERTICAL, the default, it draws a horizontal bar under each child across
 * the parent's padded width; with HORIZONTAL it draws a vertical bar right of each child across
 * the padded height. Thickness comes from setSize and starts at 0, so the bars have no area until
 * setSize is called; setColor applies its color straight to the shared Paint.
 */
package com.branoro.filepicker.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerLine extends RecyclerView.ItemDecoration {
    private int color;
    private Paint paint;
    private int size;
    private int orientation;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public DividerLine(){
        this(VERTICAL);
    }

    public DividerLine(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The orientation names the list's scroll direction, so a vertical list needs horizontal
        // bars, which is why the branches look crossed.
        if (VERTICAL == orientation) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(int size) {
        this.size = size;
    }
    //绘制纵向 item 分割线
    protected void drawVertical(Canvas c, RecyclerView parent) {
        // Example: a child whose right edge is at 300 with a right margin of 8 and size 2 gets a
        // bar from x 308 to 310, running between the parent's top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    //绘制横向 item 分割线
    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        // Each bar starts just past the child's bottom margin; a child ending at y 200 with margin
        // 4 and size 2 gets a bar from y 204 to 206.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}

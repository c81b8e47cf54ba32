/*
 * Draws a circular progress ring. onSizeChanged fits a square circle inside the padding and keeps
 * its bounds, onDraw strokes the full rim and then the progress arc over it, and setProgress
 * stores the sweep and requests a redraw.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download wheel of the shelf cells: a full rim circle and, over it, an arc from the top
 * whose sweep is the progress in degrees, 0 to 360.
 */
public class ProgressWheel extends View {

    private int mProgress = 0;
    private final int mBarWidth;

    private final Paint mBarPaint = new Paint();
    private final Paint mRimPaint = new Paint();
    private final RectF mCircleBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels, truncated: at density 1.5 this is 4. It must be set before setupPaint
        // runs, because setupPaint reads it as the stroke width.
        mBarWidth = (int) (3 * getResources().getDisplayMetrics().density);
        setupPaint(mBarPaint, 0xFF5FB7E7);
        setupPaint(mRimPaint, 0x44FFFFFF);
    }

    private void setupPaint(Paint paint, int color) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mBarWidth);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        int size = Math.min(newWidth - getPaddingLeft() - getPaddingRight(),
                newHeight - getPaddingTop() - getPaddingBottom());
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the square. For example, 100x80 with no padding and a 6px bar gives size 80, left 10,
        // top 0 and bounds 13,3 to 87,77.
        float inset = mBarWidth / 2f;
        float left = getPaddingLeft() + (newWidth - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (newHeight - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mCircleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mCircleBounds, 360, 360, false, mRimPaint);
        canvas.drawArc(mCircleBounds, -90, mProgress, false, mBarPaint);
    }

    /**
     * @param progress degrees of the arc, 0 to 360 (360 = done)
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}

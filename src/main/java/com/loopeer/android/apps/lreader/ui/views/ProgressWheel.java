package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.loopeer.android.apps.lreader.R;

/**
 * The download wheel of the shelf cells: a full rim circle and, over it, an arc from the top
 * whose sweep is the progress in degrees, 0 to 360.
 */
public class ProgressWheel extends View {

    private int mProgress = 0;
    private int mBarColor = 0xFF5FB7E7;
    private int mRimColor = 0x44FFFFFF;
    private int mBarWidth;
    private int mRimWidth;

    private final Paint mBarPaint = new Paint();
    private final Paint mRimPaint = new Paint();
    private final RectF mCircleBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBarWidth = (int) (3 * density);
        mRimWidth = (int) (3 * density);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
            mBarColor = a.getColor(R.styleable.ProgressWheel_barColor, mBarColor);
            mRimColor = a.getColor(R.styleable.ProgressWheel_rimColor, mRimColor);
            mBarWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, mBarWidth);
            mRimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, mRimWidth);
            a.recycle();
        }
        setupPaints();
    }

    private void setupPaints() {
        mBarPaint.setColor(mBarColor);
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);

        mRimPaint.setColor(mRimColor);
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mRimWidth);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        int size = Math.min(newWidth - getPaddingLeft() - getPaddingRight(),
                newHeight - getPaddingTop() - getPaddingBottom());
        float inset = Math.max(mBarWidth, mRimWidth) / 2f;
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

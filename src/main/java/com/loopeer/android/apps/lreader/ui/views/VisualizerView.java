package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's visualizer. The page that hosts the player (VideoInfoFragment or
 * VideoInfoActivity, updatePoints) computes one dot per frequency band of each Visualizer
 * capture from the fields below and draws it onto the static bitmap bmp through its cacheCanvas;
 * this view shows that bitmap, so the dots of a chapter build up into one picture.
 */
public class VisualizerView extends View {

    /**
     * Size and format of bmp; set together with it.
     */
    public static int w, h;
    public static Bitmap.Config conf;
    public static Bitmap bmp;

    public static final double TAU = Math.PI * 2;
    /**
     * log(i - 4) / LOG_MAX - BASE is a band's distance from the centre as a part of outerRadius:
     * with bands 16 to 511 of a 1024-byte capture it runs from about 0.2 to 0.8.
     */
    public static final double LOG_MAX = Math.log(512);
    public static final double BASE = 0.2;
    public static final float MAX_DOT_SIZE = 15f;

    /**
     * Size of this view, taken in onSizeChanged.
     */
    public int width, height;
    public float outerRadius;
    /**
     * Playback position, 0 to 1.
     */
    public float normalizedPosition;
    public float angle;
    /**
     * Hue of the dot, in degrees.
     */
    public float color;
    public float lnDataDistance;
    public float distance;
    public float size;
    public float volume;
    public float power;
    public float alpha;
    public Paint mForePaint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mForePaint.setAntiAlias(true);
        mForePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        width = newWidth;
        height = newHeight;
    }

    /**
     * Called with each FFT capture once its dots are on bmp; redraws the view.
     */
    public void updateVisualizer(byte[] bytes) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmp != null) {
            canvas.drawBitmap(bmp, 0, 0, null);
        }
    }
}

package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small replacement for the outside colour bar, written from the app's one caller: a hue bar on
 * top and an alpha bar below it, each dragged to a position 0..255. The colour is the hue of the
 * first position with the alpha of the second. When the user moves a bar the listener hears both
 * positions and that colour; the setters, which restore saved positions, only move the bars.
 */
public class ColorSeekBar extends View {

    private static final int MAX_POSITION = 255;
    private static final int[] HUES = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000};

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColorBarPosition;
    private int mAlphaBarPosition = MAX_POSITION;
    private OnColorChangeListener mOnColorChangeListener;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarValue, int alphaBarValue, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setStyle(Paint.Style.STROKE);
        mThumbPaint.setStrokeWidth(4f);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        mOnColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int position) {
        mColorBarPosition = clamp(position);
        invalidate();
    }

    public void setAlphaBarPosition(int position) {
        mAlphaBarPosition = clamp(position);
        invalidate();
    }

    private int getColor() {
        float hue = 360f * mColorBarPosition / (MAX_POSITION + 1);
        return Color.HSVToColor(mAlphaBarPosition, new float[]{hue, 1f, 1f});
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(MAX_POSITION, position));
    }

    // The upper half of the view is the hue bar, the lower half the alpha bar
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        int position = clamp((int) (event.getX() * MAX_POSITION / getWidth()));
        if (event.getY() < getHeight() / 2f) {
            setColorBarPosition(position);
        } else {
            setAlphaBarPosition(position);
        }
        if (mOnColorChangeListener != null) {
            mOnColorChangeListener.onColorChangeListener(mColorBarPosition, mAlphaBarPosition, getColor());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float half = getHeight() / 2f;
        mBarPaint.setShader(new LinearGradient(0, 0, width, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half * 0.2f, width, half * 0.8f, mBarPaint);
        int opaque = getColor() | 0xff000000;
        mBarPaint.setShader(new LinearGradient(0, 0, width, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half * 1.2f, width, half * 1.8f, mBarPaint);
        canvas.drawCircle(width * mColorBarPosition / MAX_POSITION, half * 0.5f, half * 0.4f, mThumbPaint);
        canvas.drawCircle(width * mAlphaBarPosition / MAX_POSITION, half * 1.5f, half * 0.4f, mThumbPaint);
    }
}

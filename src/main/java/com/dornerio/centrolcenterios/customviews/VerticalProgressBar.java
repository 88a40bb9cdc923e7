package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dornerio.centrolcenterios.R;

/**
 * Progress bar that fills its progress drawable from the bottom up. max, progress and
 * progressDrawable come from the layout's android: attributes.
 */
public class VerticalProgressBar extends View {
    int mMinWidth = 24;
    int mMaxWidth = 48;
    int mMinHeight = 24;
    int mMaxHeight = 48;
    private int mMax = 100;
    private int mProgress;
    private Drawable mProgressDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalProgressBar, defStyleAttr, 0);
        mProgressDrawable = a.getDrawable(R.styleable.VerticalProgressBar_android_progressDrawable);
        if (mProgressDrawable != null) {
            mProgressDrawable.setCallback(this);
        }
        setMax(a.getInt(R.styleable.VerticalProgressBar_android_max, mMax));
        setProgress(a.getInt(R.styleable.VerticalProgressBar_android_progress, 0));
        a.recycle();
    }

    public synchronized void setMax(int max) {
        mMax = Math.max(max, 0);
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        refreshProgress(false);
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamped to 0..max; an unchanged value reports nothing.
     */
    synchronized void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(progress, mMax));
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        onProgressRefresh(mMax > 0 ? (float) mProgress / mMax : 0f, fromUser);
        invalidate();
    }

    void onProgressRefresh(float scale, boolean fromUser) {
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    public Drawable getCurrentDrawable() {
        return mProgressDrawable;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = mProgressDrawable;
        if (d != null) {
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop);
            Rect bounds = d.getBounds();
            float scale = mMax > 0 ? (float) mProgress / mMax : 0f;
            canvas.clipRect(bounds.left, bounds.bottom - bounds.height() * scale, bounds.right, bounds.bottom);
            d.draw(canvas);
            canvas.restore();
        }
    }
}

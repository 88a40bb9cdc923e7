/*
 * A vertical seek bar built on VerticalProgressBar. It adds a draggable thumb drawable, turns
 * touch and D-pad input into progress, and dims the progress drawable while the view is disabled.
 * Touches are mapped from their distance to the bottom edge into a progress fraction and passed to
 * setProgress with fromUser true. The overridden onProgressRefresh and onSizeChanged place the
 * thumb through setThumbPos, and onDraw paints the thumb after shifting by the padding. Subclasses
 * react to tracking, key steps and long presses by overriding the empty package-private hooks, and
 * the gesture detector sees every touch event so long presses are noticed while seeking.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dornerio.centrolcenterios.R;

public class AbsVerticalSeekBar extends VerticalProgressBar {
    /**
     * Fully opaque Drawable alpha; the disabled alpha is a fraction of this value.
     */
    private static final int NO_ALPHA = 255;
    private static final String TAG = AbsVerticalSeekBar.class.getName();

    /**
     * Fraction from the theme's android:disabledAlpha, with a default of 0.5, multiplied by 255
     * whenever the view is disabled.
     */
    private float mDisabledAlpha;
    /**
     * When false, onTouchEvent returns false at once and the bar ignores every touch.
     */
    boolean mIsUserSeekable = true;
    /**
     * Step used by the D-pad keys. setKeyProgressIncrement keeps it non-negative, and setMax may
     * recompute it.
     */
    private int mKeyProgressIncrement = 1;
    public GestureDetector mGestureDetectorCustom;
    private Drawable mThumb;
    /**
     * Vertical thumb offset in pixels. setThumbPos adds twice this value to the thumb's travel,
     * and onDraw shifts the canvas up by it.
     */
    private int mThumbOffset;
    /**
     * Added to the computed progress only when the touch falls inside the padded track, and not on
     * the clamped ends.
     */
    float mTouchProgressOffset;

    /**
     * Forwards long presses from the gesture detector to the setOnLongPressTouch hook.
     */
    private class GestureDetectorCustom extends GestureDetector.SimpleOnGestureListener {
        private GestureDetectorCustom() {
        }

        @Override
        public void onLongPress(MotionEvent event) {
            AbsVerticalSeekBar.this.setOnLongPressTouch();
            super.onLongPress(event);
        }
    }

    /**
     * Empty hooks for subclasses: onKeyChange runs after each D-pad step, the tracking pair runs
     * on touch down, up and cancel, and setOnLongPressTouch runs on a long press.
     */
    void onKeyChange() {
    }

    void onStartTrackingTouch() {
    }

    void onStopTrackingTouch() {
    }

    public void setOnLongPressTouch() {
    }

    // Both chain to the three-argument constructor, which creates the gesture detector and reads
    // the disabled alpha.
    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVerticalSeekBar(Context context) {
        this(context, null);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mGestureDetectorCustom = new GestureDetector(context, new GestureDetectorCustom());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, 0);
        // The style's thumbOffset wins, and the current offset is the fallback. Each TypedArray is
        // recycled as soon as it has been read.
        setThumbOffset(a.getDimensionPixelOffset(R.styleable.SeekBar_android_thumbOffset, getThumbOffset()));
        a.recycle();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        this.mDisabledAlpha = styledAttributes.getFloat(R.styleable.Theme_android_disabledAlpha, 0.5f);
        styledAttributes.recycle();
    }

    /**
     * Registering this view as the drawable's callback lets the thumb's own invalidations reach
     * the view, which verifyDrawable accepts. The offset is reset to half the intrinsic height, so
     * a 40 px thumb gives 20, and this overrides any earlier setThumbOffset. A null thumb leaves
     * the offset as it was.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            this.mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        this.mThumb = thumb;
        invalidate();
    }

    public int getThumbOffset() {
        return this.mThumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        this.mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * A negative value is stored as its magnitude, so -5 becomes 5. Zero is accepted as is.
     */
    public void setKeyProgressIncrement(int increment) {
        if (increment < 0) {
            increment = -increment;
        }
        this.mKeyProgressIncrement = increment;
    }

    public int getKeyProgressIncrement() {
        return this.mKeyProgressIncrement;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // When the increment is zero or would take more than 20 presses to cover the range, it
        // becomes max/20, rounded and at least 1. For example, with max 255 and an increment of 1,
        // 255 > 20, so the increment becomes round(12.75) = 13.
        if (this.mKeyProgressIncrement == 0 || getMax() / this.mKeyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round(getMax() / 20.0f)));
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts the thumb as one of this view's drawables, so its invalidate and scheduling
        // calls are honoured.
        return who == this.mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The alpha is 255 when enabled and otherwise disabledAlpha * 255, truncated: 0.5 gives
        // 127.
        Drawable d = getProgressDrawable();
        if (d != null) {
            int alpha;
            if (isEnabled()) {
                alpha = NO_ALPHA;
            } else {
                alpha = (int) (this.mDisabledAlpha * NO_ALPHA);
            }
            d.setAlpha(alpha);
        }
        // The thumb follows pressed and enabled state only if it is stateful.
        if (this.mThumb != null && this.mThumb.isStateful()) {
            this.mThumb.setState(getDrawableState());
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = this.mThumb;
        if (thumb != null) {
            // Integer.MIN_VALUE keeps the thumb's horizontal bounds, so only the vertical position
            // follows the progress. Horizontal placement is set in onSizeChanged.
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable d = getCurrentDrawable();
        Drawable thumb = this.mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        // The track width is the content width capped by mMaxWidth.
        int trackWidth = Math.min(this.mMaxWidth, (w - this.mPaddingRight) - this.mPaddingLeft);
        float scale = 0.0f;
        int max = getMax();
        // With max 0, scale stays 0, which avoids a division by zero.
        if (max > 0) {
            scale = (float) getProgress() / max;
        }
        // A thumb wider than the track insets the track drawable by the gap on both sides and
        // starts the thumb that many pixels left of the content origin.
        if (thumbWidth > trackWidth) {
            int gapForCenteringTrack = (thumbWidth - trackWidth) / 2;
            if (thumb != null) {
                setThumbPos(h, thumb, scale, gapForCenteringTrack * -1);
            }
            if (d != null) {
                d.setBounds(gapForCenteringTrack, 0, (w - this.mPaddingRight) - this.mPaddingLeft - gapForCenteringTrack, (h - this.mPaddingBottom) - this.mPaddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, (w - this.mPaddingRight) - this.mPaddingLeft, (h - this.mPaddingBottom) - this.mPaddingTop);
            }
            // The thumb is centred on the track: a track width of 60 and a thumb width of 20 give
            // a gap of 20, so the thumb spans 20..40.
            int gapForCenteringThumb = (trackWidth - thumbWidth) / 2;
            if (thumb != null) {
                setThumbPos(h, thumb, scale, gapForCenteringThumb);
            }
        }
    }

    // A gap of Integer.MIN_VALUE keeps the thumb's current horizontal bounds
    private void setThumbPos(int h, Drawable thumb, float scale, int gap) {
        // The thumb top is (1 - scale) * (available - thumbHeight + 2 * offset). With available
        // 200, thumbHeight 40 and offset 20, the range is 200, and scale 0.25 gives 150. After
        // onDraw shifts up by 20, the thumb's centre at scale 0 sits at 200, the content bottom,
        // and at scale 1 it sits at 0.
        int available = (h - this.mPaddingTop) - this.mPaddingBottom;
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int thumbPos = (int) ((1.0f - scale) * (available - thumbHeight + (this.mThumbOffset * 2)));
        int leftBounds;
        int rightBounds;
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            leftBounds = oldBounds.left;
            rightBounds = oldBounds.right;
        } else {
            leftBounds = gap;
            rightBounds = gap + thumbWidth;
        }
        thumb.setBounds(leftBounds, thumbPos, rightBounds, thumbPos + thumbHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mThumb != null) {
            canvas.save();
            // Moves into the content area and up by the thumb offset, which matches the extra
            // travel added in setThumbPos.
            canvas.translate(this.mPaddingLeft, this.mPaddingTop - this.mThumbOffset);
            this.mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired content width is the thumb width. The height is the progress drawable's
        // intrinsic height clamped to [mMinHeight, mMaxHeight]. Both are 0 without a progress
        // drawable, and padding is added before resolveSize applies the measure specs.
        int widthSize = 0;
        int heightSize = 0;
        Drawable d = getCurrentDrawable();
        Drawable thumb = this.mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        if (d != null) {
            widthSize = Math.max(thumbWidth, 0);
            heightSize = Math.max(this.mMinHeight, Math.min(this.mMaxHeight, d.getIntrinsicHeight()));
        }
        setMeasuredDimension(resolveSize(widthSize + (this.mPaddingLeft + this.mPaddingRight), widthMeasureSpec), resolveSize(heightSize + (this.mPaddingTop + this.mPaddingBottom), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.mIsUserSeekable || !isEnabled()) {
            return false;
        }
        // ACTION_DOWN marks the bar pressed and starts tracking before the first position is
        // applied. ACTION_UP applies the final position before tracking stops. ACTION_MOVE also
        // keeps the parent from stealing the drag.
        switch (event.getAction()) {
            // Cancel ends tracking without applying the last position.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                attemptClaimDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
        }
        // Every event reaches the detector, including unlisted actions, and returning true
        // consumes the whole gesture stream.
        this.mGestureDetectorCustom.onTouchEvent(event);
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        float progress;
        int height = getHeight();
        int available = (height - this.mPaddingTop) - this.mPaddingBottom;
        // Distance from the bottom edge, since progress grows upwards
        int y = height - (int) event.getY();
        float offset = 0.0f;
        // Touches below the bottom padding clamp to 0 and touches above the top padding clamp to
        // 1. For example, with height 300, both paddings 20 and available 260, a touch at event y
        // 100 gives y 200. That yields (200 - 20) / 260 ≈ 0.692, which becomes 176 with max 255.
        if (y < this.mPaddingBottom) {
            progress = 0.0f;
        } else if (y > height - this.mPaddingTop) {
            progress = 1.0f;
        } else {
            progress = (float) (y - this.mPaddingBottom) / available;
            offset = this.mTouchProgressOffset;
        }
        // The cast truncates toward zero.
        setProgress((int) (offset + (progress * getMax())), true);
    }

    private void attemptClaimDrag() {
        // Asks the parent chain not to intercept, so a scrolling container cannot take over the
        // drag.
        if (this.mParent != null) {
            this.mParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
            // At either end the key falls through to super, so focus can move on. The increment
            // itself is not clamped here.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (progress < getMax()) {
                    setProgress(progress + this.mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0) {
                    setProgress(progress - this.mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;
        }
        // Any other key, and the arrow keys at their limits, goes to the base handler.
        return super.onKeyDown(keyCode, event);
    }
}

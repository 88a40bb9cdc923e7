package com.dornerio.centrolcenterios.animation;

import android.animation.ValueAnimator;

import com.dornerio.centrolcenterios.view.SilentActionView;

/**
 * Moves the silent toggle's crescent and colour with its animator's "radius" and "color" values.
 */
public class SilentModeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private SilentActionView mSilentActionView;

    public SilentModeAnimatorUpdateListener(SilentActionView silentActionView) {
        mSilentActionView = silentActionView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mSilentActionView.mRadiusValue = (int) animation.getAnimatedValue(mSilentActionView.RADIUS);
        mSilentActionView.mPaint.setColor((int) animation.getAnimatedValue(mSilentActionView.COLOR));
        mSilentActionView.invalidate();
    }
}

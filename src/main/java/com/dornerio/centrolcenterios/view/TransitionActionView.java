package com.dornerio.centrolcenterios.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

/**
 * Toggle of the panel whose background is a transition drawable, off then on. Each time it is
 * attached its state is read again from the system and shown.
 */
public abstract class TransitionActionView extends ImageViewClickAnimation {

    private boolean mState;

    public TransitionActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract boolean getSystemState();

    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }

    public TransitionDrawable getTransitionDrawable() {
        return (TransitionDrawable) getBackground();
    }

    // Duration 0 jumps straight to the "on" layer
    public void showState() {
        if (mState) {
            getTransitionDrawable().startTransition(0);
        } else {
            getTransitionDrawable().resetTransition();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mState = getSystemState();
        showState();
    }
}

/*
 * A ConstraintLayout that fades itself in when attached to a window and starts a fade-out when
 * detached, using two animations loaded once in the constructor. It is the listener of both
 * animations, so whichever one ends clears the running animation. It also ties its enabled state
 * to attachment: enabled while attached, disabled after detaching.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dornerio.centrolcenterios.R;

public class ConstraintLayoutFade extends ConstraintLayout implements Animation.AnimationListener {


    public Vibrator mVibrator;
    public Animation mAniFadeIn;
    public Animation mAniFadeOut;

    public ConstraintLayoutFade(Context context) {
        super(context);

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mAniFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_0);
        mAniFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);
        // Registering this view on both animations is what routes their end callbacks to
        // onAnimationEnd below.
        mAniFadeIn.setAnimationListener(this);
        mAniFadeOut.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Runs for both fade-in and fade-out, since one listener serves both animations.
        clearAnimation();
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Re-enabled here because detaching disables the layout.
        setEnabled(true);
        if (mAniFadeIn != null) {
            startAnimation(mAniFadeIn);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setEnabled(false);
        if (mAniFadeOut != null) {

            startAnimation(mAniFadeOut);
        }
    }
}

package com.dornerio.centrolcenterios.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dornerio.centrolcenterios.utils.Constants;

/**
 * The panel's content. getAnimationView builds the animation for the type last set: 0..3 slide
 * in from the top, right, bottom or left edge (Constants.DIRECTION), 4 fades in and 5 fades out.
 */
public class ConstraintLayoutAnimation extends ConstraintLayout {

    private int mAnimationType = Constants.DIRECTION.RIGHT;

    public ConstraintLayoutAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationType(int animationType) {
        mAnimationType = animationType;
    }

    public Animation getAnimationView() {
        Animation animation;
        switch (mAnimationType) {
            case Constants.DIRECTION.TOP:
                animation = slideIn(0f, -1f);
                break;
            case Constants.DIRECTION.RIGHT:
                animation = slideIn(1f, 0f);
                break;
            case Constants.DIRECTION.BOTTOM:
                animation = slideIn(0f, 1f);
                break;
            case Constants.DIRECTION.LEFT:
                animation = slideIn(-1f, 0f);
                break;
            case Constants.DIRECTION.FADE_OUT:
                animation = new AlphaAnimation(1f, 0f);
                break;
            default:
                animation = new AlphaAnimation(0f, 1f);
                break;
        }
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    // Starts a whole width or height beyond the edge (fractions of its own size) and ends in place
    private Animation slideIn(float fromX, float fromY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
    }
}

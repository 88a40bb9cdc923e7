package com.dornerio.centrolcenterios.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Layout that zooms in from its centre each time it is shown.
 */
public class ConstraintLayoutZoomAnimation extends ConstraintLayout {

    public ConstraintLayoutZoomAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE) {
            ScaleAnimation zoomIn = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            zoomIn.setDuration(200);
            startAnimation(zoomIn);
        }
    }
}

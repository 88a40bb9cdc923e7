/*
 * A button that reflects and toggles screen recording through a static controller on
 * ProjectionActivity. On attach it shows a red icon with an endless blinking fade while the
 * controller reports busy, and the plain icon otherwise. A click closes the control center. It
 * then starts ProjectionActivity when no controller exists, or passes the click to the existing
 * controller.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dornerio.centrolcenterios.ProjectionActivity;
import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

public class RecordActionView extends ImageViewClickAnimation implements View.OnClickListener {

    public Context mContext;

    public RecordActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no controller there is no recorder state to show, so the plain icon is used.
        if (ProjectionActivity.mScreenRecordController != null) {
            if (!ProjectionActivity.mScreenRecordController.isBusyRecorder()) {
                setImageResource(R.drawable.action_record);
            } else {
                setImageResource(R.drawable.action_record_red);
                // Alpha goes from 1 to 0.1 in 688 ms and back in another 688 ms because of
                // REVERSE, so one blink lasts 1376 ms and repeats until cleared.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
                alphaAnimation.setDuration(688L);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                startAnimation(alphaAnimation);
            }
        } else {
            setImageResource(R.drawable.action_record);
        }
    }

    @Override
    public void onClick(View view) {
        //close control center view
        if (getControlCenterInteface() != null) {
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }
        // Without a controller, ProjectionActivity is opened instead of acting on a recorder.
        if (ProjectionActivity.mScreenRecordController == null) {
            Intent intent = new Intent(mContext, ProjectionActivity.class);
            // setFlags replaces any flags on the intent with the new-task flag alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            ProjectionActivity.mScreenRecordController.clickRecorderAction();
        }
    }
}

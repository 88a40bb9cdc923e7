/*
 * A button that, on each click, closes the control center when its interface is available and then
 * opens CaptureScreenActivity. It registers itself as its own click listener in the constructor.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.dornerio.centrolcenterios.CaptureScreenActivity;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

public class ScreenshotActionView extends ImageViewClickAnimation implements View.OnClickListener {

    Context mContext;

    public ScreenshotActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        //close control center view
        if (getControlCenterInteface() != null) {
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }
        Intent intent = new Intent(mContext, CaptureScreenActivity.class);
        // The new-task flag is needed to start an activity from a Context that may not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}

/*
 * A tile that opens the system set-alarm screen with ACTION_SET_ALARM in a new task, then clears
 * and swipes away the control center through ControlSwipeListener when an interface is set. Long
 * presses are returned unconsumed.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.util.AttributeSet;
import android.view.View;

import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

public class ClockActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    public Context mContext;

    public ClockActionView(Context context, AttributeSet set) {
        super(context, set);
        this.mContext = context;
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // getControlCenterInteface must return a ControlSwipeListener, otherwise the cast throws.
        if (getControlCenterInteface() != null) {
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }

    }

    @Override
    public boolean onLongClick (View view) {
        return false;
    }


}

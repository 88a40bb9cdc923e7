package com.dornerio.centrolcenterios.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.dornerio.centrolcenterios.view.ControlCenterInteface;

/**
 * Image button of the panel. It shrinks a little while pressed and keeps the panel that hosts it,
 * so a click can close that panel.
 */
public class ImageViewClickAnimation extends AppCompatImageView {

    private ControlCenterInteface mControlCenterInteface;

    public ImageViewClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControlCenterInteface(ControlCenterInteface controlCenterInteface) {
        mControlCenterInteface = controlCenterInteface;
    }

    public ControlCenterInteface getControlCenterInteface() {
        return mControlCenterInteface;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;
        }
        return super.onTouchEvent(event);
    }
}

package com.dornerio.centrolcenterios.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

/**
 * Rotation lock toggle: on means the screen does not follow the accelerometer. The panel posts
 * RotateRunnable after the last tap to write the shown state.
 */
public class RotateActionView extends TransitionActionView {

    private Context mContext;
    private RotateRunnable mRunnable = new RotateRunnable();

    public RotateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected boolean getSystemState() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
    }

    public void setLockRotateAction() {
        setState(!getState());
        showState();
    }

    public RotateRunnable getRunnable() {
        return mRunnable;
    }

    public class RotateRunnable implements Runnable {
        @Override
        public void run() {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, getState() ? 0 : 1);
        }
    }
}

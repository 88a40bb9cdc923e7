/*
 * Shows six screen-timeout buttons and reports the chosen one to ScreenTimeOutController as an
 * index from 0 (15 s) to 5 (30 min). After a click, if a listener was registered through
 * setOnFinishedSetTimeoutListener, it hides the layout that listener returns from
 * getScreenTimeOutLayout and fades the listener's constraint layout back in. Each time the view
 * becomes visible it reads the system SCREEN_OFF_TIMEOUT in milliseconds and colours the matching
 * button red and the rest white. The registered listener must also be a ControlSwipeListener,
 * because onClick casts it to one.
 */
package com.dornerio.centrolcenterios.view;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ConstraintLayoutZoomAnimation;
import com.dornerio.centrolcenterios.controllers.ScreenTimeOutController;
import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;
import com.dornerio.centrolcenterios.utils.Constants;

public class ScreenTimeOutLayout extends ConstraintLayoutZoomAnimation implements View.OnClickListener {

    private Context mContext;
    /**
     * Null until setOnFinishedSetTimeoutListener is called; while null, a click only changes the
     * timeout and the panel stays on screen.
     */
    private ControlCenterInteface mControlCenterInteface;

    private Button mTimeOut15s,mTimeOut30s,mTimeOut1M,mTimeOut2M,mTimeOut10M,mTimeOut30M;

    public ScreenTimeOutController mScreenTimeOutController;

    public ScreenTimeOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Inflating with attachToRoot true makes the buttons children of this view, so this has to
        // run before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.screen_time_out_layout,this,true);

        mScreenTimeOutController = new ScreenTimeOutController(context);

        mTimeOut15s = findViewById(R.id.time_out_15s);
        mTimeOut30s = findViewById(R.id.time_out_30s);
        mTimeOut1M = findViewById(R.id.time_out_1m);
        mTimeOut2M = findViewById(R.id.time_out_2m);
        mTimeOut10M = findViewById(R.id.time_out_10m);
        mTimeOut30M = findViewById(R.id.time_out_30m);

        mTimeOut15s.setOnClickListener(this);
        mTimeOut30s.setOnClickListener(this);
        mTimeOut1M.setOnClickListener(this);
        mTimeOut2M.setOnClickListener(this);
        mTimeOut10M.setOnClickListener(this);
        mTimeOut30M.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if(view != null){
            switch (view.getId()){
                // The index passed is the button's position in the order 15s, 30s, 1m, 2m, 10m,
                // 30m, so 1m gives 2.
                case R.id.time_out_15s:
                    mScreenTimeOutController.setTimeOut(0);
                    break;
                case R.id.time_out_30s:
                    mScreenTimeOutController.setTimeOut(1);
                    break;
                case R.id.time_out_1m:
                    mScreenTimeOutController.setTimeOut(2);
                    break;
                case R.id.time_out_2m:
                    mScreenTimeOutController.setTimeOut(3);
                    break;
                case R.id.time_out_10m:
                    mScreenTimeOutController.setTimeOut(4);
                    break;
                case R.id.time_out_30m:
                    mScreenTimeOutController.setTimeOut(5);
                    break;
            }
            // The timeout is set before the panel is hidden, so a click still changes the setting
            // when no listener is registered.
            if(mControlCenterInteface != null) {
                // Throws ClassCastException if the registered interface is not a
                // ControlSwipeListener.
                ControlSwipeListener controlSwipeListener = (ControlSwipeListener) mControlCenterInteface;
                controlSwipeListener.getScreenTimeOutLayout().setVisibility(GONE);

                // The animation type is set before startAnimation so that this start uses FADE_IN;
                // the layout is then made visible.
                controlSwipeListener.getConstraintLayoutAnimation().setAnimationType(Constants.DIRECTION.FADE_IN);
                controlSwipeListener.getConstraintLayoutAnimation().startAnimation(
                        controlSwipeListener.getConstraintLayoutAnimation().getAnimationView());
                controlSwipeListener.getConstraintLayoutAnimation().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {

        if(visibility == VISIBLE){

            // Every button is reset to white first so that at most one ends up red after the
            // switch below.
            mTimeOut15s.setTextColor(Color.WHITE);
            mTimeOut30s.setTextColor(Color.WHITE);
            mTimeOut1M.setTextColor(Color.WHITE);
            mTimeOut2M.setTextColor(Color.WHITE);
            mTimeOut10M.setTextColor(Color.WHITE);
            mTimeOut30M.setTextColor(Color.WHITE);

            // Falls back to 30 seconds when the setting cannot be read; the exception is
            // swallowed.
            int timeOut = 30 * 1000;
            try{
                timeOut = Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            }catch (Exception e){

            }

            // Highlight the button matching the current timeout in milliseconds
            switch (timeOut){
                case 15000:
                    mTimeOut15s.setTextColor(Color.RED);
                    break;
                case 30000:
                    mTimeOut30s.setTextColor(Color.RED);
                    break;
                case 60000:
                    mTimeOut1M.setTextColor(Color.RED);
                    break;
                case 120000:
                    mTimeOut2M.setTextColor(Color.RED);
                    break;
                case 600000:
                    mTimeOut10M.setTextColor(Color.RED);
                    break;
                case 1800000:
                    mTimeOut30M.setTextColor(Color.RED);
                    break;
                // Any value that is not one of the six, such as 300000 ms (5 minutes), highlights
                // the 30 s button, the same as the fallback above.
                default:
                    mTimeOut30s.setTextColor(Color.RED);
                    break;
            }
        }

        // The superclass is called for every visibility change, after any recolouring.
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Store the listener that onClick later casts to ControlSwipeListener to close the panel.
     */
    public void setOnFinishedSetTimeoutListener(ControlCenterInteface controlCenterInterface){
        mControlCenterInteface = controlCenterInterface;
    }
}

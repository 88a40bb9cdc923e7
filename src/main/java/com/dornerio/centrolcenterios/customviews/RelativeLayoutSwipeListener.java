/*
 * A ConstraintLayout that watches every touch passing through it for flings and reports their
 * direction to a listener. dispatchTouchEvent feeds each event to a GestureDetector before normal
 * dispatch, so children still receive every event. onFling takes the dominant axis and reports
 * RIGHT, LEFT, BOTTOM or TOP when both distance and speed exceed 100. A listener must be set with
 * setOnSwipeListener; without one the resulting NullPointerException is caught and printed.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dornerio.centrolcenterios.utils.Constants;

public class RelativeLayoutSwipeListener extends ConstraintLayout {
    public GestureDetector mGestureDetector;

    public RelativeLayoutSwipeListener(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding events here sees them even when a child consumes them later; the detector's
        // return value is ignored.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance in pixels; the velocity limit is in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Never reassigned, so onFling always returns false; the listener call is its only
            // effect.
            boolean result = false;

            try {

                // Screen y grows downward, so a positive diffY is a downward fling reported as
                // BOTTOM.
                float diffY = e2.getY() - e1.getY();

                float diffX = e2.getX() - e1.getX();

                // Example: diffX 150 and diffY -40 make the fling horizontal, and with speed above
                // 100 it reports RIGHT; equal distances count as vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                        if (diffX > 0) {

                            mOnControlSwipeListener.swipeDirection(Constants.DIRECTION.RIGHT);

                        } else {

                            mOnControlSwipeListener.swipeDirection(Constants.DIRECTION.LEFT);
                        }
                    }
                } else {

                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                        if (diffY > 0) {

                            mOnControlSwipeListener.swipeDirection(Constants.DIRECTION.BOTTOM);

                        } else {

                            mOnControlSwipeListener.swipeDirection(Constants.DIRECTION.TOP);
                        }
                    }
                }

            } catch (Exception exception) {

                exception.printStackTrace();
            }


            return result;
        }
    }

    public OnControlSwipeListener mOnControlSwipeListener;

    public void setOnSwipeListener(OnControlSwipeListener onControlSwipeListener) {
        mOnControlSwipeListener = onControlSwipeListener;
    }

    /**
     * swipeDirection receives a Constants.DIRECTION value; swipeDirectionByClick is not called
     * from this class.
     */
    public interface OnControlSwipeListener {
        void swipeDirection(int direction);
        void swipeDirectionByClick();
    }
}

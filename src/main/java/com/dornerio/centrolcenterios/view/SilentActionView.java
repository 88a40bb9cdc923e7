/*
 * Draws a toggle for the silent ringer mode as a pill shape with an offset cut-out and animates it
 * when changeSilentModeAction flips the state. A flip cross-fades the TransitionDrawable
 * background and runs a ValueAnimator over a "radius" and a "color" holder, whose frames go to
 * SilentModeAnimatorUpdateListener. Three hundred milliseconds later a posted runnable applies the
 * ringer mode through AudioManager. If notification-policy access is missing, it opens the system
 * settings screen for that access instead. onLayout builds the geometry and holders once the view
 * has a size, and onAttachedToWindow resyncs the state from the current ringer mode.
 */
package com.dornerio.centrolcenterios.view;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;
import com.dornerio.centrolcenterios.animation.SilentModeAnimatorUpdateListener;
import com.dornerio.centrolcenterios.controllers.SoundModeController;

public class SilentActionView extends ImageViewClickAnimation {

    /**
     * True means silent; changeSilentModeAction flips it before the delayed runnable reads it.
     */
    public boolean isSilentMode;

    /**
     * Pill bounds in view coordinates, filled in by onLayout.
     */
    public int left,right,top,bottom;

    private Context mContext;

    public TransitionDrawable mTransitionDrawable;

    private AudioManager mAudioManager;

    public SoundModeController mSoundModeController;

    /**
     * A single instance, so removeCallbacks can cancel a change that is still pending.
     */
    private Runnable mRunnable = new SilentViewRunnable();

    /**
     * Corner radii of half the view's size, larger than the pill's own half sizes, so the pill's
     * ends are fully rounded.
     */
    public int pillRadiusX,pillRadiusY;

    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path mPath = new Path();
    public RectF mCutOutRect = new RectF();
    public RectF mPillRect = new RectF();

    /**
     * Zero means the geometry has not been computed yet; onLayout uses this as its guard.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    public ValueAnimator mValueAnimator = new ValueAnimator();

    /**
     * Horizontal and vertical shift of the cut-out in onDraw; it starts at viewWidth / 10.
     */
    public int mRadiusValue;

    public PropertyValuesHolder radiusHolder;
    public PropertyValuesHolder colorOnHolder;
    public PropertyValuesHolder colorOffHolder;

    public String RADIUS = "radius";
    public String COLOR = "color";

    public SilentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only API 16 is switched to a software layer, so the clipPath in onDraw runs on a
        // software canvas there.
        if (Build.VERSION.SDK_INT == 16) setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mContext = context;

        mSoundModeController = new SoundModeController(context);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Otherwise the field keeps its default of false.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            isSilentMode = true;
        }

        // The background must be a TransitionDrawable or this cast throws; cross-fade also fades
        // the first layer out.
        mTransitionDrawable = (TransitionDrawable) getBackground();
        mTransitionDrawable.setCrossFadeEnabled(true);

        mValueAnimator.addUpdateListener(new SilentModeAnimatorUpdateListener(SilentActionView.this));

    }

    /**
     * The holders are only set once onLayout has run, so this is meant to be called after layout.
     */
    public void changeSilentModeAction(){

        isSilentMode = !isSilentMode;

        if (isSilentMode) {
            // Forward transition shows the silent background over 200 ms; reverseTransition goes
            // back over the same time.
            mTransitionDrawable.startTransition(200);
            mValueAnimator.setValues(radiusHolder,colorOnHolder);
        } else {
            mTransitionDrawable.reverseTransition(200);
            mValueAnimator.setValues(radiusHolder,colorOffHolder);
        }
        mValueAnimator.start();
        // Cancelling before reposting means rapid taps produce one ringer change, 300 ms after the
        // last tap, using the final flag.
        removeCallbacks(mRunnable);

        postDelayed(mRunnable, 300);
    }

    public SoundModeController getSoundModeController(){
        return mSoundModeController;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The toggle state follows the ringer too, as it may have changed while detached.
        isSilentMode = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        if(isSilentMode) {
            // A duration of 0 jumps straight to the silent background; the paint takes the end
            // colour of colorOnHolder.
            mTransitionDrawable.startTransition(0);

            mPaint.setColor(0xff5945b4);
        } else {
            mTransitionDrawable.resetTransition();

            mPaint.setColor(Color.WHITE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending ringer change so the runnable does not run once the view has left the
        // window.
        removeCallbacks(mRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // save and restore keep the clip from affecting anything drawn after this view.
            canvas.save();
            mPath.rewind();

            // Clip out a shifted copy of the shape so only its remaining edge is painted
            mCutOutRect.set(left + mRadiusValue,
                    top - viewHeight / 10f,
                    right + viewWidth / 10f,
                    bottom - mRadiusValue);

            // For width 100 and height 60, the pill is 30,18 to 70,42 and mRadiusValue is 10, so
            // the cut-out is 40,12 to 80,32.
            mPath.addRoundRect(mCutOutRect, pillRadiusX, pillRadiusY, Path.Direction.CW);
            // DIFFERENCE removes the cut-out, leaving the pill's left and lower edge painted.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);

            mPillRect.set(left, top, right, bottom);
            canvas.drawRoundRect(mPillRect, pillRadiusX, pillRadiusY, mPaint);

            canvas.restore();

        } catch (Throwable throwable) {

            // The message is discarded, and the superclass draws the view instead.
            throwable.getMessage();
            super.onDraw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry and animation values are computed once the view has a size
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            pillRadiusX = viewWidth / 2;
            pillRadiusY = viewHeight / 2;

            // The horizontal bounds come from the width and the vertical bounds from the height. A
            // width of 100 gives left = 50 - 20 = 30 and right = 70.
            this.left = pillRadiusX - pillRadiusX * 2 / 5;
            this.top = pillRadiusY - pillRadiusY * 2 / 5;
            this.right = pillRadiusX + pillRadiusX * 2 / 5;
            this.bottom = pillRadiusY + pillRadiusY * 2 / 5;

            mRadiusValue = viewWidth / 10;

            // For mRadiusValue 10 the values run 10 → -1 → 10 (integer division truncates -10/6),
            // so the cut-out briefly shifts past its rest position and returns.
            radiusHolder = PropertyValuesHolder.ofInt(RADIUS,mRadiusValue,-mRadiusValue / 6,mRadiusValue);
            // The two colour holders run in opposite directions, and ArgbEvaluator blends each
            // channel between white and the purple.
            colorOnHolder = PropertyValuesHolder.ofObject(COLOR,new ArgbEvaluator(),Color.WHITE,0xff5945b4);
            colorOffHolder = PropertyValuesHolder.ofObject(COLOR,new ArgbEvaluator(),0xff5945b4,Color.WHITE);

            // Starting with colorOnHolder configures the animator before the first toggle;
            // changeSilentModeAction then picks the holder that matches the new state.
            mValueAnimator.setValues(radiusHolder,colorOnHolder);
            mValueAnimator.setDuration(666);
            mValueAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
        }
    }

    private class SilentViewRunnable implements Runnable{

        @Override
        public void run() {
            // Turning silent mode off needs no permission, but setting RINGER_MODE_SILENT is only
            // done when notification-policy access is granted.
            if(!isSilentMode){
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }else{
                if(mSoundModeController.isNotificationPolicyAccessGranted()){
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }else{
                    try{
                        if(!(mSoundModeController.isNotificationPolicyAccessGranted())) {
                            // The notification-policy access settings action exists only from
                            // Android M.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intentSettings = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                // NEW_TASK is required because mContext may not be an Activity.
                                intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intentSettings);
                            }
                        }
                    }catch (Exception e){
                        // Shown when starting the settings activity throws, for example when no
                        // activity handles the action.
                        Toast.makeText(mContext, R.string.application_not_found,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}

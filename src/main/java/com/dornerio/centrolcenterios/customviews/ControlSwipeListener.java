/*
 * A control panel view that inflates its layout, fills up to eight favorite slots from a saved
 * list, wires the toggle tiles and the brightness and volume seek bars, and moves the panel to
 * follow a drag before sliding it shut. The host must pass the device size to
 * getSizeControlCenterView and the drag point to setDrawMovePosition before calling
 * startAnimationView, which reads both to place the panel and to work out a background alpha.
 * Closing goes through swipeDirection, which picks a slide animation by direction; its end is
 * reported to the service, so setControlCenterService must be called before any close. Seek bar
 * changes are stored in fields and handed to a worker thread, which writes the system brightness
 * or stream volume; that thread is created on attach and ended on detach.
 */
package com.dornerio.centrolcenterios.customviews;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ConstraintLayoutAnimation;
import com.dornerio.centrolcenterios.animation.ConstraintLayoutClickAnimation;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;
import com.dornerio.centrolcenterios.controllers.BrightnessController;
import com.dornerio.centrolcenterios.controllers.SoundModeController;
import com.dornerio.centrolcenterios.permissions.RequestPermissionActivity;
import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.Constants;
import com.dornerio.centrolcenterios.utils.PreferencesUtils;
import com.dornerio.centrolcenterios.utils.Utils;
import com.dornerio.centrolcenterios.view.AirplaneActionView;
import com.dornerio.centrolcenterios.view.BluetoothActionView;
import com.dornerio.centrolcenterios.view.ControlCenterInteface;
import com.dornerio.centrolcenterios.view.MusicPanelLayout;
import com.dornerio.centrolcenterios.view.RotateActionView;
import com.dornerio.centrolcenterios.view.ScreenTimeOutLayout;
import com.dornerio.centrolcenterios.view.SilentActionView;
import com.dornerio.centrolcenterios.view.SyncActionView;
import com.dornerio.centrolcenterios.view.WifiActionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the listener for clicks, touches, long clicks, animations, seek bar events
 * and swipe callbacks, so every handler below runs on behalf of its own child views.
 */
public class ControlSwipeListener extends RelativeLayoutSwipeListener implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, ControlCenterInteface, VerticalSeekBar.OnSeekBarChangeListener, View.OnLongClickListener,
        RelativeLayoutSwipeListener.OnControlSwipeListener {

    private static final String TAG = "ControlSwipeListener";
    /**
     * Used as the intent action when RequestPermissionActivity is started because writing system
     * settings is not yet allowed.
     */
    private static final String ACTION_REQUEST_PERMISSION_WRITE = "EXTRA_SETTINGS_PERMISSION";

    /**
     * Stays null until setControlCenterService runs; swipeDirection and onAnimationEnd call it
     * directly, so the service has to be set before the panel can be closed.
     */
    private ControlCenterService mControlCenterService;
    /**
     * The four slide animations below are loaded in initViews, get this object as their listener
     * in setupViews, and are picked by direction in swipeDirection.
     */
    private Animation mSlideTopAni;
    private Animation mSlideLeftAni;
    private Animation mSlideRightAni;
    private Animation mSlideDownAni;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * the view; removeAllViews cancels any pending reset runnable on it.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    /**
     * The side the panel opens from, RIGHT by default; it selects the branch in startAnimationView
     * and the animation type set when a hidden panel is shown again.
     */
    private int mDirectAni = Constants.DIRECTION.RIGHT;
    /**
     * The latest drag position from setDrawMovePosition, in pixels; startAnimationView turns it
     * into the panel offset and background alpha.
     */
    private int mHeightCurrent = 0, mWidthCurrent = 0;
    /**
     * Worker thread for brightness and volume writes; it exists only between setupVolumBrightness
     * on attach and onDetachedFromWindow.
     */
    private HandlerThread mHandlerThread;

    /**
     * Private preferences file that holds the saved order of favorite actions read by
     * initActionView.
     */
    private SharedPreferences mSharedPrefs;

    /**
     * Builds the panel in a fixed order: inflate the layout, look up the views in initViews, read
     * the sizes, then wire the listeners in setupViews, which needs both the views and mResource.
     */
    public ControlSwipeListener(Context context, int direction) {
        super(context);
        // Runs before inflation; removeAllViews here is the override further down, which touches
        // views that initViews has not yet looked up, and the empty catch swallows any exception
        // from these calls.
        try {
            removeAllViews();

            if (this.getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
        } catch (Exception ex) {
        }

        mContext = context;

        // Close direction used by closeAnimationView and swipeDirectionByClick; it is separate
        // from mDirectAni, which controls opening.
        mDirection = direction;
        mResource = context.getResources();

        mSharedPrefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Passing true attaches the inflated layout as children of this view, so the findViewById
        // calls in initViews can find it.
        LayoutInflater.from(mContext).inflate(R.layout.control_layout, this, true);

        initViews();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Maximum fling speed in pixels per second, scaled for the screen density by
        // ViewConfiguration.
        mScaleMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        mMinDistance = mResource.getDimensionPixelSize(R.dimen.min_distance);

        // Horizontal offset is the action margin plus the side padding; for example, 8 px and 16
        // px give 24 px, which startAnimationView subtracts from or adds to the panel x.
        int marginView = mResource.getDimensionPixelOffset(R.dimen.margin_action);
        int mPaddingStartEnd = mResource.getDimensionPixelOffset(R.dimen.padding_parent_start_end);
        mOffsetStartEnd = marginView + mPaddingStartEnd;

        // Vertical offset adds the bottom padding to the same margin and is used only by the TOP
        // branch of startAnimationView.
        int mPaddingBottom = mResource.getDimensionPixelOffset(R.dimen.padding_parent_bottom);
        mOffsetTopBottom = marginView + mPaddingBottom;

        setupViews();
    }

    /**
     * Sets the opening direction; it changes the next startAnimationView call and the animation
     * type applied when a hidden panel is shown again on attach.
     */
    public void seDirectionOpenAni(int directAni) {
        mDirectAni = directAni;
    }

    /**
     * Looks up every child view and loads the animations, then fills the favorite slots; it must
     * run after inflation and before setupViews.
     */
    private void initViews() {
        mConstraintLayoutAnimation = findViewById(R.id.main_layout_control);
        // Captures whatever background is set at this point; setBackground replaces this value
        // later.
        mDrawable = this.getBackground();

        mMusicPanelLayout = findViewById(R.id.music_control_panel);
        mAirplaneActionView = findViewById(R.id.airplane_action);
        mSyncActionView = findViewById(R.id.sync_action);
        mWifiActionView = findViewById(R.id.wifi_action);
        mBluetoothActionView = findViewById(R.id.bluetooth_action);
        mRotateActionView = findViewById(R.id.action_rotate);
        mSilentActionView = findViewById(R.id.action_silent);
        mActionTimeOut = findViewById(R.id.action_time_out);
        mScreenTimeOutLayout = findViewById(R.id.screen_timeout_layout);

        mSeekbarBrightness = findViewById(R.id.seekbar_brightness);
        mConnectionControlLayout = findViewById(R.id.connections_control_layout);
        mSeekbarVolume = findViewById(R.id.seekbar_volume);

        mIconBrightness = findViewById(R.id.icon_brightness);
        mIconVolume = findViewById(R.id.icon_volume);
        mIconArrayDown = findViewById(R.id.arrow_down);

        mSlideTopAni = AnimationUtils.loadAnimation(mContext, R.anim.control_view_slide_up_top);
        mSlideLeftAni = AnimationUtils.loadAnimation(mContext, R.anim.control_view_slide_left_out);
        mSlideRightAni = AnimationUtils.loadAnimation(mContext, R.anim.control_view_slide_right_out);
        mSlideDownAni = AnimationUtils.loadAnimation(mContext, R.anim.control_view_slide_down);
        mFadeOutAni = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_0);

        // The animation type is reset only when the panel is hidden, so a visible panel keeps its
        // current type.
        if (mConstraintLayoutAnimation.getVisibility() == GONE) {
            mConstraintLayoutAnimation.setAnimationType(mDirectAni);
        }

        initActionView();
    }

    /**
     * Turns the saved favorite list into slot layouts: each key picks a stub layout and its index
     * picks the slot. For example, a saved value of the clock key, the separator and the camera
     * key fills slot 0 with the clock stub and slot 1 with the camera stub.
     */
    public void initActionView() {
        String actionCode = PreferencesUtils.getSharedPrefFavoriteActionChoose(mSharedPrefs);
        // An empty saved value means nothing was chosen yet, so the default action list is joined
        // with the same separator and then split again below.
        if ("".equals(actionCode)) {
            actionCode = TextUtils.join(TYPE, mControlActionList);
        }
        ArrayList<String> strings = new ArrayList<>();
        // If splitting fails, the default list is used instead, so the loop always has keys to
        // place.
        try {
            String[] split = TextUtils.split(actionCode, TYPE);
            List<String> stringList = new ArrayList<>(Arrays.asList(split));
            strings = new ArrayList<>(stringList);
        } catch (Exception e) {
            strings.addAll(mControlActionList);
        }
        // Only indexes 0 to 7 have a slot in initStubViewAction; keys past the eighth are skipped
        // without error.
        int position = 0;
        for (String string : strings) {
            switch (string) {
                case FAVORITE_ACTION_RECORD:
                    initStubViewAction(position, R.layout.record_action_view_stub);
                    break;
                case FAVORITE_ACTION_FLASHLIGHT:
                    initStubViewAction(position, R.layout.flash_action_view_stub);
                    break;
                case FAVORITE_ACTION_CALCULATOR:
                    initStubViewAction(position, R.layout.calculator_action_view_stub);
                    break;
                case FAVORITE_ACTION_CLOCK:
                    initStubViewAction(position, R.layout.clock_action_view_stub);
                    break;
                case FAVORITE_ACTION_SCREENSHOT:
                    initStubViewAction(position, R.layout.screenshot_action_view_stub);
                    break;
                case FAVORITE_ACTION_CAMERA:
                    initStubViewAction(position, R.layout.camera_action_view_stub);
                    break;
                // Any key that matches none of the cases, including custom actions, gets the
                // custom stub, and the slot is tagged with its index.
                default:
                    initStubViewAction(position, R.layout.custom_action_1_stub);
                    break;
            }
            position++;
        }
    }

    /**
     * Inflates the slot's ViewStub with the chosen layout, then finds the resulting view by its
     * control id and hooks this object up as its interface and long-click handler. A ViewStub
     * inflates only once and then leaves the hierarchy, so each slot can be filled once per
     * instance.
     */
    private void initStubViewAction(int position, int layoutId) {
        switch (position) {
            case 0:
                mViewStub1 = findViewById(R.id.view_control_1);
                mViewStub1.setLayoutResource(layoutId);
                mViewStub1.inflate();
                mActionClick1 = findViewById(R.id.control_1);
                mActionClick1.setControlCenterInteface(this);
                mActionClick1.setOnLongClickListener(this);
                // Only custom slots get a tag, namely their index as a string such as "2";
                // built-in actions stay untagged, so the tag tells the two kinds apart.
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick1.setTag(position + "");
                }
                break;
            case 1:
                mViewStub2 = findViewById(R.id.view_control_2);
                mViewStub2.setLayoutResource(layoutId);
                mViewStub2.inflate();
                mActionClick2 = findViewById(R.id.control_2);
                mActionClick2.setControlCenterInteface(this);
                mActionClick2.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick2.setTag(position + "");
                }
                break;
            case 2:
                mViewStub3 = findViewById(R.id.view_control_3);
                mViewStub3.setLayoutResource(layoutId);
                mViewStub3.inflate();
                mActionClick3 = findViewById(R.id.control_3);
                mActionClick3.setControlCenterInteface(this);
                mActionClick3.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick3.setTag(position + "");
                }
                break;
            case 3:
                mViewStub4 = findViewById(R.id.view_control_4);
                mViewStub4.setLayoutResource(layoutId);
                mViewStub4.inflate();
                mActionClick4 = findViewById(R.id.control_4);
                mActionClick4.setControlCenterInteface(this);
                mActionClick4.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick4.setTag(position + "");
                }
                break;
            case 4:
                mViewStub5 = findViewById(R.id.view_control_5);
                mViewStub5.setLayoutResource(layoutId);
                mViewStub5.inflate();
                mActionClick5 = findViewById(R.id.control_5);
                mActionClick5.setControlCenterInteface(this);
                mActionClick5.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick5.setTag(position + "");
                }
                break;
            case 5:
                mViewStub6 = findViewById(R.id.view_control_6);
                mViewStub6.setLayoutResource(layoutId);
                mViewStub6.inflate();
                mActionClick6 = findViewById(R.id.control_6);
                mActionClick6.setControlCenterInteface(this);
                mActionClick6.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick6.setTag(position + "");
                }
                break;
            case 6:
                mViewStub7 = findViewById(R.id.view_control_7);
                mViewStub7.setLayoutResource(layoutId);
                mViewStub7.inflate();
                mActionClick7 = findViewById(R.id.control_7);
                mActionClick7.setControlCenterInteface(this);
                mActionClick7.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick7.setTag(position + "");
                }
                break;
            case 7:
                mViewStub8 = findViewById(R.id.view_control_8);
                mViewStub8.setLayoutResource(layoutId);
                mViewStub8.inflate();
                mActionClick8 = findViewById(R.id.control_8);
                mActionClick8.setControlCenterInteface(this);
                mActionClick8.setOnLongClickListener(this);
                if (layoutId == R.layout.custom_action_1_stub) {
                    mActionClick8.setTag(position + "");
                }
                break;
        }
    }

    /**
     * Wires listeners and controllers; it runs from the constructor, from onConfigurationChanged,
     * and on attach when the orientation changed while detached, building a new
     * BrightnessController each time.
     */
    public void setupViews() {
        // Stores the orientation so onAttachedToWindow can tell whether the configuration changed
        // while the view was detached.
        mOrientationType = mResource.getConfiguration().orientation;

        mBrightnessController = new BrightnessController(mContext);
        // The silent tile's sound controller is reused when it has one, so both parts share a
        // single controller; otherwise a new one is created.
        mSoundModeController = mSilentActionView.getSoundModeController();

        if (mSoundModeController == null) {
            mSoundModeController = new SoundModeController(mContext);
        }
        // The stream's maximum volume, used to map the 0 to 255 seek bar scale to volume steps and
        // back.
        mStremMaxVolume = mSoundModeController.getStreamMaxVolume();

        mConnectionControlLayout.setOnTouchListener(this);

        mSeekbarBrightness.setOnTouchListener(this);
        mSeekbarBrightness.setOnLongClickListener(this);
        mSeekbarBrightness.setOnSeekBarChangeListener(this);

        mSeekbarVolume.setOnTouchListener(this);
        mSeekbarVolume.setOnSeekBarChangeListener(this);

        mRotateActionView.setOnClickListener(this);
        mSilentActionView.setOnClickListener(this);
        mActionTimeOut.setOnClickListener(this);
        mScreenTimeOutLayout.setOnFinishedSetTimeoutListener(this);

        mAirplaneActionView.setOnClickListener(this);
        mSyncActionView.setOnClickListener(this);
        mWifiActionView.setOnClickListener(this);
        mBluetoothActionView.setOnClickListener(this);

        mMusicPanelLayout.setControlCenterListener(this);
        mMusicPanelLayout.setOnTouchListener(this);

        mSlideTopAni.setAnimationListener(this);
        mSlideLeftAni.setAnimationListener(this);
        mSlideRightAni.setAnimationListener(this);
        mSlideDownAni.setAnimationListener(this);
        mFadeOutAni.setAnimationListener(this);

        // Routes swipe and click-to-close events from the base layout back into swipeDirection and
        // swipeDirectionByClick.
        setOnSwipeListener(this);
    }

    /**
     * Places the panel right away (duration 0) to follow the drag, using the device size and drag
     * position set beforehand, and on Lollipop and later works out a background alpha capped at
     * 255.
     */
    public void startAnimationView() {
        switch (mDirectAni) {
            case Constants.DIRECTION.TOP:
                // A height of zero means no layout pass has measured the panel yet, so the
                // measured height is tried, then two thirds of the device height; for example,
                // 2000 px gives 1333.
                if (mLayoutHeight == 0) {
                    mLayoutHeight = mConstraintLayoutAnimation.getHeight();
                    if (mLayoutHeight <= 0) {
                        mLayoutHeight = mDeviceHeight * 2 / 3;
                    }
                }

                // The panel bottom follows the finger: with a drag at 600 px, a panel height of
                // 1200 and an offset of 40, y is 600 - 1200 + 40 = -560.
                mConstraintLayoutAnimation
                        .animate()
                        .x(0)
                        .y(mHeightCurrent - mLayoutHeight + mOffsetTopBottom)
                        .setDuration(0)
                        .setStartDelay(0)
                        .start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Grows 1.8 times faster than the drag share of the screen: on a 2000 px
                    // screen a 600 px drag gives 600 * 459 / 2000 = 137, and the cap at 255 is
                    // reached at about 1111 px.
                    mBackgroundAlpha = (int) (mHeightCurrent * 255.0f * 1.8f / mDeviceHeight);
                    if (mBackgroundAlpha > 255) {
                        mBackgroundAlpha = 255;
                    }
                }
                break;
            case Constants.DIRECTION.RIGHT:

                // The panel left edge sits at the drag x minus the offset, so it enters from the
                // right edge as the finger moves left.
                mConstraintLayoutAnimation
                        .animate()
                        .x(mWidthCurrent - mOffsetStartEnd)
                        .translationY(0)
                        .setDuration(0)
                        .setStartDelay(0)
                        .start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Alpha grows as the drag moves left: on a 1080 px wide screen a drag at 540
                    // gives 540 * 255 / 1080 = 127.
                    mBackgroundAlpha = (int) (((float) mDeviceWidth - mWidthCurrent) * 255.0f / mDeviceWidth);
                    if (mBackgroundAlpha > 255) {
                        mBackgroundAlpha = 255;
                    }
                }
                break;
            case Constants.DIRECTION.BOTTOM:
                mConstraintLayoutAnimation
                        .animate()
                        .x(0)
                        .y(mHeightCurrent)
                        .setDuration(0)
                        .start();

                // Here the height is read after the move, and it falls back to two thirds of the
                // device height only when the read gives zero.
                mLayoutHeight = mConstraintLayoutAnimation.getHeight();
                if (mLayoutHeight == 0) {
                    mLayoutHeight = mDeviceHeight * 2 / 3;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Measured against the panel height rather than the screen: a 2000 px screen,
                    // a drag at 1400 and a 1200 px panel give 600 * 255 / 1200 = 127.
                    mBackgroundAlpha = (int) (((float) mDeviceHeight - mHeightCurrent) * 255.0f / mLayoutHeight);
                    if (mBackgroundAlpha > 255) {
                        mBackgroundAlpha = 255;
                    }
                }
                break;

            case Constants.DIRECTION.LEFT:
                // Mirror of the RIGHT case: the panel right edge follows the drag, so x is the
                // drag x minus the device width plus the offset.
                mConstraintLayoutAnimation
                        .animate()
                        .x(mWidthCurrent - mDeviceWidth + mOffsetStartEnd)
                        .translationY(0)
                        .setDuration(0)
                        .setStartDelay(0)
                        .start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBackgroundAlpha = (int) (mWidthCurrent * 255.0f / mDeviceWidth);
                    if (mBackgroundAlpha > 255) {
                        mBackgroundAlpha = 255;
                    }
                }
                break;
        }
    }

    /**
     * Starts the close animation for the given direction, falling back to fade out, and marks the
     * service's popup as closed; onAnimationEnd then reports the end to the service. While a seek
     * bar is being dragged, no animation starts, but removeAllViews still runs.
     */
    @Override
    public void swipeDirection(int direct) {
        if (!isTouchVerticalSeekbar) {
            // Clearing first stops any running animation, so its end callback does not fire on top
            // of the new one.
            mConstraintLayoutAnimation.clearAnimation();

            mControlCenterService.setIsOpenWindowPopup(false);
            switch (direct) {
                case Constants.DIRECTION.TOP:
                    mConstraintLayoutAnimation.startAnimation(mSlideTopAni);
                    break;
                case Constants.DIRECTION.RIGHT:
                    mConstraintLayoutAnimation.startAnimation(mSlideRightAni);
                    break;
                case Constants.DIRECTION.BOTTOM:
                    mConstraintLayoutAnimation.startAnimation(mSlideDownAni);
                    break;
                case Constants.DIRECTION.LEFT:
                    mConstraintLayoutAnimation.startAnimation(mSlideLeftAni);
                    break;
                default:
                    mConstraintLayoutAnimation.startAnimation(mFadeOutAni);
                    break;
            }
        }
        removeAllViews();
    }

    /**
     * Closes toward the direction given to the constructor, not toward mDirectAni.
     */
    public void closeAnimationView() {
        swipeDirection(mDirection);
    }

    /**
     * Stores the drag point for the next startAnimationView call; it does not move the panel
     * itself.
     */
    public void setDrawMovePosition(int widthCurrent, int heightCurrent) {
        mHeightCurrent = heightCurrent;
        mWidthCurrent = widthCurrent;
    }

    @Override
    public void swipeDirectionByClick() {
        swipeDirection(mDirection);
    }

    public boolean mIsScrolling;

    /**
     * Refreshes the panel height after each layout pass, so startAnimationView uses the measured
     * size rather than the fallback.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mLayoutHeight = mConstraintLayoutAnimation.getHeight();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Shared by all five close animations, so any close that runs to its end notifies the service
     * once.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mControlCenterService.onControlLayoutAnimationEnd();
        isStartAni = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_time_out:
                // Shows the timeout layout and hides the main panel with the fade-out animation.
                // removeAllViews hides the timeout layout again.
                mScreenTimeOutLayout.setVisibility(VISIBLE);

                mConstraintLayoutAnimation.setAnimationType(Constants.DIRECTION.FADE_OUT);
                Animation animationView = mConstraintLayoutAnimation.getAnimationView();
                mConstraintLayoutAnimation.startAnimation(animationView);
                // The view is set GONE right after the fade starts; the timeout layout shown above
                // takes the panel's place.
                mConstraintLayoutAnimation.setVisibility(GONE);
                break;

            // Airplane mode toggles and then the panel closes at once; the other tiles below keep
            // it open.
            case R.id.airplane_action:
                mAirplaneActionView.onClickView();
                swipeDirectionByClick();
                break;
            // Cancel, flip the state, show the new state at once, then post the runnable again 100
            // ms later; repeated taps within that window keep pushing it back, so only the last
            // state is applied.
            case R.id.sync_action:
                Runnable sysnRunnable = mSyncActionView.getSysnRunnable();
                mSyncActionView.removeCallbacks(sysnRunnable);
                mSyncActionView.setState(!mSyncActionView.getState());

                boolean syncState = mSyncActionView.getState();
                TransitionDrawable syncTransitionDrawable = mSyncActionView.getTransitionDrawable();

                // A transition duration of 0 jumps straight to the second drawable layer;
                // resetTransition shows the first again.
                if (syncState)
                    syncTransitionDrawable.startTransition(0);
                else syncTransitionDrawable.resetTransition();

                mSyncActionView.postOnAnimationDelayed(sysnRunnable, 100);
                break;

            // Same cancel, flip and repost pattern as sync, applied to Wi-Fi.
            case R.id.wifi_action:
                WifiActionView.WifiRunnable wifiRunnable = mWifiActionView.getWifiRunnable();
                mWifiActionView.removeCallbacks(wifiRunnable);
                mWifiActionView.setState(!mWifiActionView.getState());

                boolean wifiState = mWifiActionView.getState();
                TransitionDrawable wifiTransitionDrawable = mWifiActionView.getTransitionDrawable();

                if (wifiState) {
                    wifiTransitionDrawable.startTransition(0);
                } else {
                    wifiTransitionDrawable.resetTransition();
                }
                mWifiActionView.postOnAnimationDelayed(wifiRunnable, 100);
                break;

            // Same pattern again, for Bluetooth.
            case R.id.bluetooth_action:
                BluetoothActionView.BluetoothActionRunnable bluetoothActionRunnable =
                        mBluetoothActionView.getRunnable();
                mBluetoothActionView.removeCallbacks(bluetoothActionRunnable);
                mBluetoothActionView.setState(!mBluetoothActionView.getState());

                boolean btState = mBluetoothActionView.getState();
                TransitionDrawable transitionDrawable = mBluetoothActionView.getTransitionDrawable();

                if (btState) {
                    transitionDrawable.startTransition(0);
                } else {
                    transitionDrawable.resetTransition();
                }
                mBluetoothActionView.postOnAnimationDelayed(bluetoothActionRunnable, 100);
                break;

            case R.id.action_rotate:
                // Rotation lock writes a system setting, so without permission the panel closes
                // and the user is sent to grant it instead.
                if (Utils.checkSystemWritePermission(mContext)) {
                    RotateActionView.RotateRunnable rotateRunnable = mRotateActionView.getRunnable();
                    mRotateActionView.removeCallbacks(rotateRunnable);
                    mRotateActionView.setLockRotateAction();
                    mRotateActionView.postOnAnimationDelayed(rotateRunnable, 100);
                } else {
                    swipeDirectionByClick();
                    Utils.requestPermissionWriteSetting(mContext);
                }
                break;
            case R.id.action_silent:
                mSilentActionView.changeSilentModeAction();
                break;

            // Views with no case here just close the panel.
            default:
                swipeDirectionByClick();
                break;
        }
    }

    /**
     * Must be called before any close, because swipeDirection and onAnimationEnd use the service
     * without a null check.
     */
    public void setControlCenterService(ControlCenterService controlCenterService) {
        mControlCenterService = controlCenterService;
    }

    /**
     * On Lollipop and later the new background fades in from alpha 0 to 255 over 300 ms; on older
     * versions the call does nothing, so the background is not set at all.
     */
    @Override
    public void setBackground(Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setBackground(d);
            mDrawable = d;
            if (d != null) {
                ObjectAnimator bgDrawableAnim = ObjectAnimator.ofInt(d, "alpha", 0, 255);
                bgDrawableAnim.setDuration(300).start();
            }
        }
    }

    /**
     * Stores the screen size that startAnimationView divides by and uses for its fallback height;
     * the panel height is refreshed only while the panel is visible, because a GONE view measures
     * zero.
     */
    public void getSizeControlCenterView(int widthPixels, int heightPixels) {
        mDeviceWidth = widthPixels;
        mDeviceHeight = heightPixels;

        if (mConstraintLayoutAnimation.getVisibility() == VISIBLE) {
            mLayoutHeight = mConstraintLayoutAnimation.getHeight();
        }
    }

    public int getDirectAnimation() {
        return mDirectAni;
    }

    // Separator between the saved favorite action keys
    private static final String TYPE = "\u201a\u2017\u201a";
    /**
     * These keys must match the strings saved in preferences exactly, because initActionView
     * switches on them; any other key gets the custom slot.
     */
    private static final String FAVORITE_ACTION_RECORD = "control_record";
    private static final String FAVORITE_ACTION_FLASHLIGHT = "control_flashlight";
    private static final String FAVORITE_ACTION_CLOCK = "control_clock";
    private static final String FAVORITE_ACTION_CALCULATOR = "control_calculator";
    private static final String FAVORITE_ACTION_SCREENSHOT = "control_screenshot";
    private static final String FAVORITE_ACTION_CAMERA = "control_camera";

    /**
     * Resets the overlays by calling removeAllViews; removeAllViews also cancels it on mHandler,
     * so a pending reset is dropped once a reset has already happened.
     */
    private class ResetViewRunnable implements Runnable {

        @Override
        public void run() {
            removeAllViews();
        }
    }

    private Runnable mResetViewRunnable = new ResetViewRunnable();

    private int mDirection;

    /**
     * Created on the first long press of each seek bar, then reused and attached or detached as
     * needed.
     */
    private BrightnessLayoutExpanded mBrightnessLayoutExpanded;
    private SoundModeLayoutExpanded mSoundModeLayoutExpanded;

    /**
     * Returns true only for a non-null view that is a direct child here; indexOfChild gives -1
     * otherwise, and any exception also gives false.
     */
    public final boolean getChildViewExist(View view) {
        if (view != null) {
            try {
                int index = indexOfChild(view);
                if (index != -1) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Does not call the ViewGroup version, so the inflated panel and slots stay in place. It only
     * cancels the pending reset, hides the timeout layout and detaches the two expanded layouts if
     * they are attached.
     */
    @Override
    public void removeAllViews() {
        if (mResetViewRunnable != null)
            mHandler.removeCallbacks(mResetViewRunnable);

        if (mScreenTimeOutLayout.getVisibility() == VISIBLE) {
            mScreenTimeOutLayout.setVisibility(GONE);
        }

        if (getChildViewExist(mBrightnessLayoutExpanded)) {
            removeView(mBrightnessLayoutExpanded);
        }

        if (getChildViewExist(mSoundModeLayoutExpanded)) {
            removeView(mSoundModeLayoutExpanded);
        }
    }

    private BrightnessController mBrightnessController;
    private SoundModeController mSoundModeController;


    /**
     * The two seek bars work on a 0 to 255 scale; brightness is written as is, and volume is
     * converted through mStremMaxVolume.
     */
    public VerticalSeekBar mSeekbarBrightness;
    private VerticalSeekBar mSeekbarVolume;
    public AppCompatImageView mIconBrightness;
    public AppCompatImageView mIconVolume;
    private AppCompatImageView mIconArrayDown;
    private ConstraintLayoutAnimation mConstraintLayoutAnimation;
    private ConstraintLayoutClickAnimation mConnectionControlLayout;
    private MusicPanelLayout mMusicPanelLayout;

    private ConstraintLayoutClickAnimation mActionTimeOut;
    private RotateActionView mRotateActionView;
    private SilentActionView mSilentActionView;

    /**
     * Default overwritten in the constructor from a dimension resource.
     */
    private int mMinDistance = 100;
    private int mScaleMaxFlingVelocity;

    private Animation mFadeOutAni;

    private Resources mResource;
    /**
     * Both offsets are defaults that the constructor replaces with margin plus padding.
     */
    private int mOffsetStartEnd = 100;
    private int mOffsetTopBottom = 100;
    /**
     * The favorite order used when nothing is saved or the saved value cannot be split.
     */
    public ArrayList<String> mControlActionList = Utils.getActionDefault();
    private Drawable mDrawable;


    public ViewStub mViewStub1, mViewStub2, mViewStub3, mViewStub4, mViewStub5, mViewStub6, mViewStub7, mViewStub8;
    public ImageViewClickAnimation mActionClick1, mActionClick2, mActionClick3, mActionClick4,
            mActionClick5, mActionClick6, mActionClick7, mActionClick8;
    /**
     * Panel height in pixels, set on each layout pass and by startAnimationView, with two thirds
     * of the device height as the fallback.
     */
    private int mLayoutWidth, mLayoutHeight;
    private int mDeviceWidth, mDeviceHeight;
    private int mBackgroundAlpha;
    private ScreenTimeOutLayout mScreenTimeOutLayout;
    private AirplaneActionView mAirplaneActionView;
    private SyncActionView mSyncActionView;
    private WifiActionView mWifiActionView;
    private BluetoothActionView mBluetoothActionView;
    /**
     * Starts at 1, the portrait value of Configuration.orientation, and is replaced by the real
     * value in setupViews.
     */
    private int mOrientationType = 1;

    /**
     * True between the start and stop of a seek bar drag; swipeDirection skips its close animation
     * while it is set.
     */
    private boolean isTouchVerticalSeekbar;
    /**
     * Top of the seek bar scale, used as the divisor and multiplier when converting between
     * progress and volume.
     */
    private int mStremVolumeFinal = 255;
    private int mStremMaxVolume = 10;
    /**
     * Latest values from the seek bars, written on the UI thread and read later by the worker
     * handler, so a message always applies the newest value.
     */
    private int mCurrentVolume = -1;
    private int mCurrentBrightness = 200;

    /**
     * Runs on the worker thread so the system writes stay off the UI thread; message 1 applies
     * mCurrentVolume and message 2 writes mCurrentBrightness to the system brightness setting.
     */
    private class VerticalSeekBarHandler extends Handler {
        public VerticalSeekBarHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mSoundModeController.setStreamVolume(mCurrentVolume);
                    break;
                case 2:
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mCurrentBrightness);
                    break;
            }
        }
    }

    private Handler mVerticalSeekBarHandler;

    private boolean isStartAni;

    /**
     * Shows a hidden panel again with the opening direction, restarts the worker and syncs both
     * seek bars with the system values, and rebuilds the listeners if the orientation changed
     * while detached. Any exception is only logged.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (mConstraintLayoutAnimation != null) {
                if (mConstraintLayoutAnimation.getVisibility() == GONE) {
                    mConstraintLayoutAnimation.setAnimationType(mDirectAni);
                    mConstraintLayoutAnimation.setVisibility(VISIBLE);
                }
            }
            setupVolumBrightness();
            if (mOrientationType != mResource.getConfiguration().orientation) {
                setupViews();
            }
        } catch (Exception e) {
            Log.d(TAG, "tracer >>> " + e.getMessage());
        }
    }

    /**
     * Ends the worker thread once its queued writes are done, so a panel the service replaces
     * leaves no thread behind. The next attach starts a new one.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            // The handler is cleared along with the thread, so the next attach builds a handler on
            // the new thread's looper, and volume changes made in between are skipped by the null
            // check in onProgressChanged.
            mHandlerThread = null;
            mVerticalSeekBarHandler = null;
        }
    }

    private void setupVolumBrightness() {
        // The worker thread and its handler are created on attach when there is none, and ended
        // on detach. getLooper waits until the started thread has a looper.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("SetVolumeBrightness");
            mHandlerThread.start();
        }
        if (mVerticalSeekBarHandler == null) {
            mVerticalSeekBarHandler = new VerticalSeekBarHandler(mHandlerThread.getLooper());
        }

        // Syncs both seek bars and icons with the current system brightness and volume each time
        // the panel attaches or the configuration changes.
        setBrightNessProgress();
        setupVolumeBrightness();
    }

    /**
     * Reads the system brightness level; if the setting is missing, the value stays 0 and the
     * lowest icon is shown.
     */
    private void setBrightNessProgress() {
        int brightnessMode = 0;
        try {
            brightnessMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        setIconBrightness(brightnessMode);
        mSeekbarBrightness.setProgress(brightnessMode);
    }

    /**
     * Maps the volume onto 0 to 255 with an integer step of 255 / max: for a maximum of 15 the
     * step is 17, so volume 7 gives progress 119; for a maximum of 10 the step is 25, so full
     * volume gives 250.
     */
    private void setupVolumeBrightness() {
        int currentVolume = mSoundModeController.getStreamVolume();
        int progress = (int) ((float) currentVolume * (mStremVolumeFinal / mStremMaxVolume));
        setIconVolume(progress);
        mSeekbarVolume.setProgress(progress);
    }

    /**
     * Records the new orientation and then rebuilds and resyncs, so the next attach does not run
     * setupViews again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientationType = newConfig.orientation;
        setupViews();
        setupVolumBrightness();
    }

    /**
     * Without write permission, each change opens the permission activity. With permission, the
     * new value is stored and any pending messages are dropped before a new one is sent, so the
     * worker applies only the latest value. fromUser is not checked.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (!isWritePermissionGranted()) {
            requestPermissionActivity(ACTION_REQUEST_PERMISSION_WRITE);
        } else {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:
                    setIconBrightness(progress);
                    mCurrentBrightness = progress;
                    mVerticalSeekBarHandler.removeCallbacksAndMessages(null);
                    mVerticalSeekBarHandler.sendEmptyMessage(2);
                    break;
                case R.id.seekbar_volume:
                    setIconVolume(progress);
                    // Inverse of the progress mapping: progress 119 with a maximum of 15 gives 119
                    // * 15 / 255 = 7 in integer math.
                    mCurrentVolume = progress * mStremMaxVolume / mStremVolumeFinal;
                    if (mVerticalSeekBarHandler != null) {
                        mVerticalSeekBarHandler.removeCallbacksAndMessages(null);
                        mVerticalSeekBarHandler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    }

    /**
     * Picks one of four icons by band on the 0 to 255 scale, with cut points at 60, 120 and 180;
     * for example, 119 shows the second icon.
     */
    private void setIconVolume(int volume) {
        if (volume < 60) {
            mIconVolume.setImageResource(R.drawable.ic_volume_0);
        } else if (volume < 120) {
            mIconVolume.setImageResource(R.drawable.ic_volume_1);
        } else if (volume < 180) {
            mIconVolume.setImageResource(R.drawable.ic_volume_2);
        } else {
            mIconVolume.setImageResource(R.drawable.ic_volume);
        }
    }

    /**
     * Same four bands as the volume icon, applied to the brightness level.
     */
    private void setIconBrightness(int value) {
        if (value < 60) {
            mIconBrightness.setImageResource(R.drawable.ic_brightness_0);
        } else if (value < 120) {
            mIconBrightness.setImageResource(R.drawable.ic_brightness_1);
        } else if (value < 180) {
            mIconBrightness.setImageResource(R.drawable.ic_brightness_2);
        } else {
            mIconBrightness.setImageResource(R.drawable.ic_brightness);
        }
    }

    /**
     * Sets the flag that blocks closing during the drag, and for brightness passes false to the
     * controller's screen brightness status before values are written.
     */
    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        isTouchVerticalSeekbar = true;
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                mBrightnessController.setScreenBrightnessStatus(false);
                break;
        }
    }

    /**
     * Each expanded layout is created once and reused. It is added over the panel, and the panel
     * is hidden with the bottom animation type. removeAllViews detaches it again.
     */
    @Override
    public void onLongPressTouch(VerticalSeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                if (mBrightnessLayoutExpanded == null) {
                    mBrightnessLayoutExpanded = new BrightnessLayoutExpanded(mContext);
                }
                // The listener is set again on each long press, while the layout itself is reused.
                mBrightnessLayoutExpanded.setOnStartPermissionBrightnessListener(this);
                addView(mBrightnessLayoutExpanded);
                mConstraintLayoutAnimation.setAnimationType(Constants.DIRECTION.BOTTOM);
                mConstraintLayoutAnimation.setVisibility(View.GONE);
                break;

            case R.id.seekbar_volume:
                // addView throws IllegalStateException if the layout still has a parent; the catch
                // here skips hiding the panel in that case.
                try {
                    if (mSoundModeLayoutExpanded == null) {
                        mSoundModeLayoutExpanded = new SoundModeLayoutExpanded(mContext);
                    }
                    addView(mSoundModeLayoutExpanded);
                    mConstraintLayoutAnimation.setAnimationType(Constants.DIRECTION.BOTTOM);
                    mConstraintLayoutAnimation.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.getMessage();
                }
                break;
        }
    }

    /**
     * Clears the flag, so swipes can close the panel again.
     */
    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        isTouchVerticalSeekbar = false;
    }

    /**
     * Clears the overlays and opens the permission screen with the given action;
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is not an
     * Activity.
     */
    private void requestPermissionActivity(String actionRequestPermissionWrite) {
        try {
            removeAllViews();
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(actionRequestPermissionWrite);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns true when the image's current drawable does not share a constant state with the
     * given resource's drawable.
     */
    public boolean isDrawbleState(AppCompatImageView imageView, int resId) {
        Drawable srcDrawable = imageView.getDrawable();
        Drawable stateDrawable = mResource.getDrawable(resId);
        return srcDrawable.getConstantState() != stateDrawable.getConstantState();
    }

    /**
     * Before Android M there is no notification policy access check, so true is returned.
     */
    public boolean isNotificationAccessGranted() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (notificationManager.isNotificationPolicyAccessGranted());
        }
        return true;
    }

    /**
     * Before Android M, apps do not need a runtime grant to write system settings, so true is
     * returned.
     */
    public boolean isWritePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(mContext);
        }
        return true;
    }

    public MusicPanelLayout getMusicPanelLayout() {
        return mMusicPanelLayout;
    }

    public ScreenTimeOutLayout getScreenTimeOutLayout() {
        return mScreenTimeOutLayout;
    }

    /**
     * Scales a seek bar up to 1.1 when touched and back to 1.0 when released, over 250 ms.
     * Returning false lets the view go on to handle the event, so dragging and long presses still
     * work; views other than the two seek bars pass through unchanged.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.seekbar_brightness:
                        mSeekbarBrightness.animate().scaleX(1.1f).scaleY(1.1f).setDuration(250).setInterpolator(new DecelerateInterpolator());
                        break;
                    case R.id.seekbar_volume:
                        mSeekbarVolume.animate().scaleX(1.1f).scaleY(1.1f).setDuration(250).setInterpolator(new DecelerateInterpolator());
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.seekbar_brightness:
                        mSeekbarBrightness.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).setInterpolator(new AccelerateInterpolator());
                        break;
                    case R.id.seekbar_volume:
                        mSeekbarVolume.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).setInterpolator(new DecelerateInterpolator());
                        break;
                }
                break;
        }
        return false;
    }

    public ConstraintLayoutAnimation getConstraintLayoutAnimation() {
        return mConstraintLayoutAnimation;
    }

    /**
     * Returning true consumes the long click, so the slots and the brightness seek bar do not also
     * get a click after a long press.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}

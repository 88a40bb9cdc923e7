/*
 * Keeps a small handle view attached as an overlay window at one screen edge, and opens a
 * full-screen control panel over other apps when the handle is touched. Opening adds a full-screen
 * background window and the ControlSwipeListener panel window, then fades the background in;
 * tapping the background fades it out and removes both windows again. Handle position, color and
 * size, and the panel background choice, come from the "MyPref" preferences through
 * PreferencesUtils. Settings screens send intents whose actions tell onStartCommand which parts to
 * rebuild. The isOpenWindow flag is shared by the touch handlers and the close path so that a
 * second touch does not add the windows twice.
 */
package com.dornerio.centrolcenterios.service;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ConstraintLayoutAnimation;
import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;
import com.dornerio.centrolcenterios.permissions.RequestPermissionActivity;
import com.dornerio.centrolcenterios.utils.Constants;
import com.dornerio.centrolcenterios.utils.PreferencesUtils;
import com.dornerio.centrolcenterios.utils.Utils;

public class ControlCenterService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "ControlCenterService";

    private static final float STIFFNESS = 1500f;

    private static final float DAMPING_RATIO = 0.2f;

    private static final int PERMISSION_REQUEST_CODE = 111;

    /**
     * Holds one of the Constants.DIRECTION values; it picks the edge the handle sticks to and the
     * panel's opening direction, and is re-read from preferences before each rebuild.
     */
    private int mPosition = Constants.DIRECTION.RIGHT;
    private int mColor = 110; // #6E
    private int mAlpha = 145; //#91
    /**
     * Both sizes scale a dimension resource by value / 50 in initControlTouchParams, so 50 keeps
     * the resource size and the default 400 makes the long side eight times icon_touch_size.
     */
    private int mSize = 400;
    private int mSizeHeight = 50;
    private WindowManager mWindowManager;
    private ImageView mControlTouch;
    private WindowManager.LayoutParams mControlTouchParams;
    private Context mContext;
    private int mScreenHeight;
    private int mScreenWith;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AppCompatImageView mBackground;
    private WindowManager.LayoutParams mBackgroundParams;
    /**
     * One animator is reused for every fade, so each runBackroundAnimation call cancels and
     * replaces the one before it.
     */
    private ValueAnimator mBackgroundAni = new ValueAnimator();

    private ControlSwipeListener mControlSwipeLayout;
    private WindowManager.LayoutParams mControlSwipeLayoutParams;
    DevicePolicyManager mDeivceManager;

    private GestureDetector mGestureDetector;
    private SharedPreferences mSharedPrefs;
    /**
     * True while the panel windows are on screen; set by the handle's touch listener and cleared
     * by closeControlCenterPopup.
     */
    private boolean isOpenWindow = false;
    private GestureDetector.OnGestureListener mOnGestureDetectorListener = new OnGestureDetectorListener();
    public boolean mIsScrolling = false;
    public boolean mIsVibrate = true;
    public boolean mIsEnableNotification = true;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents, never bound.
        return null;
    }

    /**
     * Opens the panel on the first touch-down, and closes it on a single tap.
     */
    public class OnGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Utils.setVibrate(mContext);
            // While the panel is open, the down event is still consumed so the rest of the gesture
            // keeps coming here.
            if (isOpenWindow) return true;
            drawWindow();
            ConstraintLayoutAnimation animLayout = mControlSwipeLayout.getConstraintLayoutAnimation();
            animLayout.setAnimationType(mControlSwipeLayout.getDirectAnimation());
            animLayout.startAnimation(animLayout.getAnimationView());
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            closeControlCenterPopup();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The panel's own mIsScrolling flag lets only the first scroll event through; later
            // ones return false while the flag stays set.
            if (mControlSwipeLayout.mIsScrolling) {
                return false;
            }

            mControlSwipeLayout.mIsScrolling = true;
            return true;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change of the music player choice is acted on; it makes the panel's music section
        // pick its player apps again.
        if (key.equals("music_player")) {
            mControlSwipeLayout.getMusicPanelLayout().chooseMusicPlayerApps();
        } else if (key.equals("vibration")) {

        } else if (key.equals("notification")) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mDeivceManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // These are the same preferences that PreferencesUtils reads from, and this service
        // listens to changes on them until a stop request unregisters it.
        mSharedPrefs = mContext.getSharedPreferences("MyPref", MODE_PRIVATE);
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // The real display size, including system bars, is used so the background and panel
        // windows cover the whole screen.
        mScreenHeight = getDeviceHeight(mWindowManager);
        mScreenWith = getDeviceWidth(mWindowManager);

        // initControlCenterPopup must run before initBackground, because on API 21 and above
        // initBackground draws the chosen background on mControlSwipeLayout.
        initControlTouch();
        initControlCenterPopup();
        initBackground();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * On API 21 and above the panel layout carries the background; below 21 the separate
     * background view carries it.
     */
    public void setBackgroundTransparent() {
        if (Build.VERSION.SDK_INT < 21) {
            if (mBackground != null) {
                mBackground.setBackgroundResource(R.color.background_transparent);
            }
        } else {
            if (mControlSwipeLayout != null) {
                mControlSwipeLayout.setBackgroundResource(R.color.background_transparent);
            }
        }
    }

    /**
     * Loads the wallpaper and blurs it on a worker thread; onPostExecute then runs on the main
     * thread and applies the result to the same view that setBackgroundTransparent would use for
     * this API level.
     */
    private class BackgroundWallpaperAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            Bitmap bitmap = Utils.getBlurredWithGoodPerformance(Utils.convertDrawableToBitmap(wallpaperDrawable), 1, 10, 1);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Drawable wallpaper = Utils.convertBitmapToDrawable(mContext, bitmap);
                // If the bitmap cannot be wrapped as a drawable, the code falls back to the
                // transparent color on the view used for this API level.
                if (wallpaper == null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        mControlSwipeLayout.setBackgroundResource(R.color.background_transparent);
                    } else {
                        mBackground.setBackgroundResource(R.color.background_transparent);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // On API 21 and above the drawable's alpha is set to 0 before it becomes
                        // the panel background.
                        wallpaper.setAlpha(0);
                        mControlSwipeLayout.setBackground(wallpaper);
                    } else {
                        mBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        mBackground.setBackground(wallpaper);
                    }
                }
            } else {
                setBackgroundTransparent();
            }
        }
    }

    private void initBackground() {
        mBackground = new AppCompatImageView(mContext);
        mBackground.setFitsSystemWindows(false);

        int layoutFlags;
        // Window type for the overlay: below API 25, when Utils.isOppoDevices() is false,
        // TYPE_TOAST; from API 26, TYPE_APPLICATION_OVERLAY; API 25, or below 25 when that check
        // is true, TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT < 25 && !Utils.isOppoDevices()) {
            layoutFlags = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                layoutFlags = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlags = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }

        // The window is sized to the full real screen measured in onCreate, at offset 0,0, and
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        mBackgroundParams = new WindowManager.LayoutParams(mScreenWith, mScreenHeight,
                0, 0,
                layoutFlags,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT);

        mBackgroundParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mBackgroundParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP | Gravity.BOTTOM;
        // A tap on the background starts the fade-out, and the animator's end listener then
        // removes both windows.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runBackroundAnimation(false);
            }
        });

        // 0 means transparent, 1 means the blurred wallpaper, and any other value means the
        // bundled default_background drawable.
        int backgroundId = PreferencesUtils.getSharedPrefBackground(mSharedPrefs);
        if (backgroundId == 0) {
            setBackgroundTransparent();
        } else if (backgroundId == 1) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                (new BackgroundWallpaperAsyncTask()).execute();
            } else {
                // Reading the wallpaper needs storage permission, so an activity is started to ask
                // for it; FLAG_ACTIVITY_NEW_TASK is needed because the application context is not
                // an activity.
                Intent myIntent = new Intent(mContext, RequestPermissionActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setAction("EXTRA_STORAGE_PERMISSION");
                mContext.startActivity(myIntent);
            }
        } else {
            // As in setBackgroundTransparent, the panel layout carries the drawable from API 21
            // and the separate background view carries it below that.
            if (Build.VERSION.SDK_INT >= 21) {
                mControlSwipeLayout.setBackgroundResource(R.drawable.default_background);
            } else {
                mBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mBackground.setBackgroundResource(R.drawable.default_background);
            }
        }
    }

    /**
     * Builds a new panel for the current position along with its window params; the panel is not
     * attached until openControlCenterPopup runs.
     */
    private void initControlCenterPopup() {
        mPosition = PreferencesUtils.getSharedPrefPosition(mSharedPrefs);
        mControlSwipeLayout = new ControlSwipeListener(mContext, mPosition);
        mControlSwipeLayout.seDirectionOpenAni(mPosition);
        int layoutFlags;
        if (Build.VERSION.SDK_INT < 25 && !Utils.isOppoDevices()) {
            layoutFlags = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                layoutFlags = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlags = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }

        mControlSwipeLayoutParams = new WindowManager.LayoutParams(mScreenWith, mScreenHeight,
                0, 0,
                layoutFlags,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT);

        mControlSwipeLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mControlSwipeLayoutParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP | Gravity.BOTTOM;
        // The fade style is applied by the window manager when the panel window is added or
        // removed.
        mControlSwipeLayoutParams.windowAnimations = R.style.ControlPanelAnimationFade;
        // Gives the panel a reference back to this service, which has public methods for closing
        // the panel and reading the open flag.
        mControlSwipeLayout.setControlCenterService(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The old size is kept so the handle offsets can be scaled to the new size.
        int beforeH = mScreenHeight;
        int beforeW = mScreenWith;

        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mScreenWith = mWindowManager.getDefaultDisplay().getWidth();

        // Each offset is scaled by the ratio of new to old size, multiplying first so integer
        // division loses less: x 300 with width 1080 becoming 2340 gives 300 * 2340 / 1080 = 650.
        mControlTouchParams.x = mControlTouchParams.x * mScreenWith / beforeW;
        mControlTouchParams.y = mControlTouchParams.y * mScreenHeight / beforeH;
        super.onConfigurationChanged(newConfig);
    }

    private void initControlTouchParams() {
        int layoutFlags;
        // Below API 26 the handle uses TYPE_PHONE, unlike the panel and background, which choose
        // between TYPE_TOAST and TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutFlags = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlags = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mControlTouchParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlags,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // For a size of 400 the long side is icon_touch_size * 8; a height of 50 keeps
        // icon_touch_size_height at factor 1.
        int widthFull = (int) (getResources().getDimension(R.dimen.icon_touch_size) * ((float) mSize / 50.0f));
        int widthHeight = (int) (getResources().getDimension(R.dimen.icon_touch_size_height) * ((float) mSizeHeight / 50.0f));
        // On top and bottom edges the long side runs horizontally; on left and right edges width
        // and height swap, so the long side runs along the edge.
        switch (mPosition) {
            case Constants.DIRECTION.TOP:
                mControlTouchParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                mControlTouchParams.width = widthFull;
                mControlTouchParams.height = widthHeight;
                mControlTouchParams.windowAnimations = R.style.ActionViewAnimationTop;
                break;
            case Constants.DIRECTION.RIGHT:
                mControlTouchParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                mControlTouchParams.width = widthHeight;
                mControlTouchParams.height = widthFull;
                mControlTouchParams.windowAnimations = R.style.ActionViewAnimationRight;
                break;
            case Constants.DIRECTION.BOTTOM:
                mControlTouchParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                mControlTouchParams.width = widthFull;
                mControlTouchParams.height = widthHeight;
                mControlTouchParams.windowAnimations = R.style.ActionViewAnimationBottom;
                break;
            case Constants.DIRECTION.LEFT:
                mControlTouchParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                mControlTouchParams.width = widthHeight;
                mControlTouchParams.height = widthFull;
                mControlTouchParams.windowAnimations = R.style.ActionViewAnimationLeft;
                break;
            // An unknown position leaves WRAP_CONTENT sizes and no gravity or window animation set
            // here.
            default:
                break;
        }
    }

    /**
     * Re-reads every handle setting and applies it to the handle that is already attached, so
     * position, color and size changes take effect without re-adding the view.
     */
    private void updateControlTouch() {
        mPosition = PreferencesUtils.getSharedPrefPosition(mSharedPrefs);
        mColor = PreferencesUtils.getSharedPrefColor(mSharedPrefs);
        mAlpha = PreferencesUtils.getSharedPrefAlpha(mSharedPrefs);
        mSize = PreferencesUtils.getSharedPrefSize(mSharedPrefs);
        mSizeHeight = PreferencesUtils.getSharedPrefSizeHeight(mSharedPrefs);

        if (mControlSwipeLayout != null) {
            mControlSwipeLayout.seDirectionOpenAni(mPosition);
        }

        int resId = Utils.getResourcePosition(mPosition);
        Drawable touchDrawable = getDrawable(resId);
        Utils.setIconViewColor(mColor, touchDrawable);
        mControlTouch.setImageDrawable(touchDrawable);

        initControlTouchParams();
        // A handle that failed to attach in initControlTouch has no parent and cannot be updated.
        if (mControlTouch.getParent() != null) {
            mWindowManager.updateViewLayout(mControlTouch, mControlTouchParams);
        }
    }

    /**
     * Opens the panel from the handle; the offsets are kept between the down and up events of one
     * touch.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        private float initialTouchX;
        private float initialTouchY;
        private int initialX;
        private int initialY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Memorize for click events
                    initialTouchX = (v.getX() - event.getRawX());
                    initialTouchY = (v.getY() - event.getRawY());

                    if (mIsVibrate) {
                        Utils.setVibrate(mContext);
                    }
                    // Returning true for ACTION_DOWN is what lets this listener receive the
                    // matching ACTION_UP.
                    return true;
                // The panel opens only when both axes differ by at least 4 pixels between the
                // stored offset and the raw up position; with the view at x 0 and a down and up
                // both at raw x 500, the difference is |-500 - 500| = 1000, so that check passes.
                case MotionEvent.ACTION_UP:
                    // Accepts the point that we can click and ignores the beyond
                    if (Math.abs(initialTouchX - event.getRawX()) < 4) return false;
                    if (Math.abs(initialTouchY - event.getRawY()) < 4) return false;

                    // The flag check stops a second touch from adding the panel windows again
                    // while they are already attached.
                    if (!isOpenWindow) {
                        drawWindow();
                        ConstraintLayoutAnimation animLayout = mControlSwipeLayout.getConstraintLayoutAnimation();
                        animLayout.setVisibility(View.VISIBLE);
                        animLayout.setAnimationType(mControlSwipeLayout.getDirectAnimation());
                        // The animation is cancelled and cleared before it restarts, so a reused
                        // Animation object runs again from its start.
                        Animation ani = animLayout.getAnimationView();
                        ani.cancel();
                        animLayout.clearAnimation();
                        animLayout.startAnimation(ani);
                        // Only this path sets the open flag; closeControlCenterPopup clears it.
                        isOpenWindow = true;
                    }
                    return false;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Reads the handle settings, builds the handle image tinted with the stored color, and
     * attaches it as its own overlay window.
     */
    private void initControlTouch() {
        mPosition = PreferencesUtils.getSharedPrefPosition(mSharedPrefs);
        mColor = PreferencesUtils.getSharedPrefColor(mSharedPrefs);
        mAlpha = PreferencesUtils.getSharedPrefAlpha(mSharedPrefs);
        mSize = PreferencesUtils.getSharedPrefSize(mSharedPrefs);
        mSizeHeight = PreferencesUtils.getSharedPrefSizeHeight(mSharedPrefs);

        int resId = Utils.getResourcePosition(mPosition);
        mControlTouch = new ImageView(this);
        Drawable touchDrawable = getDrawable(resId);
        Utils.setIconViewColor(mColor, touchDrawable);
        mControlTouch.setImageDrawable(touchDrawable);
        mControlTouch.setClickable(true);
        mControlTouch.setAlpha(1f);

        initControlTouchParams();
        mControlTouch.setOnTouchListener(mOnTouchListener);

        // If adding fails the handle stays detached and no error is shown; updateControlTouch then
        // checks getParent before updating it.
        try {
            mWindowManager.addView(mControlTouch, mControlTouchParams);
        } catch (Exception e) {

        }
    }

    private void closeControlTouch() {
    }

    /**
     * Fades the background in when the panel opens. On false it fades it out and then closes the
     * popup and background windows; a newer call replaces the pending one.
     */
    public void runBackroundAnimation(boolean start) {
        // Listeners are removed before cancel, because cancelling a ValueAnimator calls
        // onAnimationEnd on its listeners, and a close queued by an earlier fade-out would
        // otherwise run.
        mBackgroundAni.removeAllListeners();
        mBackgroundAni.removeAllUpdateListeners();
        mBackgroundAni.cancel();
        mBackgroundAni.setFloatValues(start ? 0f : 1f, start ? 1f : 0f);
        mBackgroundAni.setDuration(300);
        mBackgroundAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value, from 0 to 1 or from 1 to 0 over 300 ms, becomes the
                // background view's alpha.
                mBackground.setAlpha((float) animation.getAnimatedValue());
            }
        });
        if (!start) {
            mBackgroundAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    closeControlCenterPopup();
                }
            });
        }
        mBackgroundAni.start();
    }

    /**
     * An error when adding the background window, such as the view already having a parent, is
     * caught and ignored.
     */
    private void drawBackground() {
        try {
            mWindowManager.addView(mBackground, mBackgroundParams);
        } catch (Exception e) {

        }
    }

    /**
     * Adds the background and then the panel, and starts the background fade from alpha 0;
     * closeControlTouch runs first but its body is empty.
     */
    private void drawWindow() {
        closeControlTouch();
        drawBackground();
        openControlCenterPopup();
        runBackroundAnimation(true);
    }

    private void openControlCenterPopup() {
        try {
            mWindowManager.addView(mControlSwipeLayout, mControlSwipeLayoutParams);
            // The panel's animated content starts invisible; the handle's touch path makes it
            // visible just before its opening animation runs.
            mControlSwipeLayout.getConstraintLayoutAnimation().setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Toast.makeText(mContext, getString(R.string.please_re_enable_app_setting), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes both windows and clears the open flag; called after the fade-out, on a single tap,
     * and when the panel reports its closing animation has ended.
     */
    private void closeControlCenterPopup() {
        if (mControlSwipeLayout != null) {
            mWindowManager.removeView(mControlSwipeLayout);
        }
        if (mBackground != null) {
            mWindowManager.removeView(mBackground);
        }
        // Clearing the flag lets the next handle touch open the panel again.
        setIsOpenWindowPopup(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background and panel are removed only when attached, and any failure here shows the
        // same toast as a failed open.
        try {
            if (mControlTouch != null) {
                mWindowManager.removeView(mControlTouch);
            }
            // The background and the panel are attached only while the panel is open.
            if (mBackground != null && mBackground.getParent() != null) {
                mWindowManager.removeView(mBackground);
            }
            if (mControlSwipeLayout != null && mControlSwipeLayout.getParent() != null) {
                mWindowManager.removeView(mControlSwipeLayout);
            }
        } catch (Exception e) {
            Toast.makeText(mContext, getString(R.string.please_re_enable_app_setting), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which START_STICKY delivers when the system restarts the service, is
        // handled here the same as the stop action.
        if (intent == null || intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
            mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
            stopForeground(true);
            stopSelf();
        } else {
            if (intent != null) {
                switch (intent.getAction()) {
                    // Position, color and size changes all rebuild the handle the same way through
                    // updateControlTouch.
                    case "ACTION_UPDATE_POSITION":
                        updateControlTouch();
                        break;
                    case "ACTION_UPDATE_COLOR": {
                        updateControlTouch();
                    }
                    break;
                    case "ACTION_UPDATE_SIZE": {
                        updateControlTouch();
                    }
                    break;
                    // A new panel is built first, so initBackground applies the chosen background
                    // to that new panel.
                    case "ACTION_CONTROL_APP":
                        initControlCenterPopup();
                        initBackground();
                        break;
                    case "ACTION_WALLPAPER_APP":
                        initBackground();
                        break;
                    case "ACTION_SETTING_VIBRATE":
                        mIsVibrate = PreferencesUtils.getSharedPrefVibrate(mSharedPrefs);
                        break;
                    case "ACTION_SETTING_NOTIFICATION":
                        mIsEnableNotification = PreferencesUtils.getSharedPrefNotification(mSharedPrefs);
                        break;
                    default:
                        break;
                }
            }

            // From API 26 each start command that does not stop the service also puts it in the
            // foreground with its notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            }
        }

        return START_STICKY;
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = getPackageName();
        String channelName = getString(R.string.app_name);
        // The channel ID is the package name, and IMPORTANCE_NONE keeps the ongoing notification
        // from alerting.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = builder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_is_running_background))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The ID 2 passed with startForeground is the ID of this service's notification.
        startForeground(2, notification);
    }

    /**
     * Called by the panel when its closing animation finishes, so both windows are then removed.
     */
    public void onControlLayoutAnimationEnd() {
        closeControlCenterPopup();
    }

    public int getDeviceHeight(WindowManager windowManager) {
        return getWindowDisplayMetrics(windowManager).heightPixels;
    }

    /**
     * From API 17, getRealMetrics measures the whole display including system bars; older versions
     * fall back to getMetrics.
     */
    public final DisplayMetrics getWindowDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics;
    }

    public int getDeviceWidth(WindowManager windowManager) {
        return getWindowDisplayMetrics(windowManager).widthPixels;
    }

    /**
     * Lets the panel read whether the windows are currently open.
     */
    public boolean getIsOpenWindowPopup() {
        return isOpenWindow;
    }

    public void setIsOpenWindowPopup(boolean isOpenWindow) {
        this.isOpenWindow = isOpenWindow;
    }
}

/*
 * An expanded brightness panel with a vertical seek bar, a brightness icon and an auto-brightness
 * toggle. It writes slider changes straight to the system screen-brightness setting. On attach it
 * reads the current brightness and auto mode to set the slider, the icon and the toggle's look.
 * The toggle flips auto mode through BrightnessController and leaves the slider enabled only in
 * manual mode. On API 23 and above without write-settings permission, a user drag instead clears
 * the control center views, when an interface is registered, and starts RequestPermissionActivity.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.controllers.BrightnessController;
import com.dornerio.centrolcenterios.permissions.RequestPermissionActivity;
import com.dornerio.centrolcenterios.view.ControlCenterInteface;

public class BrightnessLayoutExpanded extends ConstraintLayoutFade implements VerticalSeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public BrightnessController mBrightnessController;
    public ControlCenterInteface mControlCenterInteface;
    public Context mContext;
    public AppCompatImageView mAutoBrightness;
    public AppCompatImageView mIconBrightness;
    public VerticalSeekBar mVerticalSeekBar;

    public BrightnessLayoutExpanded(Context context) {
        super(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mContext = context;
        // attachToRoot true makes the inflated children direct children of this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.brightness_expanded_layout, this, true);
        mVerticalSeekBar = this.findViewById(R.id.seekbar_brightness_expanded);
        mIconBrightness = this.findViewById(R.id.icon_brightness_expanded);
        mAutoBrightness = this.findViewById(R.id.auto_brightness_expanded);

        mVerticalSeekBar.setOnSeekBarChangeListener(this);
        mAutoBrightness.setOnClickListener(this);
        mBrightnessController = new BrightnessController(mContext);

    }
    /**
     * Picks one of four icons by brightness value: below 60, 60..129, 130..179, and 180 or more. A
     * value of 150 picks ic_brightness_2.
     */
    private void setIconBrightness(int value){
        if (value < 60) {
            mIconBrightness.setImageResource(R.drawable.ic_brightness_0);
        } else if (value < 130) {
            mIconBrightness.setImageResource(R.drawable.ic_brightness_1);
        } else if (value < 180) {
            mIconBrightness.setImageResource(R.drawable.ic_brightness_2);
        } else {
            mIconBrightness.setImageResource(R.drawable.ic_brightness);
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        // Only user-driven changes on this panel's slider are acted on.
        if (fromUser && verticalSeekBar.getId() == R.id.seekbar_brightness_expanded) {
            // Settings.System.canWrite only exists from API 23, and writing SCREEN_BRIGHTNESS
            // needs that permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this.mContext)) {
                if (this.mControlCenterInteface != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.mControlCenterInteface.removeAllViews();
                    }
                }
                Intent intent = new Intent(this.mContext, RequestPermissionActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("EXTRA_SETTINGS_PERMISSION");
                this.mContext.startActivity(intent);
            } else if (this.mBrightnessController != null) {
                setIconBrightness(progress);
                // The progress is written unchanged, so the slider's range must match the
                // setting's scale.
                Settings.System.putInt(this.mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

    }

    @Override
    public void onLongPressTouch(VerticalSeekBar verticalSeekBar) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Shows the current auto-brightness state each time the panel is attached; the slider is
        // enabled only while brightness is manual, as onClick leaves it.
        if (!mBrightnessController.isScreenBrightnessStatus()) {
            mAutoBrightness.setAlpha(0.3f);
            mVerticalSeekBar.setEnabled(true);
        } else {
            mAutoBrightness.setAlpha(1f);
            mVerticalSeekBar.setEnabled(false);
        }
        try {
            // getInt without a default throws when the setting is missing. In that case the slider
            // and icon keep their previous values.
            int value = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            setIconBrightness(value);
            mVerticalSeekBar.setProgress(value);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.auto_brightness_expanded) {
            // Reads the current mode, enables the slider exactly when auto was on (that is, when
            // switching to manual), and stores the opposite mode. The toggle then fades over 300
            // ms to 0.3 for manual or to 1.0 for auto.
            boolean isAuto = mBrightnessController.isScreenBrightnessStatus();
            mVerticalSeekBar.setEnabled(isAuto);
            mBrightnessController.setScreenBrightnessStatus(!isAuto);
            if (isAuto)
                mAutoBrightness.animate().setDuration(300).alpha(0.3f).start();
            else
                mAutoBrightness.animate().setDuration(300).alpha(1.0f).start();
        }

    }

    /**
     * The registered interface is used only on the permission path, to clear views before the
     * permission screen opens.
     */
    public void setOnStartPermissionBrightnessListener(ControlCenterInteface mControlCenterInteface) {
        this.mControlCenterInteface = mControlCenterInteface;

    }
}

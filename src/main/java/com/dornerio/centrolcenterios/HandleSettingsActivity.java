/*
 * Settings screen for the control-center handle: the user picks its screen edge, width, height,
 * color and two overlay behaviors. Each choice is written to the "MyPref" shared preferences and
 * then announced to ControlCenterService with an action intent, so the running handle applies it.
 * onCreate binds the views and listeners, shows or hides the overlay and hide-on-keyboard rows by
 * API level and navigation-bar detection, then restoreViewValue copies the saved values back into
 * the widgets. Both switches need the draw-over-apps permission; when it is missing they open the
 * system permission page, and onActivityResult records the outcome. While hide-on-keyboard is on,
 * the overlay switch is disabled.
 */
package com.dornerio.centrolcenterios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.Constants;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

public class HandleSettingsActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener,
        ColorSeekBar.OnColorChangeListener {
    public RadioButton mRadioTop;
    public RadioButton mRadioBottom;
    public RadioButton mRadioRight;
    public RadioButton mRadioLeft;
    public AppCompatSeekBar mSeekBarSize;
    public AppCompatSeekBar mSeekBarSizeHeight;
    public ColorSeekBar mSeekBarColor;
    public Context mContext;
    public SwitchCompat mOverlay;
    public SwitchCompat mHideOnKeyboard;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which switch
     * asked for the overlay permission.
     */
    public final int REQUEST_HIDE_ON_KEYBOARD_PERMISSION = 999;
    public final int REQUEST_OVERLAY_PERMISSION = 888;
    public String TAG = HandleSettingsActivity.class.getSimpleName();
    /**
     * Opened in onCreate on "MyPref"; every preference getter and setter below goes through it, so
     * none of them may run before onCreate.
     */
    public SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mContext = getApplicationContext();
        mSharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        mRadioTop = this.findViewById(R.id.radio_top);
        mRadioLeft = this.findViewById(R.id.radio_left);
        mRadioRight = this.findViewById(R.id.radio_right);
        mRadioBottom = this.findViewById(R.id.radio_bottom);
        mSeekBarSize = this.findViewById(R.id.seekbar_action_view_size);
        mSeekBarSizeHeight = this.findViewById(R.id.seekbar_action_view_size_height);
        mSeekBarColor = this.findViewById(R.id.seekBar_color);
        mOverlay = this.findViewById(R.id.switch_overlay);
        mHideOnKeyboard = this.findViewById(R.id.hide_on_keyboard);
        TextView mHideOnKeyboardText = this.findViewById(R.id.hide_on_keyboard_text);

        mSeekBarSize.setOnSeekBarChangeListener(this);
        mSeekBarSizeHeight.setOnSeekBarChangeListener(this);
        mSeekBarColor.setOnColorChangeListener(this);
        RadioGroup mRadioGroup = this.findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mOverlay.setOnCheckedChangeListener(this);

        // The overlay switch and its label, textView6, stay visible only on API 19 to 24; on any
        // other level both are removed from the layout.
        if (Build.VERSION.SDK_INT >= 25 || Build.VERSION.SDK_INT <= 18) {
            mOverlay.setVisibility(View.GONE);
            findViewById(R.id.textView6).setVisibility(View.GONE);
        }

        // The hide-on-keyboard row is shown only below API 26 when hasNavBar finds a navigation
        // bar, and only then does the switch get its listener.
        if (Build.VERSION.SDK_INT < 26 && hasNavBar()) {
            mHideOnKeyboard.setVisibility(View.VISIBLE);
            mHideOnKeyboardText.setVisibility(View.VISIBLE);
            mHideOnKeyboard.setOnCheckedChangeListener(this);
        }

        // Runs after the listeners above are attached, so checking a radio button or changing seek
        // bar progress here can re-enter the handlers, which store the same values again and send
        // update intents to the service.
        restoreViewValue();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation plays only when leaving with back; going up through
        // onSupportNavigateUp finishes without it.
        overridePendingTransition(R.anim.empty_anim, R.anim.left_to_right);
    }

    /**
     * Maps the checked radio button to a Constants.DIRECTION value, saves it as "position" and
     * asks the service to reposition; an id that is not one of the four radios returns before
     * anything is stored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int value;
        switch (checkedId) {
            case R.id.radio_top:
                value = Constants.DIRECTION.TOP;
                break;
            case R.id.radio_left:
                value = Constants.DIRECTION.LEFT;
                break;
            case R.id.radio_right:
                value = Constants.DIRECTION.RIGHT;
                break;
            case R.id.radio_bottom:
                value = Constants.DIRECTION.BOTTOM;
                break;
            default:
                return;
        }

        setIntPreference("position", value);
        forceUpdatePosition();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars store their raw progress under their own key and then send the same
        // ACTION_UPDATE_SIZE intent. Progress set from code, where fromUser is false, is stored as
        // well.
        if (seekBar != null && seekBar.getId() == R.id.seekbar_action_view_size) {
            setIntPreference("action_view_size", progress);
            forceUpdateSize();
        } else if (seekBar.getId() == R.id.seekbar_action_view_size_height) {
            setIntPreference("action_view_size_height", progress);
            forceUpdateSize();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        // ACTION_DO_SETTINGS is sent each time the screen comes to the front, including the first
        // time right after onCreate.
        startSettingsService();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * From API 26 the service is started with startForegroundService, which requires the service
     * to call startForeground soon after starting; older levels use startService.
     */
    private void startSettingsService() {
        Intent i = new Intent(mContext, ControlCenterService.class);
        i.setAction("ACTION_DO_SETTINGS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else startService(i);
    }

    /**
     * Same start pattern as startSettingsService; the four helpers differ only in the action
     * string they send.
     */
    private void forceUpdateSize() {
        Intent i = new Intent(this, ControlCenterService.class);
        i.setAction("ACTION_UPDATE_SIZE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else startService(i);
    }

    /**
     * Sent after a new "position" value has been saved.
     */
    private void forceUpdatePosition() {
        Intent i = new Intent(this, ControlCenterService.class);
        i.setAction("ACTION_UPDATE_POSITION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else startService(i);
    }

    /**
     * Sent once the color, color-bar position and alpha position have all been saved.
     */
    private void forceUpdateColor() {
        Intent i = new Intent(this, ControlCenterService.class);
        i.setAction("ACTION_UPDATE_COLOR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else startService(i);
    }

    @Override
    public void onColorChangeListener(int colorBarValue, int alphaBarValue, int color) {
        try {
            setIntPreference("action_view_color_choice", color);
            setIntPreference("action_view_color_position", colorBarValue);
            setIntPreference("action_view_alpha_choice", alphaBarValue);
            forceUpdateColor();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView != null) {
            switch (buttonView.getId()) {
                // Turning hide-on-keyboard on disables the overlay switch, and turning it off
                // enables it again.
                case R.id.hide_on_keyboard: {
                    if (!isChecked) {
                        setBoolPreference("hide_on_keyboard", false);
                        if (mOverlay != null) {
                            mOverlay.setEnabled(true);
                        }
                    } else {
                        if (doNotHaveOverlayPermission()) {
                            requestHideOnKeyboard();
                        } else {
                            setBoolPreference("hide_on_keyboard", true);
                            if (mOverlay != null) {
                                mOverlay.setEnabled(false);
                            }
                        }
                    }
                }
                break;
                case R.id.switch_overlay: {
                    if (!isChecked) {
                        setBoolPreference("overlay", false);
                    } else {
                        if (doNotHaveOverlayPermission()) {
                            requestScreenOverlay();
                        } else {
                            setBoolPreference("overlay", true);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private boolean doNotHaveOverlayPermission() {
        // True only on API 23 and up when drawing over other apps is not allowed; below API 23
        // there is no runtime check, so it returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this);
    }

    /**
     * Opens the system overlay-permission page for this package with
     * REQUEST_HIDE_ON_KEYBOARD_PERMISSION; if the page cannot be launched, the switch is unchecked
     * again.
     */
    private void requestHideOnKeyboard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) { // Nếu Not allow
                // Ask to request overlay permission
                try {
                    // Request to android permission
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // No new-task flag: in a new task the result would come back at once as cancelled.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, REQUEST_HIDE_ON_KEYBOARD_PERMISSION);
                    overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
                } catch (Throwable e) {
                    e.getMessage();
                    mHideOnKeyboard.setChecked(false);
                }
            } else {
                setBoolPreference("overlay", true);
            }
        }
    }

    /**
     * Counterpart of requestHideOnKeyboard for the overlay switch, using
     * REQUEST_OVERLAY_PERMISSION; a launch failure unchecks the overlay switch.
     */
    private void requestScreenOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) { // Nếu Not allow
                // Ask to request overlay permission
                try {
                    // Request to android permission
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // No new-task flag: in a new task the result would come back at once as cancelled.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                    overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
                } catch (Throwable e) {
                    e.getMessage();
                    mOverlay.setChecked(false);
                }
            } else {
                setBoolPreference("overlay", true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_OVERLAY_PERMISSION: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        setBoolPreference("overlay", true);
                    } else {
                        // On denial the stored value is set to false and the switch is unchecked,
                        // which calls onCheckedChanged with false.
                        setBoolPreference("overlay", false);
                        if (mOverlay != null) {
                            mOverlay.setChecked(false);
                        }
                    }
                }
            }
            break;
            // On grant hide-on-keyboard is stored and the overlay switch disabled. On denial the
            // switch is unchecked and the overlay switch enabled again, which returns to the state
            // from before the request.
            case REQUEST_HIDE_ON_KEYBOARD_PERMISSION: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        setBoolPreference("hide_on_keyboard", true);
                        if (mOverlay != null) {
                            mOverlay.setEnabled(false);
                        }
                    } else {
                        setBoolPreference("hide_on_keyboard", false);
                        if (mHideOnKeyboard != null) {
                            mHideOnKeyboard.setChecked(false);
                        }
                        if (mOverlay != null) {
                            mOverlay.setEnabled(true);
                        }
                    }
                }
            }
            break;
            default: {
            }
        }
    }

    /**
     * Decides whether the device shows an on-screen navigation bar. From API 17 it compares the
     * full display size with the area usable by apps: for example a real height of 1920 against a
     * usable height of 1794 means rows taken by a bar, so it returns true. When the sizes match,
     * and below API 17, it falls back to the framework resource config_showNavigationBar. Any
     * exception gives false.
     */
    private boolean hasNavBar() {
        try {
            Resources resources = getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WindowManager windowManager = this.getWindowManager();
                Point size = new Point();
                Point realSize = new Point();
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                realSize.x = metrics.widthPixels;
                realSize.y = metrics.heightPixels;
                windowManager.getDefaultDisplay().getSize(size);
                if (realSize.y > size.y || realSize.x > size.x) {
                    return true;
                } else {
                    // getIdentifier returns 0 when no such resource exists, hence the id > 0 check
                    // before reading it.
                    int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                    return (id > 0 && resources.getBoolean(id));
                }
            } else {
                int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                return (id > 0 && resources.getBoolean(id));
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Writes one boolean to "MyPref"; a null key writes nothing, and exceptions are caught here,
     * so callers never see a failure.
     */
    private void setBoolPreference(@Nullable String key, boolean value) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (key != null) {
                editor.putBoolean(key, value);
                editor.apply();
                editor.commit();
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Integer counterpart of setBoolPreference, with the same handling of a null key and of
     * exceptions.
     */
    private void setIntPreference(@Nullable String key, int value) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (key != null) {
                editor.putInt(key, value);
                editor.apply();
                editor.commit();
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Returns defaultValue when the key is absent, or when reading throws, for example a
     * ClassCastException when the key holds a value that is not an int.
     */
    private int getIntPreferences(String key, int defaultValue) {
        try {
            return mSharedPreferences.getInt(key, defaultValue);
        } catch (Throwable e) {
            e.getMessage();
            return defaultValue;
        }
    }

    private boolean getBoolPreferences(String key, boolean defaultValue) {
        try {
            return mSharedPreferences.getBoolean(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    private void restoreViewValue() {
        // When no position is saved, the default is left if a navigation bar is detected and
        // right otherwise.
        int mPosition = getIntPreferences("position", hasNavBar() ? Constants.DIRECTION.LEFT : Constants.DIRECTION.RIGHT);
        // A stored value that matches none of the four directions leaves every radio button
        // unchecked.
        if (mPosition == Constants.DIRECTION.TOP) mRadioTop.setChecked(true);
        else if (mPosition == Constants.DIRECTION.LEFT) mRadioLeft.setChecked(true);
        else if (mPosition == Constants.DIRECTION.RIGHT) mRadioRight.setChecked(true);
        else if (mPosition == Constants.DIRECTION.BOTTOM)
            mRadioBottom.setChecked(true);
        // Defaults when nothing is saved: width 100, height 50, color-bar position 110, alpha
        // position 145, and both switches off.
        if (mSeekBarSize != null)
            mSeekBarSize.setProgress(getIntPreferences("action_view_size", 100));
        if (mSeekBarSizeHeight != null)
            mSeekBarSizeHeight.setProgress(getIntPreferences("action_view_size_height", 50));
        if (mSeekBarColor != null) {
            mSeekBarColor.setColorBarPosition(getIntPreferences("action_view_color_position", 110));
            mSeekBarColor.setAlphaBarPosition(getIntPreferences("action_view_alpha_choice", 145));
        }
        if (mOverlay != null) {
            mOverlay.setChecked(getBoolPreferences("overlay", false));
            // The overlay switch starts disabled whenever hide-on-keyboard is saved as on, the
            // same rule onCheckedChanged applies.
            mOverlay.setEnabled(!getBoolPreferences("hide_on_keyboard", false));
        }
        if (mHideOnKeyboard != null) {
            mHideOnKeyboard.setChecked(getBoolPreferences("hide_on_keyboard", false));
        }
    }
}

/*
 * Robolectric tests that open the panel the service builds and drive its controls by taps, drags
 * and long presses. They check the shadowed system state behind each control: Wi-Fi, Bluetooth,
 * sync, rotation, ringer, screen timeout, brightness and volume. Where a permission is missing,
 * they check the settings or permission page that gets started instead. Several toggles apply only
 * after a delay, so the tests advance the main looper by set amounts with idleFor. Slider values
 * are written off the main thread, so waitFor polls in real time. The last test exercises
 * VerticalSeekBar and AbsVerticalSeekBar directly, without a service.
 */
package com.dornerio.centrolcenterios;

import static com.dornerio.centrolcenterios.PanelWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dornerio.centrolcenterios.customviews.AbsVerticalSeekBar;
import com.dornerio.centrolcenterios.customviews.BrightnessLayoutExpanded;
import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;
import com.dornerio.centrolcenterios.customviews.SoundModeLayoutExpanded;
import com.dornerio.centrolcenterios.customviews.VerticalSeekBar;
import com.dornerio.centrolcenterios.permissions.RequestPermissionActivity;
import com.dornerio.centrolcenterios.view.SilentActionView;
import com.dornerio.centrolcenterios.view.WifiActionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's own controls acting on the system, driven as the service builds the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelControlsTest {

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Settings.System values are read and written through this resolver, both to set up a test
        // and to check what a control wrote.
        mResolver = mApp.getContentResolver();
    }

    private ControlSwipeListener open() {
        // Each call starts a fresh service, so a test calls this once and reuses openPanel
        // afterwards to reopen the same handle.
        startService();
        return openPanel();
    }

    private Intent nextActivity() {
        // Takes the oldest started activity not yet taken, so each call sees the next one and
        // earlier starts cannot match a later assert.
        return shadowOf(mApp).getNextStartedActivity();
    }

    // A touch at a fraction of the slider's height from its bottom
    private static void drag(VerticalSeekBar seekBar, float fromBottom) {
        // Screen y grows downward, so a fraction measured from the bottom becomes 1 minus that
        // fraction of the height: 0.75 on a 300 px bar gives y = 75.
        float y = seekBar.getHeight() * (1 - fromBottom);
        // Down and up at the same point with no move, so the slider sees a single tap at that
        // height.
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, y));
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, y));
    }

    // The worker thread writes the sliders' values
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits up to 100 rounds of 10 ms of real time without idling the looper, since the value
        // comes from a worker thread; the final assert fails the test if it never turns true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectionTogglesFlipAtOnceAndSwitchAfterTheLastTap() {
        // Wi-Fi and Bluetooth start off and sync starts on, so one effective tap on each must
        // reverse it.
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        ContentResolver.setMasterSyncAutomatically(true);
        ControlSwipeListener panel = open();

        WifiActionView wifiView = panel.findViewById(R.id.wifi_action);
        wifiView.performClick();
        // The view's state flips at the tap, before any system call has been made.
        assertTrue(wifiView.getState());
        idleFor(50);
        wifiView.performClick();
        // The second tap comes 50 ms after the first, inside the delay, so after 110 ms in all
        // Wi-Fi is still off and the view is back to its first state.
        idleFor(60);
        // The first tap's switch was dropped for the second
        assertFalse(wifi.isWifiEnabled());
        wifiView.performClick();
        // 150 ms after a lone tap is enough for the delayed switch to reach the WifiManager.
        idleFor(150);
        assertTrue(wifi.isWifiEnabled());

        // Bluetooth and sync are tapped back to back and share one 150 ms wait, so each control
        // keeps its own pending switch.
        panel.findViewById(R.id.bluetooth_action).performClick();
        panel.findViewById(R.id.sync_action).performClick();
        idleFor(150);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void rotationLockWritesTheSettingOrAsksForThePermission() {
        // Rotation starts on, so a tap with the permission granted must write 0 after the delay.
        Settings.System.putInt(mResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        ControlSwipeListener panel = open();
        panel.findViewById(R.id.action_rotate).performClick();
        idleFor(150);
        assertEquals(0, Settings.System.getInt(mResolver, Settings.System.ACCELEROMETER_ROTATION, -1));

        // With the write-settings op refused, the same tap opens the system page to grant it and
        // closes the panel, and the setting is not written.
        denyWriteSettings();
        panel.findViewById(R.id.action_rotate).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
        assertPanelClosed();
    }

    @Test
    public void silentSetsTheRingerAfterTheLastTapOrOpensThePolicyPage() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts normal, and policy access is granted so the app may change it.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        ControlSwipeListener panel = open();

        panel.findViewById(R.id.action_silent).performClick();
        // Applied later, not at the tap
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // 400 ms is enough for the delayed ringer change; a second tap then goes back to normal.
        idleFor(400);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        panel.findViewById(R.id.action_silent).performClick();
        idleFor(400);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Silenced elsewhere while the panel was closed: the next tap turns it off
        fling(panel, 600, 300, 600, 900);
        // The ringer is set to silent while no panel is shown, so the reopened panel must read the
        // current mode rather than keep the one it last set.
        assertPanelClosed();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        panel = openPanel();
        panel.findViewById(R.id.action_silent).performClick();
        idleFor(400);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Without policy access a tap leaves the ringer as it is and starts the policy access
        // settings page.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        panel.findViewById(R.id.action_silent).performClick();
        idleFor(400);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());

        // On a wide view the pill is centred: its sides from the width, its top and bottom from the height
        SilentActionView wide = LayoutInflater.from(mApp).inflate(R.layout.control_layout, new FrameLayout(mApp), true).findViewById(R.id.action_silent);
        // On a 120 by 60 view the pill spans 48 across and 24 down, leaving 36 on each side and 18
        // above and below.
        wide.layout(0, 0, 120, 60);
        assertEquals(List.of(36, 18, 84, 42), List.of(wide.left, wide.top, wide.right, wide.bottom));
    }

    @Test
    public void airplaneOpensItsSettingsAndClosesThePanel() {
        // Airplane mode is not switched from here; the tap only opens its system settings page and
        // closes the panel.
        ControlSwipeListener panel = open();
        panel.findViewById(R.id.airplane_action).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        assertPanelClosed();
    }

    @Test
    public void screenTimeoutShowsTheCurrentValueAndWritesTheChosenOne() {
        // Starts at one minute, which is index 2 of the buttons, so the first chooser shown marks
        // that button red.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ControlSwipeListener panel = open();
        int[] buttons = {R.id.time_out_15s, R.id.time_out_30s, R.id.time_out_1m, R.id.time_out_2m, R.id.time_out_10m, R.id.time_out_30m};
        int[] millis = {15000, 30000, 60000, 120000, 600000, 1800000};
        for (int i = 0; i < buttons.length; i++) {
            panel.findViewById(R.id.action_time_out).performClick();
            View layout = panel.getScreenTimeOutLayout();
            assertEquals(View.VISIBLE, layout.getVisibility());
            // Opening the chooser hides the panel's main layout; choosing a value shows it again.
            assertEquals(View.GONE, panel.getConstraintLayoutAnimation().getVisibility());
            // After the first pass the current value is the one written on the pass before. For
            // example, at i = 3 the 1-minute button, chosen at i = 2, is the one shown red.
            int shown = i == 0 ? 2 : i - 1;
            assertEquals(Color.RED, ((Button) layout.findViewById(buttons[shown])).getCurrentTextColor());
            layout.findViewById(buttons[i]).performClick();
            assertEquals(millis[i], Settings.System.getInt(mResolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
            // The panel comes back
            assertEquals(View.GONE, layout.getVisibility());
            assertEquals(View.VISIBLE, panel.getConstraintLayoutAnimation().getVisibility());
        }

        // The loop ends having written 30 minutes. With writes refused, tapping 15 s leaves
        // 1800000 in place and opens the write-settings page.
        denyWriteSettings();
        panel.findViewById(R.id.action_time_out).performClick();
        panel.getScreenTimeOutLayout().findViewById(R.id.time_out_15s).performClick();
        assertEquals(1800000, Settings.System.getInt(mResolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void slidersStartFromTheSystemAndWriteBrightnessAndVolume() throws Exception {
        // Brightness starts at 30 in automatic mode, and music volume starts at its maximum.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, 30);
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        ControlSwipeListener panel = open();

        // The slider takes its start value from the system setting. isDrawbleState is checked
        // false for the icons named ic_brightness_0 and ic_volume at these start values.
        assertEquals(30, panel.mSeekbarBrightness.getProgress());
        assertFalse(panel.isDrawbleState(panel.mIconBrightness, R.drawable.ic_brightness_0));
        assertFalse(panel.isDrawbleState(panel.mIconVolume, R.drawable.ic_volume));

        drag(panel.mSeekbarBrightness, 0.75f);
        int progress = panel.mSeekbarBrightness.getProgress();
        // A touch three quarters up a 255-step slider gives 0.75 × 255 = 191.25, so 191 within one
        // step.
        assertEquals(191, progress, 1);
        assertFalse(panel.isDrawbleState(panel.mIconBrightness, R.drawable.ic_brightness));
        // The touch itself switches brightness to manual at once; the level then reaches the
        // setting later from the worker thread.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        waitFor(() -> Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, 0) == progress);

        // 0.4 up the volume slider must bring the music stream below its maximum.
        drag((VerticalSeekBar) panel.findViewById(R.id.seekbar_volume), 0.4f);
        assertFalse(panel.isDrawbleState(panel.mIconVolume, R.drawable.ic_volume_1));
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) < max);

        denyWriteSettings();
        // With writes refused, a brightness drag starts RequestPermissionActivity with the
        // settings-permission action instead of writing.
        drag(panel.mSeekbarBrightness, 0.2f);
        Intent ask = nextActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("EXTRA_SETTINGS_PERMISSION", ask.getAction());
    }

    @Test
    public void longPressOnASliderExpandsItAndAFlingClosesItWithThePanel() {
        ControlSwipeListener panel = open();
        VerticalSeekBar brightness = panel.mSeekbarBrightness;
        // A touch held for 1000 ms of looper time counts as a long press; the expanded brightness
        // view is then added as the panel's last child and the main layout is hidden.
        brightness.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        idleFor(1000);
        brightness.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(View.GONE, panel.getConstraintLayoutAnimation().getVisibility());
        assertTrue(panel.getChildAt(panel.getChildCount() - 1) instanceof BrightnessLayoutExpanded);
        // The touch made brightness manual: the button shows it faded and turns automatic on and
        // off again, the slider following
        View auto = panel.findViewById(R.id.auto_brightness_expanded);
        VerticalSeekBar expanded = panel.findViewById(R.id.seekbar_brightness_expanded);
        // Alpha 0.3 marks manual mode. Each tap on the auto button flips the mode after the delay,
        // and the expanded slider is enabled only in manual mode.
        assertEquals(0.3f, auto.getAlpha(), 0.01f);
        assertTrue(expanded.isEnabled());
        auto.performClick();
        idleFor(400);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(1f, auto.getAlpha(), 0.01f);
        assertFalse(expanded.isEnabled());
        auto.performClick();
        idleFor(400);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(0.3f, auto.getAlpha(), 0.01f);

        // A downward fling closes the panel even with the expanded view showing.
        fling(panel, 600, 300, 600, 900);
        assertPanelClosed();

        panel = openPanel();
        VerticalSeekBar volume = panel.findViewById(R.id.seekbar_volume);
        // The same long press on the volume slider opens the expanded sound-mode view instead.
        volume.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        idleFor(1000);
        volume.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        assertTrue(panel.getChildAt(panel.getChildCount() - 1) instanceof SoundModeLayoutExpanded);
    }

    @Test
    public void sliderTouchGivesProgressFromTheBottom() {
        VerticalSeekBar seekBar = new VerticalSeekBar(mApp, null);
        // A 255 maximum on a 300 px bar, so a height fraction maps directly onto progress.
        seekBar.setMax(255);
        List<String> heard = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                // Records each callback as text so the whole sequence and its order can be
                // compared at once.
                heard.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar bar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar bar) {
                heard.add("stop");
            }

            @Override
            public void onLongPressTouch(VerticalSeekBar bar) {
            }
        });
        seekBar.layout(0, 0, 50, 300);
        // y = 75 is 225 px from the bottom of 300, so 0.75 × 255 = 191. The move to 400 lies below
        // the bar and gives 0, and the release at -20 lies above it and gives 255.
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 75));
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 400));
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, -20));
        // 300 is clamped to 255, the value already held, so it adds no sixth entry.
        seekBar.setProgress(300);
        // Below the bar is 0, above it the maximum; code sets are clamped and reported as such
        assertEquals(List.of("start", "191 user", "0 user", "255 user", "stop"), heard.subList(0, 5));
        assertEquals(5, heard.size());

        // The base bar, made with the two-argument constructor as a layout does, takes touches and
        // dims its track when disabled
        AbsVerticalSeekBar plain = new AbsVerticalSeekBar(mApp, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.progressDrawable, "@drawable/slider_progress").build());
        // No max is set on the base bar; a down at y = 150 is half way up and reads 50, which fits
        // a maximum of 100.
        plain.layout(0, 0, 50, 300);
        plain.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 150));
        assertEquals(50, plain.getProgress());
        // When disabled, the progress drawable is dimmed to a partial alpha, neither hidden nor
        // fully opaque.
        plain.setEnabled(false);
        int alpha = plain.getProgressDrawable().getAlpha();
        assertTrue(alpha > 0 && alpha < 255);
    }
}

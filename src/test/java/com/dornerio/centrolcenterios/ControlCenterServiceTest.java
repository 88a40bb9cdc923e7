/*
 * Robolectric tests that start ControlCenterService with settings put in the "MyPref" preferences
 * and then check the windows it adds. They cover the edge handle's gravity and size, and how the
 * handle reacts to HandleSettingsActivity's commands. They also cover opening the panel from the
 * handle and closing it by fling or by a background click, the swipe direction codes, rebuilding
 * and stopping, and the blur helper. The service is driven by handing it intent actions through
 * the PanelWindows helpers, and results are read from the window list and the handle's layout
 * params. Preferences are written with commit() before the service starts, so it sees them at
 * startup.
 */
package com.dornerio.centrolcenterios;

import static com.dornerio.centrolcenterios.PanelWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;
import com.dornerio.centrolcenterios.customviews.FlashActionView;
import com.dornerio.centrolcenterios.customviews.RelativeLayoutSwipeListener;
import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.BitmapEditor;
import com.dornerio.centrolcenterios.utils.Constants;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The edge handle, its settings screen, and opening and closing the panel over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterServiceTest {

    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // The file the service and activities read; Robolectric gives each test a fresh
        // application, so values never carry over between tests.
        mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * The handle window's params exactly as the service last set them.
     */
    private static WindowManager.LayoutParams handleParams() {
        return (WindowManager.LayoutParams) handle().getLayoutParams();
    }

    /**
     * Truncates the resource's float pixel size so expected values compare with the int layout
     * params.
     */
    private static int dimen(int id) {
        return (int) RuntimeEnvironment.getApplication().getResources().getDimension(id);
    }

    @Test
    public void handleSitsAtTheSavedEdgeWithTheSavedSize() {
        // Position 3 is the left edge. As these assertions expect, a size of 100 gives twice the
        // base dimension and 50 gives it once: height is icon_touch_size times 2, and width is
        // icon_touch_size_height times 1.
        mPrefs.edit().putInt("position", 3).putInt("action_view_size", 100).putInt("action_view_size_height", 50).commit();
        startService();

        // Before the panel opens, the handle is the only window.
        assertEquals(1, views().size());
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT, handleParams().gravity);
        // On a side edge the long side runs along the edge
        assertEquals(dimen(R.dimen.icon_touch_size_height), handleParams().width);
        assertEquals(dimen(R.dimen.icon_touch_size) * 2, handleParams().height);
    }

    @Test
    public void handleSettingsMoveResizeAndRecolourTheRunningHandle() {
        ControlCenterService service = startService();
        // setup() takes the activity through create, start and resume; the loop below drains the
        // services it started on its own, so later reads see only those caused by each change.
        ActivityController<HandleSettingsActivity> controller = Robolectric.buildActivity(HandleSettingsActivity.class).setup();
        HandleSettingsActivity activity = controller.get();
        while (shadowOf(activity).getNextStartedService() != null) ;

        ((RadioButton) activity.findViewById(R.id.radio_top)).setChecked(true);
        // Checking the radio saves at once, before the service hears of it.
        assertEquals(0, mPrefs.getInt("position", -1));
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals("ACTION_UPDATE_POSITION", sent.getAction());
        // Robolectric records startService calls without running them, so command hands the
        // recorded action to the running service by hand.
        command(service, sent.getAction());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, handleParams().gravity);

        ((SeekBar) activity.findViewById(R.id.seekbar_action_view_size_height)).setProgress(100);
        // Progress 100 on the height bar should double icon_touch_size_height once the service
        // applies it.
        assertEquals("ACTION_UPDATE_SIZE", shadowOf(activity).getNextStartedService().getAction());
        command(service, "ACTION_UPDATE_SIZE");
        assertEquals(dimen(R.dimen.icon_touch_size_height) * 2, handleParams().height);

        ColorSeekBar colorBar = activity.findViewById(R.id.seekBar_color);
        // The bar has no size until laid out; 256 by 64 gives touches room, with y 10 on the
        // colour strip and y 50 on the alpha strip.
        colorBar.layout(0, 0, 256, 64);
        colorBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10));
        assertEquals("ACTION_UPDATE_COLOR", shadowOf(activity).getNextStartedService().getAction());
        // The saved int carries the alpha bar's value in its top byte, so the alpha is forced to
        // opaque before comparing with red.
        assertEquals(Color.RED, mPrefs.getInt("action_view_color_choice", 0) | 0xff000000);
        command(service, "ACTION_UPDATE_COLOR");
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) ((ImageView) handle()).getDrawable())
                .findDrawableByLayerId(R.id.background_color);
        // The handle's coloured layer takes the saved int whole, alpha included.
        assertEquals(mPrefs.getInt("action_view_color_choice", 0), shape.getColor().getDefaultColor());
        // One touch moves the colour strip and one the alpha strip; afterwards the saved alpha and
        // the saved colour's alpha byte must agree.
        colorBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 128, 10));
        colorBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 64, 50));
        int alpha = mPrefs.getInt("action_view_alpha_choice", -1);
        assertEquals(alpha, Color.alpha(mPrefs.getInt("action_view_color_choice", 0)));
        // Destroyed so the next instance can only learn the settings from the preferences.
        controller.pause().stop().destroy();

        // Opened again, the screen shows what was saved; moving one colour bar reports the other's
        HandleSettingsActivity again = Robolectric.buildActivity(HandleSettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_top)).isChecked());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.seekbar_action_view_size_height)).getProgress());
        // The touch on the colour strip reports the alpha bar still at the value saved above.
        assertEquals(alpha, restoredBarValue(again, 10, 1));
        // A fresh activity again; the colour bar is expected to report 127, left by the earlier
        // touch at x 128.
        assertEquals(127, restoredBarValue(Robolectric.buildActivity(HandleSettingsActivity.class).setup().get(), 50, 0));
    }

    // Touches the colour bar (y 10) or the alpha bar (y 50) and returns the value reported for index
    private static int restoredBarValue(HandleSettingsActivity activity, float y, int index) {
        // An array because the lambda may only capture effectively final locals.
        int[] heard = new int[2];
        ColorSeekBar colorBar = activity.findViewById(R.id.seekBar_color);
        colorBar.setOnColorChangeListener((colorBarValue, alphaBarValue, color) -> {
            heard[0] = colorBarValue;
            heard[1] = alphaBarValue;
        });
        colorBar.layout(0, 0, 256, 64);
        colorBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, y));
        return heard[index];
    }

    @Test
    public void handleOpensThePanelOnceFromItsEdgeAndAFlingClosesIt() {
        // Left edge again, so opening runs from the left.
        mPrefs.edit().putInt("position", 3).commit();
        startService();
        ControlSwipeListener panel = openPanel();

        // Handle, background and panel: opening adds two windows.
        assertEquals(3, views().size());
        // Direction 3 is the same code a leftward fling yields in the direction test, matching the
        // left edge.
        assertEquals(3, panel.getDirectAnimation());
        assertEquals(View.VISIBLE, panel.getConstraintLayoutAnimation().getVisibility());
        openPanel();
        // A second open while open adds no windows.
        assertEquals(3, views().size());

        // A fling from x 600 to x 100 at y 500 is leftward, back toward the handle's edge.
        fling(panel, 600, 500, 100, 500);
        assertPanelClosed();

        // The panel can open again after a fling closed it.
        openPanel();
        assertEquals(3, views().size());
    }

    @Test
    public void aClickOnTheBackgroundFadesItOutAndClosesThePanel() {
        startService();
        openPanel();
        View background = views().get(1);
        // Lets the fade-in finish before checking full opacity.
        idleFor(1000);
        assertEquals(1f, background.getAlpha(), 0.01f);

        background.performClick();
        assertPanelClosed();
    }

    @Test
    public void flingDirectionsFollowTheDominantAxis() {
        List<Integer> codes = new ArrayList<>();
        // Built directly, with no service, to test only its gesture detection.
        RelativeLayoutSwipeListener layout = new RelativeLayoutSwipeListener(RuntimeEnvironment.getApplication());
        layout.setOnSwipeListener(new RelativeLayoutSwipeListener.OnControlSwipeListener() {
            @Override
            public void swipeDirection(int direction) {
                codes.add(direction);
            }

            @Override
            public void swipeDirectionByClick() {
            }
        });
        // Each pair is the x and y distance from (600, 600); in (300, 200) x dominates, and (50,
        // 0) is too short.
        float[][] flings = {{500, 0}, {-500, 0}, {0, 500}, {0, -500}, {300, 200}, {50, 0}};
        for (float[] move : flings) {
            fling(layout, 600, 600, 600 + move[0], 600 + move[1]);
        }
        // right, left, down, up, right again; a short move is no fling
        assertEquals(List.of(1, 3, 2, 0, 1), codes);
    }

    @Test
    public void controlAppRebuildsThePanelAndStopRemovesTheWindows() {
        mPrefs.edit().putString("favorite_action_choose", "control_clock").commit();
        ServiceController<ControlCenterService> controller = startServiceController();
        // Changed after startup, so it reaches the panel only through ACTION_CONTROL_APP.
        mPrefs.edit().putString("favorite_action_choose", "control_flashlight").commit();
        command(controller.get(), "ACTION_CONTROL_APP");

        ControlSwipeListener panel = openPanel();
        assertTrue(panel.mActionClick1 instanceof FlashActionView);

        // This action makes the service stop itself; destroy() then has to remove every window it
        // added.
        controller.withIntent(new Intent(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(views().isEmpty());
    }

    @Test
    public void blurKeepsAlphaAndSharesNoPixels() {
        // A new ARGB_8888 bitmap is all transparent, so the left ten columns end up opaque red and
        // the right ten stay clear.
        Bitmap source = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 4; y++) {
                source.setPixel(x, y, Color.RED);
            }
        }
        // Scale 1 keeps 20 by 4, and radius 2 averages 5 pixels. Pixel 0 clamps to pixels 0..2,
        // all red, and stays red. Pixel 19 covers 17..19, all clear, giving alpha 0. Pixel 10
        // covers 8..12 with two red, so its alpha is 2 * 255 / 5 = 102. All rows match, so the
        // vertical pass changes nothing.
        Bitmap blurred = BitmapEditor.FastBlurSupportAlpha(source, 1, 2);
        // Recycling the source before reading proves the result holds its own pixels.
        source.recycle();

        assertFalse(blurred.isRecycled());
        assertEquals(Color.RED, blurred.getPixel(0, 0));
        assertEquals(0, Color.alpha(blurred.getPixel(19, 0)));
        // Across the edge the alpha falls off gradually
        int edge = Color.alpha(blurred.getPixel(10, 0));
        assertTrue(edge > 0 && edge < 255);
    }
}

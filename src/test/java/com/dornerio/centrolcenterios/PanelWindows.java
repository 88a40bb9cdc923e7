/*
 * Static helpers shared by the tests to start ControlCenterService with the overlay permission,
 * send it later commands and find its overlay windows. They also build touch events, fake
 * installed apps, refuse the write-settings op and advance the main looper. The window lookups
 * read whatever the service has added, so a service must be started before handle, panel or
 * openPanel is used. Work the code posts to the main thread runs when idle or idleFor advances the
 * looper; assertPanelClosed relies on that to let the closing animation finish.
 */
package com.dornerio.centrolcenterios;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;
import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.Constants;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the service as MainActivity does, reads and touches its overlay windows, and
 * sets up the device around it.
 */
public class PanelWindows {

    public static ControlCenterService startService() {
        return startServiceController().get();
    }

    public static ServiceController<ControlCenterService> startServiceController() {
        // The overlay permission is granted before the service is created, since the service needs
        // it to add its windows.
        ShadowSettings.setCanDrawOverlays(true);
        // Starts with the foreground action and start id 1; later commands use start id 2.
        ServiceController<ControlCenterService> controller = Robolectric.buildService(ControlCenterService.class,
                new Intent().setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1);
        // Idling lets work posted during start finish, so the handle window exists when this
        // returns.
        idle();
        return controller;
    }

    public static void command(ControlCenterService service, String action) {
        // The service is called directly with a bare action intent, the same action a settings
        // screen would send.
        service.onStartCommand(new Intent(action), 0, 2);
        idle();
    }

    /**
     * The overlay windows, in the order they were added; activities' windows are left out.
     */
    public static List<View> views() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only application-overlay windows are kept, so activities started during a test do
            // not change the count or the order.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    public static View handle() {
        // The first overlay added is the handle.
        return views().get(0);
    }

    public static ControlSwipeListener panel() {
        // The first overlay that is a ControlSwipeListener, or null when no panel is on screen.
        for (View view : views()) {
            if (view instanceof ControlSwipeListener) {
                return (ControlSwipeListener) view;
            }
        }
        return null;
    }

    /**
     * Touches the handle as a finger does (down, then up) and lets the panel open.
     */
    public static ControlSwipeListener openPanel() {
        View handle = handle();
        // Down and up at one point with nothing between them is a tap, not a drag.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));
        // Idling lets the panel be added before it is looked up; panel() gives null if it did not
        // open.
        idle();
        return panel();
    }

    /**
     * A quick swipe in 50 ms: down, a move halfway, up.
     */
    public static void fling(View view, float fromX, float fromY, float toX, float toY) {
        MotionEvent down = event(MotionEvent.ACTION_DOWN, fromX, fromY);
        // All three events share the down time and are spaced 25 ms apart, so for example a 600 px
        // vertical swipe covers 600 px in 50 ms.
        long time = down.getDownTime();
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 25, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Lets the closing animation end and checks that only the handle is left.
     */
    public static void assertPanelClosed() {
        // One second is enough for the closing animation; after it exactly one overlay, the
        // handle, must remain.
        idleFor(1000);
        Assert.assertEquals(1, views().size());
    }

    public static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now, with meta state 0, which is enough for
        // single-finger touches.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Installs an app with a launcher activity, named after its package.
     */
    public static void installApp(String packageName) {
        // The launcher activity is the package plus ".Main", and it is given a MAIN and LAUNCHER
        // filter so queries for launchable apps find it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, launcher);
    }

    public static void denyWriteSettings() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package means the write-settings op reads as refused.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    public static void idleFor(long millis) {
        // idleFor moves the clock forward and runs tasks falling due in that span; idle runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

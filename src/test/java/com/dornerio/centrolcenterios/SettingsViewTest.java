/*
 * Robolectric tests that launch MainActivity and use SettingsView's switches and rows the way a
 * user does. Each switch writes its key in "MyPref" and asks for a start of the service with an
 * action. Started services are only recorded here, so the tests pass that action to a separately
 * started ControlCenterService through command and check its fields or its panel. The other tests
 * follow each row to the activity it starts, including store, share and rating links, and the
 * storage permission round trip for the wallpaper background.
 */
package com.dornerio.centrolcenterios;

import static com.dornerio.centrolcenterios.PanelWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.MotionEvent;

import com.dornerio.centrolcenterios.permissions.RequestPermissionActivity;
import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.Constants;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The launcher screen: MainActivity hosting SettingsView, as a user meets it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {

    private Application mApp;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = mApp.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // touch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // SwitchButton ignores performClick: it toggles on a short touch
    private static void toggle(Activity activity, int id) {
        SwitchButton switchButton = activity.findViewById(id);
        // A down and up at (10, 10), then an idle so the switch's change listener has run before
        // the test checks preferences.
        switchButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        switchButton.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        idle();
    }

    private static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent nextService(Activity activity) {
        // Takes the next recorded service start; nothing runs the service itself.
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void enableAsksForTheOverlayFirstThenStartsAndStopsTheService() {
        MainActivity activity = launch();
        // The first toggle saves the flag but starts no service yet; it asks for the overlay
        // permission with a request for a result.
        toggle(activity, R.id.switchEnable);

        assertTrue(mPrefs.getBoolean("app_enable", false));
        assertNull(nextService(activity));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // A RESULT_OK arriving with the permission now granted is what leads to the foreground
        // start intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        Intent start = nextService(activity);
        assertEquals(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION, start.getAction());
        assertEquals(ControlCenterService.class.getName(), start.getComponent().getClassName());

        // With the permission the foreground service draws its handle
        ControlCenterService service = startService();
        // A foreground notification is posted, and the only overlay is the handle.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, views().size());

        // A new launch reads the saved flag, so the switch shows checked without any tap.
        assertTrue(((SwitchButton) launch().findViewById(R.id.switchEnable)).isChecked());

        // The second toggle clears the flag and asks the service to stop with the stop action.
        toggle(activity, R.id.switchEnable);
        assertFalse(mPrefs.getBoolean("app_enable", true));
        assertEquals(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION, nextService(activity).getAction());
        assertFalse(((SwitchButton) launch().findViewById(R.id.switchEnable)).isChecked());
    }

    @Test
    public void notificationAndVibrationAreSavedAndTheServiceFollows() {
        MainActivity activity = launch();
        ControlCenterService service = startService();

        toggle(activity, R.id.switch_notification);
        // The notification switch starts on, so one tap saves false. Once the command reaches the
        // service, only its notification flag changes and vibration stays on.
        assertFalse(mPrefs.getBoolean("notification", true));
        Intent sent = nextService(activity);
        assertEquals("ACTION_SETTING_NOTIFICATION", sent.getAction());
        command(service, sent.getAction());
        assertFalse(service.mIsEnableNotification);
        assertTrue(service.mIsVibrate);

        toggle(activity, R.id.switch_vibration);
        assertFalse(mPrefs.getBoolean("vibration", true));
        command(service, nextService(activity).getAction());
        assertFalse(service.mIsVibrate);
    }

    @Test
    public void backgroundChoiceIsCheckedSavedAndPaintsThePanel() {
        // Choice 0 is saved first so the dialog opens with the first item checked.
        mPrefs.edit().putInt("preference_background", 0).commit();
        MainActivity activity = launch();
        ControlCenterService service = startService();
        activity.findViewById(R.id.wallpaper).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getCount());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Picking item 2 saves it and sends ACTION_WALLPAPER_APP; once the service handles that,
        // the opened panel has a bitmap background.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, mPrefs.getInt("preference_background", -1));
        Intent sent = nextService(activity);
        assertEquals("ACTION_WALLPAPER_APP", sent.getAction());
        command(service, sent.getAction());
        assertTrue(openPanel().getBackground() instanceof BitmapDrawable);

        // Switching back to 0 and resending the action repaints the panel that is still open with
        // a transparent colour.
        mPrefs.edit().putInt("preference_background", 0).commit();
        command(service, "ACTION_WALLPAPER_APP");
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) panel().getBackground()).getColor());
    }

    @Test
    public void wallpaperBackgroundAsksForStorageAndIsAskedForAgainOnceGranted() {
        // Choice 1 needs storage access, so starting the service starts RequestPermissionActivity
        // with the storage action.
        mPrefs.edit().putInt("preference_background", 1).commit();
        startService();
        Intent ask = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Constants.PERMISSION.EXTRA_STORAGE_PERMISSION, ask.getAction());

        ActivityController<RequestPermissionActivity> controller = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 100 with grant result 0, PERMISSION_GRANTED, makes the activity finish and
        // ask the service once more to apply the wallpaper.
        controller.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{0});
        assertTrue(controller.get().isFinishing());
        Intent again = shadowOf(mApp).getNextStartedService();
        assertEquals("ACTION_WALLPAPER_APP", again.getAction());

    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity activity = launch();
        // Each row index pairs with the screen at the same index; the position, colour and size
        // rows all open HandleSettingsActivity.
        int[] rows = {R.id.position, R.id.color, R.id.size, R.id.custom_control, R.id.music, R.id.record};
        Class<?>[] screens = {HandleSettingsActivity.class, HandleSettingsActivity.class, HandleSettingsActivity.class,
                CustomizeControls.class, MusicPlayerSettings.class, ProjectionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity(activity).getComponent().getClassName());
        }
    }

    @Test
    public void launcherRowsStartTheAppWhenInstalledElseItsStorePage() {
        MainActivity activity = launch();
        String launcher = activity.getString(R.string.launcher_package);
        // With the launcher package not installed, its row opens a store page whose link ends with
        // that package id.
        activity.findViewById(R.id.launcher).performClick();
        Intent store = nextActivity(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + launcher));

        PackageInfo info = new PackageInfo();
        info.packageName = launcher;
        // After the package is installed, the assistive touch row starts the launcher's activity
        // with hideLayoutIntro set.
        shadowOf(activity.getPackageManager()).installPackage(info);
        activity.findViewById(R.id.assistive_touch).performClick();
        Intent app = nextActivity(activity);
        assertEquals(activity.getString(R.string.launcher_package_activity), app.getComponent().getClassName());
        assertTrue(app.getBooleanExtra("hideLayoutIntro", false));
    }

    @Test
    public void shareRateAndMoreAppsOpenLinks() {
        MainActivity activity = launch();
        activity.findViewById(R.id.share_action).performClick();
        // Sharing goes through a chooser that wraps a text intent carrying this app's store id.
        Intent chooser = nextActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));

        activity.findViewById(R.id.rate).performClick();
        assertTrue(nextActivity(activity).getDataString().endsWith("details?id=" + activity.getPackageName()));

        // No app takes the market link, so the web page opens
        shadowOf(mApp).checkActivities(true);
        // checkActivities makes a start fail when no activity resolves the intent, so only the web
        // page intent registered here can open and the market link has to fall back to it.
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/dev?id="
                + activity.getString(R.string.team_id)));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        activity.findViewById(R.id.download).performClick();
        assertEquals(web.getData(), nextActivity(activity).getData());
    }
}

/*
 * Tests each kind of panel action slot against the app under Robolectric. Every test saves an
 * ordered list of slot keys in the "MyPref" preferences, starts the service and opens its panel.
 * It then clicks or long-presses a slot and checks what shadows recorded: started activities and
 * services, toasts, torch state and posted notifications. The capture and record tests go on to
 * drive CaptureScreenActivity and ProjectionActivity through their permission and consent results.
 * ProjectionActivity's static recorder controller is shared across tests, so it is cleared before
 * and after each one.
 */
package com.dornerio.centrolcenterios.customviews;

import static com.dornerio.centrolcenterios.PanelWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewStub;

import com.dornerio.centrolcenterios.CaptureScreenActivity;
import com.dornerio.centrolcenterios.CustomizeControls;
import com.dornerio.centrolcenterios.ProjectionActivity;
import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.controllers.ScreenRecordController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * The panel's action slots, each used from the panel as the service builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionSlotsTest {

    /**
     * Joins slot keys into the single string stored under "favorite_action_choose"; the ordering
     * test expects the panel to read that string back as separate keys in the same order.
     */
    private static final String SEPARATOR = "\u201a\u2017\u201a";

    private Application mApp;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // Both the application and its "MyPref" preferences are fetched again for each test,
        // because Robolectric gives each test a fresh application.
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = mApp.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A controller left over from an earlier test would change the record slot, since a tap
        // then goes to that controller instead of starting ProjectionActivity.
        ProjectionActivity.mScreenRecordController = null;
    }

    @After
    public void tearDown() {
        ProjectionActivity.mScreenRecordController = null;
    }

    private ControlSwipeListener panelWith(String... slots) {
        // commit writes the list before startService runs, so the service builds the panel from
        // these keys.
        mPrefs.edit().putString("favorite_action_choose", String.join(SEPARATOR, slots)).commit();
        startService();
        return openPanel();
    }

    private Intent nextActivity() {
        // Each call removes one intent from the shadow's queue of started activities, so null
        // means nothing further was started.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void slotsFollowTheSavedOrderAndUnknownKeysBecomeAppSlots() {
        ControlSwipeListener panel = panelWith("control_camera", "com.example.notes", "control_clock");
        assertTrue(panel.mActionClick1 instanceof CameraActionView);
        // A key that names no built-in control, here a package name, gives an app slot; the tag
        // checked is "1" for this second slot.
        assertTrue(panel.mActionClick2 instanceof CustomActionView);
        assertEquals("1", panel.mActionClick2.getTag());
        assertTrue(panel.mActionClick3 instanceof ClockActionView);
        // Only three keys were saved, so the fourth slot is still the unexpanded ViewStub.
        assertTrue(panel.findViewById(R.id.view_control_4) instanceof ViewStub);
    }

    @Test
    public void withNothingSavedTheDefaultSlotsShow() {
        // Removing the key, rather than saving an empty string, is what makes the panel fall back
        // to its six defaults, with no seventh slot.
        mPrefs.edit().remove("favorite_action_choose").commit();
        startService();
        ControlSwipeListener panel = openPanel();
        Class<?>[] defaults = {FlashActionView.class, ClockActionView.class, CalculatorActionView.class,
                CameraActionView.class, RecordActionView.class, ScreenshotActionView.class};
        View[] slots = {panel.mActionClick1, panel.mActionClick2, panel.mActionClick3, panel.mActionClick4,
                panel.mActionClick5, panel.mActionClick6};
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(defaults[i], slots[i].getClass());
        }
        assertNull(panel.mActionClick7);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOffAndClosesThePanel() throws Exception {
        CameraManager cameras = (CameraManager) mApp.getSystemService(Context.CAMERA_SERVICE);
        // The shadow camera manager knows no cameras until one is added, and camera "0" is the one
        // whose torch mode is checked.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        panelWith("control_flashlight").mActionClick1.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertPanelClosed();

        // The first click closed the panel, so it is reopened before the second click turns the
        // torch off.
        openPanel().mActionClick1.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void clockCalculatorAndCameraStartTheirAppsOrSayNoneIsThere() {
        ControlSwipeListener panel = panelWith("control_clock", "control_calculator", "control_camera");
        panel.mActionClick2.performClick();
        // Nothing is installed yet, so the calculator slot shows the not-found toast instead of
        // starting an activity.
        assertEquals(mApp.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
        panel.mActionClick3.performClick();
        // A count of 2 means the camera slot toasted too, and the null next activity confirms
        // neither slot started anything.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(nextActivity());
        panel.mActionClick1.performClick();
        // The clock slot starts ACTION_SET_ALARM even though no app is installed, unlike the other
        // two.
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextActivity().getAction());
        assertPanelClosed();

        installApp("com.example.calculator");
        installApp("com.example.camera");
        ResolveInfo capture = new ResolveInfo();
        capture.activityInfo = new android.content.pm.ActivityInfo();
        capture.activityInfo.packageName = "com.example.camera";
        capture.activityInfo.name = "com.example.camera.Capture";
        // A resolver is registered for the image-capture action, yet the launch checked below goes
        // to the installed package's Main class, not to this Capture activity.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), capture);
        panel = openPanel();
        panel.mActionClick2.performClick();
        assertEquals("com.example.calculator", nextActivity().getComponent().getPackageName());
        panel.mActionClick3.performClick();
        assertEquals("com.example.camera.Main", nextActivity().getComponent().getClassName());
    }

    @Test
    public void appSlotLaunchesItsAppAndALongPressOpensTheChooser() {
        installApp("com.example.notes");
        ControlSwipeListener panel = panelWith("control_clock", "com.example.notes", "com.example.missing");
        Drawable missingIcon = ((LayerDrawable) ((CustomActionView) panel.mActionClick3).getDrawable())
                .findDrawableByLayerId(R.id.none_action_item);
        // The slot for the uninstalled package shows the round add icon in its none_action_item
        // layer.
        assertEquals(R.drawable.ic_add_white_round, shadowOf(missingIcon).getCreatedFromResId());

        panel.mActionClick2.performClick();
        Intent launched = nextActivity();
        assertEquals("com.example.notes.Main", launched.getComponent().getClassName());
        // The panel lives in a service, not an activity, and Android needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity from such a context.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertPanelClosed();

        openPanel().mActionClick2.performLongClick();
        assertEquals(CustomizeControls.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void screenshotClosesThePanelAndCaptureSavesAJpegAndNotifies() throws Exception {
        panelWith("control_screenshot").mActionClick1.performClick();
        Intent capture = nextActivity();
        assertEquals(CaptureScreenActivity.class.getName(), capture.getComponent().getClassName());
        assertPanelClosed();

        // With storage granted, the capture screen goes on to ask for projection consent; the next
        // test shows a refusal makes it finish instead.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CaptureScreenActivity> controller = Robolectric.buildActivity(CaptureScreenActivity.class, capture).setup();
        CaptureScreenActivity activity = controller.get();
        // Consent is requested through startActivityForResult, aimed at the system UI
        // media-projection permission screen.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity",
                consent.getComponent().getClassName());

        // Robolectric's projection gives no frames: the screenshot is a bitmap made here
        Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.GREEN);
        // mImageUtil is private, so reflection swaps in an ImageUtil whose getScreenshot returns
        // the 40x30 green bitmap for any reader.
        Field imageUtil = CaptureScreenActivity.class.getDeclaredField("mImageUtil");
        imageUtil.setAccessible(true);
        imageUtil.set(activity, new ImageUtil(mApp) {
            @Override
            public Bitmap getScreenshot(ImageReader imageReader) {
                return screen;
            }
        });
        // The image listener is called by hand as if a frame had arrived; one image is enough to
        // save, notify and finish.
        activity.mImageReaderOnImageAvailableListener.onImageAvailable(activity.mImageReader);

        assertTrue(activity.isFinishing());
        // Later preview frames leave the texture the preview still shows
        boolean[] released = {false};
        SurfaceTexture texture = new SurfaceTexture(0) {
            @Override
            public void release() {
                released[0] = true;
            }
        };
        activity.mTextureView.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        activity.mTextureView.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        assertFalse(released[0]);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The capture notification is looked up under id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(mApp.getString(R.string.screenshot_captured), shadowOf(notification).getContentTitle());
        // The notification's content intent carries the Uri of the saved file; decoding it and
        // finding width 40 shows the full bitmap was written.
        Uri saved = shadowOf(notification.contentIntent).getSavedIntent().getData();
        try (InputStream in = mApp.getContentResolver().openInputStream(saved)) {
            Bitmap read = BitmapFactory.decodeStream(in);
            assertEquals(40, read.getWidth());
        }
    }

    @Test
    public void captureEndsWhenStorageOrConsentIsRefused() {
        ActivityController<CaptureScreenActivity> controller = Robolectric.buildActivity(CaptureScreenActivity.class).setup();
        CaptureScreenActivity activity = controller.get();
        // Request code 100 with grant result -1, which is PackageManager.PERMISSION_DENIED, ends
        // the screen before consent is asked.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(activity.isFinishing());

        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(CaptureScreenActivity.class).setup().get();
        // A cancelled consent result also finishes the activity, even with storage granted.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageRowsArePaddedPastTheScreenAndCroppedToIt() {
        ImageUtil imageUtil = new ImageUtil(mApp);
        ImageReader reader = imageUtil.createImageReader();
        int width = reader.getWidth();
        int height = reader.getHeight();
        // Each row carries three extra pixels, i.e. 12 bytes of padding: if width were 1080, a row
        // would be 1083 * 4 = 4332 bytes.
        int rowStride = (width + 3) * 4;
        ByteBuffer buffer = ByteBuffer.allocate(rowStride * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width + 3; x++) {
                // white inside the screen, clear in the padding
                byte value = (byte) (x < width ? 255 : 0);
                buffer.put(new byte[]{value, value, value, value});
            }
        }
        // The fill loop left the buffer's position at its end; rewinding lets getBitmap read from
        // the first byte.
        buffer.rewind();
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return 4; }
            public ByteBuffer getBuffer() { return buffer; }
        };
        Image image = new Image() {
            public int getFormat() { return android.graphics.PixelFormat.RGBA_8888; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Image.Plane[] getPlanes() { return new Image.Plane[]{plane}; }
            public void close() { }
        };

        // getBitmap has to honour the row stride and drop the padding: the result is exactly width
        // by height.
        Bitmap bitmap = imageUtil.getBitmap(image);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // The bottom-right pixel is the last in-screen pixel of the last row, so it must be white,
        // not the clear padding.
        assertEquals(Color.WHITE, bitmap.getPixel(width - 1, height - 1));
    }

    @Test
    public void recordAsksForConsentFirstAndTheRecorderStaysIdleWithoutAProjection() {
        panelWith("control_record").mActionClick1.performClick();
        // Without a controller, the record slot starts ProjectionActivity instead of recording.
        Intent record = nextActivity();
        assertEquals(ProjectionActivity.class.getName(), record.getComponent().getClassName());
        assertPanelClosed();

        ProjectionActivity activity = Robolectric.buildActivity(ProjectionActivity.class, record).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An OK result with an empty data intent makes the activity start its service with
        // "ACTION_SETUP_PROJECT", set the static controller and finish.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertEquals("ACTION_SETUP_PROJECT", shadowOf(activity).getNextStartedService().getAction());
        ScreenRecordController recorder = ProjectionActivity.mScreenRecordController;
        assertNotNull(recorder);
        assertTrue(activity.isFinishing());
        // Robolectric hands out no MediaProjection, so starting fails and says so
        assertFalse(recorder.isBusyRecorder());
        assertEquals(mApp.getString(R.string.screen_record_fail), ShadowToast.getTextOfLatestToast());

        // With a controller a tap goes straight to it, and the slot shows it idle
        while (nextActivity() != null) ;
        ControlSwipeListener panel = openPanel();
        // The idle slot shows the action_record drawable.
        assertEquals(R.drawable.action_record, shadowOf(((RecordActionView) panel.mActionClick1).getDrawable()).getCreatedFromResId());
        panel.mActionClick1.performClick();
        assertNull(nextActivity());
        // The count reaches 2: one failure toast from the consent result above and one from this
        // tap reaching the controller.
        assertEquals(2, ShadowToast.shownToastCount());

        // A refused consent closes the screen
        activity = Robolectric.buildActivity(ProjectionActivity.class, record).setup().get();
        // The same record intent is reused, and a cancelled consent result finishes this second
        // ProjectionActivity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}

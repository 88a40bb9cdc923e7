/*
 * Static, stateless helpers shared across the app: Android permission checks and requests,
 * building action icons as two-layer drawables, converting, resizing, desaturating and blurring
 * bitmaps, and mapping a Constants.DIRECTION code to a screen position or background drawable. The
 * position and resource lookups treat any code other than TOP, LEFT and BOTTOM as the right edge.
 * getBlurredWithGoodPerformance chains getResizedBitmap and updateSat before the blur step.
 */
package com.dornerio.centrolcenterios.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.dornerio.centrolcenterios.R;

import java.util.ArrayList;

public class Utils {

    /**
     * Returns true only on API 23+ when the overlay permission is already granted. When it is
     * missing, the system overlay settings screen for this package opens with request code
     * DRAW_OTHER_APP_CODE, so the activity must check again in onActivityResult. Below API 23 the
     * result is false, and no request is made.
     */
    public static boolean checkDrawOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /** check if we already  have permission to draw over other apps */
            if (!Settings.canDrawOverlays(activity)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                /** request permission via start activity for result */
                activity.startActivityForResult(intent, Constants.REQUEST_CODE.DRAW_OTHER_APP_CODE);
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isOppoDevices() {
        try {
            String manufacturer = Build.MANUFACTURER;
            // Case-insensitive substring match, so a manufacturer string such as "OPPO" matches;
            // any exception, such as one from a null manufacturer, yields false.
            return manufacturer.toLowerCase().contains("oppo");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set vibrate feature for app
     *
     * @param context context activity calling
     */
    public static void setVibrate(Context context) {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, such as the main thread; the 100 ms vibration runs on that thread's next
        // loop pass.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }
        });
    }

    public static boolean checkSystemWritePermission(Context context) {
        boolean retVal = true;
        // Below API 23 write-settings access is taken as granted, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(context);
        }
        return retVal;
    }

    public static void requestPermissionWriteSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // NEW_TASK lets this start from a non-Activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean isAccesPermissionReadWriteStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_EXTERNAL_STORAGE is checked; below API 23 the answer is true.
            int permissionState = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            return permissionState == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Builds a new mutable list on each call in a fixed order, with RECORD placed before
     * SCREENSHOT, so callers may change it without affecting later calls.
     */
    public static ArrayList<String> getActionDefault() {
        ArrayList<String> actionDefaults = new ArrayList<>();
        actionDefaults.add(Constants.CONTROL_ACTION.FLASHLIGHT);
        actionDefaults.add(Constants.CONTROL_ACTION.CLOCK);
        actionDefaults.add(Constants.CONTROL_ACTION.CACULATOR);
        actionDefaults.add(Constants.CONTROL_ACTION.CAMERA);
        actionDefaults.add(Constants.CONTROL_ACTION.RECORD);
        actionDefaults.add(Constants.CONTROL_ACTION.SCREENSHOT);
        return actionDefaults;
    }

    public static boolean checkPermissionsReadStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True only when both write and read storage permissions are denied; if either one is
            // granted, or below API 23, the result is false.
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Create drawable from package name
     *
     * @param context     context of app
     * @param packageName package name app
     * @return drawable
     */
    public static LayerDrawable createDrawableAction(Context context, String packageName) {
        Drawable appDrawable;
        try {
            // Get Application Icon with package
            appDrawable = context.getPackageManager().getApplicationIcon(packageName);

            // Only bitmap icons are shrunk, to 40% of their intrinsic size: a 192x192 icon becomes
            // 77x77 after 76.8 is rounded. Other drawable types keep their size. A package that is
            // not installed throws NameNotFoundException, which the catch turns into the add icon.
            if (appDrawable != null && appDrawable instanceof BitmapDrawable) {
                // Create bitmap from app package icon
                Bitmap bitmap = ((BitmapDrawable) appDrawable).getBitmap();
                // Scale bitmap app package icon
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.round(appDrawable.getIntrinsicWidth() * 0.4f),
                        Math.round(appDrawable.getIntrinsicHeight() * 0.4f),
                        false);
                // Convert bitmap to drawable
                appDrawable = new BitmapDrawable(context.getResources(), scaled);
            }
        } catch (Exception e) { // catch exception just use ic_add as icon app
            appDrawable = context.getResources().getDrawable(R.drawable.ic_add_white_round);
        }

        // Create background drawable
        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.corner_background_small);

        // Layer drawable from drawables - 0: is background; 1: app icon
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, appDrawable});

        // Insets are in pixels and measured from the layer's bounds, so a larger margin_action
        // shrinks the visible icon while the background keeps its full size.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_action);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);  // no margin for background
        layerDrawable.setLayerInset(1, margin, margin, margin, margin); // margin for app icon
        return layerDrawable;
    }

    /**
     * Create action background with drawable id
     * @param context - context
     * @param drawableAction - drawable Action id
     * @return action drawable layer
     */
    public static LayerDrawable createDrawableActionWithResourceId(Context context, int drawableAction) {
        // Same two-layer layout as createDrawableAction, but the icon comes from a resource id and
        // is not rescaled; an unknown id throws Resources.NotFoundException to the caller.
        Drawable iconApp = context.getResources().getDrawable(drawableAction);
        // Create background drawable
        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.corner_background_small);

        // Layer drawable from drawables - 0: is background; 1: app icon
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, iconApp});

        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_action);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);  // no margin for background
        layerDrawable.setLayerInset(1, margin, margin, margin, margin); // margin for app icon
        return layerDrawable;
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // Bitmap drawables hand back their own bitmap rather than a copy, so recycling the result
        // also affects the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables are drawn at their intrinsic size into a new ARGB_8888 bitmap; an
        // intrinsic width or height of zero or less, such as the -1 a plain ColorDrawable reports,
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Draws src through a saturation color matrix into a new bitmap of the same size: a value of 0
     * gives greyscale, 1 leaves colors unchanged, and values above 1 strengthen them.
     */
    public static Bitmap updateSat(Bitmap src, float value) {
        Bitmap rs = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rs);
        Paint p = new Paint();
        ColorMatrix cm2 = new ColorMatrix();
        cm2.setSaturation(value);
        p.setColorFilter(new ColorMatrixColorFilter(cm2));
        c.drawBitmap(src, 0, 0, p);
        // Detaches the canvas from the result bitmap before the bitmap is returned.
        c.setBitmap(null);
        return rs;
    }

    /**
     * enhaceColor becomes the saturation factor for updateSat, while scale and radius go straight
     * to BitmapEditor.FastBlurSupportAlpha.
     */
    public static Bitmap getBlurredWithGoodPerformance(Bitmap bitmap, int scale, int radius, int enhaceColor) {
        // Work on a small 50x50 copy to keep the blur cheap
        Bitmap scaled = getResizedBitmap(bitmap, 50, 50);
        Bitmap saturated = updateSat(scaled, enhaceColor);
        Bitmap blurred = BitmapEditor.FastBlurSupportAlpha(saturated, scale, radius);
        // The intermediate bitmaps are released as soon as the blurred result exists, and only the
        // blurred bitmap is returned.
        saturated.recycle();
        scaled.recycle();

        return blurred;

    }

    /**
     * Height comes before width in the parameters. The bitmap is scaled on each axis separately,
     * so the aspect ratio is not kept: 200x100 to 50x50 uses factors 0.25 and 0.5.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Returns the frame's x coordinate for a DIRECTION code. With a 1080 px window and a 100 px
     * frame, LEFT gives 0, RIGHT gives 980, and TOP or BOTTOM give 540, half the window width.
     * Unknown codes such as FADE_IN also give 980.
     */
    public static int getPositionX(int position, int windowWidth, int frameWidth ) {
        switch (position) {
            case Constants.DIRECTION.TOP:
            case Constants.DIRECTION.BOTTOM:
                return windowWidth/2;

            case Constants.DIRECTION.LEFT:
                return 0;
            case Constants.DIRECTION.RIGHT:
                return windowWidth - frameWidth;
        }
        return windowWidth - frameWidth;
    }

    /**
     * With a 1920 px window and a 400 px frame, TOP gives 0 and BOTTOM gives 1520. LEFT, RIGHT and
     * any other code give 760, which centers the frame vertically.
     */
    public static int getPositionY(int position, int windowHeight, int frameHeight){
        switch (position) {
            case Constants.DIRECTION.TOP:
                return 0;
            case Constants.DIRECTION.RIGHT:
            case Constants.DIRECTION.LEFT:
                return windowHeight / 2 - frameHeight / 2;
            case Constants.DIRECTION.BOTTOM:
                return windowHeight - frameHeight;
        }
        return windowHeight / 2 - frameHeight / 2;
    }

    /**
     * Recolors a background drawable in place after mutate(), so other views sharing the same
     * drawable state keep their color. A LayerDrawable needs a GradientDrawable layer with id
     * background_color. Any exception, including one from a wrong layer type or an unhandled
     * drawable type, is caught and logged.
     */
    public static void setIconViewColor(int colorSetting, Drawable drawable) {
        try {
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable) drawable.mutate()).getPaint().setColor(colorSetting);
            } else {
                GradientDrawable gradientDrawable = null;
                if (drawable instanceof GradientDrawable) {
                    gradientDrawable = (GradientDrawable) drawable.mutate();
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable.mutate()).setColor(colorSetting);
                    return;
                } else if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background_color);
                    gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                }
                gradientDrawable.setColor(colorSetting);
            }
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
        }
    }

    /**
     * Maps a DIRECTION code to the matching action_view background; the FADE codes and any other
     * value give the right-edge drawable.
     */
    public static int getResourcePosition(int position) {
        switch (position) {
            case Constants.DIRECTION.TOP:
                return R.drawable.action_view_top;
            case Constants.DIRECTION.RIGHT:
                return R.drawable.action_view_right;
            case Constants.DIRECTION.LEFT:
                return R.drawable.action_view_left;
            case Constants.DIRECTION.BOTTOM:
                return R.drawable.action_view_bottom;
        }
        return R.drawable.action_view_right;
    }
}

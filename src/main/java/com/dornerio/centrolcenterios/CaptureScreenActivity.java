/*
 * Takes a single screenshot through the platform screen-capture projection and shows a scaled live
 * preview while it does. onCreate measures the real display, sizes the window and texture view,
 * creates the image reader and a background handler thread, then asks for storage permission,
 * which leads on to the capture consent dialog. After consent, a delayed runnable mirrors the
 * screen into two virtual displays: full size into the image reader, preview size into the texture
 * view's surface. The first preview frame and the first image each set a flag and call
 * stopScreenSharing, which stops the projection once both are set. The image path then saves a
 * JPEG, may post a notification and finishes the activity.
 */
package com.dornerio.centrolcenterios;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dornerio.centrolcenterios.customviews.FileUtil;
import com.dornerio.centrolcenterios.customviews.ImageUtil;
import com.dornerio.centrolcenterios.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CaptureScreenActivity extends AppCompatActivity {

    private static final int MEDIA_PROJECTION_REQUEST_CODE = 500;
    public ImageReader mImageReader;
    public TextureView mTextureView;
    public MediaProjectionManager mMediaProjectionManager;
    /**
     * Real display size in pixels, read in onCreate. The capture virtual display is created at
     * this full size, while the window and preview are scaled from it.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    public int mScreenDensity;
    public Surface mSurface;
    public MediaProjection mMediaProjection;
    public VirtualDisplay mScreenCapture;
    public VirtualDisplay mScreenPreview;
    public HandlerThread mHandlerThread;
    public Handler mHandler;
    public NotificationManager mNotificationManager;
    /**
     * Set by the image listener. Together with isEnableStop it gates stopScreenSharing, and
     * neither flag is ever set back to false.
     */
    public boolean isImageAvailable;
    /**
     * Set when the first preview frame has been drawn into the texture view.
     */
    public boolean isEnableStop;
    public RelativeLayout mRelativeLayout;
    /**
     * Registered on the projection in MediaProjectionRunnable and also invoked directly from
     * onDestroy.
     */
    public MediaProjection.Callback mMediaProjectionCallback = new MediaProjectionCallback();
    public ImageReader.OnImageAvailableListener mImageReaderOnImageAvailableListener = new ImageReaderOnImageAvailableListener();
    private ImageUtil mImageUtil;
    private FileUtil mFileUtil;
    private File mFile = null;
    /**
     * Location of the saved screenshot: a MediaStore content URI on Android 10 and later, a file
     * URI before that. saveScreenshotToFileManager writes it and pushNotification reads it, so
     * saving must happen first.
     */
    private Uri mUri;
    SharedPreferences mSharedFref;
    public Context mContext;
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Releases both virtual displays when the projection stops, whether stopScreenSharing,
     * onDestroy or the system stopped it. Nulling each field leaves nothing for a second call to
     * release.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            super.onStop();
            if (mScreenCapture != null) {
                mScreenCapture.release();
                mScreenCapture = null;
            }
            if (mScreenPreview != null) {
                mScreenPreview.release();
                mScreenPreview = null;
            }
        }
    }


    /**
     * Supplies the preview surface and reports when the first preview frame has been drawn.
     */
    private class TextureViewSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        /**
         * Counts frame updates. Only the update seen at zero triggers a stop; later frames just
         * increment it.
         */
        public int count = 0;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Wraps the texture in a Surface that MediaProjectionRunnable later hands to the
            // preview virtual display. Until this runs, mSurface is null.
            mSurface = new Surface(surfaceTexture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The TextureView releases the texture once it is destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Only the first frame sets the flag and tries to stop. If the image has not arrived
            // yet, the call has no effect and the image listener's later call does the stop.
            if (count == 0) {
                isEnableStop = true;
                stopScreenSharing();
            }
            count++;
        }
    }


    /**
     * Runs on mHandler's background thread, because that is the handler passed when it is
     * registered in MediaProjectionRunnable.
     */
    private class ImageReaderOnImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Unregistering first makes this run once per capture, so further frames reaching the
            // reader do not produce more files or notifications.
            mImageReader.setOnImageAvailableListener(null, null);
            // Set before the stop call so that, if the preview frame has already arrived, this
            // call is the one that stops the projection.
            isImageAvailable = true;
            stopScreenSharing();
            takeScreenshot();
        }
    }

    /**
     * Turns the reader's image into a bitmap, stores it, posts the notification and closes the
     * activity. If the reader or the bitmap is null, it returns early and the activity stays open.
     */
    private void takeScreenshot() {
        if (mImageReader == null) {
            return;
        }
        Bitmap bitmap = mImageUtil.getScreenshot(mImageReader);
        if (bitmap == null) {
            return;
        }
        Log.d("takeScreenshot", " bitmap");
        // Saving comes before the notification because it sets mUri, which the notification checks
        // and links to.
        saveScreenshotToFileManager(bitmap);
        pushNotification();
        finish();
    }

    /**
     * Posts a tap-to-view notification for the saved image only when a URI exists and the stored
     * notification preference is on. Any exception is caught and ignored, and the caller still
     * finishes the activity.
     */
    private void pushNotification() {
        try {
            boolean isEnableNotiFynow = PreferencesUtils.getSharedPrefNotification(mSharedFref);
            if (mUri != null && isEnableNotiFynow) {
                mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                // Channels exist only from Android 8.0. The id "CaptureScreen" must match the one
                // given to the builder below, or the notification has no channel to post to on
                // those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String description = getString(R.string.screenshot);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel("CaptureScreen", "Capture Screen Notification", importance);
                    mChannel.setDescription(description);
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setDataAndType(mUri, "image/*");
                resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_ONE_SHOT lets this pending intent be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                // Create notification builder
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CaptureScreen");

                // Set value
                mBuilder.setSmallIcon(R.drawable.ic_photo);
                mBuilder.setContentTitle(this.getString(R.string.screenshot_captured));
                mBuilder.setContentText(this.getString(R.string.tap_here_to_view));
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                // Set pending intent
                mBuilder.setContentIntent(pendingIntent);
                // Dismiss notification
                mBuilder.setAutoCancel(true);
                // notify uses the fixed id 0, so each new screenshot notification replaces the
                // previous one instead of stacking.
                Notification notification = mBuilder.build();

                // Show notification
                if (mNotificationManager != null) {
                    // Display notification
                    mNotificationManager.notify(0, notification);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture_screen);
        mContext = this.getApplicationContext();
        mSharedFref = mContext.getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);

        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        // getRealSize reports the full display, including areas used by system bars, so the
        // capture covers the whole screen.
        mDisplay.getRealSize(mPoint);
        mScreenWidth = mPoint.x;
        mScreenHeight = mPoint.y;
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        // Density in dpi, passed to both virtual displays.
        mScreenDensity = metrics.densityDpi;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        // The window takes 90% of each dimension, with no dimming until capture ends. For example,
        // a 1080x2340 display gives a 972x2106 window.
        lp.width = (int) (mScreenWidth * 0.9);
        lp.height = (int) (mScreenHeight * 0.9);
        getWindow().setAttributes(lp);

        mTextureView = findViewById(R.id.textureView);
        mRelativeLayout = findViewById(R.id.relativeLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
        // The preview is 75% of the screen, for example 810x1755 on a 1080x2340 display.
        // MediaProjectionRunnable reads the laid-out width and height, not these values.
        layoutParams.width = (int) (mScreenWidth * 0.75);
        layoutParams.height = (int) (mScreenHeight * 0.75);
        mTextureView.requestLayout();
        // Background thread whose handler receives image-available callbacks, so bitmap conversion
        // and file writing stay off the UI thread.
        mHandlerThread = new HandlerThread("CaptureThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mFileUtil = new FileUtil(this);
        mImageUtil = new ImageUtil(mContext);
        mImageReader = mImageUtil.createImageReader();

        // Set in onCreate, before the view is attached, so onSurfaceTextureAvailable is delivered
        // to this listener.
        mTextureView.setSurfaceTextureListener(new TextureViewSurfaceTextureListener());
        requestStoragePermission();
    }

    /**
     * If write access is already granted, this goes straight to the capture consent dialog.
     * Otherwise it asks for access, and onRequestPermissionsResult calls this method again after a
     * grant, which then takes the first branch.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent mediaProjectionIntent = mMediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(mediaProjectionIntent, MEDIA_PROJECTION_REQUEST_CODE);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    public synchronized void stopScreenSharing() {
        // Both the first preview frame and the first captured image must have arrived; whichever
        // callback comes second stops the projection, the other returns without effect. The two
        // callbacks run on different threads, so only the first caller finds the projection.
        if (isImageAvailable && isEnableStop && mMediaProjection != null) {
            mMediaProjection.stop();
            // Clearing the field makes later calls here, and the check in onDestroy, skip the
            // projection that is already stopped.
            mMediaProjection = null;
            // Once capturing has ended, the dim goes up to 0.6 and the preview gets its border. The
            // image callback runs on mHandler's thread, so this is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    highlightCapturedPreview();
                }
            });
        }
    }

    /**
     * Runs on the UI thread through stopScreenSharing's post. Any exception here is caught and
     * ignored.
     */
    public void highlightCapturedPreview() {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            getWindow().setAttributes(lp);
            mRelativeLayout.setBackground(getDrawable(R.drawable.border_preview));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled consent dialog, or any other request code arriving here, ends the activity.
        if (requestCode == MEDIA_PROJECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            // The no-argument Handler binds to the main looper, since this callback runs on the UI
            // thread, so the runnable runs there 500 ms later. mSurface and the texture view's
            // size are read at that point, not now.
            new Handler().postDelayed(new MediaProjectionRunnable(), 500);

        } else {
            this.finish();
        }
    }

    /**
     * Starts mirroring the screen. Both displays come from the same projection, so stopping it
     * ends the capture and the preview together. Any exception shows the failure toast and
     * finishes the activity.
     */
    private class MediaProjectionRunnable implements Runnable {
        public void run() {
            try {
                if (mMediaProjection != null) {
                    // Full-size display feeding the image reader's surface. Frames landing there
                    // raise the image-available callback.
                    mScreenCapture = mMediaProjection.createVirtualDisplay(
                            "ScreenCapture",
                            mScreenWidth, mScreenHeight,
                            mScreenDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                            mImageReader.getSurface(), null /*Callbacks*/, null /*Handler*/);

                    // The same screen content, scaled to the texture view's laid-out size. Its
                    // frames drive onSurfaceTextureUpdated.
                    mScreenPreview = mMediaProjection.createVirtualDisplay(
                            "ScreenPreview",
                            mTextureView.getWidth(), mTextureView.getHeight(),
                            mScreenDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                            mSurface, null /*Callbacks*/, null /*Handler*/);

                    // The listener is attached only after both displays exist. It runs on
                    // mHandler, so onImageAvailable executes off the UI thread.
                    mImageReader.setOnImageAvailableListener(mImageReaderOnImageAvailableListener, mHandler);
                    // A null handler delivers onStop on the calling thread's looper, which here is
                    // the main thread.
                    mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                }
            } catch (Exception ex) {
                ex.getMessage();
                Toast.makeText(CaptureScreenActivity.this, R.string.screen_capture_fail, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the shared Pictures folder and records its URI
     * in mUri. Any failure is caught and shown as a toast, including a null URI from the
     * MediaStore insert.
     */
    private void saveScreenshotToFileManager(Bitmap bitmap) {
        try {
            // A millisecond timestamp keeps names from separate captures apart. The display name
            // is the timestamp, then "screenshot.png", then ".jpg".
            String strDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.getDefault()).format(new Date());
            strDate += "screenshot.png";
            OutputStream fos = null;
            // From Android 10 the image goes through MediaStore with a relative path. Earlier
            // versions write straight into the public Pictures directory, which relies on the
            // storage permission requested in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, strDate + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                mUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // requireNonNull turns a failed insert into an exception, which the catch below
                // handles.
                fos = resolver.openOutputStream(Objects.requireNonNull(mUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, strDate + ".jpg");
                mUri = Uri.fromFile(image);
                fos = new FileOutputStream(image);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();

        } catch (Exception ex) {
            Toast.makeText(this, "Can not save file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only the storage request. A denial, or an empty result when the request is
     * interrupted, shows the failure toast and finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.requestStoragePermission();
            } else {
                Toast.makeText(this, R.string.screen_capture_fail, Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // quit stops the background looper and drops any callbacks still queued on it.
        mHandlerThread.quit();
        // Calling the callback directly releases any remaining displays. Its null checks make a
        // repeat call do nothing. A capture still running is stopped and the reader closed.
        mMediaProjectionCallback.onStop();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        mImageReader.close();
        super.onDestroy();
    }
}

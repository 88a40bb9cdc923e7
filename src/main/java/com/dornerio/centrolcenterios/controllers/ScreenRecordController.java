package com.dornerio.centrolcenterios.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dornerio.centrolcenterios.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen to an MPEG-4 file in the app's Movies folder. The projection comes from the
 * consent that ProjectionActivity received; each click starts a recording when idle and stops it
 * when busy.
 */
public class ScreenRecordController {

    private Context mContext;
    private int mResultCode;
    private Intent mData;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensity;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private boolean isBusy;

    public ScreenRecordController(Context context, int resultCode, Intent data, Activity activity) {
        mContext = context;
        mResultCode = resultCode;
        mData = data;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
    }

    public boolean isBusyRecorder() {
        return isBusy;
    }

    public void clickRecorderAction() {
        if (isBusy) {
            stopRecorder();
        } else {
            startRecorder();
        }
    }

    private void startRecorder() {
        try {
            String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "record_" + name + ".mp4");
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(mScreenWidth, mScreenHeight);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mMediaRecorder.prepare();
            // The consent allows one projection, which then serves every later recording.
            if (mMediaProjection == null) {
                MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mMediaProjection = manager.getMediaProjection(mResultCode, mData);
            }
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecord", mScreenWidth, mScreenHeight,
                    mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
            mMediaRecorder.start();
            isBusy = true;
        } catch (Exception e) {
            release();
            Toast.makeText(mContext, R.string.screen_record_fail, Toast.LENGTH_LONG).show();
        }
    }

    private void stopRecorder() {
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            e.getMessage();
        }
        release();
    }

    private void release() {
        isBusy = false;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}

package com.dornerio.centrolcenterios.customviews;

import android.app.Activity;

/**
 * Kept by the screenshot screen for its files; the screenshot is saved through MediaStore, so
 * nothing here is called yet.
 */
public class FileUtil {

    private Activity mActivity;

    public FileUtil(Activity activity) {
        mActivity = activity;
    }
}

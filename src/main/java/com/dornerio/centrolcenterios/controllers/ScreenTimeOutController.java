package com.dornerio.centrolcenterios.controllers;

import android.content.Context;
import android.provider.Settings;

import com.dornerio.centrolcenterios.utils.Utils;

/**
 * Writes the screen-off timeout chosen by index: 0..5 are 15 s, 30 s, 1 min, 2 min, 10 min and
 * 30 min, the values ScreenTimeOutLayout highlights.
 */
public class ScreenTimeOutController {

    private static final int[] TIME_OUT_VALUES = {15000, 30000, 60000, 120000, 600000, 1800000};

    private Context mContext;

    public ScreenTimeOutController(Context context) {
        mContext = context;
    }

    /**
     * Without the write-settings grant the system page to give it opens instead.
     */
    public void setTimeOut(int index) {
        if (Utils.checkSystemWritePermission(mContext)) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIME_OUT_VALUES[index]);
        } else {
            Utils.requestPermissionWriteSetting(mContext);
        }
    }
}

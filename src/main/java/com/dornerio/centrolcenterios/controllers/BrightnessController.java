package com.dornerio.centrolcenterios.controllers;

import android.content.Context;
import android.provider.Settings;

import com.dornerio.centrolcenterios.utils.Utils;

/**
 * Reads and switches automatic screen brightness (Settings.System.SCREEN_BRIGHTNESS_MODE).
 */
public class BrightnessController {

    private Context mContext;

    public BrightnessController(Context context) {
        mContext = context;
    }

    public boolean isScreenBrightnessStatus() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Writing system settings needs the write-settings grant; without it nothing changes.
     */
    public void setScreenBrightnessStatus(boolean isAuto) {
        if (Utils.checkSystemWritePermission(mContext)) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    isAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }
}

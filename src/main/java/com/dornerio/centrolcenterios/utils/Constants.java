/*
 * Groups the app's shared constants into nested interfaces, whose fields are implicitly public
 * static final, so callers write Constants.GROUP.NAME. The DIRECTION codes drive the position
 * switches in Utils and the position default in PreferencesUtils. The CONTROL_ACTION strings make
 * up the default action list that Utils builds, and REQUEST_CODE is the request code used when
 * opening the overlay permission screen.
 */
package com.dornerio.centrolcenterios.utils;

public class Constants {
    public interface PERMISSION {
        String EXTRA_SETTINGS_PERMISSION = "EXTRA_SETTINGS_PERMISSION";
        String EXTRA_STORAGE_PERMISSION = "EXTRA_STORAGE_PERMISSION";
        String EXTRA_RECORD_PERMISSION = "EXTRA_RECORD_PERMISSION";
        String EXTRA_CAMERA_PERMISSION = "EXTRA_CAMERA_PERMISSION";
    }

    public interface CONTROL_ACTION {
        String FLASHLIGHT = "control_flashlight";
        String CLOCK = "control_clock";
        String CACULATOR = "control_calculator";
        String CAMERA = "control_camera";
        String SCREENSHOT = "control_screenshot";
        String RECORD = "control_record";
    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }

    public interface INTENT_ACTION {
        String ACTION_SETUP_PROJECT = "ACTION_SETUP_PROJECT";
        String ACTION_CONTROL_APP = "ACTION_CONTROL_APP";
        String ACTION_SETTING_VIBRATE = "ACTION_SETTING_VIBRATE";
        String ACTION_UPDATE_COLOR = "ACTION_UPDATE_COLOR";
        String ACTION_SETTING_NOTIFICATION = "ACTION_SETTING_NOTIFICATION";
        String ACTION_UPDATE_POSITION = "ACTION_UPDATE_POSITION";
        String ACTION_UPDATE_SIZE = "ACTION_UPDATE_SIZE";
        String STARTFOREGROUND_ACTION = "com.truiton.foregroundservice.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.truiton.foregroundservice.action.stopforeground";
        String ACTION_WALLPAPER_APP = "ACTION_WALLPAPER_APP";
    }

    public interface REQUEST_CODE{
        int DRAW_OTHER_APP_CODE = 1001;
    }

    /**
     * Codes 0 to 3 are screen edges; Utils.getPositionX, getPositionY and getResourcePosition have
     * no case for FADE_IN or FADE_OUT, so those fall through to the right-edge result.
     */
    public interface DIRECTION {
        int TOP = 0;
        int RIGHT = 1;
        int BOTTOM = 2;
        int LEFT = 3;
        int FADE_IN = 4;
        int FADE_OUT = 5;
    }
}

/*
 * Reads and writes the app's settings in a SharedPreferences instance the caller supplies, keyed
 * by the string constants declared here. Each getter passes a default that is returned when the
 * key has never been written, so an empty store reads as app disabled, vibration and notifications
 * on, and the panel on the right edge. Each setter opens an editor, stores one value and calls
 * apply(), which updates the in-memory copy at once and writes to disk in the background.
 */
package com.dornerio.centrolcenterios.utils;

import android.content.SharedPreferences;

public class PreferencesUtils {
    private static final String TAG = "PreferencesUtils";

    /**
     * Name of a preferences file; the methods here do not use it, since they work on whatever
     * SharedPreferences is passed in.
     */
    public static final String PREFNAME = "MyPref";

    public static final String MUSIC_PLAYER = "music_player";

    public static final String ACTION_COLOR_CHOICE = "action_view_color_choice";


    public static final String ACTION_ALPHA_CHOICE = "action_view_alpha_choice";
    public static final String ACTION_SIZE = "action_view_size";
    public static final String ACTION_SIZE_HEIGHT = "action_view_size_height";
    public static final String APP_ENABLE = "app_enable";
    public static final String ACTION_VIBRATE = "vibration";
    public static final String ACTION_NOTIFICATION = "notification";
    public static final String POSITION = "position";
    public static final String FAVORITE_ACTION_CHOOSE = "favorite_action_choose";
    public static final String BACKGROUND_CHOOSE = "preference_background";

    public static boolean getSharedPrefAppEnable(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(APP_ENABLE, false);
    }

    public static void setSharedPrefAppEnable(SharedPreferences sharedPreferences, boolean isEnable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(APP_ENABLE, isEnable);
        editor.apply();
    }

    public static String getSharedPrefFavoriteActionChoose(SharedPreferences sharedPreferences) {
        // Returns an empty string, never null, when nothing has been saved.
        return sharedPreferences.getString(FAVORITE_ACTION_CHOOSE, "");
    }

    public static void setSharedPrefFavoriteActionChoose(SharedPreferences sharedPreferences, String favoriteActionChoose) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FAVORITE_ACTION_CHOOSE, favoriteActionChoose);
        editor.apply();
    }

    public static int getSharedPrefBackground(SharedPreferences sharedPreferences) {
        // The background index defaults to 2 when none has been chosen.
        return sharedPreferences.getInt(BACKGROUND_CHOOSE, 2);
    }

    public static void setSharedPrefBackground(SharedPreferences sharedPreferences, int numberPosition) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(BACKGROUND_CHOOSE, numberPosition);
        editor.apply();
    }

    public static int getSharedPrefPosition(SharedPreferences sharedPreferences) {
        // The stored value is a Constants.DIRECTION code; the default is RIGHT (1).
        return sharedPreferences.getInt(POSITION, Constants.DIRECTION.RIGHT);
    }

    /**
     * The color, alpha, size and height keys have getters but no setters in this class; their
     * defaults (this color int, 1, 120 and 50) apply until the key is written.
     */
    public static int getSharedPrefColor(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(ACTION_COLOR_CHOICE, -16671576);
    }


    public static int getSharedPrefAlpha(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(ACTION_ALPHA_CHOICE, 1);
    }

    public static int getSharedPrefSize(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(ACTION_SIZE, 120);

    }

    public static int getSharedPrefSizeHeight(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(ACTION_SIZE_HEIGHT, 50);
    }

    public static boolean getSharedPrefVibrate(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(ACTION_VIBRATE, true);
    }

    public static void setSharedPrefVibrate(SharedPreferences sharedPreferences, boolean isVibrate) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ACTION_VIBRATE, isVibrate);
        editor.apply();
    }

    public static boolean getSharedPrefNotification(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(ACTION_NOTIFICATION, true);
    }

    public static void setSharedPrefNotification(SharedPreferences sharedPreferences, boolean isEnableNotification) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ACTION_NOTIFICATION, isEnableNotification);
        editor.apply();
    }


    /**
     * Callback with two methods: one receives the chosen color and alpha as strings, and the other
     * takes no arguments.
     */
    public interface OnSettingFeatureListener {
        void settingFeatureListener(String colorChoice, String alphaChoice);

        void settingFeaturePerform();
    }

}

package com.dornerio.centrolcenterios.view;

import android.graphics.drawable.Drawable;

/**
 * One app or built-in action of a list: mPackage is the package name or the action key, mApp the
 * receiver class of a music player.
 */
public class AppInfor {
    public int mId;
    public String mPackage;
    public String mApp;
    public String mAppName;
    public Drawable mIcon;

    public AppInfor() {
    }

    public AppInfor(int id, String packageName, String appName, Drawable icon) {
        mId = id;
        mPackage = packageName;
        mAppName = appName;
        mIcon = icon;
    }
}

/*
 * Compares AppInfor entries by mAppName alone, for sorting app lists; both entries must carry a
 * non-null name.
 */
package com.dornerio.centrolcenterios.view;

import android.content.Context;

import java.util.Comparator;

/**
 * Orders apps by name, ignoring case.
 */
public class AppInforSort implements Comparator<AppInfor> {

    private Context mContext;

    public AppInforSort(Context context) {
        mContext = context;
    }

    @Override
    public int compare(AppInfor first, AppInfor second) {
        // Names differing only in case compare as 0.
        return first.mAppName.compareToIgnoreCase(second.mAppName);
    }
}

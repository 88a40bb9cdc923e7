package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it records and sends nothing.
 * Only getInstance is called by the app.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }
}

/*
 * Reads Wi-Fi on or off through the WifiManager each time the view attaches. WifiRunnable pushes
 * the view's held state, not the system's, to setWifiEnabled when the panel runs it.
 */
package com.dornerio.centrolcenterios.view;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;

/**
 * Wi-Fi toggle. The panel posts WifiRunnable after the last tap to switch Wi-Fi to the shown state.
 */
public class WifiActionView extends TransitionActionView {

    private WifiManager mWifiManager;
    private WifiRunnable mWifiRunnable = new WifiRunnable();

    public WifiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken from the application context so the manager does not hold the view's own context.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected boolean getSystemState() {
        return mWifiManager.isWifiEnabled();
    }

    public WifiRunnable getWifiRunnable() {
        return mWifiRunnable;
    }

    public class WifiRunnable implements Runnable {
        @Override
        public void run() {
            // The state is read when the runnable runs, so taps made after it was posted still
            // count.
            mWifiManager.setWifiEnabled(getState());
        }
    }
}

package com.dornerio.centrolcenterios.view;

import android.content.Context;
import android.widget.Toast;

import com.dornerio.centrolcenterios.R;

/**
 * Shows the error toast; posted to the UI thread when a background task fails.
 */
public class ErrorRunnable implements Runnable {

    private Context mContext;

    public ErrorRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_LONG).show();
    }
}

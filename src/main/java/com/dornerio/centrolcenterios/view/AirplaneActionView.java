package com.dornerio.centrolcenterios.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;

/**
 * Airplane mode button. Apps cannot switch airplane mode, so a tap opens its settings page; the
 * button shows the current state.
 */
public class AirplaneActionView extends TransitionActionView {

    private Context mContext;

    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected boolean getSystemState() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public void onClickView() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // Needed because the panel's context is the service's
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}

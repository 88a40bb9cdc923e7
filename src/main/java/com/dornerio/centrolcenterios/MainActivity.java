package com.dornerio.centrolcenterios;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.Constants;
import com.dornerio.centrolcenterios.utils.Utils;

/**
 * Launcher screen. It hosts SettingsView, whose enable switch starts and stops
 * ControlCenterService through this activity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Without the overlay permission Utils opens the system page for it, and onActivityResult
     * starts the service once it comes back granted.
     */
    public void startControlCenterService() {
        if (Utils.checkDrawOverlayPermission(this)) {
            Intent intent = new Intent(this, ControlCenterService.class);
            intent.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    // The service stops itself on this action, so it is not promoted to the foreground first
    public void stopControlCenterService() {
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE.DRAW_OTHER_APP_CODE && Settings.canDrawOverlays(this)) {
            startControlCenterService();
        }
    }
}

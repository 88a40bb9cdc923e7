package com.dornerio.centrolcenterios.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.Constants;
import com.dornerio.centrolcenterios.utils.Utils;

/**
 * Asks for the permission that its action names, for the service and the panel, which cannot ask
 * themselves. It shows nothing of its own and finishes once it has asked.
 */
public class RequestPermissionActivity extends Activity {

    private static final int STORAGE_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.PERMISSION.EXTRA_STORAGE_PERMISSION.equals(getIntent().getAction())) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
            return;
        }
        if (Constants.PERMISSION.EXTRA_SETTINGS_PERMISSION.equals(getIntent().getAction())) {
            Utils.requestPermissionWriteSetting(this);
        }
        finish();
    }

    /**
     * Once storage is granted the service is asked to paint the wallpaper background again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, ControlCenterService.class);
            intent.setAction(Constants.INTENT_ACTION.ACTION_WALLPAPER_APP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        finish();
    }
}

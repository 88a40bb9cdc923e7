/*
 * Asks the user for screen-capture consent through MediaProjectionManager as soon as it is
 * created. On approval it sends ACTION_SETUP_PROJECT to ControlCenterService and starts the
 * recorder action on a ScreenRecordController; the activity finishes once the answer arrives.
 */
package com.dornerio.centrolcenterios;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dornerio.centrolcenterios.controllers.ScreenRecordController;
import com.dornerio.centrolcenterios.service.ControlCenterService;

public class ProjectionActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this short-lived activity: it is built from the consent data of the
     * first approved request and reused on later ones.
     */
    public static ScreenRecordController mScreenRecordController;
    public static final int REQUEST_CODE_MEDIA_PROJECTION_SERVICE = 111;
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(
                MEDIA_PROJECTION_SERVICE);
        //Chỗ này sẽ xin quyền sử dụng dịch vụ Capture ở Media Projection.
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_MEDIA_PROJECTION_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MEDIA_PROJECTION_SERVICE) {
            // On any other result nothing is started, and the activity just closes.
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(this, ControlCenterService.class);
                i.setAction("ACTION_SETUP_PROJECT");
                if (i.getExtras() != null) {
                    i.putExtras(i.getExtras());
                }
                // Only the result code goes to the service; the consent data in data is handed to
                // the controller instead.
                i.putExtra("resultCode", resultCode);
                startService(i);
                if (mScreenRecordController == null) {
                    mScreenRecordController = new ScreenRecordController(mContext, resultCode, data, this);
                }
                mScreenRecordController.clickRecorderAction();
            }
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

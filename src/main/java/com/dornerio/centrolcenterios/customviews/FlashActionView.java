package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

/**
 * Control-center button that turns the torch of the first camera on or off, then closes the
 * control center.
 */
public class FlashActionView extends ImageViewClickAnimation implements View.OnClickListener {

    public Context mContext;
    private static boolean isTorchOn;

    public FlashActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], !isTorchOn);
            isTorchOn = !isTorchOn;
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.flash_not_available, Toast.LENGTH_SHORT).show();
        }
        if (getControlCenterInteface() != null) {
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }
    }
}

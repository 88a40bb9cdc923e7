/*
 * A tile that opens the default camera app. It finds which activity handles ACTION_IMAGE_CAPTURE,
 * then starts that package's launcher intent in a new task rather than the capture intent. Any
 * exception shows a not-found toast, including the null component returned when nothing handles
 * the capture action. Afterwards it closes the control center through ControlSwipeListener,
 * whether or not the launch worked.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

public class CameraActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    public Context mContext;

    public CameraActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles the action. getPackageName then
            // throws, and the catch below shows the toast.
            ComponentName resolveActivity = intent.resolveActivity(packageManager);
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(resolveActivity.getPackageName());

            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(launchIntent);
            }

        } catch (Exception e) {
            Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }

        // Runs after both success and failure, so the panel always closes when an interface is
        // set.
        if (getControlCenterInteface() != null) {
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }

    }

    @Override
    public boolean onLongClick (View view) {
        return false;
    }

}

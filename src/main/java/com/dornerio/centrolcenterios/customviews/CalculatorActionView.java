/*
 * A control-center tile that opens a calculator on tap. It scans installed packages for names
 * containing "calcul", ignoring case, and launches the first match's launcher intent. When no
 * package matches, it shows a not-found toast. After the launch attempt it clears the control
 * center views and triggers its swipe-by-click through the ControlSwipeListener from
 * getControlCenterInteface. Long presses are not consumed.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;

import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorActionView extends ImageViewClickAnimation implements View.OnClickListener,View.OnLongClickListener {

    public Context mContext;
    public SharedPreferences mSharedPref;

    public CalculatorActionView(Context context, AttributeSet set) {
        super(context, set);
        this.mContext = context;
        mSharedPref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void startCaculatorPackage() {
        // Every match is collected as a label and package map, but only the first entry is
        // launched. The order comes from getInstalledPackages.
        ArrayList<HashMap<String, Object>> appInforArrayList = new ArrayList<>();
        PackageManager packageManager = this.mContext.getPackageManager();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            if (packageInfo.packageName.toLowerCase().contains("calcul")) {
                HashMap<String, Object> infor = new HashMap<>();
                infor.put("appName", packageInfo.applicationInfo.loadLabel(packageManager));
                infor.put("packageName", packageInfo.packageName);
                appInforArrayList.add(infor);
            }
        }
        if (appInforArrayList.size() >= 1) {
            // The launch intent is null for a package with no launcher activity. In that case
            // nothing starts and no toast is shown.
            Intent intent = this.mContext.getPackageManager().getLaunchIntentForPackage((String) appInforArrayList.get(0).get("packageName"));
            if (intent != null) {
                this.mContext.startActivity(intent);
                return;
            }
            return;
        }
        Toast.makeText(this.mContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        startCaculatorPackage();
        if (getControlCenterInteface() != null) {
            // getControlCenterInteface must return a ControlSwipeListener here, otherwise the cast
            // throws.
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}

/*
 * An image view that stands for one user-configurable shortcut slot and either launches the app
 * saved for that slot or opens the customize screen. setTag is the entry point. It parses the tag
 * as a slot index and reads the saved favorite list from shared preferences, falling back to eight
 * "None" entries. It picks that slot's package name and shows the app's icon in a layer of the
 * drawable. Only then does it install the click and long-click listeners. A click launches the
 * package and closes the control center, and a long click opens the customize screen.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dornerio.centrolcenterios.CustomizeControls;
import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.animation.ImageViewClickAnimation;
import com.dornerio.centrolcenterios.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Eight placeholders; when no list is saved they are joined and split again, so indexes 0 to 7
     * all resolve to "None".
     */
    public ArrayList<String> mControlActions = new ArrayList<>(
            Arrays.asList("None", "None", "None", "None", "None", "None", "None", "None"));

    public Context mContext;
    public SharedPreferences mSharedPref;
    public PackageManager mPackageManager;

    /**
     * Stays null until setTag finds an entry at the tag's index.
     */
    public String mPackageApp;

    public CustomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mSharedPref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public void controlActionPackage() {
        // Only an empty name goes to the customize screen; a placeholder like "None" takes the
        // launch branch, where nothing starts if the package manager returns no launch intent.
        if (!"".equals(mPackageApp)) {

            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mPackageApp);
            if (launchIntent != null) {
                // Starting an activity from a Context that may not be an Activity requires the
                // new-task flag.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(launchIntent);
            }
            //close control center view
            getControlCenterInteface().removeAllViews();
        } else {
            chooseCustomActionActivity();
        }


    }

    /**
     * Puts the given icon into the layer with id none_action_item; does nothing unless the current
     * drawable is a LayerDrawable, and any error is swallowed.
     */
    private void setBackgroundShape(Drawable drawable) {
        try {
            Drawable d = getDrawable();
            if (d instanceof LayerDrawable) {
                // Have the drawable and now we can set the drawable on the layer
                LayerDrawable background = (LayerDrawable) d.mutate();
                background.setDrawableByLayerId(R.id.none_action_item, drawable);
            }

        } catch (Exception e) {
            //ignored
        }
    }

    public void chooseCustomActionActivity() {
        Intent intent = new Intent(mContext, CustomizeControls.class);
        // The customize screen receives the extra "extra_custom_action" set to 1.
        intent.putExtra("extra_custom_action", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }


    @Override
    public void onClick(View view) {
        // Launch or customize first, then the control center is told to clear its views and handle
        // the click as a swipe.
        controlActionPackage();
        if (getControlCenterInteface() != null) {
            ControlSwipeListener controlCenterInteface = (ControlSwipeListener) getControlCenterInteface();
            controlCenterInteface.removeAllViews();
            controlCenterInteface.swipeDirectionByClick();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        chooseCustomActionActivity();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void setTag(Object tag) {
        if (tag != null) {
            try {
                // For example, tag "3" selects slot 3; a non-numeric tag throws, is caught below,
                // and leaves the view without click listeners.
                int index = Integer.parseInt(tag.toString().trim());
                String sharedFavoriteList;

                sharedFavoriteList = PreferencesUtils.getSharedPrefFavoriteActionChoose(mSharedPref);

                // With the three-character separator, an empty saved list becomes the joined
                // defaults and splits back into eight "None" entries.
                String[] packageNames = TextUtils.split(
                        "".equals(sharedFavoriteList) ? TextUtils.join("\u201a\u2017\u201a", mControlActions) : sharedFavoriteList,
                        "\u201a\u2017\u201a");

                // An index past the end leaves mPackageApp unchanged, null on first use.
                if (packageNames != null && packageNames.length > index) {
                    mPackageApp = packageNames[index];
                }
                mPackageManager = mContext.getPackageManager();
                try {
                    // An unknown or null package throws here and the existing drawable is kept.
                    setBackgroundShape(mPackageManager.getApplicationIcon(mPackageApp));
                } catch (Exception e) {
                    //ignored
                }
                setOnClickListener(this);
                setOnLongClickListener(this);

            } catch (Exception ex) {
                //ignored
                ex.getMessage();

            }
        }
        // The tag is stored whether or not parsing succeeded.
        super.setTag(tag);
    }
}

/*
 * A plain View that asks the system, on API 29 and above, to keep system edge gestures out of a
 * square at its top-left corner that is mSize pixels on a side. The square is registered when the
 * view is attached and again whenever setActionViewSize changes the size. The call goes through
 * reflection, and any failure is only printed.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public class ActionView extends View {
    /**
     * Side length in pixels of the square at (0,0) that is excluded from system gestures.
     */
    public int mSize = 500;

    public ActionView(Context context) {
        super(context);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        addView();
    }

    public void addView() {
        if (Build.VERSION.SDK_INT >= 29) {
            ArrayList<Rect> exclusionList = new ArrayList<>();
            exclusionList.add(new Rect(0, 0, this.mSize, this.mSize));
            try {
                // Calls View.setSystemGestureExclusionRects through reflection. Each call replaces
                // the previous exclusion list with this single square.
                Class.forName("android.view.View").getMethod("setSystemGestureExclusionRects", new Class[]{List.class}).invoke(this, new Object[]{exclusionList});
            } catch (Throwable e) {
                e.getMessage();
                e.getCause();
                e.printStackTrace();
            }
        }
    }

    public void setActionViewSize(int size) {
        this.mSize = size;
        addView();
    }
}

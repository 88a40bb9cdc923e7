package com.dornerio.centrolcenterios.view;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Auto-sync toggle. The panel posts the sync runnable after the last tap to set the master sync
 * switch to the shown state.
 */
public class SyncActionView extends TransitionActionView {

    private Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            ContentResolver.setMasterSyncAutomatically(getState());
        }
    };

    public SyncActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean getSystemState() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public Runnable getSysnRunnable() {
        return mSyncRunnable;
    }
}

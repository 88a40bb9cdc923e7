package com.dornerio.centrolcenterios.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Bluetooth toggle. The panel posts BluetoothActionRunnable after the last tap to switch the
 * adapter to the shown state. A device without Bluetooth shows off and switches nothing.
 */
public class BluetoothActionView extends TransitionActionView {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothActionRunnable mRunnable = new BluetoothActionRunnable();

    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected boolean getSystemState() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public BluetoothActionRunnable getRunnable() {
        return mRunnable;
    }

    public class BluetoothActionRunnable implements Runnable {
        @Override
        public void run() {
            if (mBluetoothAdapter == null) {
                return;
            }
            if (getState()) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }
    }
}

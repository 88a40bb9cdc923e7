package com.dornerio.centrolcenterios.view;

/**
 * What the panel's child views may ask of the panel that hosts them. ControlSwipeListener
 * implements it; its removeAllViews closes the expanded and timeout layouts, not the panel itself.
 */
public interface ControlCenterInteface {
    void removeAllViews();
}

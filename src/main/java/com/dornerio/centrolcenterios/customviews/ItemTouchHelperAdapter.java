package com.dornerio.centrolcenterios.customviews;

/**
 * An adapter whose rows can be dragged to another position or swiped away.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
